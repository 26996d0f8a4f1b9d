/*
 * Mutable per-target record: the constructor sets only the target entity id, the four BigInteger
 * amounts start at zero, and the tick, fraction and start-tick values start at their Java
 * defaults.
 */
package com.zendarel.dbcadditions.data.ability;

import java.math.BigInteger;

public class AbilityData {

 public int target;          // entity id of the current target
 public BigInteger drained = BigInteger.ZERO;
 public BigInteger initialHealth = BigInteger.ZERO;
 public BigInteger initialBody = BigInteger.ZERO;
 public BigInteger received = BigInteger.ZERO;
 public int ticks;            // active tick counter
 public float confirmedFraction;
 public int clientStartTick;

 public AbilityData(int target)
 {
  this.target = target;
 }

}
