/*
 * Immutable holder passing together the player, their current ki, the transform cost, two state
 * values and the dbcaForm value, all fixed at construction as public final fields with no checks.
 */
package com.zendarel.dbcadditions.data;

import java.math.BigInteger;

import net.minecraft.entity.player.EntityPlayer;

public final class DBCAInstantTransformCost {
    public final EntityPlayer player;
    public final BigInteger currentKi;
    public final BigInteger cost;
    public final int state;
    public final int state2;
    public final int dbcaForm;

    public DBCAInstantTransformCost(EntityPlayer player, BigInteger currentKi, BigInteger cost,
                                    int state, int state2, int dbcaForm) {
        this.player = player;
        this.currentKi = currentKi;
        this.cost = cost;
        this.state = state;
        this.state2 = state2;
        this.dbcaForm = dbcaForm;
    }
}
