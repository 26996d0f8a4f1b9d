// Stand-in for JRMCore: the movement input with its speed modifier.
package RalveNor.JRMCore;

import net.minecraft.util.MovementInput;

public class MoveInputJRMC extends MovementInput {
    public float moveModifier = 1.0F;

    public void func_78898_a() {}
}
