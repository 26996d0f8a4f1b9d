// Stand-in for Minecraft 1.7.10: the client's movement keys state.
package net.minecraft.util;

public class MovementInput {
    public void func_78898_a() {}
}
