// Stand-in for JRMCore: the training-points command.
package RalveNor.JRMCore;

public class ComJrmctp extends net.minecraft.command.CommandBase {
    public String func_71517_b() { return "jrmctp"; }

    public String func_71518_a(net.minecraft.command.ICommandSender sender) { return "/jrmctp"; }

    /**
     * Grants no training points here, unlike JRMCore's /jrmctp.
     */
    public void func_71515_b(net.minecraft.command.ICommandSender sender, String[] args) {}
}
