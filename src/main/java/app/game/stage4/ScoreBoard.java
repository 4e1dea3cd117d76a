/*
 * Draws a table of up to three score columns from CellTable while it is visible. applyScale halves
 * the layout constants once when the tutorial is done, then hides the board. drawScores, called
 * every frame with the screen offset, draws each column's header image, its positive row values
 * and, when any exist, their total below the ninth row.
 */
package app.game.stage4;

import app.core.state.GameState;
import game.fog.FogGrid;
import app.graphics.TextLayout;
import app.graphics.TextRenderer;
import app.game.scene.path.CellTable;

public final class ScoreBoard {
    /**
     * One x per column; drawScores indexes this by column, so CellTable.selectedIndices must have
     * no more than three entries.
     */
    private static int columnX[];

    private static int rowY;

    private static int rowSpacing;

    private static int cellHeight;

    private static int totalPositions[][];

    private static int labelOffsetX;

    private static int labelWidth;

    private static int labelHeight;

    private static int totalGap;

    private static boolean visible;

    /**
     * Stays true after the first call, so later calls to init do not halve again.
     */
    private static boolean scaled;

    static {
        ScoreBoard.columnX = new int[]{720, 888, 1056};
        ScoreBoard.rowY = 160;
        ScoreBoard.rowSpacing = 48;
        ScoreBoard.cellHeight = 160;
        ScoreBoard.totalPositions = new int[][]{{744, 600}, {912, 600}, {1080, 600}};
        ScoreBoard.labelOffsetX = 32;
        ScoreBoard.labelWidth = 128;
        ScoreBoard.labelHeight = 80;
        ScoreBoard.totalGap = 16;
        ScoreBoard.scaled = false;
    }

    public static void applyScale() {
        if (!ScoreBoard.scaled) {
            ScoreBoard.scaled = true;
            if (GameState.tutorialDone) {
                for (int index = 0; index < ScoreBoard.columnX.length; ++index) {
                    ScoreBoard.columnX[index] /= 2;
                }

                ScoreBoard.rowY /= 2;
                ScoreBoard.rowSpacing /= 2;
                ScoreBoard.cellHeight /= 2;

                for (int index = 0; index < ScoreBoard.totalPositions.length; ++index) {
                    for (int component = 0; component < ScoreBoard.totalPositions[index].length; ++component) {
                        ScoreBoard.totalPositions[index][component] /= 2;
                    }
                }

                ScoreBoard.labelOffsetX /= 2;
                ScoreBoard.labelWidth /= 2;
                ScoreBoard.labelHeight /= 2;
                ScoreBoard.totalGap /= 2;
            }
        }

        // Runs on every call, so each init starts with the board hidden.
        ScoreBoard.visible = false;
    }

    public static void drawScores(app.geom2.Vector2i offset) {
        if (ScoreBoard.visible) {
            TextRenderer.resetViewport(-1);

            for (int column = 0; column < CellTable.selectedIndices.length; ++column) {
                // The header image sits labelOffsetX to the right of the column and one row
                // spacing above the first row.
                FogGrid.drawAt(1360, ScoreBoard.columnX[column] - offset.x + ScoreBoard.labelOffsetX, ScoreBoard.rowY - ScoreBoard.rowSpacing - offset.y);
                int sum = 0;

                for (int row = 0; row < 9; ++row) {
                    int x = ScoreBoard.columnX[column] - offset.x;
                    // Unscaled, row 2 of column 0 lands at x 720 and y 160 + 96 = 256, each less
                    // the offset.
                    int y = ScoreBoard.rowY + ScoreBoard.rowSpacing * row - offset.y;
                    int value = CellTable.table[column][row];
                    // Zero and negative values are neither drawn nor added to the sum.
                    if (value > 0) {
                        // The text is centered on the column by shifting it left by half its
                        // measured width.
                        FogGrid.drawText(x - TextLayout.measureText(value + "", 0) / 2, y, ScoreBoard.labelWidth, ScoreBoard.labelHeight, value + "", 0, 0, 2, true);
                        sum += value;
                    }
                }

                if (sum > 0) {
                    FogGrid.drawAt(1354, ScoreBoard.totalPositions[column][0] - offset.x, ScoreBoard.totalPositions[column][1] - offset.y);
                    int x = ScoreBoard.columnX[column] - offset.x;
                    // The total sits a gap below row 9: unscaled, 160 + 432 + 16 = 608.
                    int y = ScoreBoard.rowY + ScoreBoard.rowSpacing * 9 + ScoreBoard.totalGap - offset.y;
                    FogGrid.drawText(x - TextLayout.measureText(sum + "", 0) / 2, y, ScoreBoard.labelWidth, ScoreBoard.labelHeight, sum + "", 0, 0, 2, true);
                }
            }
        }
    }

    public static void onStart() {
    }

    public static void onStop() {
    }

    public static void setVisible(boolean visible) {
        ScoreBoard.visible = visible;
    }
}
