// Stand-in for JRMCore: the heal command.
package RalveNor.JRMCore;

public class ComJrmcHeal extends net.minecraft.command.CommandBase {
    public String func_71517_b() { return "jrmcheal"; }

    public String func_71518_a(net.minecraft.command.ICommandSender sender) { return "/jrmcheal"; }

    /**
     * Heals no one in this stub, unlike JRMCore's /jrmcheal.
     */
    public void func_71515_b(net.minecraft.command.ICommandSender sender, String[] args) {}
}
