/*
 * A static heads-up panel: build creates and lays out every viewport and animated actor relative
 * to the SpriteCache screen offsets, refresh advances them each frame and reacts to score and
 * currency changes, and render draws the result. build must run before refresh or render, because
 * both dereference the fields it fills; after releaseButtons clears the two counter actors, build
 * must run again. refresh derives the player level from the score, eases the level gauge toward
 * the progress fraction and, when the level rises, starts a music change, queues an action and may
 * push picker or results screens. Displayed numbers are turned into strings only when their source
 * value changes, and the hit-test methods let input code ask which control a point falls on.
 */
package app.game.world.view;

import app.anim.curve.EasedValue;
import app.currency.tracking.ActionQueue;
import app.currency.tracking.CurrencyTracker;
import app.currency.tracking.HudCounters;
import app.currency.tracking.MusicPlayer;
import app.currency.tracking.ServiceConfig;
import app.game.battle.EventLog;
import app.minigame.MinigameManager;
import app.render.ScreenRenderer;
import app.render.TextureManager;
import app.render.cache.SpriteCache;
import app.script.ScriptPlayer;
import app.sprite.AnimatedActor;
import app.ui.screen.ScreenManager;
import app.ui.screen2.IconPickerScreen;
import app.ui.screen2.ResultsScreen;
import app.view.camera.Viewport;

public final class HudPanel {
    private static EasedValue slideCurve;
    private static EasedValue gaugeCurve;
    private static Viewport row2;
    private static Viewport row3;
    private static Viewport row1;
    private static Viewport panelFrame;
    private static Viewport menuButton;
    private static Viewport sapphireButton;
    private static Viewport rubyButton;
    private static boolean expanded;
    private static int expandedTarget;
    private static int collapsedTarget;
    /**
     * Level gauge as x, y, width, height, relative to the SpriteCache offsets that render adds;
     * build halves it once when pendingSync is set, giving {32, 12, 74, 11}.
     */
    private static int[] barRect = new int[]{64, 24, 148, 22};
    private static int currentLevel;
    /**
     * Levels that give a level-up its channel parameter: refresh uses the matching position plus
     * one, so level 20 gives 3 and a level not listed gives 0.
     */
    private static int[] levelThresholds = new int[]{1, 15, 20, 25, 30, 40, 50, 75, 99};
    private static Viewport topLeftIcon;
    private static Viewport topRightIcon;
    private static Viewport topLeftGlow;
    private static AnimatedActor leftCounter;
    private static AnimatedActor rightCounter;
    private static AnimatedActor background;
    private static AnimatedActor sapphireIcon;
    private static AnimatedActor rubyIcon;
    private static AnimatedActor toggle;
    private static AnimatedActor altToggle;
    private static int labelX1;
    private static int labelY1;
    private static int labelX2;
    private static int labelY2;
    private static int labelX3;
    private static int labelY3;

    public static void releaseButtons() {
        // Only the two counter actors are cleared here, so refresh and render need a fresh build
        // before they run again.
        TextureManager.releaseSpriteRange(4599, 45);
        leftCounter = null;
        rightCounter = null;
    }
    /**
     * Frame tables for the corner counters; refresh passes the ScriptPlayer.counters values to
     * switchFrameSet on each frame.
     */
    private static short[] leftCounterFrames = new short[]{14602, 14602, 14602, 14602, 14602, 14602, 14602, 14602, 14602, 14603};
    private static short[] rightCounterFrames = new short[]{14600, 14600, 14600, 14600, 14600, 14600, 14600, 14600, 14600, 14601};
    private static short[] toggleFrames = new short[]{15648, 15649};
    /**
     * Indexes into toggleFrames: off normally, on while EventLog reports an active alert.
     */
    private static int frameOff = 0;
    private static int frameOn = 1;
    /**
     * Guards the one-time setup in build, so repeated builds never halve barRect more than once.
     */
    private static boolean initialized = false;

    /**
     * Per-frame update; deltaTime is passed unchanged to every animated actor.
     */
    public static void refresh(int deltaTime) {
        HudPanel.panelFrame.commitSelection();
        HudPanel.row3.commitSelection();
        HudPanel.row2.commitSelection();
        HudPanel.row1.commitSelection();
        HudPanel.menuButton.commitSelection();
        HudPanel.sapphireButton.commitSelection();
        HudPanel.rubyButton.commitSelection();

        HudPanel.rubyIcon.advance(deltaTime);
        HudPanel.sapphireIcon.advance(deltaTime);
        HudPanel.background.advance(deltaTime);
        // toggle and altToggle are created together in build, so checking toggle covers both.
        if (HudPanel.toggle != null) {
            HudPanel.toggle.advance(deltaTime);
            HudPanel.altToggle.advance(deltaTime);
        }
        HudPanel.rightCounter.advance(deltaTime);
        HudPanel.leftCounter.advance(deltaTime);
        HudPanel.topLeftIcon.tick();
        HudPanel.topLeftGlow.tick();
        HudPanel.topRightIcon.tick();
        HudPanel.slideCurve.step();
        HudPanel.gaugeCurve.step();

        // Both counters ride the sliding curve vertically; the right one is mirrored from the
        // 640-wide screen edge by the same offset.
        HudPanel.rightCounter.setWorldPos(640 - SpriteCache.offsetX, HudPanel.slideCurve.value);
        HudPanel.leftCounter.setWorldPos(SpriteCache.offsetX, HudPanel.slideCurve.value);
        HudPanel.leftCounter.switchFrameSet(ScriptPlayer.counters[0]);
        HudPanel.rightCounter.switchFrameSet(ScriptPlayer.counters[1]);

        // levelIndex holds the last score processed, so level and gauge work only happens when the
        // score changes.
        if (levelIndex != ServiceConfig.dataSet.user.score) {
            levelIndex = ServiceConfig.dataSet.user.score;
            // The level is capped at the last starTable index: with 10 entries and a computed
            // level of 12, newLevel is 9.
            int newLevel = Math.min(ServiceConfig.dataSet.starTable.length - 1, CurrencyTracker.getLevelForXp(levelIndex));
            // Only a rise runs the level-up sequence; a drop just updates the level and gauge
            // below.
            if (newLevel > currentLevel) {
                int thresholdIdx = 0;
                for (int i = 0; i < levelThresholds.length; i++) {
                    if (newLevel == levelThresholds[i]) {
                        thresholdIdx = i + 1;
                    }
                }
                // Level-up sequence: switch to track 8, set channel parameter 0 from the threshold
                // position, stop playback, queue item 1303 and reset the background actor to frame
                // 0.
                MusicPlayer.switchTrack(8, 0, true, true);
                final int ITEM_ID_LEVEL_UP = 1303;
                MusicPlayer.setChannelParam(0, thresholdIdx);
                MusicPlayer.stopAll();
                ActionQueue.scheduleWithDefault(ITEM_ID_LEVEL_UP);
                background.setFrameIndex(0);
                // Only minigames whose unlockLevel equals newLevel exactly are checked, so when
                // the score jumps several levels at once, only those for the final level are
                // offered.
                for (int j = 0; j < ServiceConfig.dataSet.minigames.length; j++) {
                    if (ServiceConfig.dataSet.minigames[j].unlockLevel == newLevel) {
                        int unlockId = ServiceConfig.dataSet.minigames[j].minigameId;
                        // The unlocked check together with unlockLevel(…, true) means a minigame's
                        // picker screen is pushed at most once.
                        if (!MinigameManager.isLevelUnlocked(unlockId)) {
                            IconPickerScreen pickerScreen = new IconPickerScreen(unlockId);
                            ScreenManager.push(pickerScreen);
                            MinigameManager.unlockLevel(unlockId, true);
                        }
                    }
                }
                // A results screen is pushed only while the player has no user name.
                if (ServiceConfig.dataSet.user.userName == null || ServiceConfig.dataSet.user.userName.length() == 0) {
                    ResultsScreen resultsScreen = new ResultsScreen();
                    ScreenManager.push(resultsScreen);
                }
            }
            currentLevel = newLevel;
            // currentLevel ends as the uncapped value from getLevelForXp; the cap above only
            // affects the level-up checks.
            currentLevel = CurrencyTracker.getLevelForXp(levelIndex);
            // Progress is a fraction scaled to 65536, since render multiplies it by the bar width
            // and divides by 65536.
            HudPanel.gaugeCurve.setTarget(CurrencyTracker.getLevelProgress(levelIndex));
        }
        if (HudPanel.toggle != null) {
            HudPanel.toggle.switchFrameSet(EventLog.isAlertActive() ? frameOn : frameOff);
        }

        // Each string is rebuilt only when its source differs from the value seen on the previous
        // refresh; the -1 starting values make the first refresh build all of them unless a source
        // is itself -1.
        if (lastB != ServiceConfig.dataSet.currentCrowns) {
            textB = "" + ServiceConfig.dataSet.currentCrowns;
        }
        if (lastC != ServiceConfig.dataSet.currentRubies) {
            textC = "" + ServiceConfig.dataSet.currentRubies;
        }
        if (lastD != ServiceConfig.dataSet.currentSapphires) {
            textD = "" + ServiceConfig.dataSet.currentSapphires;
        }
        if (lastLevelIndex != ServiceConfig.dataSet.user.score) {
            textLevelIndex = "" + ServiceConfig.dataSet.user.score;
        }
        if (lastLevel != currentLevel) {
            textLevel = "" + currentLevel;
        }
        if (lastE != ServiceConfig.dataSet.numLikes) {
            textE = "" + ServiceConfig.dataSet.numLikes;
        }

        // Snapshot the values after the comparisons so the next refresh compares against this
        // frame.
        lastB = ServiceConfig.dataSet.currentCrowns;
        lastC = ServiceConfig.dataSet.currentRubies;
        lastD = ServiceConfig.dataSet.currentSapphires;
        lastLevelIndex = ServiceConfig.dataSet.user.score;
        lastLevel = currentLevel;
        lastE = ServiceConfig.dataSet.numLikes;
    }
    private static short[] altToggleFrames = new short[]{14542, 14543};
    private static int altFrameOff = 0;
    private static int altFrameOn = 1;
    /**
     * Rebuilds every actor and viewport on each call; hasSecondToggle true leaves toggle null and
     * creates no new altToggle.
     */
    public static void build(boolean hasSecondToggle) {
        if (!initialized) {
            initialized = true;
            // Slide targets are taken from offsetY only on the first build, so later offset
            // changes do not move them.
            collapsedTarget = 505 - SpriteCache.offsetY;
            expandedTarget = 384 - SpriteCache.offsetY;
            if (ServiceConfig.pendingSync) {
                for (int i = 0; i < barRect.length; i++) {
                    barRect[i] /= 2;
                }
            }
        }
        leftCounter = new AnimatedActor(leftCounterFrames);
        rightCounter = new AnimatedActor(rightCounterFrames);
        // The curve starts collapsed. setHighlighted must come after it because it retargets
        // slideCurve; if expanded was left true by an earlier build, this call sends the new curve
        // back toward the collapsed target.
        slideCurve = new EasedValue(collapsedTarget, 10);
        setHighlighted(false);

        panelFrame = new Viewport(4628);
        row1 = new Viewport(4603);
        row2 = new Viewport(4602);
        row3 = new Viewport(4601);
        menuButton = new Viewport(4629);
        topLeftIcon = new Viewport(4635);
        topLeftGlow = new Viewport(4636);
        topRightIcon = new Viewport(4633);
        sapphireButton = new Viewport(4689);
        rubyButton = new Viewport(4690);
        background = new AnimatedActor((short)12916);
        background.setWorldPos(320, 192);
        background.advance(65536);
        sapphireIcon = new AnimatedActor((short)14537);
        sapphireIcon.setTransform(4683);
        // The sapphire icon sits one labelSize left of the HudCounters label and the ruby icon two
        // labelSizes left.
        sapphireIcon.setWorldPos(HudCounters.labelX - HudCounters.labelSize, HudCounters.labelY);
        rubyIcon = new AnimatedActor((short)14536);
        rubyIcon.setTransform(4683);
        rubyIcon.setWorldPos(HudCounters.labelX - HudCounters.labelSize * 2, HudCounters.labelY);
        toggle = null;
        if (!hasSecondToggle) {
            altToggle = new AnimatedActor(altToggleFrames);
            altToggle.switchFrameSet(altFrameOff);
            altToggle.setTransform(4732);
            toggle = new AnimatedActor(toggleFrames);
            toggle.switchFrameSet(EventLog.isAlertActive() ? frameOn : frameOff);
            toggle.setTransform(4732);
        }

        // With zero offsets the panel is at y 31, row1 at 57, row2 at 87 and row3 at 117, each 21
        // px in from the panel edge.
        int x = SpriteCache.offsetX;
        int y = SpriteCache.offsetY + 31;
        panelFrame.setPosition(x, y);
        int ySlot = y + 26;
        row1.setPosition(x + 21, ySlot);
        row2.setPosition(x + 21, ySlot + 30);
        row3.setPosition(x + 21, ySlot + 30 + 30);
        menuButton.setPosition(x + 86, y + 72);
        // Visibility matches hitTestDock, which also refuses hits while logged in.
        menuButton.visible = !ServiceConfig.loggedIn;
        topLeftIcon.setPosition(SpriteCache.offsetX, SpriteCache.offsetY);
        topLeftGlow.setPosition(SpriteCache.offsetX, SpriteCache.offsetY);
        topRightIcon.setPosition(SpriteCache.offsetX + 115, SpriteCache.offsetY);
        int slice = SpriteCache.offsetX + 480;
        int slot = SpriteCache.offsetY + 56;
        sapphireButton.setPosition(slice, slot);
        rubyButton.setPosition(slice, slot + 35);
        if (toggle != null) {
            int baseX = x + 21;
            int baseY = y + 119;
            // When loaded, altToggle takes the base slot and toggle moves 32 px right; otherwise
            // toggle takes the base slot and altToggle is hidden below.
            if (ServiceConfig.loaded) {
                altToggle.setWorldPos(baseX, baseY);
                baseX += 32;
            }
            toggle.setWorldPos(baseX, baseY);
        }
        // Labels start 12 px in from the rows: with zero offsets x is 33 and y is 50, 80 and 110,
        // so 28 + 2 keeps the 30 px row spacing.
        labelX1 = x + 21 + 12;
        labelY1 = y + 26 - 7;
        labelX2 = labelX1;
        labelY2 = labelY1 + 28 + 2;
        labelX3 = labelX1;
        labelY3 = labelY1 + 30 * 2;

        // On every build the gauge restarts empty and eases up to the current progress.
        gaugeCurve = new EasedValue(0, 15);
        levelIndex = ServiceConfig.dataSet.user.score;
        currentLevel = CurrencyTracker.getLevelForXp(levelIndex);
        gaugeCurve.setTarget(CurrencyTracker.getLevelProgress(levelIndex));
        // Starts altToggle on its off frame; setToggleState returns at once when there are no
        // toggles.
        setToggleState(false);
        if (!ServiceConfig.loaded && toggle != null) {
            altToggle.visible = false;
            altToggle.setTarget(0, 0);
        }
    }

    public static boolean hitTestDock(int x, int y) {
        return menuButton.containsPoint(x, y) && !ServiceConfig.loggedIn;
    }

    public static void render() {
        SpriteCache.initialize();
        panelFrame.renderHome();
        row3.renderHome();
        row2.renderHome();
        row1.renderHome();
        menuButton.renderHome();

        SpriteCache.drawText(labelX1, labelY1, 108, 18, textB, 1, 0, 10, false);
        SpriteCache.drawText(labelX2, labelY2, 108, 18, textC, 1, 0, 10, false);
        SpriteCache.drawText(labelX3, labelY3, 108, 18, textD, 1, 0, 10, false);

        // Fill width is the scaled progress of the bar width: 32768 of a 148 px bar gives 74 px.
        int fill = barRect[2] * gaugeCurve.value / 65536;
        ScreenRenderer.setColorRgb(49139);
        // The full-width bar is drawn first in one colour, then the filled part over it in the
        // second.
        SpriteCache.drawRegion(barRect[0] + SpriteCache.offsetX, barRect[1] + SpriteCache.offsetY, barRect[2], barRect[3]);
        ScreenRenderer.setColorRgb(5930278);
        SpriteCache.drawRegion(barRect[0] + SpriteCache.offsetX, barRect[1] + SpriteCache.offsetY, fill, barRect[3]);

        topLeftIcon.renderHome();
        topLeftGlow.renderHome();
        topRightIcon.renderHome();
        ScreenRenderer.drawWrappedText(36, 10, 72, 34, textLevelIndex, 1, 0, 99, true);
        // Level badge sprite with its number above level 0; at level 0 only a half-alpha badge
        // without text is drawn.
        if (currentLevel > 0) {
            TextureManager.drawSprite(4637, 0, 0);
            ScreenRenderer.drawWrappedText(0, 7, 32, 32, textLevel, 1, 0, 99, true);
        } else {
            TextureManager.drawSpriteFlippedAlpha(4637, 0, 0, false, 0, 128);
        }
        ScreenRenderer.drawWrappedText(115, 10, 81, 34, textE, 1, 0, 99, true);
        rightCounter.drawAtOrigin();
        leftCounter.drawAtOrigin();
        sapphireButton.renderHome();
        rubyButton.renderHome();
        if (toggle != null) {
            toggle.drawAtOrigin();
            altToggle.drawAtOrigin();
        }
        rubyIcon.drawAtOrigin();
        sapphireIcon.drawAtOrigin();
        background.drawAtOrigin();
    }

    /**
     * setTarget is issued only when the state flips, so repeated calls with the same value leave
     * the slide as it is.
     */
    public static void setHighlighted(boolean value) {
        if (expanded != value) {
            if (value) {
                slideCurve.setTarget(expandedTarget);
            } else {
                slideCurve.setTarget(collapsedTarget);
            }
        }
        expanded = value;
    }

    /**
     * Tests the sapphire button viewport, while hitTestMenu tests the ruby button.
     */
    public static boolean hitTestCounter(int x, int y) {
        return sapphireButton.containsPoint(x, y);
    }
    /**
     * Cached display strings; they stay empty until the first refresh, so a render before that
     * shows blank text.
     */
    private static String textB = "";
    private static String textC = "";
    private static String textD = "";
    private static String textLevelIndex = "";
    private static String textLevel = "";
    private static String textE = "";
    private static int lastB = -1;
    private static int lastC = -1;
    private static int lastD = -1;
    private static int lastLevelIndex = -1;
    private static int lastLevel = -1;
    private static int lastE = -1;
    /**
     * Score last handled by refresh, first set by build.
     */
    private static int levelIndex;

    public static void setToggleState(boolean on) {
        // Without the toggles (see build) there is nothing to set.
        if (toggle == null) {
            return;
        }
        if (on) {
            altToggle.switchFrameSet(altFrameOn);
        } else {
            altToggle.switchFrameSet(altFrameOff);
        }
    }

    public static boolean hitTestMenu(int x, int y) {
        return rubyButton.containsPoint(x, y);
    }

    /**
     * Both toggle tests return false when build created no toggles.
     */
    public static boolean hitTestOptional(int x, int y) {
        return toggle != null ? toggle.containsPoint(x, y) : false;
    }

    public static boolean hitTestToggle(int x, int y) {
        return altToggle != null ? altToggle.containsPoint(x, y) : false;
    }

    /**
     * Tests the ruby icon actor; hitTestRight tests the sapphire icon.
     */
    public static boolean hitTestLeft(int x, int y) {
        return rubyIcon.containsPoint(x, y);
    }

    public static boolean hitTestRight(int x, int y) {
        return sapphireIcon.containsPoint(x, y);
    }
}
