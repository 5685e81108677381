/* Stand-in for Minecraft (not served here): chat text, literal or translated. */
package net.minecraft.network.chat;

import com.mojang.brigadier.Message;

import net.minecraft.network.chat.contents.PlainTextContents;
import net.minecraft.network.chat.contents.TranslatableContents;

public interface Component extends Message {
    ComponentContents getContents();

    Style getStyle();

    static MutableComponent literal(String text) {
        return new MutableComponent(new PlainTextContents(text));
    }

    static MutableComponent translatable(String key) {
        return new MutableComponent(new TranslatableContents(key, new Object[0]));
    }

    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(new TranslatableContents(key, args));
    }

    /**
     * This returns only this component's own contents as text, whereas Minecraft's getString also
     * adds the text of appended sibling components.
     */
    @Override
    default String getString() {
        return getContents().text();
    }
}
