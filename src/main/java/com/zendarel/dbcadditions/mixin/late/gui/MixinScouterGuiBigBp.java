/*
 * Both scouter methods first call bpc. The redirect there stores the formatted BigInteger power
 * and a break flag, then returns 1 to the native long code. The parseLong, gkap and numSepShort
 * redirects that follow in the same method read those two fields. They therefore rely on the bpc
 * call having run first in each pass. Before any store, the text is empty and the flag is false.
 */
package com.zendarel.dbcadditions.mixin.late.gui;

import RalveNor.DragonBC.common.Gui.ScouterGui;

import com.zendarel.dbcadditions.scouter.DBCABattlePower;

import java.math.BigInteger;

import net.minecraft.entity.Entity;
import net.minecraft.entity.player.EntityPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * Computes the scouter battle power as a {@link BigInteger}, shows its formatted text in place of the
 * {@code numSepShort(long)} result and feeds the long checks a value that only signals whether the scouter breaks.
 */
@Mixin(value = ScouterGui.class, remap = false)
public abstract class MixinScouterGuiBigBp {

    /**
     * Powers of 1,000,001 or more break the scouter: 1,000,000 leaves the flag false, while
     * 1,000,001 sets it.
     */
    private static final BigInteger SCOUTER_BREAK_THRESHOLD = BigInteger.valueOf(1_000_001L);

    @Unique
    private String dbca$formattedBp = "";

    @Unique
    private boolean dbca$breaksScouter;

    @Redirect(
            method = "ScouterFunc3",
            at = @At(value = "INVOKE", target = "LRalveNor/JRMCore/JRMCoreH;bpc(Lnet/minecraft/entity/Entity;)J"),
            require = 1
    )
    private long dbca$bpcRedirect(Entity e) {
        this.dbca$store(DBCABattlePower.bpcBig(e));
        // The placeholder 1 keeps the native long arithmetic small; the real power lives only in
        // the two fields.
        return 1L;
    }

    @Redirect(
            method = "ScouterFunc3MP",
            at = @At(value = "INVOKE", target = "LRalveNor/JRMCore/JRMCoreH;bpc(Lnet/minecraft/entity/player/EntityPlayer;Ljava/lang/String;B)J"),
            require = 1
    )
    private long dbca$bpcMpRedirect(EntityPlayer p, String playerID, byte pwr) {
        this.dbca$store(DBCABattlePower.bpcBig(p, playerID, pwr));
        return 1L;
    }

    @Redirect(
            method = "ScouterFunc3",
            at = @At(value = "INVOKE", target = "Ljava/lang/Long;parseLong(Ljava/lang/String;)J"),
            require = 1
    )
    private long dbca$parseLongRedirect(String s) {
        // The parsed string is ignored: Long.MAX_VALUE signals a break and 1 stands for anything
        // else.
        if (this.dbca$breaksScouter) {
            return Long.MAX_VALUE;
        }
        return 1L;
    }

    @Redirect(
            method = "ScouterFunc3MP",
            at = @At(value = "INVOKE", target = "LRalveNor/JRMCore/JRMCoreH;gkap(JLjava/lang/String;)J"),
            require = 1
    )
    private long dbca$gkapRedirect(long x, String p) {
        // Passes the native value through unless the stored power breaks the scouter.
        return this.dbca$breaksScouter ? Long.MAX_VALUE : x;
    }

    @Redirect(
            method = "ScouterFunc3",
            at = @At(value = "INVOKE", target = "LRalveNor/JRMCore/JRMCoreH;numSepShort(J)Ljava/lang/String;"),
            require = 1
    )
    private String dbca$numSepShortRedirect(long n) {
        return this.dbca$formattedBp;
    }

    @Redirect(
            method = "ScouterFunc3MP",
            at = @At(value = "INVOKE", target = "LRalveNor/JRMCore/JRMCoreH;numSepShort(J)Ljava/lang/String;"),
            require = 1
    )
    private String dbca$numSepShortMpRedirect(long n) {
        return this.dbca$formattedBp;
    }

    @Unique
    private void dbca$store(BigInteger bi) {
        this.dbca$formattedBp = DBCABattlePower.numSepShortBig(bi);
        this.dbca$breaksScouter = bi.compareTo(SCOUTER_BREAK_THRESHOLD) >= 0;
    }
}
