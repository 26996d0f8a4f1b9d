/*
 * Holds one player's editable Hair Studio profile over a native hair code and turns it into data
 * for rendering and storage. Every mutator ends in touch(), which takes a fresh value from a
 * global counter; renderers and the share-code cache use that revision to detect changes. Static
 * geometry helpers map JBRA renderer indices and scalp-map cells to slots, and apply a lock's edit
 * to piece angles, anchors and visibility. Profiles persist as NBT or as a versioned, deflated
 * share code. Both readers pass their input through clamp, sanitize and addStroke, so only values
 * within the setters' ranges get in.
 */
package com.zendarel.dbcadditions.hair;

import RalveNor.JRMCore.JRMCoreH;

import com.zendarel.dbcadditions.client.gui.HairStudioNativeSource;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagList;

/**
 * One player's Hair Studio profile: the native hair code it edits (base), the code it was made
 * for (source) and the last code applied through the studio, a colour per slot (-1 keeps the
 * native colour), opacity, the visible amount, per-lock shape edits and painted strokes.
 *
 * <p>Native codes hold 56 slots: G1 codes 7 digits per slot (392), G2 codes 14 digits per slot
 * plus a 2-digit tail (786). The first digit (G1) or two digits (G2) of a slot are its length;
 * 0 means the slot has no strand.</p>
 *
 * <p>Share code: {@code "DBCAH" + version digit + payload}. The payload is URL-safe Base64
 * without padding of a zlib stream of big-endian data:
 * base code (UTF), source code (UTF), 56 colours (int), alpha (float);
 * from version 2 amount (float), lock count (u8) and per lock slot (u8), enabled (u8), pieces
 * (u8), length, width, x, y, z, orientationX, orientationZ, bendX, bendZ (float);
 * from version 3 stroke count (u16) and per stroke slot (u8), kind (u8), colour (int), x, y,
 * radius (float); from version 4 the applied code (UTF). Version 4 is written; 1 to 4 are read.</p>
 */
public final class DBCAHairCustomization {
    private static final int SLOTS = 56;
    private static final int G1_LENGTH = 392;
    private static final int G2_LENGTH = 786;
    private static final int MAX_PIECES = 12;
    private static final int MAX_STROKES = 256;
    /**
     * Upper bound for an encoded code. The decoder accepts up to twice this length so that pasted
     * codes with whitespace still pass before the whitespace is stripped.
     */
    private static final int MAX_SHARE_CODE = 32768;
    /**
     * Cap on the inflated payload, checked during decompression, so a small code cannot expand
     * without limit.
     */
    private static final int MAX_PAYLOAD = 1 << 20;
    /**
     * Longest non-native source text that is kept; cleanSource stores "" for anything longer.
     */
    private static final int MAX_SOURCE = 1024;
    private static final String PREFIX = "DBCAH";
    private static final int VERSION = 4;
    /**
     * Float bounds for lock orientations (±PI) and bends (±HALF_PI), used by setLockShape and
     * sanitize.
     */
    private static final float PI = 3.1415927F;
    private static final float HALF_PI = 1.5707964F;
    /** Neutral strand used when neither the source nor the slot itself has one. */
    private static final String DEFAULT_G1_SEGMENT = "5555550";
    private static final String DEFAULT_G2_SEGMENT = "50505050505018";

    /** Slot layout per face (front, top, left, right, back), rows top to bottom as the view shows them. */
    private static final int[] SIDE_ROW = {0, 0, 0, 0, 1, 1, 1, 2, 2, 3};
    /**
     * RIGHT_DEPTH and LEFT_DEPTH give, for the k-th slot of a side face, the column it takes in
     * that face's row SIDE_ROW[k].
     */
    private static final int[] RIGHT_DEPTH = {3, 2, 1, 0, 3, 2, 1, 3, 2, 3};
    private static final int[] LEFT_DEPTH = {0, 1, 2, 3, 1, 2, 3, 2, 3, 3};
    /**
     * The order matters: SLOT_FACE is built by reading SCALP_GRID, so SCALP_GRID must be
     * initialised first in static order.
     */
    private static final int[][] SCALP_GRID = buildScalpGrid();
    private static final int[] SLOT_FACE = buildSlotFaces();

    /**
     * Shared by all profiles. Every new or touched profile gets a value no other profile holds,
     * except copies, which keep their source's value.
     */
    private static final AtomicLong REVISIONS = new AtomicLong();
    /**
     * Keyed by the normalized G1 code. A failed conversion is cached as "", so it is not retried.
     */
    private static final Map<String, String> G2_CACHE = new ConcurrentHashMap<String, String>();

    /**
     * Public and assignable without touch(). For this reason the share-code cache also records
     * which string instances it encoded.
     */
    public String appliedHairCode = "";
    public String sourceHairCode = "";
    private String baseHairCode = "";
    /**
     * -1 keeps the native colour for a slot; any other value is a 24-bit RGB value.
     */
    private final int[] colors = new int[SLOTS];
    private float alpha = 1F;
    private float amount = 1F;
    private final LockEdit[] locks = new LockEdit[SLOTS];
    private final List<List<PaintStroke>> strokes = new ArrayList<List<PaintStroke>>(SLOTS);
    /**
     * Always equals the sum of the per-slot list sizes. addStroke, clearStrokes,
     * removeNativeSegment and clearHairstyle keep it in step, and it enforces the 256-stroke
     * total.
     */
    private int strokeCount;
    private long revision;
    /** Last encoded share code, valid while the revision and both public codes are unchanged. */
    private String shareCode;
    private long shareCodeRevision;
    private String shareCodeApplied;
    private String shareCodeSource;

    /** Shape edit of one lock. Defaults leave the native strand as it is. */
    public static final class LockEdit {
        public boolean enabled = true;
        /** 0 keeps the native pieces; otherwise 1 to 12. */
        public int pieceCount;
        public float length = 1F;
        public float width = 1F;
        public float x;
        public float y;
        public float z;
        public float orientationX;
        public float orientationZ;
        public float bendX;
        public float bendZ;

        public LockEdit() {
        }

        /**
         * Used wherever an edit leaves the profile (getLockEdit, pasteLockFrom, copy), so outside
         * changes never reach the stored array.
         */
        private LockEdit copy() {
            LockEdit edit = new LockEdit();
            edit.enabled = enabled;
            copyShape(this, edit);
            return edit;
        }

        /**
         * A disabled lock is never default, even with a neutral shape. This keeps it in NBT and in
         * share codes.
         */
        private boolean isDefault() {
            return enabled && isDefaultShape();
        }

        private boolean isDefaultShape() {
            return pieceCount == 0 && length == 1F && width == 1F && x == 0F && y == 0F && z == 0F
                    && orientationX == 0F && orientationZ == 0F && bendX == 0F && bendZ == 0F;
        }
    }

    /** One painted mark on a slot's surface; x, y and radius are fractions of the surface. */
    public static final class PaintStroke {
        public final int slot;
        /** 0 brush, 1 tips, 2 stripes. */
        public final int kind;
        public final int color;
        public final float x;
        public final float y;
        public final float radius;

        public PaintStroke(int slot, int kind, int color, float x, float y, float radius) {
            this.slot = slot;
            this.kind = kind;
            this.color = color;
            this.x = x;
            this.y = y;
            this.radius = radius;
        }
    }

    private DBCAHairCustomization() {
        // Every slot starts on its native colour, with a neutral lock and an empty stroke list.
        // The fresh revision marks the new profile as unseen by any cache.
        Arrays.fill(colors, -1);
        for (int i = 0; i < SLOTS; i++) {
            locks[i] = new LockEdit();
            strokes.add(new ArrayList<PaintStroke>());
        }
        revision = REVISIONS.incrementAndGet();
    }

    /** A fresh profile for a native code, with per-slot colours (-1 or missing keeps native). */
    public static DBCAHairCustomization create(String baseHairCode, int[] legacyColors) {
        DBCAHairCustomization profile = new DBCAHairCustomization();
        profile.baseHairCode = normalize(baseHairCode);
        // Base and source come from the same input. An invalid code leaves the base empty but can
        // still be kept as source text.
        profile.sourceHairCode = cleanSource(baseHairCode);
        if (legacyColors != null) {
            // Extra array entries past 56 are ignored. Missing ones stay -1.
            for (int i = 0; i < SLOTS && i < legacyColors.length; i++) {
                profile.colors[i] = cleanColor(legacyColors[i]);
            }
        }
        return profile;
    }

    public DBCAHairCustomization copy() {
        DBCAHairCustomization copy = new DBCAHairCustomization();
        copy.appliedHairCode = appliedHairCode;
        copy.sourceHairCode = sourceHairCode;
        copy.baseHairCode = baseHairCode;
        System.arraycopy(colors, 0, copy.colors, 0, SLOTS);
        copy.alpha = alpha;
        copy.amount = amount;
        for (int i = 0; i < SLOTS; i++) {
            // Each lock is copied; strokes are immutable, so the new lists can share the same
            // stroke objects.
            copy.locks[i] = locks[i].copy();
            copy.strokes.get(i).addAll(strokes.get(i));
        }
        copy.strokeCount = strokeCount;
        // Same content, so caches keyed on the revision stay valid for the copy.
        copy.revision = revision;
        return copy;
    }

    public long getRevision() {
        return revision;
    }

    private void touch() {
        // A global counter is used instead of a per-object increment, so two different profiles
        // can never collide on a revision value.
        revision = REVISIONS.incrementAndGet();
    }

    // ---------------------------------------------------------------- hair codes

    public String getBaseHairCode() {
        return baseHairCode;
    }

    /** Stores the normalized code; an invalid code leaves the base empty. */
    public void setBaseHairCode(String code) {
        baseHairCode = normalize(code);
        touch();
    }

    public void setSourceHairCode(String code) {
        sourceHairCode = cleanSource(code);
        touch();
    }

    /** Accepts only a valid native code. */
    public boolean setAppliedHairCode(String code) {
        String normalized = normalize(code);
        if (normalized.isEmpty()) return false;
        appliedHairCode = normalized;
        touch();
        return true;
    }

    /** The base code as the DBC creator keeps it: disabled locks have no strand there. */
    public String getCreatorHairCode() {
        if (baseHairCode.isEmpty()) return "";
        char[] code = null;
        for (int slot = 0; slot < SLOTS; slot++) {
            // Only disabled locks that still have a strand are zeroed. If no slot qualifies, the
            // same base string is returned without a copy.
            if (locks[slot].enabled || segmentLength(baseHairCode, slot) <= 0) continue;
            if (code == null) code = baseHairCode.toCharArray();
            int offset = slot * segmentWidth(baseHairCode);
            // Only the length digits are cleared. The rest of the segment stays, so re-enabling
            // the lock restores the same strand.
            for (int i = 0; i < lengthDigits(baseHairCode); i++) code[offset + i] = '0';
        }
        return code == null ? baseHairCode : new String(code);
    }

    /** The G2 code the renderer draws, or "" without a base or when conversion fails. */
    public String getRenderableHairCode() {
        if (baseHairCode.isEmpty()) return "";
        // A G1 base is converted through the cached JRMCore call. A G2 base is returned unchanged.
        return baseHairCode.length() == G2_LENGTH ? baseHairCode : toG2(baseHairCode);
    }

    /** True for the code this profile was made for, or the code it last applied. */
    public boolean matchesSourceHairCode(String code) {
        return sameHairCode(sourceHairCode, code)
                || (!appliedHairCode.isEmpty() && sameHairCode(appliedHairCode, code));
    }

    /** Restores the source geometry: base code, lock shapes and amount. Colours and paint stay. */
    public void resetToSource() {
        // If the source was kept as non-native text, normalizing it gives "", so the base becomes
        // empty.
        baseHairCode = normalize(sourceHairCode);
        for (int i = 0; i < SLOTS; i++) locks[i] = new LockEdit();
        amount = 1F;
        touch();
    }

    /** Removes every strand, lock edit and stroke; colours and opacity stay. */
    public void clearHairstyle() {
        // The base length stays 392 or 786; every slot's length field becomes 0 and its remaining
        // digits stay.
        if (!baseHairCode.isEmpty()) {
            char[] code = baseHairCode.toCharArray();
            for (int slot = 0; slot < SLOTS; slot++) {
                int offset = slot * segmentWidth(baseHairCode);
                for (int i = 0; i < lengthDigits(baseHairCode); i++) code[offset + i] = '0';
            }
            baseHairCode = new String(code);
        }
        for (int i = 0; i < SLOTS; i++) {
            locks[i] = new LockEdit();
            strokes.get(i).clear();
        }
        strokeCount = 0;
        amount = 1F;
        touch();
    }

    /** True when rendering this profile differs from the plain native hair. */
    public boolean hasVisualChanges() {
        // The base counts as changed only when at least one side is non-empty and the two do not
        // match as hair codes. Two empty codes count as unchanged.
        String source = normalize(sourceHairCode);
        if ((!baseHairCode.isEmpty() || !source.isEmpty()) && !sameHairCode(baseHairCode, source)) return true;
        if (alpha != 1F || amount != 1F || strokeCount > 0) return true;
        for (int i = 0; i < SLOTS; i++) {
            // A colour of 0 or more is a custom colour. Any lock that is disabled or has a
            // non-neutral shape counts as a change.
            if (colors[i] >= 0 || !locks[i].isDefault()) return true;
        }
        return false;
    }

    /**
     * Compares two native codes after normalization; a G1 code equals its G2 conversion. Two codes
     * that are not valid native codes are equal only when they are the same text ("0" and "00"
     * count as empty).
     */
    public static boolean sameHairCode(String first, String second) {
        String a = normalize(first);
        String b = normalize(second);
        // If either code is invalid, a match needs both to be invalid and to have the same trimmed
        // text. For example "0" and "" match, but "abc" and a valid code do not.
        if (a.isEmpty() || b.isEmpty()) {
            return a.isEmpty() && b.isEmpty() && rawKey(first).equals(rawKey(second));
        }
        if (a.equals(b)) return true;
        // Two valid codes of equal length that differ are both G1 or both G2, so no conversion can
        // make them equal.
        if (a.length() == b.length()) return false;
        String g1 = a.length() == G1_LENGTH ? a : b;
        String g2 = a.length() == G1_LENGTH ? b : a;
        // Exactly one side is G1 here. For example, a G1 code matches a G2 code only when
        // JRMCore's conversion of the G1 gives that exact G2 text.
        return g2.equals(toG2(g1));
    }

    /** Blank, "0", "00", "bald" and valid codes without any strand are bald. */
    public static boolean isBaldHairCode(String code) {
        String raw = rawKey(code);
        if (raw.isEmpty() || "bald".equalsIgnoreCase(raw)) return true;
        String normalized = normalize(code);
        // Text that is neither a bald marker nor a valid native code is not bald.
        if (normalized.isEmpty()) return false;
        for (int slot = 0; slot < SLOTS; slot++) {
            if (segmentLength(normalized, slot) > 0) return false;
        }
        return true;
    }

    // ---------------------------------------------------------------- colours

    /** The slot's RGB colour, or -1 for the native colour. */
    public int getColor(int slot) {
        return slot >= 0 && slot < SLOTS ? colors[slot] : -1;
    }

    /** A negative value restores the native colour. */
    public void setColor(int slot, int rgb) {
        if (slot < 0 || slot >= SLOTS) return;
        // Negative input is stored as -1. Otherwise only the low 24 bits are kept.
        colors[slot] = cleanColor(rgb);
        touch();
    }

    public float getAlpha() {
        return alpha;
    }

    public void setAlpha(float value) {
        // Out-of-range values are clamped. NaN or infinity leaves the current value unchanged.
        alpha = clamp(value, 0F, 1F, alpha);
        touch();
    }

    /** Fraction of the existing strands shown, in slot order. */
    public float getAmount() {
        return amount;
    }

    public void setAmount(float value) {
        amount = clamp(value, 0F, 1F, amount);
        touch();
    }

    // ---------------------------------------------------------------- locks

    /** A copy of the slot's edit; changing it does not change the profile. */
    public LockEdit getLockEdit(int slot) {
        return slot >= 0 && slot < SLOTS ? locks[slot].copy() : new LockEdit();
    }

    public void setLockEnabled(int slot, boolean enabled) {
        if (slot < 0 || slot >= SLOTS) return;
        locks[slot].enabled = enabled;
        touch();
    }

    /** Orientation within ±π, bends within ±π/2, pieces 1 to 12, length and width 0.1 to 3. */
    public void setLockShape(int slot, float orientationX, float orientationZ, float bendX, float bendZ,
                             int pieces, float length, float width) {
        if (slot < 0 || slot >= SLOTS) return;
        LockEdit edit = locks[slot];
        edit.orientationX = clamp(orientationX, -PI, PI, edit.orientationX);
        edit.orientationZ = clamp(orientationZ, -PI, PI, edit.orientationZ);
        edit.bendX = clamp(bendX, -HALF_PI, HALF_PI, edit.bendX);
        edit.bendZ = clamp(bendZ, -HALF_PI, HALF_PI, edit.bendZ);
        // Any call sets a piece count of at least 1. Only resetLockShape, resetToSource or
        // clearing returns it to 0, the native count.
        edit.pieceCount = Math.max(1, Math.min(MAX_PIECES, pieces));
        edit.length = clamp(length, 0.1F, 3F, edit.length);
        edit.width = clamp(width, 0.1F, 3F, edit.width);
        touch();
    }

    public void setLockVerticalOffset(int slot, float offset) {
        if (slot < 0 || slot >= SLOTS) return;
        // The same ±4 range that sanitize applies to all three offsets.
        locks[slot].y = clamp(offset, -4F, 4F, locks[slot].y);
        touch();
    }

    /** Back to the native shape; the strand, its colour and its enabled state stay. */
    public void resetLockShape(int slot) {
        if (slot < 0 || slot >= SLOTS) return;
        boolean enabled = locks[slot].enabled;
        // A fresh edit drops every shape field. The enabled flag is then put back by hand.
        locks[slot] = new LockEdit();
        locks[slot].enabled = enabled;
        touch();
    }

    /** Copies the shape of source's slot onto each target; targets keep their enabled state. */
    public void pasteLockFrom(DBCAHairCustomization source, int sourceSlot, Set<Integer> targets) {
        if (source == null || sourceSlot < 0 || sourceSlot >= SLOTS || targets == null) return;
        // A copy is taken first, so pasting works when source is this profile and the source slot
        // is also a target.
        LockEdit from = source.locks[sourceSlot].copy();
        for (Integer target : targets) {
            if (target == null || target.intValue() < 0 || target.intValue() >= SLOTS) continue;
            copyShape(from, locks[target.intValue()]);
        }
        touch();
    }

    /** The edited piece count, or the native one (0 without a strand). */
    public int getLockPieceCount(int slot) {
        if (slot < 0 || slot >= SLOTS) return 0;
        if (locks[slot].pieceCount > 0) return locks[slot].pieceCount;
        int length = segmentLength(baseHairCode, slot);
        if (length <= 0) return 0;
        // Native pieces 1 to 3 show above lengths 0, 33 and 66 (G2 scale; a G1 digit is ~11 each).
        int scaled = baseHairCode.length() == G1_LENGTH ? length * 11 : length;
        return 2 + (scaled > 33 ? 1 : 0) + (scaled > 66 ? 1 : 0);
    }

    private static void copyShape(LockEdit from, LockEdit to) {
        to.pieceCount = from.pieceCount;
        to.length = from.length;
        to.width = from.width;
        to.x = from.x;
        to.y = from.y;
        to.z = from.z;
        to.orientationX = from.orientationX;
        to.orientationZ = from.orientationZ;
        to.bendX = from.bendX;
        to.bendZ = from.bendZ;
    }

    // ---------------------------------------------------------------- native segments

    public boolean hasNativeSegment(int slot) {
        return slot >= 0 && slot < SLOTS && segmentLength(baseHairCode, slot) > 0;
    }

    public int getNativeSegmentCount() {
        int count = 0;
        for (int slot = 0; slot < SLOTS; slot++) {
            if (segmentLength(baseHairCode, slot) > 0) count++;
        }
        return count;
    }

    /**
     * Gives an empty slot a strand: the source's strand at that slot when it has one, else the
     * slot's own dormant digits with a medium length, else a neutral strand.
     */
    public boolean createNativeSegment(int slot) {
        if (slot < 0 || slot >= SLOTS || hasNativeSegment(slot)) return false;
        String source = normalize(sourceHairCode);
        // With no base, a zero code is built in the source's format, or G1 when there is no valid
        // source. Every slot starts empty.
        if (baseHairCode.isEmpty()) baseHairCode = zeros(source.isEmpty() ? G1_LENGTH : source.length());
        int width = segmentWidth(baseHairCode);
        int digits = lengthDigits(baseHairCode);
        int offset = slot * width;
        String segment;
        // The source strand is reused only when the source has the same format as the base, so
        // offsets and widths line up.
        if (source.length() == baseHairCode.length() && segmentLength(source, slot) > 0) {
            segment = source.substring(offset, offset + width);
        } else {
            String current = baseHairCode.substring(offset, offset + width);
            String defaults = digits == 1 ? DEFAULT_G1_SEGMENT : DEFAULT_G2_SEGMENT;
            // If the slot's digits after the length are all zero, the whole neutral segment is
            // used. Otherwise only its length digits replace the zeros and the dormant digits
            // stay. For a G1 base this means the default's first digit goes before the slot's six
            // stored digits.
            segment = zeros(width - digits).equals(current.substring(digits))
                    ? defaults : defaults.substring(0, digits) + current.substring(digits);
        }
        baseHairCode = baseHairCode.substring(0, offset) + segment + baseHairCode.substring(offset + width);
        // A new strand is always enabled, so it is visible at once even if its lock was disabled
        // before.
        locks[slot].enabled = true;
        touch();
        return true;
    }

    /** Sets the slot's length to 0 and drops its edit and paint; the colour stays. */
    public boolean removeNativeSegment(int slot) {
        if (!hasNativeSegment(slot)) return false;
        int offset = slot * segmentWidth(baseHairCode);
        int digits = lengthDigits(baseHairCode);
        // Only the length digits are zeroed, so a later createNativeSegment can bring back the
        // slot's dormant digits.
        baseHairCode = baseHairCode.substring(0, offset) + zeros(digits) + baseHairCode.substring(offset + digits);
        locks[slot] = new LockEdit();
        // The stroke total is lowered before the list is cleared, so strokeCount stays equal to
        // the sum of all slot lists.
        strokeCount -= strokes.get(slot).size();
        strokes.get(slot).clear();
        touch();
        return true;
    }

    /** The first empty slot on the face (grid order), then on any face; -1 when all 56 are used. */
    public int findNextEmptyNativeSegment(int face) {
        if (face >= 0 && face < SCALP_GRID.length) {
            // A face is scanned row by row in its grid order. Cells of -1 have no root and are
            // skipped.
            for (int slot : SCALP_GRID[face]) {
                if (slot >= 0 && !hasNativeSegment(slot)) return slot;
            }
        }
        // Falls back to slot order when the face is full or the face index is out of range.
        for (int slot = 0; slot < SLOTS; slot++) {
            if (!hasNativeSegment(slot)) return slot;
        }
        return -1;
    }

    // ---------------------------------------------------------------- paint

    /** Refuses invalid strokes and any stroke past 256 in total. */
    public boolean addStroke(PaintStroke stroke) {
        // Colour is not checked because it is masked to 24 bits below. The 256 limit counts
        // strokes on all slots together.
        if (stroke == null || stroke.slot < 0 || stroke.slot >= SLOTS || stroke.kind < 0 || stroke.kind > 2
                || !isFinite(stroke.x) || !isFinite(stroke.y) || !isFinite(stroke.radius)
                || strokeCount >= MAX_STROKES) {
            return false;
        }
        // A copy with clamped fields is stored, so the caller's object is never kept. Example: x
        // 1.4 becomes 1 and radius -0.2 becomes 0.
        strokes.get(stroke.slot).add(new PaintStroke(stroke.slot, stroke.kind, stroke.color & 0xFFFFFF,
                clamp(stroke.x, 0F, 1F, 0F), clamp(stroke.y, 0F, 1F, 0F), clamp(stroke.radius, 0F, 1F, 0F)));
        strokeCount++;
        touch();
        return true;
    }

    public void clearStrokes(int slot) {
        if (slot < 0 || slot >= SLOTS) return;
        strokeCount -= strokes.get(slot).size();
        strokes.get(slot).clear();
        touch();
    }

    /** The slot's strokes in painting order (read-only). */
    public List<PaintStroke> getStrokesForSlot(int slot) {
        // The view is read-only, but it follows later changes to the slot.
        if (slot < 0 || slot >= SLOTS) return Collections.emptyList();
        return Collections.unmodifiableList(strokes.get(slot));
    }

    public boolean hasStudioPaint() {
        return strokeCount > 0;
    }

    // ---------------------------------------------------------------- render geometry

    /**
     * Slot of a JBRA hair renderer. A full atlas (224 or more) holds 4 pieces per slot in slot
     * order; smaller atlases hold as many whole pieces per slot as fit, or one renderer per slot.
     */
    public static int segmentSlotForRendererIndex(int rendererIndex, int atlasLength) {
        if (rendererIndex < 0 || rendererIndex >= atlasLength) return -1;
        // Example: an atlas of 224 gives 4 pieces per slot, so index 9 is slot 2. An atlas of 100
        // gives 1 piece per slot, so index 60 gives 60, which is past 55 and returns -1.
        int slot = rendererIndex / piecesPerSlot(atlasLength);
        return slot < SLOTS ? slot : -1;
    }

    /** The first renderer of each slot carries the lock's offset and its pick point. */
    public static boolean isSegmentAnchorRenderer(int rendererIndex, int atlasLength) {
        return segmentSlotForRendererIndex(rendererIndex, atlasLength) >= 0
                && rendererIndex % piecesPerSlot(atlasLength) == 0;
    }

    private static int piecesPerSlot(int atlasLength) {
        // Example: an atlas of 40 gives 40 / 56 = 0, raised to 1, so every renderer is its own
        // slot. An atlas of 300 gives 5, capped to 4.
        return Math.max(1, Math.min(4, atlasLength / SLOTS));
    }

    /** Slot shown at a cell of a face's 4x4 map, or -1 where the face has no root. */
    public static int scalpSlot(int face, int row, int column) {
        if (face < 0 || face >= SCALP_GRID.length || row < 0 || row > 3 || column < 0 || column > 3) return -1;
        // Cells are stored row-major, so row 2, column 1 reads index 9 of the face's 16 entries.
        return SCALP_GRID[face][row * 4 + column];
    }

    /** Face (0 front, 1 top, 2 left, 3 right, 4 back) of a slot; 1 for an unknown slot. */
    public static int scalpFace(int slot) {
        return slot >= 0 && slot < SLOTS ? SLOT_FACE[slot] : 1;
    }

    public static float rootAnchorY(float baseY, LockEdit edit) {
        return edit == null ? baseY : baseY + edit.y;
    }

    /** Later pieces hang from a piece stretched by the lock length once it has a piece count. */
    public static float childAnchorY(float baseY, LockEdit edit, int piece) {
        if (edit == null) return baseY;
        if (piece <= 0) return rootAnchorY(baseY, edit);
        // The first piece was handled above. Later pieces scale baseY by the lock length only when
        // the edit sets a piece count. Example: baseY 2 with length 1.5 gives 3.
        return edit.pieceCount > 0 ? baseY * edit.length : baseY;
    }

    public static float pieceAngleX(float baseAngle, LockEdit edit, int piece) {
        return edit == null ? baseAngle : baseAngle + pieceAngle(edit.pieceCount, piece, edit.orientationX, edit.bendX);
    }

    public static float pieceAngleZ(float baseAngle, LockEdit edit, int piece) {
        return edit == null ? baseAngle : baseAngle + pieceAngle(edit.pieceCount, piece, edit.orientationZ, edit.bendZ);
    }

    /**
     * Without a piece count every piece bends and the first also turns; with one, the first piece
     * turns and the others bend.
     */
    private static float pieceAngle(int pieceCount, int piece, float orientation, float bend) {
        // Example with orientation 0.5 and bend 0.2. With no piece count, piece 0 turns by 0.7 and
        // piece 1 by 0.2. With a piece count, piece 0 turns by 0.5 and piece 1 by 0.2.
        if (pieceCount <= 0) return bend + (piece == 0 ? orientation : 0F);
        return piece == 0 ? orientation : bend;
    }

    public static boolean pieceVisible(boolean nativeVisible, LockEdit edit, int piece) {
        if (edit == null) return nativeVisible;
        // Example: with pieceCount 2, pieces 0 and 1 stay visible and piece 2 is hidden. A count
        // of 0 leaves native visibility as it is.
        return nativeVisible && edit.enabled && (edit.pieceCount <= 0 || piece < edit.pieceCount);
    }

    private static int[][] buildScalpGrid() {
        int[][] grid = new int[5][16];
        // Every cell starts at -1, meaning no root. Only the cells assigned below hold a slot.
        for (int[] face : grid) Arrays.fill(face, -1);
        // Front: one row along the hairline, slots 0-3 from the player's right.
        for (int i = 0; i < 4; i++) grid[0][i] = i;
        // Top: slots 40-55, four per depth row; the front row is drawn at the bottom.
        for (int k = 0; k < 16; k++) grid[1][(3 - k / 4) * 4 + k % 4] = 40 + k;
        // Left (14-23) and right (4-13): triangles that reach lower towards the back.
        for (int k = 0; k < 10; k++) grid[2][SIDE_ROW[k] * 4 + LEFT_DEPTH[k]] = 14 + k;
        // Right-face columns are mirrored, 3 minus depth. Example: k 0 has row 0 and depth 3, so
        // slot 4 is at cell 0.
        for (int k = 0; k < 10; k++) grid[3][SIDE_ROW[k] * 4 + 3 - RIGHT_DEPTH[k]] = 4 + k;
        // Back: slots 24-39, seen from behind so the player's right is on the right.
        for (int k = 0; k < 16; k++) grid[4][(k / 4) * 4 + 3 - k % 4] = 24 + k;
        return grid;
    }

    private static int[] buildSlotFaces() {
        int[] faces = new int[SLOTS];
        for (int face = 0; face < SCALP_GRID.length; face++) {
            for (int slot : SCALP_GRID[face]) {
                // Each of the 56 slots appears on exactly one face, so every entry is set. The
                // later face would win if a slot appeared twice.
                if (slot >= 0) faces[slot] = face;
            }
        }
        return faces;
    }

    // ---------------------------------------------------------------- NBT

    /**
     * Keys: Version, BaseHair, SourceHair, AppliedHair, Colors (56 ints), Alpha, Amount, Locks
     * (Slot, Enabled, Pieces, Length, Width, X, Y, Z, OrientationX, OrientationZ, BendX, BendZ; only
     * edited locks) and Strokes (Slot, Kind, Color, X, Y, Radius).
     */
    public NBTTagCompound writeToNBT() {
        NBTTagCompound tag = new NBTTagCompound();
        tag.func_74768_a("Version", VERSION);
        tag.func_74778_a("BaseHair", baseHairCode);
        tag.func_74778_a("SourceHair", sourceHairCode);
        tag.func_74778_a("AppliedHair", appliedHairCode);
        // A clone is stored, so later colour changes do not reach the tag.
        tag.func_74783_a("Colors", colors.clone());
        tag.func_74776_a("Alpha", alpha);
        tag.func_74776_a("Amount", amount);
        NBTTagList lockList = new NBTTagList();
        for (int slot = 0; slot < SLOTS; slot++) {
            LockEdit edit = locks[slot];
            // Neutral, enabled locks are left out. On read, absent slots get a fresh LockEdit,
            // which is the same state.
            if (edit.isDefault()) continue;
            NBTTagCompound entry = new NBTTagCompound();
            entry.func_74768_a("Slot", slot);
            entry.func_74757_a("Enabled", edit.enabled);
            entry.func_74768_a("Pieces", edit.pieceCount);
            entry.func_74776_a("Length", edit.length);
            entry.func_74776_a("Width", edit.width);
            entry.func_74776_a("X", edit.x);
            entry.func_74776_a("Y", edit.y);
            entry.func_74776_a("Z", edit.z);
            entry.func_74776_a("OrientationX", edit.orientationX);
            entry.func_74776_a("OrientationZ", edit.orientationZ);
            entry.func_74776_a("BendX", edit.bendX);
            entry.func_74776_a("BendZ", edit.bendZ);
            lockList.func_74742_a(entry);
        }
        tag.func_74782_a("Locks", lockList);
        NBTTagList strokeList = new NBTTagList();
        // Strokes are written grouped by slot in painting order within each slot. Their order
        // across slots is not kept.
        for (int slot = 0; slot < SLOTS; slot++) {
            for (PaintStroke stroke : strokes.get(slot)) {
                NBTTagCompound entry = new NBTTagCompound();
                entry.func_74768_a("Slot", stroke.slot);
                entry.func_74768_a("Kind", stroke.kind);
                entry.func_74768_a("Color", stroke.color);
                entry.func_74776_a("X", stroke.x);
                entry.func_74776_a("Y", stroke.y);
                entry.func_74776_a("Radius", stroke.radius);
                strokeList.func_74742_a(entry);
            }
        }
        tag.func_74782_a("Strokes", strokeList);
        return tag;
    }

    /**
     * Missing keys take their defaults and bad entries are skipped. Null when the compound holds no
     * profile or its base code is not a native code.
     */
    public static DBCAHairCustomization readFromNBT(NBTTagCompound tag) {
        // A compound is treated as a profile only when it has a base, source or colours key.
        if (tag == null || !(tag.func_74764_b("BaseHair") || tag.func_74764_b("SourceHair")
                || tag.func_74764_b("Colors"))) {
            return null;
        }
        try {
            DBCAHairCustomization profile = new DBCAHairCustomization();
            String base = tag.func_74779_i("BaseHair");
            profile.baseHairCode = normalize(base);
            // A blank base is allowed, giving a profile without a native code. Non-blank text that
            // does not normalize rejects the whole tag.
            if (profile.baseHairCode.isEmpty() && !base.trim().isEmpty()) return null;
            profile.sourceHairCode = cleanSource(tag.func_74779_i("SourceHair"));
            profile.appliedHairCode = normalize(tag.func_74779_i("AppliedHair"));
            int[] stored = tag.func_74764_b("Colors") ? tag.func_74759_k("Colors") : new int[0];
            for (int i = 0; i < SLOTS && i < stored.length; i++) profile.colors[i] = cleanColor(stored[i]);
            // A missing key keeps the constructor default. A stored non-finite value falls back to
            // 1.
            if (tag.func_74764_b("Alpha")) profile.alpha = clamp(tag.func_74760_g("Alpha"), 0F, 1F, 1F);
            if (tag.func_74764_b("Amount")) profile.amount = clamp(tag.func_74760_g("Amount"), 0F, 1F, 1F);
            NBTTagList lockList = tag.func_150295_c("Locks", 10);
            for (int i = 0; lockList != null && i < lockList.func_74745_c(); i++) {
                NBTTagCompound entry = lockList.func_150305_b(i);
                int slot = entry.func_74762_e("Slot");
                if (slot < 0 || slot >= SLOTS) continue;
                LockEdit edit = new LockEdit();
                // An entry without the Enabled key counts as enabled.
                edit.enabled = !entry.func_74764_b("Enabled") || entry.func_74767_n("Enabled");
                edit.pieceCount = entry.func_74762_e("Pieces");
                edit.length = readFloat(entry, "Length", 1F);
                edit.width = readFloat(entry, "Width", 1F);
                edit.x = readFloat(entry, "X", 0F);
                edit.y = readFloat(entry, "Y", 0F);
                edit.z = readFloat(entry, "Z", 0F);
                edit.orientationX = readFloat(entry, "OrientationX", 0F);
                edit.orientationZ = readFloat(entry, "OrientationZ", 0F);
                edit.bendX = readFloat(entry, "BendX", 0F);
                edit.bendZ = readFloat(entry, "BendZ", 0F);
                // sanitize clamps every field into the setters' ranges. A later entry for the same
                // slot replaces an earlier one.
                profile.locks[slot] = sanitize(edit);
            }
            NBTTagList strokeList = tag.func_150295_c("Strokes", 10);
            for (int i = 0; strokeList != null && i < strokeList.func_74745_c(); i++) {
                NBTTagCompound entry = strokeList.func_150305_b(i);
                // addStroke's false result is ignored here, so invalid strokes and any strokes
                // past 256 are dropped without failing the read.
                profile.addStroke(new PaintStroke(entry.func_74762_e("Slot"), entry.func_74762_e("Kind"),
                        entry.func_74762_e("Color"), entry.func_74760_g("X"), entry.func_74760_g("Y"),
                        entry.func_74760_g("Radius")));
            }
            // A new revision is taken after all fields are loaded, so caches built for an earlier
            // object never match this one.
            profile.touch();
            return profile;
        } catch (RuntimeException malformed) {
            return null;
        }
    }

    private static float readFloat(NBTTagCompound tag, String key, float fallback) {
        return tag.func_74764_b(key) ? tag.func_74760_g(key) : fallback;
    }

    // ---------------------------------------------------------------- share code

    /** "" when the profile cannot be encoded within 32768 characters. */
    public String toShareCode() {
        // The cached code is reused only when no mutator has run since the encoding and neither
        // public code field was reassigned.
        if (shareCode != null && shareCodeRevision == revision && shareCodeApplied == appliedHairCode
                && shareCodeSource == sourceHairCode) {
            return shareCode;
        }
        String code = encodeShareCode();
        shareCode = code;
        shareCodeRevision = revision;
        shareCodeApplied = appliedHairCode;
        shareCodeSource = sourceHairCode;
        return code;
    }

    private String encodeShareCode() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeUTF(baseHairCode);
            out.writeUTF(sourceHairCode);
            for (int color : colors) out.writeInt(color);
            out.writeFloat(alpha);
            out.writeFloat(amount);
            int edited = 0;
            for (LockEdit edit : locks) {
                if (!edit.isDefault()) edited++;
            }
            // At most 56 locks can be edited, so the count fits one byte.
            out.writeByte(edited);
            for (int slot = 0; slot < SLOTS; slot++) {
                LockEdit edit = locks[slot];
                if (edit.isDefault()) continue;
                out.writeByte(slot);
                out.writeByte(edit.enabled ? 1 : 0);
                out.writeByte(edit.pieceCount);
                for (float value : new float[] {edit.length, edit.width, edit.x, edit.y, edit.z,
                        edit.orientationX, edit.orientationZ, edit.bendX, edit.bendZ}) {
                    out.writeFloat(value);
                }
            }
            // strokeCount is at most 256, so it fits the unsigned short the decoder reads.
            out.writeShort(strokeCount);
            for (int slot = 0; slot < SLOTS; slot++) {
                for (PaintStroke stroke : strokes.get(slot)) {
                    out.writeByte(stroke.slot);
                    out.writeByte(stroke.kind);
                    out.writeInt(stroke.color);
                    out.writeFloat(stroke.x);
                    out.writeFloat(stroke.y);
                    out.writeFloat(stroke.radius);
                }
            }
            // The applied code is written last, so decoders of versions 1 to 3 stop before it.
            out.writeUTF(appliedHairCode);
            out.flush();
            // Example shape: "DBCAH" + "4" + Base64 text.
            String code = PREFIX + VERSION
                    + Base64.getUrlEncoder().withoutPadding().encodeToString(deflate(bytes.toByteArray()));
            // An oversized result is reported as "", and toShareCode caches that "" like any other
            // result.
            return code.length() > MAX_SHARE_CODE ? "" : code;
        } catch (IOException | RuntimeException failed) {
            return "";
        }
    }

    /** Null for anything that is not a complete, valid DBCAH1-DBCAH4 code. */
    public static DBCAHairCustomization fromShareCode(String code) {
        if (code == null) return null;
        String value = code.trim();
        // A code must hold at least the prefix, the version digit and one payload character.
        if (value.length() <= PREFIX.length() + 1 || value.length() > MAX_SHARE_CODE * 2
                || !value.startsWith(PREFIX)) {
            return null;
        }
        // The version is the single character after the prefix. A non-digit such as 'A' gives 17
        // and is rejected.
        int version = value.charAt(PREFIX.length()) - '0';
        if (version < 1 || version > VERSION) return null;
        try {
            // Whitespace from wrapping is removed, and '+' and '/' are mapped so standard Base64
            // is accepted as well as the URL-safe form.
            String payload = value.substring(PREFIX.length() + 1).replaceAll("\\s+", "")
                    .replace('+', '-').replace('/', '_');
            byte[] data = inflate(Base64.getUrlDecoder().decode(payload));
            if (data == null) return null;
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
            DBCAHairCustomization profile = new DBCAHairCustomization();
            String base = in.readUTF();
            profile.baseHairCode = normalize(base);
            // Only an empty base is allowed. Any other text must be a valid native code.
            if (profile.baseHairCode.isEmpty() && !base.isEmpty()) return null;
            String source = in.readUTF();
            if (source.length() > MAX_SOURCE) return null;
            profile.sourceHairCode = cleanSource(source);
            for (int i = 0; i < SLOTS; i++) profile.colors[i] = cleanColor(in.readInt());
            profile.alpha = readUnit(in);
            if (version >= 2) {
                profile.amount = readUnit(in);
                // Version 1 stops before this block, so amount stays 1 and every lock stays
                // neutral.
                int edited = in.readUnsignedByte();
                if (edited > SLOTS) return null;
                boolean[] seen = new boolean[SLOTS];
                for (int i = 0; i < edited; i++) {
                    int slot = in.readUnsignedByte();
                    // A slot past 55 or a slot seen twice rejects the code. Repeats are allowed in
                    // NBT but not here.
                    if (slot >= SLOTS || seen[slot]) return null;
                    seen[slot] = true;
                    LockEdit edit = new LockEdit();
                    edit.enabled = in.readUnsignedByte() != 0;
                    edit.pieceCount = in.readUnsignedByte();
                    float[] values = new float[9];
                    for (int j = 0; j < values.length; j++) {
                        values[j] = in.readFloat();
                        // Non-finite lock values reject the code here. The NBT reader would fall
                        // back to defaults instead.
                        if (!isFinite(values[j])) return null;
                    }
                    edit.length = values[0];
                    edit.width = values[1];
                    edit.x = values[2];
                    edit.y = values[3];
                    edit.z = values[4];
                    edit.orientationX = values[5];
                    edit.orientationZ = values[6];
                    edit.bendX = values[7];
                    edit.bendZ = values[8];
                    profile.locks[slot] = sanitize(edit);
                }
            }
            if (version >= 3) {
                int count = in.readUnsignedShort();
                if (count > MAX_STROKES) return null;
                for (int i = 0; i < count; i++) {
                    PaintStroke stroke = new PaintStroke(in.readUnsignedByte(), in.readUnsignedByte(),
                            in.readInt(), in.readFloat(), in.readFloat(), in.readFloat());
                    // Unlike the NBT reader, any stroke that addStroke refuses rejects the whole
                    // code.
                    if (!profile.addStroke(stroke)) return null;
                }
            }
            if (version >= 4) {
                String applied = in.readUTF();
                profile.appliedHairCode = normalize(applied);
                if (profile.appliedHairCode.isEmpty() && !applied.isEmpty()) return null;
            }
            // Bytes left after the last field for this version mean the code is not a complete,
            // valid one.
            if (in.available() != 0) return null;
            profile.touch();
            return profile;
        } catch (IOException | DataFormatException | RuntimeException malformed) {
            return null;
        }
    }

    private static float readUnit(DataInputStream in) throws IOException {
        float value = in.readFloat();
        // The exception is caught in fromShareCode and turns into a null result. Finite values are
        // clamped instead, so 1.5 reads as 1.
        if (!isFinite(value)) throw new IOException("non-finite value");
        return clamp(value, 0F, 1F, 1F);
    }

    private static byte[] deflate(byte[] data) {
        Deflater deflater = new Deflater(Deflater.BEST_COMPRESSION);
        try {
            deflater.setInput(data);
            deflater.finish();
            ByteArrayOutputStream out = new ByteArrayOutputStream(data.length / 2 + 16);
            byte[] buffer = new byte[4096];
            // Compressed output is drained in 4096-byte chunks until the stream is finished.
            while (!deflater.finished()) {
                int written = deflater.deflate(buffer);
                out.write(buffer, 0, written);
            }
            return out.toByteArray();
        } finally {
            // Always releases the deflater, even when compression throws.
            deflater.end();
        }
    }

    /** Null for truncated or trailing data and for payloads over 1 MiB. */
    private static byte[] inflate(byte[] data) throws DataFormatException {
        Inflater inflater = new Inflater();
        try {
            inflater.setInput(data);
            ByteArrayOutputStream out = new ByteArrayOutputStream(data.length * 4 + 16);
            byte[] buffer = new byte[4096];
            while (!inflater.finished()) {
                int read = inflater.inflate(buffer);
                // No progress with more input or a dictionary needed means the stream is truncated
                // or depends on data it does not carry.
                if (read == 0 && (inflater.needsInput() || inflater.needsDictionary())) return null;
                out.write(buffer, 0, read);
                // Checked after every chunk, so decompression stops soon after passing 1 MiB
                // instead of at the end.
                if (out.size() > MAX_PAYLOAD) return null;
            }
            // Unused input after the end of the zlib stream counts as trailing data and rejects
            // the payload.
            return inflater.getRemaining() == 0 ? out.toByteArray() : null;
        } finally {
            inflater.end();
        }
    }

    // ---------------------------------------------------------------- helpers

    private static String normalize(String code) {
        return HairStudioNativeSource.normalize(code);
    }

    /** A valid native code is normalized; anything else is kept trimmed (up to 1024 characters). */
    private static String cleanSource(String code) {
        String normalized = normalize(code);
        if (!normalized.isEmpty()) return normalized;
        // Non-native text is kept trimmed, or becomes "" when longer than 1024 characters.
        String raw = code == null ? "" : code.trim();
        return raw.length() > MAX_SOURCE ? "" : raw;
    }

    private static String rawKey(String code) {
        String raw = code == null ? "" : code.trim();
        // "0" and "00" are treated like blank text, so they compare and test as empty codes.
        return "0".equals(raw) || "00".equals(raw) ? "" : raw;
    }

    private static int cleanColor(int rgb) {
        // Any negative value becomes -1. Other values keep only their low 24 bits, so 0x12FF8800
        // becomes 0xFF8800.
        return rgb < 0 ? -1 : rgb & 0xFFFFFF;
    }

    private static boolean isFinite(float value) {
        return !Float.isNaN(value) && !Float.isInfinite(value);
    }

    /** Non-finite values give the fallback; -0 becomes 0. */
    private static float clamp(float value, float min, float max, float fallback) {
        if (!isFinite(value)) return fallback;
        float clamped = Math.max(min, Math.min(max, value));
        // Math.max with a negative min lets -0 through. Example: clamp(-0F, -PI, PI, x) returns
        // 0F, so stored and encoded values stay uniform.
        return clamped == 0F ? 0F : clamped;
    }

    private static LockEdit sanitize(LockEdit edit) {
        // A piece count is kept between 0 and 12. Unlike setLockShape, 0 is allowed, so a stored
        // native count survives.
        edit.pieceCount = Math.max(0, Math.min(MAX_PIECES, edit.pieceCount));
        edit.length = clamp(edit.length, 0.1F, 3F, 1F);
        edit.width = clamp(edit.width, 0.1F, 3F, 1F);
        edit.x = clamp(edit.x, -4F, 4F, 0F);
        edit.y = clamp(edit.y, -4F, 4F, 0F);
        edit.z = clamp(edit.z, -4F, 4F, 0F);
        edit.orientationX = clamp(edit.orientationX, -PI, PI, 0F);
        edit.orientationZ = clamp(edit.orientationZ, -PI, PI, 0F);
        edit.bendX = clamp(edit.bendX, -HALF_PI, HALF_PI, 0F);
        edit.bendZ = clamp(edit.bendZ, -HALF_PI, HALF_PI, 0F);
        return edit;
    }

    private static int segmentWidth(String code) {
        // Any code that is not 392 long is treated as G2. Callers pass only normalized codes or
        // check the length first.
        return code.length() == G1_LENGTH ? 7 : 14;
    }

    private static int lengthDigits(String code) {
        return code.length() == G1_LENGTH ? 1 : 2;
    }

    /** The slot's length field, 0 for an empty or unknown code. */
    private static int segmentLength(String code, int slot) {
        // Anything other than a 392- or 786-character code, or a slot out of range, counts as
        // having no strand.
        if (code == null || (code.length() != G1_LENGTH && code.length() != G2_LENGTH) || slot < 0 || slot >= SLOTS) {
            return 0;
        }
        int offset = slot * segmentWidth(code);
        int value = 0;
        for (int i = 0; i < lengthDigits(code); i++) {
            char c = code.charAt(offset + i);
            // A non-digit in the length field counts as no strand rather than a partial number.
            // Example: G2 digits "07" give 7.
            if (c < '0' || c > '9') return 0;
            value = value * 10 + (c - '0');
        }
        return value;
    }

    private static String zeros(int count) {
        char[] chars = new char[count];
        Arrays.fill(chars, '0');
        return new String(chars);
    }

    /** JRMCore's G1 to G2 conversion, cached; "" when it fails or gives no 786-digit code. */
    private static String toG2(String g1) {
        String cached = G2_CACHE.get(g1);
        if (cached != null) return cached;
        String converted;
        try {
            String result = JRMCoreH.dnsHairG1toG2(g1);
            // The result must have G2 length and normalize to a valid code; otherwise "" is
            // stored.
            converted = result != null && result.length() == G2_LENGTH ? normalize(result) : "";
        } catch (Throwable failed) {
            converted = "";
        }
        // The whole cache is dropped once it holds more than 64 entries, keeping its memory
        // bounded.
        if (G2_CACHE.size() > 64) G2_CACHE.clear();
        G2_CACHE.put(g1, converted);
        return converted;
    }
}
