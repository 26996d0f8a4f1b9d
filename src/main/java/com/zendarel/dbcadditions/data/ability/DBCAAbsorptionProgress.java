/*
 * Keeps each player's absorption energy and unlocked form ids, and the per-form energy and level
 * rules that gate those forms. Server-side calls read and write text under the player's "pres" NBT
 * branch. When the world's field_72995_K flag is set, reads come from static mirrors that
 * acceptClient fills from sync packets. authorizeAndUnlock checks a rule through canEnter, then
 * spends the energy and records the unlock. rewardKill and rewardPassive turn a drained amount
 * into energy, TP, body and ki. They use one-shot overrides first, then per-player, global and
 * config multipliers in that order.
 */
package com.zendarel.dbcadditions.data.ability;

import com.zendarel.dbcadditions.utils.DBCAI18n;
import com.zendarel.dbcadditions.utils.DBCANumberFormat;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.nbt.NBTTagCompound;

/**
 * Player-owned Absorption evolution state.
 *
 * Energy and unlocked-form IDs are stored on the player's "pres" NBT branch.
 * The form requirements are kept on the server and mirrored to clients.
 */
public final class DBCAAbsorptionProgress
{
 /**
  * Energy and level thresholds for one form, with negative inputs raised to zero; a null argument
  * throws because max is called on it.
  */
 public static final class Requirement {
  public final BigInteger energy;
  public final BigInteger level;

  public Requirement(BigInteger energy, BigInteger level)
  {
   this.energy = energy.max(BigInteger.ZERO);
   this.level = level.max(BigInteger.ZERO);
  }
 }

 /**
  * The energy is written as a decimal string, so it is not bound to any primitive integer range.
  */
 private static final String ENERGY = "dbca:absorptionEnergy";
 /**
  * Unlocked form ids are held as one comma-separated string; see unlocks and writeUnlocks.
  */
 private static final String UNLOCKS = "dbca:absorptionUnlocks";
 /**
  * The rules held here are the ones rules() copies into sync packets. CLIENT_RULES is replaced as
  * a whole by acceptClient.
  */
 private static final Map<Integer, Requirement> RULES = new HashMap<Integer, Requirement>();
 private static final Map<Integer, Requirement> CLIENT_RULES = new HashMap<Integer, Requirement>();
 private static BigInteger clientEnergy = BigInteger.ZERO;
 private static final Set<Integer> CLIENT_UNLOCKS = new HashSet<Integer>();
 /**
  * One-shot overrides keyed by the player's UUID string; rewardKill removes each entry as it uses
  * it, so an override affects only the next kill.
  */
 private static final Map<String, BigInteger> NEXT_REWARD = new HashMap<String, BigInteger>();
 private static final Map<String, BigInteger> NEXT_TP_REWARD = new HashMap<String, BigInteger>();
 /**
  * Per-player multipliers keyed by UUID string. They last until clearRewardMultipliers, and each
  * takes precedence over the global value.
  */
 private static final Map<String, BigDecimal> TP_MULTIPLIERS = new HashMap<String, BigDecimal>();
 private static final Map<String, BigDecimal> ENERGY_MULTIPLIERS = new HashMap<String, BigDecimal>();
 private static final Map<String, BigDecimal> BODY_MULTIPLIERS = new HashMap<String, BigDecimal>();
 private static final Map<String, BigDecimal> KI_MULTIPLIERS = new HashMap<String, BigDecimal>();
 /**
  * These stay null until set; while null, multiplier() uses the DBCAConfig value instead.
  */
 private static BigDecimal globalTpMultiplier, globalEnergyMultiplier;
 private static BigDecimal globalBodyMultiplier, globalKiMultiplier;

 private DBCAAbsorptionProgress() {}

 /**
  * Rejects ids that DBCAForms does not know. Malformed numbers throw from parse before anything is
  * stored, and negative numbers become zero. On success every player is re-synced.
  */
 public static synchronized boolean setRequirement(int formId, String energy, String level)
 {
  if (com.zendarel.dbcadditions.data.forms.DBCAForms.getForm(formId) == null) return false;
  Requirement req = new Requirement(parse(energy), parse(level));
  RULES.put(formId, req);
  syncEveryone();
  return true;
 }

 public static synchronized Requirement requirement(int formId, boolean client)
 {
  return (client ? CLIENT_RULES : RULES).get(formId);
 }

 public static synchronized void clearRequirement(int formId) { RULES.remove(formId); syncEveryone(); }

 /**
  * Replaces a requirement from configuration without broadcasting it;
  * a zero energy and level removes the requirement.
  */
 public static synchronized void setConfiguredRequirement(int formId, BigInteger energy, BigInteger level)
 {
  // Null or negative values count as zero, so passing zero for both deletes the rule rather than
  // storing a rule that always passes.
  BigInteger e = energy == null ? BigInteger.ZERO : energy.max(BigInteger.ZERO);
  BigInteger l = level == null ? BigInteger.ZERO : level.max(BigInteger.ZERO);
  if (e.signum() == 0 && l.signum() == 0) RULES.remove(formId);
  else RULES.put(formId, new Requirement(e, l));
 }

 public static BigInteger energy(EntityPlayer player)
 {
  if (player == null) return BigInteger.ZERO;
  // With the flag set, the player argument is ignored and the single mirrored value is returned.
  if (player.field_70170_p != null && player.field_70170_p.field_72995_K) return clientEnergy;
  NBTTagCompound nbt = com.zendarel.dbcadditions.utils.DataUtils.nbt(player, "pres");
  return parse(nbt.func_74779_i(ENERGY));
 }

 public static BigInteger setEnergy(EntityPlayer player, BigInteger energy)
 {
  // No write happens on the mirror side or without a world, and zero is returned. Otherwise the
  // clamped value is stored and sent to the player.
  if (player == null || player.field_70170_p == null || player.field_70170_p.field_72995_K) return BigInteger.ZERO;
  BigInteger value = energy == null ? BigInteger.ZERO : energy.max(BigInteger.ZERO);
  com.zendarel.dbcadditions.utils.DataUtils.nbt(player, "pres").func_74778_a(ENERGY, value.toString());
  sync(player); return value;
 }

 public static BigInteger addEnergy(EntityPlayer player, BigInteger delta)
 {
  // The sum is clamped by setEnergy, so 100 plus a delta of -150 stores 0. A null delta rewrites
  // the current value and still syncs.
  return setEnergy(player, energy(player).add(delta == null ? BigInteger.ZERO : delta));
 }

 public static boolean isUnlocked(EntityPlayer player, int formId)
 {
  if (player == null) return false;
  if (player.field_70170_p != null && player.field_70170_p.field_72995_K) return CLIENT_UNLOCKS.contains(formId);
  return unlocks(player).contains(formId);
 }

 public static void setUnlocked(EntityPlayer player, int formId, boolean unlocked)
 {
  if (player == null || player.field_70170_p == null || player.field_70170_p.field_72995_K) return;
  // unlocks builds a new set on each call, so the changed set must be written back before sync
  // reads it again.
  Set<Integer> ids = unlocks(player); if (unlocked) ids.add(formId); else ids.remove(formId);
  writeUnlocks(player, ids); sync(player);
 }

 public static BigInteger baseLevel(EntityPlayer player)
 {
  BigInteger sum = BigInteger.ZERO;
  // Null attribute entries are skipped; the total is converted to a level by levelFromSum.
  for (BigInteger v : com.zendarel.dbcadditions.attributes.DBCAAttributes.getAll(player)) if (v != null) sum = sum.add(v);
  return com.zendarel.dbcadditions.utils.DBCAStatsScreenMath.levelFromSum(sum);
 }

 public static boolean canEnter(EntityPlayer player, int formId)
 {
  Requirement req = requirement(formId, player.field_70170_p != null && player.field_70170_p.field_72995_K);
  // Since && binds tighter than ||, both thresholds must hold together. For example, a rule of 500
  // energy and level 10 fails for 600 energy at level 9.
  return req == null || isUnlocked(player, formId)
   || energy(player).compareTo(req.energy) >= 0 && baseLevel(player).compareTo(req.level) >= 0;
 }

 public static String missing(EntityPlayer player, int formId)
 {
  // The result is empty when the form is unlocked or has no rule. Otherwise it gives
  // current/required energy and level, and adds a missing amount only for a shortfall above zero.
  if (player == null || isUnlocked(player, formId)) return "";
  Requirement req = requirement(formId, player.field_70170_p != null && player.field_70170_p.field_72995_K);
  if (req == null) return "";
  BigInteger energy = energy(player);
  // Clamped at zero, so a player above a threshold shows no missing part for it.
  BigInteger needEnergy = req.energy.subtract(energy).max(BigInteger.ZERO);
  BigInteger level = baseLevel(player);
  BigInteger needLevel = req.level.subtract(level).max(BigInteger.ZERO);
  StringBuilder out = new StringBuilder(DBCAI18n.format("Energy: %s/%s",
   DBCANumberFormat.formatCompact(energy), DBCANumberFormat.formatCompact(req.energy)));
  if (needEnergy.signum() > 0) out.append(" (").append(DBCAI18n.format("missing %s",
   DBCANumberFormat.formatCompact(needEnergy))).append(')');
  out.append(' ').append(DBCAI18n.format("Level: %s/%s", DBCANumberFormat.formatCompact(level),
   DBCANumberFormat.formatCompact(req.level)));
  if (needLevel.signum() > 0) out.append(" (").append(DBCAI18n.format("missing %s",
   DBCANumberFormat.formatCompact(needLevel))).append(')');
  return out.toString();
 }

 /** Unlocks the form if its requirements are met, spending the required energy. */
 public static synchronized boolean authorizeAndUnlock(EntityPlayer player, int formId)
 {
  if (player == null) return false;
  // The mirror side only reports whether entry is allowed; it never spends energy or records
  // unlocks.
  if (player.field_70170_p != null && player.field_70170_p.field_72995_K)
   return canEnter(player, formId);
  Requirement req = RULES.get(formId);
  if (req == null) return true;          // no requirement for this form
  if (isUnlocked(player, formId)) return true;
  if (!canEnter(player, formId)) return false;
  Set<Integer> ids = unlocks(player);
  ids.add(formId);
  // The energy is written directly instead of through setEnergy, so one sync covers both the
  // energy and the unlock. canEnter has already ensured the energy covers the cost, so 800 energy
  // against a cost of 500 leaves 300.
  com.zendarel.dbcadditions.utils.DataUtils.nbt(player, "pres")
   .func_74778_a(ENERGY, energy(player).subtract(req.energy).toString());
  writeUnlocks(player, ids);
  sync(player);
  return true;
 }

 public static synchronized void setTpMultiplier(EntityPlayer player, String multiplier)
 {
  if (player == null) return;
  // Bad text throws NumberFormatException from BigDecimal, and a negative value throws
  // IllegalArgumentException. Zero is accepted, which makes scaled rewards zero.
  BigDecimal value = parseMultiplier(multiplier);
  TP_MULTIPLIERS.put(player.func_110124_au().toString(), value);
 }
 public static synchronized void setGlobalTpMultiplier(String multiplier)
 { globalTpMultiplier = parseMultiplier(multiplier); }
 public static synchronized void setRewardMultipliers(EntityPlayer player, String tp, String energy, String body, String ki)
 {
  if (player == null) return;
  String key = player.func_110124_au().toString();
  TP_MULTIPLIERS.put(key, parseMultiplier(tp));
  ENERGY_MULTIPLIERS.put(key, parseMultiplier(energy));
  BODY_MULTIPLIERS.put(key, parseMultiplier(body));
  KI_MULTIPLIERS.put(key, parseMultiplier(ki));
 }
 public static synchronized void setGlobalRewardMultipliers(String tp, String energy, String body, String ki)
 {
  globalTpMultiplier = parseMultiplier(tp);
  globalEnergyMultiplier = parseMultiplier(energy);
  globalBodyMultiplier = parseMultiplier(body);
  globalKiMultiplier = parseMultiplier(ki);
 }
 public static synchronized void clearRewardMultipliers(EntityPlayer player)
 {
  if (player == null) return;
  String key = player.func_110124_au().toString();
  TP_MULTIPLIERS.remove(key); ENERGY_MULTIPLIERS.remove(key);
  BODY_MULTIPLIERS.remove(key); KI_MULTIPLIERS.remove(key);
 }
 public static synchronized void setNextTpReward(EntityPlayer player, String reward)
 { if (player != null) NEXT_TP_REWARD.put(player.func_110124_au().toString(), parse(reward)); }

 /**
  * Applies the body and ki multipliers to the drained amount and
  * immediately heals body and restores ki by the scaled amounts.
  */
 public static void rewardPassive(EntityPlayer drainer, BigInteger drained)
 {
  // Zero, negative or null drain does nothing. For example, 1000 drained with a body multiplier of
  // 0.25 heals 250.
  if (drainer == null || drained == null || drained.signum() <= 0) return;
  BigInteger body = scaled(drained, multiplier(drainer, BODY_MULTIPLIERS,
   globalBodyMultiplier, com.zendarel.dbcadditions.DBCAConfig.AbsorbBodyMultiplier));
  BigInteger ki = scaled(drained, multiplier(drainer, KI_MULTIPLIERS,
   globalKiMultiplier, com.zendarel.dbcadditions.DBCAConfig.AbsorbKiMultiplier));
  if (body.signum() > 0) com.zendarel.dbcadditions.utils.DBCAHealth.heal(drainer, body, true);
  if (ki.signum() > 0) com.zendarel.dbcadditions.utils.DBCAKi.restore(drainer, ki, true);
 }

 public static synchronized void setNextReward(EntityPlayer player, String reward)
 {
  if (player == null) return;
  NEXT_REWARD.put(player.func_110124_au().toString(), parse(reward));
 }

 /** Consumes one explicit reward payload or applies the configured multipliers. */
 public static synchronized void rewardKill(EntityPlayer player, BigInteger drained)
 {
  if (player == null || drained == null || drained.signum() <= 0) return;
  String key = player.func_110124_au().toString();
  // The override replaces the multiplier path completely, even when it parsed to zero.
  BigInteger overrideReward = NEXT_REWARD.remove(key);
  BigInteger energyAward = overrideReward == null ? scaled(drained, multiplier(player,
   ENERGY_MULTIPLIERS, globalEnergyMultiplier, com.zendarel.dbcadditions.DBCAConfig.AbsorbEnergyMultiplier)) : overrideReward;
  addEnergy(player, energyAward);
  BigInteger exactTp = NEXT_TP_REWARD.remove(key);
  // TP is the drain times the TP multiplier, divided by 3 and rounded down. For example, 1000 at
  // 1.5 gives 500, and 10 at 1 gives 3. Unlike scaled, this path does not check the sign of the
  // multiplier.
  BigInteger tp = exactTp != null ? exactTp : new BigDecimal(drained)
   .multiply(multiplier(player, TP_MULTIPLIERS, globalTpMultiplier,
    com.zendarel.dbcadditions.DBCAConfig.AbsorbTPMultiplier))
   .divide(BigDecimal.valueOf(3), 0, java.math.RoundingMode.DOWN).toBigInteger();
  if (tp.signum() > 0) com.zendarel.dbcadditions.utils.DBCATp.addBig(player, tp, true);
 }

 private static BigDecimal parseMultiplier(String multiplier)
 {
  BigDecimal value = new BigDecimal(multiplier);
  if (value.signum() < 0) throw new IllegalArgumentException("negative multiplier");
  return value;
 }
 private static BigDecimal multiplier(EntityPlayer player, Map<String, BigDecimal> values,
  BigDecimal global, double fallback)
 {
  BigDecimal value = player == null ? null : values.get(player.func_110124_au().toString());
  // Order: the player's own entry, then the global value, then the config double converted with
  // BigDecimal.valueOf.
  return value != null ? value : global != null ? global : BigDecimal.valueOf(fallback);
 }
 private static BigInteger scaled(BigInteger base, BigDecimal multiplier)
 {
  // A non-positive base or multiplier yields zero, so a zero multiplier turns the reward off.
  if (base == null || base.signum() <= 0 || multiplier == null || multiplier.signum() <= 0)
   return BigInteger.ZERO;
  // Rounds toward zero: 7 × 0.5 = 3.5 gives 3.
  return new BigDecimal(base).multiply(multiplier).setScale(0, java.math.RoundingMode.DOWN).toBigInteger();
 }

 public static void sync(EntityPlayer player)
 {
  // Only EntityPlayerMP instances are sent anything. The packet carries the energy, the unlock set
  // and a copy of every rule.
  if (!(player instanceof net.minecraft.entity.player.EntityPlayerMP)) return;
  com.zendarel.dbcadditions.packets.DBUPackets.sendToClient(
   new com.zendarel.dbcadditions.packets.DBUPacketEvolutionSync(energy(player), unlocks(player), rules()),
   (net.minecraft.entity.player.EntityPlayerMP) player);
 }
 private static synchronized void syncEveryone()
 {
  net.minecraft.server.MinecraftServer server =
   net.minecraft.server.MinecraftServer.func_71276_C();
  // With no server instance there is nobody to send to, so the rule change stays local.
  if (server == null) return;
  @SuppressWarnings("unchecked")
  java.util.List<Object> players = server.func_71203_ab().field_72404_b;
  for (Object player : players)
      if (player instanceof net.minecraft.entity.player.EntityPlayerMP)
          sync((net.minecraft.entity.player.EntityPlayer) player);
 }
 /**
  * A copy is returned so the packet does not see later changes to the rules map.
  */
 public static synchronized Map<Integer, Requirement> rules() { return new HashMap<Integer, Requirement>(RULES); }
 public static synchronized void acceptClient(BigInteger energy, Set<Integer> unlocked,
  Map<Integer, Requirement> rules)
 {
  // All three mirrors are replaced, not merged, so a rule dropped on the server also disappears
  // here.
  clientEnergy = energy;
  CLIENT_UNLOCKS.clear();
  CLIENT_UNLOCKS.addAll(unlocked);
  CLIENT_RULES.clear();
  CLIENT_RULES.putAll(rules);
 }

 private static Set<Integer> unlocks(EntityPlayer player)
 {
  Set<Integer> ids = new HashSet<Integer>();
  String raw = com.zendarel.dbcadditions.utils.DataUtils.nbt(player, "pres").func_74779_i(UNLOCKS);
  // Parts that are not integers are skipped, including empty ones; for example, "3,,7,x" gives {3,
  // 7}.
  for (String part : raw.split(",")) try { ids.add(Integer.parseInt(part)); } catch (NumberFormatException ignored) {}
  return ids;
 }
 private static void writeUnlocks(EntityPlayer player, Set<Integer> ids)
 {
  StringBuilder out = new StringBuilder();
  // The order follows HashSet iteration, which unlocks does not rely on when reading the string
  // back.
  for (Integer id : ids) { if (out.length() > 0) out.append(','); out.append(id); }
  com.zendarel.dbcadditions.utils.DataUtils.nbt(player, "pres").func_74778_a(UNLOCKS, out.toString());
 }
 public static BigInteger parse(String value)
 {
  // Null or empty input gives zero and negative input is raised to zero, so "-5" yields 0. Text
  // that is not an integer throws IllegalArgumentException with the NumberFormatException as its
  // cause.
  try { return new BigInteger(value == null || value.isEmpty() ? "0" : value).max(BigInteger.ZERO); }
  catch (NumberFormatException ex) { throw new IllegalArgumentException("Expected decimal integer: " + value, ex); }
 }
}
