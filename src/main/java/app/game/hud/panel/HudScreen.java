/*
 * Builds, updates and draws the top HUD: crown, ruby and sapphire counters, a gold-driven level
 * badge and progress bar, arrows, buttons and two sliding side animations. initialize loads the
 * sprite range at 4599, then creates every widget and places it relative to the SpriteCache
 * offsets. update advances the widgets, watches GameData.getGold() for a level rise that plays a
 * track and restarts hudPanel, and caches the counter texts; draw paints everything in layer
 * order. setDimmed slides the side animations between two heights, the isOver methods hit-test
 * widgets, and release frees the sprites. initialize must run before update, draw and setDimmed.
 */
package app.game.hud.panel;

import app.anim.curve.EasedValue;
import app.currency.tracking.ActionQueue;
import app.currency.tracking.CurrencyTracker;
import app.currency.tracking.HudCounters;
import app.currency.tracking.MusicPlayer;
import app.currency.tracking.ServiceConfig;
import app.game.ranch.GameData;
import app.render.ScreenRenderer;
import app.render.TextureManager;
import app.render.cache.SpriteCache;
import app.script.ScriptPlayer;
import app.sprite.AnimatedActor;
import app.view.camera.Viewport;

public final class HudScreen {
    private static int panelX;

    private static int panelY;

    /**
     * Progress bar rectangle as x, y, width and height relative to the SpriteCache offsets; under
     * pendingSync it is halved to 32, 12, 74, 11.
     */
    private static int[] layoutBox;

    private static AnimatedActor animFrames;

    private static AnimatedActor altAnim;

    private static AnimatedActor hudPanel;

    private static AnimatedActor leftButton;

    private static AnimatedActor rightButton;

    private static AnimatedActor toggleButton;

    private static Viewport headerSprite;

    private static Viewport row1Sprite;

    private static Viewport row2Sprite;

    private static Viewport row3Sprite;

    private static Viewport bottomButton;

    private static Viewport statusIconA;

    private static Viewport statusIconB;

    private static Viewport leftArrow;

    private static Viewport rightArrow;

    private static EasedValue fadeEffect;

    private static EasedValue progressBar;

    /**
     * Last gold value seen by update; the level-up check runs only when GameData.getGold() differs
     * from it.
     */
    private static int lastLevelTime = -1;

    /**
     * Level for lastLevelTime; it feeds timeText and decides how draw shows the level icon.
     */
    private static int lastLevelMin;

    private static boolean dimmed;

    private static boolean initialized;

    /**
     * Ten frame sets for animFrames, chosen by ScriptPlayer.counters[0]; indexes 0 to 8 share one
     * id and index 9 has another.
     */
    private static short[] frameIdsA;

    private static short[] frameIdsB;

    /**
     * Levels that pick a music channel parameter on a level-up: the index of the matching entry is
     * passed, e.g. level 10 gives 3.
     */
    private static int[] thresholds;

    private static String scoreText;

    private static String livesText;

    private static String bonusText;

    private static String levelText;

    private static int lastScore;

    private static int lastLives;

    private static int lastBonus;

    private static int lastLevel;

    private static int lastDisplayedMin;

    private static String timeText;

    private static int textX;

    private static int textY;

    private static int textX2;

    private static int textY2;

    private static int textX3;

    private static int textY3;

    private static short[] toggleFrames;

    private static int toggleOffIndex;

    private static int toggleOnIndex;

    static {
        HudScreen.layoutBox = new int[] {
                64,
                24,
                148,
                22
        };

        // With -1 stored, the first update builds every text unless a counter itself is -1.
        HudScreen.lastScore = -1;

        HudScreen.lastLives = -1;

        HudScreen.lastBonus = -1;

        HudScreen.lastLevel = -1;

        HudScreen.lastDisplayedMin = -1;

        HudScreen.initialized = false;

        HudScreen.frameIdsA = new short[] {
                (short) 14602,
                (short) 14602,
                (short) 14602,
                (short) 14602,
                (short) 14602,
                (short) 14602,
                (short) 14602,
                (short) 14602,
                (short) 14602,
                (short) 14603
        };

        HudScreen.frameIdsB = new short[] {
                (short) 14600,
                (short) 14600,
                (short) 14600,
                (short) 14600,
                (short) 14600,
                (short) 14600,
                (short) 14600,
                (short) 14600,
                (short) 14600,
                (short) 14601
        };

        HudScreen.thresholds = new int[] {
                0,
                1,
                5,
                10,
                15,
                20,
                25,
                30,
                40,
                50
        };

        HudScreen.scoreText = "";

        HudScreen.livesText = "";

        HudScreen.bonusText = "";

        HudScreen.levelText = "";

        HudScreen.timeText = "";

        // Two frame sets for toggleButton, selected through setToggled by toggleOffIndex and
        // toggleOnIndex.
        HudScreen.toggleFrames = new short[] {
                (short) 14542,
                (short) 14543
        };

        HudScreen.toggleOffIndex = 0;

        HudScreen.toggleOnIndex = 1;
    }

    public static void initialize() {
        if (!HudScreen.initialized) {
            HudScreen.initialized = true;

            // Both values are y targets for fadeEffect, whose value places animFrames and altAnim
            // vertically; panelX is the undimmed height and panelY the dimmed one.
            HudScreen.panelX = (505 - SpriteCache.offsetY);

            HudScreen.panelY = 384 - SpriteCache.offsetY;

            // The halving sits inside the guard, so repeated initialize calls shrink the box only
            // once.
            if (ServiceConfig.pendingSync) {
                for (int idx = 0; idx < HudScreen.layoutBox.length; ++idx) {
                    HudScreen.layoutBox[idx] /= 2;
                }
            }
        }
        // Loads the 45 sprites starting at 4599; release frees the same range.
        SpriteCache.loadRange(4599, 45);

        HudScreen.animFrames = new AnimatedActor(HudScreen.frameIdsA);

        HudScreen.altAnim = new AnimatedActor(HudScreen.frameIdsB);

        // fadeEffect starts at the undimmed height; setDimmed(false) also retargets it if an
        // earlier session left dimmed set.
        HudScreen.fadeEffect = new EasedValue(HudScreen.panelX, 10);

        setDimmed(false);

        HudScreen.hudPanel = new AnimatedActor((short) 12919);

        HudScreen.hudPanel.setWorldPos(320, 192);

        // The panel is stepped by 65536 at once; update later rewinds it with setFrameIndex(0)
        // when the level rises.
        HudScreen.hudPanel.advance(65536);

        HudScreen.headerSprite = new Viewport(4628);

        HudScreen.row1Sprite = new Viewport(4603);

        HudScreen.row2Sprite = new Viewport(4602);

        HudScreen.row3Sprite = new Viewport(4601);

        HudScreen.bottomButton = new Viewport(4629);

        HudScreen.statusIconA = new Viewport(4635);

        HudScreen.statusIconB = new Viewport(4636);

        HudScreen.leftArrow = new Viewport(4691);

        HudScreen.rightArrow = new Viewport(4692);

        HudScreen.leftButton = new AnimatedActor((short) 14540);

        HudScreen.leftButton.setTransform(4683);

        HudScreen.leftButton.setWorldPos(HudCounters.labelX - HudCounters.labelSize * 2, HudCounters.labelY);

        HudScreen.rightButton = new AnimatedActor((short) 14539);

        HudScreen.rightButton.setTransform(4683);

        HudScreen.rightButton.setWorldPos(HudCounters.labelX - HudCounters.labelSize, HudCounters.labelY);

        // With offsetY 0, layout from baseY puts the header at 31, the rows at 57, 87 and 117, the
        // bottom button at 103 and the toggle at 150; the three counter texts sit 30 apart, at 50,
        // 80 and 110.
        int baseX = SpriteCache.offsetX;

        int baseY = SpriteCache.offsetY + 31;

        HudScreen.headerSprite.setTarget(baseX, baseY);

        int row2Y = baseY + 26;

        HudScreen.row1Sprite.setTarget(baseX + 21, row2Y);

        HudScreen.row2Sprite.setTarget(baseX + 21, row2Y + 30);

        HudScreen.row3Sprite.setTarget(baseX + 21, row2Y + 30 + 30);

        HudScreen.bottomButton.setTarget(baseX + 86, baseY + 72);

        // Hidden once the player is logged in; isOverBottomButton checks the same flag.
        HudScreen.bottomButton.visible = !ServiceConfig.loggedIn;

        HudScreen.statusIconA.setTarget(SpriteCache.offsetX, SpriteCache.offsetY);

        HudScreen.statusIconB.setTarget(SpriteCache.offsetX, SpriteCache.offsetY);

        int arrowX = SpriteCache.offsetX + 480;

        int arrowY = SpriteCache.offsetY + 56;

        // The left arrow sits 23 pixels left of the right arrow, which is 480 right of offsetX.
        HudScreen.leftArrow.setTarget(arrowX - 23, arrowY);

        HudScreen.rightArrow.setTarget(arrowX, arrowY);

        HudScreen.textX = (baseX + 21 + 12);

        HudScreen.textY = (baseY + 26 - 7);

        HudScreen.textX2 = HudScreen.textX;

        HudScreen.textY2 = HudScreen.textY + 28 + 2;

        HudScreen.textX3 = HudScreen.textX;

        HudScreen.textY3 = HudScreen.textY + 60;

        HudScreen.toggleButton = new AnimatedActor(HudScreen.toggleFrames);

        HudScreen.toggleButton.switchFrameSet(HudScreen.toggleOffIndex);

        HudScreen.toggleButton.setTransform(4732);

        HudScreen.toggleButton.setWorldPos(baseX + 21, baseY + 119);

        HudScreen.progressBar = new EasedValue(0, 15);

        // Buttons are hidden and given target (0, 0) when their service flag is off.
        if (!ServiceConfig.connected) {
            HudScreen.leftButton.visible = false;

            HudScreen.leftButton.setTarget(0, 0);
        }

        if (!ServiceConfig.loaded) {
            HudScreen.toggleButton.visible = false;

            HudScreen.toggleButton.setTarget(0, 0);
        }
    }

    public static void setToggled(boolean toggled) {
        if (toggled) {
            HudScreen.toggleButton.switchFrameSet(HudScreen.toggleOnIndex);
        } else {
            HudScreen.toggleButton.switchFrameSet(HudScreen.toggleOffIndex);
        }
    }

    public static void update(int delta) {
        HudScreen.headerSprite.commitSelection();

        HudScreen.row3Sprite.commitSelection();

        HudScreen.row2Sprite.commitSelection();

        HudScreen.row1Sprite.commitSelection();

        HudScreen.bottomButton.commitSelection();

        HudScreen.leftArrow.commitSelection();

        HudScreen.rightArrow.commitSelection();

        HudScreen.leftButton.advance(delta);

        HudScreen.rightButton.advance(delta);

        HudScreen.altAnim.advance(delta);

        HudScreen.animFrames.advance(delta);

        HudScreen.statusIconA.commitSelection();

        HudScreen.statusIconB.commitSelection();

        HudScreen.fadeEffect.step();

        HudScreen.progressBar.step();

        HudScreen.hudPanel.advance(delta);

        HudScreen.toggleButton.advance(delta);

        // altAnim mirrors animFrames from the right edge at 640 - offsetX; both follow
        // fadeEffect's eased y, which setDimmed retargets.
        HudScreen.altAnim.setWorldPos(640 - SpriteCache.offsetX, HudScreen.fadeEffect.value);

        HudScreen.animFrames.setWorldPos(SpriteCache.offsetX, HudScreen.fadeEffect.value);

        // counters[0] picks one of frameIdsA's ten sets.
        HudScreen.animFrames.switchFrameSet(ScriptPlayer.counters[0]);

        if (GameData.template != null && GameData.ranch != null) {
            int time = GameData.getGold();

            // The level is capped at the template's last level index.
            int level = Math.min(GameData.template.levels.length - 1, CurrencyTracker.getTimeLevel(time));

            // The first pass (lastLevelTime starts at -1) only seeds the stored values and the
            // bar, so no level-up effects fire on load.
            if (HudScreen.lastLevelTime < 0) {
                HudScreen.lastLevelTime = time;

                HudScreen.lastLevelMin = level;

                HudScreen.progressBar.setTarget(CurrencyTracker.getTimeProgress(HudScreen.lastLevelTime));
            }

            if (HudScreen.lastLevelTime != time) {
                HudScreen.lastLevelTime = time;

                // Only a rise in level plays track 5, sets the channel parameter from thresholds,
                // schedules action 1303 and restarts hudPanel; a fall only updates the stored
                // level and the bar.
                if (level > HudScreen.lastLevelMin) {
                    MusicPlayer.switchTrack(5, 0, true, true);

                    int index = 0;

                    // There is no break, so the last matching index wins; a level not in the list
                    // leaves index at 0.
                    for (int idx = 0; idx < HudScreen.thresholds.length; ++idx) {
                        if (level == HudScreen.thresholds[idx]) {
                            index = idx;
                        }
                    }

                    MusicPlayer.setChannelParam(0, index);

                    MusicPlayer.stopAll();

                    ActionQueue.scheduleWithDefault(1303);

                    HudScreen.hudPanel.setFrameIndex(0);
                }
                HudScreen.lastLevelMin = level;

                HudScreen.progressBar.setTarget(CurrencyTracker.getTimeProgress(HudScreen.lastLevelTime));

                // lastLevelMin ends as CurrencyTracker's level without the template cap applied
                // above.
                HudScreen.lastLevelMin = CurrencyTracker.getTimeLevel(HudScreen.lastLevelTime);
            }
        }

        // Each text is rebuilt only when its value differs from the one stored at the end of the
        // previous update.
        if (HudScreen.lastScore != ServiceConfig.dataSet.currentCrowns) {
            HudScreen.scoreText = ("" + ServiceConfig.dataSet.currentCrowns);
        }

        if (HudScreen.lastLives != ServiceConfig.dataSet.currentRubies) {
            HudScreen.livesText = ("" + ServiceConfig.dataSet.currentRubies);
        }

        if (HudScreen.lastBonus != ServiceConfig.dataSet.currentSapphires) {
            HudScreen.bonusText = ("" + ServiceConfig.dataSet.currentSapphires);
        }

        if (GameData.ranch != null && HudScreen.lastLevel != GameData.ranch.lot.score) {
            HudScreen.levelText = ("" + GameData.ranch.lot.score);
        }

        if (HudScreen.lastDisplayedMin != HudScreen.lastLevelMin) {
            HudScreen.timeText = ("" + HudScreen.lastLevelMin);
        }

        HudScreen.lastScore = ServiceConfig.dataSet.currentCrowns;

        HudScreen.lastLives = ServiceConfig.dataSet.currentRubies;

        HudScreen.lastBonus = ServiceConfig.dataSet.currentSapphires;

        // Without a ranch the stored level falls back to playerScore; with a ranch, the lot score
        // below replaces it.
        HudScreen.lastLevel = ServiceConfig.dataSet.playerScore;

        if (GameData.ranch != null) {
            HudScreen.lastLevel = GameData.ranch.lot.score;
        }

        HudScreen.lastDisplayedMin = HudScreen.lastLevelMin;
    }

    public static void draw() {
        SpriteCache.initialize();

        HudScreen.headerSprite.renderHome();

        HudScreen.row3Sprite.renderHome();

        HudScreen.row2Sprite.renderHome();

        HudScreen.row1Sprite.renderHome();

        HudScreen.bottomButton.renderHome();

        SpriteCache.drawText(HudScreen.textX, HudScreen.textY, 108, 18, HudScreen.scoreText, 1, 0, 10, false);

        SpriteCache.drawText(HudScreen.textX2, HudScreen.textY2, 108, 18, HudScreen.livesText, 1, 0, 10, false);

        SpriteCache.drawText(HudScreen.textX3, HudScreen.textY3, 108, 18, HudScreen.bonusText, 1, 0, 10, false);

        // The filled width scales the box width by progressBar.value over 65536, e.g. width 148 at
        // 32768 gives 74.
        int box0 = (int) ((float) HudScreen.layoutBox[2] * HudScreen.progressBar.value / 65536.0F);

        // The full box is drawn first in one colour, then the filled part is drawn over it in
        // another.
        ScreenRenderer.setColorRgb(49139);

        SpriteCache.drawRegion(HudScreen.layoutBox[0] + SpriteCache.offsetX, HudScreen.layoutBox[1] + SpriteCache.offsetY, HudScreen.layoutBox[2], HudScreen.layoutBox[3]);

        ScreenRenderer.setColorRgb(5930278);

        SpriteCache.drawRegion(HudScreen.layoutBox[0] + SpriteCache.offsetX, HudScreen.layoutBox[1] + SpriteCache.offsetY, box0, HudScreen.layoutBox[3]);

        HudScreen.statusIconA.renderHome();

        HudScreen.statusIconB.renderHome();

        ScreenRenderer.drawWrappedText(36, 10, 72, 34, HudScreen.levelText, 1, 0, 99, true);

        // Above level 0 the icon is drawn with the level number; otherwise it is drawn through
        // drawSpriteFlippedAlpha with no number.
        if (HudScreen.lastLevelMin > 0) {
            TextureManager.drawSprite(4643, 0, 0);

            ScreenRenderer.drawWrappedText(0, 7, 32, 32, HudScreen.timeText, 1, 0, 99, true);
        } else {
            TextureManager.drawSpriteFlippedAlpha(4643, 0, 0, false, 0, 128);
        }

        // Later draws cover earlier ones, so hudPanel ends up on top.
        HudScreen.animFrames.drawAtOrigin();

        HudScreen.leftArrow.renderHome();

        HudScreen.rightArrow.renderHome();

        HudScreen.leftButton.drawAtOrigin();

        HudScreen.toggleButton.drawAtOrigin();

        HudScreen.rightButton.drawAtOrigin();

        HudScreen.hudPanel.drawAtOrigin();
    }

    /**
     * Only the sprite range and the two sliding actors are released; initialize must run again
     * before update or draw.
     */
    public static void release() {
        TextureManager.releaseSpriteRange(4599, 45);

        HudScreen.animFrames = null;

        HudScreen.altAnim = null;
    }

    public static void setDimmed(boolean dim) {
        // fadeEffect is retargeted only on a change, so repeated calls with the same flag leave
        // the easing alone.
        if (HudScreen.dimmed != dim) {
            if (dim) {
                HudScreen.fadeEffect.setTarget(HudScreen.panelY);
            } else {
                HudScreen.fadeEffect.setTarget(HudScreen.panelX);
            }
        }
        HudScreen.dimmed = dim;
    }

    public static boolean isOverBottomButton(int x, int y) {
        // Stays false while the player is logged in, matching the button being hidden.
        return HudScreen.bottomButton.containsPoint(x, y) && !ServiceConfig.loggedIn;
    }

    public static boolean isOverLeftArrow(int x, int y) {
        return HudScreen.leftArrow.containsPoint(x, y);
    }

    public static boolean isOverRightArrow(int x, int y) {
        return HudScreen.rightArrow.containsPoint(x, y);
    }

    public static boolean isOverLeftButton(int x, int y) {
        return HudScreen.leftButton.containsPoint(x, y);
    }

    public static boolean isOverToggle(int x, int y) {
        return HudScreen.toggleButton.containsPoint(x, y);
    }

    public static boolean isOverRightButton(int x, int y) {
        return HudScreen.rightButton.containsPoint(x, y);
    }
}
