/*
 * Lays out and draws the play-mode HUD: four fixed frame strips, a clock panel whose y eases from
 * 768 to baseY, a score sprite and ten target icons. load builds the per-icon interpolators, draw
 * ticks them and re-lays the icon row whenever progressBar's value changes, and drawHud paints the
 * current values. Icon positions come from activeBars, which points at barSprites until
 * syncTargets switches it once to panelSizes. load must precede every other call.
 */
package game.scene.render;

import app.core.state.ServerConfig;
import game.fog.FogGrid;
import app.geom2.Vector2i;
import app.graphics.Effects;
import app.interpolation.Interpolator;
import app.interpolation.PointInterpolator;
import app.media.Sprite;

/**
 * HUD of the play mode: the frame, the clock panel and the row of
 * target icons.
 */
public final class HudRenderer {

    private static Sprite scoreBar;
    private static Interpolator timerBar;
    private static PointInterpolator[] panelSizes;
    private static Interpolator progressBar;
    private static Interpolator[] barMeters;
    private static Interpolator[] barAlphas;
    private static PointInterpolator[] barSprites;
    private static PointInterpolator[] activeBars;
    private static Vector2i[] barPositions;
    private static boolean initialized = false;
    /**
     * Set by syncTargets; it guards that method's one-time swap of activeBars.
     */
    private static boolean blinking;
    /**
     * Last progressBar value laid out. It starts at 0, so the first draw after load, with the
     * value at -1, still enters the layout branch but places nothing.
     */
    private static int lastTargetCount;
    private static int panelX;
    private static int panelY;
    private static int panelWidth;
    private static int baseY;

    static {
        panelX = 348;
        panelY = 170;
        panelWidth = 410;
    }

    public static void load() {
        // A static flag guards the tutorialDone halving, so panel sizes are halved at most once
        // per process even when load runs again for a new game.
        if (!initialized) {
            initialized = true;
            baseY = 591 - FogGrid.originY;
            if (ServerConfig.tutorialDone) {
                panelX /= 2;
                panelY /= 2;
                panelWidth /= 2;
            }
        }
        scoreBar = new Sprite(TargetSet.spriteIds);
        scoreBar.layer = 1;
        panelSizes = new PointInterpolator[10];
        barSprites = new PointInterpolator[10];
        barPositions = new Vector2i[10];
        barMeters = new Interpolator[10];
        barAlphas = new Interpolator[10];
        for (int i = 0; i < barSprites.length; i++) {
            // Icons start off-screen to the left, one panel width apart: icon 0 at -1920, and icon
            // 1 at -1510 with the full 410 width.
            int beginX = panelWidth * i - 1920;
            panelSizes[i] = new PointInterpolator(0, 0, 10);
            barSprites[i] = new PointInterpolator(beginX, 864, 30);
            // 65536 is the normal icon scale; draw targets 131072, twice that, for the active
            // icon.
            barMeters[i] = new Interpolator(65536, 10);
            barPositions[i] = new Vector2i(beginX, 864);
            barAlphas[i] = new Interpolator(0, 10);
        }
        activeBars = barSprites;
        blinking = false;
        progressBar = new Interpolator(-1, 30);
        activeBars = barSprites;
        timerBar = new Interpolator(768, 15);
        timerBar.setTarget(baseY);
    }

    public static void reset(boolean resetScore) {
        // Jumps the progress value to -3 and eases it back to -1; values below 0 skip the icon
        // layout.
        progressBar.reset(-3);
        progressBar.setTarget(-1);
    }

    /** Per-tick HUD layout advance. */
    public static void draw(int dt) {
        timerBar.tick(dt);
        progressBar.tick(dt);
        for (int i = 0; i < activeBars.length; i++) {
            activeBars[i].tick(dt);
            barMeters[i].tick(dt);
            barAlphas[i].tick(dt);
        }
        if (lastTargetCount != progressBar.value) {
            int targetX = panelX;
            int targetY = baseY + panelY;
            int activePage = progressBar.value;
            // Lay the icons out in a row; the active one and its right
            // neighbour get extra room and the active one is drawn double size.
            if (activePage >= 0) {
                for (int i = 0; i < activeBars.length; i++) {
                    if (i > 0) {
                        if (i != activePage && i != activePage + 1) {
                            // Each icon's own width plus one pixel is added before it is placed,
                            // so icon 0 sits at panelX. Example with activePage 2: icon 1 adds its
                            // width + 1, while icons 2 and 3 each add 1.5 times their width + 1.
                            targetX += Effects.imageWidth(i + 1658) + 1;
                        } else {
                            targetX += Effects.imageWidth(i + 1658) * 3 / 2 + 1;
                        }
                    }
                    activeBars[i].setTargets(targetX, targetY);
                    barMeters[i].setTarget(i == activePage ? 131072 : 65536);
                }
            }
            lastTargetCount = progressBar.value;
        }
        scoreBar.advance(dt);
        scoreBar.setPosition(1075, timerBar.value);
    }

    public static void unload() {
        for (int i = 0; i < barSprites.length; i++) {
            panelSizes[i] = null;
            barSprites[i] = null;
            barMeters[i] = null;
            barAlphas[i] = null;
        }
    }

    public static void syncTargets(boolean immediate) {
        // One-shot: the first call swaps activeBars to panelSizes, each starting at its bar's
        // current position and easing to that bar's target; later calls only keep the flag set.
        if (true != blinking) {
            for (int i = 0; i < activeBars.length; i++) {
                PointInterpolator panel = panelSizes[i];
                Vector2i current = activeBars[i].current();
                panel.xAxis.reset(current.x);
                panel.yAxis.reset(current.y);
                panelSizes[i].setTarget(activeBars[i].target());
            }
            activeBars = panelSizes;
        }
        blinking = true;
    }

    public static void setProgress(int value) {
        progressBar.setTarget(value - 1);
    }

    /** Draws the HUD overlay: the frame strips, the clock panel and the
     *  target icons. */
    public static void drawHud() {
        FogGrid.idle();
        FogGrid.drawAt(1654, 640, 384);
        FogGrid.drawAt(1655, 640, 384);
        FogGrid.drawAt(1657, 640, 384);
        FogGrid.drawAt(1656, 640, 384);
        // The four strips cover everything except a window from x 384 to 896 and y 234 to 534, a
        // 512×300 area in the middle of the 1280×768 screen.
        FogGrid.drawOverlay(0, 0, 1280, 234);
        FogGrid.drawOverlay(0, 534, 1280, 234);
        FogGrid.drawOverlay(0, 234, 384, 300);
        FogGrid.drawOverlay(896, 234, 384, 300);
        int clockAlpha = timerBar.value;
        FogGrid.drawAt(1650, 640, clockAlpha);
        FogGrid.drawAt(1651, 640, clockAlpha);
        FogGrid.drawAt(1653, 1075, clockAlpha);
        scoreBar.render();
        int barsBaseY = panelY;
        for (int i = 0; i < 10; i++) {
            int sX = activeBars[i].current().x;
            int sY = activeBars[i].current().y;
            // Each icon is drawn at its interpolated position and scaled by its meter value, with
            // a second image faded by its alpha.
            FogGrid.drawScaledAt(1658 + i, sX, sY, barMeters[i].value);
            FogGrid.drawWithSizeEffect(1668 + i, sX, sY, false, 0, barAlphas[i].value,
                    barMeters[i].value);
        }
        FogGrid.drawAt(1652, 640, 384);
    }

    /** Shows the icons of the found targets and hides the rest. */
    public static void updateBars(int caught) {
        for (int i = 0; i < barAlphas.length; i++) {
            // Example: caught = 3 fades icons 0, 1 and 2 in to 255 and fades the rest out; caught
            // = 0 hides them all.
            if (i <= caught - 1) {
                barAlphas[i].setTarget(0xff);
            } else {
                barAlphas[i].setTarget(0);
            }
        }
    }

    public static void drawMeter(int currentTarget) {
        scoreBar.setFrame(currentTarget);
    }
}
