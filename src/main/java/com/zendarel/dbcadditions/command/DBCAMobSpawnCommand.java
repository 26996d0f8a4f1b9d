package com.zendarel.dbcadditions.command;

import RalveNor.DragonBC.common.Npcs.EntityDBCEvil;

import com.zendarel.dbcadditions.integration.customnpcs.DBCAStoryLife;
import com.zendarel.dbcadditions.utils.DBCANumberFormat;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.command.CommandBase;
import net.minecraft.command.CommandException;
import net.minecraft.command.ICommandSender;
import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityList;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.ChatComponentText;
import net.minecraft.util.EnumChatFormatting;
import net.minecraft.util.Vec3;

/**
 * Spawns an entity with an exact max health and an optional attack value.
 * <pre>/dbcamspawn &lt;entity&gt; &lt;health&gt; [attack]</pre>
 * <ul>
 *   <li>{@code entity} — a registered MC entity name (tab-completable).</li>
 *   <li>{@code health} — a number parsed by
 *       {@link DBCANumberFormat#parseHumanNumber} (full precision BigInteger).</li>
 *   <li>{@code attack} — optional attack value stored alongside the health.</li>
 * </ul>
 * The entity is placed a few blocks in front of the sender, tagged with the
 * values and handed to {@link DBCAStoryLife#adoptSpawnHealth}.
 */
public final class DBCAMobSpawnCommand extends CommandBase {

    /** Tag holding the exact spawn health. */
    private static final String EXACT_HEALTH_KEY = "jrmcSpawnInitiatedCHPB";
    /** Tag for the optional exact attack value. */
    private static final String EXACT_ATTACK_KEY = "jrmcSpawnInitiatedCATB";
    /** Prefixes tried in front of the token when resolving the entity name. */
    private static final String[] PREFIXES = {
            "jinryuudragonblockc.", "ninjinentities.",
            "jinryuujrmcore.", "minecraft." };

    @Override
    public String func_71517_b() {
        return "dbcamspawn";
    }

    @Override
    public String func_71518_a(ICommandSender sender) {
        return "/dbcamspawn <entity> <health> [attack]";
    }

    @Override
    public int func_82362_a() {
        return 4; // op
    }

    @Override
    public void func_71515_b(ICommandSender sender, String[] args) {
        // Entity and health are required and attack is optional, so fewer than two arguments only
        // gets the usage line.
        if (args.length < 2) {
            message(sender, func_71518_a(sender), EnumChatFormatting.RED);
            return;
        }

        EntityPlayerMP player;
        // The entity is placed relative to a player, so if no player can be resolved from the
        // sender, the exception text is relayed and nothing is created.
        try {
            player = func_71521_c(sender);
        } catch (CommandException ex) {
            message(sender, ex.getLocalizedMessage(), EnumChatFormatting.RED);
            return;
        }

        String name = resolveEntityName(args[0]);
        if (name == null) {
            message(sender, "Unknown entity '" + args[0] + "'. "
                    + "Use a registered name or tab completion.", EnumChatFormatting.RED);
            return;
        }

        // Every argument is checked before any entity exists, so a bad health or attack token
        // leaves the world untouched.
        BigInteger health = parseNumber(sender, args[1]);
        if (health == null) return;
        BigInteger attack = null;
        if (args.length >= 3) {
            attack = parseNumber(sender, args[2]);
            if (attack == null) return;
        }

        Entity entity = EntityList.func_75620_a(name, player.field_70170_p);
        if (entity == null) {
            message(sender, "Entity '" + name + "' could not be created.", EnumChatFormatting.RED);
            return;
        }

        // The offset is three times the look vector's first and third components plus 0.5
        // vertically. For example, a look of (0.6, -0.8, 0) puts the entity 1.8 blocks along x,
        // and looking straight down puts it almost on the player.
        Vec3 look = player.func_70676_i(1.0F);
        entity.func_70107_b(player.field_70165_t + look.field_72450_a * 3.0,
                player.field_70163_u + 0.5,
                player.field_70161_v + look.field_72449_c * 3.0);

        // If the world rejects the entity, no tags are written and no adoption is attempted.
        if (!player.field_70170_p.func_72838_d(entity)) {
            message(sender, "Failed to spawn '" + name + "'.", EnumChatFormatting.RED);
            return;
        }

        if (entity instanceof EntityDBCEvil) {
            ((EntityDBCEvil) entity).setSpwner(player);
        }

        // Only living entities get the tags. Non-living ones are spawned bare.
        if (entity instanceof EntityLivingBase) {
            EntityLivingBase living = (EntityLivingBase) entity;
            // Tag the entity with the exact spawn health; the DBCA bridge adopts it.
            NBTTagCompound nbt = living.getEntityData();
            // Values are stored as decimal strings so that amounts past long range keep every
            // digit, e.g. 10^20 is stored as "100000000000000000000".
            nbt.func_74778_a(EXACT_HEALTH_KEY, health.toString());
            // Without an attack argument the attack key is left absent rather than written as
            // zero. Both tags are in place before adoptSpawnHealth runs.
            if (attack != null) {
                nbt.func_74778_a(EXACT_ATTACK_KEY, attack.toString());
            }
            boolean adopted = DBCAStoryLife.adoptSpawnHealth(living);
            // A false result still leaves the tagged entity in the world. Only the message
            // differs.
            if (adopted) {
                message(sender, EnumChatFormatting.GREEN + "Spawned " + name
                        + " with " + DBCANumberFormat.formatCompact(health)
                        + " max life. Sense Ki shows the exact value.");
            } else {
                message(sender, EnumChatFormatting.YELLOW + "Spawned " + name
                        + " but the exact-life bridge was not applied.");
            }
        } else {
            message(sender, EnumChatFormatting.GREEN + "Spawned " + name + " (non-living entity).");
        }
    }

    /** Parses a health/attack token as a positive BigInteger. */
    private BigInteger parseNumber(ICommandSender sender, String token) {
        BigInteger value;
        try {
            value = DBCANumberFormat.parseHumanNumber(token);
        } catch (NumberFormatException ex) {
            message(sender, "'" + token + "' is not a valid value.", EnumChatFormatting.RED);
            return null;
        }
        // Zero is rejected as well as negatives, so health and attack are at least 1.
        if (value.signum() <= 0) {
            message(sender, "Value must be positive.", EnumChatFormatting.RED);
            return null;
        }
        return value;
    }

    /**
     * Resolves a user-supplied entity token to a registered MC entity name.
     * Tries, in order:
     * <ol>
     *   <li>an exact registered name;</li>
     *   <li>that name with a known prefix prepended;</li>
     *   <li>any registered name whose {@code .}-separated last part equals
     *       the token (case-insensitive), as a single unambiguous match.</li>
     * </ol>
     *
     * @return the resolved registry name, or {@code null} when unknown/ambiguous.
     */
    private String resolveEntityName(String token) {
        // Surrounding whitespace is ignored, and a blank token counts as unknown.
        String t = token.trim();
        if (t.isEmpty()) return null;

        Map<String, Class<?>> stringToClass = EntityList.field_75625_b;
        // The exact lookup is case-sensitive. Prefixes are then tried in array order and the first
        // registered hit wins.
        if (stringToClass.containsKey(t)) return t;

        for (String prefix : PREFIXES) {
            if (stringToClass.containsKey(prefix + t)) return prefix + t;
        }

        // The last fallback compares only the part after the final dot, ignoring case, so "zombie"
        // would match a key "Zombie" or "mod.Zombie". Keys without a dot are compared whole.
        String lower = t.toLowerCase(Locale.ROOT);
        String match = null;
        for (String key : stringToClass.keySet()) {
            int idx = key.lastIndexOf('.');
            String last = idx >= 0 ? key.substring(idx + 1) : key;
            if (last.toLowerCase(Locale.ROOT).equals(lower)) {
                // A second hit means ambiguity, so null is returned at once instead of choosing by
                // map iteration order.
                if (match != null) return null; // ambiguous — refuse
                match = key;
            }
        }
        return match;
    }

    @Override
    public List<String> func_71516_a(ICommandSender sender, String[] args) {
        // Only the first argument is completed, and only living entity classes are offered,
        // although any registered name is accepted when run.
        if (args.length != 1) {
            return Collections.<String>emptyList();
        }
        Map<String, Class<?>> stringToClass = EntityList.field_75625_b;
        List<String> names = new ArrayList<String>();
        for (Map.Entry<String, Class<?>> entry : stringToClass.entrySet()) {
            Class<?> clazz = entry.getValue();
            if (clazz != null && EntityLivingBase.class.isAssignableFrom(clazz)) {
                names.add(entry.getKey());
            }
        }
        return func_71530_a(args, names.toArray(new String[names.size()]));
    }

    private void message(ICommandSender sender, String text) {
        sender.func_145747_a(new ChatComponentText(text));
    }

    private void message(ICommandSender sender, String text, EnumChatFormatting color) {
        sender.func_145747_a(new ChatComponentText(color + text));
    }
}
