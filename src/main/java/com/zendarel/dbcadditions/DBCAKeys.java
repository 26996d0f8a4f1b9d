/*
 * Declares the client-only key bindings G, P and R, all under one controls category. register must
 * run on the client before the game lists or saves these bindings. Nothing in this file polls
 * them.
 */
package com.zendarel.dbcadditions;

import cpw.mods.fml.client.registry.ClientRegistry;
import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import net.minecraft.client.settings.KeyBinding;

import org.lwjgl.input.Keyboard;

/**
 * The mod's key bindings. Their presses are read by event.DBCAClientHandler.
 */
@SideOnly(Side.CLIENT)
public final class DBCAKeys {

    /**
     * Language key under which all three bindings are grouped in the controls menu.
     */
    private static final String CATEGORY = "key.categories.dbcadditions";

    /** Starts Bio-Android absorption on a nearby target; the absorb action's chat hint names G. */
    public static final KeyBinding ABSORB = new KeyBinding("key.dbcadditions.absorb", Keyboard.KEY_G, CATEGORY);
    /** Opens the extra inventory with the Potara slots (GUI 2). */
    public static final KeyBinding INVENTORY = new KeyBinding("key.dbcadditions.inventory", Keyboard.KEY_P, CATEGORY);
    /** Held to charge into the selected form (Greysian forms and native forms picked in the menu). */
    public static final KeyBinding TRANSFORM = new KeyBinding("key.dbcadditions.transform", Keyboard.KEY_R, CATEGORY);

    private DBCAKeys() {
    }

    /**
     * Hands each binding to the game's settings, so it appears in the controls menu and a remapped
     * key is kept.
     */
    public static void register() {
        ClientRegistry.registerKeyBinding(ABSORB);
        ClientRegistry.registerKeyBinding(INVENTORY);
        ClientRegistry.registerKeyBinding(TRANSFORM);
    }
}
