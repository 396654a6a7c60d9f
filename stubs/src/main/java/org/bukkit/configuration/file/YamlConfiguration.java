// Stand-in for the Paper API, on SnakeYAML.
package org.bukkit.configuration.file;

import java.io.*;
import java.util.*;

import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration {
    private Map<String, Object> values = new HashMap<>();

    // An unreadable file gives an empty configuration.
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration yaml = new YamlConfiguration();
        try (Reader in = new FileReader(file)) {
            yaml.values = new Yaml().load(in);
        } catch (IOException ignored) {}
        return yaml;
    }

    public List<String> getStringList(String path) {
        return values.get(path) instanceof List<?> list ? list.stream().map(String::valueOf).toList() : List.of();
    }

    /**
     * Paths are flat map keys here; Bukkit splits a dotted path into nested sections.
     */
    public void set(String path, Object value) { values.put(path, value); }

    public void save(File file) throws IOException {
        try (Writer out = new FileWriter(file)) { new Yaml().dump(values, out); }
    }
}
