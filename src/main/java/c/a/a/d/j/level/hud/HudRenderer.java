/*
 * Animates and draws the HUD: a row of ten icons, each with a gauge and a counter interpolator, a
 * sliding bar with a panel sprite, and fixed frame images. It keeps two sets of point tweens.
 * cellBoxes are used until applyPositions copies their current positions into cellSprites and
 * switches activeCells to that second set. The timer bar's integer value picks a highlighted icon,
 * and whenever it changes, updateFrame lays the row out again with extra space around that icon.
 * showCounters fades in one counter for each cell found.
 */
package c.a.a.d.j.level.hud;

import app.animation.SpritePlayer;
import app.ease.Interpolator;
import app.ease.PointTween;
import app.font.Effects;
import app.geometry2.Point2D;
import app.render.tiles.TileCache;
import app.economy.ServiceConfig;

public final class HudRenderer {
    /**
     * These three are halved when ServiceConfig.paused is set, only on the first initLayout,
     * because initDone stops later levels from halving them again.
     */
    private static int columnX = 348;
    private static int rowY = 170;
    private static int columnSpacing = 410;
    
    private static boolean initDone = false;

    private static int hudBaseY;
    private static boolean positionsApplied;
    
    private static Interpolator timerBar;
    private static Interpolator progressBar;
    
    private static PointTween[] cellBoxes;
    private static Point2D[] cellPositions;
    
    private static Interpolator[] cellCounters;
    private static Interpolator[] cellGauges;
    
    private static PointTween[] activeCells;

    private static SpritePlayer panelSprite;

    private static PointTween[] cellSprites;

    private static int lastCount;

    public static void initLayout() {
        if (!initDone) {
            initDone = true;

            // hudBaseY is computed once, from TileCache.offsetY at the first initLayout.
            hudBaseY = 591 - TileCache.offsetY;
            
            if (ServiceConfig.paused) {
                columnX = columnX / 2;
                rowY = rowY / 2;
                columnSpacing = columnSpacing / 2;
            }
        }

        panelSprite = new SpritePlayer(CellPool.cellImageIds);
        panelSprite.layer = 1;

        cellSprites = new PointTween[10];
        cellBoxes = new PointTween[10];
        cellPositions = new Point2D[10];
        cellGauges = new Interpolator[10];
        cellCounters = new Interpolator[10];

        for (int i = 0; i < cellBoxes.length; i++) {
            // Icons start in a row to the left, off the layout: i = 0 sits at -1920 and i = 9 at
            // 1770, all at y 864.
            int cellX = columnSpacing * i - 1920;

            cellSprites[i] = new PointTween(0, 0, 10);
            cellBoxes[i] = new PointTween(cellX, 864, 30);
            // Gauges start at 65536, and the highlighted icon's gauge targets 131072. The gauge
            // value is passed to both icon draw calls.
            cellGauges[i] = new Interpolator(65536, 10);

            cellPositions[i] = new Point2D(cellX, 864);
            cellCounters[i] = new Interpolator(0, 10);
        }

        activeCells = cellBoxes;
        positionsApplied = false;

        timerBar = new Interpolator(-1, 30);

        activeCells = cellBoxes;

        // The bar slides from 768 toward hudBaseY, and the panel sprite follows its value.
        progressBar = new Interpolator(768, 15);
        progressBar.setTarget(hudBaseY);
    }

    public static void updateFrame(int elapsed) {
        int target;

        progressBar.update(elapsed);
        timerBar.update(elapsed);

        for (int i = 0; i < activeCells.length; i++) {
            activeCells[i].update(elapsed);
            cellGauges[i].update(elapsed);
            cellCounters[i].update(elapsed);
        }

        // The row is laid out again only when the timer value changes, and lastCount records the
        // value that was handled. A negative value skips the layout but is still recorded.
        if (lastCount != timerBar.value) {
            int posX = columnX;
            int posY = hudBaseY + rowY;

            target = timerBar.value;

            if (target >= 0) {
                for (int i = 0; i < activeCells.length; i++) {
                    if (i > 0) {
                        // the highlighted cell and the one after it get extra room
                        if (i == target || i == target + 1) {
                            // The step into icon i uses that icon's image width. It is widened to
                            // 1.5 times plus 1 for the highlighted index and the one after it, so
                            // a width of 40 gives 61 instead of 41.
                            posX += Effects.getImageWidth(i + 1658) * 3 / 2 + 1;
                        } else {
                            posX += Effects.getImageWidth(i + 1658) + 1;
                        }
                    }
                    activeCells[i].setTargets(posX, posY);
                    cellGauges[i].setTarget(i == target ? 131072 : 65536);
                }
            }

            lastCount = timerBar.value;
        }

        panelSprite.advance(elapsed);

        target = progressBar.value;

        panelSprite.setPosition(1075, target);
    }

    public static void resetTimerBar(boolean animate) {
        // The timer value jumps to -3 and eases toward -1. setTimerLevel later moves its target to
        // goalCount - 1, and each integer value it passes on the way triggers a new layout.
        timerBar.reset(-3);
        timerBar.setTarget(-1);
    }

    public static void releaseCells() {
        for (int i = 0; i < cellBoxes.length; i++) {
            cellSprites[i] = null;
            cellBoxes[i] = null;
            cellGauges[i] = null;
            cellCounters[i] = null;
        }
    }

    public static void setTimerLevel(int level) {
        timerBar.setTarget(level - 1);
    }

    public static void applyPositions(boolean updateTargets) {
        // The copy runs once after each initLayout, which clears the flag.
        if (true == positionsApplied) {
            return;
        }

        for (int i = 0; i < activeCells.length; i++) {
            PointTween cell = cellSprites[i];

            Point2D pos = activeCells[i].getValue();
            // The new tweens start from the old set's current positions and aim at the same
            // targets, so the switch causes no visible jump.
            cell.xAxis.reset(pos.x);
            cell.yAxis.reset(pos.y);

            cellSprites[i].setTarget(activeCells[i].getTarget());
        }

        activeCells = cellSprites;

        positionsApplied = true;
    }

    public static void drawHud() {
        // The order sets the layering: fixed frames, the four overlay bands, the bar images and
        // panel, the icons, and the 1652 image on top of everything.
        TileCache.flush();

        TileCache.drawAt(1654, 640, 384);
        TileCache.drawAt(1655, 640, 384);
        TileCache.drawAt(1657, 640, 384);
        TileCache.drawAt(1656, 640, 384);

        // Four overlays cover the band from x 0 to 1280 outside the central area from x 384 to 896
        // and y 234 to 534.
        TileCache.drawOverlay(0, 0, 1280, 234);
        TileCache.drawOverlay(0, 534, 1280, 234);
        TileCache.drawOverlay(0, 234, 384, 300);
        TileCache.drawOverlay(896, 234, 384, 300);

        int progressY = progressBar.value;

        TileCache.drawAt(1650, 640, progressY);
        TileCache.drawAt(1651, 640, progressY);
        TileCache.drawAt(1653, 1075, progressY);
        panelSprite.drawAtStart();

        int rowY = HudRenderer.rowY;

        // All ten tween, gauge and counter entries are drawn, matching the fixed array size of 10.
        for (int i = 0; i < 10; i++) {
            int posX = activeCells[i].getValue().x;
            int posY = activeCells[i].getValue().y;

            TileCache.drawClipped(i + 1658, posX, posY, cellGauges[i].value);
            TileCache.drawSizedFlip(i + 1668, posX, posY, false, 0, cellCounters[i].value, cellGauges[i].value);
        }

        TileCache.drawAt(1652, 640, 384);
    }

    public static void showCounters(int count) {
        for (int i = 0; i < cellCounters.length; i++) {
            // The first count counters go to 255 and the rest go to 0. For example, a count of 3
            // lights indexes 0 to 2.
            if (i <= count - 1) {
                cellCounters[i].setTarget(255);
            } else {
                cellCounters[i].setTarget(0);
            }
        }
    }

    public static void setPanelValue(int imageSymbol) {
        panelSprite.setFrame(imageSymbol);
    }
}
