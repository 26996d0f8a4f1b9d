/*
 * Gives each FormDisplay a hair profile share code, saved in its "rendering" NBT compound and
 * parsed only when needed into a DBCAHairCustomization. From the parsed profile it works out one
 * preview colour: the colour used most often. Whenever that colour is zero or more, it overrides
 * the display's hair colour and hair-part colour queries. The share code, the last parsed code,
 * the parsed profile and the preview colour are cached together. Every path that changes the code,
 * the setter and the NBT read, must reset the other three caches.
 */
package com.zendarel.dbcadditions.mixin.late.npcdbc;

import com.zendarel.dbcadditions.hair.DBCAHairCustomization;
import com.zendarel.dbcadditions.integration.npcdbc.NpcdbcHairProfileAccess;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kamkeel.npcdbc.data.dbcdata.DBCData;
import kamkeel.npcdbc.data.form.FormDisplay;

import net.minecraft.nbt.NBTTagCompound;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = FormDisplay.class, remap = false)
public abstract class MixinFormDisplayHairProfile implements NpcdbcHairProfileAccess {

    @Unique
    private String dbca$hairProfile = "";

    /**
     * Share code that dbca$parsedProfile was built from; a mismatch with the current code triggers
     * a re-parse.
     */
    @Unique
    private String dbca$parsedShareCode = null;

    @Unique
    private DBCAHairCustomization dbca$parsedProfile = null;

    /**
     * -2 means not yet computed for the current profile. Any other negative value means no usable
     * colour. Zero or more is the colour that overrides the hair queries.
     */
    @Unique
    private int dbca$previewHairColor = -2;

    @Override
    public String dbca$getHairProfile() {
        return dbca$hairProfile == null ? "" : dbca$hairProfile;
    }

    @Override
    public void dbca$setHairProfile(String profile) {
        dbca$hairProfile = profile == null ? "" : profile;
        // Clearing the caches makes the next query re-parse the code and recount the colours.
        dbca$parsedShareCode = null;
        dbca$parsedProfile = null;
        dbca$previewHairColor = -2;
    }

    @Override
    public DBCAHairCustomization dbca$getParsedHairProfile() {
        String shareCode = dbca$getHairProfile();
        // An empty code caches "no profile" and -1, so the colour hooks leave the original methods
        // alone.
        if (shareCode == null || shareCode.isEmpty()) {
            dbca$parsedShareCode = shareCode;
            dbca$parsedProfile = null;
            dbca$previewHairColor = -1;
            return null;
        }
        // Parsing happens only when the code differs from the last parsed one. The result is
        // cached even when fromShareCode yields null, and the colour is reset to -2 so it is
        // recounted.
        if (!shareCode.equals(dbca$parsedShareCode)) {
            dbca$parsedShareCode = shareCode;
            dbca$parsedProfile = DBCAHairCustomization.fromShareCode(shareCode);
            dbca$previewHairColor = -2;
        }
        return dbca$parsedProfile;
    }

    /**
     * Forces true only when a preview colour exists; otherwise the original check decides.
     */
    @Inject(method = "hasHairCol(Lkamkeel/npcdbc/data/dbcdata/DBCData;)Z", at = @At("HEAD"), cancellable = true, remap = false, require = 0)
    private void dbca$enableHairColorForProfile(DBCData data, CallbackInfoReturnable<Boolean> cir) {
        if (dbca$profilePreviewColor() >= 0) {
            cir.setReturnValue(Boolean.TRUE);
        }
    }

    @Inject(method = "getHairColor(Lkamkeel/npcdbc/data/dbcdata/DBCData;)I", at = @At("HEAD"), cancellable = true, remap = false, require = 0)
    private void dbca$useProfileHairColor(DBCData data, CallbackInfoReturnable<Integer> cir) {
        int color = dbca$profilePreviewColor();
        if (color >= 0) {
            cir.setReturnValue(color);
        }
    }

    @Inject(method = "getColor(Ljava/lang/String;)I", at = @At("HEAD"), cancellable = true, remap = false, require = 0)
    private void dbca$useProfileHairDisplayColor(String part, CallbackInfoReturnable<Integer> cir) {
        // Only the "hair" part, in any letter case, is overridden; every other part goes to the
        // original method.
        if (part == null || !"hair".equalsIgnoreCase(part)) {
            return;
        }
        int color = dbca$profilePreviewColor();
        if (color >= 0) {
            cir.setReturnValue(color);
        }
    }

    @Inject(method = "hasColor(Ljava/lang/String;)Z", at = @At("HEAD"), cancellable = true, remap = false, require = 0)
    private void dbca$reportProfileHairColor(String part, CallbackInfoReturnable<Boolean> cir) {
        if (part == null || !"hair".equalsIgnoreCase(part)) {
            return;
        }
        if (dbca$profilePreviewColor() >= 0) {
            cir.setReturnValue(Boolean.TRUE);
        }
    }

    @Unique
    private int dbca$profilePreviewColor() {
        DBCAHairCustomization profile = dbca$getParsedHairProfile();
        if (profile == null) {
            return -1;
        }
        // Any cached value other than -2, including -1, is returned without rescanning the slots.
        if (dbca$previewHairColor != -2) {
            return dbca$previewHairColor;
        }

        // Counts how many of the 56 slots use each base colour, skipping negative (unset) slot
        // colours.
        Map<Integer, Integer> counts = new HashMap<>();
        for (int slot = 0; slot < 56; slot++) {
            int color = profile.getColor(slot);
            if (color >= 0) {
                Integer count = counts.get(color);
                counts.put(color, count == null ? 1 : count + 1);
            }
        }
        // Paint strokes are counted only when no slot has a base colour, one count per stroke.
        // Stroke colours are not filtered for negatives.
        if (counts.isEmpty()) {
            for (int slot = 0; slot < 56; slot++) {
                List<DBCAHairCustomization.PaintStroke> strokes = profile.getStrokesForSlot(slot);
                for (DBCAHairCustomization.PaintStroke stroke : strokes) {
                    Integer count = counts.get(stroke.color);
                    counts.put(stroke.color, count == null ? 1 : count + 1);
                }
            }
        }

        // Keeps the first colour with the strictly highest count, in HashMap order, so ties have
        // no fixed winner. Example: three slots of colour 16711680 and two of 65280 select
        // 16711680.
        int selected = -1;
        int mostFrequent = 0;
        for (Map.Entry<Integer, Integer> entry : counts.entrySet()) {
            if (entry.getValue() > mostFrequent) {
                selected = entry.getKey();
                mostFrequent = entry.getValue();
            }
        }
        // The result is cached even when it is -1, so a profile with no colours is not rescanned
        // until the code changes.
        dbca$previewHairColor = selected;
        return selected;
    }

    /**
     * Runs after the original read. A missing tag or "rendering" compound gives an empty code, and
     * the caches are cleared.
     */
    @Inject(method = "readFromNBT(Lnet/minecraft/nbt/NBTTagCompound;)V", at = @At("TAIL"), remap = false, require = 0)
    private void dbca$readHairProfile(NBTTagCompound tag, CallbackInfo ci) {
        NBTTagCompound rendering = tag == null ? null : tag.func_74775_l("rendering");
        dbca$hairProfile = rendering == null ? "" : rendering.func_74779_i("dbcaHairProfile");
        dbca$parsedShareCode = null;
        dbca$parsedProfile = null;
        dbca$previewHairColor = -2;
    }

    @Inject(method = "writeToNBT(Lnet/minecraft/nbt/NBTTagCompound;)Lnet/minecraft/nbt/NBTTagCompound;", at = @At("RETURN"), remap = false, require = 0)
    private void dbca$writeHairProfile(NBTTagCompound tag, CallbackInfoReturnable<NBTTagCompound> cir) {
        NBTTagCompound written = cir.getReturnValue();
        if (written == null) {
            return;
        }
        // Putting the compound back on the next line makes sure it is attached to the returned tag
        // even if it was not there before.
        NBTTagCompound rendering = written.func_74775_l("rendering");
        rendering.func_74778_a("dbcaHairProfile", dbca$getHairProfile());
        written.func_74782_a("rendering", rendering);
    }
}
