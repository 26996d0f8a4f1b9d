// Stand-in for JRMCore: the client tick handler; keeps the lock-on target and the action wheel state.
package RalveNor.JRMCore;

import cpw.mods.fml.common.gameevent.InputEvent;
import cpw.mods.fml.common.gameevent.TickEvent;
import net.minecraft.entity.EntityLivingBase;

public class JRMCoreCliTicH {
    public static EntityLivingBase lockOn;
    static int actionSelectID = -1;
    private boolean actionMenuOpen;

    public void onRenderTick(TickEvent.RenderTickEvent event) {
        // Assigning lockOn to itself changes nothing, so no target is ever chosen here.
        lockOn = lockOn; // the lock-on target is (re)set here
    }

    public void onInputEvent(InputEvent.KeyInputEvent event) {
        lockOn = lockOn; // the lock-on target is (re)set here
    }

    public void onTickInGame() {}
}
