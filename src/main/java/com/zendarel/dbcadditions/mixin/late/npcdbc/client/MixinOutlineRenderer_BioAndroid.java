/*
 * Adds bio-android parts to the NPCDBC player outline, drawn right after the outline renders the
 * body. It works out a stage for the player, then draws either imported stage geometry or named
 * head, wing, tail and eye parts. The stage comes first from the body type of the player's NPCDBC
 * form, read by reflection, such as "bioandroid:23". Failing that, it comes from the DBCA race and
 * state, which map known forms to 22 through 28. Every step swallows exceptions, so this code
 * never breaks the outline pass.
 */
package com.zendarel.dbcadditions.mixin.late.npcdbc.client;

import RalveNor.JBRA.ModelBipedDBC;
import RalveNor.JBRA.RenderPlayerJBRA;

import com.zendarel.dbcadditions.client.BioAndroidPreviewContext;
import com.zendarel.dbcadditions.client.render.BioAndroidNewModelRenderer;
import com.zendarel.dbcadditions.data.forms.DBCAForms;
import com.zendarel.dbcadditions.data.races.DBCARaces;
import com.zendarel.dbcadditions.utils.DataUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import net.minecraft.entity.player.EntityPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Coerce;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Pseudo
@Mixin(targets = "kamkeel.npcdbc.client.render.OutlineRenderer", remap = false)
public abstract class MixinOutlineRenderer_BioAndroid {

    /**
     * Compared against body types only after they are trimmed and lowercased.
     */
    private static final String BIOANDROID_BODYTYPE_PREFIX = "bioandroid:";

    @Inject(
        method = "renderOutline(LRalveNor/JBRA/RenderPlayerJBRA;Lkamkeel/npcdbc/data/outline/Outline;Lnet/minecraft/entity/player/EntityPlayer;FZ)V",
        at = @At(
            value = "INVOKE",
            target = "LRalveNor/JBRA/ModelBipedDBC;renderBody(F)V",
            shift = At.Shift.AFTER
        ),
        require = 0
    )
    private static void dbca_renderBioAndroidOutlineParts(RenderPlayerJBRA renderer,
                                                         @Coerce Object outline,
                                                         EntityPlayer player,
                                                         float partialTicks,
                                                         boolean isArm,
                                                         CallbackInfo ci) {
        if (renderer == null || player == null) return;
        // Arm outline passes draw no bio-android parts.
        if (isArm) return;

        try {
            int stage = -1;
            stage = dbca_getBioAndroidStage(player);
            if (stage < 0) {
                return;
            }

            ModelBipedDBC model = renderer.modelMain;
            if (model == null) return;

            // In a preview context, geometry is chosen by stage alone; otherwise the player-aware
            // NPCDBC outline geometry is used. A true result means imported geometry was drawn,
            // and the named parts below are skipped.
            boolean renderedImportedModel = BioAndroidPreviewContext.active
                ? BioAndroidNewModelRenderer.renderGeometryForStage(model, stage)
                : BioAndroidNewModelRenderer.renderNpcdbcOutlineGeometry(model, player, stage);
            if (renderedImportedModel) return;

            safeRender(model, "bioheadsemi");

            safeRender(model, "biowings");

            // Stage 0 uses the stage-22 tail, stages 26 to 28 get the max tail pair, and any other
            // stage gets the standard pair. For example, 27 draws biotailmax and 0 draws biotail.
            int tailStage = (stage == 0) ? 22 : stage;
            if (tailStage >= 26 && tailStage <= 28) {
                safeRender(model, "biotailmax");
                safeRender(model, "biotailmax2");
            } else if (tailStage >= 0) {
                safeRender(model, "biotail");
                safeRender(model, "biotail2");
            }

            safeRender(model, "EYEBASE");
            safeRender(model, "EYELEFT");
            safeRender(model, "EYERIGHT");
        } catch (Throwable ignored) {
        }
    }

    /**
     * Each part is drawn in its own try, so one missing or failing part does not stop the rest;
     * 0.0625F is 1/16.
     */
    private static void safeRender(ModelBipedDBC model, String part) {
        try {
            model.renderHairs(0.0625F, part);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Trims and lowercases again, checks the prefix, then parses the run of leading digits after
     * it. For example, "BioAndroid: 23abc" yields "23abc" and then 23, while "bioandroid:x" or an
     * empty suffix yields -1.
     */
    private static int dbca_parseBioAndroidStage(String bodyTypeLowerTrimmed) {
        if (bodyTypeLowerTrimmed == null) return -1;
        String bt = bodyTypeLowerTrimmed.trim().toLowerCase();

        if (!bt.startsWith(BIOANDROID_BODYTYPE_PREFIX)) return -1;
        String s = bt.substring(BIOANDROID_BODYTYPE_PREFIX.length()).trim();
        if (s.isEmpty()) return -1;

        // Count the leading digits of the stage suffix
        int i = 0;
        while (i < s.length()) {
            char c = s.charAt(i);
            if (c < '0' || c > '9') break;
            i++;
        }
        if (i <= 0) return -1;

        try {
            // A digit run too long for an int makes parseInt throw, and the method then returns
            // -1.
            return Integer.parseInt(s.substring(0, i));
        } catch (Throwable ignored) {
            return -1;
        }
    }

    /**
     * The NPCDBC form body type is tried first, and any reflection failure or unparsable body type
     * falls through to the DBCA race check below.
     */
    private static int dbca_getBioAndroidStage(EntityPlayer player) {
        if (player == null) return -1;

        try {
            // NPCDBC data classes are reached by name through reflection, so a missing class or
            // method only drops to the fallback.
            Class<?> dbcDataCls = Class.forName("kamkeel.npcdbc.data.dbcdata.DBCData");
            Method getMethod = dbcDataCls.getMethod("get", EntityPlayer.class);
            Object data = getMethod.invoke(null, player);
            if (data != null) {
                Object formObj = null;

                try {
                    Field addonFormIDField = dbcDataCls.getField("addonFormID");
                    int id = addonFormIDField.getInt(data);
                    // A non-negative addonFormID is looked up through the FormController instance,
                    // and a negative id or failed lookup leaves the form null.
                    if (id >= 0) {
                        try {
                            Class<?> formControllerCls = Class.forName("kamkeel.npcdbc.controllers.FormController");
                            Object controller = formControllerCls.getMethod("getInstance").invoke(null);
                            if (controller != null) {
                                formObj = formControllerCls.getMethod("get", int.class).invoke(controller, id);
                            }
                        } catch (Throwable ignored) {
                        }
                    }
                } catch (Throwable ignored) {
                }

                // When the addon lookup gives nothing, the player's regular form from getForm is
                // used.
                if (formObj == null) {
                    try {
                        Method getForm = dbcDataCls.getMethod("getForm");
                        formObj = getForm.invoke(data);
                    } catch (Throwable ignored) {
                        formObj = null;
                    }
                }

                String bodyType = dbca_readBodyTypeFromNpcdbcForm(formObj);
                if (bodyType != null) {
                    String bt = bodyType.trim().toLowerCase();
                    if (bt.startsWith(BIOANDROID_BODYTYPE_PREFIX)) {
                        int stage = dbca_parseBioAndroidStage(bt);
                        // A bio-android prefix with no leading digits falls through to the race
                        // fallback.
                        if (stage >= 0) {
                            return stage;
                        }
                    }
                }
            }
        } catch (Throwable ignored) {
        }

        // The fallback applies only to the DBCA bio-android race. Seven known forms map to stages
        // 22 through 28, and any other state gives 22.
        if (DataUtils.getDBCARace(player) == DBCARaces.BIO_ANDROID.ID) {
            int dbcaFormId = DataUtils.getDBCAState(player);
            if (dbcaFormId == DBCAForms.SemiPerfect.getID()) { return 22; }
            if (dbcaFormId == DBCAForms.Perfect.getID()) { return 23; }
            if (dbcaFormId == DBCAForms.SuperPerfect.getID()) { return 24; }
            if (dbcaFormId == DBCAForms.PerfectGod.getID()) { return 25; }
            if (dbcaFormId == DBCAForms.CellMaxLarva.getID()) { return 26; }
            if (dbcaFormId == DBCAForms.UncontrolledMax.getID()) { return 27; }
            if (dbcaFormId == DBCAForms.PerfectMax.getID()) { return 28; }
            return 22;
        }

        // -1 means the player is not a bio-android, and the caller then draws nothing extra.
        return -1;
    }

    /**
     * Reads form.display.bodyType and returns it only when it is a String. A null, missing or
     * inaccessible field gives null.
     */
    private static String dbca_readBodyTypeFromNpcdbcForm(Object formObj) {
        if (formObj == null) return null;

        try {
            Field displayField;
            try {
                displayField = formObj.getClass().getField("display");
            } catch (Throwable ignored) {
                // getField finds only public fields, including inherited ones, so non-public
                // fields are read through getDeclaredField, which looks only at the runtime class
                // itself.
                displayField = formObj.getClass().getDeclaredField("display");
                displayField.setAccessible(true);
            }
            Object display = displayField.get(formObj);
            if (display == null) return null;

            Field bodyTypeField;
            try {
                bodyTypeField = display.getClass().getField("bodyType");
            } catch (Throwable ignored) {
                bodyTypeField = display.getClass().getDeclaredField("bodyType");
                bodyTypeField.setAccessible(true);
            }

            Object bt = bodyTypeField.get(display);
            return bt instanceof String ? (String)bt : null;
        } catch (Throwable ignored) {
            return null;
        }
    }

}
