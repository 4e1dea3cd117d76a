package app.game.hud.panel2;

import app.interpolation.Interpolator;
import app.core.state.ActionQueue;
import app.core.state.CurrencyLedger;
import app.core.state.HudLabels;
import app.core.state.MusicSequencer;
import app.core.state.ServerConfig;
import game.fog.FogGrid;
import app.minigame2.MinigameManager;
import app.game.hud.panel.ModeState;
import app.script2.ScriptPlayer;
import app.media.Sprite;
import app.screen.ScreenManager;
import app.ui.screen4.ItemListScreen;
import app.ui.screen4.LoginScreen;
import app.viewport.Viewport;
import app.graphics.Effects;
import app.graphics.TextRenderer;

// Front-end UI coordinator. Owns all HUD widgets (title, labels, bars, buttons,
// tier icons) and draws them each frame.
public final class HudPanel {

    // Layout constants for the progress/timer bar

    private static int[] barLayout = {64, 24, 148, 22};

    // HUD widget instances

    private static Sprite toggleButton;
    private static Viewport titleLabel;
    private static Interpolator progressBar;
    // Backdrop offset used when the alternate bar position is active.
    private static int barAltLength;
    private static Sprite secondaryToggle;
    private static Viewport actionButton;
    private static Interpolator timerBar;
    private static int labelXA;
    private static Sprite leftArrow;
    private static Viewport infoLabelA;
    private static int labelYA;
    private static Sprite rightArrow;
    private static Viewport upgradeButton;
    private static int labelXB;
    private static Sprite fullscreenOverlay;
    private static Viewport sellButton;
    private static int labelYB;
    private static Sprite backdropFront;
    private static Viewport infoLabelB;
    private static int labelXC;
    private static Sprite backdropBack;
    private static Viewport infoLabelC;
    private static int labelYC;

    // Tier/level icon pictures.

    private static Viewport iconLeft;
    // Experience value last seen in the game data.
    private static int currentLevel;
    private static Viewport iconRight;
    // Level derived from the current experience value.
    private static int currentTier;
    private static Viewport iconFar;

    // Milestone levels checked on level-up.

    private static int[] tierThresholds = {1, 15, 20, 25, 30, 40, 50, 75, 99};

    // Animation frame IDs for the two backdrop strips (front and back).
    private static short[] frontFrameIds = {14602, 14602, 14602, 14602, 14602, 14602, 14602, 14602, 14602, 14603};
    private static short[] backFrameIds = {14600, 14600, 14600, 14600, 14600, 14600, 14600, 14600, 14600, 14601};

    // Animation frame IDs for the two-state secondary toggle button.
    private static short[] secondaryFrameIds = {15648, 15649};

    // Animation frame index for the secondary button's normal state.
    private static int normalIndex = 0;

    // Animation frame index for the secondary button's alternate state.
    private static int altIndex = 1;

    // True after createHud() has been called for the first time.
    private static boolean initialized = false;

    private static String labelTextA = "";

    private static String labelTextB = "";

    private static String labelTextC = "";

    private static String levelText = "";

    private static String tierText = "";

    private static String rewardText = "";

    // Last-drawn value for dirty-checking info label A.
    private static int lastValueB = -1;

    // Last-drawn value for dirty-checking info label B.
    private static int lastValueC = -1;

    // Last-drawn value for dirty-checking info label C.
    private static int lastValueD = -1;

    // Last-drawn level value for dirty-checking.
    private static int lastLevel = -1;
    // Last-drawn tier index for dirty-checking.
    private static int lastTier = -1;
    // Last-drawn value for dirty-checking the reward text.
    private static int lastValueE = -1;
    // Animation frame IDs for the toggle button (off/on states).
    private static short[] toggleFrameIds = {14542, 14543};
    // Animation frame index for the toggle button's deselected state.
    private static int toggleOffFrame = 0;

    // Animation frame index for the toggle button's selected state.
    private static int toggleOnFrame = 1;

    public HudPanel() {
    }

    /**
     * Both backdrop sprites become null here, and updateHud and drawHud use them without null
     * checks, so createHud must run again before either is called.
     */
    public static void releaseBackdrops() {
        Effects.unloadImages(4599, 45);
        backdropFront = null;
        backdropBack = null;
    }

    // Per-frame update: advance all HUD widgets and drive level-up detection.

    public static void updateHud(int delta) {
        titleLabel.advance();
        infoLabelC.advance();
        infoLabelB.advance();
        infoLabelA.advance();
        actionButton.advance();
        upgradeButton.advance();
        sellButton.advance();
        leftArrow.advance(delta);
        rightArrow.advance(delta);
        fullscreenOverlay.advance(delta);
        // secondaryToggle and toggleButton are created together, so a non-null secondaryToggle
        // stands for both.
        if (secondaryToggle != null) {
            secondaryToggle.advance(delta);
            toggleButton.advance(delta);
        }

        backdropBack.advance(delta);
        backdropFront.advance(delta);
        iconLeft.advance();
        iconRight.advance();
        iconFar.advance();
        // Both interpolators advance before the backdrops read progressBar.value below, so the
        // strips use this frame's value.
        progressBar.advance();
        timerBar.advance();

        // Position backdrop strips relative to current scrolling offsets.
        backdropBack.setPosition(1280 - FogGrid.originX, progressBar.value);
        // The back strip's x is 1280 - originX and the front strip's x is originX. Both take their
        // y from progressBar, so a setBarAlt change slides them together.
        backdropFront.setPosition(FogGrid.originX, progressBar.value);

        // Select the active animation frame for each backdrop strip from the script registers.
        backdropFront.setFrame(ScriptPlayer.registers[0]);
        backdropBack.setFrame(ScriptPlayer.registers[1]);

        // A change in experience triggers the level-up checks.
        if (currentLevel != ServerConfig.gameData.zooType.experience) {
            // currentLevel holds the raw experience value. The block runs once per change, so a
            // jump across several levels is handled as a single change to the final level.
            currentLevel = ServerConfig.gameData.zooType.experience;
            // Clamped to the last index of levels, so experience beyond the table maps to the top
            // entry.
            int newTier = Math.min(ServerConfig.gameData.levels.length - 1, CurrencyLedger.getLevelForXp(currentLevel));
            // Tier only advances forward.
            if (newTier > currentTier) {
                // Find the index of the milestone matching the new level.
                int milestoneIdx = 0;
                // milestoneIdx is 1-based and 0 means no milestone. For example, newTier 20
                // matches tierThresholds[2] and gives 3.
                for (int i = 0; i < tierThresholds.length; i++) {
                    if (newTier == tierThresholds[i]) {
                        milestoneIdx = i + 1;
                    }
                }

                MusicSequencer.switchTrack(8, 0, true, true);
                MusicSequencer.setCurrentVolume(0, milestoneIdx);
                MusicSequencer.stopMusic();

                ActionQueue.registerDefault(1303);
                fullscreenOverlay.setAnimationSpeed(0);
                // Only unlocks whose requiredLevel equals newTier are considered. Already open
                // levels are skipped, so no screen is pushed twice for a levelId.
                for (int j = 0; j < ServerConfig.gameData.unlocks.length; j++) {
                    if (ServerConfig.gameData.unlocks[j].requiredLevel == newTier) {
                        int levelId = ServerConfig.gameData.unlocks[j].levelId;
                        if (!MinigameManager.isLevelOpen(levelId)) {
                            ScreenManager.push(new ItemListScreen(levelId));
                            MinigameManager.unlockLevel(levelId, true);
                        }
                    }
                }
                // A null or empty zoo name pushes a LoginScreen after any item-list screens from
                // this level-up.
                if (ServerConfig.gameData.zooType.name == null
                        || ServerConfig.gameData.zooType.name.length() == 0) {
                    ScreenManager.push(new LoginScreen());
                }
            }
            currentTier = newTier;

            // currentTier ends as the unclamped result of getLevelForXp. The tier text and the
            // currentTier > 0 check in drawHud read this value.
            currentTier = CurrencyLedger.getLevelForXp(currentLevel);

            // Ask the timer bar to animate smoothly to the new level's XP.
            int xpProgress = CurrencyLedger.getLevelProgress(currentLevel);
            // The timer bar eases toward this value. drawHud treats 65536 as a full bar.
            timerBar.setTarget(xpProgress);
        }

        // Update secondary toggle frame.
        if (secondaryToggle != null) {
            boolean t = ModeState.isAlternate();
            secondaryToggle.setFrame(t ? altIndex : normalIndex);
        }

        // Rebuild label strings only when their underlying values change.
        if (lastValueB != ServerConfig.gameData.topValue) {
            // Each string is rebuilt only when its source differs from last frame's value. The -1
            // starting values force a first build, except that a value of -1 leaves the text
            // empty.
            labelTextA = ServerConfig.gameData.topValue + "";
        }
        if (lastValueC != ServerConfig.gameData.middleValue) {
            labelTextB = ServerConfig.gameData.middleValue + "";
        }
        if (lastValueD != ServerConfig.gameData.bottomValue) {
            labelTextC = ServerConfig.gameData.bottomValue + "";
        }
        if (lastLevel != ServerConfig.gameData.zooType.experience) {
            levelText = ServerConfig.gameData.zooType.experience + "";
        }
        if (lastTier != currentTier) {
            tierText = currentTier + "";
        }
        if (lastValueE != ServerConfig.gameData.rewardValue) {
            rewardText = ServerConfig.gameData.rewardValue + "";
        }

        // Recorded after all comparisons, so each check above sees the previous frame's value.
        lastValueB = ServerConfig.gameData.topValue;
        lastValueC = ServerConfig.gameData.middleValue;
        lastValueD = ServerConfig.gameData.bottomValue;
        lastLevel = ServerConfig.gameData.zooType.experience;
        lastTier = currentTier;
        lastValueE = ServerConfig.gameData.rewardValue;
    }

    // Creates and positions all HUD widgets. The two toggle sprites are only
    // created when withToggle is false.
    public static void createHud(boolean withToggle) {
        // One-time screen-geometry and bar-layout setup (runs once).
        if (!initialized) {
            // barLayout is static, and this flag keeps the halving below from running a second
            // time on a later createHud call.
            initialized = true;

            // Taken from the origin at first creation only. Later origin changes don't affect
            // these offsets.
            barFullLength = 1011 - FogGrid.originY;
            barAltLength = 768 - FogGrid.originY;

            // The bar rectangle is halved once, so {64, 24, 148, 22} becomes {32, 12, 74, 11}.
            if (ServerConfig.tutorialDone) {
                for (int i = 0; i < barLayout.length; i++) {
                    barLayout[i] = barLayout[i] / 2;
                }
            }
        }

        backdropFront = new Sprite(frontFrameIds);
        backdropBack = new Sprite(backFrameIds);

        // Normal-mode bar starts at the full-length position.
        progressBar = new Interpolator(barFullLength, 10);
        // The new progressBar already starts at barFullLength. This mainly clears barUsingAlt so
        // that a later setBarAlt(true) counts as a change.
        setBarAlt(false);

        titleLabel = new Viewport(4628);
        infoLabelA = new Viewport(4603);
        infoLabelB = new Viewport(4602);
        infoLabelC = new Viewport(4601);

        actionButton = new Viewport(4629);

        iconLeft = new Viewport(4635);

        iconRight = new Viewport(4636);

        iconFar = new Viewport(4633);

        upgradeButton = new Viewport(4689);
        sellButton = new Viewport(4690);

        fullscreenOverlay = new Sprite((short) 12916);
        fullscreenOverlay.setPosition(640, 384);

        fullscreenOverlay.advance(65536);

        rightArrow = new Sprite((short) 14537);
        rightArrow.setTransform(4683);
        rightArrow.setPosition(HudLabels.baseX - HudLabels.labelSize,
                HudLabels.baseY);

        // The left arrow sits one labelSize further left than the right arrow.
        leftArrow = new Sprite((short) 14536);
        leftArrow.setTransform(4683);
        leftArrow.setPosition(
                HudLabels.baseX - HudLabels.labelSize * 2,
                HudLabels.baseY);

        // Cleared on each call, so a call with withToggle true leaves no secondary toggle behind.
        // toggleButton is not cleared.
        secondaryToggle = null;

        // The toggles are created only when withToggle is false.
        if (!withToggle) {
            toggleButton = new Sprite(toggleFrameIds);
            toggleButton.setFrame(toggleOffFrame);
            toggleButton.setTransform(4732);

            secondaryToggle = new Sprite(secondaryFrameIds);
            secondaryToggle.setFrame(ModeState.isAlternate() ? altIndex
                    : normalIndex);
            secondaryToggle.setTransform(4732);

        }

        int baseX = FogGrid.originX;
        // With baseY = originY + 62, the info labels start at originY + 113 and sit 56 apart.
        // actionButton goes at originY + 206 and the toggles at originY + 300.
        int baseY = FogGrid.originY + 62;
        titleLabel.setPosition(baseX, baseY);

        baseY += 51;
        infoLabelA.setPosition(baseX + 43, baseY);
        infoLabelB.setPosition(baseX + 43, baseY + 56);
        infoLabelC.setPosition(baseX + 43, baseY + 56 + 56);
        actionButton.setPosition(baseX + 172, baseY - 51 + 144);
        // vibrationOn disables the button here, and isActionPressed checks the same flag again.
        actionButton.active = !ServerConfig.vibrationOn;

        iconLeft.setPosition(FogGrid.originX, FogGrid.originY);

        iconRight.setPosition(FogGrid.originX, FogGrid.originY);

        iconFar.setPosition(FogGrid.originX + 229, FogGrid.originY);

        int upgradeBaseX = FogGrid.originX + 960;
        int upgradeBaseY = FogGrid.originY + 110;

        upgradeButton.setPosition(upgradeBaseX, upgradeBaseY);
        sellButton.setPosition(upgradeBaseX, upgradeBaseY + 66);

        if (secondaryToggle != null) {
            int toggleBaseX = baseX + 43;
            int toggleBaseY = baseY - 51 + 238;
            // In strictMode the toggle button takes the first slot and the secondary toggle moves
            // 64 px right. Otherwise the secondary toggle takes the first slot.
            if (ServerConfig.strictMode) {
                toggleButton.setPosition(toggleBaseX, toggleBaseY);
                toggleBaseX += 64;
            }
            secondaryToggle.setPosition(toggleBaseX, toggleBaseY);
        }

        // Text anchors sit 24 px right of and 13 px above the info labels. Rows are 56 px apart
        // (54 + 2), and the third row is 112 px down.
        labelXA = baseX + 43 + 24;
        labelYA = baseY - 13;

        labelXB = labelXA;
        labelYB = labelYA + 54 + 2;

        labelXC = labelXA;
        labelYC = labelYA + 112;

        // Initialize the timer bar at zero.
        timerBar = new Interpolator(0, 15);
        // Syncing experience and level here keeps the first updateHud from treating the current
        // experience as a level-up.
        currentLevel = ServerConfig.gameData.zooType.experience;
        currentTier = CurrencyLedger.getLevelForXp(currentLevel);
        int initialProgress = CurrencyLedger.getLevelProgress(currentLevel);
        // The timer bar starts at 0 and eases up to the current progress.
        timerBar.setTarget(initialProgress);

        // This and the strictMode branch below use toggleButton, which is created only when
        // withToggle is false. With true and no earlier call, toggleButton is null and both are skipped.
        if (toggleButton != null) {
            setToggleState(false);
        }

        // Outside strictMode the toggle button was never positioned, so it is hidden and targeted
        // at (0, 0).
        if (!ServerConfig.strictMode && toggleButton != null) {
            toggleButton.visible = false;
            toggleButton.setTarget(0, 0);
        }
    }

    // Returns true if the given screen point hits the action button.
    public static boolean isActionPressed(int x, int y) {
        return actionButton.containsPoint(x, y) && !ServerConfig.vibrationOn;
    }

    // Draws the full HUD in back-to-front order.
    public static void drawHud() {
        FogGrid.idle();

        // Text panel viewports
        titleLabel.drawCurrent();
        // Drawn in reverse order, C first, so label A is drawn last.
        infoLabelC.drawCurrent();
        infoLabelB.drawCurrent();
        infoLabelA.drawCurrent();

        actionButton.drawCurrent();
        FogGrid.drawText(labelXA, labelYA, 215, 36,
                labelTextA, 1, 0, 0x0a, false);
        FogGrid.drawText(labelXB, labelYB, 215, 36,
                labelTextB, 1, 0, 0x0a, false);
        FogGrid.drawText(labelXC, labelYC, 215, 36,
                labelTextC, 1, 0, 0x0a, false);

        // Fill width is the bar width times value over 65536. For example, width 148 at value
        // 32768 gives 74 px, and 148 * 65536 still fits in an int.
        int barLength = barLayout[2] * timerBar.value / 65536;

        // Background track =======================================

        TextRenderer.setColor(0xbff3);
        FogGrid.drawOverlay(barLayout[0] + FogGrid.originX, barLayout[1]
                + FogGrid.originY, barLayout[2], barLayout[3]);

        // The fill is drawn over the full-width track at the same origin.
        TextRenderer.setColor(0x5a7d26);
        FogGrid.drawOverlay(barLayout[0] + FogGrid.originX, barLayout[1]
                + FogGrid.originY, barLength, barLayout[3]);

        // Tier / level indicator pictures

        iconLeft.drawCurrent();

        iconRight.drawCurrent();

        iconFar.drawCurrent();

        TextRenderer.wrapText(71, 18, 142, 66,
                levelText, 1, 0, 0x63, true);

        // Level 0 shows the badge blended with no number. Any higher level draws it plainly with
        // the level text.
        if (currentTier > 0) {

            Effects.drawImage(4637, 0, 0);

            TextRenderer.wrapText(0, 14, 64, 64,
                    tierText, 1, 0, 0x63, true);
        } else {

            Effects.drawImageBlended(4637, 0, 0, false, 0, 128);

        }

        TextRenderer.wrapText(229, 18, 160, 66,
                rewardText, 1, 0, 0x63, true);

        // Backdrop strips
        backdropBack.render();
        backdropFront.render();

        // Upgrade / sell overlay buttons

        upgradeButton.drawCurrent();
        sellButton.drawCurrent();

        if (secondaryToggle != null) {
            secondaryToggle.render();
            toggleButton.render();
        }

        // Arrow buttons

        leftArrow.render();
        rightArrow.render();

        // Fullscreen overlay

        fullscreenOverlay.render();
    }

    // xpUsingAlt: true moves the backdrops to the alternate position, false to the normal one.
    private static boolean barUsingAlt;

    /**
     * Retargets only on a change, so repeating the same flag doesn't restart the bar's motion.
     */
    public static void setBarAlt(boolean xpUsingAlt) {
        if (barUsingAlt != xpUsingAlt) {

            if (xpUsingAlt) {
                progressBar.setTarget(barAltLength);
            } else {
                progressBar.setTarget(barFullLength);
            }
        }
        barUsingAlt = xpUsingAlt;
    }

    public static boolean isUpgradeHit(int baseX, int y) {
        return upgradeButton.containsPoint(baseX, y);
    }

    // Backdrop offset used in the normal bar position.
    private static int barFullLength;

    /**
     * Requires toggleButton, which is null until createHud has run with withToggle false.
     */
    public static void setToggleState(boolean flag) {
        if (flag) {
            toggleButton.setFrame(toggleOnFrame);
        } else {
            toggleButton.setFrame(toggleOffFrame);
        }
    }

    public static boolean isSellHit(int baseX, int y) {
        return sellButton.containsPoint(baseX, y);
    }

    /**
     * Returns false when the toggle was never created.
     */
    public static boolean isSecondaryHit(int baseX, int y) {
        return secondaryToggle != null ? secondaryToggle.containsPoint(baseX, y) : false;
    }

    /**
     * Returns false when the toggle was never created.
     */
    public static boolean isToggleHit(int baseX, int y) {
        return toggleButton != null ? toggleButton.containsPoint(baseX, y) : false;
    }

    public static boolean isLeftArrowHit(int baseX, int y) {
        return leftArrow.containsPoint(baseX, y);
    }

    public static boolean isRightArrowHit(int baseX, int y) {
        return rightArrow.containsPoint(baseX, y);
    }

}
