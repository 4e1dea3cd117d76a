/*
 * Draws the HUD: gem and gold counters, a score hint, a level badge, a score-progress bar, icons,
 * a sliding backdrop and overlay, and panel sprites. init creates every element and places it
 * relative to FogGrid.originX/originY. update advances all elements and slides the backdrop and
 * overlay by progressBar. It also detects level-ups from Game.getTime and rebuilds cached strings
 * only when the watched values change. render draws in a fixed order, and the isOver methods
 * hit-test single elements. release unloads the effect range that init reserves and nulls backdrop
 * and overlay, so update and render need a new init after it.
 */
package app.scene.layers;

import app.core.state.CurrencyLedger;
import app.core.state.HudLabels;
import app.core.state.MusicSequencer;
import app.core.state.ServerConfig;
import app.core.state.ActionQueue;
import app.zoo.lot.Game;
import game.fog.FogGrid;
import app.graphics.Effects;
import app.graphics.TextRenderer;
import app.media.Sprite;
import app.interpolation.Interpolator;
import app.script2.ScriptPlayer;
import app.viewport.Viewport;

public final class HudPanel {
    /**
     * savedXLimit and compactX are the two targets that progressBar slides between. Both come from
     * FogGrid.originY on the first init only.
     */
    private static int savedXLimit;
    private static Sprite tabBar;
    private static Viewport titleLabel;
    private static Interpolator progressBar;
    private static boolean compact;
    private static int compactX;
    private static Sprite leftPanel;
    private static int labelX;
    private static Sprite rightPanel;
    private static Viewport shadowIcon;
    private static Interpolator timerBar;
    private static boolean initialized;
    private static short[] overlayIds;
    /**
     * Maps a reached level to a track index by its position in this table. A level missing from
     * the table gives index 0.
     */
    private static int[] levelThresholds = new int[]{0, 1, 5, 10, 15, 20, 25, 30, 40, 50};
    private static String statValueB;
    private static String statValueA;
    private static String statValueC;
    private static int titleY;
    /**
     * Holds the last sampled Game.getTime value. Despite the name, -1 means nothing has been
     * sampled yet.
     */
    private static int lastLevel = -1;
    private static int lastMin;

    private static int lastStatA;
    private static int lastStatB;
    private static int lastStatC;
    private static int lastCount;
    private static int lastLevelShown;
    private static short[] tabIds;
    private static int tabOff;
    private static int tabOn;
    private static int[] barSizes;
    private static short[] backdropIds;
    private static String hintText;
    private static String levelText;
    private static Sprite backdrop;
    private static int labelY;
    private static Viewport arrowLeft;
    private static Sprite overlay;
    private static Viewport arrowRight;
    private static int valueX;
    private static int valueY;
    private static Sprite mainPanel;
    private static Viewport helpIcon;
    private static int titleX;
    private static Viewport closeIcon;
    private static Viewport frameIcon;
    private static Viewport statusIcon;
    private static Viewport ornament;

    public static void init() {
        if (!initialized) {
            initialized = true;

            savedXLimit = 1011 - FogGrid.originY;
            compactX = 768 - FogGrid.originY;

            // barSizes is halved once, for example {64, 24, 148, 22} becomes {32, 12, 74, 11}.
            if(ServerConfig.tutorialDone){
                for(int i = 0; i < barSizes.length; i++){
                    barSizes[i] /= 2;
                }
            }
        }

        FogGrid.markRange(4599, 45);
        backdrop = new Sprite(backdropIds);
        overlay = new Sprite(overlayIds);
        // progressBar starts at savedXLimit. setCompact(false) changes nothing while compact is
        // false, but after a compact session it resets the target to savedXLimit.
        progressBar = new Interpolator(savedXLimit, 10);
        setCompact(false);
        mainPanel = new Sprite((short) 12918);
        mainPanel.setPosition(640, 384);
        mainPanel.advance(65536);
        titleLabel = new Viewport(4628);
        statusIcon = new Viewport(4603);
        helpIcon = new Viewport(4602);
        closeIcon = new Viewport(4601);
        shadowIcon = new Viewport(4629);
        frameIcon = new Viewport(4635);
        ornament = new Viewport(4636);
        arrowLeft = new Viewport(4691);
        arrowRight = new Viewport(4692);
        leftPanel = new Sprite((short) 14540);
        leftPanel.setTransform(4683);
        // The two panels sit side by side, ending labelSize × 2 and labelSize left of
        // HudLabels.labelX.
        leftPanel.setPosition(HudLabels.labelX - HudLabels.labelSize * 2, HudLabels.labelY);
        rightPanel = new Sprite((short) 14539);
        rightPanel.setTransform(4683);
        rightPanel.setPosition(HudLabels.labelX - HudLabels.labelSize, HudLabels.labelY);
        int left = FogGrid.originX;
        int top = FogGrid.originY + 62;
        titleLabel.setPosition(left, top);
        // The status, help and close icons stack 56 px apart under the title row.
        int row2 = top + 51;
        statusIcon.setPosition(left + 43, row2);
        helpIcon.setPosition(left + 43, row2 + 56);
        closeIcon.setPosition(left + 43, row2 + 56 + 56);
        shadowIcon.setPosition(left + 172, top + 144);
        shadowIcon.active = !ServerConfig.vibrationOn;
        frameIcon.setPosition(FogGrid.originX, FogGrid.originY);
        ornament.setPosition(FogGrid.originX, FogGrid.originY);
        int rx = FogGrid.originX + 960;
        int ry = FogGrid.originY + 110;
        arrowLeft.setPosition(rx - 45, ry);
        arrowRight.setPosition(rx, ry);
        // The three counter texts line up with the icon column: 24 px right of it, starting 13 px
        // above the first row, and stepping 56 px down each row (valueY is labelY + 56, titleY is
        // labelY + 112).
        labelX = left + 43 + 24;
        labelY = top + 51 - 13;
        valueX = labelX;
        valueY = labelY + 54 + 2;
        titleX = labelX;
        titleY = labelY + 112;
        tabBar = new Sprite(tabIds);
        tabBar.setFrame(tabOff);
        tabBar.setTransform(4732);
        tabBar.setPosition(left + 43, top + 238);
        timerBar = new Interpolator(0, 15);

        // A hidden panel also gets a zero target.
        if(!ServerConfig.adsEnabled){
            leftPanel.visible = false;
            leftPanel.setTarget(0,0);
        }

        if(!ServerConfig.strictMode) {
            tabBar.visible = false;
            tabBar.setTarget(0,0);
        }
    }

    public static void update(int delta) {
        titleLabel.advance();
        closeIcon.advance();
        helpIcon.advance();
        statusIcon.advance();
        shadowIcon.advance();
        arrowLeft.advance();
        arrowRight.advance();
        leftPanel.advance(delta);
        rightPanel.advance(delta);
        overlay.advance(delta);
        backdrop.advance(delta);
        frameIcon.advance();
        ornament.advance();
        progressBar.advance();
        timerBar.advance();
        mainPanel.advance(delta);
        tabBar.advance(delta);
        // The backdrop and overlay follow progressBar.value vertically, on the left edge and the
        // mirrored right edge of the screen.
        overlay.setPosition(1280 - FogGrid.originX, progressBar.value);
        backdrop.setPosition(FogGrid.originX, progressBar.value);
        // The backdrop frame follows script register 0.
        backdrop.setFrame(ScriptPlayer.registers[0]);
        if (Game.currentLevel != null && Game.gameData != null) {
            int time = Game.getTime();
            int maxLevel = Game.currentLevel.waypoints.length - 1;
            // The level is capped at the last waypoint index. For example, 5 waypoints cap it at
            // 4.
            int minLevel = Math.min(maxLevel, CurrencyLedger.getLevelForScore(time));
            // lastLevel starts at -1, which marks the first sample. It is seeded from the current
            // time and level without playing the level-up effects.
            if (lastLevel < 0) {
                lastLevel = time;
                lastMin = minLevel;
                timerBar.setTarget(CurrencyLedger.getScoreProgress(lastLevel));
            }

            // Level-up effects run only when the time value has changed and the level rose above
            // lastMin.
            if (lastLevel != time) {
                lastLevel = time;

                if (minLevel > lastMin) {
                    MusicSequencer.switchTrack(5, 0, true, true);
                    int trackIndex = 0;
                    // The last matching threshold wins. Level 10 gives index 3, and level 7, which
                    // is not in the table, gives 0.
                    for(int i = 0; i < levelThresholds.length; ++i) {
                        if (minLevel == levelThresholds[i]) {
                            trackIndex = i;
                        }
                    }
                    MusicSequencer.setCurrentVolume(0, trackIndex);
                    MusicSequencer.stopMusic();

                    ActionQueue.registerDefault(1303);
                    mainPanel.setAnimationSpeed(0);
                }

                lastMin = minLevel;
                timerBar.setTarget(CurrencyLedger.getScoreProgress(lastLevel));
                // lastMin ends as the level from getLevelForScore without the waypoint cap. That
                // value is what the badge shows and what the next level-up comparison uses.
                lastMin = CurrencyLedger.getLevelForScore(lastLevel);
            }
        }

        // Each counter string is rebuilt only when its value changed. The -1 start values force a
        // build on the first update.
        if (lastStatA != ServerConfig.gameData.sapphires) {
            statValueA = ServerConfig.gameData.sapphires + "";
        }

        if (lastStatB != ServerConfig.gameData.rubies) {
            statValueB = ServerConfig.gameData.rubies + "";
        }

        if (lastStatC != ServerConfig.gameData.gold) {
            statValueC = ServerConfig.gameData.gold + "";
        }

        if (Game.gameData != null && lastCount != Game.gameData.progress.score) {
            hintText = Game.gameData.progress.score + "";
        }

        if (lastLevelShown != lastMin) {
            levelText = lastMin + "";
        }
        lastStatA = ServerConfig.gameData.sapphires;
        lastStatB = ServerConfig.gameData.rubies;
        lastStatC = ServerConfig.gameData.gold;
        // lastCount takes session.lastStage, but progress.score replaces it whenever game data
        // exists.
        lastCount = ServerConfig.gameData.session.lastStage;
        if (Game.gameData != null) {
            lastCount = Game.gameData.progress.score;
        }

        lastLevelShown = lastMin;
    }

    public static void selectTab(boolean selected) {
        if (selected) {
            tabBar.setFrame(tabOn);
        } else {
            tabBar.setFrame(tabOff);
        }

    }

    public static boolean isOverShadowIcon(int x, int y) {
        // The icon is active only while vibration is off, and the test checks the same flag again.
        return shadowIcon.containsPoint(x, y) && !ServerConfig.vibrationOn;
    }

    public static void release() {
        Effects.unload(4599, 45);
        backdrop = null;
        overlay = null;
    }

    public static void setCompact(boolean compactState) {
        // The target is changed only on a real state change, so repeated calls do not restart the
        // slide.
        if (compact != compactState) {
            if (compactState) {
                progressBar.setTarget(compactX);
            } else {
                progressBar.setTarget(savedXLimit);
            }
        }

        compact = compactState;
    }

    public static boolean isOverArrowLeft(int x, int y) {
        return arrowLeft.containsPoint(x, y);
    }

    public static void render() {
        // Elements are drawn back to front in this order, so the panel sprites at the end cover
        // earlier icons and text.
        FogGrid.idle();

        titleLabel.drawCurrent();

        closeIcon.drawCurrent();
        helpIcon.drawCurrent();
        statusIcon.drawCurrent();
        shadowIcon.drawCurrent();
        FogGrid.drawText(labelX, labelY, 215, 36, statValueA, 1, 0, 10, false);
        FogGrid.drawText(valueX, valueY, 215, 36, statValueB, 1, 0, 10, false);
        FogGrid.drawText(titleX, titleY, 215, 36, statValueC, 1, 0, 10, false);
        // timerBar.value is scaled by 1/65536 to a fraction of the bar width. For example, 32768
        // with width 148 gives 74.
        int barWidth = (int)((float)barSizes[2] * timerBar.value / 65536.0F);
        TextRenderer.setColor(49139);
        // The full-width background bar is drawn first, then the filled part over it in another
        // colour.
        FogGrid.drawOverlay(barSizes[0] + FogGrid.originX, barSizes[1] + FogGrid.originY, barSizes[2], barSizes[3]);
        TextRenderer.setColor(5930278);
        FogGrid.drawOverlay(barSizes[0] + FogGrid.originX, barSizes[1] + FogGrid.originY, barWidth, barSizes[3]);
        frameIcon.drawCurrent();
        ornament.drawCurrent();
        TextRenderer.wrapText(71, 18, 142, 66, hintText, 1, 0, 99, true);
        // The level number is drawn on the badge only above level 0. Otherwise the badge uses
        // startWithSize with no text.
        if (lastMin > 0) {
            Effects.start(4639, 0, 0);
            TextRenderer.wrapText(0, 14, 64, 64, levelText, 1, 0, 99, true);
        } else {
            Effects.startWithSize(4639, 0, 0, false, 0, 128);
        }

        backdrop.render();
        arrowLeft.drawCurrent();
        arrowRight.drawCurrent();
        leftPanel.render();
        tabBar.render();
        rightPanel.render();
        mainPanel.render();
    }

    public static boolean isOverArrowRight(int x, int y) {
        return arrowRight.containsPoint(x, y);
    }

    public static boolean isOverLeftPanel(int x, int y) {
        return leftPanel.containsPoint(x, y);
    }

    public static boolean isOverTabBar(int x, int y) {
        return tabBar.containsPoint(x, y);
    }

    public static boolean isOverRightPanel(int x, int y) {
        return rightPanel.containsPoint(x, y);
    }

    static {
        // Ten frames, where only the last frame differs. backdropIds follows the same pattern.
        overlayIds = new short[]{14600, 14600, 14600, 14600, 14600, 14600, 14600, 14600, 14600, 14601};
        statValueB = "";
        statValueA = "";
        statValueC = "";
        lastStatA = -1;
        lastStatB = -1;
        lastStatC = -1;
        lastCount = -1;
        lastLevelShown = -1;
        tabIds = new short[]{14542, 14543};
        tabOff = 0;
        tabOn = 1;
        barSizes = new int[]{64, 24, 148, 22};
        backdropIds = new short[]{14602, 14602, 14602, 14602, 14602, 14602, 14602, 14602, 14602, 14603};
        hintText = "";
        levelText = "";
    }
}
