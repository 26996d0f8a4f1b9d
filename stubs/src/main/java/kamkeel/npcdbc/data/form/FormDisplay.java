// Stand-in for NPCDBC: FormDisplay, how a form looks (hair, body type, colours, outline) with NBT.
package kamkeel.npcdbc.data.form;

import kamkeel.npcdbc.data.dbcdata.DBCData;
import kamkeel.npcdbc.data.overlay.OverlayChain;
import net.minecraft.nbt.NBTTagCompound;

public class FormDisplay {
    private Form parent;
    public String hairCode = "";
    public String bodyType = "";
    public boolean isBerserk, hasEyebrows = true;
    public int outlineID = -1;
    public int auraColor = -1, kiBarColor = -1;
    public boolean hasBodyFur;
    public BodyColor bodyColors = new BodyColor();
    public OverlayChain overlays = new OverlayChain();

    public FormDisplay(Form parent) { this.parent = parent; }

    public String getHairCode() { return hairCode; }

    public void setHairCode(String hairCode) { this.hairCode = hairCode == null ? "" : hairCode; }

    public boolean hasHairCol(DBCData data) { return bodyColors.hairColor >= 0; }

    public int getHairColor(DBCData data) { return bodyColors.hairColor; }

    public boolean hasColor(String part) { return getColor(part) >= 0; }

    public int getColor(String part) { return bodyColors.get(part); }

    public NBTTagCompound writeToNBT(NBTTagCompound c) {
        NBTTagCompound rendering = new NBTTagCompound();
        rendering.func_74778_a("hairCode", hairCode);
        rendering.func_74778_a("bodyType", bodyType);
        rendering.func_74757_a("isBerserk", isBerserk);
        rendering.func_74757_a("hasEyebrows", hasEyebrows);
        rendering.func_74768_a("outlineID", outlineID);
        rendering.func_74768_a("auraColor", auraColor);
        rendering.func_74768_a("kiBarColor", kiBarColor);
        rendering.func_74757_a("hasBodyFur", hasBodyFur);
        rendering.func_74782_a("bodyColors", bodyColors.writeToNBT());
        c.func_74782_a("rendering", rendering);
        return c;
    }

    public void readFromNBT(NBTTagCompound c) {
        NBTTagCompound rendering = c.func_74775_l("rendering");
        hairCode = rendering.func_74779_i("hairCode");
        bodyType = rendering.func_74779_i("bodyType");
        isBerserk = rendering.func_74767_n("isBerserk");
        hasEyebrows = !rendering.func_74764_b("hasEyebrows") || rendering.func_74767_n("hasEyebrows");
        outlineID = rendering.func_74764_b("outlineID") ? rendering.func_74762_e("outlineID") : -1;
        auraColor = rendering.func_74764_b("auraColor") ? rendering.func_74762_e("auraColor") : -1;
        kiBarColor = rendering.func_74764_b("kiBarColor") ? rendering.func_74762_e("kiBarColor") : -1;
        hasBodyFur = rendering.func_74767_n("hasBodyFur");
        bodyColors.readFromNBT(rendering.func_74775_l("bodyColors"));
    }

    public static class BodyColor {
        public int hairColor = -1, eyeColor = -1, bodyCM = -1, bodyC1 = -1, bodyC2 = -1, bodyC3 = -1, furColor = -1;

        public static boolean canBeCustomized(String type, int race, Form form) { return type != null; }

        int get(String part) {
            if (part == null) return -1;
            String p = part.toLowerCase();
            if ("hair".equals(p)) return hairColor;
            if ("eye".equals(p)) return eyeColor;
            if ("bodycm".equals(p)) return bodyCM;
            if ("bodyc1".equals(p)) return bodyC1;
            if ("bodyc2".equals(p)) return bodyC2;
            if ("bodyc3".equals(p)) return bodyC3;
            if ("fur".equals(p)) return furColor;
            return -1;
        }

        NBTTagCompound writeToNBT() {
            NBTTagCompound c = new NBTTagCompound();
            c.func_74783_a("colors", new int[] {hairColor, eyeColor, bodyCM, bodyC1, bodyC2, bodyC3, furColor});
            return c;
        }

        void readFromNBT(NBTTagCompound c) {
            int[] v = c.func_74759_k("colors");
            if (v.length < 7) return;
            hairColor = v[0]; eyeColor = v[1]; bodyCM = v[2]; bodyC1 = v[3]; bodyC2 = v[4]; bodyC3 = v[5]; furColor = v[6];
        }
    }
}
