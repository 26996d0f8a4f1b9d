// Stand-in for Minecraft 1.7.10: creature kinds for enchantment bonuses.
package net.minecraft.entity;

public enum EnumCreatureAttribute { UNDEFINED, UNDEAD, ARTHROPOD }
