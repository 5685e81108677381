/* Stand-in for Minecraft (not served here): reads item syntax such as minecraft:iron_sword[damage=5,custom_name="Edge"]. */
package net.minecraft.commands.arguments.item;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.commands.CommandBuildContext;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;

/**
 * Reads an item id and an optional [key=value,...] list into an ItemInput, keeping each value as
 * an unchecked string; Minecraft parses each value as SNBT for its component type and rejects
 * unknown components.
 */
public class ItemArgument implements ArgumentType<ItemInput> {
    private static final DynamicCommandExceptionType ERROR_UNKNOWN_ITEM = new DynamicCommandExceptionType(id -> new LiteralMessage("Unknown item '" + id + "'"));

    public ItemArgument(CommandBuildContext context) {
    }

    @Override
    public ItemInput parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        while (reader.canRead() && (StringReader.isAllowedInUnquotedString(reader.peek()) || reader.peek() == ':' || reader.peek() == '/')) reader.skip();
        String text = reader.getString().substring(start, reader.getCursor());
        Identifier id = Identifier.tryParse(text);
        Item item = id == null ? null : BuiltInRegistries.ITEM.getValue(id);
        if (item == null) throw ERROR_UNKNOWN_ITEM.createWithContext(reader, text);
        Map<String, String> components = new LinkedHashMap<>();
        if (reader.canRead() && reader.peek() == '[') {
            reader.skip();
            while (reader.canRead() && reader.peek() != ']') {
                int keyStart = reader.getCursor();
                while (reader.canRead() && reader.peek() != '=') reader.skip();
                String key = reader.getString().substring(keyStart, reader.getCursor()).trim();
                reader.expect('=');
                String value = StringReader.isQuotedStringStart(reader.peek()) ? reader.readQuotedString() : reader.readUnquotedString();
                components.put(key, value);
                if (reader.canRead() && reader.peek() == ',') reader.skip();
            }
            reader.expect(']');
        }
        return new ItemInput(item, components);
    }
}
