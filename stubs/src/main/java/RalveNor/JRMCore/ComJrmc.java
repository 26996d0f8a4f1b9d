// Stand-in for JRMCore: the /jrmc command.
package RalveNor.JRMCore;

public class ComJrmc extends net.minecraft.command.CommandBase {
    public String func_71517_b() { return "jrmc"; }

    public String func_71518_a(net.minecraft.command.ICommandSender sender) { return "/jrmc"; }

    /**
     * Ignores the sender and args in this stub, so /jrmc does nothing, unlike JRMCore.
     */
    public void func_71515_b(net.minecraft.command.ICommandSender sender, String[] args) {}
}
