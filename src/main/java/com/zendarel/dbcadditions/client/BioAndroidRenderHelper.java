/*
 * Picks bio-android textures and answers form checks for rendering, all from one form id per
 * player. Every query goes through resolveBioFormId, so the skin, part texture, max-form and wing
 * checks always agree on the same id. That method prefers the DBCA state and otherwise maps the
 * native state byte, but only when the race byte is 6. bodySkin and bioPartTexture return
 * locations under the mod's textures/body/bio folder, and bind passes one to the client texture
 * manager. The four body colour fields are static state written together by setBodyColors.
 */
package com.zendarel.dbcadditions.client;

import RalveNor.JRMCore.JRMCoreH;

import com.zendarel.dbcadditions.data.forms.DBCAForms;
import com.zendarel.dbcadditions.utils.DataUtils;

import net.minecraft.client.Minecraft;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.util.ResourceLocation;

public final class BioAndroidRenderHelper {

    private BioAndroidRenderHelper() {}

    /**
     * Shared static colour state, each starting at -1, written together only through setBodyColors
     * in this class.
     */
    public static int bodyCM = -1, bodyC1 = -1, bodyC2 = -1, bodyC3 = -1;

    public static void setBodyColors(int cm, int c1, int c2, int c3) {
        bodyCM = cm;
        bodyC1 = c1;
        bodyC2 = c2;
        bodyC3 = c3;
    }

    /**
     * Example: "bioskin.png" becomes dbcadditions:textures/body/bio/bioskin.png.
     */
    private static ResourceLocation rl(String file) {
        return new ResourceLocation("dbcadditions", "textures/body/bio/" + file);
    }

    public static boolean isBioAndroid(EntityPlayer p) {
        return DataUtils.isBioAndroidRace(p);
    }

    /**
     * Returns the DBCA form ID of the bio-android form the player is in, or 0 if none.
     * Falls back to the raw jrmcState byte when no DBCA form is set and the race is 6.
     */
    public static int resolveBioFormId(EntityPlayer p) {
        // A positive DBCA state wins outright; zero or a negative value falls through to the
        // native race and state bytes.
        int f = DataUtils.getDBCAState(p);
        if (f > 0) return f;

        // Any throwable from reading the race byte counts as "no bio form" and yields 0, as does
        // any race other than 6.
        try {
            if (JRMCoreH.getByte(p, "jrmcRace") != 6) return 0;
        } catch (Throwable ignored) { return 0; }

        int raw = JRMCoreH.getByte(p, "jrmcState");
        return bioFormIdFromState(raw);
    }

    /** Maps a raw DragonBC jrmcState byte to the DBCA form id. */
    public static int bioFormIdFromState(int state) {
        return DataUtils.bioAndroidFormIdFromNativeState(state);
    }

    /**
     * Larva, uncontrolled max and perfect max share bioskinUM.png, semi-perfect has its own skin,
     * and every other id, including 0, uses bioskin.png.
     */
    public static ResourceLocation bodySkin(EntityPlayer p) {
        int form = resolveBioFormId(p);
        if (form == DBCAForms.CellMaxLarva.getID()) return rl("bioskinUM.png");
        if (form == DBCAForms.UncontrolledMax.getID()) return rl("bioskinUM.png");
        if (form == DBCAForms.PerfectMax.getID()) return rl("bioskinUM.png");
        if (form == DBCAForms.SemiPerfect.getID()) return rl("bioskinsemi.png");
        return rl("bioskin.png");
    }

    /**
     * Matches on a prefix of base, so suffixed part names pick the same texture. A base matching
     * no prefix, or a bioheadsemi part outside the three max forms, falls back to bioskin.png.
     * Example: base "biotail_l" in SuperPerfect gives biotailS.png.
     */
    public static ResourceLocation bioPartTexture(String base, EntityPlayer p) {
        int f = resolveBioFormId(p);
        boolean larva = f == DBCAForms.CellMaxLarva.getID();
        boolean uncM  = f == DBCAForms.UncontrolledMax.getID();
        boolean perfM = f == DBCAForms.PerfectMax.getID();
        boolean superPerfect = f == DBCAForms.SuperPerfect.getID();
        boolean perf  = f == DBCAForms.Perfect.getID();
        boolean goldenPerfect = f == DBCAForms.GoldenPerfect.getID();

        // Checked before 'biotail' since it shares the prefix.
        if (base.startsWith("biotailmax")) return rl("biotailmax.png");
        if (base.startsWith("biotail")) {
            if (larva || uncM) return rl("biotailUM.png");
            if (perfM) return rl("biotailUM.png");
            if (superPerfect) return rl("biotailS.png");
            return rl("biotail.png");
        }
        if (base.startsWith("biowings")) {
            if (perf || goldenPerfect) return rl("biowingsP.png");
            return rl("biowings.png");
        }
        if (base.startsWith("bioheadsemi")) {
            if (larva || uncM) return rl("bioheadUM.png");
            if (perfM) return rl("bioheadM.png");
            return rl("bioskin.png");
        }
        return rl("bioskin.png");
    }

    // ── helpers ─────────────────────────────────────────────────────────────
    public static void bind(ResourceLocation T) {
        Minecraft.func_71410_x().func_110434_K().func_110577_a(T);
    }

    /**
     * True for exactly the three forms that bodySkin maps to bioskinUM.png.
     */
    public static boolean isMaxForm(EntityPlayer p) {
        int f = resolveBioFormId(p);
        return f == DBCAForms.CellMaxLarva.getID() || f == DBCAForms.PerfectMax.getID()
                || f == DBCAForms.UncontrolledMax.getID();
    }

    /**
     * Semi-perfect and form 0 return false; the three max forms count as winged alongside the
     * perfect forms.
     */
    public static boolean hasWings(EntityPlayer p) {
        int f = resolveBioFormId(p);
        return f == DBCAForms.Perfect.getID() || f == DBCAForms.SuperPerfect.getID()
                || f == DBCAForms.GoldenPerfect.getID()
                || f == DBCAForms.CellMaxLarva.getID()
                || f == DBCAForms.PerfectMax.getID()
                || f == DBCAForms.UncontrolledMax.getID();
    }
}
