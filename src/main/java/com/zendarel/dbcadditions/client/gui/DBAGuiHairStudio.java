/*
 * Runs an in-game hair editor: it builds a working hair profile from a form profile, the player's
 * stored customization or a native G1/G2 hair code, and lets the user pick strand slots on a scalp
 * map or in the 3D preview, then change their shape, color and surface paint. Every edit first
 * calls checkpoint, which stores a copy in a bounded undo stack, and then previewChanged, which
 * pushes the working profile and selection into DBCAHairRenderHooks so the preview shows them. The
 * flags selectingLocks, paintTab, paintingSurface, choosingTemplate and importDialogOpen decide
 * which widgets func_73866_w_ builds and which mouse areas respond, so that method is rerun after
 * any of them changes. Saving goes to an NPC target, a form editor or the server; the server path
 * sets savePending and waits for func_73876_c to see a result in DBCAClientData.
 */
package com.zendarel.dbcadditions.client.gui;

import RalveNor.JRMCore.JRMCoreGuiButtons00;
import RalveNor.JRMCore.JRMCoreGuiScreen;
import RalveNor.JRMCore.JRMCoreH;
import RalveNor.JRMCore.i.ExtendedPlayer;

import com.zendarel.dbcadditions.data.DBCAClientData;
import com.zendarel.dbcadditions.hair.DBCAHairCustomization;
import com.zendarel.dbcadditions.hair.DBCAHairRenderHooks;
import com.zendarel.dbcadditions.packets.DBUPacketHairCustomizationUpdate;
import com.zendarel.dbcadditions.packets.DBUPackets;
import com.zendarel.dbcadditions.utils.DBCAI18n;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.gui.GuiButton;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.client.gui.GuiTextField;
import net.minecraft.client.renderer.Tessellator;
import net.minecraft.entity.player.EntityPlayer;

import org.lwjgl.input.Keyboard;
import org.lwjgl.input.Mouse;
import org.lwjgl.opengl.GL11;

public final class DBAGuiHairStudio extends GuiScreen {
    /**
     * Receiver used only in NPC form mode: applyAndClose calls setHairCode with the renderable
     * native code, then setHairProfile with the share code, then saveForm, and then returns to
     * returnScreen.
     */
    public interface HairCodeTarget {
        void setHairCode(String hairCode);
        void setHairProfile(String profileCode);
        void saveForm();
    }

    /**
     * Button ids. CAT_BASE plus 0..4 are the five scalp faces, and TEMPLATE_BASE plus an index
     * addresses that entry of nativeTemplates; func_146284_a tests the template range before it
     * tests TEMPLATE_CANCEL and TEMPLATE_USE.
     */
    private static final int CAT_BASE = 100, BRUSH_MODE = 150, TIP_MODE = 151, STRIPE_MODE = 152,
    CLEAR_PAINT = 153, APPLY_COLOR = 154, NATIVE_COLOR = 155, SELECT_ALL = 156,
    RESET_SELECTION = 157, COPY_SETTINGS = 158, PASTE_SETTINGS = 159, UNDO = 160,
    REDO = 161, EXPORT = 162, IMPORT = 163, APPLY = 164, CANCEL = 165,
    VIEW_FRONT = 170, VIEW_TOP = 171, VIEW_LEFT = 172, VIEW_RIGHT = 173,
    VIEW_BACK = 174, VIEW_CENTER = 175, VIEW_RESET = 176, VIEW_CHAIR = 177,
    ADD_STRAND = 178, REMOVE_STRAND = 179, CREATE_STARTER = 180,
    EDIT_GEOMETRY = 181, EDIT_PAINT = 182, CREATE_EMPTY = 183, EDIT_SELECT = 184, COLOR_PICKER_MODE = 185,
    COLOR_PAINT_MODE = 186, COPY_COLOR = 187, PASTE_COLOR = 188, TOGGLE_MULTI = 189, SELECT_CLEAR = 190,
    SELECT_COLOR = 191, RECOVER_SAVED = 192, OPEN_RALVENOR_HAIR_SALON = 193, TEMPLATE_BASE = 210;

    /**
     * Ids for the template chooser's two buttons and for the three buttons of the import dialog.
     */
    private static final int TEMPLATE_USE = 230, TEMPLATE_CANCEL = 231,
    IMPORT_CODE_APPLY = 240, IMPORT_CODE_PASTE = 241, IMPORT_CODE_CANCEL = 242;

    /**
     * Set only while openRalveNorHairSalon switches screens, so code running during that switch can
     * ask isOpeningNativeHairSalon. It is per thread and is put back to its earlier state
     * afterwards.
     */
    private static final ThreadLocal<Boolean> OPENING_NATIVE_HAIR_SALON = new ThreadLocal<Boolean>();

    /**
     * Sixteen RGB swatches with no alpha; drawPalette lays them out eight per row and ORs in an
     * opaque alpha, and applyPaletteAt indexes this array with the cell that layout.paletteAt
     * returns.
     */
    private static final int[] COLOR_PALETTE = {
        0xFF3333, 0xFF8800, 0xFFCC33, 0xFFFF55, 0xFFE6CC, 0x227733,
        0x33DD55, 0xAAFF55, 0x99FFDD, 0x00DDDD, 0x33AAFF, 0x222288,
        0x7722AA, 0xFF2266, 0xEE5522, 0xFFFFFF
    };

    /**
     * JRMCore screen that opened the studio; after a successful server save, func_73876_c checks
     * its guiID and JRMCoreGuiScreen.CanHair to decide whether to push the new hair back into the
     * character creator.
     */
    private final JRMCoreGuiScreen parent;
    /**
     * Screen shown again on Apply, on cancel and after a save result.
     */
    private final GuiScreen returnScreen;
    private final GuiCustomFormEditor formParent;
    /**
     * When true, the starting profile comes from the form profile code and Apply saves to the form
     * target or form editor instead of sending a packet to the server.
     */
    private final boolean formHairMode;
    private final HairCodeTarget npcdbcHairTarget;
    /**
     * Replaced by the last two characters when a 788-character native code is imported while an
     * NPC target is set; never null, because the constructor turns null into "".
     */
    private String npcdbcHairSuffix;
    /**
     * The set keeps insertion order, so selected.iterator().next() is the first slot the user
     * picked; sliders, the canvas, copy and the color picker all read that slot as the reference.
     */
    private final EntityPlayer player; private final Set<Integer> selected = new LinkedHashSet<Integer>();
    /**
     * Undo holds at most 40 snapshots (checkpoint drops the oldest); redo is emptied by every new
     * checkpoint, so redo only works right after undo.
     */
    private final Deque<DBCAHairCustomization> undo = new ArrayDeque<DBCAHairCustomization>();
    private final Deque<DBCAHairCustomization> redo = new ArrayDeque<DBCAHairCustomization>();
    private final ArrayList<GuiTextField> fields = new ArrayList<GuiTextField>();
    /**
     * working is the profile being edited. recoverableProfile holds the player's stored profile
     * when it belongs to a different native source and has visible changes. nativeOrigin is the
     * native code chosen at construction, used to rebind recovered and imported profiles to the
     * current hair.
     */
    private DBCAHairCustomization working; private DBCAHairCustomization recoverableProfile; private final String nativeOrigin;

    /**
     * copiedSettings is a full snapshot of working taken at Copy time, read together with
     * copiedSlot, so later edits to that slot do not alter what Paste applies. importCodeDraft
     * keeps the dialog text when the dialog field is rebuilt.
     */
    private DBCAHairCustomization copiedSettings; private GuiTextField colorField; private GuiTextField importCodeField; private String importCodeDraft = ""; private boolean importDialogOpen;

    /**
     * Position and width of the import dialog, set by layoutImportDialog and read when drawing it.
     */
    private int importDialogX, importDialogY, importDialogWidth;

    /**
     * Rebuilt on every func_73866_w_ from the screen size and the mode flags; most pixel positions
     * used by drawing and hit tests come from it.
     */
    private HairStudioLayout layout;

    /**
     * Maps a button id to its vertical offset inside the scrolling tool area; buttons missing from
     * the map keep their fixed position when the area scrolls.
     */
    private final Map<Integer, Integer> contentButtonOffsets = new HashMap<Integer, Integer>();

    /**
     * On the strand edit page, true shows the color tools and false shows the shape sliders.
     */
    private boolean paintTab;

    /**
     * draggingColor is -1 when idle, 0 while dragging in the hue/whiteness square and 1 on the
     * brightness bar, matching colorPickerAt. copiedColor is -1 until Copy color. The three picker
     * values are fractions from 0 to 1.
     */
    private boolean paintingSurface; private int draggingColor = -1; private int copiedColor = -1; private float pickerHue, pickerWhiteness, pickerBrightness = 1F;
    /**
     * selectingLocks shows the scalp map instead of the edit page. templateDraft is the template
     * preview built from working; it replaces working only when the user presses Use.
     */
    private boolean selectingLocks = true; private boolean multiSelection; private boolean choosingTemplate; private List<NativeHairTemplates.Template> nativeTemplates = Collections.emptyList(); private int previewTemplate = -1; private DBCAHairCustomization templateDraft;

    /**
     * contentScroll is the pixel scroll of the tool area, always passed through
     * layout.constrainScroll before use.
     */
    private int contentScroll; private int panelLeft, panelTop, panelWidth, panelHeight; private int previewLeft, previewTop, previewRight, previewBottom; private int rightLeft, rightWidth;

    /**
     * category is the scalp face shown on the map, 0 to 4 in the order Frente, Arriba, Izquierda,
     * Derecha, Atras, starting at Arriba. paintKind is 0 for brush, 1 for tips and 2 for stripes.
     */
    private int sliderTopOffset, sliderRowGap, canvasLabelOffset, canvasTopOffset, canvasHeight, paletteTopOffset, colorTopOffset, toolTopOffset; private int category = 1, paintKind;
    /**
     * previewYaw and previewPitch are in degrees; mouse drag keeps the pitch within -80..80 and
     * the wheel keeps previewZoom within 0.5..2. dragSlider is -1 or the slider row 0..8 being
     * dragged.
     */
    private float previewYaw, previewPitch; private float previewZoom = 1F; private boolean draggingPreview, draggingCanvas; private boolean previewChair = true, focusHead; private boolean savePending; private int dragSlider = -1;
    /**
     * changed becomes true at the first checkpoint; until then drawStatus shows the scroll hint
     * instead of status whenever the tool area can scroll.
     */
    private int copiedSlot = -1, dragLastX, dragLastY; private boolean changed; private String status = "Selecciona mechones o pinta sobre la superficie.";

    public DBAGuiHairStudio(JRMCoreGuiScreen parent, EntityPlayer player) { this(parent, player, null); }
    /**
     * Character creator entry point: the same JRMCore screen serves as parent and return screen,
     * and no form or NPC target is set.
     */
    public DBAGuiHairStudio(JRMCoreGuiScreen parent,EntityPlayer player,String creatorHairCode){this(parent,parent,null,player,creatorHairCode,null,false,null,"");}
    /**
     * True only while openRalveNorHairSalon is switching screens on the calling thread.
     */
    public static boolean isOpeningNativeHairSalon(){return Boolean.TRUE.equals(OPENING_NATIVE_HAIR_SALON.get());}
    /**
     * Form editor entry point: no native code is passed, so the constructor takes the base from
     * the form profile.
     */
    public static DBAGuiHairStudio forCustomForm(GuiCustomFormEditor parent,EntityPlayer player,String formHairProfile){return new DBAGuiHairStudio(null,parent,parent,player,null,formHairProfile,true,null,"");}
    /**
     * Returns null without a target. When the raw code normalizes to an empty string, the
     * renderable code of the saved profile is used instead, if that profile parses.
     */
    public static DBAGuiHairStudio forNpcdbcForm(GuiScreen returnScreen,EntityPlayer player,String rawCode,String hairProfile,HairCodeTarget hairTarget){if(hairTarget==null)return null; String normalized=HairStudioNativeSource.normalize(rawCode); DBCAHairCustomization savedProfile=DBCAHairCustomization.fromShareCode(hairProfile); if(normalized.isEmpty()&&savedProfile!=null)normalized=savedProfile.getRenderableHairCode(); return new DBAGuiHairStudio(null,returnScreen,null,player,normalized,hairProfile,true,hairTarget,"");}
    /**
     * Chooses the starting profile in a fixed order: form profile, then the player's stored
     * profile if its source matches the native code, then a new profile built from the native
     * code.
     */
    private DBAGuiHairStudio(JRMCoreGuiScreen parent,GuiScreen returnScreen,GuiCustomFormEditor formParent,EntityPlayer player,String creatorHairCode,String formHairProfile,boolean formHairMode,HairCodeTarget npcdbcHairTarget,String npcdbcHairSuffix){
        this.parent=parent;this.returnScreen=returnScreen;this.formParent=formParent;this.formHairMode=formHairMode;this.npcdbcHairTarget=npcdbcHairTarget;this.npcdbcHairSuffix=npcdbcHairSuffix==null?"":npcdbcHairSuffix;this.player=player;
        // In form mode the stored player profile is never consulted; outside form mode formHair is
        // null, so the player's stored profile is used when a player is given.
        DBCAHairCustomization formHair=formHairMode?DBCAHairCustomization.fromShareCode(formHairProfile):null; DBCAHairCustomization current=formHair!=null?formHair.copy():(!formHairMode&&player!=null?DBCAClientData.getHairCustomization(player.func_110124_au()):null);
        String npcdbcNativeCode=HairStudioNativeSource.normalize(creatorHairCode); if(npcdbcNativeCode.isEmpty()&&formHair!=null)npcdbcNativeCode=HairStudioNativeSource.normalize(formHair.getRenderableHairCode());
        // Native code priority: with an NPC target, the normalized creator code, else the form's
        // renderable code, else the player's current hair; with a form profile, its creator hair
        // code; with no creator code, the player's current hair; otherwise the creator code as
        // resolved against the stored profile.
        String nativeCode=npcdbcHairTarget!=null?(npcdbcNativeCode.isEmpty()?readNativeHairCode():npcdbcNativeCode):formHair!=null?formHair.getCreatorHairCode():creatorHairCode==null?readNativeHairCode():DBCAHairRenderHooks.selectNativeHairCodeForProfile(creatorHairCode,null,current); nativeOrigin=nativeCode;
        // A stored profile made for another native code is not edited directly; if it differs from
        // its own source it is kept in recoverableProfile so the Recover button can offer it.
        if(!formHairMode&&current!=null&&!current.matchesSourceHairCode(nativeCode)){if(current.hasVisualChanges())recoverableProfile=current.copy();current=null;}
        if(current!=null)current=current.copy();
        // No usable profile left, so one is created from the native code and the player's hair
        // group colors, looked up by the player's name or by "" when no player is given.
        if(current==null)current=DBCAHairCustomization.create(normalizeG1(nativeCode),DBCAClientData.getHairGroupColors(player==null?"":player.func_70005_c_()));
        // A profile with an empty base takes the native code as both base and source; any error
        // from those setters is ignored and the empty base is kept.
        if(current.getBaseHairCode().isEmpty())try{current.setBaseHairCode(nativeCode);current.setSourceHairCode(nativeCode);}catch(Throwable ignored){}
        // Selects the first slot that has a segment. The status ends with the recover hint when a
        // stored profile was set aside, overriding the empty-map hint.
        working=current.copy(); int firstSegment=working.getBaseHairCode().isEmpty()?0:firstNativeSegment(working.getBaseHairCode()); if(selected.isEmpty()&&working.hasNativeSegment(firstSegment))selected.add(firstSegment); if(working.getNativeSegmentCount()==0)status="Clic en una raiz roja del mapa para crear tu primer mechon."; if(recoverableProfile!=null)status="Hay un peinado guardado de otro origen: Recuperar guardado permite revisarlo sin borrarlo.";
    }
    /** G1 codes hold 7 characters per slot with a 1-digit count, G2 codes 14 with a 2-digit count. */
    private static int firstNativeSegment(String code){for(int slot=0;slot<56;slot++){int offset=slot*(code.length()==392?7:14);int digits=code.length()==392?1:2; try{if(Integer.parseInt(code.substring(offset,offset+digits))>0)return slot;}catch(Throwable ignored){}} return 0;}
    /**
     * Tries the hair code held by ExtendedPlayer first, then the "jrmcDNSH" string from JRMCoreH;
     * both go through selectNativeHairCodeForProfile with the player's stored customization.
     * Returns "" with no player or when both reads fail.
     */
    private String readNativeHairCode() {
        if (player == null) return "";
        try {
            ExtendedPlayer extended = ExtendedPlayer.get(player);
            if (extended != null) {
                String watched = extended.getHairCode();
                if (watched != null) return DBCAHairRenderHooks.selectNativeHairCodeForProfile(watched, null, DBCAClientData.getHairCustomization(player.func_110124_au()));
            }
        } catch (Throwable ignored) {}
        try {
            return DBCAHairRenderHooks.selectNativeHairCodeForProfile(null, JRMCoreH.getString(player, "jrmcDNSH"), DBCAClientData.getHairCustomization(player.func_110124_au()));
        } catch (Throwable ignored) {
            return "";
        }
    }

    /**
     * Delegates to HairStudioNativeSource.normalize; the returned code can be G1 or G2 despite the
     * name.
     */
    private static String normalizeG1(String value) { return HairStudioNativeSource.normalize(value); }

    /**
     * Rebuilds every widget from the current mode flags. It must run after any change to
     * selectingLocks, paintTab, paintingSurface, choosingTemplate, recoverableProfile or
     * importDialogOpen, because the layout and the button set depend on them.
     */
    @Override public void func_73866_w_() {
        super.func_73866_w_();
        Keyboard.enableRepeatEvents(true);
        // The old color field is read before the rebuild so its text carries over; the first build
        // starts from "#FFCC00".
        String previousColor=colorField==null?"#FFCC00":colorField.func_146179_b();
        field_146292_n.clear(); fields.clear(); contentButtonOffsets.clear();
        // The layout is rebuilt first because every following position, including the ones
        // configureEditorLayout copies, is read from it.
        layout=new HairStudioLayout(field_146294_l,field_146295_m,paintTab,selectingLocks,paintingSurface);
        panelWidth=layout.panelWidth;panelHeight=layout.panelHeight;panelLeft=layout.panelLeft;panelTop=layout.panelTop;previewLeft=layout.previewLeft;previewTop=layout.previewTop;previewRight=layout.previewRight;previewBottom=layout.previewBottom;rightLeft=layout.rightLeft;rightWidth=layout.rightWidth;
        configureEditorLayout();
        addButton(OPEN_RALVENOR_HAIR_SALON,panelLeft+panelWidth-100,panelTop+5,92,20,"HairSalon");

        // Template mode lists one 24-pixel button per template every 30 pixels from offset 16,
        // then the Back/Use row 10 pixels below the last. Example: three templates give buttons at
        // 16, 46 and 76 and the row at 116. Map mode splits the width into five face buttons with
        // 3-pixel gaps, so four gaps take 12 pixels.
        if(choosingTemplate){for(int i=0;i<nativeTemplates.size();i++){NativeHairTemplates.Template template=nativeTemplates.get(i);addContentButton(TEMPLATE_BASE+i,rightLeft,16+i*30,rightWidth,24,DBCAI18n.format("%s \u00b7 %d strands",template.label(),template.strands));}int choiceY=16+nativeTemplates.size()*30+10;addRow(new int[]{TEMPLATE_CANCEL,TEMPLATE_USE},new String[]{"Volver","Usar plantilla"},new String[]{"Volver","Usar"},choiceY,true);} else if(selectingLocks){ int catWidth=(rightWidth-12)/5;String[] labels={"Frente","Arriba","Izq.","Der.","Atras"};String[] shortLabels={"F","A","I","D","B"};
            for(int i=0;i<5;i++){int categoryX=rightLeft+i*(catWidth+3);addContentButton(CAT_BASE+i,categoryX,14,catWidth,18,catWidth<38?shortLabels[i]:labels[i]);}
            addRow(new int[]{CREATE_EMPTY,CREATE_STARTER,ADD_STRAND,REMOVE_STRAND,SELECT_ALL},new String[]{"Desde cero","Plantillas","Anadir","Quitar","Todos"},new String[]{"Cero","Pelos","+","-","Todo"},layout.createY,true);
            // The Recover button is added only while a set-aside stored profile exists, so the row
            // then has five cells instead of four.
            if(recoverableProfile==null)addRow(new int[]{TOGGLE_MULTI,EDIT_GEOMETRY,SELECT_COLOR,SELECT_CLEAR},new String[]{multiSelection?"Varios: ON":"Varios: OFF","Editar seleccion","Color seleccion","Limpiar seleccion"},new String[]{multiSelection?"M:SI":"M:NO","Edit.","Color","Limp."},layout.selectionActionsY,true);
            else addRow(new int[]{TOGGLE_MULTI,EDIT_GEOMETRY,SELECT_COLOR,SELECT_CLEAR,RECOVER_SAVED},new String[]{multiSelection?"Varios: ON":"Varios: OFF","Editar seleccion","Color seleccion","Limpiar seleccion","Recuperar guardado"},new String[]{multiSelection?"M:SI":"M:NO","Ajust.","Color","Limp.","Recup."},layout.selectionActionsY,true);
        } else {
            // The current tab is shown in brackets; the Mechones button returns to the map.
            addRow(new int[]{EDIT_SELECT,EDIT_GEOMETRY,EDIT_PAINT},new String[]{"Mechones",paintTab?"Ajustes":"[Ajustes]",paintTab?"[Color]":"Color"},new String[]{"Mapa","Ajust.","Color"},layout.tabY,true);
        }
        // The color field is recreated on every rebuild, even when it is hidden, so
        // parseColorField and applyColor can read it at any time; its length is capped at 7
        // characters, the size of "#RRGGBB".
        int colorY=contentY(layout.colorY);int colorButtonWidth=Math.min(82,rightWidth/3);colorField=new GuiTextField(field_146289_q,rightLeft,colorY,rightWidth-colorButtonWidth-6,20);colorField.func_146203_f(7);colorField.func_146180_a(previousColor);fields.add(colorField);
        if(!choosingTemplate&&!selectingLocks&&paintTab){
            addRow(new int[]{COLOR_PICKER_MODE,COLOR_PAINT_MODE},new String[]{paintingSurface?"Selector de color":"[Selector de color]",paintingSurface?"[Pintura UV]":"Pintura UV"},new String[]{"Color","Pintura"},layout.colorModeY,true);
            addContentButton(APPLY_COLOR,rightLeft+rightWidth-colorButtonWidth,layout.colorY,colorButtonWidth,20,"Aplicar HEX");
            addRow(new int[]{COPY_COLOR,PASTE_COLOR,NATIVE_COLOR},new String[]{"Copiar color","Pegar color","Color nativo"},new String[]{"Copiar","Pegar","Nativo"},layout.colorActionsY,true);
            // The paint tools exist only in UV paint mode; in picker mode the square and the
            // brightness bar take their place.
            if(paintingSurface)addRow(new int[]{BRUSH_MODE,TIP_MODE,STRIPE_MODE,CLEAR_PAINT},new String[]{"Pincel","Puntas","Franjas","Limpiar"},new String[]{"Pinc.","Punt.","Fran.","Limp."},layout.toolY,true);}

        // The two action rows pass false, so they are not in contentButtonOffsets and stay fixed
        // while the tool area scrolls.
        addRow(new int[]{UNDO,REDO,COPY_SETTINGS,PASTE_SETTINGS},new String[]{"Deshacer","Rehacer","Copiar","Pegar"},new String[]{"Desh.","Reh.","Cop.","Peg."},layout.firstActionY,false);
        addRow(new int[]{RESET_SELECTION,EXPORT,IMPORT,CANCEL,APPLY},new String[]{"Reset","Exportar","Importar","Volver","Aplicar"},new String[]{"Rst.","Exp.","Imp.","X","OK"},layout.secondActionY,false);
        int viewY=previewTop+24;
        // Five view buttons with 4-pixel margins; the last one takes whatever width remains, so
        // rounding never leaves a gap. Example: a preview 224 pixels wide gives viewWidth
        // (224-24)/5 = 40.
        int viewWidth=(previewRight-previewLeft-24)/5; addButton(VIEW_FRONT,previewLeft+4,viewY,viewWidth,18,viewWidth<38?"F":"Frente"); addButton(VIEW_TOP,previewLeft+8+viewWidth,viewY,viewWidth,18,viewWidth<38?"A":"Arriba"); addButton(VIEW_LEFT,previewLeft+12+viewWidth*2,viewY,viewWidth,18,viewWidth<30?"I":"Izq."); addButton(VIEW_RIGHT,previewLeft+16+viewWidth*3,viewY,viewWidth,18,viewWidth<30?"D":"Der."); addButton(VIEW_BACK,previewLeft+20+viewWidth*4,viewY,previewRight-(previewLeft+20+viewWidth*4)-4,18,viewWidth<38?"T":"Atr\u00e1s");
        int viewToolsY=previewBottom-24;
        // Each label names the state the button switches to, not the current one.
        int smallView=(previewRight-previewLeft-16)/3; addButton(VIEW_CENTER,previewLeft+4,viewToolsY,smallView,18,focusHead?"Cuerpo":"Cabeza"); addButton(VIEW_CHAIR,previewLeft+8+smallView,viewToolsY,smallView,18,previewChair?"De pie":"Silla"); addButton(VIEW_RESET,previewLeft+12+smallView*2,viewToolsY,previewRight-(previewLeft+12+smallView*2)-4,18,smallView<66?"Reset":"Reset vista");
        // Content buttons were placed at scroll 0 by contentY; this moves them to the clamped
        // scroll and hides the ones outside the visible area.
        updateContentPositions();
        // The dialog buttons are added last so they end the button list.
        if(importDialogOpen)layoutImportDialog();
    }

    /**
     * Labels are localized and cut to the button width minus 5 pixels. While templates are shown,
     * apply, undo, redo, copy, paste, reset, import and export are disabled, and Use stays
     * disabled until a template has been previewed.
     */
    private void addButton(int id,int x,int y,int w,int h,String label){int safeWidth=Math.max(1,w);label=DBCAI18n.localize(label);JRMCoreGuiButtons00 b=new JRMCoreGuiButtons00(id,x,y,safeWidth,h,field_146289_q.func_78269_a(label,Math.max(1,safeWidth-5)),0);if(choosingTemplate&&id!=TEMPLATE_CANCEL&&id!=TEMPLATE_USE&&!(id>=TEMPLATE_BASE&&id<TEMPLATE_BASE+nativeTemplates.size())&&(id==APPLY||id==UNDO||id==REDO||id==COPY_SETTINGS||id==PASTE_SETTINGS||id==RESET_SELECTION||id==IMPORT||id==EXPORT))b.field_146124_l=false;if(id==TEMPLATE_USE)b.field_146124_l=templateDraft!=null;field_146292_n.add(b);}
    /**
     * Places the button by its content offset and records that offset so updateContentPositions
     * can move it when scrolling.
     */
    private void addContentButton(int id,int x,int offset,int w,int h,String label){addButton(id,x,contentY(offset),w,h,label);contentButtonOffsets.put(Integer.valueOf(id),Integer.valueOf(offset));}
    /**
     * Splits rightWidth into equal cells with 3-pixel gaps; the last cell takes the rounding
     * remainder. Example: width 200 and four ids give w = 47 and cells at 0, 50, 100 and 150, the
     * last being 50 wide. The full label is used when its text plus 6 pixels fits the cell, else
     * the compact one.
     */
    private void addRow(int[] ids,String[] full,String[] compact,int y,boolean content){int gap=3,w=(rightWidth-gap*(ids.length-1))/ids.length;for(int i=0;i<ids.length;i++){int x=rightLeft+i*(w+gap),cellWidth=i==ids.length-1?rightLeft+rightWidth-x:w;String fullLabel=DBCAI18n.localize(full[i]),compactLabel=DBCAI18n.localize(compact[i]),label=field_146289_q.func_78256_a(fullLabel)+6<=cellWidth?fullLabel:compactLabel;if(content)addContentButton(ids[i],x,y,cellWidth,18,label);else addButton(ids[i],x,y,cellWidth,18,label);}}

    /**
     * Converts a content offset to a screen y. Example: contentTop 60, offset 38 and scroll 24
     * give 74.
     */
    private int contentY(int offset){return layout.contentTop+offset-contentScroll;}

    /**
     * Also drops focus from the color field whenever it is hidden or scrolled out, so typed keys
     * cannot reach an invisible field.
     */
    private void updateContentPositions(){contentScroll=layout.constrainScroll(contentScroll);for(Object object:field_146292_n){GuiButton button=(GuiButton)object;Integer offset=contentButtonOffsets.get(Integer.valueOf(button.field_146127_k));if(offset==null)continue;button.field_146129_i=contentY(offset.intValue());button.field_146125_m=layout.contentVisible(button.field_146129_i,button.field_146121_g);}if(colorField!=null){colorField.field_146210_g=contentY(layout.colorY);if(choosingTemplate||selectingLocks||!paintTab||!layout.contentVisible(colorField.field_146210_g,20))colorField.func_146195_b(false);}}

    /**
     * Copies the editor offsets from the layout; the slider row gap is fixed at 16 pixels, which
     * sliderAt and drawEditorSliders both depend on.
     */
    private void configureEditorLayout(){sliderTopOffset=layout.sliderY;sliderRowGap=16;canvasLabelOffset=layout.canvasLabelY;canvasTopOffset=layout.canvasY;canvasHeight=layout.canvasHeight;paletteTopOffset=layout.paletteY;colorTopOffset=layout.colorY;toolTopOffset=layout.toolY;}

    /**
     * The preview is drawn before the pick markers because drawPreview refreshes the pick points
     * the markers read. The zero-opacity warning checks the template draft while one is previewed.
     */
    @Override public void func_73863_a(int mouseX,int mouseY,float partialTicks){func_146276_q_();func_73734_a(panelLeft,panelTop,panelLeft+panelWidth,panelTop+panelHeight,-233103833);func_73734_a(panelLeft,panelTop,panelLeft+panelWidth,panelTop+30,-14206645);func_73734_a(panelLeft+1,panelTop+30,panelLeft+panelWidth-1,panelTop+31,-11556133);field_146289_q.func_78261_a(field_146289_q.func_78269_a(DBCAI18n.localize("ESTUDIO DE CABELLO DBC"),panelWidth-24),panelLeft+12,panelTop+10,0xFFFFFF);if(panelWidth>=520)field_146289_q.func_78261_a(field_146289_q.func_78269_a(DBCAI18n.localize("Forma base solamente"),90),panelLeft+panelWidth-198,panelTop+10,10082303);func_73734_a(previewLeft-2,previewTop-2,previewRight+2,previewBottom+2,-15724008);func_73734_a(previewLeft,previewTop,previewRight,previewBottom,-13354168);field_146289_q.func_78261_a(field_146289_q.func_78269_a(DBCAI18n.localize("Vista 3D \u00b7 arrastra para girar \u00b7 rueda: zoom"),previewRight-previewLeft-12),previewLeft+6,previewTop+6,14479103);func_73734_a(rightLeft-8,previewTop,rightLeft-7,previewBottom,-11312525);drawPreview();if(!choosingTemplate)drawPickMarkers();DBCAHairCustomization shownDraft=choosingTemplate&&templateDraft!=null?templateDraft:working;if(shownDraft.getAlpha()<=0.001F){String warning=DBCAI18n.localize("Invisible: sube Opacidad");field_146289_q.func_78261_a(field_146289_q.func_78269_a(warning,previewRight-previewLeft-12),previewLeft+6,previewTop+45,-30101);}
        // Positions are refreshed every frame so scrolling from the wheel and from rebuilds both
        // apply before the clipped tool area is drawn.
        updateContentPositions();beginClip(rightLeft-2,layout.contentTop,rightLeft+rightWidth+2,layout.contentBottom);
        // finally restores the scissor state even if a draw call throws.
        try{drawSelectorHighlight(mouseX,mouseY);if(!choosingTemplate&&!selectingLocks){if(paintTab){if(paintingSurface)drawCanvas(mouseX,mouseY);else drawColorPicker();drawPalette();}else drawEditorSliders(mouseX,mouseY);}}finally{endClip();}
        // The inherited drawing draws the buttons after the tool area so they sit on top; the
        // color field is drawn only when it is visible on the color tab.
        drawStatus();super.func_73863_a(mouseX,mouseY,partialTicks);if(!choosingTemplate&&!selectingLocks&&paintTab&&colorField!=null&&layout.contentVisible(colorField.field_146210_g,20))colorField.func_146194_f();
        // The thumb length is travel squared over the content height, at least 12 pixels. Example:
        // travel 200 and content height 400 give 100; its top moves from contentTop to
        // contentBottom minus the thumb as the scroll goes from 0 to maxScroll.
        if(layout.maxScroll()>0){int x=rightLeft+rightWidth+3,travel=layout.contentBottom-layout.contentTop;int thumb=Math.max(12,travel*travel/layout.contentHeight);int y=layout.contentTop+contentScroll*(travel-thumb)/Math.max(1,layout.maxScroll());func_73734_a(x,layout.contentTop,x+3,layout.contentBottom,-13351594);func_73734_a(x,y,x+3,y+thumb,-10107147);}
        // The dialog is drawn last so its dark overlay covers everything else.
        if(importDialogOpen)drawImportDialog(mouseX,mouseY);}

    /**
     * The width is the screen width minus 32, kept between 300 and 560, and the box is 148 pixels
     * tall, centered. The field accepts up to 32768 characters and takes focus. Its three buttons
     * are also in the button list, so they are drawn once under the overlay and again above it by
     * drawImportDialog.
     */
    private void layoutImportDialog(){importDialogWidth=Math.min(560,Math.max(300,field_146294_l-32));importDialogX=(field_146294_l-importDialogWidth)/2;importDialogY=(field_146295_m-148)/2;importCodeField=new GuiTextField(field_146289_q,importDialogX+18,importDialogY+50,importDialogWidth-36,22);importCodeField.func_146203_f(32768);importCodeField.func_146205_d(true);importCodeField.func_146180_a(importCodeDraft);importCodeField.func_146195_b(true);int buttonY=importDialogY+104;int buttonWidth=Math.max(64,(importDialogWidth-54)/3);field_146292_n.add(new GuiButton(IMPORT_CODE_PASTE,importDialogX+18,buttonY,buttonWidth,20,DBCAI18n.localize("Pegar clipboard")));field_146292_n.add(new GuiButton(IMPORT_CODE_APPLY,importDialogX+27+buttonWidth,buttonY,buttonWidth,20,DBCAI18n.localize("Cargar código")));field_146292_n.add(new GuiButton(IMPORT_CODE_CANCEL,importDialogX+36+buttonWidth*2,buttonY,buttonWidth,20,DBCAI18n.localize("Cancelar")));}
    /**
     * Redraws the three dialog buttons after the overlay so they appear above it; the status line
     * doubles as the dialog's error message.
     */
    private void drawImportDialog(int mouseX,int mouseY){func_73734_a(0,0,field_146294_l,field_146295_m,0x99000000);func_73734_a(importDialogX-2,importDialogY-2,importDialogX+importDialogWidth+2,importDialogY+150,-7625032);func_73734_a(importDialogX,importDialogY,importDialogX+importDialogWidth,importDialogY+148,-15000025);func_73734_a(importDialogX,importDialogY,importDialogX+importDialogWidth,importDialogY+30,-14206645);field_146289_q.func_78261_a(DBCAI18n.localize("APLICAR CÓDIGO DE PELO"),importDialogX+14,importDialogY+10,0xFFFFFF);field_146289_q.func_78261_a(DBCAI18n.localize("Pega un código G1/G2 o perfil DBCAH en el campo:"),importDialogX+18,importDialogY+38,14479103);importCodeField.func_146194_f();field_146289_q.func_78261_a(field_146289_q.func_78269_a(DBCAI18n.localize(status),importDialogWidth-36),importDialogX+18,importDialogY+78,-16278);for(int id:new int[]{IMPORT_CODE_PASTE,IMPORT_CODE_APPLY,IMPORT_CODE_CANCEL}){GuiButton button=findButton(id);if(button!=null)button.func_146112_a(field_146297_k,mouseX,mouseY);}}

    /**
     * Returns the first button with that id, or null.
     */
    private GuiButton findButton(int id){for(Object object:field_146292_n)if(object instanceof GuiButton&&((GuiButton)object).field_146127_k==id)return(GuiButton)object;return null;}
    /**
     * Scales GUI coordinates to framebuffer pixels using field_146297_k's pixel size over the GUI
     * size. OpenGL's scissor origin is the bottom edge, so y is flipped. Example: factor 2 and
     * framebuffer height 720 turn bottom 300 into 120. The scissor bit is pushed so endClip can
     * restore it.
     */
    private void beginClip(int left,int top,int right,int bottom){GL11.glPushAttrib(GL11.GL_SCISSOR_BIT);GL11.glEnable(GL11.GL_SCISSOR_TEST);float factorX=(float)field_146297_k.field_71443_c/Math.max(1,field_146294_l),factorY=(float)field_146297_k.field_71440_d/Math.max(1,field_146295_m);GL11.glScissor(Math.round(left*factorX),field_146297_k.field_71440_d-Math.round(bottom*factorY),Math.max(0,Math.round((right-left)*factorX)),Math.max(0,Math.round((bottom-top)*factorY)));}
    private void endClip(){GL11.glPopAttrib();}

    /**
     * Draws only when player is the same object as field_146297_k.field_71439_g, so the preview
     * hooks are keyed to that player.
     */
    private void drawPreview(){
        if (player == null || player != field_146297_k.field_71439_g) return; // player-local preview only
        // The scene is clipped to the area between the view buttons at the top and the view tools
        // at the bottom.
        int sceneTop=previewTop+47,sceneBottom=previewBottom-29;beginClip(previewLeft,sceneTop,previewRight,sceneBottom);
        // Scale fits a figure 1.6 units wide and 2.6 tall into the scene, times the zoom. Example:
        // 252 by 272 pixels give min(240/1.6, 260/2.6) = 100. Head focus fits 1.25 by 1.4 instead
        // and lowers floorY so the head sits at the scene center. JRMCoreGuiScreen.hairPreview is
        // zeroed during the draw and always put back, and the pick capture is always ended.
        DBCAHairCustomization visibleProfile=choosingTemplate&&templateDraft!=null?templateDraft:working;DBCAHairRenderHooks.setPreviewProfile(player.func_110124_au(),player.func_70005_c_(),visibleProfile);DBCAHairRenderHooks.setPreviewSelection(player.func_110124_au(),choosingTemplate?Collections.<Integer>emptySet():selected);DBCAHairRenderHooks.beginPickCapture(player.func_110124_au());int centerX=(previewLeft+previewRight)/2;int floorY=sceneBottom-8;float scale=Math.min((previewRight-previewLeft-12)/1.6F,(sceneBottom-sceneTop-12)/2.6F)*previewZoom;if(focusHead){scale=Math.min((previewRight-previewLeft-12)/1.25F,(sceneBottom-sceneTop-12)/1.4F)*previewZoom;float headHeight=previewChair?1.50F:1.62F;floorY=(sceneTop+sceneBottom)/2+Math.round(headHeight*scale);}int oldHairPreview=JRMCoreGuiScreen.hairPreview;try{JRMCoreGuiScreen.hairPreview=0;HairStudioChairModel.drawPreviewScene(player,centerX,floorY,Math.max(12F,scale),previewYaw,previewPitch,previewChair);}catch(Throwable ignored){field_146289_q.func_78261_a(DBCAI18n.localize("Error en vista previa JBRA"),previewLeft+6,sceneTop+18,16742263);}finally{JRMCoreGuiScreen.hairPreview=oldHairPreview;DBCAHairRenderHooks.endPickCapture();endClip();}
    }

    /**
     * Marker i belongs to slot i; points whose depth is outside 0..1 or that fall outside the
     * scene are skipped. Disabled strands, selected strands and the rest get three different
     * colors.
     */
    private void drawPickMarkers(){float[][] points=DBCAHairRenderHooks.getLastPickPoints(player==null?null:player.func_110124_au());if(points==null)return;for(int i=0;i<points.length;i++){float[] point=points[i];if(point==null||point[2]<0||point[2]>1||point[0]<previewLeft||point[0]>previewRight||point[1]<previewTop+47||point[1]>previewBottom-29)continue;boolean active=selected.contains(i),enabled=working.getLockEdit(i).enabled;int color=!enabled?-42397:active?-14249:-2005350160;func_73734_a((int)point[0]-2,(int)point[1]-2,(int)point[0]+3,(int)point[1]+3,color);}}

    /**
     * Draws the tool-area header for each mode. On the map, each face is a 4-by-4 grid; scalpSlot
     * gives -1 for cells without a native root, drawn gray with "-". Slot labels are 1-based. A
     * strip under a cell shows the strand color when one is set, and the legend appears only when
     * at least 130 pixels are free beside the grid.
     */
    private void drawSelectorHighlight(int mouseX,int mouseY){if(choosingTemplate){drawContentLabel("PLANTILLAS NATIVAS DE DBC",0,14479103);drawContentLabel("Vista previa: no se guarda hasta Usar y Aplicar",16+nativeTemplates.size()*30,12109784);for(Object object:field_146292_n){GuiButton button=(GuiButton)object;if(button.field_146127_k==TEMPLATE_BASE+previewTemplate&&button.field_146125_m)func_73734_a(button.field_146128_h-1,button.field_146129_i-1,button.field_146128_h+button.field_146120_f+1,button.field_146129_i+button.field_146121_g+1,-8857601);}return;}String[] faces={"Frente","Arriba","Izquierda","Derecha","Atras"};if(!selectingLocks){String label=selected.size()==1?DBCAI18n.format("Strand %d",Integer.valueOf(selected.iterator().next().intValue()+1)):DBCAI18n.format("%d selected strands",Integer.valueOf(selected.size()));drawContentLabel(DBCAI18n.format("%s \u00b7 %s",label,DBCAI18n.localize(paintTab?"Color y pintura":"Ajustes de forma")),0,14479103);return;}drawContentLabel(DBCAI18n.format("SELECT STRAND \u00b7 %s \u00b7 %d/56",DBCAI18n.localize(faces[category]),working.getNativeSegmentCount()),0,14479103);int size=layout.cellWidth(),step=size+3;for(int row=0;row<4;row++)for(int column=0;column<4;column++){int slot=DBCAHairCustomization.scalpSlot(category,row,column),x=rightLeft+column*step;int y=contentY(38)+row*step;boolean chosen=slot>=0&&selected.contains(slot),exists=slot>=0&&working.hasNativeSegment(slot),enabled=exists&&working.getLockEdit(slot).enabled;int color=slot<0?-13617342:chosen?-2049464:enabled?-14123180:-8308671;boolean hovered=slot>=0&&mouseX>=x&&mouseX<x+size&&mouseY>=y&&mouseY<y+size;func_73734_a(x,y,x+size,y+size,hovered?-1970183:chosen?-8857601:-15460066);func_73734_a(x+2,y+2,x+size-2,y+size-2,color);String text=slot<0?"-":String.format("%02d",Integer.valueOf(slot+1));field_146289_q.func_78261_a(text,x+(size-field_146289_q.func_78256_a(text))/2,y+(size-8)/2,slot<0?6713724:0xFFFFFF);int strandColor=slot<0?-1:working.getColor(slot);if(strandColor>=0)func_73734_a(x+3,y+size-5,x+size-3,y+size-2,0xFF000000|strandColor);}int legendLeft=rightLeft+layout.gridWidth()+12,legendWidth=rightWidth-layout.gridWidth()-12;if(legendWidth>=130){String[] legend={"Rojo: vacio/desactivado","Verde: mechon creado","Amarillo: seleccionado","Gris: sin raiz nativa","Clic: crear y editar","Derecho: activar/ocultar","Varios ON: clic suma/quita"};for(int i=0;i<legend.length;i++)field_146289_q.func_78261_a(field_146289_q.func_78269_a(DBCAI18n.localize(legend[i]),legendWidth),legendLeft,contentY(38)+5+i*15,i<4?12045535:14479103);}drawContentLabel(selected.isEmpty()?"Crea tu primer mechon en una raiz roja":DBCAI18n.format("%d selected strand(s)",Integer.valueOf(selected.size())),layout.selectionY,12109784);drawContentLabel(multiSelection?"Seleccion multiple activa: clic suma/quita; luego Color":"Activa Varios para colorear varios sin mantener Shift",layout.hintY,11188424);}

    /**
     * Localizes the text and cuts it to the tool-area width before drawing it at its content
     * offset.
     */
    private void drawContentLabel(String text,int offset,int color){field_146289_q.func_78261_a(field_146289_q.func_78269_a(DBCAI18n.localize(text),rightWidth),rightLeft,contentY(offset),color);}

    /**
     * Nine rows, 16 pixels apart. Without a selection the eight strand rows show "--" and only
     * opacity shows a value. Piezas shows a whole number, the others two decimals. The marker
     * position comes from sliderNormalized, so it shares the ranges that updateSlider writes.
     */
    private void drawEditorSliders(int mouseX,int mouseY){String[] labels={"Eje X","Eje Y","Eje Z","Curva X","Curva Z","Longitud","Ancho","Piezas","Opacidad"};int y=contentY(sliderTopOffset);for(int i=0;i<labels.length;i++){int rowY=y+i*sliderRowGap;String value=selected.isEmpty()&&i<8?"--":i==7?Integer.toString(Math.round(getSliderValue(i))):String.format(Locale.ROOT,"%.2f",Float.valueOf(getSliderValue(i)));int trackLeft=layout.sliderLeft(),trackRight=layout.sliderRight();field_146289_q.func_78276_b(field_146289_q.func_78269_a(DBCAI18n.localize(labels[i]),trackLeft-rightLeft-4),rightLeft,rowY+3,-2694933);field_146289_q.func_78276_b(value,rightLeft+rightWidth-27,rowY+3,-11654);int centerY=rowY+7;func_73734_a(trackLeft,centerY-1,trackRight,centerY+2,-10062459);float normalized=sliderNormalized(i,getSliderValue(i));int marker=trackLeft+Math.round(normalized*Math.max(1,trackRight-trackLeft));func_73734_a(trackLeft,centerY-1,marker,centerY+2,-11553048);func_73734_a(marker-2,centerY-4,marker+3,centerY+5,mouseY>=rowY&&mouseY<=rowY+14?-11654:-1642761);}drawContentLabel(working.getAlpha()<=0.001F?"Opacidad 0: cabello invisible":"Piezas controla los tramos de cada mechon; Y lo sube o baja",sliderTopOffset+9*sliderRowGap,working.getAlpha()<=0.001F?-30101:10070715);}

    /**
     * Opacity is global; every other value is read from the first selected slot, and 0 is returned
     * with no selection.
     */
    private float getSliderValue(int slider){if(slider==8)return working.getAlpha();if(selected.isEmpty())return 0F;int slot=selected.iterator().next();DBCAHairCustomization.LockEdit edit=working.getLockEdit(slot);switch(slider){case 0:return edit.orientationX;case 1:return edit.y;case 2:return edit.orientationZ;case 3:return edit.bendX;case 4:return edit.bendZ;case 5:return edit.length;case 6:return edit.width;case 7:return working.getLockPieceCount(slot);default:return 0F;}}
    /**
     * Ranges: X and Z axis ±π, Y ±4, both curves ±π/2, length and width 0.1..3, pieces 1..12,
     * opacity 0..1. Example: length 1.55 gives (1.55-0.1)/2.9 = 0.5. The result is clamped to
     * 0..1; these ranges must stay equal to updateSlider's.
     */
    private float sliderNormalized(int slider,float value){float min=slider==0||slider==2?-3.1415927F:slider==1?-4F:slider==3||slider==4?-1.5707964F:slider==5||slider==6?0.1F:slider==7?1F:0F,max=slider==0||slider==2?3.1415927F:slider==1?4F:slider==3||slider==4?1.5707964F:slider==5||slider==6?3F:slider==7?12F:1F;return Math.max(0F,Math.min(1F,(value-min)/(max-min)));}

    private void drawPalette(){
        // Swatches move eight per row and 18 pixels per row, framed one pixel wider than the
        // swatch.
        int left=rightLeft+2,top=contentY(paletteTopOffset),step=layout.paletteStep(),size=layout.paletteSize();for(int i=0;i<COLOR_PALETTE.length;i++){int x=left+(i%8)*step,y=top+(i/8)*18;func_73734_a(x-1,y-1,x+size+1,y+15,-4798506);func_73734_a(x,y,x+size,y+14,0xFF000000|COLOR_PALETTE[i]);}
    }

    /**
     * The square is six vertical strips; each strip's top edge spans its hue range at whiteness 0,
     * and its bottom edge takes colorAt(0, 1, brightness), with smooth shading between. The bar
     * fades from black at the top to white at the bottom. Attributes are pushed so texture,
     * lighting and depth tests return afterwards. The cursor is a black outline with a white inner
     * outline, and a swatch of the current color is shown when at least 44 pixels are left.
     */
    private void drawColorPicker(){drawContentLabel("Color: tono y blanco \u00b7 barra: brillo",canvasLabelOffset,14479103);int x=rightLeft,y=canvasTop(),size=layout.pickerSize,barX=layout.pickerBarLeft();GL11.glPushAttrib(GL11.GL_ALL_ATTRIB_BITS);try{GL11.glDisable(GL11.GL_TEXTURE_2D);GL11.glDisable(GL11.GL_LIGHTING);GL11.glDisable(GL11.GL_DEPTH_TEST);GL11.glShadeModel(GL11.GL_SMOOTH);Tessellator tess=Tessellator.field_78398_a;tess.func_78382_b();for(int i=0;i<6;i++){double x0=x+size*i/6D,x1=x+size*(i+1)/6D;colorQuad(tess,x0,y,x1,y+size,HairStudioColorMath.colorAt(i/6F,0F,pickerBrightness),HairStudioColorMath.colorAt((i+1)/6F,0F,pickerBrightness),HairStudioColorMath.colorAt(0F,1F,pickerBrightness));}colorQuad(tess,barX,y,barX+12,y+size,0,0,0xFFFFFF);tess.func_78381_a();}finally{GL11.glPopAttrib();}int cursorX=x+Math.round(pickerHue*size),cursorY=y+Math.round(pickerWhiteness*size);func_73734_a(cursorX-3,cursorY-3,cursorX+4,cursorY-2,0xFF000000);func_73734_a(cursorX-3,cursorY+3,cursorX+4,cursorY+4,0xFF000000);func_73734_a(cursorX-3,cursorY-3,cursorX-2,cursorY+4,0xFF000000);func_73734_a(cursorX+3,cursorY-3,cursorX+4,cursorY+4,0xFF000000);func_73734_a(cursorX-2,cursorY-2,cursorX+3,cursorY-1,0xFFFFFFFF);func_73734_a(cursorX-2,cursorY+2,cursorX+3,cursorY+3,0xFFFFFFFF);func_73734_a(cursorX-2,cursorY-2,cursorX-1,cursorY+3,0xFFFFFFFF);func_73734_a(cursorX+2,cursorY-2,cursorX+3,cursorY+3,0xFFFFFFFF);int brightY=y+Math.round(pickerBrightness*size);func_73734_a(barX-2,brightY-1,barX+14,brightY+2,-14249);int spare=rightLeft+rightWidth-(barX+20);if(spare>=44){int swatchX=barX+20;func_73734_a(swatchX,y,swatchX+32,y+32,-1708556);func_73734_a(swatchX+2,y+2,swatchX+30,y+30,0xFF000000|HairStudioColorMath.colorAt(pickerHue,pickerWhiteness,pickerBrightness));}}

    /**
     * Emits one quad as bottom-left, bottom-right, top-right, top-left; both bottom vertices share
     * one color, so the fill blends only vertically and between the two top corners.
     */
    private static void colorQuad(Tessellator tess,double x0,double y0,double x1,double y1,int topLeft,int topRight,int bottom){tess.func_78378_d(bottom);tess.func_78377_a(x0,y1,0D);tess.func_78378_d(bottom);tess.func_78377_a(x1,y1,0D);tess.func_78378_d(topRight);tess.func_78377_a(x1,y0,0D);tess.func_78378_d(topLeft);tess.func_78377_a(x0,y0,0D);}

    /**
     * Shows only the first selected slot's strokes over an 8-pixel checkerboard. Brush strokes map
     * x into rightWidth-10 and y into canvasHeight-8 and draw a square of side radius times twice
     * the smaller of the two. Example: radius 0.055 with 200 pixels gives 22. Tip strokes fill the
     * band from 72% down, stripe strokes draw five bars. The swatch is drawn again after its
     * border so the border does not cover it.
     */
    private void drawCanvas(int mouseX,int mouseY){int top=canvasTop(),left=rightLeft,right=rightLeft+rightWidth,bottom=top+canvasHeight;drawContentLabel(DBCAI18n.format("UV surface \u00b7 %s \u00b7 drag to paint",paintModeName()),canvasLabelOffset,14479103);int tile=8;for(int y=top+1;y<bottom-1;y+=tile)for(int x=left+1;x<right-1;x+=tile){int shade=(((x-left)/tile+(y-top)/tile)&1)==0?-11183261:-9143420;func_73734_a(x,y,Math.min(right-1,x+tile),Math.min(bottom-1,y+tile),shade);}int slot=selected.isEmpty()?-1:selected.iterator().next().intValue();if(slot>=0){int color=working.getColor(slot);int swatchColor=color>=0?color:parseColorField();func_73734_a(right-25,top+3,right-5,top+12,0xFF000000|swatchColor);func_73734_a(right-26,top+2,right-4,top+13,-2102542);func_73734_a(right-25,top+3,right-5,top+12,0xFF000000|swatchColor);for(DBCAHairCustomization.PaintStroke stroke:working.getStrokesForSlot(slot)){int px=left+5+(int)(stroke.x*Math.max(1,rightWidth-10));int drawableHeight=Math.max(1,canvasHeight-8);int py=top+4+(int)(stroke.y*drawableHeight);int size=Math.max(2,(int)(stroke.radius*Math.min(rightWidth-10,drawableHeight)*2F));int detailColor=0xFF000000|stroke.color;if(stroke.kind==1)func_73734_a(left+3,top+4+(int)(drawableHeight*.72F),right-3,bottom-4,detailColor);else if(stroke.kind==2)for(int stripe=0;stripe<5;stripe++)func_73734_a(left+7+stripe*Math.max(2,(rightWidth-20)/5),top+4,left+10+stripe*Math.max(2,(rightWidth-20)/5),bottom-4,detailColor);else func_73734_a(px-size/2,py-size/2,px+size/2,py+size/2,detailColor);}}else field_146289_q.func_78261_a(field_146289_q.func_78269_a("Selecciona un mechon arriba",rightWidth-12),left+6,top+canvasHeight/2-4,10070715);func_73734_a(left,top,right,top+1,-7625032);func_73734_a(left,bottom-1,right,bottom,-7625032);func_73734_a(left,top,left+1,bottom,-7625032);func_73734_a(right-1,top,right,bottom,-7625032);}

    /**
     * Falls back to 0xFFCC00 when the field is missing, not six hex digits after an optional '#',
     * or not parseable.
     */
    private int parseColorField(){if(colorField==null)return 0xFFCC00;String raw=colorField.func_146179_b().trim();if(raw.startsWith("#"))raw=raw.substring(1);if(raw.length()!=6)return 0xFFCC00;try{return Integer.parseInt(raw,16);}catch(NumberFormatException ignored){return 0xFFCC00;}}
    private int canvasTop(){return contentY(canvasTopOffset);}
    /**
     * While nothing has been edited and the tool area can scroll, the scroll hint replaces the
     * status message.
     */
    private void drawStatus(){String text=layout.maxScroll()>0&&!changed?"Rueda sobre herramientas: desplazar":status;field_146289_q.func_78261_a(field_146289_q.func_78269_a(DBCAI18n.localize(text),rightWidth),rightLeft,layout.statusY,-936358);}

    private String paintModeName(){return DBCAI18n.localize(paintKind==1?"Puntas":paintKind==2?"Franjas":"Pincel");}

    /**
     * Dispatches by id. The import dialog ids are handled first, and template ids are tested
     * before Cancel and Use.
     */
    @Override protected void func_146284_a(GuiButton button){
        if(button.field_146127_k==OPEN_RALVENOR_HAIR_SALON){openRalveNorHairSalon();return;}
        // Previewing a template builds templateDraft from working without touching working, and
        // turns the view to the front with head focus.
        if(button.field_146127_k==IMPORT_CODE_PASTE){pasteClipboardIntoImportField();return;}if(button.field_146127_k==IMPORT_CODE_APPLY){applyImportedCode(importCodeField==null?"":importCodeField.func_146179_b());return;}if(button.field_146127_k==IMPORT_CODE_CANCEL){closeImportDialog();return;}if(button.field_146127_k>=TEMPLATE_BASE&&button.field_146127_k<TEMPLATE_BASE+nativeTemplates.size()){previewTemplate=button.field_146127_k-TEMPLATE_BASE;templateDraft=NativeHairTemplates.draftFor(working,nativeTemplates.get(previewTemplate));previewYaw=0F;previewPitch=0F;focusHead=true;func_73866_w_();status=DBCAI18n.format("%s in preview; press Use to edit.",nativeTemplates.get(previewTemplate).label());return;}
        // Cancelling drops the draft; working was never changed, so no undo entry is needed.
        if(button.field_146127_k==TEMPLATE_CANCEL){choosingTemplate=false;templateDraft=null;previewTemplate=-1;contentScroll=0;func_73866_w_();previewChanged("Template cancelled; your hairstyle keeps its previous changes.");return;}
        // checkpoint runs before working is replaced so Undo returns to the hairstyle from before
        // the template. The map then opens on the face of the first strand with multi-selection
        // on.
        if(button.field_146127_k==TEMPLATE_USE){if(templateDraft==null)return;checkpoint();working=templateDraft.copy();templateDraft=null;choosingTemplate=false;selected.clear();int first=firstNativeSegment(working.getBaseHairCode());if(working.hasNativeSegment(first))selected.add(first);category=DBCAHairCustomization.scalpFace(first);multiSelection=true;selectingLocks=true;paintTab=false;contentScroll=0;func_73866_w_();previewChanged("Template loaded: enable Multi to select and color strands together.");return;}
        // Recovery goes through nativeOrigin so the stored profile is rebuilt on the current
        // native hair; clearing recoverableProfile removes the Recover button at the rebuild.
        if(button.field_146127_k==RECOVER_SAVED){if(recoverableProfile==null)return;checkpoint();working=HairStudioNativeSource.recover(recoverableProfile,nativeOrigin);recoverableProfile=null;selected.clear();int first=firstNativeSegment(working.getBaseHairCode());if(working.hasNativeSegment(first))selected.add(first);category=DBCAHairCustomization.scalpFace(first);multiSelection=true;selectingLocks=true;paintTab=false;contentScroll=0;func_73866_w_();previewChanged("Saved hairstyle recovered as a draft. Review it and press Apply to save it here.");return;}
        if(button.field_146127_k==TOGGLE_MULTI){multiSelection=!multiSelection;func_73866_w_();status=multiSelection?"Multi ON: click to add/remove strands; press Edit or Color when finished.":"Multi OFF: click a strand to select it and open its settings.";return;}
        if(button.field_146127_k==SELECT_CLEAR){selected.clear();syncSelection();status="Seleccion vacia; elige los mechones que quieres editar.";return;}
        if(button.field_146127_k==SELECT_COLOR){openEditPage(true);return;}
        if(button.field_146127_k==EDIT_SELECT){selectingLocks=true;focusHead=false;contentScroll=0;func_73866_w_();return;}
        if(button.field_146127_k==EDIT_GEOMETRY||button.field_146127_k==EDIT_PAINT){openEditPage(button.field_146127_k==EDIT_PAINT);return;}
        if(button.field_146127_k==COLOR_PICKER_MODE||button.field_146127_k==COLOR_PAINT_MODE){paintingSurface=button.field_146127_k==COLOR_PAINT_MODE;contentScroll=0;func_73866_w_();return;}
        // Copies the hex field, parsed with the 0xFFCC00 fallback, not the strand's stored color.
        if(button.field_146127_k==COPY_COLOR){copiedColor=parseColorField();status="Color copiado; elige otro mechon y pulsa Pegar color.";return;}
        // A checkpoint is taken only once a color has been copied.
        if(button.field_146127_k==PASTE_COLOR){if(copiedColor<0){status="Primero copia un color.";return;}checkpoint();applyPickerColor(copiedColor,"Color pegado.");return;}
        // Changing the face only turns the view; no rebuild is needed because the map is drawn
        // from category every frame.
        if(button.field_146127_k>=CAT_BASE&&button.field_146127_k<CAT_BASE+5){category=button.field_146127_k-CAT_BASE;setViewForFace(category);return;}
        // Clears the hairstyle after a checkpoint and returns to the map on the Arriba face.
        if(button.field_146127_k==CREATE_EMPTY){checkpoint();working.clearHairstyle();selected.clear();category=1;selectingLocks=true;paintTab=false;focusHead=false;contentScroll=0;func_73866_w_();previewChanged("Lienzo vacio: clic en una raiz roja para crear un mechon.");return;}
        // Templates are loaded again on every press; a load failure is treated like an empty list.
        if(button.field_146127_k==CREATE_STARTER){try{nativeTemplates=NativeHairTemplates.load();}catch(Throwable unavailable){nativeTemplates=Collections.emptyList();}if(nativeTemplates.isEmpty()){status="La dependencia DBC no contiene plantillas nativas validas.";return;}choosingTemplate=true;previewTemplate=-1;templateDraft=null;contentScroll=0;func_73866_w_();status="Elige un pelo DBC para previsualizarlo; Usar lo convierte en referencia editable.";return;}
        if(button.field_146127_k==ADD_STRAND){addNextStrand();return;}
        if(button.field_146127_k==REMOVE_STRAND){removeSelectedStrands();return;}
        // Selects every slot of 56 that has a segment; with none, the selection stays empty and
        // the mode is unchanged.
        if(button.field_146127_k==SELECT_ALL){selected.clear();for(int i=0;i<56;i++)if(working.hasNativeSegment(i))selected.add(i);if(selected.isEmpty())status="No hay mechones todavía. Pulsa una ranura + para crear uno.";else{multiSelection=true;syncSelection();status="Todos seleccionados: pulsa Editar o Color.";func_73866_w_();}return;}
        if(button.field_146127_k==APPLY_COLOR){applyColor();return;}
        // Color -1 means the strand uses the native DBC color.
        if(button.field_146127_k==NATIVE_COLOR){if(selected.isEmpty()){status="Selecciona un mechon.";return;}checkpoint();for(Integer slot:selected)working.setColor(slot.intValue(),-1);previewChanged("Se restauro el color nativo de DBC.");return;}
        if(button.field_146127_k==BRUSH_MODE||button.field_146127_k==TIP_MODE||button.field_146127_k==STRIPE_MODE){paintKind=button.field_146127_k==BRUSH_MODE?0:button.field_146127_k==TIP_MODE?1:2;status=DBCAI18n.format("Active tool: %s.",paintModeName());return;}
        if(button.field_146127_k==CLEAR_PAINT){if(selected.isEmpty())return;checkpoint();for(Integer slot:selected)working.clearStrokes(slot.intValue());previewChanged("Pintura eliminada de la seleccion.");return;}
        // Holding either Shift key resets the whole profile to its source and drops selected slots
        // that no longer exist; without Shift only the shape of each selected strand is reset.
        if(button.field_146127_k==RESET_SELECTION){boolean resetWhole=Keyboard.isKeyDown(Keyboard.KEY_LSHIFT)||Keyboard.isKeyDown(Keyboard.KEY_RSHIFT);if(selected.isEmpty()&&!resetWhole){status="Selecciona mechones, o mantén Shift para restaurar todo.";return;}checkpoint();if(resetWhole){working.resetToSource();reconcileSelection();previewChanged("Peinado completo restaurado al original de DBC.");}else{for(Integer slot:selected)working.resetLockShape(slot.intValue());previewChanged("Forma del mechon reiniciada sin quitar su raiz ni su color.");}return;}
        // Takes a snapshot of the whole profile, not only the slot, so edits after copying do not
        // change what is pasted.
        if(button.field_146127_k==COPY_SETTINGS){if(selected.isEmpty()){status="Selecciona un mechon para copiar.";return;}copiedSlot=selected.iterator().next().intValue();copiedSettings=working.copy();status=DBCAI18n.format("Settings for strand %d copied; select target(s) and press Paste.",Integer.valueOf(copiedSlot+1));return;}
        if(button.field_146127_k==PASTE_SETTINGS){if(selected.isEmpty()||copiedSettings==null||copiedSlot<0){status="Primero usa Copiar en un mechon.";return;}checkpoint();working.pasteLockFrom(copiedSettings,copiedSlot,selected);previewChanged(DBCAI18n.format("Settings copied to %d strand(s).",Integer.valueOf(selected.size())));return;}
        // restore does nothing when the source stack is empty.
        if(button.field_146127_k==UNDO){restore(undo,redo,"Cambio deshecho.");return;}if(button.field_146127_k==REDO){restore(redo,undo,"Cambio rehecho.");return;}
        if(button.field_146127_k==EXPORT){exportCode();return;}if(button.field_146127_k==IMPORT){importCode();return;}if(button.field_146127_k==APPLY){applyAndClose();return;}if(button.field_146127_k==CANCEL){closeWithoutSaving();return;}
        // The top view tilts 65 degrees; left and right are yaw -90 and 90, back is 180.
        if(button.field_146127_k==VIEW_FRONT){previewYaw=0F;previewPitch=0F;return;}if(button.field_146127_k==VIEW_TOP){previewYaw=0F;previewPitch=65F;return;}if(button.field_146127_k==VIEW_LEFT){previewYaw=-90F;previewPitch=0F;return;}if(button.field_146127_k==VIEW_RIGHT){previewYaw=90F;previewPitch=0F;return;}if(button.field_146127_k==VIEW_BACK){previewYaw=180F;previewPitch=0F;return;}
        // Also resets zoom, and relabels the button to the state it now switches to.
        if(button.field_146127_k==VIEW_CENTER){focusHead=!focusHead;previewZoom=1F;button.field_146126_j=DBCAI18n.localize(focusHead?"Cuerpo":"Cabeza");return;}
        // Head focus after reset follows the page: off on the map, on in the edit pages.
        if(button.field_146127_k==VIEW_RESET){previewYaw=0F;previewPitch=0F;previewZoom=1F;focusHead=!selectingLocks;for(Object object:field_146292_n)if(((GuiButton)object).field_146127_k==VIEW_CENTER)((GuiButton)object).field_146126_j=DBCAI18n.localize(focusHead?"Cuerpo":"Cabeza");return;}
        if(button.field_146127_k==VIEW_CHAIR){previewChair=!previewChair;button.field_146126_j=DBCAI18n.localize(previewChair?"De pie":"Silla");}
    }

    /**
     * Marks the thread while the native salon screen is opened, then puts back the earlier marker,
     * removing it when there was none, so a nested call cannot leave a stale value behind.
     */
    private void openRalveNorHairSalon(){
        if(field_146297_k==null||player==null)return;
        Boolean previous=OPENING_NATIVE_HAIR_SALON.get();
        OPENING_NATIVE_HAIR_SALON.set(Boolean.TRUE);
        try{
            field_146297_k.func_147108_a(new JRMCoreGuiScreen(8));
        }finally{
            if(previous==null)OPENING_NATIVE_HAIR_SALON.remove();
            else OPENING_NATIVE_HAIR_SALON.set(previous);
        }
    }

    /**
     * Needs at least one selected slot. On the color page the picker takes the first strand's
     * color, or the hex field's color when that strand uses the native color.
     */
    private void openEditPage(boolean color){if(selected.isEmpty()){status="Choose or create a strand on the map before editing.";return;}selectingLocks=false;paintTab=color;focusHead=true;previewZoom=1F;contentScroll=0;func_73866_w_();if(color){int rgb=working.getColor(selected.iterator().next().intValue());syncColorPicker(rgb<0?parseColorField():rgb);}}

    /**
     * Face 2 turns the view to yaw -90, 3 to 90, 4 to 180; face 1 tilts to pitch 65 and the others
     * stay level.
     */
    private void setViewForFace(int face){previewYaw=face==2?-90F:face==3?90F:face==4?180F:0F;previewPitch=face==1?65F:0F;}

    /**
     * Clicking an empty slot creates its segment and a disabled one is enabled, each after a
     * checkpoint; if creation fails the selection is left unchanged. Either Shift key acts like
     * multi-selection. When HairStudioSelection.click reports a single selection, the view turns
     * to the slot's face and the shape page opens.
     */
    private void toggleSelected(int slot){if(slot<0||slot>=56)return;boolean created=false;if(!working.hasNativeSegment(slot)){checkpoint();if(!working.createNativeSegment(slot)){status="No se pudo crear el mechón en esa ranura.";return;}ensureCreatedHairVisible();created=true;}else if(!working.getLockEdit(slot).enabled){checkpoint();working.setLockEnabled(slot,true);ensureCreatedHairVisible();created=true;}boolean multi=multiSelection||Keyboard.isKeyDown(Keyboard.KEY_LSHIFT)||Keyboard.isKeyDown(Keyboard.KEY_RSHIFT);boolean openSingle=HairStudioSelection.click(selected,slot,multi);if(openSingle)category=DBCAHairCustomization.scalpFace(slot);if(created)previewChanged(DBCAI18n.format("Strand %d created and selected.",Integer.valueOf(slot+1)));else{syncSelection();status=DBCAI18n.format("%d selected strands: press Edit or Color.",Integer.valueOf(selected.size()));}if(openSingle)openEditPage(false);}

    /**
     * Finds an empty slot on the current face and handles it like a map click.
     */
    private void addNextStrand(){int slot=working.findNextEmptyNativeSegment(category);if(slot>=0)toggleSelected(slot);else status="Reached the native DBC limit of 56 strand roots.";}
    /**
     * Opacity is raised to 1 only when it is effectively zero; amount is set to 1 every time.
     */
    private void ensureCreatedHairVisible(){if(working.getAlpha()<=0.001F)working.setAlpha(1F);working.setAmount(1F);}
    /**
     * Iterates a copy of the selection; removed counts only the slots whose removal succeeded.
     */
    private void removeSelectedStrands(){if(selected.isEmpty()){status="Selecciona uno o varios mechones para quitarlos.";return;}checkpoint();int removed=0;for(Integer slot:new ArrayList<Integer>(selected))if(working.removeNativeSegment(slot.intValue()))removed++;selected.clear();syncSelection();selectingLocks=true;focusHead=false;func_73866_w_();previewChanged(removed==1?"Removed one strand.":DBCAI18n.format("Removed %d strands.",Integer.valueOf(removed)));}
    /**
     * The status reports the state before the toggle, which is why a previously enabled strand
     * reads as disabled.
     */
    private void toggleEnabled(int slot){if(slot<0||slot>=56)return;if(!working.hasNativeSegment(slot)){status=DBCAI18n.format("Slot %02d is empty; left-click +%02d to create a strand.",Integer.valueOf(slot+1),Integer.valueOf(slot+1));return;}checkpoint();DBCAHairCustomization.LockEdit edit=working.getLockEdit(slot);working.setLockEnabled(slot,!edit.enabled);previewChanged(edit.enabled?"Mechon desactivado.":"Mechon activado.");}

    /**
     * Pushes the current selection to the render hooks so the preview highlights it.
     */
    private void syncSelection(){DBCAHairRenderHooks.setPreviewSelection(player.func_110124_au(),selected);}

    /**
     * Validation happens before checkpoint, so an invalid hex value adds no undo entry.
     */
    private void applyColor(){if(selected.isEmpty()){status="Selecciona al menos un mechon.";return;}String value=colorField.func_146179_b().trim();if(value.startsWith("#"))value=value.substring(1);if(value.length()!=6){status="Usa un color hexadecimal como #FFCC00.";return;}try{int color=Integer.parseInt(value,16);checkpoint();applyPickerColor(color,DBCAI18n.format("Color applied to %d strand(s).",Integer.valueOf(selected.size())));}catch(NumberFormatException exception){status="El color hexadecimal no es valido.";}}

    /** Moves the picker cursor, brightness bar and hex field to the given color. */
    private void syncColorPicker(int color){float[] point=HairStudioColorMath.coordinates(color);pickerHue=point[0];pickerWhiteness=point[1];pickerBrightness=point[2];if(colorField!=null)colorField.func_146180_a(String.format(Locale.ROOT,"#%06X",Integer.valueOf(color)));}

    /**
     * Takes no checkpoint itself; every caller takes one first, except the picker drag, whose
     * checkpoint was taken at the mouse press.
     */
    private void applyPickerColor(int color,String message){if(selected.isEmpty()){status="Crea o selecciona un mechon primero.";return;}syncColorPicker(color);for(Integer slot:selected)working.setColor(slot.intValue(),color);previewChanged(message);}

    /**
     * Returns 0 over the square, 1 over the brightness bar and -1 elsewhere; it responds only on
     * the color page in picker mode and inside the visible tool area.
     */
    private int colorPickerAt(int x,int y){if(choosingTemplate)return -1;if(selectingLocks||!paintTab||paintingSurface||y<layout.contentTop||y>=layout.contentBottom)return -1;int top=canvasTop(),size=layout.pickerSize;if(y<top||y>top+size)return -1;if(x>=rightLeft&&x<=rightLeft+size)return 0;if(x>=layout.pickerBarLeft()&&x<=layout.pickerBarLeft()+12)return 1;return -1;}

    /** In the square X picks the hue and Y the whiteness; the side bar sets the brightness. */
    private void updatePicker(int x,int y){int size=Math.max(1,layout.pickerSize);float ny=Math.max(0F,Math.min(1F,(float)(y-canvasTop())/size));if(draggingColor==0){pickerHue=Math.max(0F,Math.min(1F,(float)(x-rightLeft)/size));pickerWhiteness=ny;}else pickerBrightness=ny;int color=HairStudioColorMath.colorAt(pickerHue,pickerWhiteness,pickerBrightness);if(colorField!=null)colorField.func_146180_a(String.format(Locale.ROOT,"#%06X",Integer.valueOf(color)));for(Integer slot:selected)working.setColor(slot.intValue(),color);previewChanged("Color del mechon actualizado en la vista 3D.");}

    /**
     * Maps the mouse to 0..1 inside the canvas and adds one stroke per selected slot, using radius
     * 0.055 for the brush and 0.08 for patterns. A value that parses but is not six digits is
     * rejected. The loop stops at the first slot whose stroke is refused.
     */
    private void addPaintAt(int mouseX,int mouseY){if(selected.isEmpty()){status="Selecciona un mechon antes de pintar.";return;}int left=rightLeft,top=canvasTop();float x=Math.max(0F,Math.min(1F,(float)(mouseX-left)/Math.max(1,rightWidth))),y=Math.max(0F,Math.min(1F,(float)(mouseY-top)/Math.max(1,canvasHeight)));int color;try{String raw=colorField.func_146179_b().trim();if(raw.startsWith("#"))raw=raw.substring(1);color=Integer.parseInt(raw,16);if(raw.length()!=6)throw new NumberFormatException();}catch(NumberFormatException exception){status="Configura un color hexadecimal valido para pintar.";return;}for(Integer slot:selected){DBCAHairCustomization.PaintStroke stroke=new DBCAHairCustomization.PaintStroke(slot.intValue(),paintKind,color,x,y,paintKind==0?.055F:.08F);if(!working.addStroke(stroke)){status="Limite de 256 trazos alcanzado.";break;}}
        previewChanged(paintKind==0?"Trazo aplicado.":"Patron aplicado.");}

    /**
     * Turns the mouse position into a value with the same ranges as sliderNormalized. Example:
     * halfway on Longitud gives 0.1 + 2.9 × 0.5 = 1.55. Opacity changes the whole profile. Other
     * sliders rewrite each selected slot's full shape with only the dragged value replaced; Y is
     * set through its own setter, and pieces are rounded to a whole count.
     */
    private void updateSlider(int slider,int mouseX){if(slider<0||slider>8)return;if(slider<8&&selected.isEmpty()){status="Select strands to edit their geometry.";return;}int trackLeft=layout.sliderLeft(),trackRight=layout.sliderRight();float n=Math.max(0F,Math.min(1F,(float)(mouseX-trackLeft)/Math.max(1,trackRight-trackLeft))); float min=slider==0||slider==2?-3.1415927F:slider==1?-4F:slider==3||slider==4?-1.5707964F:slider==5||slider==6?0.1F:slider==7?1F:0F,max=slider==0||slider==2?3.1415927F:slider==1?4F:slider==3||slider==4?1.5707964F:slider==5||slider==6?3F:slider==7?12F:1F,value=min+(max-min)*n; if(slider==8)working.setAlpha(value); else { for(Integer boxed:selected){DBCAHairCustomization.LockEdit edit=working.getLockEdit(boxed.intValue()); float x=slider==0?value:edit.orientationX,z=slider==2?value:edit.orientationZ,bx=slider==3?value:edit.bendX,bz=slider==4?value:edit.bendZ,length=slider==5?value:edit.length,width=slider==6?value:edit.width;int amount=slider==7?Math.round(value):working.getLockPieceCount(boxed.intValue());if(slider==1)working.setLockVerticalOffset(boxed.intValue(),value);working.setLockShape(boxed.intValue(),x,z,bx,bz,amount,length,width);} }
        previewChanged(slider<8?DBCAI18n.format("Setting applied to %d strand(s).",Integer.valueOf(selected.size())):"Setting applied to all hair.");}

    /**
     * Accepts clicks within 4 pixels of the track ends; each of the nine rows is sliderRowGap high
     * and counts only while visible.
     */
    private int sliderAt(int mouseX,int mouseY){if(choosingTemplate)return -1;if(selectingLocks||paintTab||mouseY<layout.contentTop||mouseY>=layout.contentBottom)return -1;int top=contentY(sliderTopOffset),trackLeft=layout.sliderLeft(),trackRight=layout.sliderRight();if(mouseX<trackLeft-4||mouseX>trackRight+4)return -1;for(int i=0;i<9;i++){int rowY=top+i*sliderRowGap;if(layout.contentVisible(rowY,sliderRowGap)&&mouseY>=rowY&&mouseY<rowY+sliderRowGap)return i;}return -1;}

    /**
     * A hit on a swatch returns true even without a selection, so the click is consumed and not
     * passed on to buttons.
     */
    private boolean applyPaletteAt(int mouseX,int mouseY){if(choosingTemplate)return false;if(selectingLocks||!paintTab)return false;int index=layout.paletteAt(mouseX,mouseY,contentScroll);if(index<0)return false;if(selected.isEmpty()){status="Selecciona mechones para cambiar el color.";return true;}checkpoint();applyPickerColor(COLOR_PALETTE[index],"Color de paleta aplicado.");return true;}

    /**
     * Example: the 41st push drops the oldest snapshot, keeping 40. Any new edit empties redo.
     */
    private void checkpoint(){undo.push(working.copy());if(undo.size()>40)undo.removeLast();redo.clear();changed=true;}
    /**
     * The current state goes onto the opposite stack, so undo and redo mirror each other.
     */
    private void restore(Deque<DBCAHairCustomization> from,Deque<DBCAHairCustomization> to,String message){if(from.isEmpty())return;to.push(working.copy());working=from.pop();reconcileSelection();changed=true;previewChanged(message);}

    /**
     * Drops selected slots that no longer have a segment. An empty selection sends the user back
     * to the map; otherwise the color page follows the first strand's explicit color.
     */
    private void reconcileSelection(){for(Integer slot:new ArrayList<Integer>(selected))if(!working.hasNativeSegment(slot.intValue()))selected.remove(slot);if(selected.isEmpty()){selectingLocks=true;focusHead=false;contentScroll=0;func_73866_w_();}else if(paintTab&&!selectingLocks){int color=working.getColor(selected.iterator().next().intValue());if(color>=0)syncColorPicker(color);}}
    /**
     * Every edit ends here so the preview hooks receive the new working profile and selection with
     * the status.
     */
    private void previewChanged(String message){DBCAHairRenderHooks.setPreviewProfile(player.func_110124_au(),player.func_70005_c_(),working);DBCAHairRenderHooks.setPreviewSelection(player.func_110124_au(),selected);status=message;}
    /**
     * An empty share code is reported as too many strokes; clipboard failures are caught and
     * reported.
     */
    private void exportCode(){String code=working.toShareCode();if(code.isEmpty()){status="No se pudo crear el codigo; reduce la cantidad de trazos.";return;}try{Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(code),null);status=DBCAI18n.format("Profile copied to clipboard (%d characters).",Integer.valueOf(code.length()));}catch(Throwable unavailable){status="El portapapeles no esta disponible en este sistema.";}}
    /**
     * Opens the dialog prefilled with the trimmed clipboard text; an unreadable clipboard leaves
     * it empty.
     */
    private void importCode(){importCodeDraft="";try{String code=(String)Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);importCodeDraft=code==null?"":code.trim();}catch(Throwable ignored){}importDialogOpen=true;func_73866_w_();status="Pega un código DBCA o un código nativo G1/G2 y pulsa Cargar código.";}

    /**
     * Moves the cursor to the end of the pasted text and keeps the draft in step.
     */
    private void pasteClipboardIntoImportField(){try{String code=(String)Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);importCodeField.func_146180_a(code==null?"":code.trim());importCodeField.func_146202_e();importCodeDraft=importCodeField.func_146179_b();status="Código pegado. Pulsa Cargar código para aplicarlo a la vista.";}catch(Throwable ignored){status="No se pudo leer el portapapeles; pega el código en el campo.";}}

    /**
     * Saves the text to importCodeDraft so reopening the dialog shows it again.
     */
    private void closeImportDialog(){if(importCodeField!=null)importCodeDraft=importCodeField.func_146179_b();importDialogOpen=false;importCodeField=null;func_73866_w_();}

    /** Loads a portable DBCA profile or a copied DBC Hair Salon G1/G2 string into the editor state. */
    private void applyImportedCode(String rawCode){String code=rawCode==null?"":rawCode.trim();if(code.isEmpty()){status="Pega primero un código DBCA o G1/G2.";return;}try{DBCAHairCustomization imported=DBCAHairCustomization.fromShareCode(code);String importMessage;if(imported!=null){if(!imported.matchesSourceHairCode(working.sourceHairCode))imported=HairStudioNativeSource.recover(imported,nativeOrigin);importMessage="Perfil DBCA importado y vinculado al pelo actual. Revisa la vista previa antes de aplicarlo.";}else{String hairCode=HairStudioNativeSource.normalize(code);if(hairCode.isEmpty()){status="Código inválido: usa G1/G2 numérico o un perfil DBCAH1-DBCAH4.";return;}String trimmedCode=code.trim();if(npcdbcHairTarget!=null&&trimmedCode.length()==788)npcdbcHairSuffix=trimmedCode.substring(786);int[] colors=DBCAClientData.getHairGroupColors(player==null?"":player.func_70005_c_());imported=DBCAHairCustomization.create(hairCode,colors);imported.setSourceHairCode(nativeOrigin);importMessage=DBCAI18n.format("Hair Salon code %s imported. Edit its strands and expand each one to 12 pieces.",hairCode.length()==392?"G1":"G2");}checkpoint();working=imported;selected.clear();int first=firstNativeSegment(working.getBaseHairCode());if(working.hasNativeSegment(first))selected.add(first);category=DBCAHairCustomization.scalpFace(first);reconcileSelection();importDialogOpen=false;importCodeField=null;importCodeDraft="";func_73866_w_();previewChanged(importMessage);}catch(Throwable exception){status="No se pudo aplicar ese c\u00f3digo; revisa que est\u00e9 completo.";}}

    /**
     * Checks in order: a form needs renderable geometry, the native code must be accepted by
     * setAppliedHairCode, and the profile must serialize. Only then is it handed to the NPC
     * target, the form editor or the server.
     */
    private void applyAndClose(){
        if(player==null||working==null||savePending)return;
        if(formHairMode&&working.getRenderableHairCode().isEmpty()){status="Este código no contiene geometría de pelo para la forma.";return;}
        if(!working.setAppliedHairCode(working.getCreatorHairCode())){status="No se pudo validar el pelo nativo; no se guardo.";return;}
        String code=working.toShareCode();
        if(code.isEmpty()){status="No se pudo serializar el perfil.";return;}
        if(formHairMode){
            // The NPC path needs a non-empty renderable code and closes right away, with no server
            // round trip.
            if(npcdbcHairTarget!=null){
                String renderableCode=working.getRenderableHairCode();
                if(renderableCode.isEmpty()){status="No se pudo generar el código de cabello para la forma.";return;}
                npcdbcHairTarget.setHairCode(renderableCode);npcdbcHairTarget.setHairProfile(code);npcdbcHairTarget.saveForm();changed=false;field_146297_k.func_147108_a(returnScreen);return;
            }
            // The form editor decides whether the profile is accepted; on refusal the studio stays
            // open with an error.
            if(formParent!=null&&formParent.saveHairProfileFromStudio(code)){changed=false;field_146297_k.func_147108_a(returnScreen);return;}
            status="No se pudo guardar el cabello en la forma. Revisa el mensaje del editor y corrige los campos.";return;
        }
        // The shared result is reset to -1 before sending so func_73876_c only reacts to a reply
        // to this packet.
        DBCAClientData.hairCustomizationSaveResult=-1;DBCAClientData.hairCustomizationSaveMessage="";savePending=true;DBUPackets.sendToServer(new DBUPacketHairCustomizationUpdate(code));status="Guardando en el servidor...";
    }

    /**
     * Refuses to leave while a save is pending; otherwise clears the preview profile and selection
     * before switching screens.
     */
    private void closeWithoutSaving(){if(savePending){status="Espera la confirmacion del servidor antes de salir.";return;}DBCAHairRenderHooks.setPreviewProfile(player.func_110124_au(),player.func_70005_c_(),null);DBCAHairRenderHooks.setPreviewSelection(player.func_110124_au(),Collections.<Integer>emptySet());field_146297_k.func_147108_a(returnScreen);}
    /**
     * Polls for the server reply while a save is pending. On success it returns to returnScreen
     * and, for the creator, passes the native code to JRMCore; if JRMCore refuses it, this screen
     * is reopened with changed set. Otherwise the profile is committed to the render hooks. Any
     * other result shows the server's message or a default refusal.
     */
    @Override public void func_73876_c(){super.func_73876_c();if(importDialogOpen&&importCodeField!=null)importCodeField.func_146178_a();if(savePending&&DBCAClientData.hairCustomizationSaveResult>=0){int result=DBCAClientData.hairCustomizationSaveResult;String message=DBCAClientData.hairCustomizationSaveMessage;DBCAClientData.hairCustomizationSaveResult=-1;DBCAClientData.hairCustomizationSaveMessage="";savePending=false;if(result==1){boolean creatorParent=parent!=null&&parent.guiID==0&&JRMCoreGuiScreen.CanHair;field_146297_k.func_147108_a(returnScreen);if(creatorParent&&!HairStudioCreatorPreview.applyNativeDraft(parent,working.getCreatorHairCode())){changed=true;field_146297_k.func_147108_a(this);status="El perfil se guardo, pero JRMCore no acepto el pelo en el creador. Reintenta Aplicar.";return;}changed=false;DBCAHairRenderHooks.commitAppliedProfile(player.func_110124_au(),player.func_70005_c_(),working);return;}status=message==null||message.isEmpty()?"El servidor rechazo el perfil; no se guardo.":message;}}
    /**
     * Nothing reacts while saving. With the dialog open only left clicks count, going to the
     * 22-pixel field or to one of the three dialog buttons.
     */
    @Override protected void func_73864_a(int mouseX,int mouseY,int mouseButton){if(savePending)return;if(importDialogOpen){if(mouseButton!=0)return;if(importCodeField!=null&&mouseX>=importCodeField.field_146209_f&&mouseX<importCodeField.field_146209_f+importCodeField.field_146218_h&&mouseY>=importCodeField.field_146210_g&&mouseY<importCodeField.field_146210_g+22){importCodeField.func_146192_a(mouseX,mouseY,mouseButton);return;}for(int id:new int[]{IMPORT_CODE_PASTE,IMPORT_CODE_APPLY,IMPORT_CODE_CANCEL}){GuiButton button=findButton(id);if(button!=null&&button.func_146116_c(field_146297_k,mouseX,mouseY)){func_146284_a(button);return;}}return;}
        // Map cells are numbered row by row, four to a row. Example: cell 6 is row 1, column 2. A
        // left click selects or creates the strand, a right click toggles it.
        int mapCell=selectingLocks&&!choosingTemplate?layout.cellAt(mouseX,mouseY,contentScroll):-1;if(mapCell>=0){int slot=DBCAHairCustomization.scalpSlot(category,mapCell/4,mapCell%4);if(slot>=0){if(mouseButton==0)toggleSelected(slot);else if(mouseButton==1)toggleEnabled(slot);}return;}
        // A right click in the preview toggles the nearest picked strand; right clicks never reach
        // the buttons.
        if(mouseButton==1){int slot=choosingTemplate?-1:inPreview(mouseX,mouseY)?pickSlot(mouseX,mouseY):-1;if(slot>=0)toggleEnabled(slot);return;}
        // A left click is offered to the picker, then the sliders, then the palette; picker and
        // slider presses take one checkpoint for the whole drag.
        if(mouseButton==0){int picker=colorPickerAt(mouseX,mouseY);if(picker>=0){if(selected.isEmpty()){status="Crea o selecciona un mechon primero.";return;}checkpoint();draggingColor=picker;updatePicker(mouseX,mouseY);return;}
            int slider=sliderAt(mouseX,mouseY);if(slider>=0){if(slider<8&&selected.isEmpty()){status="Select strands to change their geometry.";return;}checkpoint();dragSlider=slider;updateSlider(slider,mouseX);return;}
            if(applyPaletteAt(mouseX,mouseY))return;}
        // The button list is copied because an action may rebuild it. In the preview a click near
        // a strand selects it, otherwise it starts rotating the view; on the canvas one checkpoint
        // covers the whole paint drag.
        if(mouseButton!=0)return;for(Object object:new ArrayList<Object>(field_146292_n)){if(object instanceof GuiButton){GuiButton button=(GuiButton)object;if(button.field_146125_m&&button.field_146124_l&&button.func_146116_c(field_146297_k,mouseX,mouseY)){func_146284_a(button);return;}}}if(mouseButton==0&&inPreview(mouseX,mouseY)){int slot=choosingTemplate?-1:pickSlot(mouseX,mouseY);if(slot>=0)toggleSelected(slot);else{draggingPreview=true;dragLastX=mouseX;dragLastY=mouseY;}}else if(mouseButton==0&&inCanvas(mouseX,mouseY)){checkpoint();draggingCanvas=true;addPaintAt(mouseX,mouseY);}if(!choosingTemplate&&!selectingLocks&&paintTab&&colorField!=null&&layout.contentVisible(colorField.field_146210_g,20))colorField.func_146192_a(mouseX,mouseY,mouseButton);}
    /**
     * While the left button is held, the picker and sliders follow the mouse; the canvas keeps
     * painting only with the brush, so tips and stripes are applied once per press. The view turns
     * 0.8 degrees per pixel sideways and 0.5 vertically, with pitch kept within ±80.
     */
    @Override protected void func_146273_a(int mouseX,int mouseY,int clickedMouseButton,long timeSinceLastClick){super.func_146273_a(mouseX,mouseY,clickedMouseButton,timeSinceLastClick);if(savePending)return;if(draggingColor>=0&&clickedMouseButton==0)updatePicker(mouseX,mouseY);if(draggingCanvas&&clickedMouseButton==0&&inCanvas(mouseX,mouseY)&&paintKind==0)addPaintAt(mouseX,mouseY);if(dragSlider>=0&&clickedMouseButton==0)updateSlider(dragSlider,mouseX);if(draggingPreview&&clickedMouseButton==0){previewYaw+=(mouseX-dragLastX)*.8F;previewPitch=Math.max(-80F,Math.min(80F,previewPitch+(mouseY-dragLastY)*.5F));dragLastX=mouseX;dragLastY=mouseY;}}
    /**
     * Releasing the left button ends every drag at once.
     */
    @Override protected void func_146286_b(int mouseX,int mouseY,int state){super.func_146286_b(mouseX,mouseY,state);if(state==0){draggingPreview=false;draggingCanvas=false;dragSlider=-1;draggingColor=-1;}}
    /**
     * Converts the raw mouse position to GUI coordinates with y flipped. Over the tool area each
     * wheel notch scrolls 24 pixels; over the preview it changes zoom by 0.08 within 0.5..2. The
     * dialog blocks both.
     */
    @Override public void func_146274_d(){super.func_146274_d();if(importDialogOpen)return;int wheel=Mouse.getEventDWheel();if(wheel==0)return;int x=Mouse.getEventX()*field_146294_l/Math.max(1,field_146297_k.field_71443_c),y=field_146295_m-Mouse.getEventY()*field_146295_m/Math.max(1,field_146297_k.field_71440_d)-1;if(x>=rightLeft&&x<=rightLeft+rightWidth+6&&y>=layout.contentTop&&y<layout.contentBottom){contentScroll=layout.constrainScroll(contentScroll+(wheel>0?-24:24));updateContentPositions();return;}if(x>=previewLeft&&x<=previewRight&&y>=previewTop&&y<=previewBottom)previewZoom=Math.max(.5F,Math.min(2F,previewZoom+(wheel>0?.08F:-.08F)));}

    /**
     * Returns the slot whose pick point is nearest the mouse within 18 pixels; on equal distance
     * the point with lower depth wins. Example: points 5 and 10 pixels away both qualify and the
     * 5-pixel one is chosen.
     */
    private int pickSlot(int mouseX,int mouseY){float[][] points=DBCAHairRenderHooks.getLastPickPoints(player.func_110124_au());if(points==null)return -1;int selectedSlot=-1;float bestDistance=18F*18F,bestDepth=Float.POSITIVE_INFINITY;for(int i=0;i<points.length;i++){float[] point=points[i];if(point==null||point[2]<0||point[2]>1)continue;float dx=point[0]-mouseX,dy=point[1]-mouseY,distance=dx*dx+dy*dy;if(distance<bestDistance||(distance<=bestDistance&&point[2]<bestDepth)){bestDistance=distance;bestDepth=point[2];selectedSlot=i;}}return selectedSlot;}
    /**
     * Same scene rectangle as drawPreview's clip: 47 pixels below the top and 29 above the bottom.
     */
    private boolean inPreview(int x,int y){return x>=previewLeft&&x<=previewRight&&y>=previewTop+47&&y<=previewBottom-29;}
    /**
     * True only in UV paint mode, inside both the visible tool area and the canvas.
     */
    private boolean inCanvas(int x,int y){return!choosingTemplate&&!selectingLocks&&paintTab&&paintingSurface&&y>=layout.contentTop&&y<layout.contentBottom&&x>=rightLeft&&x<=rightLeft+rightWidth&&y>=canvasTop()&&y<=canvasTop()+canvasHeight;}
    /**
     * The dialog takes every key: Escape closes it and Enter applies the code. Escape in the
     * template list cancels the preview; the color field gets keys before Escape can close the
     * studio.
     */
    @Override protected void func_73869_a(char typedChar,int keyCode){if(importDialogOpen){if(keyCode==Keyboard.KEY_ESCAPE)closeImportDialog();else if(typedChar=='\r')applyImportedCode(importCodeField==null?"":importCodeField.func_146179_b());else if(importCodeField!=null){importCodeField.func_146201_a(typedChar,keyCode);importCodeDraft=importCodeField.func_146179_b();}return;}if(keyCode==Keyboard.KEY_ESCAPE&&choosingTemplate){choosingTemplate=false;templateDraft=null;previewTemplate=-1;contentScroll=0;func_73866_w_();previewChanged("Template cancelled; your hairstyle was not changed.");return;}if(!choosingTemplate&&!selectingLocks&&paintTab&&colorField!=null&&layout.contentVisible(colorField.field_146210_g,20)&&colorField.func_146201_a(typedChar,keyCode))return;if(keyCode==Keyboard.KEY_ESCAPE)closeWithoutSaving();else super.func_73869_a(typedChar,keyCode);}
    /**
     * When the screen goes away, key repeat is turned off and the preview profile and selection
     * are cleared, so the preview does not stay on the player.
     */
    @Override public void func_146281_b(){super.func_146281_b();Keyboard.enableRepeatEvents(false);if(player!=null){DBCAHairRenderHooks.setPreviewProfile(player.func_110124_au(),player.func_70005_c_(),null);DBCAHairRenderHooks.setPreviewSelection(player.func_110124_au(),Collections.<Integer>emptySet());}}
    @Override public boolean func_73868_f(){return false;}
}
