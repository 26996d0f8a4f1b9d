/*
 * Computes, from the screen size and page mode, the pixel rectangles of the Hair Studio panel,
 * plus the hit tests that map mouse positions to grid cells and palette swatches. The constructor
 * fixes every coordinate once. The y values from categoryY to toolY are offsets within the
 * scrolling content area, so hit tests add contentTop and subtract the clamped scroll. The three
 * flags only change canvasHeight and contentHeight, and with them how far the content can scroll.
 */
package com.zendarel.dbcadditions.client.gui;

/** Pure geometry for one measurable Hair Studio page. */
public final class HairStudioLayout {
    public final int panelLeft, panelTop, panelWidth, panelHeight;
    public final int previewLeft, previewTop, previewRight, previewBottom;
    public final int rightLeft, rightWidth, contentTop, contentBottom;
    public final int categoryY = 14, gridY = 38;
    public final int createY, selectionY, selectionActionsY, hintY;
    public final int tabY, sliderY, colorModeY, sliderGap = 16, canvasLabelY, canvasY;
    public final int canvasHeight, paletteY, colorY, colorActionsY, toolY;
    public final int firstActionY, secondActionY, statusY;
    public final int pickerSize;
    public final int contentHeight;

    public HairStudioLayout(int screenWidth, int screenHeight, boolean paint) {
        this(screenWidth, screenHeight, paint, false);
    }

    public HairStudioLayout(int screenWidth, int screenHeight, boolean paint, boolean selecting) {
        this(screenWidth, screenHeight, paint, selecting, false);
    }

    public HairStudioLayout(int screenWidth, int screenHeight, boolean paint, boolean selecting, boolean painting) {
        // The panel is at most 940x540, keeps 8 pixels of margin on each side and is centred; e.g.
        // a 960x560 screen gives a 940x540 panel at 10,10.
        panelWidth = Math.max(1, Math.min(940, screenWidth - 16));
        panelHeight = Math.max(1, Math.min(540, screenHeight - 16));
        panelLeft = (screenWidth - panelWidth) / 2;
        panelTop = (screenHeight - panelHeight) / 2;

        int pad = panelWidth < 500 ? 8 : 14;
        previewLeft = panelLeft + pad;
        previewTop = panelTop + 38;
        // The preview takes 42% of the width left after three pads and a 6-pixel gap. At width 940
        // and pad 14 that is 892*42/100 = 374 pixels, so rightLeft is 412 and rightWidth 518.
        int previewWidth = Math.max(1, (panelWidth - pad * 3 - 6) * 42 / 100);
        previewRight = previewLeft + previewWidth;
        previewBottom = panelTop + panelHeight - 12;
        rightLeft = previewRight + pad;
        rightWidth = Math.max(1, panelLeft + panelWidth - pad - 6 - rightLeft);

        firstActionY = panelTop + panelHeight - 62;
        secondActionY = firstActionY + 22;
        statusY = secondActionY + 24;
        // The clipped content stays clear of the non-scrolling action rows.
        contentTop = panelTop + 36;
        contentBottom = firstActionY - 7;
        createY = gridY + gridHeight() + 6;
        selectionY = createY + 23;
        selectionActionsY = selectionY + 14;
        hintY = selectionActionsY + 24;

        tabY = 14;
        sliderY = tabY + 32;
        colorModeY = sliderY;
        canvasLabelY = sliderY + 25;
        canvasY = canvasLabelY + 13;
        pickerSize = Math.max(32, Math.min(panelHeight < 360 ? 88 : 144, rightWidth - 28));
        // While painting, the canvas is a short strip; otherwise it is as tall as the square
        // picker.
        canvasHeight = painting ? (panelHeight < 360 ? 52 : 76) : pickerSize;
        paletteY = canvasY + canvasHeight + 7;
        colorY = paletteY + 38;
        colorActionsY = colorY + 24;
        toolY = colorActionsY + 24;
        // Selecting takes precedence over paint. Example with panel height 284: the visible
        // content is 179 pixels, and a painting page ends at toolY+23 = 252, so maxScroll is 73.
        contentHeight = selecting ? (hintY + 14) : paint ? (toolY + 23) : (sliderY + 144 + 12);
    }

    public int maxScroll() {
        return Math.max(0, contentHeight - (contentBottom - contentTop));
    }

    public int constrainScroll(int requested) {
        return Math.max(0, Math.min(maxScroll(), requested));
    }

    public int cellWidth() {
        // Four columns with 3-pixel gaps must fit rightWidth; cells are capped at 32 pixels on
        // short panels and 48 otherwise.
        return Math.max(1, Math.min(panelHeight < 360 ? 32 : 48, (rightWidth - 9) / 4));
    }

    public int gridHeight() {
        // Four cells plus three 3-pixel gaps, e.g. 4*48+9 = 201; the grid is square.
        return 4 * cellWidth() + 9;
    }

    public int gridWidth() {
        return gridHeight();
    }

    public int cellAt(int mouseX, int mouseY, int scroll) {
        int localX = mouseX - rightLeft;
        int localY = mouseY - (contentTop + gridY - constrainScroll(scroll));
        int stride = cellWidth() + 3;
        // Points outside the clipped content band never hit, even where the scrolled grid extends
        // there.
        if (mouseY < contentTop || mouseY >= contentBottom
                || localX < 0 || localY < 0 || localX >= gridWidth() || localY >= gridHeight()) {
            return -1;
        }
        // Space between the rounded cells belongs to no cell.
        if (localX % stride >= cellWidth() || localY % stride >= cellWidth()) return -1;
        // Row-major over four columns. With 48-pixel cells the stride is 51, so local 100,60 is
        // row 1, column 1, cell 5.
        return localY / stride * 4 + localX / stride;
    }

    public int sliderLeft() {
        return rightLeft + Math.min(78, Math.max(54, rightWidth / 3));
    }

    public int sliderRight() {
        return rightLeft + rightWidth - 32;
    }

    public int paletteStep() {
        return Math.max(5, Math.min(22, (rightWidth - 4) / 8));
    }

    public int paletteSize() {
        return Math.min(14, paletteStep() - 2);
    }

    public int pickerBarLeft() {
        return rightLeft + pickerSize + 8;
    }

    public int paletteAt(int x, int y, int scroll) {
        if (y < contentTop || y >= contentBottom) return -1;
        int localX = x - (rightLeft + 2);
        int localY = y - (contentTop + paletteY - constrainScroll(scroll));
        int step = paletteStep();
        // Two rows of eight swatches, 18 pixels apart, with 14-pixel swatches. Hits in the gaps
        // return -1; otherwise the result is an index from 0 to 15.
        if (localX < 0 || localY < 0 || localX >= 8 * step || localY >= 34) return -1;
        int row = localY / 18;
        if (row > 1 || localY % 18 >= 14 || localX % step >= paletteSize()) return -1;
        return row * 8 + localX / step;
    }

    public boolean contentVisible(int top, int height) {
        // True only when the whole band lies inside the clipped area.
        return top >= contentTop && top + height <= contentBottom;
    }
}
