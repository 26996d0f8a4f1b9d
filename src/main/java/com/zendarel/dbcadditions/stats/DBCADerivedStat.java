/*
 * Enumerates nine derived stat kinds, from melee damage to action-time maximum.
 */
package com.zendarel.dbcadditions.stats;

public enum DBCADerivedStat {
	MELEE_DAMAGE, BODY_MAX, KI_MAX, DEFENSE, KI_POWER,
	CHARGING_OUTPUT, PASSIVE, CHARGING, ACTION_TIME_MAX
}
