/*
 * Hooks NPCDBC's DBCData so that getForm and getOutline return this addon's forms and outlines. At
 * the head of getForm, while the GUI is being spoofed, it returns a fake Form built from the
 * player's addon state and copies that form's mastery level into addonFormLevel. At the head of
 * getOutline, a throttled hook logs outline state and asks the server for a selected outline that
 * the client lacks. At the return of getOutline, a null result falls back in turn to the addon
 * form's outline, then a Bio Android stage outline taken from a form cache rebuilt at most every
 * two seconds, then a built-in default outline. Most steps catch Throwable, so a failure drops
 * through to the next option.
 */
package com.zendarel.dbcadditions.mixin.late.npcdbc;

import com.zendarel.dbcadditions.data.forms.DBCAForm;
import com.zendarel.dbcadditions.data.forms.DBCAFormMastery;
import com.zendarel.dbcadditions.data.forms.DBCAForms;
import com.zendarel.dbcadditions.data.races.DBCARaces;
import com.zendarel.dbcadditions.utils.DBCAUtils;
import com.zendarel.dbcadditions.utils.DataUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;

import kamkeel.npcdbc.controllers.FormController;
import kamkeel.npcdbc.data.dbcdata.DBCData;
import kamkeel.npcdbc.data.form.Form;
import kamkeel.npcdbc.data.outline.Outline;
import kamkeel.npcdbc.network.DBCPacketHandler;
import kamkeel.npcdbc.network.packets.player.outline.DBCRequestOutline;

import net.minecraft.entity.player.EntityPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * With remap = false, the target and member names are used as written instead of being mapped.
 */
@Mixin(value = DBCData.class, remap = false)
public abstract class MixinDBCData {

    /**
     * Used by the head debug hook and by dbca_logOncePer5s.
     */
    private static final org.apache.logging.log4j.Logger LOG = org.apache.logging.log4j.LogManager.getLogger("DBCAdditions");
    // Outline returned for Bio Android players who have no outline selected.
    private static final kamkeel.npcdbc.data.outline.Outline DBCA_DEFAULT_BIO_ANDROID_OUTLINE;
    /**
     * Shadowed fields are the DBCData instance's own fields, so the write to addonFormLevel in
     * dbca_getForm changes the real player data.
     */
    @Shadow
    public EntityPlayer player;

    @Shadow
    public float addonFormLevel;

    @Shadow
    public int addonFormID;

    @Shadow
    public int outlineID;

    private static final String BIOANDROID_BODYTYPE_PREFIX = "bioandroid:";

    /**
     * Zero means the cache was never built, so the first lookup always rebuilds it.
     */
    private static long dbca_stageOutlineCacheMs = 0L;
    /**
     * Each slot holds the outline ID for one Bio Android stage from 22 to 27. It is -2 before the
     * first build, -1 when no form supplies that stage, and otherwise a non-negative ID.
     */
    private static int dbca_stageOutline22 = -2;
    private static int dbca_stageOutline23 = -2;
    private static int dbca_stageOutline24 = -2;
    private static int dbca_stageOutline25 = -2;
    private static int dbca_stageOutline26 = -2;
    private static int dbca_stageOutline27 = -2;
    /**
     * Shared by the debug hook and dbca_logOncePer5s, so a message from either one silences both
     * for the same window.
     */
    private static long dbca_lastOutlineLogMs = 0L;

    // Throttle state for outline requests sent to the server.
    private static long dbca_lastOutlineRequestMs = 0L;
    /**
     * MIN_VALUE differs from any ID that passes the outlineID >= 0 check, so the first request is
     * never suppressed by the ID comparison.
     */
    private static int dbca_lastOutlineRequestId = Integer.MIN_VALUE;

    static {
        // Best-effort construction via reflection; missing fields keep their defaults.
        kamkeel.npcdbc.data.outline.Outline o = new kamkeel.npcdbc.data.outline.Outline();
        // The helpers swallow their own errors, so a throw here only skips the later settings. The
        // partly configured outline is still stored below.
        try {
            o.name = "dbca_bio_android_default";
            o.menuName = o.name;

            // Neon cyan inner, white outer.
            dbca_trySetOutlineColor(o, "innerColor", 0x00FFFF, 0.90f);
            dbca_trySetOutlineColor(o, "outerColor", 0xFFFFFF, 0.85f);

            // Each value is written only if the named field exists and is a float. Otherwise the
            // Outline keeps its constructor value.
            dbca_trySetFloat(o, "size", 1f);
            dbca_trySetFloat(o, "noiseSize", 1f);
            dbca_trySetFloat(o, "speed", 2.0f);
            dbca_trySetFloat(o, "colorSmoothness", 0.18f);
            dbca_trySetFloat(o, "colorInterpolation", 0.55f);
            dbca_trySetFloat(o, "pulsingSpeed", 0.6f);
        } catch (Throwable ignored) {
        }
        // Assigned after the try, so the final field is set even when configuration fails partway.
        DBCA_DEFAULT_BIO_ANDROID_OUTLINE = o;
    }

    /**
     * Reads the color object from a public field (getField) or, failing that, a declared field
     * made accessible. It then sets it through whichever setters exist. A missing field, a null
     * value or missing setters all leave the outline unchanged.
     */
    private static void dbca_trySetOutlineColor(kamkeel.npcdbc.data.outline.Outline outline, String fieldName, int rgb, float alpha) {
        if (outline == null || fieldName == null) return;
        Object colorObj = null;
        try {
            java.lang.reflect.Field f = kamkeel.npcdbc.data.outline.Outline.class.getField(fieldName);
            colorObj = f.get(outline);
        } catch (Throwable ignored) {
            try {
                java.lang.reflect.Field f = kamkeel.npcdbc.data.outline.Outline.class.getDeclaredField(fieldName);
                f.setAccessible(true);
                colorObj = f.get(outline);
            } catch (Throwable ignored2) {
                colorObj = null;
            }
        }
        if (colorObj == null) return;

        // Try setColor(int, float) first, then setColor(int) and setAlpha(float) separately.
        try {
            // getMethod only finds public methods. When this two-argument call succeeds, the
            // separate setters below are not tried.
            java.lang.reflect.Method m = colorObj.getClass().getMethod("setColor", int.class, float.class);
            m.invoke(colorObj, rgb, alpha);
            return;
        } catch (Throwable ignored) {
        }
        // The two fallbacks run independently, so the color can be set even if setAlpha is
        // missing, and the reverse.
        try {
            java.lang.reflect.Method m = colorObj.getClass().getMethod("setColor", int.class);
            m.invoke(colorObj, rgb);
        } catch (Throwable ignored) {
        }
        try {
            java.lang.reflect.Method m = colorObj.getClass().getMethod("setAlpha", float.class);
            m.invoke(colorObj, alpha);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Uses the same public-then-declared lookup as the color helper, on the object's runtime
     * class. A field of another type is skipped silently.
     */
    private static void dbca_trySetFloat(Object o, String fieldName, float v) {
        if (o == null || fieldName == null) return;
        try {
            java.lang.reflect.Field f = o.getClass().getField(fieldName);
            if (f.getType() == float.class || f.getType() == Float.TYPE) {
                f.setFloat(o, v);
            }
        } catch (Throwable ignored) {
            try {
                java.lang.reflect.Field f = o.getClass().getDeclaredField(fieldName);
                f.setAccessible(true);
                if (f.getType() == float.class || f.getType() == Float.TYPE) {
                    f.setFloat(o, v);
                }
            } catch (Throwable ignored2) {
            }
        }
    }

    // Debug hook: logs what the client sees for outlines and requests a missing outline from the server.
    @Inject(method = "getOutline", at = @At("HEAD"), require = 0)
    private void dbca_getOutline_debugHead(CallbackInfoReturnable<Outline> cir) {
        try {
            // Returns early unless player, its field_70170_p and that object's field_72995_K flag
            // are all set.
            if (player == null || player.field_70170_p == null || !player.field_70170_p.field_72995_K) return;

            long now = System.currentTimeMillis();
            // Five-second throttle. If a log was written at t=10000, every call before t=15000
            // returns here. This also skips the outline request below, because it sits in this
            // same block.
            if (now - dbca_lastOutlineLogMs < 5000L) return;
            boolean isBio = (DataUtils.getDBCARace(player) == DBCARaces.BIO_ANDROID.ID);
            // Only spam logs when it's likely relevant (bio android or any addon form/outline is set).
            if (!isBio && outlineID < 0 && addonFormID < 0) return;
            // The timestamp is updated only after the relevance check, so players not in this case
            // do not use up the window.
            dbca_lastOutlineLogMs = now;

            // -1 stays in the log line when the controller or its map is unavailable.
            int ocCount = -1;
            boolean hasOutlineId = false;
            String keys = "";
            boolean requested = false;
            try {
                kamkeel.npcdbc.controllers.OutlineController oc = kamkeel.npcdbc.controllers.OutlineController.getInstance();
                if (oc != null) {
                    Object m = oc.customOutlines;
                    // instanceof also rejects a null map, leaving the count at -1 and the keys
                    // empty.
                    if (m instanceof java.util.Map) {
                        @SuppressWarnings("unchecked")
                        java.util.Map<Integer, ?> map = (java.util.Map<Integer, ?>) m;
                        ocCount = map.size();
                        try {
                            hasOutlineId = oc.has(outlineID);
                        } catch (Throwable ignored) {
                        }

                        // If the player selected an outline ID but the client OutlineController doesn't contain it,
                        // ask the server.
                        if (!hasOutlineId && outlineID >= 0) {
                            long rqNow = System.currentTimeMillis();
                            // Sends when more than 3 seconds have passed or the ID changed.
                            // Example: ID 5 requested at t=0, then at t=2000 ID 5 is skipped, but
                            // ID 7 is sent at once.
                            if (rqNow - dbca_lastOutlineRequestMs > 3000L || dbca_lastOutlineRequestId != outlineID) {
                                dbca_lastOutlineRequestMs = rqNow;
                                dbca_lastOutlineRequestId = outlineID;
                                try {
                                    if (DBCPacketHandler.Instance != null) {
                                        // Nothing waits for the reply here. Later calls check the
                                        // controller again through oc.has.
                                        DBCPacketHandler.Instance.sendToServer(new DBCRequestOutline(outlineID));
                                        requested = true;
                                    }
                                } catch (Throwable ignored) {
                                }
                            }
                        }
                        try {
                            Set<Integer> ks = map.keySet();
                            if (ks != null && !ks.isEmpty()) {
                                ArrayList<Integer> list = new ArrayList<>(ks);
                                Collections.sort(list);
                                StringBuilder sb = new StringBuilder();
                                // Lists at most 16 sorted keys. Keys {3,1,2} give "1,2,3", and 20
                                // keys give the first 16 followed by ",...".
                                int lim = Math.min(16, list.size());
                                for (int i = 0; i < lim; i++) {
                                    if (i > 0) sb.append(',');
                                    sb.append(list.get(i));
                                }
                                if (list.size() > lim) sb.append(",...");
                                keys = sb.toString();
                            }
                        } catch (Throwable ignored) {
                        }
                    }
                }
            } catch (Throwable ignored) {
            }

            // An exception while building this message is caught by the outer catch, so nothing
            // propagates to the caller.
            LOG.info("[DBCA] DBCData.getOutline HEAD: player=" + player.func_70005_c_() +
                    " race=" + DataUtils.getDBCARace(player) +
                    " isBio=" + isBio +
                    " addonFormID=" + addonFormID +
                    " outlineID=" + outlineID +
                    " ocHas(outlineID)=" + hasOutlineId +
                    (requested ? " requestedOutlineSync=true" : "") +
                    " clientOutlines=" + ocCount +
                    (keys.isEmpty() ? "" : " outlineKeys=" + keys));
        } catch (Throwable ignored) {
            // Never crash rendering path.
        }
    }

    /**
     * With require = 0, a missing target does not fail mixin application.
     */
    @Inject(method = "getForm", at = @At("HEAD"), cancellable = true, require = 0)
    private void dbca_getForm(CallbackInfoReturnable<Form> cir) {
        // Only acts when NPCDBC has no addon form active on this player and the GUI is being
        // spoofed. Otherwise the original getForm runs.
        if (addonFormID > -1) return;
        if (player == null) return;

        if (!DBCAUtils.isSpoofingGUI()) return;

        int formID = DataUtils.getDBCAStateId(player);
        // A state ID of 0 or below, or an unknown form, leaves the original result in place.
        if (formID > 0) {
            DBCAForm dbcaForm = DBCAForms.getForm(formID);
            if (dbcaForm != null) {
                DBCAFormMastery mastery = dbcaForm.getMastery(player);
                // If mastery is null, addonFormLevel keeps its earlier value even though the fake
                // form is still returned.
                if (mastery != null) {
                    addonFormLevel = mastery.level;
                }

                // Setting a return value on this cancellable head injection stops the original
                // getForm from running.
                cir.setReturnValue(DBCAUtils.getFakeForm(formID, dbcaForm));
            }
        }
    }

    // Fallbacks when NPCDBC finds no outline: the addon form's outline, then the Bio Android stage outline,
    // then the default Bio Android outline.
    // NOTE: this is also used to drive per-stage outline shaders for Bio Android forms (22-27).
    @Inject(method = "getOutline", at = @At("RETURN"), cancellable = true, require = 0)
    private void dbca_getOutline_fallbackToAddonFormId(CallbackInfoReturnable<Outline> cir) {
        // Any outline that NPCDBC itself found is kept unchanged.
        if (cir.getReturnValue() != null) return;

        // 1) Outline of the addon form
        addonFormStep:
        try {
            // Breaking the labeled block skips straight to the stage step.
            if (addonFormID < 0) break addonFormStep;
            // instanceof also rejects a null lookup result.
            Object of = FormController.getInstance().get(addonFormID);
            if (!(of instanceof Form)) break addonFormStep;
            Form f = (Form) of;
            if (f.display == null) break addonFormStep;

            int outlineId = f.display.outlineID;
            if (outlineId < 0) break addonFormStep;

            kamkeel.npcdbc.controllers.OutlineController oc = kamkeel.npcdbc.controllers.OutlineController.getInstance();
            // Checking has before get avoids fetching an ID the client has not received.
            if (oc == null || !oc.has(outlineId)) break addonFormStep;
            Object o = oc.get(outlineId);
            if (o instanceof Outline) {
                cir.setReturnValue((Outline) o);
            }
        } catch (Throwable ignored) {
            // Never crash the render path.
        }

        // 2) Stage-specific (22-27) fallback.
        stageStep:
        try {
            // Skipped when step 1 already chose an outline.
            if (cir.getReturnValue() != null) break stageStep;
            if (player == null) break stageStep;
            if (DataUtils.getDBCARace(player) != DBCARaces.BIO_ANDROID.ID) break stageStep;

            // dbca_stageFromDbcaState maps any unrecognised state to 22, so every Bio Android
            // player gets some stage.
            int stage = dbca_stageFromDbcaState(player);
            if (stage == 0) break stageStep;

            // -1 means no form with a matching bioandroid body type and an outline was found in
            // the last cache build.
            int outlineId = dbca_tryResolveOutlineIdForStage(stage);
            if (outlineId < 0) {
                // No custom outline configured for this stage; fall through to the default below.
                dbca_logOncePer5s("[DBCA] BioAndroid getOutline: stage=" + stage + " no outlineId resolved");
                break stageStep;
            }

            kamkeel.npcdbc.controllers.OutlineController oc = kamkeel.npcdbc.controllers.OutlineController.getInstance();
            if (oc == null) {
                dbca_logOncePer5s("[DBCA] BioAndroid getOutline: OutlineController is null (stage=" + stage + " outlineId=" + outlineId + ")");
                break stageStep;
            }
            if (!oc.has(outlineId)) {
                int count = 0;
                try {
                    count = (oc.customOutlines != null) ? oc.customOutlines.size() : 0;
                } catch (Throwable ignored2) {
                }
                // The client outline count is logged to show whether the controller has any
                // outlines at all.
                dbca_logOncePer5s("[DBCA] BioAndroid getOutline: missing outlineId=" + outlineId + " stage=" + stage + " clientOutlines=" + count);
                break stageStep;
            }
            Object o = oc.get(outlineId);
            if (o instanceof Outline) {
                dbca_logOncePer5s("[DBCA] BioAndroid getOutline: using outlineId=" + outlineId + " stage=" + stage);
                cir.setReturnValue((Outline) o);
            }
        } catch (Throwable ignored) {
        }

        // 3) Default Bio Android outline when nothing else was found and no outline is selected.
        try {
            // Last resort, used only when both earlier steps left the result null.
            if (cir.getReturnValue() != null) return;
            if (player == null) return;
            if (DataUtils.getDBCARace(player) != DBCARaces.BIO_ANDROID.ID) return;
            if (outlineID >= 0) return; // user explicitly selected something else
            // Every such player receives the same shared instance, so changing it affects all of
            // them.
            cir.setReturnValue(DBCA_DEFAULT_BIO_ANDROID_OUTLINE);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Writes the message only if more than 5 seconds have passed since the last outline log from
     * either method.
     */
    private static void dbca_logOncePer5s(String msg) {
        try {
            long now = System.currentTimeMillis();
            if (now - dbca_lastOutlineLogMs > 5000L) {
                dbca_lastOutlineLogMs = now;
                LOG.info(msg);
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Compares the player's state ID with each addon form's ID in turn. For example, the Perfect
     * form's ID gives 23, and an unmatched ID or an exception gives 22.
     */
    private static int dbca_stageFromDbcaState(EntityPlayer player) {
        try {
            int formId = DataUtils.getDBCAStateId(player);
            if (formId == DBCAForms.SemiPerfect.getID()) return 22;
            if (formId == DBCAForms.Perfect.getID()) return 23;
            if (formId == DBCAForms.SuperPerfect.getID()) return 24;
            if (formId == DBCAForms.PerfectGod.getID()) return 25;
            if (formId == DBCAForms.UncontrolledMax.getID()) return 26;
            if (formId == DBCAForms.PerfectMax.getID()) return 27;
            return 22;
        } catch (Throwable ignored) {
            return 22;
        }
    }

    /**
     * Stages outside 22-27 return -1 without touching the cache. Otherwise the cache is refreshed
     * if stale and the stage's slot is read.
     */
    private static int dbca_tryResolveOutlineIdForStage(int stage) {
        if (stage < 22 || stage > 27) return -1;
        dbca_refreshStageOutlineCache();

        switch (stage) {
            case 22:
                return dbca_stageOutline22 >= 0 ? dbca_stageOutline22 : -1;
            case 23:
                return dbca_stageOutline23 >= 0 ? dbca_stageOutline23 : -1;
            case 24:
                return dbca_stageOutline24 >= 0 ? dbca_stageOutline24 : -1;
            case 25:
                return dbca_stageOutline25 >= 0 ? dbca_stageOutline25 : -1;
            case 26:
                return dbca_stageOutline26 >= 0 ? dbca_stageOutline26 : -1;
            case 27:
                return dbca_stageOutline27 >= 0 ? dbca_stageOutline27 : -1;
            default:
                return -1;
        }
    }

    private static void dbca_refreshStageOutlineCache() {
        long now = System.currentTimeMillis();
        // Rebuilds at most every 2 seconds. A cache built at t=1000 is reused until t=2999 and
        // rebuilt at t=3000.
        if (dbca_stageOutlineCacheMs != 0L && now - dbca_stageOutlineCacheMs < 2000L) return;
        dbca_stageOutlineCacheMs = now;

        // Reset before scanning, so a stage whose form was removed or changed is cleared. If the
        // scan throws, all slots stay -1 until the next rebuild.
        dbca_stageOutline22 = -1;
        dbca_stageOutline23 = -1;
        dbca_stageOutline24 = -1;
        dbca_stageOutline25 = -1;
        dbca_stageOutline26 = -1;
        dbca_stageOutline27 = -1;

        try {
            Object formsObj = FormController.getInstance().getForms();
            // A null or non-array result leaves every stage unresolved.
            if (!(formsObj instanceof Object[])) return;
            Object[] forms = (Object[]) formsObj;

            for (Object fo : forms) {
                if (!(fo instanceof Form)) continue;
                Form f = (Form) fo;
                if (f.display == null || f.display.bodyType == null) continue;
                // Trimmed and lowercased first, so a body type like " BioAndroid:23" still matches
                // the prefix.
                String bt = f.display.bodyType.trim().toLowerCase();
                if (!bt.startsWith(BIOANDROID_BODYTYPE_PREFIX)) continue;

                int stage = dbca_parseBioAndroidStage(bt);
                // Unparseable stages and stage 0 are skipped. Numbers outside 22-27 pass here but
                // match no branch below, so they are never stored.
                if (stage < 0 || stage == 0) continue;
                int outlineId = f.display.outlineID;
                if (outlineId < 0) continue;

                // The first form in array order wins for each stage. Later forms with the same
                // stage are ignored because the slot is no longer negative.
                if (stage == 22 && dbca_stageOutline22 < 0) dbca_stageOutline22 = outlineId;
                else if (stage == 23 && dbca_stageOutline23 < 0) dbca_stageOutline23 = outlineId;
                else if (stage == 24 && dbca_stageOutline24 < 0) dbca_stageOutline24 = outlineId;
                else if (stage == 25 && dbca_stageOutline25 < 0) dbca_stageOutline25 = outlineId;
                else if (stage == 26 && dbca_stageOutline26 < 0) dbca_stageOutline26 = outlineId;
                else if (stage == 27 && dbca_stageOutline27 < 0) dbca_stageOutline27 = outlineId;
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Reads the run of leading digits after the prefix. "bioandroid:24" gives 24, "bioandroid:
     * 25abc" gives 25, and "bioandroid:x" gives -1.
     */
    private static int dbca_parseBioAndroidStage(String bodyTypeLowerTrimmed) {
        if (bodyTypeLowerTrimmed == null) return -1;
        String bt = bodyTypeLowerTrimmed.trim().toLowerCase();
        if (!bt.startsWith(BIOANDROID_BODYTYPE_PREFIX)) return -1;
        String s = bt.substring(BIOANDROID_BODYTYPE_PREFIX.length()).trim();
        if (s.isEmpty()) return -1;

        int i = 0;
        while (i < s.length()) {
            char c = s.charAt(i);
            if (c < '0' || c > '9') break;
            i++;
        }
        if (i <= 0) return -1;

        try {
            // parseInt throws for a digit run beyond int range, such as "99999999999", and that
            // case returns -1.
            return Integer.parseInt(s.substring(0, i));
        } catch (Throwable ignored) {
            return -1;
        }
    }
}
