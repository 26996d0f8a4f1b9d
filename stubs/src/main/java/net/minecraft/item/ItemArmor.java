// Stand-in for Minecraft 1.7.10: an armor item with its material.
package net.minecraft.item;

public class ItemArmor extends Item {
    public enum ArmorMaterial { CLOTH, CHAIN, IRON, GOLD, DIAMOND }

    private final ArmorMaterial material;

    /**
     * Drops renderIndex and armorType, which Minecraft keeps.
     */
    public ItemArmor(ArmorMaterial material, int renderIndex, int armorType) {
        this.material = material;
        func_77625_d(1);
    }

    public ArmorMaterial func_82812_d() { return material; }
}
