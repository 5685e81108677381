/* Stand-in for Mojang Brigadier (not served here): a piece of text shown to the user. */
package com.mojang.brigadier;

public interface Message {
    String getString();
}
