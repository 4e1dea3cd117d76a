package app.game.hud;

public final class ScoreLabels {
    private static int[] columnX = {720, 888, 1056};  // Horizontal offset for each digit column
    private static int baseY = 160;                    // Y of the topmost digit row
    private static int rowSpacing = 48;                // Vertical pitch between rows
    private static int totalY = 160;
    private static int[][] totalPositions = {{744, 600}, {912, 600}, {1080, 600}};  // (x,y) of the sprite behind each column total
    private static int digitOffset = 32;               // X offset of each column's header sprite
    private static int labelWidth = 128;               // Width of each cell label box
    private static int labelHeight = 80;               // Height of each cell label box
    private static int totalGap = 16;                  // Vertical gap after last row before total label
    private static boolean initialized = false;
    private static boolean visible;

    /**
     * The initialized flag makes the halving run once per process; repeated calls only hide the
     * labels again. All defaults are even, so halving is exact (720 becomes 360).
     */
    public static void initLayout() {
        if (!initialized) {
            initialized = true;
            if (app.currency.tracking.ServiceConfig.pendingSync) {
                for (int i = 0; i < columnX.length; i++) columnX[i] /= 2;
                baseY /= 2;
                rowSpacing /= 2;
                totalY /= 2;
                for (int i = 0; i < totalPositions.length; i++)
                    for (int j = 0; j < totalPositions[i].length; j++) totalPositions[i][j] /= 2;
                digitOffset /= 2;
                labelWidth /= 2;
                labelHeight /= 2;
                totalGap /= 2;
            }
        }
        visible = false;
    }

    public static void releaseLabels() {
    }

    public static void resetLabels() {
    }

    public static void drawLabels(app.geometry.Point origin) {
        if (!visible) return;
        app.render.ScreenRenderer.resetTarget(-1);
        // Assumes CellTable.cellGrid has at most three entries, since columnX and totalPositions
        // hold three.
        for (int col = 0; col < app.game.state2.CellTable.cellGrid.length; col++) {
            // The column header sits one row pitch above the first digit row.
            app.render.cache.SpriteCache.drawSprite(1360, columnX[col] - origin.x + digitOffset, baseY - rowSpacing - origin.y);
            int total = 0;
            // Fixed nine rows, so each cellGrid column needs at least nine entries.
            for (int row = 0; row < 9; row++) {
                int pos = rowSpacing * row;
                int cx = columnX[col] - origin.x;
                int cy = baseY + pos - origin.y;
                int count = app.game.state2.CellTable.cellGrid[col][row];
                // Zero and negative counts are neither drawn nor summed, so the total label
                // appears only for a positive sum.
                if (count > 0) {
                    // Text is centred on the column x by subtracting half its measured width.
                    app.render.cache.SpriteCache.drawText(cx - app.render.TextLayout.measureWidth("" + count, 0) / 2, cy, labelWidth, labelHeight, "" + count, 0, 0, 2, true);
                    total += count;
                }
            }
            if (total > 0) {
                app.render.cache.SpriteCache.drawSprite(1354, totalPositions[col][0] - origin.x, totalPositions[col][1] - origin.y);
                int cx2 = columnX[col] - origin.x;
                // The total sits below row nine: 160 + 48*9 + 16 = 608 at full scale.
                int cy2 = baseY + rowSpacing * 9 + totalGap - origin.y;
                app.render.cache.SpriteCache.drawText(cx2 - app.render.TextLayout.measureWidth("" + total, 0) / 2, cy2, labelWidth, labelHeight, "" + total, 0, 0, 2, true);
            }
        }
    }

    public static void setVisible(boolean show) {
        visible = show;
    }
}
