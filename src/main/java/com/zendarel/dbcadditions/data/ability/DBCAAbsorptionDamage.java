/*
 * Holds at most one player-and-damage pair for each thread. A begin call replaces any earlier pair
 * on the thread, and the pair stays until clear is called. forPlayer returns the damage only to
 * the player object that was passed to begin.
 */
package com.zendarel.dbcadditions.data.ability;

/** Thread-local holder for the damage of the Absorption hit currently being applied to a player. */
public final class DBCAAbsorptionDamage
{
 private static final java.lang.ThreadLocal<Context> CURRENT = new java.lang.ThreadLocal<Context>();

 private DBCAAbsorptionDamage() {}

 public static void begin(net.minecraft.entity.player.EntityPlayer player, java.math.BigInteger damage) {
  CURRENT.set(new Context(player, damage));
 }

 public static java.math.BigInteger forPlayer(net.minecraft.entity.player.EntityPlayer player) {
  Context value = CURRENT.get();
  // Players are compared by reference, so another EntityPlayer object gets null. A thread that
  // never called begin, or that has called clear since, also gets null.
  return value != null && value.player == player ? value.damage : null;
 }

 public static void clear() { CURRENT.remove(); }

 private static final class Context {
  final net.minecraft.entity.player.EntityPlayer player;
  final java.math.BigInteger damage;
  Context(net.minecraft.entity.player.EntityPlayer player, java.math.BigInteger damage) {
   this.player = player;
   this.damage = damage;
  }
 }
}
