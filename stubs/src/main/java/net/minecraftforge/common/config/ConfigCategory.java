// Stand-in for Forge: one category of a settings file.
package net.minecraftforge.common.config;

import java.util.LinkedHashMap;

public class ConfigCategory extends LinkedHashMap<String, Property> {
    private final String name;

    public ConfigCategory(String name) { this.name = name; }

    public String getName() { return name; }
}
