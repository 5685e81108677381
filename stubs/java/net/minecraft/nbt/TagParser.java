/* Stand-in for Minecraft (not served here): reads SNBT text into tags. */
package net.minecraft.nbt;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import java.util.ArrayList;
import java.util.List;

public class TagParser {
    private static final SimpleCommandExceptionType ERROR_INVALID = new SimpleCommandExceptionType(new LiteralMessage("Invalid SNBT"));

    public static CompoundTag parseCompoundFully(String text) throws CommandSyntaxException {
        StringReader reader = new StringReader(text);
        CompoundTag tag = readCompound(reader);
        reader.skipWhitespace();
        if (reader.canRead()) throw ERROR_INVALID.createWithContext(reader);
        return tag;
    }

    /** Reads a compound at the reader's cursor. */
    public static CompoundTag readCompound(StringReader reader) throws CommandSyntaxException {
        CompoundTag tag = new CompoundTag();
        reader.skipWhitespace();
        reader.expect('{');
        reader.skipWhitespace();
        while (reader.canRead() && reader.peek() != '}') {
            String key = reader.readString();
            reader.skipWhitespace();
            reader.expect(':');
            tag.put(key, readValue(reader));
            reader.skipWhitespace();
            if (reader.canRead() && reader.peek() == ',') {
                reader.skip();
                reader.skipWhitespace();
            } else {
                break;
            }
        }
        reader.skipWhitespace();
        reader.expect('}');
        return tag;
    }

    private static Object readValue(StringReader reader) throws CommandSyntaxException {
        reader.skipWhitespace();
        if (!reader.canRead()) throw ERROR_INVALID.createWithContext(reader);
        char next = reader.peek();
        if (next == '{') return readCompound(reader);
        if (next == '[') return readList(reader);
        if (StringReader.isQuotedStringStart(next)) return reader.readQuotedString();
        return typed(reader.readUnquotedString());
    }

    private static List<Object> readList(StringReader reader) throws CommandSyntaxException {
        List<Object> list = new ArrayList<>();
        reader.expect('[');
        // A typed-array prefix such as B; or I; is skipped and the elements read into a plain
        // list, where Minecraft builds a byte, int or long array tag.
        if (reader.canRead(2) && reader.peek(1) == ';') reader.setCursor(reader.getCursor() + 2);
        reader.skipWhitespace();
        while (reader.canRead() && reader.peek() != ']') {
            list.add(readValue(reader));
            reader.skipWhitespace();
            if (reader.canRead() && reader.peek() == ',') reader.skip();
            else break;
            reader.skipWhitespace();
        }
        reader.skipWhitespace();
        reader.expect(']');
        return list;
    }

    /** 1b, 2s, 3L, 4f, 5d, 6 and 7.5 become numbers; true and false bytes; anything else a string. */
    private static Object typed(String word) {
        if (word.equals("true") || word.equals("false")) return (byte) (word.equals("true") ? 1 : 0);
        try {
            // An empty word throws here and is kept as an empty string, where Minecraft reports an
            // expected value.
            char suffix = Character.toLowerCase(word.charAt(word.length() - 1));
            String number = word.substring(0, word.length() - 1);
            switch (suffix) {
                case 'b': return Byte.parseByte(number);
                case 's': return Short.parseShort(number);
                case 'l': return Long.parseLong(number);
                case 'f': return Float.parseFloat(number);
                case 'd': return Double.parseDouble(number);
                default: return word.contains(".") ? (Object) Double.parseDouble(word) : (Object) Integer.parseInt(word);
            }
        } catch (RuntimeException ex) {
            return word;
        }
    }
}
