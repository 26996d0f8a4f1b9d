/*
 * Holds two static player references shared program-wide, both null until assigned.
 */
package com.zendarel.dbcadditions.common;

import net.minecraft.entity.player.EntityPlayer;

public class CommonProxy {

    public static EntityPlayer CurrentPlayerDBC = null;
    public static EntityPlayer CurrentPlayerSkill = null;

}
