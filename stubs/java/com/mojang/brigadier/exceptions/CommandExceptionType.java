/* Stand-in for Mojang Brigadier (not served here): marker for kinds of command syntax errors. */
package com.mojang.brigadier.exceptions;

public interface CommandExceptionType {
}
