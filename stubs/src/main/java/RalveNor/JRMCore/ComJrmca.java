// Stand-in for JRMCore: the attribute command.
package RalveNor.JRMCore;

public class ComJrmca extends net.minecraft.command.CommandBase {
    public String func_71517_b() { return "jrmca"; }

    public String func_71518_a(net.minecraft.command.ICommandSender sender) { return "/jrmca"; }

    /**
     * Changes no attributes here, unlike JRMCore's /jrmca, which acts on its arguments.
     */
    public void func_71515_b(net.minecraft.command.ICommandSender sender, String[] args) {}

    public static int NKfw4V() { return JRMCoreConfig.tmx; }
}
