package com.zendarel.dbcadditions.stats;

import com.zendarel.dbcadditions.combat.DBCACombatService;
import com.zendarel.dbcadditions.utils.AttributeUtils;
import com.zendarel.dbcadditions.utils.DBCAHealth;

import java.lang.reflect.Field;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.UUID;

import net.minecraft.entity.SharedMonsterAttributes;
import net.minecraft.entity.ai.attributes.AttributeModifier;
import net.minecraft.entity.ai.attributes.IAttribute;
import net.minecraft.entity.ai.attributes.IAttributeInstance;
import net.minecraft.entity.ai.attributes.RangedAttribute;
import net.minecraft.entity.player.EntityPlayer;

/**
 * Keeps vanilla player attributes valid for DBCA players and applies the
 * DBCA movement speed modifier.
 *
 * UUID-based modifiers ensure idempotent updates.
 */
public final class AttributeManager {

    /**
     * Static utility holder; it is never instantiated.
     */
    private AttributeManager() {}

    /**
     * Fixed UUIDs let each sync find and replace its own modifier instead of stacking a new one on
     * every call.
     */
    private static final UUID UUID_MAX_HEALTH  = UUID.fromString("dbca-0001-0000-0000-000000000001");
    private static final UUID UUID_ATTACK_DMG  = UUID.fromString("dbca-0002-0000-0000-000000000002");
    private static final UUID UUID_MOVE_SPEED  = UUID.fromString("dbca-0003-0000-0000-000000000003");

    /**
     * Fixed vanilla max health. The actual health display is the cosmetic
     * health bar below; DBCA BODY holds the real value.
     */
    private static final double VANILLA_PLAYER_MAX_HEALTH = 20.0D;

    /**
     * Vanilla zero-damage guard. Keeping this above zero lets vanilla attack
     * handling continue to run.
     */
    private static final double VANILLA_ATTACK_DAMAGE_GATE = 1.0D;

    private static final UUID UUID_KI_POWER    = UUID.fromString("dbca-0004-0000-0000-000000000004");
    private static final UUID UUID_KI_MAX      = UUID.fromString("dbca-0005-0000-0000-000000000005");
    private static final UUID UUID_STAMINA_MAX = UUID.fromString("dbca-0006-0000-0000-000000000006");
    private static final UUID UUID_DEFENSE     = UUID.fromString("dbca-0007-0000-0000-000000000007");

    /**
     * Each attribute defaults to 0 and is clamped to the range 0 to 1e15.
     */
    public static final IAttribute DBCA_KI_POWER =
        new RangedAttribute("dbca.kiPower", 0, 0, 1e15).func_111117_a("Ki Power").func_111112_a(true);
    public static final IAttribute DBCA_KI_MAX =
        new RangedAttribute("dbca.kiMax", 0, 0, 1e15).func_111117_a("Max Ki").func_111112_a(true);
    public static final IAttribute DBCA_STAMINA =
        new RangedAttribute("dbca.stamina", 0, 0, 1e15).func_111117_a("Max Stamina").func_111112_a(true);
    public static final IAttribute DBCA_DEFENSE =
        new RangedAttribute("dbca.defense", 0, 0, 1e15).func_111117_a("Defense").func_111112_a(true);

    /**
     * The flag is set before the try, so a registration that throws is never retried.
     */
    private static boolean registered = false;

    /**
     * Idempotent: only the first call does any work.
     */
    public static void registerAttributes() {
        if (registered) return;
        registered = true;

        try {
            registerField("dbcaKiPower", DBCA_KI_POWER);
            registerField("dbcaKiMax", DBCA_KI_MAX);
            registerField("dbcaStamina", DBCA_STAMINA);
            registerField("dbcaDefense", DBCA_DEFENSE);
        } catch (Throwable t) {
            // Non-critical
        }
    }

    /**
     * Returns early if SharedMonsterAttributes already declares the field;
     * otherwise only probes the reflective fields without injecting anything.
     */
    private static void registerField(String fieldName, IAttribute attr) {
        try {
            Field f = SharedMonsterAttributes.class.getDeclaredField(fieldName);
            if (f != null) return;
        } catch (NoSuchFieldException e) {
            // Expected: our custom fields don't exist in vanilla
        }

        try {
            Field modifiersField = Field.class.getDeclaredField("modifiers");
            modifiersField.setAccessible(true);

            Field mapField = SharedMonsterAttributes.class.getDeclaredField("field_111267_a");
            if (mapField == null) {
                // Try alternate name
                mapField = SharedMonsterAttributes.class.getDeclaredField("maxHealth");
            }
            if (mapField != null) {
                ArrayList<IAttribute> list = new ArrayList<>();
                list.add(attr);
            }
        } catch (Throwable t) {
            // Injection not possible - attributes will remain unregistered
            // but we can still apply modifiers via UUID constants
        }
    }

    /**
     * Apply the DBCA stat snapshot to vanilla attributes.
     */
    public static void syncToAttributes(EntityPlayer player) {
        if (player == null) return;
        // Any exception stops the remaining steps, but steps that already ran stay applied.
        try {
            StatManager.StatSnapshot snap = StatManager.getSnapshot(player);
            // A null snapshot means no DBCA data, so every step is skipped, including clearing the
            // stale attack modifier.
            if (snap == null) return;

            // Keep vanilla max health intentionally non-zero. DBCA's BODY is
            // authoritative; the HUD displays it through a cosmetic health bar.
            setAttributeSafe(player, SharedMonsterAttributes.field_111267_a,
                VANILLA_PLAYER_MAX_HEALTH);

            // Vanilla melee damage is a floor; it must stay above zero.
            setAttributeSafe(player, SharedMonsterAttributes.field_111264_e,
                VANILLA_ATTACK_DAMAGE_GATE);

            // Speed from DBCA Speed stat: every point of speed = +1% movement
            setModifierSafe(player, SharedMonsterAttributes.field_111263_d,
                UUID_MOVE_SPEED, "DBCA Speed", computeSpeedBonus(player));

            // Clear stale DBCA attack modifier. DBCA numbers are not vanilla damage.
            setModifierSafe(player, SharedMonsterAttributes.field_111264_e,
                UUID_ATTACK_DMG, "DBCA Attack Bonus", 0);

            // Convert the exact BODY pools into the cosmetic vanilla health state.
            syncCosmeticHealth(player);
        } catch (Throwable t) {
            // Safety
        }
    }

    /**
     * Set only the vanilla player floor gate. No DBCA formula is used here.
     */
    public static void syncMaxHealth(EntityPlayer player) {
        if (player == null) return;
        try {
            // This always resets max health to 20, whatever any DBCA formula would give.
            setAttributeSafe(player, SharedMonsterAttributes.field_111267_a,
                VANILLA_PLAYER_MAX_HEALTH);
            syncCosmeticHealth(player);
        } catch (Throwable t) {
            // Safety
        }
    }

    /**
     * Set the vanilla melee floor gate.
     */
    public static void syncAttackDamage(EntityPlayer player) {
        if (player == null) return;
        try {
            setAttributeSafe(player, SharedMonsterAttributes.field_111264_e,
                VANILLA_ATTACK_DAMAGE_GATE);
        } catch (Throwable t) {
            // Safety
        }
    }

    /**
     * This repairs only an invalid base, so a positive base such as 5.0 is kept, unlike
     * syncAttackDamage, which always forces 1.0. Players without DBCA data are skipped.
     */
    public static void ensureVanillaAttackDamageGate(EntityPlayer player) {
        if (player == null || !StatManager.hasData(player)) return;
        try {
            IAttributeInstance attr = player.func_110148_a(SharedMonsterAttributes.field_111264_e);
            if (attr == null) return;
            double base = attr.func_111125_b();
            // NaN fails the base > 0 test and infinity is rejected explicitly, so both get reset
            // to the gate value.
            if (base > 0.0D && !Double.isNaN(base) && !Double.isInfinite(base)) return;
            AttributeUtils.setBaseValueNoClamp(attr, VANILLA_ATTACK_DAMAGE_GATE);
        } catch (Throwable ignored) {
            // Safety: another mod may own the attribute instance and reject updates.
        }
    }

    /**
     * Update display-only vanilla HP from DBCA HP values.
     * The exact DBCA value remains in BODY.
     *
     * @param curBody current DBCA BODY HP (unused; BODY is read from DBCAHealth)
     */
    public static void syncHealthDisplay(EntityPlayer player, double curBody) {
        // curBody is ignored; BODY is read again inside syncCosmeticHealth.
        if (player == null) return;
        try {
            // Keep the vanilla pool valid for vanilla systems. The player-facing
            // hearts are updated from DBCA pools by DBCACombatService.
            setAttributeSafe(player, SharedMonsterAttributes.field_111267_a,
                VANILLA_PLAYER_MAX_HEALTH);
            syncCosmeticHealth(player);
        } catch (Throwable t) {
            // Safety
        }
    }

    private static void syncCosmeticHealth(EntityPlayer player) {
        try {
            BigInteger cur = DBCAHealth.getCurBody(player);
            BigInteger max = DBCAHealth.getMaxBody(player);
            // If either pool is missing, zero or negative, the update is skipped, so a zero BODY
            // leaves the previous cosmetic state in place.
            if (cur == null || cur.signum() <= 0 || max == null || max.signum() <= 0) return;
            DBCACombatService.updateCosmeticHealth(player, cur, max);
        } catch (Throwable ignored) {
            // Attribute sync remains best-effort.
        }
    }

    /**
     * Compute the movement-speed bonus from the DBCA Speed stat.
     * Scale: each point of speed = 0.01 (1%) movement modifier.
     */
    private static double computeSpeedBonus(EntityPlayer player) {
        StatManager.StatSnapshot snap = StatManager.getSnapshot(player);
        BigInteger speed = snap.get(StatType.RUNNING_SPEED);
        // Absent, zero or negative speed returns 0, and setModifierSafe then removes the speed
        // modifier entirely.
        if (speed == null || speed.signum() <= 0) return 0;

        // Example: 25 speed points give 0.25, which operation 2 applies as base speed times 1.25.
        return speed.longValue() * 0.01; // 1% per point of speed
    }

    /**
     * Compute the flying speed bonus from the DBCA Flying Speed stat.
     * Scale: each point of flying speed = 0.01 (1%).
     */
    public static double computeFlyingSpeedBonus(EntityPlayer player) {
        StatManager.StatSnapshot snap = StatManager.getSnapshot(player);
        BigInteger flySpeed = snap.get(StatType.FLYING_SPEED);
        if (flySpeed == null || flySpeed.signum() <= 0) return 0;

        // The bonus uses the same 1% scale as running speed; it is only returned here, not applied
        // to an attribute.
        return flySpeed.longValue() * 0.01;
    }

    /**
     * Safely get and set an attribute's base value.
     */
    private static void setAttributeSafe(EntityPlayer player, IAttribute attribute, double value) {
        if (attribute == null || player == null) return;
        try {
            IAttributeInstance inst = player.func_110148_a(attribute);
            if (inst != null) {
                // Negative values are raised to 0 before they are written.
                AttributeUtils.setBaseValueNoClamp(inst, Math.max(0.0D, value));
            }
        } catch (Throwable t) {
            // Attribute not found or not writable
        }
    }

    /**
     * Safely set or update an attribute modifier by UUID.
     */
    private static void setModifierSafe(EntityPlayer player, IAttribute attribute,
                                         UUID uuid, String name, double amount) {
        if (attribute == null || player == null) return;
        try {
            IAttributeInstance inst = player.func_110148_a(attribute);
            if (inst == null) return;

            // Remove existing modifier with same UUID
            AttributeModifier existing = inst.func_111127_a(uuid);
            // Vanilla refuses to add a modifier whose UUID is already present, so the old one must
            // be removed first.
            if (existing != null) {
                inst.func_111124_b(existing);
            }

            // Apply new modifier (operation 2 = multiply total)
            if (amount != 0) {
                // Operation 2 multiplies the final value by (1 + amount), after operations 0 and 1
                // have been applied.
                AttributeModifier mod = new AttributeModifier(uuid, name, amount, 2);
                inst.func_111121_a(mod);
            }
        } catch (Throwable t) {
            // Modifier not applicable or API mismatch
        }
    }
}
