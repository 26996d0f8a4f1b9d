// Stand-in for Minecraft 1.7.10: a domain:path resource name.
package net.minecraft.util;

public class ResourceLocation {
    private final String domain;
    private final String path;

    public ResourceLocation(String domain, String path) {
        // A null or empty domain is kept as given here; Minecraft uses minecraft instead.
        this.domain = domain;
        this.path = path;
    }

    public ResourceLocation(String name) {
        int i = name.indexOf(':');
        this.domain = i < 0 ? "minecraft" : name.substring(0, i);
        this.path = i < 0 ? name : name.substring(i + 1);
    }

    public String func_110623_a() { return path; }
    public String func_110624_b() { return domain; }

    @Override
    public String toString() { return domain + ":" + path; }
    @Override
    public boolean equals(Object o) { return o instanceof ResourceLocation && toString().equals(o.toString()); }
    @Override
    public int hashCode() { return toString().hashCode(); }
}
