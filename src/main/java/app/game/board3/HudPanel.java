/*
 * Updates and draws the game's heads-up display, all held in static state. createSprites builds
 * and positions every sprite, updateHud advances them each tick and reacts to level changes, and
 * draw renders them in a fixed layering order. updateHud and draw use the sprites without null
 * checks, so createSprites must run before them. Displayed numbers come from
 * ServiceConfig.serviceTable and become strings only when they change. One interpolator slides the
 * counter and status sprites vertically, and another drives the XP bar fill.
 */
package app.game.board3;

import app.animation.SpritePlayer;
import app.animation3.AnimationPlayer;
import app.cooking.NetworkUtils;
import app.economy.CommandQueue;
import app.economy.CurrencyTracker;
import app.economy.FloatingTextLayer;
import app.economy.MusicPlayer;
import app.economy.ServiceConfig;
import app.ease.Interpolator;
import app.font.Effects;
import app.font.Screen;
import app.minigame4.MinigameManager;
import app.render.tiles.TileCache;
import app.ui.SceneManager;
import app.ui.hotel.AvatarPickerScreen;
import app.ui.hotel.ResultsScreen;
import app.viewport2.Camera;

/**
 * HUD panel with currency display, XP bar, buttons, and animated elements.
 */
public final class HudPanel {
    private static Camera titleBarSprite;
    private static Camera rowOneSprite;
    private static Camera rowTwoSprite;
    private static Camera rowThreeSprite;
    private static Camera toggleButtonSprite;
    private static Camera closeButtonSprite;
    private static Camera helpButtonSprite;
    private static Camera settingsButtonSprite;
    private static Camera leftPanelSprite;
    private static Camera bottomPanelSprite;

    private static SpritePlayer overlaySprite;
    private static SpritePlayer counterSprite;
    private static SpritePlayer statusSprite;
    private static SpritePlayer extraButtonSprite;
    private static SpritePlayer optionalButtonSprite;

    private static Interpolator slider;
    private static Interpolator progressBar;

    private static SpritePlayer rightBarSprite;
    private static SpritePlayer leftBarSprite;

    /**
     * Vertical positions the slider moves between. They are computed once, on the first
     * createSprites call, from TileCache.offsetY.
     */
    private static int expandedOffset;
    private static int collapsedOffset;
    private static boolean panelCollapsed;

    private static int labelX;
    private static int labelY;
    private static int secondLabelX;
    private static int secondLabelY;
    private static int thirdLabelX;
    private static int thirdLabelY;

    /**
     * currentLevel caches state.level so that changes can be detected. currentThreshold holds the
     * level CurrencyTracker derives from it.
     */
    private static int currentLevel;
    private static int currentThreshold;
    /**
     * Holds x, y, width and height of the XP bar, relative to the TileCache offsets.
     */
    private static int[] hudBounds = {64, 24, 148, 22};
    /**
     * Lists the level values that count as milestones. A match at index k sets music channel
     * parameter k + 1.
     */
    private static int[] levelThresholds = {1, 15, 20, 25, 30, 40, 50, 75, 99};

    private static short[] counterFrameData = {14602, 14602, 14602, 14602, 14602, 14602, 14602, 14602, 14602, 14603};
    private static short[] statusFrameData = {14600, 14600, 14600, 14600, 14600, 14600, 14600, 14600, 14600, 14601};
    private static short[] optionFrameData = {15648, 15649};
    private static int normalFrame = 0;
    private static int highlightFrame = 1;
    private static boolean initialized;

    private static short[] extraButtonFrames = {14542, 14543};
    private static int normalFrameIndex = 0;
    private static int activeFrameIndex = 1;

    private static String primaryText = "";
    private static String secondaryText = "";
    private static String tertiaryText = "";
    private static String shieldText = "";
    private static String levelText = "";
    private static String rewardText = "";

    /**
     * These start at -1 so the first updateHud builds each display string.
     */
    private static int lastPrimaryValue = -1;
    private static int lastSecondaryValue = -1;
    private static int lastTertiaryValue = -1;
    private static int lastShieldValue = -1;
    private static int lastLevelValue = -1;
    private static int lastRewardValue = -1;

    /**
     * Starts an effect and drops the counter and status sprites. updateHud and draw use both
     * without checks, so createSprites must run again before either is called.
     */
    public static void releaseResources() {
        Effects.startEffect(4599, 45);
        counterSprite = null;
        statusSprite = null;
    }

    /**
     * Called each tick with the elapsed delta. It finishes Camera transitions, advances the sprite
     * animations and both interpolators, handles a level change, and refreshes any changed display
     * strings.
     */
    public static void updateHud(int delta) {
        titleBarSprite.finishTransition();
        rowThreeSprite.finishTransition();
        rowTwoSprite.finishTransition();
        rowOneSprite.finishTransition();
        toggleButtonSprite.finishTransition();
        leftPanelSprite.finishTransition();
        bottomPanelSprite.finishTransition();
        rightBarSprite.advance(delta);
        leftBarSprite.advance(delta);
        overlaySprite.advance(delta);
        if (optionalButtonSprite != null) {
            optionalButtonSprite.advance(delta);
            extraButtonSprite.advance(delta);
        }
        statusSprite.advance(delta);
        counterSprite.advance(delta);
        closeButtonSprite.finishTransition();
        helpButtonSprite.finishTransition();
        settingsButtonSprite.finishTransition();
        slider.advance();
        progressBar.advance();
        // Both sprites follow the slider's current value vertically. The status sprite sits the
        // same inset from the 1280-wide right edge as the counter sits from the left.
        statusSprite.setPosition(1280 - TileCache.offsetX, slider.value);
        counterSprite.setPosition(TileCache.offsetX, slider.value);
        counterSprite.setFrame(AnimationPlayer.flags[0]);
        statusSprite.setFrame(AnimationPlayer.flags[1]);

        // The level logic runs only when state.level changes. newLevel is clamped to the last
        // index of the thresholds table.
        if (currentLevel != ServiceConfig.serviceTable.state.level) {
            currentLevel = ServiceConfig.serviceTable.state.level;
            int newLevel = Math.min(ServiceConfig.serviceTable.thresholds.length - 1,
                    CurrencyTracker.levelForExperience(currentLevel));
            // The celebration runs only when the derived level goes up, never when it stays the
            // same or drops.
            if (newLevel > currentThreshold) {
                int milestoneIndex = 0;

                // The scan keeps the last match. For example, newLevel 20 matches index 2 and
                // gives milestone 3, while a level not in the table leaves 0.
                for (int index = 0; index < levelThresholds.length; index++) {
                    if (newLevel == levelThresholds[index]) {
                        milestoneIndex = index + 1;
                    }
                }

                MusicPlayer.switchTrack(8, 0, true, true);
                MusicPlayer.setChannelParam(0, milestoneIndex);
                MusicPlayer.rewind();
                CommandQueue.releaseSlot(1303);
                overlaySprite.setOpacity(0);

                // Each entry of the new tier whose slot is not yet available opens an avatar
                // picker and awards its rewards. Several matching entries therefore push several
                // screens.
                for (int entryIndex = 0; entryIndex < ServiceConfig.serviceTable.entries.length; entryIndex++) {
                    if (ServiceConfig.serviceTable.entries[entryIndex].tier == newLevel) {
                        int itemId = ServiceConfig.serviceTable.entries[entryIndex].itemId;
                        if (!MinigameManager.isSlotAvailable(itemId)) {
                            SceneManager.push(new AvatarPickerScreen(itemId));
                            MinigameManager.awardRewards(itemId, true);
                        }
                    }
                }

                // The results screen is pushed only when there is no pending message.
                if (ServiceConfig.serviceTable.state.message == null
                        || ServiceConfig.serviceTable.state.message.length() == 0) {
                    SceneManager.push(new ResultsScreen());
                }
            }

            currentThreshold = newLevel;
            // currentThreshold ends up holding the unclamped result. That value is what the next
            // level comparison and levelText use.
            currentThreshold = CurrencyTracker.levelForExperience(currentLevel);
            progressBar.setTarget(CurrencyTracker.levelProgress(currentLevel));
        }

        if (optionalButtonSprite != null) {
            optionalButtonSprite.setFrame(NetworkUtils.isNetworkReady() ? highlightFrame : normalFrame);
        }

        // Each string is rebuilt only when its source differs from the last value seen, so no new
        // string is built on an unchanged tick. All the last-seen values are refreshed together
        // below.
        if (lastPrimaryValue != ServiceConfig.serviceTable.tokens) {
            primaryText = "" + ServiceConfig.serviceTable.tokens;
        }
        if (lastSecondaryValue != ServiceConfig.serviceTable.gems) {
            secondaryText = "" + ServiceConfig.serviceTable.gems;
        }
        if (lastTertiaryValue != ServiceConfig.serviceTable.coins) {
            tertiaryText = "" + ServiceConfig.serviceTable.coins;
        }
        if (lastShieldValue != ServiceConfig.serviceTable.state.level) {
            shieldText = "" + ServiceConfig.serviceTable.state.level;
        }
        if (lastLevelValue != currentThreshold) {
            levelText = "" + currentThreshold;
        }
        if (lastRewardValue != ServiceConfig.serviceTable.xp) {
            rewardText = "" + ServiceConfig.serviceTable.xp;
        }

        lastPrimaryValue = ServiceConfig.serviceTable.tokens;
        lastSecondaryValue = ServiceConfig.serviceTable.gems;
        lastTertiaryValue = ServiceConfig.serviceTable.coins;
        lastShieldValue = ServiceConfig.serviceTable.state.level;
        lastLevelValue = currentThreshold;
        lastRewardValue = ServiceConfig.serviceTable.xp;
    }

    /**
     * Builds and positions all HUD sprites relative to the TileCache offsets. It also resets the
     * panel to expanded and reseeds the level state. When skipOptional is true, the optional and
     * extra buttons are not created.
     */
    public static void createSprites(boolean skipOptional) {
        // The one-time block is guarded by initialized so that later calls don't halve hudBounds
        // again. For example, when paused it turns {64, 24, 148, 22} into {32, 12, 74, 11}.
        if (!initialized) {
            initialized = true;
            expandedOffset = 1011 - TileCache.offsetY;
            collapsedOffset = 768 - TileCache.offsetY;
            if (ServiceConfig.paused) {
                for (int index = 0; index < hudBounds.length; index++) {
                    hudBounds[index] /= 2;
                }
            }
        }

        counterSprite = new SpritePlayer(counterFrameData);
        statusSprite = new SpritePlayer(statusFrameData);
        slider = new Interpolator(expandedOffset, 10);
        // This must come after the slider is created, because setCollapsed may set its target.
        setCollapsed(false);
        titleBarSprite = new Camera(4628);
        rowOneSprite = new Camera(4603);
        rowTwoSprite = new Camera(4602);
        rowThreeSprite = new Camera(4601);
        toggleButtonSprite = new Camera(4629);
        closeButtonSprite = new Camera(4635);
        helpButtonSprite = new Camera(4636);
        settingsButtonSprite = new Camera(4633);
        leftPanelSprite = new Camera(4689);
        bottomPanelSprite = new Camera(4690);
        overlaySprite = new SpritePlayer((short) 12916);
        overlaySprite.setPosition(640, 384);
        overlaySprite.advance(65536);
        leftBarSprite = new SpritePlayer((short) 14537);
        leftBarSprite.setFromPacked(4683);
        leftBarSprite.setPosition(FloatingTextLayer.hudX - FloatingTextLayer.hudSpacing, FloatingTextLayer.hudY);
        rightBarSprite = new SpritePlayer((short) 14536);
        rightBarSprite.setFromPacked(4683);
        rightBarSprite.setPosition(FloatingTextLayer.hudX - FloatingTextLayer.hudSpacing * 2, FloatingTextLayer.hudY);
        // When skipOptional is set this stays null. updateHud, draw and isOptionalButtonHit then
        // skip the optional and extra buttons.
        optionalButtonSprite = null;
        int nextRowY;
        if (!skipOptional) {
            extraButtonSprite = new SpritePlayer(extraButtonFrames);
            extraButtonSprite.setFrame(normalFrameIndex);
            extraButtonSprite.setFromPacked(4732);
            optionalButtonSprite = new SpritePlayer(optionFrameData);
            optionalButtonSprite.setFrame(NetworkUtils.isNetworkReady() ? highlightFrame : normalFrame);
            optionalButtonSprite.setFromPacked(4732);
        }

        int baseX = TileCache.offsetX;
        int baseY = TileCache.offsetY + 62;
        titleBarSprite.setFocusPosition(baseX, baseY);
        // Rows sit 43 to the right of the title bar and start 51 below it, 56 apart. That puts
        // them at offsetY + 113, 169 and 225.
        int rowY = baseY + 51;
        int rowX = baseX + 43;
        rowOneSprite.setFocusPosition(rowX, rowY);
        nextRowY = rowY + 56;
        rowTwoSprite.setFocusPosition(rowX, nextRowY);
        nextRowY += 56;
        rowThreeSprite.setFocusPosition(rowX, nextRowY);
        toggleButtonSprite.setFocusPosition(baseX + 172, baseY + 144);
        // Guests get a disabled toggle. isToggleHit also rejects guests.
        toggleButtonSprite.enabled = !ServiceConfig.guest;
        closeButtonSprite.setFocusPosition(TileCache.offsetX, TileCache.offsetY);
        helpButtonSprite.setFocusPosition(TileCache.offsetX, TileCache.offsetY);
        settingsButtonSprite.setFocusPosition(TileCache.offsetX + 229, TileCache.offsetY);
        int sideX = TileCache.offsetX + 1280;
        int sideY = TileCache.offsetY + 110;
        leftPanelSprite.setFocusPosition(sideX, sideY);
        bottomPanelSprite.setFocusPosition(sideX, sideY + 66);
        // When tips are shown, the extra button takes the first slot and the optional button moves
        // 64 to the right. Otherwise the optional button takes the slot itself.
        if (optionalButtonSprite != null) {
            int buttonX = rowX;
            int buttonY = baseY + 238;
            if (ServiceConfig.showTips) {
                extraButtonSprite.setPosition(buttonX, buttonY);
                buttonX += 64;
            }

            optionalButtonSprite.setPosition(buttonX, buttonY);
        }

        // Labels sit 24 to the right of and 13 above the first row. Their 56 and 112 steps match
        // the row spacing, so each label lines up with its row.
        labelX = rowX + 24;
        labelY = rowY - 13;
        secondLabelX = labelX;
        secondLabelY = labelY + 54 + 2;
        thirdLabelX = labelX;
        thirdLabelY = labelY + 112;
        progressBar = new Interpolator(0, 15);
        // Seeding the level cache here means updateHud sees no change right after creation and
        // plays no level-up.
        currentLevel = ServiceConfig.serviceTable.state.level;
        currentThreshold = CurrencyTracker.levelForExperience(currentLevel);
        progressBar.setTarget(CurrencyTracker.levelProgress(currentLevel));
        if (optionalButtonSprite != null) {
            setExtraButtonFrame(false);
            // Without tips, the extra button is hidden and its target is set to 0, 0.
            if (!ServiceConfig.showTips) {
                extraButtonSprite.visible = false;
                extraButtonSprite.setTarget(0, 0);
            }
        }
    }

    public static boolean isToggleHit(int x, int y) {
        return toggleButtonSprite.contains(x, y) && !ServiceConfig.guest;
    }

    /**
     * Draws back to front in this order: panels and labels, then the XP bar, then the top buttons
     * and texts. The sliding sprites, side panels, optional buttons and overlay come last, on top.
     */
    public static void draw() {
        TileCache.flush();
        titleBarSprite.drawAtOrigin();
        rowThreeSprite.drawAtOrigin();
        rowTwoSprite.drawAtOrigin();
        rowOneSprite.drawAtOrigin();
        toggleButtonSprite.drawAtOrigin();
        TileCache.drawSprite(labelX, labelY, 215, 36, primaryText, 1, 0, 10, false);
        TileCache.drawSprite(secondLabelX, secondLabelY, 215, 36, secondaryText, 1, 0, 10, false);
        TileCache.drawSprite(thirdLabelX, thirdLabelY, 215, 36, tertiaryText, 1, 0, 10, false);
        // progressBar.value scales the bar width as a fraction of 65536. For example, 32768 with
        // width 148 fills 74 pixels. The full-width background is drawn first and the fill over
        // it.
        int fillWidth = hudBounds[2] * progressBar.value / 65536;
        Screen.setColorRgb(49139);
        TileCache.drawOverlay(hudBounds[0] + TileCache.offsetX, hudBounds[1] + TileCache.offsetY, hudBounds[2],
                hudBounds[3]);
        Screen.setColorRgb(5930278);
        TileCache.drawOverlay(hudBounds[0] + TileCache.offsetX, hudBounds[1] + TileCache.offsetY, fillWidth,
                hudBounds[3]);
        closeButtonSprite.drawAtOrigin();
        helpButtonSprite.drawAtOrigin();
        settingsButtonSprite.drawAtOrigin();
        Screen.wrapText(71, 18, 142, 66, shieldText, 1, 0, 99, true);
        // Level text is drawn only when the level is above zero. Otherwise the badge effect is
        // played with its extra arguments and no number is shown.
        if (currentThreshold > 0) {
            Effects.playEffect(4637, 0, 0);
            Screen.wrapText(0, 14, 64, 64, levelText, 1, 0, 99, true);
        } else {
            Effects.playEffect(4637, 0, 0, false, 0, 128);
        }

        Screen.wrapText(229, 18, 160, 66, rewardText, 1, 0, 99, true);
        statusSprite.drawAtStart();
        counterSprite.drawAtStart();
        leftPanelSprite.drawAtOrigin();
        bottomPanelSprite.drawAtOrigin();
        if (optionalButtonSprite != null) {
            optionalButtonSprite.drawAtStart();
            extraButtonSprite.drawAtStart();
        }

        rightBarSprite.drawAtStart();
        leftBarSprite.drawAtStart();
        overlaySprite.drawAtStart();
    }

    /**
     * Only a real change of state retargets the slider. Repeated calls with the same state leave
     * it untouched.
     */
    public static void setCollapsed(boolean collapsed) {
        if (panelCollapsed != collapsed) {
            if (collapsed) {
                slider.setTarget(collapsedOffset);
            } else {
                slider.setTarget(expandedOffset);
            }
        }

        panelCollapsed = collapsed;
    }

    public static boolean isLeftPanelHit(int x, int y) {
        return leftPanelSprite.contains(x, y);
    }

    public static boolean isBottomPanelHit(int x, int y) {
        return bottomPanelSprite.contains(x, y);
    }

    public static void setExtraButtonFrame(boolean active) {
        if (active) {
            extraButtonSprite.setFrame(activeFrameIndex);
        } else {
            extraButtonSprite.setFrame(normalFrameIndex);
        }

    }

    /**
     * Returns false instead of failing when the button was not created.
     */
    public static boolean isOptionalButtonHit(int x, int y) {
        return optionalButtonSprite != null ? optionalButtonSprite.contains(x, y) : false;
    }

    /**
     * Checks extraButtonSprite itself for null, not optionalButtonSprite.
     */
    public static boolean isExtraButtonHit(int x, int y) {
        return extraButtonSprite != null ? extraButtonSprite.contains(x, y) : false;
    }

    public static boolean isRightBarHit(int x, int y) {
        return rightBarSprite.contains(x, y);
    }

    public static boolean isLeftBarHit(int x, int y) {
        return leftBarSprite.contains(x, y);
    }
}
