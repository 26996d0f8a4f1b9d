/*
 * Wraps ModelBipedDBC's render in a hide-and-restore pair. The HEAD hook hides the body parts and
 * keeps the snapshot in a per-model field. The RETURN hook takes that snapshot, restores
 * visibility and then draws the Greysian or Bio-Android geometry. The two hooks act as a pair on
 * one render call: the RETURN hook does nothing unless that call's HEAD hook left a snapshot.
 */
package com.zendarel.dbcadditions.mixin.late.jbra;

import RalveNor.JBRA.ModelBipedDBC;

import com.zendarel.dbcadditions.client.render.BioAndroidNewModelRenderer;
import com.zendarel.dbcadditions.client.render.BioAndroidVisibilitySnapshot;
import com.zendarel.dbcadditions.client.render.GreysianPlayerModelRenderer;
import com.zendarel.dbcadditions.data.forms.DBCAForms;
import com.zendarel.dbcadditions.utils.DataUtils;

import net.minecraft.entity.Entity;
import net.minecraft.entity.player.EntityPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Bio-Android and Greysian players are drawn with the imported geometry: JBRA's body parts are
 * hidden while it draws the player (hair, face and the rest still draw), then the geometry is
 * drawn posed from this model.
 */
@Mixin(value = ModelBipedDBC.class, remap = false)
public abstract class MixinModelBipedDBC {

    /** Set for the length of one render call of a player drawn with the geometry. */
    @Unique
    private BioAndroidVisibilitySnapshot dbca$hiddenBody;

    @Inject(method = "func_78088_a(Lnet/minecraft/entity/Entity;FFFFFF)V", at = @At("HEAD"))
    private void dbca$hideBody(Entity entity, float limbSwing, float limbSwingAmount, float ageInTicks,
                               float headYaw, float headPitch, float scale, CallbackInfo ci) {
        // Cleared first, so a snapshot from an earlier call that never reached its return is never
        // restored or drawn for this entity.
        this.dbca$hiddenBody = null;
        if (!(entity instanceof EntityPlayer)) return;
        EntityPlayer player = (EntityPlayer) entity;
        // ownsArmor is true only when the player uses the geometry and it loaded.
        if (GreysianPlayerModelRenderer.ownsArmor(player) || BioAndroidNewModelRenderer.ownsArmor(player)) {
            this.dbca$hiddenBody = BioAndroidVisibilitySnapshot.hide((ModelBipedDBC) (Object) this);
        }
    }

    @Inject(method = "func_78088_a(Lnet/minecraft/entity/Entity;FFFFFF)V", at = @At("RETURN"))
    private void dbca$renderGeometry(Entity entity, float limbSwing, float limbSwingAmount, float ageInTicks,
                                     float headYaw, float headPitch, float scale, CallbackInfo ci) {
        BioAndroidVisibilitySnapshot hidden = this.dbca$hiddenBody;
        // Null means the HEAD hook hid nothing, so non-players and ordinary players skip the
        // geometry.
        if (hidden == null) return;
        this.dbca$hiddenBody = null;
        // Visibility comes back before the geometry draws, so the flags are set again for the next
        // render of this model.
        hidden.restore();
        ModelBipedDBC model = (ModelBipedDBC) (Object) this;
        // The cast holds because a snapshot is only taken for an EntityPlayer.
        EntityPlayer player = (EntityPlayer) entity;
        if (GreysianPlayerModelRenderer.ownsArmor(player)) {
            GreysianPlayerModelRenderer.render(model, player);
            return;
        }
        // Greysian is checked first. Any other snapshot holder is drawn as Bio-Android, posed with
        // this call's animation values and the form of the player's DBCA state.
        BioAndroidNewModelRenderer.prepareAnimation(player, ageInTicks, limbSwing, limbSwingAmount, model.field_78095_p);
        BioAndroidNewModelRenderer.render(model, DBCAForms.getForm(DataUtils.getDBCAState(player)), player);
    }
}
