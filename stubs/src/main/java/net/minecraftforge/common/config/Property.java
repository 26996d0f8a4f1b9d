// Stand-in for Forge: one typed value (or list of values) of a settings file.
package net.minecraftforge.common.config;

public class Property {
    public enum Type {
        STRING('S'), INTEGER('I'), BOOLEAN('B'), DOUBLE('D');

        final char code;

        Type(char code) { this.code = code; }

        static Type of(char c) {
            for (Type t : values()) if (t.code == c) return t;
            return STRING;
        }
    }

    private final String name;
    private final Type type;
    private String value;
    private String[] values;
    public String comment;

    public Property(String name, String value, Type type) {
        this.name = name;
        this.value = value;
        this.type = type;
    }

    public Property(String name, String[] values, Type type) {
        this.name = name;
        this.values = values.clone();
        this.type = type;
    }

    public String getName() { return name; }
    public Type getType() { return type; }
    public boolean isList() { return values != null; }
    public String getString() { return value; }
    public String[] getStringList() { return values == null ? new String[0] : values.clone(); }

    public int getInt(int defaultValue) {
        try {
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public int getInt() { return getInt(0); }

    public double getDouble(double defaultValue) {
        try {
            return Double.parseDouble(value.trim());
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public boolean getBoolean(boolean defaultValue) {
        if ("true".equalsIgnoreCase(value)) return true;
        if ("false".equalsIgnoreCase(value)) return false;
        return defaultValue;
    }

    public boolean getBoolean() { return getBoolean(false); }

    /**
     * Setting a value records no change here, whereas Forge's setters also mark the property as
     * changed.
     */
    public void set(String v) { value = v; }
    public void set(String[] v) { values = v.clone(); }
    public void set(int v) { value = String.valueOf(v); }
    public void set(boolean v) { value = String.valueOf(v); }
    public void set(double v) { value = String.valueOf(v); }
}
