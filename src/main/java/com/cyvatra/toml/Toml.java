/*
 * Reads a TOML file through tomlj and answers the lookups Config makes: tables, arrays of tables
 * and values by dotted path (for example "spawn.count"). A file that cannot be read or parsed
 * sets hasReadError, and each problem is logged.
 */
package com.cyvatra.toml;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.tomlj.TomlArray;
import org.tomlj.TomlParseResult;
import org.tomlj.TomlTable;

public class Toml {
    private static final Logger LOG = LoggerFactory.getLogger(Toml.class);
    private final TomlTable table;
    private boolean readError = false;

    public Toml(String path) {
        TomlTable parsed = null;
        try {
            TomlParseResult result = org.tomlj.Toml.parse(Path.of(path));
            result.errors().forEach(error -> LOG.error("{}: {}", path, error.toString()));
            readError = result.hasErrors();
            parsed = result;
        } catch (IOException ex) {
            LOG.error("Unable to read {}", path, ex);
            readError = true;
        }
        table = parsed;
    }

    private Toml(TomlTable table) {
        this.table = table;
    }

    /** The table at the dotted path, or null when there is none. */
    public Toml getTable(String path) {
        return getValue(path) instanceof TomlTable found ? new Toml(found) : null;
    }

    /** The tables of an array of tables, such as [[mob]], or null when the path holds no array. */
    public List<Toml> getTables(String path) {
        if (!(getValue(path) instanceof TomlArray array)) return null;
        List<Toml> tables = new ArrayList<>();
        for (Object element : array.toList()) {
            if (element instanceof TomlTable found) tables.add(new Toml(found));
        }
        return tables;
    }

    /** String, Long, Double, Boolean or an ArrayList for arrays; null when absent. */
    public Object getObject(String path) {
        Object value = getValue(path);
        return value instanceof TomlArray array ? new ArrayList<>(array.toList()) : value;
    }

    public boolean isEmpty() {
        return table == null || table.isEmpty();
    }

    public boolean hasReadError() {
        return readError;
    }

    private Object getValue(String path) {
        return table == null ? null : table.get(path);
    }
}
