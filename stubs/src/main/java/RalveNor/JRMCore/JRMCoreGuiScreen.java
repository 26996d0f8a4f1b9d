// Stand-in for JRMCore: JRMCoreGuiScreen, the character screen; keeps its page and creator selections, draws nothing.
package RalveNor.JRMCore;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.gui.GuiButton;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.client.renderer.entity.RenderManager;
import net.minecraft.entity.EntityLivingBase;

public class JRMCoreGuiScreen extends GuiScreen {
    public static Minecraft field_146297_k = Minecraft.func_71410_x();
    public static JRMCoreGuiScreen instance;
    public static String wish = "jinryuujrmcore:gui.png";
    public static String field_110324_m = "jinryuujrmcore:icons.png";
    public static int[] techCrt = new int[20];
    public static String name = "";
    public static String owner = "";
    public static int RaceSlcted;
    public static int HairSlcted;
    public static int ColorSlcted;
    public static int FaceNoseSlcted;
    public static int FaceMouthSlcted;
    public static int EyesSlcted;
    public static int EyeColPresetSlcted;
    public static int EyeCol1Slcted;
    public static int EyeCol2Slcted;
    public static int BodyColMainSlcted;
    public static int BodyColSub1Slcted;
    public static int BodyColSub2Slcted;
    public static int BodyColSub3Slcted;
    public static boolean CanHair = true;
    public static int hairPreview;
    protected static List detailList = new ArrayList();
    private static String dnsH = "";
    private static float ptch;
    private static boolean[] CanUpgrade = new boolean[6];

    public int guiID;
    public int guiIDprev;
    private byte pwr;
    private int mcu;
    private int kdf;
    private boolean confirmationWindow;
    private int IDtoProcessConfirmFor;

    public JRMCoreGuiScreen(int guiID) {
        this.guiID = guiID;
        instance = this;
    }

    /**
     * Adds no buttons in this stub, unlike JRMCore's screen, whose init builds its page buttons.
     */
    public void func_73866_w_() {}

    public void func_73863_a(int x, int y, float partialTicks) {
        FontRenderer font = field_146297_k.field_71466_p;
        // the stats page (10) is the 19th page check
        if (!(isGUIOpen(0) || isGUIOpen(1) || isGUIOpen(2) || isGUIOpen(3) || isGUIOpen(4) || isGUIOpen(5)
                || isGUIOpen(6) || isGUIOpen(7) || isGUIOpen(8) || isGUIOpen(9) || isGUIOpen(11) || isGUIOpen(12)
                || isGUIOpen(13) || isGUIOpen(14) || isGUIOpen(15) || isGUIOpen(16) || isGUIOpen(17) || isGUIOpen(18)
                || isGUIOpen(10))) return;

        // skills page: racial skill row (level cap 5), then the skill rows, then TP and mind left
        int skillID = 0;
        int mindLeft = JRMCoreH.skillSlot_AvailableMindLeft();
        font.func_78276_b(JRMCoreH.PlyrSkillX, x, y, 0);
        int racialCost = JRMCoreH.skillTPCost_X(JRMCoreH.PlyrSkillX, JRMCoreH.Race, JRMCoreH.DBCRacialSkillTPCost);
        int racialLvl = JRMCoreH.SklLvlX(1, JRMCoreH.PlyrSkillX);
        if (racialLvl < 5 && racialCost <= JRMCoreH.curTP) font.func_78276_b("TP:" + racialCost, x, y, 0);
        if (racialLvl >= 5) font.func_78276_b("Maxed", x, y, 0);
        font.func_78276_b(JRMCoreH.PlyrSkillY, x, y + ++skillID * 10, 0);
        for (int i = 0; i < JRMCoreH.PlyrSkills.length; i++) {
            String sklName = JRMCoreH.SklName(JRMCoreH.PlyrSkills[i], JRMCoreH.PlyrSkills, JRMCoreH.DBCSkillNames);
            int tp = JRMCoreH.skillTPCost(JRMCoreH.PlyrSkills[i], JRMCoreH.PlyrSkills, JRMCoreH.DBCSkillTPCost);
            int mind = JRMCoreH.skillMindRequirement(JRMCoreH.PlyrSkills[i], JRMCoreH.PlyrSkills, JRMCoreH.DBCSkillMindCost);
            int maxLvl = JRMCoreH.SklInit(JRMCoreH.PlyrSkills[i], JRMCoreH.PlyrSkills, null);
            font.func_78276_b(JRMCoreH.trl("DBC", sklName), x, y + ++skillID * 10, 0);
            font.func_78276_b(JRMCoreH.trl("DBC", sklName + "Desc"), x, y, 0);
            if (maxLvl >= 0 && tp <= JRMCoreH.curTP) font.func_78276_b("TP:" + tp + " M:" + mind, x, y + skillID * 10, 0);
            if (maxLvl >= 0 && tp > JRMCoreH.curTP) font.func_78276_b("\u00a7cTP:" + tp + " M:" + mind, x, y + skillID * 10, 0);
        }
        font.func_78276_b("TP and Mind Cost:", x, y, 0);
        font.func_78276_b(JRMCoreH.numSep((long) JRMCoreH.curTP) + " " + JRMCoreH.numSep((long) mindLeft), x, y, 0);

        // attack creator: a listed technique's cost and damage, then the draft's TP current/cost
        font.func_78276_b(JRMCoreH.techNCHS(JRMCoreH.tech(0)), x, y, 0);
        font.func_78276_b("Damage: 0", x, y, 0);
        int tpCost = JRMCoreH.techNCCostP[0] + JRMCoreH.techNCCostP[1] + JRMCoreH.techNCCostP[2];
        String tpLine = "TP current/cost: " + JRMCoreH.numSep((long) JRMCoreH.curTP) + " / " + JRMCoreH.numSep((long) tpCost);
        font.func_78276_b(tpLine, x, y, tpCost <= JRMCoreH.curTP ? 0 : 0xFF0000);
        if (tpCost <= JRMCoreH.curTP) font.func_78276_b(JRMCoreH.techNCHS(new String[]{name}), x, y, 0);
        if (tpCost > JRMCoreH.curTP) font.func_78276_b(name, x, y, 0xFF0000);

        super.func_73863_a(x, y, partialTicks);
    }

    protected void func_146284_a(GuiButton button) {}

    public static boolean isGUIOpen(int id) { return instance != null && instance.guiID == id; }

    public void menuButtons(String type) {}

    public String getAttributeBonusDescription(int attr) { return ""; }

    public static String[] clDesc(byte powerType) { return new String[]{"ClassDesc0", "ClassDesc1", "ClassDesc2"}; }

    public static void drawStringWithBorder(FontRenderer fr, String text, int x, int y, int color) {}

    public static void drawDetails(String s, int xpos, int ypos, int w, int h, int x, int y, FontRenderer font) {}

    private static void drawDetails(String s1, String s2, int xpos, int ypos, int x, int y, FontRenderer font) {
        font.func_78276_b(s1, xpos, ypos, 0);
    }

    private void drawDetails(int x, int y, FontRenderer font) {
        for (Object row : detailList) JRMCoreH.txt((String) ((Object[]) row)[0], (String) ((Object[]) row)[1], 0, false, x, y, 0);
    }

    private void align(String icons) {}

    public static void setdns() {}

    public static void setdnsForHair() {}

    public static void func_110423_a(int x, int y, int scale, float yaw, float pitch, EntityLivingBase entity, boolean a, boolean b, boolean c) {
        // Renders the entity at the origin with yaw 0 and ignores x, y, scale, yaw and pitch;
        // Minecraft's GuiInventory.func_110423_a instead moves and scales the entity to that
        // screen spot and turns it toward the cursor.
        RenderManager.field_78727_a.func_147940_a(entity, 0.0D, 0.0D, 0.0D, 0.0F, 1.0F);
    }

    public static int kqGW3Z(boolean ignored) { return JRMCoreConfig.tmx; }

    public static int r3W3mY(int value) { return value; }
}
