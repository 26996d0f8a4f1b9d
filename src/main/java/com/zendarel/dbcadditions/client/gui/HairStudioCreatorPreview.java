/*
 * Lets hair rendering know, per thread, which player's native hair draft to show and which creator
 * hair entry is selected, and writes Studio drafts back into the DBC creator. A caller opens a
 * Scope around a draw and closes it on the same thread. Lookups first check this thread's
 * innermost Scope. Otherwise they read the creator's static dnsH and HairSlcted, but only when the
 * UUID equals field_71439_g's and the open screen is a JRMCoreGuiScreen with guiID 0 and CanHair
 * set. Scopes nest through their previous link.
 */
package com.zendarel.dbcadditions.client.gui;

import RalveNor.JRMCore.JRMCoreGuiScreen;

import com.zendarel.dbcadditions.hair.DBCAHairCustomization;

import java.lang.reflect.Field;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.entity.AbstractClientPlayer;
import net.minecraft.client.gui.GuiScreen;

/**
 * Thread-local link between the hair Studio and the DBC creator renderer. A caller opens a scope
 * for one player; without a matching scope the creator's own dnsH draft is read while the local
 * player has the creator's hair page open.
 */
public final class HairStudioCreatorPreview {
    /** Creator hair selection that stands for the custom hairstyle. */
    public static final int CUSTOM_HAIR_SELECTION = 12;
    /**
     * Innermost open Scope of this thread; each Scope keeps the one it replaced, so nested opens
     * form a stack.
     */
    private static final ThreadLocal<Scope> ACTIVE = new ThreadLocal<>();
    /**
     * Reflected dnsH field and whether the lookup already ran; findCreatorDraftField sets both, so
     * a failed lookup is remembered and not retried.
     */
    private static volatile Field creatorDraftField;
    private static volatile boolean creatorDraftFieldSearched;

    private HairStudioCreatorPreview() {}

    public static Scope open(UUID playerId, String nativeDraft) {
        // Captures HairSlcted at open time, so the scope keeps that selection even if the creator
        // changes it during the draw; -1 if the creator class cannot be read.
        return open(playerId, nativeDraft, currentHairSelection());
    }

    public static Scope open(UUID playerId, String nativeDraft, int hairSelection) {
        // A null draft stays null, so such a scope never matches and lookups fall back to the
        // creator. Any other draft is normalized, and an invalid one becomes an empty string that
        // still matches.
        Scope scope = new Scope(ACTIVE.get(), playerId,
                nativeDraft == null ? null : HairStudioNativeSource.normalize(nativeDraft),
                hairSelection);
        // Replaces the current scope without closing it; close() restores it.
        ACTIVE.set(scope);
        return scope;
    }

    public static boolean isActive(AbstractClientPlayer player) {
        return player != null && isActive(player.func_110124_au());
    }

    public static boolean isActive(UUID playerId) {
        Scope scope = ACTIVE.get();
        if (playerId == null) return false;
        // A matching scope wins over the creator, even for the local player with the creator open.
        if (scope != null && playerId.equals(scope.playerId) && scope.nativeDraft != null) {
            return true;
        }
        return getCurrentCreatorDraft(playerId) != null;
    }

    public static String getNativeDraft(AbstractClientPlayer player) {
        return player == null ? null : getNativeDraft(player.func_110124_au());
    }

    public static String getNativeDraft(UUID playerId) {
        Scope scope = ACTIVE.get();
        if (playerId == null) return null;
        if (scope != null && playerId.equals(scope.playerId) && scope.nativeDraft != null) {
            return scope.nativeDraft;
        }
        return getCurrentCreatorDraft(playerId);
    }

    public static boolean isCustomHairSelected(AbstractClientPlayer player) {
        return player != null && isCustomHairSelected(player.func_110124_au());
    }

    public static boolean isCustomHairSelected(UUID playerId) {
        return getHairSelection(playerId) == CUSTOM_HAIR_SELECTION;
    }

    public static int getCreatorHairColor(AbstractClientPlayer player) {
        // Returns -1 unless a scope or the creator's hair page makes the player active. Otherwise
        // it returns the creator's color with the top byte masked off, e.g. 0xFF336699 gives
        // 0x336699.
        if (player == null || !isActive(player)) return -1;
        try {
            return JRMCoreGuiScreen.ColorSlcted & 0xFFFFFF;
        } catch (Throwable ignored) {
            return -1;
        }
    }

    public static int getHairSelection(UUID playerId) {
        if (playerId == null) return -1;
        Scope scope = ACTIVE.get();
        if (scope != null && playerId.equals(scope.playerId) && scope.nativeDraft != null) {
            // Only a scope with a non-null draft supplies its captured selection; a draftless
            // scope for the same player falls through.
            return scope.hairSelection;
        }
        Minecraft minecraft;
        try {
            minecraft = Minecraft.func_71410_x();
        } catch (Throwable ignored) {
            return -1;
        }
        // Outside a scope, a selection exists only for the UUID equal to field_71439_g's, and only
        // while the creator is on guiID 0 with CanHair set. Every other case yields -1, which
        // never equals CUSTOM_HAIR_SELECTION.
        if (minecraft == null || minecraft.field_71439_g == null
                || !playerId.equals(minecraft.field_71439_g.func_110124_au())) {
            return -1;
        }
        if (!(minecraft.field_71462_r instanceof JRMCoreGuiScreen)) {
            return -1;
        }
        JRMCoreGuiScreen creator = (JRMCoreGuiScreen) minecraft.field_71462_r;
        if (creator.guiID != 0 || !JRMCoreGuiScreen.CanHair) {
            return -1;
        }
        return JRMCoreGuiScreen.HairSlcted;
    }

    private static int currentHairSelection() {
        try {
            return JRMCoreGuiScreen.HairSlcted;
        } catch (Throwable ignored) {
            return -1;
        }
    }

    /**
     * Reads the creator's dnsH draft, only while the local player has the creator's hair page open.
     */
    private static String getCurrentCreatorDraft(UUID playerId) {
        Minecraft minecraft;
        try {
            minecraft = Minecraft.func_71410_x();
        } catch (Throwable ignored) {
            return null;
        }
        if (minecraft == null || minecraft.field_71439_g == null
                || !playerId.equals(minecraft.field_71439_g.func_110124_au())) {
            return null;
        }
        GuiScreen current = minecraft.field_71462_r;
        if (!(current instanceof JRMCoreGuiScreen)) return null;
        JRMCoreGuiScreen creator = (JRMCoreGuiScreen) current;
        // Same gate as getHairSelection, so a draft is read only where a selection would also be.
        if (creator.guiID != 0 || !JRMCoreGuiScreen.CanHair) return null;
        Field field = findCreatorDraftField();
        if (field == null) return null;
        try {
            Object value = field.get(null);
            // Non-string values read as null; a string is normalized, so a malformed dnsH gives an
            // empty string rather than null.
            return value instanceof String ? HairStudioNativeSource.normalize((String) value) : null;
        } catch (Throwable ignored) {
            return null;
        }
    }

    private static Field findCreatorDraftField() {
        Field cached = creatorDraftField;
        // Fast path without locking: a found field or a finished search returns at once.
        if (cached != null || creatorDraftFieldSearched) return cached;
        synchronized (HairStudioCreatorPreview.class) {
            // Rechecked under the lock so only one thread performs the reflective lookup.
            if (creatorDraftFieldSearched) return creatorDraftField;
            try {
                Field field = JRMCoreGuiScreen.class.getDeclaredField("dnsH");
                field.setAccessible(true);
                creatorDraftField = field;
            } catch (Throwable ignored) {
                creatorDraftField = null;
            }
            // Marks the search done whether or not dnsH was found.
            creatorDraftFieldSearched = true;
            return creatorDraftField;
        }
    }

    public static void clear() {
        // Drops this thread's whole scope stack at once, including scopes not yet closed.
        ACTIVE.remove();
    }

    /**
     * Writes a 392-digit native draft into the open creator as its 786-digit renderable dnsH value
     * and selects the custom hair entry.
     */
    public static boolean applyNativeDraft(JRMCoreGuiScreen creator, String nativeCode) {
        // Only the creator's hair page accepts a draft, and only a 392-character code; a 786-digit
        // code is refused here.
        if (creator == null || creator.guiID != 0 || !JRMCoreGuiScreen.CanHair || nativeCode == null
                || nativeCode.length() != 392) return false;
        String validated = HairStudioNativeSource.normalize(nativeCode);
        // normalize returns empty for any non-digit, so this rejects 392-character input that is
        // not all digits.
        if (validated.length() != 392) return false;
        Field field = findCreatorDraftField();
        if (!writeCreatorDraft(field, validated)) return false;
        // Set only after dnsH was written, so a failed write leaves the creator's selection
        // untouched.
        JRMCoreGuiScreen.HairSlcted = CUSTOM_HAIR_SELECTION;
        // Let the creator rebuild its hair state from dnsH.
        JRMCoreGuiScreen.setdnsForHair();
        return true;
    }

    /** Writes the renderable form of a native code into the given static field. */
    static boolean writeCreatorDraft(Field field, String nativeCode) {
        if (field == null || nativeCode == null) return false;
        String validated = HairStudioNativeSource.normalize(nativeCode);
        if (validated.length() != 392) return false;
        // Builds a customization from the native code alone and publishes its renderable code,
        // which must be exactly 786 characters.
        String published = DBCAHairCustomization.create(validated, null).getRenderableHairCode();
        if (published.length() != 786) return false;
        try {
            field.setAccessible(true);
            // The field is static, so set is called with a null target.
            field.set(null, published);
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /** AutoCloseable so try-with-resources clears even if a draw throws. */
    public static final class Scope implements AutoCloseable {
        private final Scope previous;
        private final UUID playerId;
        private final String nativeDraft;
        private final int hairSelection;
        private boolean closed;

        private Scope(Scope previous, UUID playerId, String nativeDraft, int hairSelection) {
            this.previous = previous;
            this.playerId = playerId;
            this.nativeDraft = nativeDraft;
            this.hairSelection = hairSelection;
        }

        @Override
        public void close() {
            // A second close does nothing.
            if (closed) return;
            closed = true;
            // Closing a scope that is not innermost only marks it closed; it is skipped when an
            // inner one later restores.
            if (ACTIVE.get() != this) return;
            Scope restore = previous;
            while (restore != null && restore.closed) restore = restore.previous;
            if (restore == null) ACTIVE.remove();
            else ACTIVE.set(restore);
        }
    }
}
