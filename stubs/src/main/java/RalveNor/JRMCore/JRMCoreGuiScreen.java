// Stand-in for JRMCore: JRMCoreGuiScreen, the character screen; keeps its page and creator selections, draws nothing.
package RalveNor.JRMCore;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.gui.GuiButton;
import net.minecraft.client.gui.GuiScreen;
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

    public void func_73866_w_() {}

    public void func_73863_a(int x, int y, float partialTicks) {}

    protected void func_146284_a(GuiButton button) {}

    public static boolean isGUIOpen(int id) { return instance != null && instance.guiID == id; }

    public void menuButtons(String type) {}

    public String getAttributeBonusDescription(int attr) { return ""; }

    public static String[] clDesc(byte powerType) { return new String[]{"ClassDesc0", "ClassDesc1", "ClassDesc2"}; }

    public static void drawStringWithBorder(FontRenderer fr, String text, int x, int y, int color) {}

    public static void drawDetails(String s, int xpos, int ypos, int w, int h, int x, int y, FontRenderer font) {}

    private static void drawDetails(String s1, String s2, int xpos, int ypos, int x, int y, FontRenderer font) {}

    private void drawDetails(int x, int y, FontRenderer font) {}

    private void align(String icons) {}

    public static void setdns() {}

    public static void setdnsForHair() {}

    public static void func_110423_a(int x, int y, int scale, float yaw, float pitch, EntityLivingBase entity, boolean a, boolean b, boolean c) {}

    public static int kqGW3Z(boolean ignored) { return JRMCoreConfig.tmx; }

    public static int r3W3mY(int value) { return value; }
}
