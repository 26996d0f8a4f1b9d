/*
 * Lets the player view and edit per-group hair colors held in groupColors, one RGB triple per
 * group. Colors are read at construction from the player's extended properties by reflection, or
 * from JRMCore data as a fallback. They are then changed with group buttons, ±10 arrow buttons, a
 * pasted or typed code, Reset or Remove. Each frame the grid is re-encoded into currentColorCode
 * and shown in the text field. Arrow clicks, Save and Remove write the encoded code back through a
 * reflective setter followed by JRMCoreH.jrmct(1).
 */
package com.zendarel.dbcadditions.client.gui;

import RalveNor.JRMCore.JRMCoreGuiButtons00;
import RalveNor.JRMCore.JRMCoreGuiScreen;
import RalveNor.JRMCore.JRMCoreH;
import RalveNor.JRMCore.i.ExtendedPlayer;

import com.zendarel.dbcadditions.hair.HairColorHelper;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.lang.reflect.Method;

import net.minecraft.client.gui.GuiButton;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.client.gui.GuiTextField;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.util.ResourceLocation;

import org.lwjgl.input.Keyboard;
import org.lwjgl.opengl.GL11;

/**
 * GUI for editing hair group colors.
 */
public class DBAGuiHairColors extends GuiScreen {

    private static final int GUI_WIDTH = 256;
    private static final int GUI_HEIGHT = 200;

    private static final int BUTTON_SAVE = 100;
    private static final int BUTTON_RESET = 101;
    private static final int BUTTON_COPY = 102;
    private static final int BUTTON_PASTE = 103;
    private static final int BUTTON_CLOSE = 104;
    private static final int BUTTON_REMOVE_COLORS = 105;
    private static final int SLIDER_RED_BASE = 200;
    private static final int SLIDER_GREEN_BASE = 300;
    private static final int SLIDER_BLUE_BASE = 400;
    private static final int BUTTON_GROUP_SELECT = 500;

    private int guiLeft;
    private int guiTop;
    
    private JRMCoreGuiScreen parent;
    private EntityPlayer player;
    
    /**
     * Red, green and blue per group. The arrow handlers clamp each value to 0..255. Every code is
     * rebuilt from this grid, not from currentColorCode.
     */
    private int[][] groupColors = new int[HairColorHelper.GROUP_COUNT][3];
    /**
     * Group that the arrow buttons edit and the labels show. It is set only from group buttons
     * whose IDs map into 0..GROUP_COUNT-1.
     */
    private int selectedGroup = 0;
    
    private GuiTextField codeField;
    /**
     * Last encoded code. updateColorCode rebuilds it every frame, so a code applied by paste or
     * Enter is replaced on the next frame by the re-encoding of its parsed colors.
     */
    private String currentColorCode = "";

    public DBAGuiHairColors(JRMCoreGuiScreen parent, EntityPlayer player) {
        this.parent = parent;
        this.player = player;
        // Runs before any layout exists. loadColors touches only the grid and currentColorCode, so
        // it does not need codeField, which is created later in func_73866_w_.
        loadColors();
    }

    private void loadColors() {
        ExtendedPlayer props = ExtendedPlayer.get(player);
        if (props != null) {
            try {
                // Looks up getHairColorCode on the runtime class of the properties. If the method
                // is absent or throws, the catch falls back to the JRMCore data string.
                java.lang.reflect.Method method = props.getClass().getMethod("getHairColorCode");
                currentColorCode = (String) method.invoke(props);
            } catch (Exception e) {
                // The data string is split on ';' and its second field goes to JRMCoreH.dnsHairC
                // for one base color, which is encoded and widened by ensureExtendedFormat. With
                // fewer than two fields, currentColorCode keeps its earlier value.
                String[] parts = JRMCoreH.data(player.func_70005_c_(), 1, "0;0;0;0;0;0").split(";");
                if (parts.length > 1) {
                    String dns = parts[1];
                    int baseColor = JRMCoreH.dnsHairC(dns);
                    currentColorCode = HairColorHelper.ensureExtendedFormat(
                        HairColorHelper.encodeHairColor(baseColor)
                    );
                }
            }
        }
        
        // Also reached when props is null; it then parses whatever currentColorCode already holds,
        // which is empty on first load. Indexes 0..GROUP_COUNT-1 are read, so the parser must
        // return at least GROUP_COUNT entries.
        int[] colors = HairColorHelper.parseShareableHairColorCode(currentColorCode);
        for (int i = 0; i < HairColorHelper.GROUP_COUNT; i++) {
            groupColors[i][0] = HairColorHelper.getRed(colors[i]);
            groupColors[i][1] = HairColorHelper.getGreen(colors[i]);
            groupColors[i][2] = HairColorHelper.getBlue(colors[i]);
        }
    }

    @Override
    public void func_73866_w_() {
        super.func_73866_w_();
        Keyboard.enableRepeatEvents(true);
        
        // Offsets the panel by half the spare room. For example, with field_146294_l = 456,
        // guiLeft = (456 - 256) / 2 = 100.
        guiLeft = (field_146294_l - GUI_WIDTH) / 2;
        guiTop = (field_146295_m - GUI_HEIGHT) / 2;
        
        // Clearing first keeps a repeated call from stacking duplicate buttons.
        field_146292_n.clear();
        
        int yOffset = guiTop + 30;
        for (int i = 0; i < HairColorHelper.GROUP_COUNT; i++) {
            // Group buttons fill rows of five, spaced 40 px across and 22 px down. For example,
            // group 7 is col 2, row 1, at guiLeft + 90 and yOffset + 22. The ID 500 + index is
            // decoded back in func_146284_a.
            int col = i % 5;
            int row = i / 5;
            JRMCoreGuiButtons00 btn = new JRMCoreGuiButtons00(
                BUTTON_GROUP_SELECT + i, 
                guiLeft + 10 + col * 40, 
                yOffset + row * 22, 
                35, 
                20, 
                "G" + i, 
                0
            );
            field_146292_n.add(btn);
        }
        
        // (GROUP_COUNT + 4) / 5 rounds the row count up: 7 groups give 11 / 5 = 2 rows, or 44 px.
        // drawRGBLabels repeats this formula so its labels line up with these arrow rows.
        yOffset += ((HairColorHelper.GROUP_COUNT + 4) / 5) * 22;
        // Arrow IDs are each channel base minus or plus one (199/201, 299/301, 399/401). The last
        // branch of func_146284_a matches exactly these six.
        field_146292_n.add(new JRMCoreGuiButtons00(SLIDER_RED_BASE - 1, guiLeft + 10, yOffset, 20, 20, "R-", 0));
        field_146292_n.add(new JRMCoreGuiButtons00(SLIDER_RED_BASE + 1, guiLeft + 120, yOffset, 20, 20, "R+", 0));
        
        field_146292_n.add(new JRMCoreGuiButtons00(SLIDER_GREEN_BASE - 1, guiLeft + 10, yOffset + 25, 20, 20, "G-", 0));
        field_146292_n.add(new JRMCoreGuiButtons00(SLIDER_GREEN_BASE + 1, guiLeft + 120, yOffset + 25, 20, 20, "G+", 0));
        
        field_146292_n.add(new JRMCoreGuiButtons00(SLIDER_BLUE_BASE - 1, guiLeft + 10, yOffset + 50, 20, 20, "B-", 0));
        field_146292_n.add(new JRMCoreGuiButtons00(SLIDER_BLUE_BASE + 1, guiLeft + 120, yOffset + 50, 20, 20, "B+", 0));
        
        yOffset += 85;
        codeField = new GuiTextField(field_146289_q, guiLeft + 10, yOffset, GUI_WIDTH - 20, 20);
        codeField.func_146203_f(40*7);
        // The field starts with the loaded code, and updateColorCode keeps it in step afterwards.
        codeField.func_146180_a(currentColorCode);
        
        yOffset += 35;
        field_146292_n.add(new JRMCoreGuiButtons00(BUTTON_COPY, guiLeft + 10, yOffset, 55, 20, "Copy", 0));
        field_146292_n.add(new JRMCoreGuiButtons00(BUTTON_PASTE, guiLeft + 70, yOffset, 55, 20, "Paste", 0));
        field_146292_n.add(new JRMCoreGuiButtons00(BUTTON_RESET, guiLeft + 130, yOffset, 55, 20, "Reset", 0));
        
        // Add Remove Hair Colors button
        field_146292_n.add(new JRMCoreGuiButtons00(BUTTON_REMOVE_COLORS, guiLeft + 130, yOffset + 60, GUI_WIDTH - 140, 20, "Remove Hair Colors", 0));
        
        yOffset += 30;
        field_146292_n.add(new JRMCoreGuiButtons00(BUTTON_SAVE, guiLeft + 10, yOffset, 115, 20, "Save Colors", 0));
        field_146292_n.add(new JRMCoreGuiButtons00(BUTTON_CLOSE, guiLeft + 130, yOffset, GUI_WIDTH - 140, 20, "Close", 0));
    }

    @Override
    public void func_73863_a(int mouseX, int mouseY, float partialTicks) {
        GL11.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
        ResourceLocation guiLocation = new ResourceLocation(JRMCoreGuiScreen.wish);
        field_146297_k.field_71446_o.func_110577_a(guiLocation);
        // Draws the 256x200 region at texture origin 0,0 of the bound JRMCore texture as the panel
        // background.
        func_73729_b(guiLeft, guiTop, 0, 0, GUI_WIDTH, GUI_HEIGHT);
        
        field_146289_q.func_78261_a("§lHair Color Editor", guiLeft + 10, guiTop + 10, 0xFFFFFF);
        
        // Buttons are drawn over the background. Labels, preview swatches and the field are drawn
        // after them, on top.
        super.func_73863_a(mouseX, mouseY, partialTicks);
        
        drawRGBLabels();
        drawColorPreview();
        drawGroupLabels();
        
        codeField.func_146194_f();
        
        // Re-encoding runs every frame after drawing, so an edit appears in the field on the
        // following frame.
        updateColorCode();
    }

    private void drawRGBLabels() {
        // Uses the same row arithmetic as func_73866_w_ plus 13, placing each value label between
        // its - and + arrows.
        int yOffset = guiTop + 30 + ((HairColorHelper.GROUP_COUNT + 4) / 5) * 22 + 13;
        
        field_146289_q.func_78276_b("Red: " + groupColors[selectedGroup][0], 
            guiLeft + 45, yOffset, 0xFF0000);
        field_146289_q.func_78276_b("Green: " + groupColors[selectedGroup][1], 
            guiLeft + 45, yOffset + 25, 0x00FF00);
        field_146289_q.func_78276_b("Blue: " + groupColors[selectedGroup][2], 
            guiLeft + 45, yOffset + 50, 0x0000FF);
    }

    private void drawColorPreview() {
        int previewY = guiTop + 65;
        int previewX = guiLeft + 170;
        
        field_146289_q.func_78276_b("Preview:", previewX, previewY - 12, 0xFFFFFF);
        
        // Draws one 10x10 swatch per group in the same five-wide layout, 12 px apart; group 6 sits
        // at previewX + 12, previewY + 12. A 12x12 black square under each swatch gives a 1 px
        // border. OR-ing 0xFF000000 makes the fill opaque whatever rgbToInt puts in the top byte.
        for (int i = 0; i < HairColorHelper.GROUP_COUNT; i++) {
            int color = HairColorHelper.rgbToInt(groupColors[i][0], groupColors[i][1], groupColors[i][2]);
            int x = previewX + (i % 5) * 12;
            int y = previewY + (i / 5) * 12;
            
            func_73734_a(x - 1, y - 1, x + 11, y + 11, 0xFF000000);
            func_73734_a(x, y, x + 10, y + 10, 0xFF000000 | color);
            
            if (i == selectedGroup) {
                func_73734_a(x - 2, y - 2, x + 12, y + 12, 0xFFFFFF00);
            }
        }
    }

    private void drawGroupLabels() {
        for (int i = 0; i < HairColorHelper.GROUP_COUNT; i++) {
            // Adding 17 to a button's left edge lands near the middle of its 35 px width.
            // Subtracting half the text width centres the label there, and the selected group's
            // label is yellow.
            int x = guiLeft + 10 + (i % 5) * 40 + 17;
            int y = guiTop + 55 + (i / 5) * 22;
            
            String label = "G" + i;
            int color = (i == selectedGroup) ? 0xFFFF00 : 0xFFFFFF;
            field_146289_q.func_78261_a(label, x - field_146289_q.func_78256_a(label) / 2, y, color);
        }
    }

    private void updateColorCode() {
        int[] colors = new int[HairColorHelper.GROUP_COUNT];
        for (int i = 0; i < HairColorHelper.GROUP_COUNT; i++) {
            colors[i] = HairColorHelper.rgbToInt(groupColors[i][0], groupColors[i][1], groupColors[i][2]);
        }
        currentColorCode = HairColorHelper.createShareableHairColorCode(colors);
        
        // Text is pushed into the field only while func_146206_l is false, so a code being typed
        // is not overwritten every frame.
        if (!codeField.func_146206_l()) {
            codeField.func_146180_a(currentColorCode);
        }
    }

    @Override
    protected void func_146284_a(GuiButton button) {
        // Fixed IDs are checked first, then the group range. Anything left is compared with the
        // six arrow IDs.
        if (button.field_146127_k == BUTTON_CLOSE) {
            // Returns to the parent screen without saving. Edits made by paste, Enter or Reset
            // that were not saved are dropped.
            field_146297_k.func_147108_a(parent);
        } else if (button.field_146127_k == BUTTON_SAVE) {
            saveColors();
        } else if (button.field_146127_k == BUTTON_RESET) {
            // Rereads the stored colors into the grid. The field catches up on a later frame
            // through updateColorCode.
            loadColors();
        } else if (button.field_146127_k == BUTTON_REMOVE_COLORS) {
            removeHairColors();
        } else if (button.field_146127_k == BUTTON_COPY) {
            // Any exception from the AWT clipboard is swallowed, and the button then does nothing.
            try {
                StringSelection selection = new StringSelection(currentColorCode);
                Toolkit.getDefaultToolkit().getSystemClipboard().setContents(selection, null);
            } catch (Exception e) {
            }
        } else if (button.field_146127_k == BUTTON_PASTE) {
            try {
                Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
                String pasted = (String) clipboard.getData(DataFlavor.stringFlavor);
                // Non-string clipboard content throws and is ignored. Strings shorter than 5
                // characters are dropped before parsing.
                if (pasted != null && pasted.length() >= 5) {
                    applyColorCode(pasted);
                }
            } catch (Exception e) {
            }
        } else if (button.field_146127_k >= BUTTON_GROUP_SELECT && 
                   button.field_146127_k < BUTTON_GROUP_SELECT + HairColorHelper.GROUP_COUNT) {
            // Maps an ID in 500..500 + GROUP_COUNT - 1 back to a group index; 503 selects group 3.
            selectedGroup = button.field_146127_k - BUTTON_GROUP_SELECT;
        } else {
            // Moves one channel of the selected group by 10, clamped: 250 + 10 gives 255, and 5 -
            // 10 gives 0. The three if blocks are separate, but an ID matches at most one of them.
            int adjustment = 10;
            boolean colorChanged = false;
            
            if (button.field_146127_k == SLIDER_RED_BASE - 1) {
                groupColors[selectedGroup][0] = Math.max(0, groupColors[selectedGroup][0] - adjustment);
                colorChanged = true;
            } else if (button.field_146127_k == SLIDER_RED_BASE + 1) {
                groupColors[selectedGroup][0] = Math.min(255, groupColors[selectedGroup][0] + adjustment);
                colorChanged = true;
            }
            
            if (button.field_146127_k == SLIDER_GREEN_BASE - 1) {
                groupColors[selectedGroup][1] = Math.max(0, groupColors[selectedGroup][1] - adjustment);
                colorChanged = true;
            } else if (button.field_146127_k == SLIDER_GREEN_BASE + 1) {
                groupColors[selectedGroup][1] = Math.min(255, groupColors[selectedGroup][1] + adjustment);
                colorChanged = true;
            }
            
            if (button.field_146127_k == SLIDER_BLUE_BASE - 1) {
                groupColors[selectedGroup][2] = Math.max(0, groupColors[selectedGroup][2] - adjustment);
                colorChanged = true;
            } else if (button.field_146127_k == SLIDER_BLUE_BASE + 1) {
                groupColors[selectedGroup][2] = Math.min(255, groupColors[selectedGroup][2] + adjustment);
                colorChanged = true;
            }
            
            // Every arrow click saves, even when clamping left the value unchanged.
            if (colorChanged) {
                // Auto-save when sliders change
                saveColors();
            }
        }
    }

    private void applyColorCode(String code) {
        // Overwrites the whole grid with the parsed colors. currentColorCode and the field take
        // the raw text until the next frame re-encodes it.
        int[] colors = HairColorHelper.parseShareableHairColorCode(code);
        for (int i = 0; i < HairColorHelper.GROUP_COUNT; i++) {
            groupColors[i][0] = HairColorHelper.getRed(colors[i]);
            groupColors[i][1] = HairColorHelper.getGreen(colors[i]);
            groupColors[i][2] = HairColorHelper.getBlue(colors[i]);
        }
        currentColorCode = code;
        codeField.func_146180_a(code);
    }

    /**
     * Encodes the grid as updateColorCode does and passes it to a setHairColorCode(String,
     * EntityPlayer) found by reflection. JRMCoreH.jrmct(1) runs only if that call succeeds. Any
     * exception skips the save without a message.
     */
    private void saveColors() {
        ExtendedPlayer props = ExtendedPlayer.get(player);
        if (props != null) {
            try {
                int[] colors = new int[HairColorHelper.GROUP_COUNT];
                for (int i = 0; i < HairColorHelper.GROUP_COUNT; i++) {
                    colors[i] = HairColorHelper.rgbToInt(groupColors[i][0], groupColors[i][1], groupColors[i][2]);
                }
                String code = HairColorHelper.createShareableHairColorCode(colors);
                
                java.lang.reflect.Method method = props.getClass().getMethod("setHairColorCode", String.class, EntityPlayer.class);
                method.invoke(props, code, player);
                
                JRMCoreH.jrmct(1);
            } catch (Exception e) {
            }
        }
    }

    private void removeHairColors() {
        try {
            // Applies the default code to the grid first so that saveColors encodes the defaults.
            // Throwable is caught, so even errors from HairColorHelper leave the screen open.
            String code = HairColorHelper.createDefaultColorCode();
            applyColorCode(code);
            saveColors();
        } catch (Throwable e) {
            // Silently fail
        }
    }

    @Override
    protected void func_73869_a(char typedChar, int keyCode) {
        // Each key goes to super, then to the field. The field's text is applied on key code 28
        // only while func_146206_l is true and the text has at least 5 characters, the same
        // minimum as paste.
        super.func_73869_a(typedChar, keyCode);
        codeField.func_146201_a(typedChar, keyCode);
        
        if (codeField.func_146206_l() && keyCode == 28) {
            String code = codeField.func_146179_b();
            if (code.length() >= 5) {
                applyColorCode(code);
            }
        }
    }

    @Override
    protected void func_73864_a(int mouseX, int mouseY, int mouseButton) {
        super.func_73864_a(mouseX, mouseY, mouseButton);
        // Clicks are forwarded to codeField too, so its state can change and decide whether
        // updateColorCode overwrites it.
        codeField.func_146192_a(mouseX, mouseY, mouseButton);
    }

    @Override
    public void func_146281_b() {
        super.func_146281_b();
        // Turns off the key repeat enabled in func_73866_w_.
        Keyboard.enableRepeatEvents(false);
    }

    @Override
    public boolean func_73868_f() {
        return false;
    }
}
