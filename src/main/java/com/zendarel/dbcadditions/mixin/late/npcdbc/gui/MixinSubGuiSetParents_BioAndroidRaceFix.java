/*
 * Adds Bio-Android support to NPC-DBC's parent form picker before it initializes. When the edited
 * form's body type starts with "bioandroid:", the picker's shadowed race map and race list gain
 * Bio-Android entries if they lack them, and it is set to select race 6. The form is also forced
 * to race 6, and its body type is reset to stage 22 when the stage lies outside 22..28.
 */
package com.zendarel.dbcadditions.mixin.late.npcdbc.gui;

import java.util.ArrayList;
import java.util.HashMap;

import kamkeel.npcdbc.data.form.Form;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "kamkeel.npcdbc.client.gui.component.SubGuiSetParents", remap = false)
public class MixinSubGuiSetParents_BioAndroidRaceFix {

    /**
     * The race id used for the form, the `allForms` key and `selectedRace`.
     */
    private static final int BIO_ANDROID_RACE_ID = 6;
    private static final String BIOANDROID_BODYTYPE_PREFIX = "bioandroid:";
    /**
     * The accepted stage range. 22..28 matches the values returned by `dbca_mapNamedStage`.
     */
    private static final int BIOANDROID_STAGE_MIN = 22;
    private static final int BIOANDROID_STAGE_MAX = 28;

    @Shadow private HashMap allForms;
    @Shadow private ArrayList races;
    @Shadow private int selectedRace;
    @Shadow private Form form;

    /**
     * Runs at HEAD, so the original `initGui` builds its widgets from the corrected race, the map
     * and the selection.
     */
    @Inject(method = {"initGui", "func_73866_w_"}, at = @At("HEAD"), require = 0)
    private void dbca_fixRaceBeforeInitGui(CallbackInfo ci) {
        try {
            Form form = this.form;
            if (form == null || form.display == null) return;

            String bt = form.display.bodyType;
            if (bt == null) return;

            String cur = bt.trim().toLowerCase();
            if (!cur.startsWith(BIOANDROID_BODYTYPE_PREFIX)) return;

            // The picker's lists are patched before the form's race is changed, so race 6 already
            // has a map entry and a label when the picker reads them.
            dbca_ensureBioAndroidEntries();

            form.setRace(BIO_ANDROID_RACE_ID);

            // Out-of-range stages fall back to the first Bio-Android stage
            int stage = dbca_parseStage(cur);
            // Unlike the general-editor clamp, this check has no exception for 0; any stage
            // outside 22..28, including an unparseable one, becomes 22.
            if (stage < BIOANDROID_STAGE_MIN || stage > BIOANDROID_STAGE_MAX) {
                form.display.bodyType = BIOANDROID_BODYTYPE_PREFIX + BIOANDROID_STAGE_MIN;
            }

        } catch (Throwable ignored) {
        }
    }

    /**
     * Uses the autoboxed key 6 to add an empty form map if none exists. A "Bio-Android" label is
     * appended only when no existing entry contains both "bio" and "android" in any case.
     * `selectedRace` is set even when both lists are null.
     */
    private void dbca_ensureBioAndroidEntries() {
        try {
            if (this.allForms != null && !this.allForms.containsKey(BIO_ANDROID_RACE_ID)) {
                this.allForms.put(BIO_ANDROID_RACE_ID, new HashMap());
            }

            if (this.races != null) {
                boolean hasBio = false;
                for (int i = 0; i < this.races.size(); i++) {
                    Object o = this.races.get(i);
                    if (o instanceof String) {
                        String s = ((String) o).toLowerCase();
                        if (s.contains("bio") && s.contains("android")) {
                            hasBio = true;
                            break;
                        }
                    }
                }
                if (!hasBio) this.races.add("Bio-Android");
            }
            this.selectedRace = BIO_ANDROID_RACE_ID;
        } catch (Throwable ignored) {
        }
    }

    /**
     * Removes the prefix and tries a stage name before an integer. For example,
     * "bioandroid:perfect" gives 23 and "bioandroid:25" gives 25, while "bioandroid:x" gives 22.
     */
    private static int dbca_parseStage(String bodyTypeLower) {
        if (bodyTypeLower == null) return BIOANDROID_STAGE_MIN;
        String s = bodyTypeLower.trim();
        if (s.startsWith(BIOANDROID_BODYTYPE_PREFIX)) s = s.substring(BIOANDROID_BODYTYPE_PREFIX.length());
        String token = s.trim();
        int mapped = dbca_mapNamedStage(token);
        if (mapped != Integer.MIN_VALUE) return mapped;
        try {
            return Integer.parseInt(token);
        } catch (Throwable ignored) {
            return BIOANDROID_STAGE_MIN;
        }
    }

    // Maps a stage name (letters and digits only) to its numeric stage, or Integer.MIN_VALUE if unknown
    private static int dbca_mapNamedStage(String raw) {
        if (raw == null || raw.isEmpty()) return Integer.MIN_VALUE;

        String n = raw.toLowerCase().trim();
        StringBuilder sb = new StringBuilder(n.length());
        for (int i = 0; i < n.length(); i++) {
            char c = n.charAt(i);
            // Spaces, hyphens and other symbols are dropped, so "Semi-Perfect" and "semi perfect"
            // both become "semiperfect" and map to 22.
            if ((c >= 'a' && c <= 'z') || (c >= '0' && c <= '9')) sb.append(c);
        }
        String k = sb.toString();
        if (k.isEmpty()) return Integer.MIN_VALUE;

        if ("semiperfect".equals(k)) return 22;
        if ("perfect".equals(k)) return 23;
        if ("superperfect".equals(k)) return 24;

        // Stages 25 to 28 each accept two spellings, for example "Cell Max Giant" for 27.
        if ("godperfect".equals(k) || "perfectgod".equals(k)) return 25;
        if ("cellmaxlarva".equals(k) || "larvacellmax".equals(k)) return 26;
        if ("uncontrolledmax".equals(k) || "cellmaxgiant".equals(k)) return 27;
        if ("perfectmax".equals(k) || "cellmaxcontrolled".equals(k)) return 28;

        return Integer.MIN_VALUE;
    }
}
