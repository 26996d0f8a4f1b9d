/*
 * Replaces the drawing of JRMCore's stats page (guiID 10) with a version that keeps attribute
 * values as BigInteger. An injection into drawScreen, placed before the nineteenth isGUIOpen call,
 * throttles stat requests to the server, applies the synced attribute snapshot, refreshes
 * per-instance base and full attribute caches once per client tick, adds the page buttons and
 * renders the page, then cancels the rest of the original method. Button placement and text rows
 * read the same cached arrays and the same row constants, so they must stay in step. On missing
 * data or any exception it returns without cancelling, and the original page draws.
 */
package com.zendarel.dbcadditions.mixin.late.gui;

import RalveNor.JRMCore.JRMCoreClient;
import RalveNor.JRMCore.JRMCoreConfig;
import RalveNor.JRMCore.JRMCoreEH;
import RalveNor.JRMCore.JRMCoreGuiButtons00;
import RalveNor.JRMCore.JRMCoreGuiButtonsA3;
import RalveNor.JRMCore.JRMCoreGuiScreen;
import RalveNor.JRMCore.JRMCoreGuiSlider00;
import RalveNor.JRMCore.JRMCoreH;
import RalveNor.JRMCore.JRMCoreHSAC;
import RalveNor.JRMCore.server.config.dbc.JGConfigDBCFormMastery;
import RalveNor.JRMCore.server.config.dbc.JGConfigRaces;

import com.google.common.collect.Multimap;
import com.zendarel.dbcadditions.attributes.DBCAAttribute;
import com.zendarel.dbcadditions.attributes.DBCAAttributeConfig;
import com.zendarel.dbcadditions.data.DBCAClientData;
import com.zendarel.dbcadditions.packets.DBUPacketRequestStats;
import com.zendarel.dbcadditions.packets.DBUPackets;
import com.zendarel.dbcadditions.stats.DBCAAttributeContext;
import com.zendarel.dbcadditions.stats.DBCAFullAttributeService;
import com.zendarel.dbcadditions.stats.StatManager;
import com.zendarel.dbcadditions.stats.StatType;
import com.zendarel.dbcadditions.utils.DBCARelease;
import com.zendarel.dbcadditions.utils.DBCAStatsScreenMath;
import com.zendarel.dbcadditions.utils.DBCAUpgradeCost;
import com.zendarel.dbcadditions.utils.DBCAUpgradeMath;
import com.zendarel.dbcadditions.utils.DataUtils;
import com.zendarel.dbcadditions.utils.NBTPersistenceBig;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.gui.GuiButton;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.enchantment.EnchantmentHelper;
import net.minecraft.entity.EnumCreatureAttribute;
import net.minecraft.entity.ai.attributes.AttributeModifier;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;
import net.minecraft.item.ItemSword;
import net.minecraft.util.ResourceLocation;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.lwjgl.opengl.GL11;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Merges into JRMCoreGuiScreen at priority 1200 with remap off, so every injection target and
 * shadowed member below is matched by the name exactly as written in this file.
 */
@Mixin(value = JRMCoreGuiScreen.class, remap = false, priority = 1200)
public abstract class MixinJRMCoreGuiScreen_BigStatSheet {

    @Unique
    private static final Logger DBCA$LOG = LogManager.getLogger("DBCAdditions");
    /**
     * Read once when the class loads, from the system property dbcadditions.debug.statsheet;
     * equalsIgnoreCase accepts "TRUE" or "True", and a missing property falls back to "false".
     */
    @Unique
    private static final boolean DBCA$DEBUG = "true".equalsIgnoreCase(System.getProperty("dbcadditions.debug.statsheet", "false"));
    /**
     * Static, so the flag is shared by every screen instance and flips on the first injected call
     * of the session.
     */
    @Unique
    private static boolean dbca$loggedApplied = false;
    /**
     * Static switch: while true, every call of the injection returns before doing any work,
     * leaving the original page in charge.
     */
    @Unique
    private static boolean dbca$fallback = false;
    @Unique
    private static boolean dbca$loggedNoData = false;

    /**
     * Minimum gap, in player ticks, between two stats requests; at the normal twenty ticks per
     * second this is two seconds.
     */
    @Unique
    private static final int DBCA_STATS_REQ_INTERVAL = 40;
    @Unique
    private int dbca$lastStatsReqTick = Integer.MIN_VALUE;

    // ===== JRMCoreGuiScreen members we rely on =====
    @Shadow(remap = false) public int guiID;
    /**
     * Private state of the target: pwr picks the page branch (3 selects the SAO layout), mcu feeds
     * the upgrade quantity mode, kdf gates the update-vanity button at 2000 or more, ptch seeds
     * the voice slider, and CanUpgrade holds one flag per attribute row.
     */
    @Shadow(remap = false) private byte pwr;
    @Shadow(remap = false) private int mcu;
    @Shadow(remap = false) private int kdf;
    @Shadow(remap = false) private static float ptch;
    @Shadow(remap = false) private static boolean[] CanUpgrade;

    /**
     * Static reflection caches shared by all instances; each is filled on first successful lookup
     * and reused afterwards.
     */
    @Unique private static Field dbca$btnField;
    @Unique private static Method dbca$drawBackgroundMethod;

    /**
     * The bodies only satisfy the compiler; mixin binds these calls to the target's own private
     * methods, so the AssertionError is never reached at runtime.
     */
    @Shadow(remap = false) private void align(String icons) { throw new AssertionError(); }
    /**
     * Three drawDetails overloads of the target: one pairs a label with a description at a
     * position, one takes just the mouse and font, and the widest takes an explicit box width and
     * height, which this file uses for the small hover boxes over the upgrade buttons.
     */
    @Shadow(remap = false) private static void drawDetails(String s1, String s2, int xpos, int ypos, int x, int y, FontRenderer font) { throw new AssertionError(); }
    @Shadow(remap = false) private void drawDetails(int x, int y, FontRenderer font) { throw new AssertionError(); }
    @Shadow(remap = false) public static void drawDetails(String s, int xpos, int ypos, int w, int h, int x, int y, FontRenderer font) { throw new AssertionError(); }

    /**
     * Take over page 10 of JRMCoreGuiScreen.drawScreen. If we render the full
     * screen we cancel the rest of the original method, so nothing is drawn twice.
     */
    @Inject(method = {"func_73863_a", "drawScreen"}, at = @At(value = "INVOKE", target = "LRalveNor/JRMCore/JRMCoreGuiScreen;isGUIOpen(I)Z", ordinal = 18, remap = false), cancellable = true, require = 1)
    private void dbca$takeOverStatsPage(int x, int y, float partialTicks, CallbackInfo ci) {
        if (!dbca$loggedApplied) {
            dbca$loggedApplied = true;
            if (DBCA$DEBUG) {
                // debug only
            }
        }
        // Returning here without cancelling lets the original drawScreen continue from the
        // injection point.
        if (this.guiID != 10 || dbca$fallback) {
            return; // not the stats page, or hard fallback requested -> vanilla render.
        }

        // With no client or no player there is nothing to show, so the original method keeps the
        // frame.
        Minecraft mc = Minecraft.func_71410_x();
        EntityPlayer player = mc == null ? null : mc.field_71439_g;
        if (player == null) return;

        // Written before any drawing so the release percentage shown on row 0 and used by the stat
        // panel is the live value for this player.
        JRMCoreH.curRelease = DBCARelease.getLiveReleaseByte(player);
        try {
            // Uses the player's own tick counter; a request goes out only when at least
            // DBCA_STATS_REQ_INTERVAL ticks have passed since the last one, and any send failure
            // is swallowed so drawing still proceeds.
            int tick0 = player.field_70173_aa;
            if (tick0 - dbca$lastStatsReqTick >= DBCA_STATS_REQ_INTERVAL) {
                dbca$lastStatsReqTick = tick0;
                DBUPackets.sendToServer(new DBUPacketRequestStats());
            }
        } catch (Throwable ignored) {}

        try {
            // The snapshot is applied only when it carries at least one value per attribute; a
            // shorter or absent snapshot is skipped, and any exception leaves the player's
            // attributes as they were.
            com.zendarel.dbcadditions.network.DBCAClientAttributeState.Snapshot snap =
                    com.zendarel.dbcadditions.network.DBCAClientAttributeState.get(player.func_110124_au());
            if (snap != null && snap.attributes != null && snap.attributes.length >= DBCAAttribute.COUNT) {
                com.zendarel.dbcadditions.attributes.DBCAAttributes.applySynchronizedAttributes(player, snap.attributes);
            }
        } catch (Throwable ignored) {}

        try {
            // refreshData fills dbca$base and dbca$full first, because button enabling and every
            // renderer below read those arrays; hasBigData then repeats the source lookup to
            // confirm something positive exists.
            dbca$refreshData(player);
            if (!dbca$dataValid || !dbca$hasBigData(player)) {
                if (!dbca$loggedNoData) {
                    dbca$loggedNoData = true;
                }
                return; // vanilla renders this frame; the requested stats arrive shortly.
            }
            // Add the stats page buttons before drawing.
            if (!dbca$addStatsButtons()) {
                return;
            }
            dbca$renderFull(player, x, y, partialTicks);
        } catch (Throwable t) {
            if (DBCA$DEBUG) {
                // debug only
            }
            return; // on error, fall through to vanilla render.
        }
        // Reached only when every step above succeeded.
        ci.cancel(); // handled -> skip the rest of the vanilla body.
    }

    @Unique
    private void dbca$renderFull(EntityPlayer player, int x, int y, float partialTicks) {
        // Casting through Object is how mixin code reaches the target's real type, since this
        // class is not a GuiScreen at compile time.
        GuiScreen gs = (GuiScreen) (Object) this;
        // Draw order: the page text and panel first, the SAO overlay when enabled, then the
        // default background, the buttons, and finally the no-description drawDetails call.
        dbca$renderStatsScreen(player, x, y);

        if (JRMCoreH.SAOC()) JRMCoreHSAC.drawScreen(x, y, partialTicks);

        GL11.glColor4f(1f, 1f, 1f, 1f);
        try {
            // First call: each name is tried in turn, and the one found is invoked right away and
            // cached, so the background is drawn exactly once. If neither name exists, the
            // IllegalStateException reaches the injection's catch and the original page draws.
            // Later calls invoke the cached method directly.
            if (dbca$drawBackgroundMethod == null) {
                // Try both the MCP and the SRG name of GuiScreen.drawDefaultBackground.
                Class<?> cls = GuiScreen.class;
                for (String name : new String[]{"drawDefaultBackground", "func_146276_q"}) {
                    try {
                        Method m = cls.getDeclaredMethod(name);
                        m.setAccessible(true);
                        m.invoke(gs);
                        dbca$drawBackgroundMethod = m;
                        break;
                    } catch (NoSuchMethodException ignored) {}
                }
                if (dbca$drawBackgroundMethod == null) {
                    throw new IllegalStateException("drawDefaultBackground not found");
                }
            } else {
                dbca$drawBackgroundMethod.invoke(gs);
            }
        } catch (InvocationTargetException t) {
            // The target's own exception is unwrapped and rethrown unchecked, so the injection's
            // catch sees the real cause.
            throw new RuntimeException(t.getCause());
        } catch (IllegalAccessException t) {
            throw new RuntimeException(t);
        }

        // A null list means the field could not be read; buttons are then simply not drawn. Each
        // button is drawn with the screen's Minecraft instance and the current mouse position.
        List<GuiButton> buttons = dbca$buttons();
        if (buttons != null) {
            Minecraft mc = JRMCoreGuiScreen.field_146297_k;
            for (int i = 0; i < buttons.size(); i++) {
                buttons.get(i).func_146112_a(mc, x, y);
            }
        }

        FontRenderer font = JRMCoreGuiScreen.field_146297_k.field_71466_p;
        this.drawDetails(x, y, font);
    }


    // ===================== full-stat data cache (Java BigInteger math) =====================
    @Unique private final BigInteger[] dbca$base = new BigInteger[DBCAAttribute.COUNT];
    /**
     * Both arrays are indexed by attribute id and sized DBCAAttribute.COUNT; dbca$base holds the
     * clamped base values and dbca$full the values after modifiers, equal to base when the
     * modifier service gives nothing usable.
     */
    @Unique private final BigInteger[] dbca$full = new BigInteger[DBCAAttribute.COUNT];
    /**
     * The starting values of -1 and false force the first refreshData call to compute.
     */
    @Unique private int dbca$dataTick = -1;
    @Unique private boolean dbca$dataValid = false;
    /**
     * Kept from the last successful context build and reused by the attribute rows for their
     * multiplier texts; null until a build succeeds.
     */
    @Unique private DBCAAttributeContext dbca$attributeContext;
    @Unique private static Method dbca$costNewMethod;
    /**
     * The three custom form fields are resolved together on first use and then reused for every
     * frame.
     */
    @Unique private static Field dbca$cfSelected;
    @Unique private static Field dbca$cfActive;
    @Unique private static Field dbca$cfName;

    @Unique
    private void dbca$refreshData(EntityPlayer player) {
        // Recomputes at most once per player tick; later frames in the same tick reuse the cached
        // arrays.
        int tick = player.field_70173_aa;
        if (dbca$dataValid && tick == dbca$dataTick) return; // once per client tick is plenty
        // With no usable source the cache is marked invalid and the injection hands the frame back
        // to the original page.
        BigInteger[] base = dbca$loadBaseBigs(player);
        if (base == null) { dbca$dataValid = false; return; }
        // Each slot is clamped: a missing, null, zero or negative entry becomes zero, so after
        // this loop neither array holds null. For example, a source of {5, null, -3, ...} gives
        // base {5, 0, 0, ...}.
        for (int i = 0; i < DBCAAttribute.COUNT; i++) {
            BigInteger b = i < base.length && base[i] != null && base[i].signum() > 0 ? base[i] : BigInteger.ZERO;
            dbca$base[i] = b;
            // full starts equal to base so that a failure in the modifier service below still
            // leaves a complete, displayable array.
            dbca$full[i] = b; // default: no modifiers
        }
        try {
            // The context carries JRMCore's client-side State, State2, Race, power type and four
            // status effect flags, so the full values follow the current transformation.
            DBCAAttributeContext context = DBCAAttributeContext.fromPlayer(player).withTransformation(
                    JRMCoreH.State, JRMCoreH.State2, JRMCoreH.Race, JRMCoreH.Pwrtyp,
                    JRMCoreH.StusEfctsMe(5), JRMCoreH.StusEfctsMe(13),
                    JRMCoreH.StusEfctsMe(19), JRMCoreH.StusEfctsMe(20));
            dbca$attributeContext = context;
            // Only attributes with a positive base are sent to the service, and a null or
            // non-positive result is ignored, leaving full equal to base for that slot.
            for (int i = 0; i < DBCAAttribute.COUNT; i++) {
                if (dbca$base[i].signum() > 0) {
                    BigInteger f = DBCAFullAttributeService.getFullAttributeBig(player, DBCAAttribute.byId(i), context, false, dbca$base[i]);
                    if (f != null && f.signum() > 0) dbca$full[i] = f;
                }
            }
        } catch (Throwable ignored) {
            // modifier service not ready yet; leave full = base
        }
        // Stamped only after the arrays are filled, so a failed load on an earlier path never
        // marks stale data as current.
        dbca$dataTick = tick;
        dbca$dataValid = true;
    }

    /** Resolve the base attribute vector without losing big-int precision, trying each source in turn. */
    @Unique private BigInteger[] dbca$loadBaseBigs(EntityPlayer player) {
        // Source order is the network snapshot, then DBCAClientData.attrBI, then the NBT copy,
        // then JRMCore's int storage. A source is taken only when it has at least COUNT entries
        // and at least one positive value; an exception in any step moves on to the next source.
        try {
            com.zendarel.dbcadditions.network.DBCAClientAttributeState.Snapshot snapshot =
                    com.zendarel.dbcadditions.network.DBCAClientAttributeState.get(player.func_110124_au());
            if (snapshot != null && snapshot.attributes != null && snapshot.attributes.length >= DBCAAttribute.COUNT
                    && dbca$anyPositive(snapshot.attributes)) {
                // The source array itself is returned; refreshData copies its entries into the
                // cache arrays rather than keeping it.
                return snapshot.attributes;
            }
        } catch (Throwable ignored) {}
        try {
            if (DBCAClientData.attrBI != null && DBCAClientData.attrBI.length >= DBCAAttribute.COUNT
                    && dbca$anyPositive(DBCAClientData.attrBI)) {
                return DBCAClientData.attrBI;
            }
        } catch (Throwable ignored) {}
        try {
            BigInteger[] fromNbt = NBTPersistenceBig.loadBaseAttributesBI(player);
            if (fromNbt != null && fromNbt.length >= DBCAAttribute.COUNT && dbca$anyPositive(fromNbt)) {
                return fromNbt;
            }
        } catch (Throwable ignored) {}
        try {
            BigInteger[] legacy = dbca$legacyBaseBigs(player);
            // Even the last fallback must hold a positive value, otherwise null tells the caller
            // there is nothing worth drawing.
            return legacy != null && dbca$anyPositive(legacy) ? legacy : null;
        } catch (Throwable ignored) {
            return null;
        }
    }

    /** Fall back to JRMCore's int attribute storage. */
    @Unique private BigInteger[] dbca$legacyBaseBigs(EntityPlayer player) {
        try {
            // Arrays shorter than COUNT are rejected, and each entry is clamped at zero, so {-2,
            // 10, ...} becomes {0, 10, ...}.
            int[] legacy = JRMCoreH.PlyrAttrbts(player);
            if (legacy == null || legacy.length < DBCAAttribute.COUNT) {
                return null;
            }
            BigInteger[] out = new BigInteger[DBCAAttribute.COUNT];
            for (int i = 0; i < DBCAAttribute.COUNT; i++) {
                out[i] = BigInteger.valueOf(Math.max(0, legacy[i]));
            }
            return out;
        } catch (Throwable ignored) {
            return null;
        }
    }

    /** True when we have base attributes worth rendering this frame. */
    @Unique private boolean dbca$hasBigData(EntityPlayer player) {
        // Runs the whole source chain again, with the same acceptance rules as refreshData.
        return dbca$loadBaseBigs(player) != null;
    }

    /**
     * Null entries are skipped and an empty array reports false.
     */
    @Unique private static boolean dbca$anyPositive(BigInteger[] values) {
        for (BigInteger value : values) {
            if (value != null && value.signum() > 0) return true;
        }
        return false;
    }

    /**
     * Falls back to base when modifiers are not requested or full is not positive; both arrays
     * must already be filled by refreshData.
     */
    @Unique private BigInteger dbca$disp(int i, boolean useModified) {
        return (useModified && dbca$full[i].signum() > 0) ? dbca$full[i] : dbca$base[i];
    }

    /** JRMCore uses '&' colour markers; the MC font renderer uses the section sign. */
    @Unique private static String dbca$colorCodes(String s) { return s == null ? null : s.replace('&', '§'); }

    /** 5 for every full 100000000 of the attribute. */
    @Unique private static BigInteger dbca$speedIncrement(BigInteger attr) {
        // Null or non-positive input gives zero; otherwise integer division drops the remainder,
        // so 250,000,000 gives 2 × 5 = 10 and 99,999,999 gives 0.
        if (attr == null || attr.signum() <= 0) return BigInteger.ZERO;
        return attr.divide(new BigInteger("100000000")).multiply(BigInteger.valueOf(5));
    }

    /** GuiScreen's button list, read reflectively; the field lookup is cached. */
    @SuppressWarnings("unchecked")
    @Unique private List<GuiButton> dbca$buttons() {
        // Both field names are tried; the first one found is cached. If neither is found the cache
        // stays null, so the lookup is tried again on the next call.
        if (dbca$btnField == null) {
            Class<?> cls = GuiScreen.class;
            for (String name : new String[]{"buttonList", "field_146292_n"}) {
                try {
                    Field f = cls.getDeclaredField(name);
                    f.setAccessible(true);
                    dbca$btnField = f;
                    break;
                } catch (Throwable ignored) {}
            }
        }
        if (dbca$btnField == null) return null;
        try {
            return (List<GuiButton>) dbca$btnField.get(this);
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * Adds the stats page buttons (menu, shop, vanity, custom ones and the
     * attribute upgrade controls) to the screen's button list.
     */
    @Unique private boolean dbca$addStatsButtons() {
        // Without the button list nothing can be added, yet true is still returned so the page
        // renders.
        List<GuiButton> buttons = dbca$buttons();
        if (buttons == null) return true;
        GuiScreen gs = (GuiScreen) (Object) this;
        FontRenderer font = JRMCoreGuiScreen.field_146297_k.field_71466_p;
        // posX and posY are the screen centre; guiLeft and guiTop centre the 256 × 159 panel, the
        // same maths the renderer uses. For a 480 × 270 screen that gives guiLeft 112 and guiTop
        // 55.
        int posX = gs.field_146294_l / 2;
        int posY = gs.field_146295_m / 2;
        int guiLeft = (gs.field_146294_l - 256) / 2;
        int guiTop = (gs.field_146295_m - 159) / 2;
        if (JRMCoreH.isPowerTypeKi()) {
            String n = dbca$colorCodes(JRMCoreH.trl("jrmc", "Zenkai"));
            // Button width is the text width plus 8, and the button is centred on posX + 90.
            int nw = font.func_78256_a(n) + 8;
            buttons.add(new JRMCoreGuiButtons00(104, posX + 90 - nw / 2, posY + 55, nw, 20, n, 8046079));
        }
        if (JRMCoreH.isPowerTypeKi()) {
            JRMCoreClient.bars.showSE(posX / 2, guiTop - 34 - 1, 0, 0);
        }

        ((JRMCoreGuiScreen) (Object) this).menuButtons("CH");
        // The shop button needs a configured URL: the string must not contain "empty" and must
        // contain "ttp".
        if (!JRMCoreConfig.ssurl.contains("empty") && JRMCoreConfig.ssurl.contains("ttp")) {
            String s = ("Server Shop");
            int shopWidth = font.func_78256_a(s) + 8;
            buttons.add(new JRMCoreGuiButtons00(3099, guiLeft + 256 + 4, guiTop + 85, shopWidth, 20, s, 0));
        }

        // Right-side buttons all sit at guiLeft + 260; their tops work out to guiTop + 3 for
        // update vanity, guiTop + 24 for the vanity toggle, guiTop + 10, + 35, + 60 and + 85 for
        // the four translated buttons, and guiTop + 85 for the shop.
        if (!JRMCoreEH.aw && JRMCoreEH.dt && kdf >= 2000) {
            String s = ("Update vanity");
            int updateVanityWidth = font.func_78256_a(s) + 8;
            buttons.add(new JRMCoreGuiButtons00(3098, guiLeft + 256 + 4, guiTop + 85 - 40 - 42, updateVanityWidth, 20, s, 0));
        }
        if (JRMCoreEH.dt) {
            // The label follows JRMCoreEH.gk, reading "Hide own vanity" when it is set and "Show
            // own vanity" otherwise.
            String s = ((JRMCoreEH.gk ? ("Hide") : ("Show")) + " own vanity");
            int toggleVanityWidth = font.func_78256_a(s) + 8;
            buttons.add(new JRMCoreGuiButtons00(3097, guiLeft + 256 + 4, guiTop + 85 - 40 - 21, toggleVanityWidth, 20, s, 0));
        }

        String loja = dbca$colorCodes(JRMCoreH.trl("jrmc", "LojaWarriors"));
        int swLoja = font.func_78256_a(loja) + 8;
        buttons.add(new JRMCoreGuiButtons00(3096, guiLeft + 256 + 4, guiTop + 70 - 60, swLoja, 20, loja, 0));

        String formaCustom = dbca$colorCodes(JRMCoreH.trl("jrmc", "FormaCustom"));
        int swForma = font.func_78256_a(formaCustom) + 8;
        buttons.add(new JRMCoreGuiButtons00(6556, guiLeft + 256 + 4, guiTop + 75 - 40, swForma, 20, formaCustom, 0));

        String resetar = dbca$colorCodes(JRMCoreH.trl("jrmc", "Resetar"));
        int swResetar = font.func_78256_a(resetar) + 8;
        buttons.add(new JRMCoreGuiButtons00(6858, guiLeft + 256 + 4, guiTop + 80 - 20, swResetar, 20, resetar, 0));

        String cabelo = dbca$colorCodes(JRMCoreH.trl("jrmc", "Cabelo"));
        int swCabelo = font.func_78256_a(cabelo) + 8;
        buttons.add(new JRMCoreGuiButtons00(6757, guiLeft + 256 + 4, guiTop + 85, swCabelo, 20, cabelo, 0));

        if (!JRMCoreH.isPowerTypeKi() && !JRMCoreH.isPowerTypeChakra()) {
            // Outside Ki and Chakra only pwr 3 gets upgrade buttons: three rows, each enabled when
            // its CanUpgrade flag is set, AP is positive and the attribute is below the cap from
            // kqGW3Z. Rows start at dbca$saoUpgradeRow, giving tops of guiTop + 53, + 63 and + 73.
            if (pwr == 3) {
                final boolean c2 = JRMCoreH.StusEfctsMe(10) || JRMCoreH.StusEfctsMe(11);
                int upgradeRow = dbca$saoUpgradeRow();
                for (int j = 0; j < 3; j++) {
                    boolean b = CanUpgrade[j] && JRMCoreH.sao_ap > 0
                            && JRMCoreGuiScreen.kqGW3Z(c2) > JRMCoreH.PlyrAttrbts[j];
                    int ypos = guiTop + upgradeRow * 10 + 3 + j * 10;
                    buttons.add(new JRMCoreGuiButtonsA3(110 + j, guiLeft + 3, ypos, 10, 2, b));
                }
            }
        } else {
            // fz is true only while neither status effect 10 nor 11 is active; it and the
            // affordability, fusion and limit checks all gate every attribute button.
            final boolean fz = !JRMCoreH.StusEfctsMe(10) && !JRMCoreH.StusEfctsMe(11);
            final boolean c2 = JRMCoreH.StusEfctsMe(10) || JRMCoreH.StusEfctsMe(11);
            final boolean fused = JRMCoreH.isFused();
            final boolean en = dbca$upgradeAffordable();
            int headerRow = dbca$leftColumnHeaderRow();
            for (int i = 0; i < JRMCoreH.PlyrAttrbts.length; i++) {
                boolean notMaxed = true;
                try {
                    DBCAAttribute attribute = DBCAAttribute.byId(i);
                    BigInteger limit = attribute == null ? null : DBCAAttributeConfig.getLimits().get(attribute);
                    // A missing limit counts as maxed and disables the button, while an exception
                    // leaves notMaxed true.
                    notMaxed = limit != null && dbca$base[i].compareTo(limit) < 0;
                } catch (Throwable ignored) {}
                boolean b = CanUpgrade[i] && en && fz && !fused && notMaxed;
                // Same y formula as the hover boxes the renderer draws, so each box sits over its
                // button: with header row 8, attribute 0 is at guiTop + 83 and attribute 2 at
                // guiTop + 103.
                int ypos = guiTop + headerRow * 10 + 3 + i * 10;
                buttons.add(new JRMCoreGuiButtonsA3(110 + i, guiLeft + 3, ypos, 10, 2, b));
            }
            int ucRow = headerRow + DBCAAttribute.COUNT;
            // The extra always-enabled control sits one row below the last attribute, on the row
            // where the renderer writes the UC cost line.
            buttons.add(new JRMCoreGuiButtonsA3(-10, guiLeft + 7, guiTop + ucRow * 10 + 3, 10, 2, true));

            // Voice slider and its Ok button appear only for power type 2 while PtchVc is 0, to
            // the left of the panel.
            if (JRMCoreH.Pwrtyp == 2 && JRMCoreH.PtchVc == 0) {
                buttons.add(new JRMCoreGuiSlider00(196, guiLeft - 30, guiTop + 5 - 20, "", ptch, 1));
                buttons.add(new JRMCoreGuiButtons00(197, guiLeft - 30, guiTop + 5 + 130 - 20, 20, 20, "Ok", 0));
            }

        }
        return true;
    }
    /**
     * These rows must match the renderer: on the Ki and Chakra page the first attribute is drawn
     * on row 8, and on the SAO page the three hint boxes use row 5.
     */
    @Unique private int dbca$leftColumnHeaderRow() { return 8; }
    @Unique private int dbca$saoUpgradeRow() { return 5; }

    /**
     * TP cost for the current upgrade selection; the quantity comes from JRMCore's
     * mcu selector.
     */
    @Unique private BigInteger dbca$upgradeCost() {
        try {
            // The quantity comes from the mcu mode, and the cost is summed over the current base
            // attributes; any failure yields zero, which the page shows as the limit text and
            // which counts as affordable.
            BigInteger quantity = DBCAUpgradeMath.quantityBigForMode(mcu);
            return DBCAUpgradeCost.attributeUpgradeCostBigForSteps(dbca$base, quantity);
        } catch (Throwable ignored) {
            return BigInteger.ZERO;
        }
    }
    @Unique private boolean dbca$upgradeAffordable() {
        // Prefers the big TP value and falls back to JRMCore's int TP, each clamped at zero; 500
        // TP against a cost of 600 gives false.
        BigInteger tpBig = DBCAClientData.tpBig != null
                ? DBCAClientData.tpBig.max(BigInteger.ZERO) : BigInteger.valueOf(Math.max(0, JRMCoreH.curTP));
        return tpBig.compareTo(dbca$upgradeCost()) >= 0;
    }

    /** PvP damage percentage from JRMCore's info class, or null when unavailable. */
    @Unique private static Integer dbca$pvpDamagePct() {
        // The class and method are looked up by reflection on every call; any failure gives null
        // and the PvP row is simply not drawn.
        try {
            Class<?> c = Class.forName("RalveNor.JRMCore.info");
            return (Integer) c.getDeclaredMethod("getDamagePvp").invoke(null);
        } catch (ClassNotFoundException ignored) {
        } catch (Throwable ignored) {}
        return null;
    }

    /** Name of the selected custom form while it is active, or null. */
    @Unique private static String dbca$customFormName() {
        try {
            Class<?> c = Class.forName("RalveNor.JRMCore.customform.CustomFormManager");
            // The three fields are resolved together on first use and cached in the static fields
            // above.
            if (dbca$cfSelected == null) {
                dbca$cfSelected = c.getField("selected");
                dbca$cfActive = c.getField("active");
                dbca$cfName = dbca$cfSelected.getType().getField("name");
            }
            Object selected = dbca$cfSelected.get(null);
            // Only a selected form that is also active yields a name; its '&' markers become
            // section signs.
            if (selected == null || !dbca$cfActive.getBoolean(null)) return null;
            String name = (String) dbca$cfName.get(selected);
            return name == null ? null : name.replace("&", "§");
        } catch (ClassNotFoundException ignored) {
        } catch (Throwable ignored) {}
        return null;
    }

    // ==================== stats-page renderer ====================
    @Unique
    private void dbca$renderStatsScreen(EntityPlayer player, int x, int y) {
    	final GuiScreen gs = (GuiScreen)(Object)this;
    	final JRMCoreGuiScreen self = (JRMCoreGuiScreen)(Object)this;
        Minecraft mc = JRMCoreGuiScreen.field_146297_k;
        FontRenderer font = mc.field_71466_p;
        // Local copy of the shadowed pwr, so every branch below sees the same value for the whole
        // frame.
        byte pwr = this.pwr;
        // Row n is drawn at guiTop + 5 + 10·n.
        int row = 0;
        int posX = gs.field_146294_l / 2;
        int posY = gs.field_146295_m / 2;
        int xSize = 256;
        int ySize = 159;
        int guiLeft = (gs.field_146294_l - xSize) / 2;
        int guiTop = (gs.field_146295_m - ySize) / 2;
        GL11.glColor4f(1f, 1f, 1f, 1f);
        // SAO power type uses its own panel texture; every other type uses JRMCore's default
        // texture.
        ResourceLocation guiLocation = new ResourceLocation(JRMCoreH.isPowerTypeSAO() ? JRMCoreH.tjsaoc + ":gui.png" : JRMCoreGuiScreen.wish);

        mc.field_71446_o.func_110577_a(guiLocation);

        gs.func_73729_b(guiLeft, guiTop, 0, 0, xSize, ySize);
        if (pwr != 3) align(JRMCoreGuiScreen.field_110324_m);
        
        
        int gender = JRMCoreH.dnsGender(JRMCoreH.dns);
        String raceName = dbca$colorCodes(JRMCoreH.trl("jrmc", "Raca"));
        String Race = JRMCoreH.trl("jrmc", JRMCoreH.Races[JRMCoreH.Race]);
        String className = dbca$colorCodes("&3" + JRMCoreH.trl("jrmc", "Classe"));
        String Class = JRMCoreH.trl("jrmc", JRMCoreH.cl(JRMCoreH.Pwrtyp)[JRMCoreH.Class]);
        String ClassDesc = (JRMCoreH.trl("jrmc", JRMCoreGuiScreen.clDesc(JRMCoreH.Pwrtyp)[JRMCoreH.Class]));
        String Level = dbca$colorCodes("&3" + JRMCoreH.trl("jrmc", "Nivel"));
        String Stats = dbca$colorCodes("&3" + JRMCoreH.trl("jrmc", "Estatisticas"));
        String PowerRelease = dbca$colorCodes("&3" + JRMCoreH.trl("jrmc", "Poder"));
        String TRState = dbca$colorCodes("&3" + JRMCoreH.trl("jrmc", "Forma"));
        String TransNms = JRMCoreH.trl("jrmc", JRMCoreH.getTransformationName(JRMCoreH.Race, JRMCoreH.isPowerTypeChakra() ? 0 : (int) JRMCoreH.State, JRMCoreH.StusEfctsMe(17), JRMCoreH.StusEfctsMe(13), JRMCoreH.StusEfctsMe(19), JRMCoreH.StusEfctsMe(20)));
        String StatIncreaseDesc = (JRMCoreH.trl("jrmc", "StatIncreaseDesc"));
        String StatIncreaseDesc2 = (JRMCoreH.trl("jrmc", "StatIncreaseDesc2"));
        String StatIncreaseDesc3 = (JRMCoreH.trl("jrmc", "StatIncreaseDesc3"));
        String StatIncreaseDesc4 = (JRMCoreH.trl("jrmc", "StatIncreaseDesc4"));
        String StatIncreaseDesc5 = (JRMCoreH.trl("jrmc", "StatIncreaseDesc5"));
        String Attributes = dbca$colorCodes("&3" + JRMCoreH.trl("jrmc", "Atributos"));
        String TP = dbca$colorCodes("&3TP");
        String TrainingPoints = (JRMCoreH.trl("jrmc", "TrainingPoints"));
        String RequiredTP = (JRMCoreH.trl("jrmc", "RequiredTP"));
        String Alignment = dbca$colorCodes("&3" + JRMCoreH.trl("jrmc", "Alinhamento"));
        String AlignmentDesc = (JRMCoreH.trl("jrmc", "AlignmentDesc"));

        BigInteger sumBig = BigInteger.ZERO;
        for (int i = 0; i < DBCAAttribute.COUNT; i++) {
            // Each attribute adds the larger of its full and base value: base 100 with full 250
            // adds 250, and full below base adds base.
            sumBig = sumBig.add(dbca$full[i].max(dbca$base[i]));
        }
        BigInteger levelBig = com.zendarel.dbcadditions.utils.DBCAStatsScreenMath.levelFromSum(sumBig);
        // Computed in long so the product cannot overflow int; a cap of 1000 from kqGW3Z gives a
        // level cap sum of 30,000.
        long levelCapSum = JRMCoreGuiScreen.kqGW3Z(false) * 6L * 5L;
        boolean maxLevel = sumBig.compareTo(BigInteger.valueOf(levelCapSum)) >= 0;
        // Always in 1..5: a sum of 1234 needs 1 more, while 1235 shows 5, never 0.
        BigInteger nextTpBig = BigInteger.valueOf(5L).subtract(
                sumBig.remainder(BigInteger.valueOf(5L)));

        // row 0
        if (pwr != 3) {
            // Row 0 carries the level with its tooltip on the left and the release percentage on
            // the right; the row then skips a blank line so the Stats header lands on row 2 and
            // the right panel starts on row 3. On the SAO page this block is skipped and row stays
            // 0.
            drawDetails(Level + dbca$colorCodes(": &f") + dbca$colorCodes("&b") + com.zendarel.dbcadditions.utils.DBCANumberFormat.formatCompact(levelBig),
            JRMCoreH.cldgy + (maxLevel
            ? JRMCoreH.trl("jrmc", "LevelMax")
            : JRMCoreH.trl("jrmc", "LevelNext",
            JRMCoreH.cllr + nextTpBig.toString() + JRMCoreH.cldgy)), guiLeft + 5,
            guiTop + 5 + row * 10, x, y, font);

            font.func_78261_a(PowerRelease + ": "+dbca$colorCodes("&f")+JRMCoreH.curRelease+"%", guiLeft + 5 + 128, guiTop + 5 + row * 10, 0);
            row++;

            row++;
            font.func_78261_a(Stats, guiLeft + 5 + 128, guiTop + 5 + row * 10, 0);
            row++;
        }
        
        boolean divineStatus = DataUtils.divine(player);
        // Only for power type 1, st is true when any of these hold: a race other than 4 has State
        // or State2 non-zero; race 4 has State other than 4 or State2 non-zero; race 4 is at State
        // 4 or above with 100% release and positive arc reserve; status effect 12, 13, 19 or 20 is
        // on; or divine status.
        boolean st = (JRMCoreH.Pwrtyp == 1 && ((JRMCoreH.State != 0 || JRMCoreH.State2 != 0) && JRMCoreH.Race != 4 || (JRMCoreH.State != 4 || JRMCoreH.State2 != 0) && JRMCoreH.Race == 4 || JRMCoreH.Race == 4 && JRMCoreH.State >= 4 && JRMCoreH.curRelease == 100 && JRMCoreH.getArcRsrv() > 0 || JRMCoreH.StusEfctsMe(12) || JRMCoreH.StusEfctsMe(13) || JRMCoreH.StusEfctsMe(20) || JRMCoreH.StusEfctsMe(19) || divineStatus));        
        // Colour for changed stats: pink for divine status, green otherwise.
        String stc = dbca$colorCodes(divineStatus ? "&d" : "&a");
        
        boolean c2 = JRMCoreH.StusEfctsMe(10) || JRMCoreH.StusEfctsMe(11);
    	// True for any positive power type except 3; it decides whether STR, DEX and WIL show the
    	// modified value.
    	boolean transformedAttrs = JRMCoreH.Pwrtyp != 3 && JRMCoreH.Pwrtyp > 0;
        float wDex = JRMCoreH.weightPerc(1), wStr = JRMCoreH.weightPerc(0);
        // Either weight percentage below 0.9999 counts as carrying weight, which keeps float
        // rounding from triggering it.
        boolean hasWeight = (wStr < 0.9999F || wDex < 0.9999F);
        // For power type 1 with base STR 1000 and full 2500 the sheet shows 2500; CON, MND and SPI
        // always show base.
        BigInteger strDisp = dbca$disp(0, transformedAttrs);
        BigInteger dexDisp = dbca$disp(1, transformedAttrs);
        BigInteger conDisp = dbca$disp(2, false);
        BigInteger wilDisp = dbca$disp(3, transformedAttrs);
        BigInteger mndDisp = dbca$disp(4, false);
        BigInteger spiDisp = dbca$disp(5, false);
        if (JRMCoreH.isPowerTypeKi() || JRMCoreH.isPowerTypeChakra()) {
            // The right column is drawn first, from row 3, and returns the next free row, which is
            // where the PvP line goes.
            row = dbca$renderStatsPanel(player, pwr, x, y, font, guiLeft, guiTop, row, StatIncreaseDesc,
                    StatIncreaseDesc2, StatIncreaseDesc3, StatIncreaseDesc4, StatIncreaseDesc5,
            		st, stc, hasWeight, wStr, wDex, strDisp, dexDisp, conDisp, wilDisp, mndDisp, spiDisp);
            Integer pvpPct = dbca$pvpDamagePct();
            if (pvpPct != null) {
                drawDetails(JRMCoreH.cldg + "Dano pvp: " + JRMCoreH.cldr + pvpPct + "%",
                        JRMCoreH.cct((dbca$colorCodes(JRMCoreH.trl("jrmc", "desc10"))), Float.valueOf(pvpPct)),
                        guiLeft + 5 + 128, guiTop + 5 + row * 10, x, y, font);
            }
            // the left column starts again at row 1
            row = 1;
            // Same TP source and clamping as dbca$upgradeAffordable, so the displayed TP and the
            // button state agree.
            BigInteger tpBig = DBCAClientData.tpBig != null
                    ? DBCAClientData.tpBig.max(BigInteger.ZERO) : BigInteger.valueOf(Math.max(0, JRMCoreH.curTP));
            final String tpText = TP + dbca$colorCodes(": &f") + com.zendarel.dbcadditions.utils.DBCANumberFormat.formatCompact(tpBig);
            final String tpDesc = TrainingPoints + ",\n" + JRMCoreH.cct(RequiredTP, JRMCoreH.cllr + com.zendarel.dbcadditions.utils.DBCANumberFormat.formatCompact(dbca$upgradeCost()) + JRMCoreH.cldgy, "");
            drawDetails(tpText, tpDesc, guiLeft + 5, guiTop + 5 + row * 10, x, y, font);
            row++;
            String textRace = dbca$colorCodes("&3" + raceName + ": &f") + Race;
            font.func_78261_a(textRace, guiLeft + 5, guiTop + 5 + row * 10, 0);
            row++;
            // The icon sheet is bound only for the gender icon inside a push and pop, then the
            // panel texture is bound again for everything drawn after it.
            GL11.glPushMatrix();
            GL11.glColor4f(1, 1, 1, 1);
            ResourceLocation textureIcons = new ResourceLocation(JRMCoreH.tjjrmc + ":icons3.png");
            mc.field_71446_o.func_110577_a(textureIcons);
            // The gender icon: v = 7 × 16 = 112 when gender ≥ 1, otherwise 128. It uses row - 1
            // because the race row was already counted.
            gs.func_73729_b(guiLeft + 5 + font.func_78256_a(textRace), guiTop + 5 + (row - 1) * 10 - 3, 0, (8 - (gender >= 1 ? 1 : 0)) * 16, 16, 16);
            GL11.glPopMatrix();
            mc.field_71446_o.func_110577_a(guiLocation);

            // The form name is purple while effect 10 or 11 is on, dark green with effect 14 and
            // lgndb, otherwise dark gray; an active custom form replaces the whole line.
            String fullFormText = TRState + dbca$colorCodes(": &f")+((JRMCoreH.StusEfctsMe(10) || JRMCoreH.StusEfctsMe(11)) ? JRMCoreH.clpr : (JRMCoreH.StusEfctsMe(14) && JRMCoreH.lgndb()) ? JRMCoreH.cldg : JRMCoreH.cldgy) + TransNms;
            final String customForm = dbca$customFormName();
            if (customForm != null) {
                fullFormText = (TRState + ": " + dbca$colorCodes("&f") + customForm).replace("&8", "&f");
            }

            if (JGConfigDBCFormMastery.FM_Enabled && JRMCoreH.isPowerTypeKi()) {
                boolean isInKaioken = JRMCoreH.StusEfctsMe(5);

                int kaiokenID = JRMCoreH.getFormID("Kaioken", JRMCoreH.Race);
                double formLevel2 = JRMCoreH.getFormMasteryValue(JRMCoreClient.mc.field_71439_g, kaiokenID);
                // The second comma-separated field is read as the current form mastery; fewer than
                // two fields or a non-number throws, which sends the frame back to the original
                // page. "#.##" shows 2.5 as "2.5" and 1.0 as "1".
                String[] formData = JRMCoreH.getFormMasteryData().split(",");
                String currFormValue = formData[1];

                DecimalFormat format = new DecimalFormat("#.##");
                // The Kaioken mastery line is appended only while status effect 5 is active.
                drawDetails(fullFormText,
                        JRMCoreH.trl("jrmc", "mastery_desc").replace("@level", format.format(Double.parseDouble(currFormValue))) + (isInKaioken ? "\n" + JRMCoreH.trl("jrmc", "mastery_kaioken_desc").replace("@level", format.format(formLevel2)) : ""),
                        guiLeft + 5, guiTop + 5 + row * 10, x, y, font);
                row++;
            } else {
                font.func_78261_a(fullFormText, guiLeft + 5, guiTop + 5 + row * 10, 0);
                row++;
            }

            // Class is drawn on row 4 and alignment on row 5; row 6 is left blank, the Attributes
            // header goes on row 7 and the first attribute on row 8.
            drawDetails(className + ": " + JRMCoreH.cldgy + Class, ClassDesc, guiLeft + 5, guiTop + 5 + row * 10, x, y, font);
            String s = Alignment + ": " + JRMCoreH.algnCur(JRMCoreH.align);
            // The alignment tooltip shows the raw alignment value followed by a percent sign.
            final String s1 = JRMCoreH.cct(AlignmentDesc, JRMCoreH.align + "%", "");
            row++;
            drawDetails(s, s1, guiLeft + 5, guiTop + 5 + row * 10, x, y, font);
            row = row + 1;

            row++;
            font.func_78261_a(Attributes, guiLeft + 5, guiTop + 5 + row * 10, 0);
            row++;
            // Hover boxes over the upgrade buttons: the maxed notice takes precedence over the
            // form-block notice, and a row that is neither draws no box.
            boolean fz = !JRMCoreH.StusEfctsMe(10) && !JRMCoreH.StusEfctsMe(11);
            for (int j = 0; j < JRMCoreH.PlyrAttrbts.length; j++) {
                boolean notMaxed = true;
                try {
                    DBCAAttribute attribute = DBCAAttribute.byId(j);
                    BigInteger limit = attribute == null ? null : DBCAAttributeConfig.getLimits().get(attribute);
                    // notMaxed is true while the attribute is still under its limit.
                    // An absent limit reads as maxed, and an exception leaves it true.
                    notMaxed = limit != null && dbca$base[j].compareTo(limit) < 0;
                } catch (Throwable ignored) {}
                int ypos = guiTop + row * 10 + 3 + j * 10;
                String say = null;
                if (!notMaxed) say = JRMCoreH.cct(JRMCoreH.trl("jrmc", "AttributeMaxed"));
                else if (!fz) say = JRMCoreH.cct(JRMCoreH.trl("dbc", "cantupgradef"));
                if (say != null) drawDetails(say, guiLeft + 3, ypos + 1, 10, 10, x, y, font); 
            }

            // row is passed by value, so the attribute rows advance a copy and the caller's row
            // stays at the header + 1.
            dbca$renderAttributeRows(pwr, x, y, font, guiLeft, guiTop, row, st, stc, hasWeight, transformedAttrs,
                    strDisp, dexDisp, conDisp, wilDisp, mndDisp, spiDisp);
            // Advances past every attribute row, so the UC line lands on row 8 + COUNT, matching
            // the extra button placed at that row.
            row += DBCAAttribute.COUNT;
            BigInteger ucCost = dbca$upgradeCost();
            BigInteger quantity = DBCAUpgradeMath.quantityBigForMode(mcu);
            // A zero or negative cost shows the translated limit text; otherwise the cost and "
            // TP", plus " x" and the quantity only when more than one step is selected.
            final String startAttr = dbca$colorCodes(" &3UC: &b") + (ucCost.compareTo(BigInteger.ZERO) <= 0 ? dbca$colorCodes(JRMCoreH.trl("jrmc",
                            "Limitealcancado")) : com.zendarel.dbcadditions.utils.DBCANumberFormat.formatCompact(ucCost) + " TP" + (quantity.compareTo(BigInteger.ONE) > 0 ? " x" + com.zendarel.dbcadditions.utils.DBCANumberFormat.formatCompact(quantity) : ""));
            final String attrDesc = dbca$colorCodes(JRMCoreH.trl("jrmc", "Custoparaupgradedeatributo")) + "\n"
                    + com.zendarel.dbcadditions.utils.DBCANumberFormat.formatCompact(ucCost);
            drawDetails(startAttr, attrDesc, guiLeft + 15, guiTop + 5 + row * 10, x, y, font);
            row++;
            // Voice label is shown under the same condition as the slider, just above it at the
            // left of the panel.
            if (pwr == 2 && JRMCoreH.PtchVc == 0) {
                font.func_78261_a(JRMCoreH.trl("jrmc", "Voice"), guiLeft - 30, guiTop + 5 - 30, JRMCoreH.techNCCol[1]);
            }
        } else if (pwr == 3) {
        	// SAO layout when pwr is 3; any other power type outside Ki and Chakra uses the
        	// generic two-row layout.
        	dbca$renderSaoBranch(player, x, y, font, guiLeft, guiTop, row, Level, Stats, Attributes, RequiredTP, st, c2, strDisp, dexDisp, conDisp);
        } else {
        	dbca$renderGenericBranch(player, x, y, font, guiLeft, guiTop, row, StatIncreaseDesc, strDisp, conDisp);
        }
    }
    @Unique private static String dbca$realDamageLine(BigInteger real) {
        // Null or non-positive values add nothing; otherwise a new line starts with the gold
        // "Real:" label and the full tooltip value.
        return real == null || real.signum() <= 0 ? "" : "\n" + dbca$colorCodes("&6Real: &f")
                + com.zendarel.dbcadditions.utils.DBCANumberFormat.formatTooltipValue(real);
    }

    @Unique private static BigInteger dbca$primaryStat(EntityPlayer player, StatType type) {
        // Null from StatManager reads as zero, and negative values are clamped to zero.
        BigInteger value = StatManager.getStat(player, type);
        return value == null ? BigInteger.ZERO : value.max(BigInteger.ZERO);
    }

    @Unique private String dbca$sourceStatColor(int attribute, boolean st, String stc) {
        // Only attributes 0, 1 and 3 can take the changed colour; they get stc when st is set or
        // full differs from base, and every other case gets cldr.
        if (attribute != 0 && attribute != 1 && attribute != 3) return JRMCoreH.cldr;
        boolean changed = dbca$full[attribute] != null && dbca$base[attribute] != null
                && dbca$full[attribute].compareTo(dbca$base[attribute]) != 0;
        return st || changed ? stc : JRMCoreH.cldr;
    }

    /** Colour by magnitude: gray (none), white, green, yellow, red, gold. */
    @Unique private static String dbca$tierColor(BigInteger value) {
        // Null or non-positive is gray; from there the thresholds are checked top down, so
        // 5,000,000 is yellow and 20,000 is green.
        if (value == null || value.signum() <= 0) return dbca$colorCodes("&7");
        if (value.compareTo(new BigInteger("1000000000000")) >= 0) return dbca$colorCodes("&6"); // 1T
        if (value.compareTo(new BigInteger("1000000000")) >= 0) return dbca$colorCodes("&c");     // 1B
        if (value.compareTo(new BigInteger("1000000")) >= 0) return dbca$colorCodes("&e");        // 1M
        if (value.compareTo(new BigInteger("10000")) >= 0) return dbca$colorCodes("&a");          // 10K
        return dbca$colorCodes("&f");
    }

    @Unique
    private void dbca$renderAttributeRows(byte pwr, int x, int y, FontRenderer font, int guiLeft, int guiTop, int row, boolean st, String stc, boolean hasWeight, boolean transformedAttrs, BigInteger strDisp, BigInteger dexDisp, BigInteger conDisp, BigInteger wilDisp, BigInteger mndDisp, BigInteger spiDisp) {
		// race and Class index the configured race multiplier table below, together with the
		// attribute index j.
		int race = JRMCoreH.Race, Class = JRMCoreH.Class;
		String multiLabel = dbca$colorCodes(JRMCoreH.trl("jrmc", "Multiplicadorderacaeclasse"));
		EntityPlayer player = JRMCoreClient.mc.field_71439_g;
        boolean divineStatus = DataUtils.divine(player);
        boolean legendaryStatus = DataUtils.legendary(player);
        // The mind bonus is read once per call and applies to STR, DEX and WIL only.
        BigDecimal mindBonusPercent = DBCAFullAttributeService.mindUnleashedBonusPercent(player);
        String mindBonusText = dbca$formatMindBonus(mindBonusPercent);
		
        // Row j = 0 uses the passed row and each later one pre-increments it, giving rows row to row + 5.
        for (int j = 0; j < DBCAAttribute.COUNT; j++) {
            // STR, DEX and WIL show the form-scaled value; CON, MND and SPI show the base.
            final boolean useFull = transformedAttrs && (j == 0 || j == 1 || j == 3);
            final BigInteger shown = dbca$disp(j, useFull);
            final String
                    name,
                    descKey;
            final boolean descPrefixName;
            switch (j) {
                case 0:
                    name = "STR";
                    descKey = "STRAumentaodanocorpoacorpo";
                    descPrefixName = false;
                    break;
                case 1:
                    name = "DEX";
                    descKey = "AumentaaDefesaeaVelocidade";
                    descPrefixName = true;
                    break;
                case 2:
                    name = "CON";
                    descKey = "AumentaaVidaeStamina";
                    descPrefixName = true;
                    break;
                case 3:
                    name = "WIL";
                    descKey = "aumentaoseudanocomataquesqueenvolvamki";
                    descPrefixName = true;
                    break;
                case 4:
                    name = "MND";
                    descKey = "Naonecessarionaoupe";
                    descPrefixName = false;
                    break;
                default:
                    name = "SPI";
                    descKey = "AumentaoSeuKiMaximo";
                    descPrefixName = true;
                    break;
            }
            // Only STR, DEX and WIL can count as modified; CON, MND and SPI always show plain base
            // values.
            final boolean formScaledAttribute = j == 0 || j == 1 || j == 3;
            final boolean coloredSt = formScaledAttribute && st;
            final boolean modified = formScaledAttribute && dbca$full[j].compareTo(dbca$base[j]) != 0;
            // Colour of the value on the row: pink for divine, then green for legendary, otherwise
            // aqua.
            String attributeValueColor = dbca$colorCodes("&b");
            if (formScaledAttribute && divineStatus) {
                attributeValueColor = dbca$colorCodes("&d");
            } else if (formScaledAttribute && legendaryStatus) {
                attributeValueColor = dbca$colorCodes("&a");
            }
            final String valueColor;
            // Colour of the modified value in the tooltip: the same divine and legendary order,
            // then red when nothing changed and st is off, else stc.
            if (formScaledAttribute && divineStatus) {
                valueColor = dbca$colorCodes("&d");
            } else if (formScaledAttribute && legendaryStatus) {
                valueColor = dbca$colorCodes("&a");
            } else if (!modified && !coloredSt) {
                valueColor = dbca$colorCodes("&c");
            } else {
                valueColor = stc;
            }

            final String multiText = DBCAFullAttributeService.activeFormMultiplierText(
                    player, j, dbca$attributeContext, dbca$base[j]);
            String valueSuffix;
            // The weight penalty on STR and DEX takes precedence over the form multiplier text;
            // the mind bonus is appended after either one.
            if (hasWeight && (j == 0 || j == 1)) {
            	valueSuffix = JRMCoreH.cllr + " -" + ((int)JRMCoreH.WeightOn);
            } else if (!multiTextIsEmpty(multiText)) {
                final String multiplierColor = divineStatus ? "&d" : legendaryStatus ? "&a" : "&6";
                valueSuffix = dbca$colorCodes(" " + multiplierColor + "(x" + multiText + ")");
            } else {
                valueSuffix = "";
            }

            final boolean mindBuffed = mindBonusPercent.signum() > 0
                    && (j == 0 || j == 1 || j == 3);
            if (mindBuffed) {
                valueSuffix += dbca$colorCodes(" &a+" + mindBonusText + "% MU");
            }

            final String startAttr = dbca$colorCodes("&3" + name + " &8» ") + attributeValueColor
                    + com.zendarel.dbcadditions.utils.DBCANumberFormat.formatAttribute(shown) + valueSuffix;
            String attrOrig = "";
            // The Modified block appears only when something changed, and lists the shown value,
            // the mind bonus if any, and the original base value.
            if (coloredSt || modified || mindBuffed) {
                attrOrig = dbca$colorCodes(JRMCoreH.trl("jrmc", "Modificado")) + ": " + valueColor
                        + com.zendarel.dbcadditions.utils.DBCANumberFormat.formatTooltipValue(shown) + "\n"
                        + (mindBuffed ? dbca$colorCodes("&aMind Unleashed: +") + mindBonusText + "%\n" : "")
                        + JRMCoreH.cldgy + "Original: " + JRMCoreH.cldr
                        + com.zendarel.dbcadditions.utils.DBCANumberFormat.formatTooltipValue(dbca$base[j]) + "\n";
            }
            // Tooltip order: exact value, modified block, the translated description (prefixed
            // with the name for some rows), the race and class multiplier from config, then the
            // target's bonus description.
            final String attrDesc = com.zendarel.dbcadditions.utils.DBCANumberFormat.formatTooltipValue(shown) + "\n"
                    + attrOrig + (descPrefixName ? name + " " : "")
                    + dbca$colorCodes(JRMCoreH.trl("jrmc", descKey))
                    + "\n  " + multiLabel + ": "
                    + JGConfigRaces.CONFIG_RACES_ATTRIBUTE_MULTI[race][Class][j]
                    + ((JRMCoreGuiScreen)(Object)this).getAttributeBonusDescription(j);
            final String exactMultiplier = DBCAFullAttributeService.activeFormMultiplierExactText(
                    player, j, dbca$attributeContext, dbca$base[j]);
            // The exact form multiplier line is added only when the service returns non-empty
            // text.
            String desc_1 = multiTextIsEmpty(exactMultiplier) ? attrDesc
                    : attrDesc + "\n" + dbca$colorCodes("&6Form multiplier: x") + exactMultiplier;
            if (j == DBCAAttribute.STR.getId()) {
                // STR alone gets an extra gray line with the racial multiplier diagnostic when the
                // service provides one.
                String racialConfig = DBCAFullAttributeService.jrmCoreRacialMultiplierDiagnostic(dbca$attributeContext, j);
                if (racialConfig != null) {
                    desc_1 = desc_1 + "\n" + dbca$colorCodes("&7" + racialConfig);
                }
            }
            drawDetails(startAttr, desc_1, guiLeft + 15, guiTop + 5 + (j == 0 ? row : ++row) * 10, x, y, font);
        }
    }
    @Unique private static boolean multiTextIsEmpty(String multiText) {
        return multiText == null || multiText.isEmpty();
    }

    @Unique private static String dbca$formatMindBonus(BigDecimal value) {
        if (value == null) return "0";
        // Truncates to two decimals, then drops trailing zeros: 12.345 gives "12.34", 0.10 gives
        // "0.1", and 100 gives "100" because toPlainString avoids exponent form.
        return value.setScale(2, RoundingMode.DOWN).stripTrailingZeros().toPlainString();
    }


    @Unique
    private void dbca$renderSaoBranch(EntityPlayer player, int x, int y, FontRenderer font, int guiLeft, int guiTop, int row, String Level, String Stats, String Attributes, String RequiredTP, boolean st, boolean c2, BigInteger strDisp, BigInteger dexDisp, BigInteger conDisp) {
        // The SAO helpers take int, so the big values are clamped into int range first.
        int STR = dbca$toLegacyInt(strDisp);
        int DEX = dbca$toLegacyInt(dexDisp);
        int CON = dbca$toLegacyInt(conDisp);
        ItemStack held = JRMCoreGuiScreen.field_146297_k.field_71439_g.func_71045_bC();
        int weapDam = JRMCoreHSAC.getWeaponDamage(held, STR), STRwb = JRMCoreHSAC.getWeaponBonus(held, 0), AGIwb = JRMCoreHSAC.getWeaponBonus(held, 1), requires = JRMCoreHSAC.getWeaponStatName(held, "requires"), attackMin = JRMCoreHSAC.getWeaponStatName(held, "attackMin"), attackMax = JRMCoreHSAC.getWeaponStatName(held, "attackMax"), attackMinOrg = attackMin, attackMaxOrg = attackMax;
        // A weapon whose requirement is positive and met gets its listed range scaled by STR plus
        // bonus and DEX; otherwise a held item's damage comes from its attribute modifiers.
        if (requires > 0 && requires <= STR && held != null) {
            attackMin = (int)JRMCoreHSAC.getDamage(attackMin, STR + STRwb, DEX);
            attackMax = (int)JRMCoreHSAC.getDamage(attackMax, STR + AGIwb, DEX);
        } else if (held != null) {
            int d1 = 0;
            if (held.func_77973_b() instanceof ItemSword) {
                // Swords start at 4; additive modifiers add their amount, the other two operations
                // add the amount × 100, and a negative amount negates the running total after it
                // is added. A sword with one additive modifier of 3 gives d1 7, so the range reads
                // 8-9.
                d1 = 4;
            }
            Multimap multimap = held.func_111283_C();
            if (!multimap.isEmpty()) {
                for (Object entryObj : multimap.entries()) {
                    Map.Entry entry = (Map.Entry) entryObj;
                    AttributeModifier attributemodifier = (AttributeModifier)entry.getValue();
                    double d0 = attributemodifier.func_111164_d();
                    // For a modifier with the fixed UUID given here, enchantment damage against
                    // undefined creatures is added to its amount first.
                    if (attributemodifier.func_111167_a().equals(UUID.fromString("CB3F55D3-645C-4F38-A497-9C13A33DB5CF"))) {
                        d0 += (double)EnchantmentHelper.func_152377_a(held, EnumCreatureAttribute.UNDEFINED);
                    }
                    if (attributemodifier.func_111169_c() != 1 && attributemodifier.func_111169_c() != 2) {
                        d1 += (int)d0;
                    } else {
                        d1 += (int)(d0 * 100.0);
                    }
                    if (d0 < 0.0) {
                        d1 = (int)(d1 * -1.0);
                    }
                }
            }
            attackMin = 1 + d1;
            attackMax = 2 + d1;
        } else {
            // Empty hand shows the default 1-2 range.
            attackMin = 1;
            attackMax = 2;
        }
        // Level 255 or above shows the max text instead of the EXP needed.
        boolean max = JRMCoreH.sao_level >= 255;
        drawDetails(Level + ": " + JRMCoreH.cldgy + JRMCoreH.sao_level,
                JRMCoreH.cldgy + (max ? JRMCoreH.trl("jrmc", "LevelMax") : ("You need "
                + JRMCoreH.SAOexpNeeded(JRMCoreH.sao_level, JRMCoreH.sao_exp) + " to Level up")), guiLeft + 5,
                guiTop + 5 + row * 10, x, y, font);
        drawDetails("AreaLevel: " + JRMCoreHSAC.SAO_getLvlBasedOnDrop(JRMCoreClient.mc.field_71439_g),
                "Current Level of an Area and mobs are probably around this level.", guiLeft + 5 + 128,
                guiTop + 5 + row * 10, x, y, font);
        
        final String saostat = "EXP: " + JRMCoreH.cldgy + JRMCoreH.sao_exp + "/"
                + JRMCoreH.SAOexpNeeded(JRMCoreH.sao_level, JRMCoreH.sao_exp);
        final String desc = JRMCoreH.trl("saoc", "expDesc");
        // Pre-increment puts EXP on row 1 and COL on row 2; row then jumps to 4 for the two
        // headers, and the damage row goes on row 5.
        drawDetails(saostat, desc, guiLeft + 5, guiTop + 5 + ++row * 10, x, y, font);
        final String saostat2 = "COL: " + JRMCoreH.cldgy + JRMCoreH.sao_col;
        final String desc2 = JRMCoreH.trl("saoc", "colDesc");
        drawDetails(saostat2, desc2, guiLeft + 5, guiTop + 5 + ++row * 10, x, y, font);
        row = row + 2;
        font.func_78261_a(Attributes, guiLeft + 5, guiTop + 5 + row * 10, 0);
        font.func_78261_a(Stats, guiLeft + 5 + 128, guiTop + 5 + row * 10, 0);
              
        int inc = (int)JRMCoreH.statInc[JRMCoreH.Pwrtyp][0];
        int j = 0;
        String statNam = JRMCoreH.trl("saoc", JRMCoreH.attrStat[JRMCoreH.Pwrtyp][0]);
        String Stat = (JRMCoreH.cldgy + statNam + ": " + JRMCoreH.cldr + attackMin + "-" + attackMax);
        String statAttr = "STR";
        // The tooltip shows the weapon's listed range before scaling.
        String s = JRMCoreH.cct((JRMCoreH.trl("saoc", "StatIncreaseDescStr") + JRMCoreH.cldgy + "/nSAOC weapon damage " + JRMCoreH.cldr + attackMinOrg + "-" + attackMaxOrg), statAttr, inc);
        drawDetails(Stat, s, guiLeft + 5 + 128, guiTop + 5 + ++row * 10, x, y, font);
        // Three hover boxes over the SAO upgrade buttons on row 5, using the same y formula as the
        // buttons, each showing the required TP.
        for (j = 0; j < 3; j++) {
            JRMCoreH.attrCst(JRMCoreH.PlyrAttrbts, 0);
            int ypos = guiTop + row * 10 + 3 + j * 10;
            final String say = JRMCoreH.cct(RequiredTP,JRMCoreH.cllr + JRMCoreH.attrCst(JRMCoreH.PlyrAttrbts, 0) + JRMCoreH.cldgy, "");
            drawDetails(say, guiLeft + 3, ypos + 1, 10, 10, x, y, font);
   
        }

        // STR shares row 5 with the damage line; the weapon bonus is appended only when positive.
        String startAttr = JRMCoreH.cldgy + "STR: " + JRMCoreH.cldr + com.zendarel.dbcadditions.utils.DBCANumberFormat.formatAttribute(strDisp) + (STRwb > 0 ? JRMCoreH.clgd + " +" + STRwb : "");
        String AttrDesc = JRMCoreH.trl("saoc", JRMCoreH.attrDsc[JRMCoreH.Pwrtyp][0]);
        drawDetails(startAttr, AttrDesc, guiLeft + 5 + 10, guiTop + 5 + row * 10, x, y, font);
        // VIT stat on row 6 beside AGI; the VIT attribute follows on row 7, and the AP line on row
        // 8 appears only while AP is positive.
        BigInteger statBig = DBCAStatsScreenMath.statBig(player, 2, JRMCoreH.Pwrtyp, 2, conDisp, JRMCoreH.Race, JRMCoreH.Class, 0f);
        inc = (int)JRMCoreH.statInc[JRMCoreH.Pwrtyp][2];
        statNam = JRMCoreH.trl("saoc", JRMCoreH.attrStat[JRMCoreH.Pwrtyp][2]);
        Stat = (JRMCoreH.cldgy + statNam + ": " + JRMCoreH.cldr + com.zendarel.dbcadditions.utils.DBCANumberFormat.formatSheetValue(statBig));
        statAttr = "VIT";
        drawDetails(Stat, JRMCoreH.cct((JRMCoreH.trl("saoc", "StatIncreaseDescVit")), statAttr, (Integer)inc), guiLeft + 5 + 128, guiTop + 5 + ++row * 10, x, y, font);

        
        startAttr = JRMCoreH.cldgy + "AGI: " + JRMCoreH.cldr + com.zendarel.dbcadditions.utils.DBCANumberFormat.formatAttribute(dexDisp) + (AGIwb > 0 ? JRMCoreH.clgd + " +" + AGIwb : "");
        AttrDesc = JRMCoreH.trl("saoc", JRMCoreH.attrDsc[JRMCoreH.Pwrtyp][1]);
        drawDetails(startAttr, AttrDesc, guiLeft + 5 + 10, guiTop + 5 + row * 10, x, y, font);
        
        startAttr = JRMCoreH.cldgy + "VIT: " + JRMCoreH.cldr + com.zendarel.dbcadditions.utils.DBCANumberFormat.formatAttribute(conDisp);
        AttrDesc = JRMCoreH.trl("saoc", JRMCoreH.attrDsc[JRMCoreH.Pwrtyp][2]);
        drawDetails(startAttr, AttrDesc, guiLeft + 5 + 10, guiTop + 5 + ++row * 10, x, y, font);
        row++;
        startAttr = JRMCoreH.sao_ap + JRMCoreH.cldgy + " AP";
        AttrDesc = JRMCoreH.trl("saoc", "AtrPoints");
        if (JRMCoreH.sao_ap > 0)
            drawDetails(startAttr, AttrDesc, guiLeft + 5 + 10, guiTop + 5 + row * 10, x, y, font);
	}


    @Unique
    private void dbca$renderGenericBranch(EntityPlayer player, int x, int y, FontRenderer font, int guiLeft, int guiTop, int row, String statIncDesc, BigInteger strDisp, BigInteger conDisp) {
        int race = JRMCoreH.Race, Class = JRMCoreH.Class;
        // Two lines only: the STR stat and attribute on the passed row, then CON on the next; the
        // stat values get no extra bonus.
        BigInteger stat = com.zendarel.dbcadditions.utils.DBCAStatsScreenMath.statBig(
                player, 0, JRMCoreH.Pwrtyp, 0, strDisp, race, Class, 0f);
        float inc = JRMCoreH.statInc[JRMCoreH.Pwrtyp][0];
        String statNam = JRMCoreH.trl("jrmc", JRMCoreH.attrStat[JRMCoreH.Pwrtyp][0]);
        String Stat = (JRMCoreH.cldgy + statNam + ": " + JRMCoreH.cldr + com.zendarel.dbcadditions.utils.DBCANumberFormat.formatSheetValue(stat));
        String statAttr = "STR";
        drawDetails(Stat, JRMCoreH.cct(statIncDesc, statAttr, inc), guiLeft + 5 + 128, guiTop + 5 + row * 10, x, y, font);
        String startAttr = JRMCoreH.cldgy + "STR: " + JRMCoreH.cldr + com.zendarel.dbcadditions.utils.DBCANumberFormat.formatAttribute(strDisp);
        String AttrDesc = JRMCoreH.trl("jrmc", JRMCoreH.attrDsc[JRMCoreH.Pwrtyp][0]);
        drawDetails(startAttr, AttrDesc, guiLeft + 5, guiTop + 5 + row * 10, x, y, font);
        row++;

        stat = com.zendarel.dbcadditions.utils.DBCAStatsScreenMath.statBig(
                player, 2, JRMCoreH.Pwrtyp, 2, conDisp, race, Class, 0f);
        inc = JRMCoreH.statInc[JRMCoreH.Pwrtyp][2];
        statNam = JRMCoreH.trl("jrmc", JRMCoreH.attrStat[JRMCoreH.Pwrtyp][2]);
        Stat = (JRMCoreH.cldgy + statNam + ": " + JRMCoreH.cldr + com.zendarel.dbcadditions.utils.DBCANumberFormat.formatSheetValue(stat));
        statAttr = "CON";
        drawDetails(Stat, JRMCoreH.cct(statIncDesc, statAttr, inc), guiLeft + 5 + 128, guiTop + 5 + row * 10, x, y, font);
        startAttr = JRMCoreH.cldgy + "CON: " + JRMCoreH.cldr + com.zendarel.dbcadditions.utils.DBCANumberFormat.formatAttribute(conDisp);
        AttrDesc = JRMCoreH.trl("jrmc", JRMCoreH.attrDsc[JRMCoreH.Pwrtyp][2]);
        drawDetails(startAttr, AttrDesc, guiLeft + 5, guiTop + 5 + row * 10, x, y, font);
	}

    @Unique
    private static int dbca$toLegacyInt(BigInteger value) {
        // Null or non-positive gives 0 and anything above Integer.MAX_VALUE is capped, so
        // 3,000,000,000 becomes 2,147,483,647.
        if (value == null || value.signum() <= 0) return 0;
        return value.compareTo(BigInteger.valueOf(Integer.MAX_VALUE)) > 0
                ? Integer.MAX_VALUE : value.intValue();
    }

    // ==================== stats column (right side) ====================
    @Unique
    private int dbca$renderStatsPanel(EntityPlayer player, byte pwr, int x, int y, FontRenderer font, int guiLeft, int guiTop, int row, String desc1, String desc2, String desc3, String desc4, String desc5, boolean st, String stc, boolean hasWeight, float wStr, float wDex, BigInteger strDisp, BigInteger dexDisp, BigInteger conDisp, BigInteger wilDisp, BigInteger mndDisp, BigInteger spiDisp) {
		// Chakra bonus is skill level × 0.04 plus State × 0.25, so level 5 at State 2 gives 0.7;
		// it feeds only the STR and DEX stats.
		float ncbonus = 0f;
		boolean isPowerTypeChakra = JRMCoreH.isPowerTypeChakra();
		if (isPowerTypeChakra){
			int ta = JRMCoreH.SklLvl(0, 2, JRMCoreH.PlyrSkills);
			ncbonus = (float)ta*0.04f+JRMCoreH.State*0.25F;
		}

		int race = JRMCoreH.Race, Class = JRMCoreH.Class;
		int release = (int)JRMCoreH.curRelease;
		boolean isPowerTypeKi = JRMCoreH.isPowerTypeKi();

		// The spirit stat is the scale base for the skill bonuses below.
		BigInteger statSPIbig = com.zendarel.dbcadditions.stats.StatManager.computeStatBI(player, 5, JRMCoreH.Pwrtyp, 5, spiDisp, race, Class, JRMCoreH.SklLvl_KiBs(pwr));
		// Ki users add a melee bonus from skill 12, scaled by the spirit stat and release; every
		// other type adds zero.
		BigInteger kiSkillBonus = isPowerTypeKi ? com.zendarel.dbcadditions.utils.DBCAStatsScreenMath.skillOutputBig(JRMCoreH.SklLvl(12), 0.0025, statSPIbig, release) : BigInteger.ZERO;
		BigInteger stat = com.zendarel.dbcadditions.stats.StatManager.computeStatBI(player, 0, JRMCoreH.Pwrtyp, 0, strDisp, race, Class, ncbonus);
		float inc = JRMCoreH.statInc(JRMCoreH.Pwrtyp, 0, 1, race, Class, 0f);
		String statNam = JRMCoreH.trl("jrmc", JRMCoreH.attrStat[JRMCoreH.Pwrtyp][0]);

		// Release and strength weight are applied to the stat, the skill bonus is added and the
		// total rounded; a server-sent melee value replaces the whole result when present.
		BigDecimal curAtrBD = com.zendarel.dbcadditions.utils.DBCAStatsScreenMath.curAtr(stat, release, wStr);
		BigInteger out = com.zendarel.dbcadditions.utils.DBCAStatsScreenMath.roundBI(curAtrBD.add(new BigDecimal(kiSkillBonus)));
        if (DBCAClientData.meleeFistDamage != null) {
            out = DBCAClientData.meleeFistDamage;
        }
		String statRow = dbca$colorCodes("&3") + statNam + ": " + dbca$sourceStatColor(0, st, stc) + com.zendarel.dbcadditions.utils.DBCANumberFormat.formatSheetValue(out);
		// Weight reduction is shown as 100 minus the percentage kept: wStr 0.75 reads 25%.
		Object statAttr = JRMCoreH.attrNms(JRMCoreH.Pwrtyp, 0), statAttrW = hasWeight ? "\n" + JRMCoreH.cldgy + JRMCoreH.trl("jrmc", "weightreduction") + ": " + JRMCoreH.cllr + (int)(100f - wStr*100f) + "%" : "";
		// Post-increment draws on the current row and then advances.
		drawDetails(statRow, JRMCoreH.cct(desc1 + desc2 + (kiSkillBonus.signum() > 0 ? desc4 : ""), statAttr, inc, com.zendarel.dbcadditions.utils.DBCANumberFormat.formatTooltipValue(out), 0, com.zendarel.dbcadditions.utils.DBCANumberFormat.formatTooltipValue(kiSkillBonus)) + statAttrW + dbca$realDamageLine(out), guiLeft + 5 + 128, guiTop + 5 + row++ * 10, x, y, font);

		// DEX uses skill 11 at twice the melee factor; passive is the current DEX value times
		// StatPasDef percent, so StatPasDef 50 makes it half.
		kiSkillBonus = isPowerTypeKi ? com.zendarel.dbcadditions.utils.DBCAStatsScreenMath.skillOutputBig(JRMCoreH.SklLvl(11), 0.005, statSPIbig, release) : BigInteger.ZERO;
		stat = com.zendarel.dbcadditions.stats.StatManager.computeStatBI(player, 1, JRMCoreH.Pwrtyp, 1, dexDisp, race, Class, ncbonus);
		inc = JRMCoreH.statInc(JRMCoreH.Pwrtyp, 1, 1, race, Class, 0f);
		statNam = JRMCoreH.trl("jrmc", JRMCoreH.attrStat[JRMCoreH.Pwrtyp][1]);
		curAtrBD = com.zendarel.dbcadditions.utils.DBCAStatsScreenMath.curAtr(stat, release, wDex);
		final BigDecimal pasCompBD = curAtrBD.multiply(java.math.BigDecimal.valueOf(JRMCoreConfig.StatPasDef * 0.01f));
		BigInteger pasComp = com.zendarel.dbcadditions.utils.DBCAStatsScreenMath.roundBI(pasCompBD);
		// Defense is the rounded current value plus the skill bonus; a server value overrides it,
		// clamped at zero.
		BigInteger defOut = com.zendarel.dbcadditions.utils.DBCAStatsScreenMath.roundBI(curAtrBD).add(kiSkillBonus);
		if (DBCAClientData.defenseCombat != null) {
			defOut = DBCAClientData.defenseCombat.max(BigInteger.ZERO);
		}
		statRow = dbca$colorCodes("&3") + statNam + ": " + dbca$sourceStatColor(1, st, stc) + com.zendarel.dbcadditions.utils.DBCANumberFormat.formatSheetValue(defOut);
		statAttr = JRMCoreH.attrNms(JRMCoreH.Pwrtyp, 1);
		statAttrW = hasWeight ? "\n" + JRMCoreH.cldgy + JRMCoreH.trl("jrmc", "weightreduction") + ": " + JRMCoreH.cllr + (int)(100f - wDex*100f) + "%" : "";
		// Defense is drawn without advancing; the passive line then goes on the next row, 5 px
		// further right, and the row advances again afterwards.
		drawDetails(statRow, JRMCoreH.cct(desc1 + desc2 + desc3 + (kiSkillBonus.signum() > 0 ? desc4 : ""), statAttr, inc, com.zendarel.dbcadditions.utils.DBCANumberFormat.formatTooltipValue(defOut), com.zendarel.dbcadditions.utils.DBCANumberFormat.formatTooltipValue(pasComp), com.zendarel.dbcadditions.utils.DBCANumberFormat.formatTooltipValue(kiSkillBonus)) + statAttrW + dbca$realDamageLine(defOut), guiLeft + 5 + 128, guiTop + 5 + row * 10, x, y, font);
		statNam = JRMCoreH.trl("jrmc", "Passive");
		// Passive adds the skill bonus before rounding; a server value overrides it, clamped at
		// zero.
		BigInteger passiveOut = com.zendarel.dbcadditions.utils.DBCAStatsScreenMath.roundBI(pasCompBD.add(new BigDecimal(kiSkillBonus)));
		if (DBCAClientData.passiveCombat != null) {
			passiveOut = DBCAClientData.passiveCombat.max(BigInteger.ZERO);
		}
		statRow = dbca$colorCodes("&3") + statNam + ": " + dbca$sourceStatColor(1, st, stc) + com.zendarel.dbcadditions.utils.DBCANumberFormat.formatSheetValue(passiveOut);
		String s = JRMCoreH.cct(desc1 + desc2 + desc3 + (kiSkillBonus.signum() > 0 ? desc4 : ""), statAttr, inc, com.zendarel.dbcadditions.utils.DBCANumberFormat.formatTooltipValue(passiveOut), com.zendarel.dbcadditions.utils.DBCANumberFormat.formatTooltipValue(pasComp), com.zendarel.dbcadditions.utils.DBCANumberFormat.formatTooltipValue(kiSkillBonus)) + statAttrW + dbca$realDamageLine(passiveOut);
		row++;drawDetails(statRow, s, guiLeft + 5 + 128 + 5, guiTop + 5 + row * 10, x, y, font);
		row++;

		BigDecimal per = com.zendarel.dbcadditions.utils.DBCAStatsScreenMath.formRatio(dbca$full[2], dbca$base[2]);
		// The reduction tag appears only when the CON full-to-base ratio, rounded half up to one
		// decimal, is not 1.0: 1.04 stays hidden while 1.05 rounds to 1.1 and shows it.
		boolean perActive = per.setScale(1, RoundingMode.HALF_UP).compareTo(BigDecimal.ONE) != 0;
		int dr = com.zendarel.dbcadditions.utils.DBCAStatsScreenMath.reductionPct(per);
		stat = com.zendarel.dbcadditions.stats.StatManager.computeStatBI(player, 2, JRMCoreH.Pwrtyp, 2, conDisp, race, Class, 0f);
		// The body value on the sheet comes from StatManager's MAX_BODY, clamped at zero.
		stat = dbca$primaryStat(player, StatType.MAX_BODY);
		inc = JRMCoreH.statInc(JRMCoreH.Pwrtyp, 2, 1, race, Class, 0f);
		statNam = JRMCoreH.trl("jrmc", JRMCoreH.attrStat[JRMCoreH.Pwrtyp][2]);
		statRow = dbca$colorCodes("&3") + statNam + ": " + JRMCoreH.cldr + com.zendarel.dbcadditions.utils.DBCANumberFormat.formatSheetValue(stat) + (perActive ? " R" + dr + "%" : "");
		statAttr = JRMCoreH.attrNms(JRMCoreH.Pwrtyp, 2);
		drawDetails(statRow, JRMCoreH.cct(desc1 + (perActive ? desc5 : ""), statAttr, inc, dr) + dbca$realDamageLine(dbca$primaryStat(player, StatType.MAX_BODY)), guiLeft + 5 + 128, guiTop + 5 + row++ * 10, x, y, font);

		stat = com.zendarel.dbcadditions.stats.StatManager.computeStatBI(player, 2, JRMCoreH.Pwrtyp, 3, conDisp, race, Class, 0f);
		// Stamina likewise shows StatManager's MAX_STAMINA, clamped at zero.
		stat = dbca$primaryStat(player, StatType.MAX_STAMINA);
		inc = JRMCoreH.statInc(JRMCoreH.Pwrtyp, 3, 1, race, Class, 0f);
		statNam = JRMCoreH.trl("jrmc", JRMCoreH.attrStat[JRMCoreH.Pwrtyp][3]);
		statRow = dbca$colorCodes("&3") + statNam + ": " + JRMCoreH.cldr + com.zendarel.dbcadditions.utils.DBCANumberFormat.formatSheetValue(stat);
		statAttr = JRMCoreH.attrNms(JRMCoreH.Pwrtyp, 2);
		drawDetails(statRow, JRMCoreH.cct(desc1, statAttr, inc) + dbca$realDamageLine(dbca$primaryStat(player, StatType.MAX_STAMINA)), guiLeft + 5 + 128, guiTop + 5 + row++ * 10, x, y, font);

		stat = com.zendarel.dbcadditions.stats.StatManager.computeStatBI(player, 3, JRMCoreH.Pwrtyp, 4, wilDisp, race, Class, 0f);
		inc = JRMCoreH.statInc(JRMCoreH.Pwrtyp, 4, 1, race, Class, 0f);
		statNam = JRMCoreH.trl("jrmc", JRMCoreH.attrStat[JRMCoreH.Pwrtyp][4]);
		// Ki power is the stat × 0.01 × release, with negative release treated as 0: stat 2000 at
		// 50% gives 1000. A server value overrides it.
		final BigDecimal kipBD = new BigDecimal(stat).multiply(java.math.BigDecimal.valueOf(0.01)).multiply(java.math.BigDecimal.valueOf((double) Math.max(0, release)));
		BigInteger kiPowerOut = com.zendarel.dbcadditions.utils.DBCAStatsScreenMath.roundBI(kipBD);
		if (DBCAClientData.kiPowerCombat != null) {
			kiPowerOut = DBCAClientData.kiPowerCombat.max(BigInteger.ZERO);
		}
		statRow = dbca$colorCodes("&3") + statNam + ": " + dbca$sourceStatColor(3, st, stc) + com.zendarel.dbcadditions.utils.DBCANumberFormat.formatSheetValue(kiPowerOut);
		statAttr = JRMCoreH.attrNms(JRMCoreH.Pwrtyp, 3);
		drawDetails(statRow, JRMCoreH.cct(desc1 + desc2, statAttr, inc, com.zendarel.dbcadditions.utils.DBCANumberFormat.formatTooltipValue(kiPowerOut)) + dbca$realDamageLine(kiPowerOut), guiLeft + 5 + 128, guiTop + 5 + row++ * 10, x, y, font);
		stat = com.zendarel.dbcadditions.stats.StatManager.computeStatBI(player, 5, JRMCoreH.Pwrtyp, 5, spiDisp, race, Class, JRMCoreH.SklLvl_KiBs(pwr));
		// Computing spirit with and without the ki-base skill bonus isolates the skill's share,
		// which is named in the tooltip only when positive.
		final BigInteger statPlain = com.zendarel.dbcadditions.stats.StatManager.computeStatBI(player, 5, JRMCoreH.Pwrtyp, 5, spiDisp, race, Class, 0f);
		final BigInteger statO = stat.subtract(statPlain);
		inc = JRMCoreH.statInc(JRMCoreH.Pwrtyp, 5, 1, race, Class, 0f);
		statNam = JRMCoreH.trl("jrmc", JRMCoreH.attrStat[JRMCoreH.Pwrtyp][5]);
		statRow = dbca$colorCodes("&3") + statNam + ": " + JRMCoreH.cldr + com.zendarel.dbcadditions.utils.DBCANumberFormat.formatSheetValue(stat);
		statAttr = JRMCoreH.attrNms(JRMCoreH.Pwrtyp, 5);
		drawDetails(statRow, JRMCoreH.cct(desc1 + (statO.signum() > 0 ? desc4 : ""), statAttr, inc, 0, 0, com.zendarel.dbcadditions.utils.DBCANumberFormat.formatTooltipValue(statO)) + dbca$realDamageLine(stat), guiLeft + 5 + 128, guiTop + 5 + row++ * 10, x, y, font);

		String [] skls = JRMCoreH.DBCSkillsIDs, sklsNms = JRMCoreH.DBCSkillNames;
		String mod = "dbc";
		// Skill ids and names come from the DBC tables by default and from the NC tables for
		// Chakra, with the matching translation domain.
		if (isPowerTypeChakra) {
			skls = JRMCoreH.NCSkillIDs;
			sklsNms = JRMCoreH.NCSkillNames;
			mod = "nc";
		}
		// Running speed is a StatManager percentage; the skill named in its tooltip is entry 2 for
		// Ki and entry 0 otherwise.
		final BigInteger runPct = dbca$primaryStat(player, StatType.RUNNING_SPEED);
		statNam = JRMCoreH.trl("jrmc", JRMCoreH.attrStat[JRMCoreH.Pwrtyp][7]);
		statRow = JRMCoreH.cldgy + statNam + ": " + dbca$sourceStatColor(1, st, stc) + com.zendarel.dbcadditions.utils.DBCANumberFormat.formatSheetValue(runPct) + "%";
		statAttr = JRMCoreH.attrNms(JRMCoreH.Pwrtyp, 1); 
		String skll = JRMCoreH.trl(mod, JRMCoreH.SklName(skls[isPowerTypeKi ? 2 : 0], skls, sklsNms));
		statAttrW = hasWeight ? "\n" + JRMCoreH.cldgy + JRMCoreH.trl("jrmc", "weightreduction") + ": " + JRMCoreH.cllr + (int)(100f - wDex*100f) + "%" : "";
		drawDetails(statRow, JRMCoreH.cct(JRMCoreH.trl("jrmc", "SpDBDesc"), JRMCoreH.cldg + com.zendarel.dbcadditions.utils.DBCANumberFormat.formatTooltipValue(runPct) + JRMCoreH.cldgy, JRMCoreH.cllr + statAttr + JRMCoreH.cldgy, JRMCoreH.clbe + skll + JRMCoreH.cldgy) + statAttrW, guiLeft + 5 + 128, guiTop + 5 + row++ * 10, x, y, font);

		// Flying speed appears only for Ki; other types still advance the row, so the returned row
		// counts one line either way.
		if (isPowerTypeKi) {
            final BigInteger flyPct = dbca$primaryStat(player, StatType.FLYING_SPEED);
			statNam = JRMCoreH.trl("jrmc", JRMCoreH.attrStat[JRMCoreH.Pwrtyp][11]);
			statRow = JRMCoreH.cldgy + statNam + ": " + JRMCoreH.cldr + com.zendarel.dbcadditions.utils.DBCANumberFormat.formatSheetValue(flyPct) + "%";
			statAttr = JRMCoreH.attrNms(JRMCoreH.Pwrtyp, 4); 
			skll = JRMCoreH.trl("dbc", JRMCoreH.SklName(JRMCoreH.DBCSkillsIDs[3], JRMCoreH.DBCSkillsIDs, JRMCoreH.DBCSkillNames));
			statAttrW = hasWeight ? "\n" + JRMCoreH.cldgy + JRMCoreH.trl("jrmc", "weightreduction") + ": " + JRMCoreH.cllr + (int)(100f - wDex*100f) + "%" : "";
			drawDetails(statRow, JRMCoreH.cct(JRMCoreH.trl("jrmc", "FSDBDesc"), JRMCoreH.cldg + com.zendarel.dbcadditions.utils.DBCANumberFormat.formatTooltipValue(flyPct) + JRMCoreH.cldgy, JRMCoreH.cllr + statAttr + JRMCoreH.cldgy, JRMCoreH.clbe + skll + JRMCoreH.cldgy) + statAttrW, guiLeft + 5 + 128, guiTop + 5 + row++ * 10, x, y, font);
        } else row++;
		// The caller places the PvP line on this row.
		return row;
    }
}
