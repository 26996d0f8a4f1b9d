// Stand-in for Minecraft 1.7.10: a key binding with its key code and pressed state.
package net.minecraft.client.settings;

import java.util.ArrayList;
import java.util.List;

public class KeyBinding {
    private static final List<KeyBinding> ALL = new ArrayList<KeyBinding>();

    private final int keyCode;
    private boolean pressed;
    private int pressTime;

    public KeyBinding(String description, int keyCode, String category) {
        this.keyCode = keyCode;
        ALL.add(this);
    }

    public static void func_74510_a(int keyCode, boolean pressed) {
        for (KeyBinding k : ALL) {
            if (k.keyCode == keyCode) {
                // Presses are counted here on each change from released to pressed, unlike
                // Minecraft, which counts them in another call.
                if (pressed && !k.pressed) k.pressTime++;
                k.pressed = pressed;
            }
        }
    }

    public boolean func_151470_d() { return pressed; }

    public boolean func_151468_f() {
        if (pressTime == 0) return false;
        pressTime--;
        return true;
    }

    public int func_151463_i() { return keyCode; }
}
