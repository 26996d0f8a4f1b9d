/*
 * A Minecraft client screen for viewing, editing and saving a list of custom form definitions that
 * arrive as JSON through CustomFormManager, spread over three pages: form stats, unlock skill and
 * aura. Setup builds twenty text fields, lays out the current page and sends an editor packet with
 * code 0. Each tick it watches the client revision and, when it changes, either reloads the whole
 * snapshot, refreshes only the selected form's hair, or keeps local edits, depending on the status
 * message prefix. saveCurrent merges the fields and the editing* state into a copy of the selected
 * Definition and sends the whole list (code 1). Hair is sent alone (code 5) and reload uses code
 * 4; waitingForSave disables the buttons until the next revision arrives.
 */
package com.zendarel.dbcadditions.client.gui;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zendarel.dbcadditions.data.DBCAClientData;
import com.zendarel.dbcadditions.data.forms.CustomFormManager;
import com.zendarel.dbcadditions.data.forms.display.CustomAura;
import com.zendarel.dbcadditions.data.skills.DBCASkill;
import com.zendarel.dbcadditions.entities.AuraEntity;
import com.zendarel.dbcadditions.entities.render.AuraEntityRender;
import com.zendarel.dbcadditions.hair.DBCAHairCustomization;
import com.zendarel.dbcadditions.hair.DBCAHairRenderHooks;
import com.zendarel.dbcadditions.packets.DBUPacketCustomFormEditor;
import com.zendarel.dbcadditions.packets.DBUPackets;
import com.zendarel.dbcadditions.utils.DBCAI18n;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiButton;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.client.gui.GuiTextField;
import net.minecraft.client.gui.inventory.GuiInventory;
import net.minecraft.client.renderer.RenderHelper;
import net.minecraft.client.renderer.entity.RenderManager;
import net.minecraft.world.World;

import org.lwjgl.input.Keyboard;
import org.lwjgl.opengl.GL11;

/**
 * Editor for the JSON-defined custom forms, their unlock skill and their aura.
 */
public final class GuiCustomFormEditor extends GuiScreen
{
    /**
     * Used only by saveCurrent to serialise the whole definitions list for the save packet.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Cycle order for stepRace. Index 0, "ALL", is also the fallback when editingRaces matches no
     * entry.
     */
    private static final String[] RACE_OPTIONS = {
        "ALL", "HUMAN", "SAIYAN", "HALF_SAIYAN", "NAMEKIAN", "ARCOSIAN",
        "MAJIN", "BIO_ANDROID", "GREYSIAN"
    };
    /**
     * Button ids. The page ids 1, 2 and 30 are also the values stored in page, so layoutPage and
     * func_146284_a compare page directly against them. AURA_COLOR_1..3 are consecutive (35..37),
     * so id minus AURA_COLOR_1 gives colour slot 0..2. Ids must stay unique because button(id)
     * returns the first match.
     */
    private static final int PAGE_FORM = 1, PAGE_SKILL = 2, PAGE_AURA = 30, RACE_PREVIOUS = 3, RACE_VALUE = 4, RACE_NEXT = 5,
        DRAIN_KI = 6, DRAIN_STAMINA = 7, DRAIN_HEALTH = 8, KAIOKEN_STACK = 9,
        MASTER = 10, PREVIOUS_FORM = 11, NEXT_FORM = 12, NEW_FORM = 13, SAVE = 14, RELOAD = 15,
        EDIT_HAIR = 31, AURA_LIGHTNING = 32, ZOOM_OUT = 33, ZOOM_IN = 34, AURA_COLOR_1 = 35, AURA_COLOR_2 = 36,
        AURA_COLOR_3 = 37, PASTE_HAIR = 38;

    /**
     * 24 swatches shown as a 6-column, 4-row grid in the colour picker. drawColorPicker and
     * func_73864_a each compute the same cell position from the array index, so both must change
     * together.
     */
    private static final int[] AURA_PALETTE = {
        0xffffff, 0xe6e6e6, 0xa6a6a6, 0x333333, 0x000000, 0x7f0000,
        0xff0000, 0xff6600, 0xffc000, 0xffff00, 0xa8e000, 0x00a000,
        0x00ffff, 0x00a6ff, 0x33cc, 0x6633cc, 0xcc33cc, 0xff66cc,
        0x6b2e16, 0xb06030, 0xd93636, 0xff8060, 0x8c4fff, 0x55dde0
    };

    /**
     * One label per text field. The array index is the field index used by set, text and
     * placeField, and drawing looks up the label by that same index.
     */
    private static final String[] FIELD_LABELS = {
        "ID interno", "Nombre visible", "Multiplicador", "Color 1 (#RRGGBB)", "Drenaje KI", "Drenaje STM %",
        "Drenaje HP %", "Tamaño", "Volumen", "ID de skill", "Nombre de skill", "Descripción",
        "Razas de skill", "Nivel máximo", "Costo TP", "Costo mente", "Color 2 (#RRGGBB)", "Color 3 (#RRGGBB)",
        "Intensidad (0-1)", "Velocidad (0-100)"
    };

    /**
     * One GuiTextField per FIELD_LABELS entry, created in func_73866_w_. They persist across page
     * switches, so text typed on a page that is currently hidden is kept and still read by
     * saveCurrent.
     */
    private final List<GuiTextField> fields = new ArrayList<GuiTextField>();
    /**
     * Indexes of the fields placed by the current page, in placement order. This list drives
     * drawing, key input, mouse input and the Tab order, and layoutPage rebuilds it.
     */
    private final List<Integer> visibleFields = new ArrayList<Integer>();
    /**
     * Local working copy of the server list. saveCurrent replaces or appends entries here before
     * sending the full list, so a save that the server rejects still leaves the edited entry in
     * this list.
     */
    private List<CustomFormManager.Definition> definitions = new ArrayList<CustomFormManager.Definition>();
    /**
     * selectedIndex -1 means a new, unsaved form: loadSelected then fills everything from a
     * default Definition, and saveCurrent appends it.
     */
    private int selectedIndex = -1, page = PAGE_FORM;
    /**
     * Last client revision handled by func_73876_c. It starts at -1L so that a different revision
     * is picked up on the first tick.
     */
    private long seenRevision = -1L;
    /**
     * Layout rectangle of the editor panel and of the preview scene to its right, all computed in
     * func_73866_w_ from the screen size.
     */
    private int panelX, panelY, panelWidth = 290, panelHeight, sceneLeft, sceneRight, sceneTop, sceneBottom;
    /**
     * Scale factor for both previews. The zoom buttons change it in 0.1 steps and clamp it to
     * 0.65..1.5.
     */
    private float previewZoom = 1.0f;
    private String status = "Conectando con el servidor...";
    /**
     * True from sending a save, reload or hair packet until the next revision change. While it is
     * set, setWaiting keeps every button disabled and func_73869_a drops every key except Escape.
     */
    private boolean waitingForSave;
    /**
     * Values edited by buttons rather than text fields. Because layoutPage recreates the buttons,
     * it rebuilds their labels from these fields.
     */
    private String editingMaster = "NONE", editingRaces = "ALL";
    private boolean editingDrainsKi = true, editingDrainsStamina, editingDrainsHealth,
        editingKaiokenStackable = true, editingAuraLightning;
    /**
     * pendingHairProfile is the share code to store with the form; empty means the original hair.
     * previewHairProfile is what was last pushed to DBCAHairRenderHooks, so ensureHairPreview can
     * skip repeats and func_146281_b can clear it.
     */
    private String pendingHairProfile = "", previewHairProfile = "";
    /**
     * Three 24-bit RGB aura colours. Slots 0..2 match the three colour buttons and
     * colorPickerSlot.
     */
    private final int[] editingAuraColors = {0xd93636, 0xd93636, 0xd93636};
    /**
     * While true, all key and mouse input goes to the picker only, and the panel underneath
     * ignores it.
     */
    private boolean colorPickerOpen;
    private int colorPickerSlot;
    private GuiTextField colorHexField;
    /**
     * Top-left corner of the 310x250 picker box, centred each time openColorPicker runs.
     */
    private int pickerX, pickerY;

    @Override
    public void func_73866_w_()
    {
        // Paired with the call in func_146281_b that turns key repeat off again.
        Keyboard.enableRepeatEvents(true);
        // Example: with field_146294_l 960, 960/3 = 320 is capped to 300. With 600, 200 is raised
        // to the 236 minimum.
        this.panelWidth = Math.min(300, Math.max(236, this.field_146294_l / 3));
        // field_146294_l / 24 clamped to 10..18. For example, 960/24 = 40 gives 18.
        this.panelX = Math.max(10, Math.min(18, this.field_146294_l / 24));
        this.panelY = 10;
        // The panel is never shorter than 240, even on short screens, where it can run past the
        // footer.
        this.panelHeight = Math.max(240, this.field_146295_m - 50);
        // The scene starts 14 px right of the panel. With panelX 18 and panelWidth 300, sceneLeft
        // is 332.
        this.sceneLeft = this.panelX + this.panelWidth + 14;
        this.sceneRight = this.field_146294_l - 12;
        this.sceneTop = this.panelY;
        this.sceneBottom = this.field_146295_m - 38;
        // Both lists are rebuilt from scratch, so text held by the previous field objects is not
        // carried over into the new ones.
        this.fields.clear();
        this.field_146292_n.clear();
        for (int index = 0; index < FIELD_LABELS.length; index++)
        {
            GuiTextField field = new GuiTextField(this.field_146289_q, 0, 0, 120, 16);
            // Per-index value for each field: 240 for index 11, 120 for 12, 256 for the cost
            // fields 14 and 15 (which hold BigInteger text), 16 for index 16 and above, and 64 for
            // the rest.
            field.func_146203_f(index == 11 ? 240 : (index == 12 ? 120 : (index == 14 || index == 15 ? 256 : (index >= 16 ? 16 : 64))));
            field.func_146205_d(true);
            this.fields.add(field);
        }
        // Kept apart from fields, so it never enters visibleFields, Tab cycling or the panel's key
        // and mouse handling.
        this.colorHexField = new GuiTextField(this.field_146289_q, 0, 0, 76, 18);
        this.colorHexField.func_146203_f(7);
        this.colorHexField.func_146205_d(true);
        // Buttons must exist before the request goes out. The reply is not awaited here;
        // func_73876_c picks it up when the client revision changes.
        this.layoutPage();
        DBUPackets.sendToServer(new DBUPacketCustomFormEditor(0));
    }

    /**
     * Rebuilds the buttons and visibleFields for the current page, plus the shared footer and
     * scene buttons. It is called on setup, on page switches, after loadSelected and after a
     * colour is applied. Since every button is recreated, labels and highlight states come from
     * the editing* fields, and the final setWaiting call reapplies the disabled state to the new
     * buttons.
     */
    private void layoutPage()
    {
        this.field_146292_n.clear();
        this.visibleFields.clear();
        // Clearing focus makes sure no field from the previous page stays focused after the
        // switch.
        for (GuiTextField field : this.fields) field.func_146195_b(false);

        // Three tabs with two 4 px gaps inside 12 px margins. With panelWidth 300: (300-24-8)/3 =
        // 89 px each.
        int tabY = this.panelY + 29, tabGap = 4, tabWidth = (this.panelWidth - 24 - tabGap * 2) / 3;
        this.field_146292_n.add(new EditorButton(PAGE_FORM, this.panelX + 12, tabY, tabWidth, 20, "Forma", this.page == PAGE_FORM));
        this.field_146292_n.add(new EditorButton(PAGE_SKILL, this.panelX + 12 + (tabWidth + tabGap), tabY, tabWidth, 20, "Skill", this.page == PAGE_SKILL));
        this.field_146292_n.add(new EditorButton(PAGE_AURA, this.panelX + 12 + (tabWidth + tabGap) * 2, tabY, tabWidth, 20, "Aura", this.page == PAGE_AURA));

        // With panelWidth 300: twoColWidth = (300-24-8)/2 = 134 and threeColWidth = (300-24-16)/3
        // = 86.
        int margin = 12, gap = 8, twoColWidth = (this.panelWidth - margin * 2 - gap) / 2, threeColWidth = (this.panelWidth - margin * 2 - gap * 2) / 3;
        if (this.page == PAGE_FORM)
        {
            // The selector leaves room for the two 24 px arrows. The left arrow occupies 12..36,
            // the value starts at offset 38, and the right arrow sits 2 px after it.
            int raceY = this.panelY + 57, selectorWidth = this.panelWidth - 24 - 52;
            int selectorX = this.panelX + 38;
            this.field_146292_n.add(new EditorButton(RACE_PREVIOUS, this.panelX + 12, raceY, 24, 20, "‹", false));
            GuiButton race = new EditorButton(RACE_VALUE, selectorX, raceY, selectorWidth, 20, raceLabel(), false);
            // The race value button only displays the race. setWaiting also forces it back to
            // disabled, so it is never clickable.
            race.field_146124_l = false;
            this.field_146292_n.add(race);
            this.field_146292_n.add(new EditorButton(RACE_NEXT, selectorX + selectorWidth + 2, raceY, 24, 20, "›", false));

            int left = this.panelX + margin, right = left + twoColWidth + gap;
            this.placeField(0, left, this.panelY + 87, twoColWidth);
            this.placeField(1, right, this.panelY + 87, twoColWidth);
            this.placeField(2, left, this.panelY + 120, twoColWidth);
            this.placeField(7, right, this.panelY + 120, twoColWidth);
            this.placeField(8, left, this.panelY + 153, twoColWidth);
            // Four toggles with three 6 px gaps: (300-24-18)/4 = 64 px each at panelWidth 300.
            int toggleY = this.panelY + 182, toggleWidth = (this.panelWidth - margin * 2 - 18) / 4;
            this.field_146292_n.add(new EditorButton(DRAIN_KI, left, toggleY, toggleWidth, 20, drainLabel("KI", this.editingDrainsKi), this.editingDrainsKi));
            this.field_146292_n.add(new EditorButton(DRAIN_STAMINA, left + toggleWidth + 6, toggleY, toggleWidth, 20, drainLabel("STM", this.editingDrainsStamina), this.editingDrainsStamina));
            this.field_146292_n.add(new EditorButton(DRAIN_HEALTH, left + (toggleWidth + 6) * 2, toggleY, toggleWidth, 20, drainLabel("HP", this.editingDrainsHealth), this.editingDrainsHealth));
            this.field_146292_n.add(new EditorButton(KAIOKEN_STACK, left + (toggleWidth + 6) * 3, toggleY, toggleWidth, 20, "KK: " + onOff(this.editingKaiokenStackable), this.editingKaiokenStackable));
            this.placeField(4, left, this.panelY + 216, threeColWidth);
            this.placeField(5, left + threeColWidth + gap, this.panelY + 216, threeColWidth);
            this.placeField(6, left + (threeColWidth + gap) * 2, this.panelY + 216, threeColWidth);
            // The label reflects whether a hair profile is pending. refreshSelectedHairProfile and
            // the hair-saving paths rewrite it in place without rebuilding the layout.
            this.field_146292_n.add(new EditorButton(EDIT_HAIR, left, this.panelY + 251, twoColWidth, 20, this.pendingHairProfile == null || this.pendingHairProfile.isEmpty() ? "Editar cabello" : "Cabello custom", false));
            this.field_146292_n.add(new EditorButton(PASTE_HAIR, left + twoColWidth + gap, this.panelY + 251, twoColWidth, 20, "Pegar y guardar", false));
        }
        else if (this.page == PAGE_SKILL)
        {
            int left = this.panelX + margin, right = left + twoColWidth + gap;
            this.placeField(9, left, this.panelY + 87, twoColWidth);
            this.placeField(10, right, this.panelY + 87, twoColWidth);
            this.placeField(11, left, this.panelY + 120, this.panelWidth - margin * 2);
            this.placeField(12, left, this.panelY + 153, twoColWidth);
            // y = panelY+163 lines the button up with field 12's box, which placeField puts at
            // labelY 153 + 10.
            this.field_146292_n.add(new EditorButton(MASTER, right, this.panelY + 163, twoColWidth, 20, "Maestro: " + this.editingMaster, false));
            this.placeField(13, left, this.panelY + 190, threeColWidth);
            this.placeField(14, left + threeColWidth + gap, this.panelY + 190, threeColWidth);
            this.placeField(15, left + (threeColWidth + gap) * 2, this.panelY + 190, threeColWidth);
        }
        else
        {
            int marginLeft = this.panelX + margin, fieldWidth = this.panelWidth - margin * 2;
            // Three swatches with two 5 px gaps. At panelWidth 300, fieldWidth 276 gives
            // (276-10)/3 = 88 px each.
            int swatchGap = 5, swatchWidth = (fieldWidth - swatchGap * 2) / 3;
            // Each AuraColorButton captures its colour when built, so the swatches only show a new
            // colour after layoutPage runs again, which applyColorPicker does.
            this.field_146292_n.add(new AuraColorButton(AURA_COLOR_1, marginLeft, this.panelY + 68, swatchWidth, 32, "Color 1", this.editingAuraColors[0]));
            this.field_146292_n.add(new AuraColorButton(AURA_COLOR_2, marginLeft + swatchWidth + swatchGap, this.panelY + 68, swatchWidth, 32, "Color 2", this.editingAuraColors[1]));
            this.field_146292_n.add(new AuraColorButton(AURA_COLOR_3, marginLeft + (swatchWidth + swatchGap) * 2, this.panelY + 68, swatchWidth, 32, "Color 3", this.editingAuraColors[2]));
            this.placeField(18, marginLeft, this.panelY + 112, fieldWidth);
            this.placeField(19, marginLeft, this.panelY + 146, fieldWidth);
            this.field_146292_n.add(new EditorButton(AURA_LIGHTNING, marginLeft, this.panelY + 182, fieldWidth, 20, DBCAI18n.format("Lightning: %s", onOff(this.editingAuraLightning)), false));
        }

        // Five centred footer buttons, each at least 60 px wide. Width 960 gives (960-48)/5 = 182,
        // a total of 182*5+24 = 934, and a left edge at (960-934)/2 = 13.
        int footerY = this.field_146295_m - 28, footerGap = 6;
        int footerWidth = Math.max(60, (this.field_146294_l - 24 - footerGap * 4) / 5);
        int footerLeft = (this.field_146294_l - (footerWidth * 5 + footerGap * 4)) / 2;
        this.field_146292_n.add(new EditorButton(PREVIOUS_FORM, footerLeft, footerY, footerWidth, 20, "‹ Forma", false));
        this.field_146292_n.add(new EditorButton(NEXT_FORM, footerLeft + footerWidth + footerGap, footerY, footerWidth, 20, "Forma ›", false));
        this.field_146292_n.add(new EditorButton(ZOOM_OUT, footerLeft + (footerWidth + footerGap) * 2, footerY, footerWidth, 20, "− Zoom", false));
        this.field_146292_n.add(new EditorButton(ZOOM_IN, footerLeft + (footerWidth + footerGap) * 3, footerY, footerWidth, 20, "+ Zoom", false));
        this.field_146292_n.add(new EditorButton(SAVE, footerLeft + (footerWidth + footerGap) * 4, footerY, footerWidth, 20, "Guardar", true));
        // NEW_FORM and RELOAD sit at the top of the preview scene rather than in the footer.
        this.field_146292_n.add(new EditorButton(NEW_FORM, this.sceneLeft + 10, this.panelY + 10, 76, 20, "Nueva forma", false));
        this.field_146292_n.add(new EditorButton(RELOAD, this.sceneLeft + 92, this.panelY + 10, 76, 20, "Recargar", false));
        // New buttons start enabled, so the current waiting state has to be applied to them again.
        this.setWaiting(this.waitingForSave);
    }

    /**
     * labelY is where the label goes: drawing puts it at field y - 9, which is labelY + 1, and the
     * box starts 10 px below. The order of placeField calls on a page sets the Tab order.
     */
    private void placeField(int index, int x, int labelY, int width)
    {
        GuiTextField field = this.fields.get(index);
        field.field_146209_f = x;
        field.field_146210_g = labelY + 10;
        field.field_146218_h = width;
        this.visibleFields.add(index);
    }

    @Override
    public void func_73876_c()
    {
        super.func_73876_c();
        // Every field is ticked, including those not placed on the current page.
        for (GuiTextField field : this.fields) field.func_146178_a();
        if (this.colorPickerOpen && this.colorHexField != null) this.colorHexField.func_146178_a();
        // The manager's revision changes whenever a new server reply is stored. Comparing it with
        // seenRevision makes each reply get handled once.
        long revision = CustomFormManager.getClientRevision();
        if (revision != this.seenRevision)
        {
            this.seenRevision = revision;
            // The status text doubles as a signal. A hair-saved prefix only refreshes hair,
            // rejection prefixes keep local edits, a failed-reload prefix keeps the current data,
            // and any other message reloads the full snapshot, which overwrites unsaved field
            // edits.
            this.status = CustomFormManager.getClientMessage();
            // Hair is managed independently so it must not discard other unsaved form edits.
            if (this.status != null && this.status.startsWith("Hair saved and applied to the form."))
                this.refreshSelectedHairProfile(CustomFormManager.getClientSnapshot());
            else if (this.status != null && (this.status.startsWith("No se guardó:")
                || this.status.startsWith("No se guardó el cabello:")
                || this.status.startsWith("Administrator permission is required.")))
            {
                // Rejected: keep the message and the local edits.
                this.status = this.status;
            }
            else if (this.status == null || !this.status.startsWith("No se pudo recargar:"))
                this.loadSnapshot(CustomFormManager.getClientSnapshot());
            // Any revision change ends the waiting state, whichever branch handled it, so the
            // buttons come back even after a rejection.
            this.setWaiting(false);
        }
    }

    /**
     * Replaces the local list with the parsed snapshot and reloads the editor from it.
     * selectedIndex is clamped to the new list: for example, index 5 with 3 definitions becomes 2,
     * and -1 with a non-empty list becomes 0. An empty list leaves -1, so a blank new form is
     * shown. On any failure the list stays as it was and only the status changes.
     */
    private void loadSnapshot(String json)
    {
        try
        {
            List<CustomFormManager.Definition> parsed = CustomFormManager.parseDefinitions(json);
            this.definitions = new ArrayList<CustomFormManager.Definition>();
            // Each parsed entry is stored as a copy made by the Definition copy constructor.
            for (CustomFormManager.Definition value : parsed) this.definitions.add(new CustomFormManager.Definition(value));
            if (this.selectedIndex >= this.definitions.size()) this.selectedIndex = this.definitions.size() - 1;
            if (this.selectedIndex < 0 && !this.definitions.isEmpty()) this.selectedIndex = 0;
            this.loadSelected();
        }
        catch (Throwable ignored)
        {
            this.status = "No se pudo leer la respuesta del servidor.";
        }
    }

    /**
     * Updates only the selected form's hairProfile and pendingHairProfile, matching by formId
     * rather than by position, so the other unsaved field edits survive. If nothing is selected or
     * no formId matches, nothing changes. Parse failures are ignored silently.
     */
    private void refreshSelectedHairProfile(String json)
    {
        try
        {
            List<CustomFormManager.Definition> saved = CustomFormManager.parseDefinitions(json);
            // Parsing happens before this check, so malformed JSON ends in the catch even when
            // nothing is selected.
            if (this.selectedIndex < 0 || this.selectedIndex >= this.definitions.size()) return;
            int formId = this.definitions.get(this.selectedIndex).formId;
            for (CustomFormManager.Definition value : saved)
            {
                if (value.formId == formId)
                {
                    this.definitions.get(this.selectedIndex).hairProfile = value.hairProfile;
                    this.pendingHairProfile = value.hairProfile == null ? "" : value.hairProfile;
                    // The label is updated in place; calling layoutPage here would also drop field
                    // focus.
                    GuiButton hairButton = this.button(EDIT_HAIR);
                    if (hairButton != null) hairButton.field_146126_j = DBCAI18n.localize(this.pendingHairProfile.isEmpty() ? "Editar cabello" : "Cabello custom");
                    return;
                }
            }
        }
        catch (Throwable ignored) {}
    }

    /**
     * Copies one definition into the editing state and into all twenty fields, overwriting
     * whatever was typed. An index out of range (such as -1 for a new form) uses a fresh default
     * Definition.
     */
    private void loadSelected()
    {
        CustomFormManager.Definition value = this.selectedIndex >= 0 && this.selectedIndex < this.definitions.size()
            ? this.definitions.get(this.selectedIndex) : new CustomFormManager.Definition();
        this.editingMaster = value.master == null ? "NONE" : value.master;
        this.editingRaces = value.races == null || value.races.trim().isEmpty() ? "ALL" : value.races;
        // When the flag is missing, it is derived from the amount: kiDrain 2.5 gives true, 0.0
        // gives false. Health drain uses a missing flag as healthDrain > 0. Stamina defaults to
        // false and Kaioken stacking to true.
        this.editingDrainsKi = value.drainsKi == null ? value.kiDrain != 0.0f : value.drainsKi.booleanValue();
        this.editingDrainsStamina = value.drainsStamina != null && value.drainsStamina.booleanValue();
        this.editingDrainsHealth = value.drainsHealth == null ? value.healthDrain > 0.0f : value.drainsHealth.booleanValue();
        this.editingKaiokenStackable = value.kaiokenStackable == null || value.kaiokenStackable.booleanValue();
        this.editingAuraLightning = value.auraLightning;
        // Only the low 24 bits are kept, so any alpha byte in the stored value is dropped from the
        // editor.
        this.editingAuraColors[0] = value.auraColor & 0xffffff;
        this.editingAuraColors[1] = value.auraColor2 & 0xffffff;
        this.editingAuraColors[2] = value.auraColor3 & 0xffffff;
        this.pendingHairProfile = value.hairProfile == null ? "" : value.hairProfile;
        this.set(0, value.name);
        this.set(1, value.displayName);
        this.set(2, Double.toString(value.multiplier));
        this.set(3, String.format("#%06X", value.auraColor & 0xffffff));
        this.set(4, Float.toString(value.kiDrain));
        this.set(5, Float.toString(value.staminaDrain));
        this.set(6, Float.toString(value.healthDrain));
        this.set(7, Float.toString(value.sizeMultiplier));
        this.set(8, Float.toString(value.bulkMultiplier));
        this.set(9, value.skillName);
        this.set(10, value.skillDisplayName);
        // When the stored description is the translation key, the field shows its translation.
        // saveCurrent maps text equal to that translation back to the key.
        this.set(11, "dbcadditions.form.unlock.description".equals(value.skillDescription)
            ? DBCAI18n.translateKey("dbcadditions.form.unlock.description") : value.skillDescription);
        this.set(12, value.skillRaces);
        this.set(13, Integer.toString(value.maxLevel));
        // The BigInteger string form is preferred when present; otherwise the int cost is shown.
        this.set(14, value.tpCostBig != null && !value.tpCostBig.isEmpty()
            ? value.tpCostBig : Integer.toString(value.tpCost));
        this.set(15, value.mindCostBig != null && !value.mindCostBig.isEmpty()
            ? value.mindCostBig : Integer.toString(value.mindCost));
        this.set(16, String.format("#%06X", value.auraColor2 & 0xffffff));
        this.set(17, String.format("#%06X", value.auraColor3 & 0xffffff));
        this.set(18, Float.toString(value.auraAlpha));
        this.set(19, Integer.toString(value.auraSpeed));
        // Rebuilding the buttons refreshes toggle, race and master labels from the new state. It
        // is skipped while field_146292_n is still empty.
        if (!this.field_146292_n.isEmpty()) this.layoutPage();
    }

    private void set(int index, String value)
    {
        // A null value becomes an empty string so the fields never hold null.
        this.fields.get(index).func_146180_a(value == null ? "" : value);
    }

    @Override
    protected void func_146284_a(GuiButton button)
    {
        // setWaiting clears this same flag on every button while a request is pending, so clicks
        // on disabled buttons do nothing.
        if (button == null || !button.field_146124_l) return;
        if (button.field_146127_k == PAGE_FORM || button.field_146127_k == PAGE_SKILL || button.field_146127_k == PAGE_AURA)
        {
            this.page = button.field_146127_k;
            this.layoutPage();
        }
        else if (button.field_146127_k == EDIT_HAIR)
            this.field_146297_k.func_147108_a(DBAGuiHairStudio.forCustomForm(this, this.field_146297_k.field_71439_g, this.pendingHairProfile));
        else if (button.field_146127_k == PASTE_HAIR)
            this.pasteHairFromClipboard();
        else if (button.field_146127_k == AURA_LIGHTNING)
        {
            // Changes the editing state and the label only; the value is not stored until SAVE.
            this.editingAuraLightning = !this.editingAuraLightning;
            button.field_146126_j = DBCAI18n.format("Lightning: %s", onOff(this.editingAuraLightning));
        }
        else if (button.field_146127_k == AURA_COLOR_1 || button.field_146127_k == AURA_COLOR_2
            || button.field_146127_k == AURA_COLOR_3)
        {
            // The slot is derived from the id: 35 → 0, 36 → 1, 37 → 2.
            this.openColorPicker(button.field_146127_k - AURA_COLOR_1);
        }
        else if (button.field_146127_k == RACE_PREVIOUS || button.field_146127_k == RACE_NEXT)
        {
            this.stepRace(button.field_146127_k == RACE_NEXT ? 1 : -1);
            // RACE_VALUE is looked up because only the arrow button is passed in, and the label
            // lives on the value button.
            GuiButton race = this.button(RACE_VALUE);
            if (race != null) race.field_146126_j = this.raceLabel();
        }
        else if (button.field_146127_k == DRAIN_KI)
        {
            this.editingDrainsKi = !this.editingDrainsKi;
            button.field_146126_j = drainLabel("KI", this.editingDrainsKi);
        }
        else if (button.field_146127_k == DRAIN_STAMINA)
        {
            this.editingDrainsStamina = !this.editingDrainsStamina;
            button.field_146126_j = drainLabel("STM", this.editingDrainsStamina);
        }
        else if (button.field_146127_k == DRAIN_HEALTH)
        {
            this.editingDrainsHealth = !this.editingDrainsHealth;
            button.field_146126_j = drainLabel("HP", this.editingDrainsHealth);
        }
        else if (button.field_146127_k == KAIOKEN_STACK)
        {
            this.editingKaiokenStackable = !this.editingKaiokenStackable;
            button.field_146126_j = DBCAI18n.format("Kaioken: %s", onOff(this.editingKaiokenStackable));
        }
        else if (button.field_146127_k == PREVIOUS_FORM || button.field_146127_k == NEXT_FORM)
        {
            if (this.definitions.isEmpty()) return;
            // Adding size-1 steps back one place while keeping the sum non-negative. With 4 forms,
            // index 0 plus PREVIOUS gives (0+3)%4 = 3. From a new form (-1), NEXT gives 0 and
            // PREVIOUS gives 2. loadSelected then overwrites any unsaved field text.
            this.selectedIndex = (this.selectedIndex + (button.field_146127_k == NEXT_FORM ? 1 : this.definitions.size() - 1)) % this.definitions.size();
            this.loadSelected();
        }
        else if (button.field_146127_k == NEW_FORM)
        {
            // -1 marks a new form. loadSelected fills defaults, and saveCurrent will append it to
            // the list.
            this.selectedIndex = -1;
            this.loadSelected();
            this.status = "Nueva forma: completa Forma y Skill, luego guarda.";
        }
        else if (button.field_146127_k == MASTER)
        {
            // Cycles through the Master enum. An unmatched value leaves current at 0, so the next
            // press selects masters[1]. The loop does not break, so the last case-insensitive
            // match wins.
            DBCASkill.Master[] masters = DBCASkill.Master.values();
            int current = 0;
            for (int i = 0; i < masters.length; i++) if (masters[i].name().equalsIgnoreCase(this.editingMaster)) current = i;
            this.editingMaster = masters[(current + 1) % masters.length].name();
            button.field_146126_j = DBCAI18n.format("Master: %s", this.editingMaster);
        }
        else if (button.field_146127_k == SAVE) this.saveCurrent();
        else if (button.field_146127_k == ZOOM_OUT) this.previewZoom = Math.max(0.65f, this.previewZoom - 0.1f);
        else if (button.field_146127_k == ZOOM_IN) this.previewZoom = Math.min(1.5f, this.previewZoom + 0.1f);
        else if (button.field_146127_k == RELOAD)
        {
            // Waiting starts before the send, so the buttons are already disabled when the reply's
            // revision change arrives.
            this.setWaiting(true);
            this.status = "Recargando JSON del servidor...";
            DBUPackets.sendToServer(new DBUPacketCustomFormEditor(4));
        }
    }

    /**
     * Finds editingRaces in RACE_OPTIONS, trimmed and ignoring case, and moves one step with
     * wrap-around. An unknown value counts as index 0, so NEXT gives HUMAN and PREVIOUS gives
     * (0-1+9)%9 = 8, GREYSIAN. Adding the array length keeps the modulo non-negative.
     */
    private void stepRace(int direction)
    {
        int current = -1;
        for (int i = 0; i < RACE_OPTIONS.length; i++)
        {
            if (RACE_OPTIONS[i].equalsIgnoreCase(this.editingRaces.trim()))
            {
                current = i;
                break;
            }
        }
        if (current < 0) current = 0;
        int next = (current + direction + RACE_OPTIONS.length) % RACE_OPTIONS.length;
        this.editingRaces = RACE_OPTIONS[next];
    }

    private String raceLabel()
    {
        // Underscores are shown as spaces, so HALF_SAIYAN appears as "HALF SAIYAN". A blank value
        // shows as ALL.
        String value = this.editingRaces == null || this.editingRaces.trim().isEmpty() ? "ALL" : this.editingRaces.trim();
        return DBCAI18n.format("Race: %s", value.replace('_', ' '));
    }

    /**
     * Starts from a copy of the selected definition, or a default for a new form, so any fields
     * not in the editor keep their stored values. Only the button-edited values are overlaid here;
     * saveCurrent applies the text fields. Because it is a copy, a parse failure in saveCurrent
     * leaves definitions untouched.
     */
    private CustomFormManager.Definition selectedDefinition()
    {
        CustomFormManager.Definition value = this.selectedIndex >= 0 && this.selectedIndex < this.definitions.size()
            ? new CustomFormManager.Definition(this.definitions.get(this.selectedIndex)) : new CustomFormManager.Definition();
        value.master = this.editingMaster;
        value.races = this.editingRaces;
        value.drainsKi = this.editingDrainsKi;
        value.drainsStamina = this.editingDrainsStamina;
        value.drainsHealth = this.editingDrainsHealth;
        value.kaiokenStackable = this.editingKaiokenStackable;
        return value;
    }

    /**
     * Parses every field in order. The first bad number throws a RuntimeException (such as
     * NumberFormatException), which is caught: nothing is sent, the list is unchanged and the
     * message goes into the status. Only after every value parses is the entry stored and the full
     * list sent. It returns true when the packet was sent.
     */
    private boolean saveCurrent()
    {
        try
        {
            CustomFormManager.Definition value = this.selectedDefinition();
            value.name = this.text(0);
            value.displayName = this.text(1);
            value.multiplier = Double.parseDouble(this.text(2));
            value.auraColor = this.editingAuraColors[0];
            value.auraColor2 = this.editingAuraColors[1];
            value.auraColor3 = this.editingAuraColors[2];
            value.auraAlpha = Float.parseFloat(this.text(18));
            value.auraSpeed = Integer.parseInt(this.text(19));
            value.auraLightning = this.editingAuraLightning;
            value.hairProfile = this.pendingHairProfile == null ? "" : this.pendingHairProfile;
            value.kiDrain = Float.parseFloat(this.text(4));
            value.staminaDrain = Float.parseFloat(this.text(5));
            value.healthDrain = Float.parseFloat(this.text(6));
            value.sizeMultiplier = Float.parseFloat(this.text(7));
            value.bulkMultiplier = Float.parseFloat(this.text(8));
            value.skillName = this.text(9);
            value.skillDisplayName = this.text(10);
            String skillDescription = this.text(11);
            // Reverses loadSelected's mapping: if the text still equals the translation, the
            // translation key is stored instead of the translated text.
            value.skillDescription = skillDescription.equals(DBCAI18n.translateKey("dbcadditions.form.unlock.description"))
                ? "dbcadditions.form.unlock.description" : skillDescription;
            value.skillRaces = this.text(12);
            value.maxLevel = Integer.parseInt(this.text(13));
            // BigInteger accepts any number of digits. Negative costs are turned into a
            // NumberFormatException so they share the error path above.
            BigInteger tpCost = new BigInteger(this.text(14)), mindCost = new BigInteger(this.text(15));
            if (tpCost.signum() < 0 || mindCost.signum() < 0) throw new NumberFormatException("negative cost");
            // toString normalises the text, so "007" is stored as "7".
            value.tpCostBig = tpCost.toString();
            value.mindCostBig = mindCost.toString();
            // The int copies saturate: "5000000000" keeps tpCostBig "5000000000" and tpCost
            // 2147483647, while "12" gives 12 for both.
            value.tpCost = tpCost.compareTo(BigInteger.valueOf(Integer.MAX_VALUE)) > 0
                ? Integer.MAX_VALUE : tpCost.intValue();
            value.mindCost = mindCost.compareTo(BigInteger.valueOf(Integer.MAX_VALUE)) > 0
                ? Integer.MAX_VALUE : mindCost.intValue();
            // An existing selection is replaced in place; a new form is appended and becomes the
            // selection, so later hair saves can find its formId.
            if (this.selectedIndex >= 0 && this.selectedIndex < this.definitions.size())
                this.definitions.set(this.selectedIndex, value);
            else
            {
                this.definitions.add(value);
                this.selectedIndex = this.definitions.size() - 1;
            }
            this.setWaiting(true);
            this.status = "Guardando y aplicando al servidor...";
            // The whole list is sent, not just the edited entry, with an empty third argument.
            DBUPackets.sendToServer(new DBUPacketCustomFormEditor(
                1, GSON.toJson(this.definitions), ""));
            return true;
        }
        catch (RuntimeException error)
        {
            // The exception message is localized, for example "negative cost" from the cost check
            // above.
            this.status = DBCAI18n.format("Check the numbers and color: %s", DBCAI18n.localize(error.getMessage()));
            return false;
        }
    }

    /**
     * Imports hair from the clipboard text. A DBCAH share code is tried first; otherwise the text
     * is normalised as a Hair Salon G1/G2 code and combined with the player's current group
     * colours. The resulting profile must have renderable hair and a non-empty share code. It
     * becomes the pending profile and is sent on its own through saveHairOnly.
     */
    private void pasteHairFromClipboard()
    {
        String clipboard;
        try
        {
            // Any failure to read text, including a clipboard that holds no string, ends in the
            // catch with a status message.
            clipboard = (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
        }
        catch (Throwable error)
        {
            this.status = "No se pudo leer el portapapeles.";
            return;
        }

        String code = clipboard == null ? "" : clipboard.trim();
        if (code.isEmpty())
        {
            this.status = "El portapapeles está vacío; copia un perfil DBCAH o un código G1/G2.";
            return;
        }

        DBCAHairCustomization profile = DBCAHairCustomization.fromShareCode(code);
        String source = "Perfil de cabello custom";
        if (profile == null)
        {
            // Hair Salon G1/G2 exports contain only raw hair geometry; the editor supplies colors.
            String nativeCode = HairStudioNativeSource.normalize(code);
            if (nativeCode.isEmpty())
            {
                this.status = "Código inválido: copia un perfil DBCAH o un código G1/G2 del Hair Salon.";
                return;
            }
            // Colours are looked up by the player's func_70005_c_() value, or by an empty name
            // when there is no player.
            int[] colors = DBCAClientData.getHairGroupColors(this.field_146297_k != null
                && this.field_146297_k.field_71439_g != null ? this.field_146297_k.field_71439_g.func_70005_c_() : "");
            profile = DBCAHairCustomization.create(nativeCode, colors);
            // Only the length decides the label: 392 characters is shown as G1, any other length
            // as G2.
            source = DBCAI18n.format("Hair Salon code %s", nativeCode.length() == 392 ? "G1" : "G2");
        }
        if (profile.getRenderableHairCode().isEmpty())
        {
            this.status = "El código no contiene geometría de cabello válida.";
            return;
        }
        String shareCode = profile.toShareCode();
        if (shareCode.isEmpty())
        {
            this.status = "No se pudo preparar el perfil de cabello para esta forma.";
            return;
        }

        // The pending profile and label are set before saveHairOnly. If saveHairOnly refuses (for
        // example while waiting or with no selected form), they stay set and go out with the next
        // full save, and its refusal message remains as the status.
        this.pendingHairProfile = shareCode;
        GuiButton hairButton = this.button(EDIT_HAIR);
        if (hairButton != null) hairButton.field_146126_j = DBCAI18n.localize("Cabello custom");
        // The status is only overwritten when the hair packet was actually sent.
        if (this.saveHairOnly(shareCode, DBCAI18n.format("%s imported", DBCAI18n.localize(source))))
            this.status = DBCAI18n.format("%s imported; saving only the hair and applying it to the form...",
                DBCAI18n.localize(source));
    }

    /**
     * Accepts "#" plus hex or plain decimal, masked to 24 bits. "#FF8000" gives 0xFF8000, and "-1"
     * gives 0xFFFFFF. Malformed text throws NumberFormatException, which each caller catches.
     */
    private int parseColor(String value)
    {
        String color = value == null ? "" : value.trim();
        if (color.startsWith("#")) return Integer.parseInt(color.substring(1), 16) & 0xffffff;
        return Integer.parseInt(color) & 0xffffff;
    }

    /**
     * Public entry point that takes a hair share code, stores its re-encoded form as pending, and
     * saves only the hair. It returns false for a code without renderable hair or when
     * saveHairOnly refuses.
     */
    public boolean saveHairProfileFromStudio(String profileCode)
    {
        DBCAHairCustomization profile = DBCAHairCustomization.fromShareCode(profileCode);
        if (profile == null || profile.getRenderableHairCode().isEmpty())
        {
            this.status = "El perfil de cabello no contiene un código de pelo válido.";
            return false;
        }
        String canonicalCode = profile.toShareCode();
        this.pendingHairProfile = canonicalCode;
        GuiButton hairButton = this.button(EDIT_HAIR);
        if (hairButton != null) hairButton.field_146126_j = DBCAI18n.localize("Cabello custom");
        return this.saveHairOnly(canonicalCode, "Cabello aplicado desde el editor");
    }

    /**
     * Sends only the selected form's formId (as text) and the profile code with code 5, leaving
     * the other unsaved edits local. It refuses while a request is pending, when no listed form is
     * selected, or when the code is empty, and each refusal sets its own status.
     */
    private boolean saveHairOnly(String profileCode, String source)
    {
        if (this.waitingForSave)
        {
            this.status = "Espera a que termine la operación actual antes de asignar el cabello.";
            return false;
        }
        if (this.selectedIndex < 0 || this.selectedIndex >= this.definitions.size())
        {
            this.status = "Guarda primero la forma para poder asignarle cabello automáticamente.";
            return false;
        }
        if (profileCode == null || profileCode.isEmpty())
        {
            this.status = "El perfil de cabello está vacío.";
            return false;
        }

        this.setWaiting(true);
        this.status = DBCAI18n.format("%s; saving only the hair...", DBCAI18n.localize(source));
        DBUPackets.sendToServer(new DBUPacketCustomFormEditor(
            5,
            Integer.toString(this.definitions.get(this.selectedIndex).formId), profileCode));
        return true;
    }

    private void openColorPicker(int slot)
    {
        // The slot is clamped to 0..2 so it always indexes editingAuraColors.
        this.colorPickerSlot = Math.max(0, Math.min(2, slot));
        this.colorPickerOpen = true;
        // The picker is centred: a width of 960 gives (960-310)/2 = 325.
        this.pickerX = (this.field_146294_l - 310) / 2;
        this.pickerY = (this.field_146295_m - 250) / 2;
        this.colorHexField.field_146209_f = this.pickerX + 102;
        this.colorHexField.field_146210_g = this.pickerY + 46;
        this.colorHexField.field_146218_h = 92;
        // The hex field starts with the slot's colour as uppercase #RRGGBB, for example #D93636.
        this.colorHexField.func_146180_a(String.format("#%06X", this.editingAuraColors[this.colorPickerSlot]));
        this.colorHexField.func_146195_b(true);
        this.status = "Elige una muestra o escribe un valor hexadecimal.";
        for (GuiTextField field : this.fields) field.func_146195_b(false);
    }

    private void closeColorPicker()
    {
        this.colorPickerOpen = false;
        if (this.colorHexField != null) this.colorHexField.func_146195_b(false);
    }

    /**
     * Stores the parsed hex value in the current slot and closes the picker. layoutPage is needed
     * because each AuraColorButton holds its colour from construction. On a parse error the picker
     * stays open and the status starts with "Color inválido", which drawColorPicker shows in red.
     * The value is only local until SAVE.
     */
    private void applyColorPicker()
    {
        try
        {
            this.editingAuraColors[this.colorPickerSlot] = this.parseColor(this.colorHexField.func_146179_b());
            this.closeColorPicker();
            this.layoutPage();
            this.status = "Color actualizado; pulsa Guardar para persistir la forma.";
        }
        catch (RuntimeException error)
        {
            this.status = "Color inválido: escribe #RRGGBB.";
        }
    }

    /**
     * Enables or disables every button at once, then forces the race value button back to
     * disabled, since it only displays the race.
     */
    private void setWaiting(boolean waiting)
    {
        this.waitingForSave = waiting;
        for (Object object : this.field_146292_n)
            if (object instanceof GuiButton) ((GuiButton) object).field_146124_l = !waiting;
        GuiButton race = this.button(RACE_VALUE);
        if (race != null) race.field_146124_l = false;
    }

    private String text(int index)
    {
        // Trimmed, so surrounding spaces never reach number parsing or saved names.
        return this.fields.get(index).func_146179_b().trim();
    }

    private GuiButton button(int id)
    {
        // Returns the first button with that id, or null when the current page lacks it; for
        // example, RACE_VALUE exists only on the form page.
        for (Object object : this.field_146292_n)
            if (object instanceof GuiButton && ((GuiButton) object).field_146127_k == id) return (GuiButton) object;
        return null;
    }

    private static String onOff(boolean value)
    {
        // EditorButton colours a label green or red when it ends with ": " plus one of these
        // localized words.
        return DBCAI18n.localize(value ? "YES" : "NO");
    }

    private static String drainLabel(String type, boolean value)
    {
        return type + ": " + onOff(value);
    }

    @Override
    protected void func_73869_a(char typedChar, int keyCode)
    {
        // The picker is modal: Escape closes only the picker (not the screen), Enter applies it,
        // and everything else goes to the hex field.
        if (this.colorPickerOpen)
        {
            if (keyCode == Keyboard.KEY_ESCAPE) this.closeColorPicker();
            else if (typedChar == '\r') this.applyColorPicker();
            else this.colorHexField.func_146201_a(typedChar, keyCode);
            return;
        }
        // While waiting, every key except Escape is dropped, including typing into fields.
        if (this.waitingForSave && keyCode != Keyboard.KEY_ESCAPE) return;
        // Passing null to func_147108_a leaves the editor, which reaches func_146281_b and its
        // hair-preview cleanup.
        if (keyCode == Keyboard.KEY_ESCAPE) this.field_146297_k.func_147108_a(null);
        else if (keyCode == Keyboard.KEY_TAB)
        {
            int focused = -1;
            // The loop keeps the position of the last focused field found; -1 means none is
            // focused, so Tab then focuses the first field.
            for (int index : this.visibleFields) if (this.fields.get(index).func_146206_l()) focused = this.visibleFields.indexOf(index);
            if (focused >= 0) this.fields.get(this.visibleFields.get(focused)).func_146195_b(false);
            // The position wraps around: with 5 visible fields and position 4 focused, focus moves
            // to (4+1)%5 = 0.
            if (!this.visibleFields.isEmpty()) this.fields.get(this.visibleFields.get((focused + 1) % this.visibleFields.size())).func_146195_b(true);
        }
        else
        {
            // The key is passed to every visible field.
            for (int index : this.visibleFields) this.fields.get(index).func_146201_a(typedChar, keyCode);
            // Enter also attempts a full save from any page.
            if (typedChar == '\r') this.saveCurrent();
        }
    }

    @Override
    protected void func_73864_a(int mouseX, int mouseY, int mouseButton)
    {
        if (this.colorPickerOpen)
        {
            // Only mouse button 0 does anything while the picker is open.
            if (mouseButton != 0) return;
            // The clickable height is 18, matching the height the hex field was created with.
            if (mouseX >= this.colorHexField.field_146209_f
                && mouseX < this.colorHexField.field_146209_f + this.colorHexField.field_146218_h
                && mouseY >= this.colorHexField.field_146210_g
                && mouseY < this.colorHexField.field_146210_g + 18)
            {
                this.colorHexField.func_146192_a(mouseX, mouseY, mouseButton);
                return;
            }

            for (int i = 0; i < AURA_PALETTE.length; i++)
            {
                // Swatch i sits in column i%6 and row i/6 on a 35x34 grid, each cell 27 px square.
                // For example, i = 7 is at pickerX+78, pickerY+120.
                int x = this.pickerX + 43 + (i % 6) * 35;
                int y = this.pickerY + 86 + (i / 6) * 34;
                if (mouseX >= x && mouseX < x + 27 && mouseY >= y && mouseY < y + 27)
                {
                    // Picking a swatch only fills the hex field; Apply is still needed to use it.
                    this.colorHexField.func_146180_a(String.format("#%06X", AURA_PALETTE[i]));
                    this.colorHexField.func_146202_e();
                    return;
                }
            }

            // These rectangles match the two drawPickerButton calls. A click outside the 310x250
            // box cancels; other clicks inside do nothing.
            if (inside(mouseX, mouseY, this.pickerX + 56, this.pickerY + 218, 88, 22)) this.applyColorPicker();
            else if (inside(mouseX, mouseY, this.pickerX + 164, this.pickerY + 218, 88, 22)) this.closeColorPicker();
            else if (!inside(mouseX, mouseY, this.pickerX, this.pickerY, 310, 250)) this.closeColorPicker();
            return;
        }
        // The parent handles button clicks first, then every visible field gets the click.
        super.func_73864_a(mouseX, mouseY, mouseButton);
        for (int index : this.visibleFields) this.fields.get(index).func_146192_a(mouseX, mouseY, mouseButton);
    }

    private static boolean inside(int x, int y, int left, int top, int width, int height)
    {
        // Half-open test: left and top edges count as inside, right and bottom do not.
        return x >= left && x < left + width && y >= top && y < top + height;
    }

    @Override
    public void func_73863_a(int mouseX, int mouseY, float partialTicks)
    {
        // Draw order matters: backdrop, panel, fields, aura preview (aura page only), player
        // preview, status, then buttons through super, and the picker last so it covers
        // everything, including buttons.
        this.func_146276_q_();
        this.drawPreviewBackdrop();

        int bottom = this.panelY + this.panelHeight;
        this.func_73734_a(this.panelX - 2, this.panelY - 2, this.panelX + this.panelWidth + 2, bottom + 2, 0xffc4c8cc);
        this.func_73734_a(this.panelX, this.panelY, this.panelX + this.panelWidth, bottom, 0xdd1b1d20);
        this.func_73734_a(this.panelX + 2, this.panelY + 2, this.panelX + this.panelWidth - 2, bottom - 2, 0xaa282b2f);
        this.func_73734_a(this.panelX, this.panelY, this.panelX + this.panelWidth, this.panelY + 3, 0xffb23a36);
        this.func_73734_a(this.panelX + 8, this.panelY + 55, this.panelX + this.panelWidth - 8, this.panelY + 56, 0xff70767d);
        this.field_146289_q.func_78276_b(DBCAI18n.localize("FORMAS CUSTOM"), this.panelX + 13, this.panelY + 10, 0xffffd75b);
        this.field_146289_q.func_78276_b(DBCAI18n.localize("DBC ADDITIONS"), this.panelX + 13, this.panelY + 20, 0xffc7cdd2);
        // With a non-empty list and a new form selected (-1), this reads "Form 0 of n".
        String pageText = this.definitions.isEmpty() ? DBCAI18n.localize("Nueva forma")
            : DBCAI18n.format("Form %d of %d", this.selectedIndex + 1, this.definitions.size());
        // Right-aligned 12 px from the panel edge using the measured text width.
        this.field_146289_q.func_78276_b(pageText, this.panelX + this.panelWidth - this.field_146289_q.func_78256_a(pageText) - 12, this.panelY + 43, 0xffbfc5ca);

        for (int index : this.visibleFields)
        {
            GuiTextField field = this.fields.get(index);
            // Labels are drawn 9 px above each field, using the field's own position.
            this.field_146289_q.func_78276_b(DBCAI18n.localize(FIELD_LABELS[index]), field.field_146209_f, field.field_146210_g - 9, 0xffe7e9ea);
            field.func_146194_f();
        }

        if (this.page == PAGE_AURA) this.drawAuraPreview(mouseX, mouseY, partialTicks);
        this.drawPlayerPreview(mouseX, mouseY);
        // Hair status shows only on the form page, cut to the panel's inner width before drawing.
        if (this.page == PAGE_FORM)
        {
            String hairStatus = this.pendingHairProfile == null || this.pendingHairProfile.isEmpty()
                ? "PELO: ORIGINAL" : "PELO: PERSONALIZADO";
            hairStatus = this.field_146289_q.func_78269_a(DBCAI18n.localize(hairStatus), this.panelWidth - 24);
            this.field_146289_q.func_78276_b(hairStatus, this.panelX + 12, this.panelY + 278, 0xffffd75b);
        }
        // The status is centred over the scene, just above the footer.
        if (this.status != null && !this.status.isEmpty())
            this.func_73732_a(this.field_146289_q, DBCAI18n.localize(this.status), (this.sceneLeft + this.sceneRight) / 2,
                this.field_146295_m - 44, 0xffffd080);
        super.func_73863_a(mouseX, mouseY, partialTicks);
        if (this.colorPickerOpen) this.drawColorPicker();
    }

    /**
     * Draws the modal picker: a dimming overlay, the framed box, title, hex field and status (red
     * for an invalid colour), a preview bar for the typed colour, the swatch grid and the Apply
     * and Cancel buttons. Positions match those tested in func_73864_a.
     */
    private void drawColorPicker()
    {
        this.func_73734_a(0, 0, this.field_146294_l, this.field_146295_m, 0x99000000);
        this.func_73734_a(this.pickerX - 2, this.pickerY - 2, this.pickerX + 312,
            this.pickerY + 252, 0xffc4c8cc);
        this.func_73734_a(this.pickerX, this.pickerY, this.pickerX + 310,
            this.pickerY + 250, 0xff202327);
        this.func_73734_a(this.pickerX, this.pickerY, this.pickerX + 310,
            this.pickerY + 3, 0xffb23a36);
        this.field_146289_q.func_78276_b(DBCAI18n.format("CHOOSE AURA COLOR %d", this.colorPickerSlot + 1),
            this.pickerX + 12, this.pickerY + 12, 0xffffd75b);
        this.field_146289_q.func_78276_b(DBCAI18n.localize("HEX"), this.pickerX + 70, this.pickerY + 51, 0xffe7e9ea);
        this.colorHexField.func_146194_f();
        this.field_146289_q.func_78276_b(
            this.field_146289_q.func_78269_a(DBCAI18n.localize(this.status), 280),
            this.pickerX + 15, this.pickerY + 73,
            this.status.startsWith("Color inválido") ? 0xffff7770 : 0xffbfc5ca);

        // While the hex text does not parse, the preview falls back to the slot's stored colour.
        int previewColor = this.currentPickerColor();
        this.func_73734_a(this.pickerX + 211, this.pickerY + 46, this.pickerX + 284,
            this.pickerY + 66, 0xff000000 | previewColor);

        for (int i = 0; i < AURA_PALETTE.length; i++)
        {
            int x = this.pickerX + 43 + (i % 6) * 35;
            int y = this.pickerY + 86 + (i / 6) * 34;
            // ORing in 0xff000000 makes each swatch fully opaque.
            int color = 0xff000000 | AURA_PALETTE[i];
            this.func_73734_a(x - 1, y - 1, x + 28, y + 28, 0xffbfc5ca);
            this.func_73734_a(x, y, x + 27, y + 27, color);
            // The swatch equal to the preview colour gets a 2 px gold border made of four
            // rectangles.
            if (AURA_PALETTE[i] == previewColor)
            {
                this.func_73734_a(x - 2, y - 2, x + 29, y, 0xffffd75b);
                this.func_73734_a(x - 2, y + 27, x + 29, y + 29, 0xffffd75b);
                this.func_73734_a(x - 2, y - 2, x, y + 29, 0xffffd75b);
                this.func_73734_a(x + 27, y - 2, x + 29, y + 29, 0xffffd75b);
            }
        }

        this.drawPickerButton(this.pickerX + 56, this.pickerY + 218, 88, 22, DBCAI18n.localize("Aplicar"), true);
        this.drawPickerButton(this.pickerX + 164, this.pickerY + 218, 88, 22, DBCAI18n.localize("Cancelar"), false);
    }

    private int currentPickerColor()
    {
        try
        {
            return this.parseColor(this.colorHexField.func_146179_b());
        }
        catch (RuntimeException ignored)
        {
            return this.editingAuraColors[this.colorPickerSlot];
        }
    }

    /**
     * The primary flag changes the fill, the top edge and the label colour; the bottom edge is the
     * same for both.
     */
    private void drawPickerButton(int x, int y, int w, int h, String label, boolean primary)
    {
        this.func_73734_a(x, y, x + w, y + h, primary ? 0xff3d3022 : 0xff24272b);
        this.func_73734_a(x, y, x + w, y + 1, primary ? 0xffffc83d : 0xff777d82);
        this.func_73734_a(x, y + h - 1, x + w, y + h, 0xff101113);
        this.func_73732_a(this.field_146289_q, label, x + w / 2, y + 7,
            primary ? 0xffffd75b : 0xffe7e9ea);
    }

    /**
     * Draws the floor and backdrop of the preview scene, or nothing when the scene has no width.
     */
    private void drawPreviewBackdrop()
    {
        if (this.sceneRight <= this.sceneLeft) return;

        // Pseudo-3D floor with pillars behind the player preview.
        int horizon = this.sceneTop + (this.sceneBottom - this.sceneTop) * 2 / 3;
        // The horizon is two-thirds of the way down the scene. Top 10 and bottom 500 give 10 +
        // 490*2/3 = 336.
        this.func_73733_a(this.sceneLeft, this.sceneTop, this.sceneRight, horizon, 0xffcad9e8, 0xffe7edf3);
        this.func_73734_a(this.sceneLeft, horizon, this.sceneRight, this.sceneBottom, 0xfff0f1f2);
        this.func_73734_a(this.sceneLeft, horizon, this.sceneRight, horizon + 2, 0xffb7c0c8);

        int pillarColor = 0x33798189;
        this.func_73734_a(this.sceneLeft + 18, this.sceneTop + 42, this.sceneLeft + 34, horizon, pillarColor);
        this.func_73734_a(this.sceneLeft + 40, this.sceneTop + 48, this.sceneLeft + 47, horizon, 0x22798189);
        this.func_73734_a(this.sceneRight - 34, this.sceneTop + 42, this.sceneRight - 18, horizon, pillarColor);
        this.func_73734_a(this.sceneRight - 47, this.sceneTop + 48, this.sceneRight - 40, horizon, 0x22798189);

        // The attributes pushed here are popped in finally, so the blend and texture changes do
        // not leak into later drawing even if the line drawing throws.
        GL11.glPushAttrib(GL11.GL_COLOR_BUFFER_BIT | GL11.GL_ENABLE_BIT | GL11.GL_LINE_BIT);
        try
        {
            GL11.glDisable(GL11.GL_TEXTURE_2D);
            GL11.glEnable(GL11.GL_BLEND);
            GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
            GL11.glColor4f(0.48f, 0.52f, 0.57f, 0.45f);
            GL11.glLineWidth(1.0f);
            int floorHeight = this.sceneBottom - horizon;
            GL11.glBegin(GL11.GL_LINES);
            // Rays run from the horizon's centre to points on the bottom edge every 42 px,
            // starting 40 px left of the scene and going up to 40 px past its right side.
            for (int x = this.sceneLeft - 40; x <= this.sceneRight + 40; x += 42)
            {
                GL11.glVertex2f((this.sceneLeft + this.sceneRight) / 2.0f, horizon);
                GL11.glVertex2f(x, this.sceneBottom);
            }
            for (int row = 1; row <= 5; row++)
            {
                // Rows are spaced quadratically, at t = row/6 and y = horizon + floorHeight*t². A
                // floorHeight of 164 puts them about 4.6, 18.2, 41, 72.9 and 113.9 px below the
                // horizon.
                float t = row / 6.0f;
                float y = horizon + floorHeight * t * t;
                GL11.glVertex2f(this.sceneLeft, y);
                GL11.glVertex2f(this.sceneRight, y);
            }
            GL11.glEnd();
        }
        finally
        {
            GL11.glPopAttrib();
        }

        this.func_73732_a(this.field_146289_q, DBCAI18n.localize("VISTA DEL PERSONAJE"),
            (this.sceneLeft + this.sceneRight) / 2, this.sceneTop + 17, 0xff5c6269);
    }

    /**
     * Draws the player in the scene after syncing the hair preview, and returns when there is no
     * player or the scene is 90 px wide or less. Scale is a quarter of the scene height clamped to
     * 34..68, times zoom and rounded: 480 gives 120, clamped to 68, and zoom 0.9 gives 61. Mouse
     * offsets are taken from the model's foot point, and any render failure is swallowed.
     */
    private void drawPlayerPreview(int mouseX, int mouseY)
    {
        if (this.field_146297_k == null || this.field_146297_k.field_71439_g == null) return;
        if (this.sceneRight <= this.sceneLeft + 90) return;
        this.ensureHairPreview();

        int sceneWidth = this.sceneRight - this.sceneLeft;
        int bottom = this.sceneBottom - 24, mainX = this.sceneLeft + sceneWidth / 2;
        int mainScale = Math.max(34, Math.min(68, (this.sceneBottom - this.sceneTop) / 4));
        mainScale = Math.round(mainScale * this.previewZoom);

        try
        {
            GuiInventory.func_147046_a(mainX, bottom, mainScale, mainX - mouseX, bottom - mouseY, this.field_146297_k.field_71439_g);
        }
        catch (Throwable ignored) {}
        String displayName = this.text(1);
        // Shows the display-name field below the model, or a fallback when it is empty.
        if (displayName.isEmpty()) displayName = DBCAI18n.localize("Forma custom");
        this.func_73732_a(this.field_146289_q, displayName, mainX, bottom + 7, 0xff34383d);
    }

    /**
     * Keeps DBCAHairRenderHooks in line with pendingHairProfile using the player's
     * func_110124_au() and func_70005_c_() values. An empty pending profile clears a previous
     * preview once. The same profile is not pushed again while isStudioPreview reports true. An
     * unreadable or geometry-less profile leaves the current preview as it is.
     */
    private void ensureHairPreview()
    {
        if (this.field_146297_k == null || this.field_146297_k.field_71439_g == null) return;
        String desired = this.pendingHairProfile == null ? "" : this.pendingHairProfile;
        if (desired.isEmpty())
        {
            if (!this.previewHairProfile.isEmpty())
            {
                DBCAHairRenderHooks.setPreviewProfile(this.field_146297_k.field_71439_g.func_110124_au(),
                    this.field_146297_k.field_71439_g.func_70005_c_(), null);
                this.previewHairProfile = "";
            }
            return;
        }
        if (desired.equals(this.previewHairProfile)
            && DBCAHairRenderHooks.isStudioPreview(this.field_146297_k.field_71439_g)) return;

        DBCAHairCustomization profile = DBCAHairCustomization.fromShareCode(desired);
        if (profile == null || profile.getRenderableHairCode().isEmpty()) return;
        DBCAHairRenderHooks.setPreviewProfile(this.field_146297_k.field_71439_g.func_110124_au(),
            this.field_146297_k.field_71439_g.func_70005_c_(), profile);
        this.previewHairProfile = desired;
    }

    /**
     * Preview-only alpha: field 18 clamped to 0..1, or 0.20 when it does not parse. "1.7" shows as
     * 1.0, while saveCurrent stores the unclamped value.
     */
    private float currentAuraAlpha()
    {
        try
        {
            return Math.max(0.0f, Math.min(1.0f, Float.parseFloat(this.text(18))));
        }
        catch (RuntimeException ignored)
        {
            return 0.20f;
        }
    }

    /**
     * Preview-only speed: field 19 clamped to 1..100, or 30 when it does not parse. "0" shows as
     * 1.
     */
    private int currentAuraSpeed()
    {
        try
        {
            return Math.max(1, Math.min(100, Integer.parseInt(this.text(19))));
        }
        catch (RuntimeException ignored)
        {
            return 30;
        }
    }

    /**
     * The aura scale is half the player scale clamped to 22..40, times zoom, rounded, then clamped
     * to 20..38. A player scale of 68 gives 34, and zoom 1.5 gives 51, which is capped at 38. It
     * is drawn before the player preview, so the model is painted over it.
     */
    private void drawAuraPreview(int mouseX, int mouseY, float partialTicks)
    {
        int center = this.sceneLeft + (this.sceneRight - this.sceneLeft) / 2;
        int bottom = this.sceneBottom - 24;
        int playerScale = Math.max(34, Math.min(68, (this.sceneBottom - this.sceneTop) / 4));
        int scale = Math.max(20, Math.min(38, Math.round(Math.max(22, Math.min(40, playerScale / 2)) * this.previewZoom)));
        this.renderAuraEntityPreview(center, bottom, scale, center - mouseX, bottom - mouseY, partialTicks);

        this.func_73734_a(this.sceneLeft + 9, this.sceneTop + 34, this.sceneLeft + 151, this.sceneTop + 51, 0xb51d2024);
        this.field_146289_q.func_78276_b(DBCAI18n.localize("AURA DBC EN VIVO"),
            this.sceneLeft + 17, this.sceneTop + 39, 0xffffd75b);
        String info = DBCAI18n.format("Intensity %.2f   Speed %d",
            this.currentAuraAlpha(), this.currentAuraSpeed());
        this.func_73732_a(this.field_146289_q, info, center, this.sceneBottom - 15, 0xff3f454b);
    }

    /**
     * Builds a new PreviewAuraEntity every frame with the three editing colours, previewed alpha
     * and speed, and lightning tinted from colour 1 at alpha 0.8. It then renders it through
     * AuraEntityRender.renderPreviewAura with a mirrored scale and a tilt of -atan(mouseY/40)*20.
     * A missing world or player, a renderer of another type, or any exception makes it draw
     * nothing.
     */
    private void renderAuraEntityPreview(int x, int y, int scale, float mouseX, float mouseY, float partialTicks)
    {
        if (this.field_146297_k == null || this.field_146297_k.field_71441_e == null || this.field_146297_k.field_71439_g == null)
            return;
        try
        {
            PreviewAuraEntity aura = new PreviewAuraEntity(this.field_146297_k.field_71441_e,
                this.field_146297_k.field_71439_g.func_70005_c_(),
                this.field_146297_k.field_71439_g.field_70173_aa);
            aura.setTex("aura");
            aura.setTexL2("aurak");
            aura.setTexL3("auragb");
            aura.setCol(this.editingAuraColors[0]);
            aura.setColL2(this.editingAuraColors[1]);
            aura.setColL3(this.editingAuraColors[2]);
            aura.setPersistentColorLayers(true);
            aura.setAlp(CustomAura.adjustAlpha(this.currentAuraAlpha()));
            aura.setRenderYOffset(-0.75f);
            aura.setSpd(this.currentAuraSpeed());
            aura.setInner(true);
            aura.hasLightning = this.editingAuraLightning;
            float[] lightning = rgb(this.editingAuraColors[0]);
            aura.lightningColorR = lightning[0];
            aura.lightningColorG = lightning[1];
            aura.lightningColorB = lightning[2];
            aura.lightningColorA = 0.8f;

            Object renderer = RenderManager.field_78727_a.func_78713_a(aura);
            if (!(renderer instanceof AuraEntityRender)) return;
            // The finally block pops this matrix and these attributes, and calls
            // RenderHelper.func_74518_a to pair with the func_74519_b call made inside the try.
            GL11.glPushAttrib(GL11.GL_TEXTURE_BIT | GL11.GL_COLOR_BUFFER_BIT | GL11.GL_ENABLE_BIT
                | GL11.GL_DEPTH_BUFFER_BIT | GL11.GL_CURRENT_BIT);
            GL11.glPushMatrix();
            try
            {
                GL11.glEnable(GL11.GL_DEPTH_TEST);
                GL11.glEnable(GL11.GL_TEXTURE_2D);
                GL11.glEnable(GL11.GL_COLOR_MATERIAL);
                GL11.glTranslatef(x, y, 50.0f);
                GL11.glScalef(-scale, scale, scale);
                GL11.glRotatef(180.0f, 0.0f, 0.0f, 1.0f);
                GL11.glRotatef(135.0f, 0.0f, 1.0f, 0.0f);
                RenderHelper.func_74519_b();
                GL11.glRotatef(-135.0f, 0.0f, 1.0f, 0.0f);
                GL11.glRotatef(-(float) Math.atan(mouseY / 40.0f) * 20.0f, 1.0f, 0.0f, 0.0f);
                ((AuraEntityRender) renderer).renderPreviewAura(aura, 0.0d, 0.0d, 0.0d, partialTicks);
            }
            finally
            {
                GL11.glPopMatrix();
                RenderHelper.func_74518_a();
                GL11.glPopAttrib();
            }
        }
        catch (Throwable ignored) {}
    }

    /**
     * Splits 0xRRGGBB into 0..1 floats: 0xd93636 gives about {0.851, 0.212, 0.212}.
     */
    private static float[] rgb(int color)
    {
        return new float[] {((color >> 16) & 255) / 255f, ((color >> 8) & 255) / 255f, (color & 255) / 255f};
    }

    /**
     * Colour slot button that draws its label, a filled bar and the #RRGGBB text. The colour is
     * fixed at construction, so layoutPage recreates the button to show a change.
     */
    private static final class AuraColorButton extends GuiButton
    {
        private final int color;

        private AuraColorButton(int id, int x, int y, int width, int height, String label, int color)
        {
            super(id, x, y, width, height, DBCAI18n.localize(label));
            this.color = color & 0xffffff;
        }

        @Override
        public void func_146112_a(Minecraft minecraft, int mouseX, int mouseY)
        {
            if (!this.field_146125_m) return;
            // Half-open hover test; hovering changes the fill and the top and left edges.
            boolean over = mouseX >= this.field_146128_h && mouseY >= this.field_146129_i
                && mouseX < this.field_146128_h + this.field_146120_f && mouseY < this.field_146129_i + this.field_146121_g;
            this.func_73734_a(this.field_146128_h, this.field_146129_i,
                this.field_146128_h + this.field_146120_f, this.field_146129_i + this.field_146121_g,
                over ? 0xff49443a : 0xff24272b);
            int edge = over ? 0xffffc83d : 0xff777d82;
            this.func_73734_a(this.field_146128_h, this.field_146129_i,
                this.field_146128_h + this.field_146120_f, this.field_146129_i + 1, edge);
            this.func_73734_a(this.field_146128_h, this.field_146129_i + this.field_146121_g - 1,
                this.field_146128_h + this.field_146120_f, this.field_146129_i + this.field_146121_g, 0xff101113);
            this.func_73734_a(this.field_146128_h, this.field_146129_i,
                this.field_146128_h + 1, this.field_146129_i + this.field_146121_g, edge);
            this.func_73734_a(this.field_146128_h + this.field_146120_f - 1, this.field_146129_i,
                this.field_146128_h + this.field_146120_f, this.field_146129_i + this.field_146121_g, 0xff101113);
            String label = this.field_146126_j == null ? DBCAI18n.localize("Color") : this.field_146126_j;
            minecraft.field_71466_p.func_78276_b(label, this.field_146128_h
                + (this.field_146120_f - minecraft.field_71466_p.func_78256_a(label)) / 2, this.field_146129_i + 3,
                this.field_146124_l ? 0xffe7e9ea : 0xff8c9094);
            // The colour bar is inset 5 px on each side and 9 px tall, with alpha forced opaque.
            this.func_73734_a(this.field_146128_h + 5, this.field_146129_i + 13,
                this.field_146128_h + this.field_146120_f - 5, this.field_146129_i + 22,
                0xff000000 | this.color);
            String hex = String.format("#%06X", this.color);
            minecraft.field_71466_p.func_78276_b(hex, this.field_146128_h
                + (this.field_146120_f - minecraft.field_71466_p.func_78256_a(hex)) / 2, this.field_146129_i + 23,
                this.field_146124_l ? 0xffc7cdd2 : 0xff8c9094);
        }
    }

    /** Preview-only aura entity with a fixed age and light lifetime. */
    private static final class PreviewAuraEntity extends AuraEntity
    {
        /**
         * Stored once at construction as the player's field_70173_aa modulo 15. For example, 47
         * gives 2, which stays below the fixed 15 returned by getLightLivingTime.
         */
        private final int previewAge;

        private PreviewAuraEntity(World world, String playerName, int age)
        {
            super(world, playerName, 0, 0.0f, 0.0f, 0, false);
            this.previewAge = age % 15;
        }

        @Override
        public int getAge() { return this.previewAge; }

        @Override
        public int getLightLivingTime() { return 15; }
    }

    /**
     * Panel button whose highlighted flag gives it gold styling; the current page's tab and SAVE
     * are built with it set.
     */
    private static final class EditorButton extends GuiButton
    {
        private final boolean highlighted;

        private EditorButton(int id, int x, int y, int width, int height, String label)
        {
            this(id, x, y, width, height, label, false);
        }

        private EditorButton(int id, int x, int y, int width, int height, String label, boolean highlighted)
        {
            super(id, x, y, width, height, DBCAI18n.localize(label));
            this.highlighted = highlighted;
        }

        @Override
        public void func_146112_a(Minecraft minecraft, int mouseX, int mouseY)
        {
            if (!this.field_146125_m) return;
            boolean isHovered = mouseX >= this.field_146128_h && mouseY >= this.field_146129_i
                && mouseX < this.field_146128_h + this.field_146120_f && mouseY < this.field_146129_i + this.field_146121_g;
            // Checks run in order: disabled first, then hover, then highlighted.
            int fill = !this.field_146124_l ? 0xff292b2e : (isHovered ? 0xff49443a : (this.highlighted ? 0xff3d3022 : 0xff24272b));
            int edge = !this.field_146124_l ? 0xff55595d : (!this.highlighted && !isHovered ? 0xff777d82 : 0xffffc83d);
            this.func_73734_a(this.field_146128_h, this.field_146129_i,
                this.field_146128_h + this.field_146120_f, this.field_146129_i + this.field_146121_g, fill);
            this.func_73734_a(this.field_146128_h, this.field_146129_i,
                this.field_146128_h + this.field_146120_f, this.field_146129_i + 1, edge);
            this.func_73734_a(this.field_146128_h, this.field_146129_i + this.field_146121_g - 1,
                this.field_146128_h + this.field_146120_f, this.field_146129_i + this.field_146121_g, 0xff101113);
            this.func_73734_a(this.field_146128_h, this.field_146129_i,
                this.field_146128_h + 1, this.field_146129_i + this.field_146121_g, edge);
            this.func_73734_a(this.field_146128_h + this.field_146120_f - 1, this.field_146129_i,
                this.field_146128_h + this.field_146120_f, this.field_146129_i + this.field_146121_g, 0xff101113);
            int color = !this.field_146124_l ? 0xff8c9094 : (this.highlighted ? 0xffffd75b : 0xffe7e9ea);
            String label = this.field_146126_j == null ? "" : this.field_146126_j;
            // Colour overrides apply in order: the footer form buttons turn gold when enabled,
            // labels ending in the localized YES or NO turn green or red when enabled, and MASTER
            // is gold last, even when disabled.
            if (this.field_146127_k == PREVIOUS_FORM || this.field_146127_k == NEXT_FORM)
                color = this.field_146124_l ? 0xffffd75b : color;
            if (label.endsWith(": " + DBCAI18n.localize("YES")))
                color = this.field_146124_l ? 0xff78e08f : color;
            else if (label.endsWith(": " + DBCAI18n.localize("NO")))
                color = this.field_146124_l ? 0xffff7770 : color;
            if (this.field_146127_k == MASTER) color = 0xffffd75b;
            // Vertically centres the 8 px text inside the button height.
            int textY = this.field_146129_i + (this.field_146121_g - 8) / 2;
            minecraft.field_71466_p.func_78276_b(label, this.field_146128_h
                + (this.field_146120_f - minecraft.field_71466_p.func_78256_a(label)) / 2, textY, color);
        }
    }

    @Override
    public boolean func_73868_f()
    {
        // The game keeps running while the editor is open.
        return false;
    }

    @Override
    public void func_146281_b()
    {
        // Turns key repeat off again and clears any hair preview this screen pushed, so the
        // preview profile does not stay on the player after the editor closes.
        super.func_146281_b();
        Keyboard.enableRepeatEvents(false);
        if (this.field_146297_k != null && this.field_146297_k.field_71439_g != null
            && !this.previewHairProfile.isEmpty())
        {
            DBCAHairRenderHooks.setPreviewProfile(this.field_146297_k.field_71439_g.func_110124_au(),
                this.field_146297_k.field_71439_g.func_70005_c_(), null);
            this.previewHairProfile = "";
        }
    }
}
