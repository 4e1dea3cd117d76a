/*
 * Builds, animates and draws the main HUD: a frame and an overlay that slide vertically between
 * two levels, icon sprites, three service values, the score, a progress bar and a level number
 * worked out from elapsed play time. init creates every sprite and fixes positions from the tile
 * offsets. update advances the sprites, follows elapsed time to raise the level and react to
 * level-ups, and rebuilds text only when a watched value changes. draw paints the layers from back
 * to front, the isOver methods hit-test input, and release unlocks the tile range that init
 * locked.
 */
package app.scene.overlay;

import app.animation.SpritePlayer;
import app.animation3.AnimationPlayer;
import app.economy.CommandQueue;
import app.economy.FloatingTextLayer;
import app.economy.MusicPlayer;
import app.economy.ServiceConfig;
import app.ease.Interpolator;
import app.font.Effects;
import app.font.Screen;
import app.render.tiles.TileCache;
import app.viewport2.Camera;
import app.zoo.attraction.GameWorld;
import app.economy.CurrencyTracker;

public final class HudScreen {

    private static int textY1;
    private static int textY2;
    private static int textX1;
    private static int textY3;
    private static int textX2;
    private static int textX3;
    private static int onLevel;
    private static boolean initialized = false;
    private static boolean progressReversed;
    private static int lastLevel = -1;
    /**
     * The level last reached; the level-up check compares against it and timeText shows it.
     */
    private static int lastMin;
    /**
     * These caches start at -1, so the first update builds the value texts unless a value is
     * itself -1.
     */
    private static int lastVolumeA = -1;
    private static int lastVolumeB = -1;
    private static int lastVolumeC = -1;
    private static int lastScore = -1;
    private static int lastLevelShown = -1;
    private static String valueText1 = "";
    private static String valueText2 = "";
    private static String valueText3 = "";
    private static String scoreText = "";
    private static SpritePlayer dialogFrame;
    private static String timeText = "";
    private static SpritePlayer leftPanel;
    private static SpritePlayer rightPanel;
    private static Interpolator scoreBar;
    private static SpritePlayer soundToggle;
    private static Camera topIcon;
    private static Camera upperIcon;
    private static Camera cornerLeft;
    private static SpritePlayer overlayFrame;
    private static Interpolator progressBar;
    private static SpritePlayer mainFrame;
    private static Camera sideButton;
    private static Camera leftArrow;
    private static short[] toggleIds = new short[]{
        (short) 14542, (short) 14543
    };
    private static int offLevel;
    private static short[] frameIds = new short[]{
        (short) 14602, (short) 14602, (short) 14602, (short) 14602, (short) 14602, (short) 14602, (short) 14602, (short) 14602, (short) 14602, (short) 14603
    };
    private static short[] overlayIds = new short[]{
        (short) 14600, (short) 14600, (short) 14600, (short) 14600, (short) 14600, (short) 14600, (short) 14600, (short) 14600, (short) 14600, (short) 14601
    };
    /**
     * Levels that map to a music channel step, where the step is the index of the matching entry;
     * level 10, for example, gives step 3.
     */
    private static int[] levelSteps = new int[]{
        0, 1, 5, 10, 15, 20, 25, 30, 40, 50
    };
    private static Camera lowerIcon;
    private static Camera rightArrow;
    private static Camera frameSprite;
    private static Camera cornerRight;
    private static int offIndex = 0;
    private static int onIndex = 1;
    /**
     * Bar x, y, width and height relative to the tile offsets; when paused they are halved once,
     * to 32, 12, 74 and 11.
     */
    private static int[] barBounds = new int[]{
        64, 24, 148, 22
    };

    public static void init() {
        if (!initialized) {
            initialized = true;
            // The two vertical targets for the sliding frames are fixed from the tile offset on
            // the first init only.
            offLevel = 1011 - TileCache.offsetY;
            onLevel = 768 - TileCache.offsetY;

            if (ServiceConfig.paused) {
                for (int i = 0; i < barBounds.length; i++) {
                    barBounds[i] /= 2;
                }
            }
        }
        // Locks the same id range that release later unlocks through Effects.
        TileCache.lockRange(4599, 45);
        mainFrame = new SpritePlayer(frameIds);
        overlayFrame = new SpritePlayer(overlayIds);

        // The new bar starts at offLevel; the call below retargets it to offLevel only when an
        // earlier use left the flag true.
        progressBar = new Interpolator(offLevel, 10);
        setProgressReversed(false);

        dialogFrame = new SpritePlayer((short) 12918);
        dialogFrame.setPosition(640, 384);
        dialogFrame.advance(65536);

        frameSprite = new Camera(4628);
        topIcon = new Camera(4603);
        lowerIcon = new Camera(4602);
        upperIcon = new Camera(4601);
        sideButton = new Camera(4629);
        cornerLeft = new Camera(4635);
        cornerRight = new Camera(4636);
        leftArrow = new Camera(4691);
        rightArrow = new Camera(4692);

        leftPanel = new SpritePlayer((short) 14540);
        leftPanel.setFromPacked(4683);
        leftPanel.setPosition(FloatingTextLayer.hudX - FloatingTextLayer.hudSpacing * 2, FloatingTextLayer.hudY);

        rightPanel = new SpritePlayer((short) 14539);
        rightPanel.setFromPacked(4683);
        rightPanel.setPosition(FloatingTextLayer.hudX - FloatingTextLayer.hudSpacing, FloatingTextLayer.hudY);

        int centerX = TileCache.offsetX;
        int centerY = TileCache.offsetY + 62;
        frameSprite.setFocusPosition(centerX, centerY);
        // The icons stack 56 apart under the frame, and the text rows at textY1, textY1 + 56 and
        // textY1 + 112 line up with them.
        topIcon.setFocusPosition(centerX + 43, centerY + 51);
        lowerIcon.setFocusPosition(centerX + 43, centerY + 51 + 56);
        upperIcon.setFocusPosition(centerX + 43, centerY + 51 + 56 + 56);
        sideButton.setFocusPosition(centerX + 172, centerY + 144);
        // Guests get a disabled side button, and isOverSideButton checks the same flag.
        sideButton.enabled = !ServiceConfig.guest;
        cornerLeft.setFocusPosition(TileCache.offsetX, TileCache.offsetY);
        cornerRight.setFocusPosition(TileCache.offsetX, TileCache.offsetY);

        int cornerX = TileCache.offsetX + 1280;
        int cornerY = TileCache.offsetY + 110;
        leftArrow.setFocusPosition(cornerX - 45, cornerY);
        rightArrow.setFocusPosition(cornerX, cornerY);

        // With tile offsets (0, 0), text starts at x 67 and y 100: centerY is 62, plus 51, minus
        // 13.
        textX1 = centerX + 43 + 24;
        textY1 = centerY + 51 - 13;
        textX2 = textX1;
        textY2 = textY1 + 54 + 2;
        textX3 = textX1;
        textY3 = textY1 + 112;

        soundToggle = new SpritePlayer(toggleIds);
        soundToggle.setFrame(offIndex);
        soundToggle.setFromPacked(4732);
        soundToggle.setPosition(centerX + 43, centerY + 238);

        scoreBar = new Interpolator(0, 15);
        if (!ServiceConfig.loggedIn) {
            leftPanel.visible = false;
            leftPanel.setTarget(0, 0);
        }
        if (!ServiceConfig.showTips) {
            soundToggle.visible = false;
            soundToggle.setTarget(0, 0);
        }
    }

    public static void update(int deltaTime) {
        frameSprite.finishTransition();
        sideButton.finishTransition();
        lowerIcon.finishTransition();
        topIcon.finishTransition();
        upperIcon.finishTransition();
        leftArrow.finishTransition();
        rightArrow.finishTransition();
        cornerLeft.finishTransition();
        cornerRight.finishTransition();
        leftPanel.advance(deltaTime);
        rightPanel.advance(deltaTime);
        overlayFrame.advance(deltaTime);
        mainFrame.advance(deltaTime);
        dialogFrame.advance(deltaTime);
        soundToggle.advance(deltaTime);

        // Both interpolators step once per update whatever the deltaTime, and the frames follow
        // progressBar's current value vertically.
        progressBar.advance();
        scoreBar.advance();

        overlayFrame.setPosition(1280 - TileCache.offsetX, progressBar.value);
        mainFrame.setPosition(TileCache.offsetX, progressBar.value);
        mainFrame.setFrame(AnimationPlayer.flags[0]);
        if (GameWorld.levelData != null && GameWorld.zoo != null) {
            int seconds = GameWorld.getElapsedSeconds();
            // The level is capped at the last rank-threshold index, so with four thresholds it
            // never goes above 3.
            int levelIndex = GameWorld.levelData.rankThresholds.length - 1;
            int newLevel = Math.min(levelIndex, CurrencyTracker.levelForTime(seconds));
            // lastLevel holds elapsed seconds. It starts at -1, not yet seeded, so the bar target
            // is set without triggering the level-up branch.
            if (lastLevel < 0) {
                lastLevel = seconds;
                lastMin = newLevel;
                scoreBar.setTarget(CurrencyTracker.progressForTime(lastLevel));
            }

            // This work runs only when the elapsed second changes, so a stalled clock skips the
            // music and bar updates.
            if (lastLevel != seconds) {
                lastLevel = seconds;
                if (newLevel > lastMin) {
                    MusicPlayer.switchTrack(5, 0, true, true);
                    int step = 0;
                    // Takes the last matching index; step stays 0 for a level that is not in
                    // levelSteps, such as 7.
                    for (int i = 0; i < levelSteps.length; i++) {
                        if (newLevel == levelSteps[i]) {
                            step = i;
                        }
                    }
                    MusicPlayer.setChannelParam(0, step);
                    MusicPlayer.rewind();
                    CommandQueue.releaseSlot(1303);
                    dialogFrame.setOpacity(0);
                }
                lastMin = newLevel;
                scoreBar.setTarget(CurrencyTracker.progressForTime(lastLevel));
                // lastMin ends up as the uncapped level for the stored seconds, and the next
                // comparison and timeText both use that value.
                lastMin = CurrencyTracker.levelForTime(lastLevel);
            }
        }
        // Each text is rebuilt only when its source differs from the cached value, which avoids
        // building a string every frame.
        if (lastVolumeA != ServiceConfig.serviceTable.valueA) {
            valueText1 = ServiceConfig.serviceTable.valueA + "";
        }
        if (lastVolumeB != ServiceConfig.serviceTable.valueB) {
            valueText2 = ServiceConfig.serviceTable.valueB + "";
        }
        if (lastVolumeC != ServiceConfig.serviceTable.valueC) {
            valueText3 = ServiceConfig.serviceTable.valueC + "";
        }
        if (GameWorld.zoo != null && lastScore != GameWorld.zoo.zooState.score) {
            scoreText = GameWorld.zoo.zooState.score + "";
        }
        if (lastLevelShown != lastMin) {
            timeText = lastMin + "";
        }
        lastVolumeA = ServiceConfig.serviceTable.valueA;
        lastVolumeB = ServiceConfig.serviceTable.valueB;
        lastVolumeC = ServiceConfig.serviceTable.valueC;
        lastScore = ServiceConfig.serviceTable.checkinService.id;
        if (GameWorld.zoo != null) {
            lastScore = GameWorld.zoo.zooState.score;
        }
        lastLevelShown = lastMin;
    }

    /**
     * true shows frame onIndex (1) of the two toggle ids, and false shows frame offIndex (0).
     */
    public static void setSoundOn(boolean value) {
        if (value) {
            soundToggle.setFrame(onIndex);
        } else {
            soundToggle.setFrame(offIndex);
        }
    }

    public static boolean isOverSideButton(int x, int y) {
        // Also requires a user who is not a guest, matching the enabled flag set in init.
        return sideButton.contains(x, y) && !ServiceConfig.guest;
    }

    /**
     * Only the two frames are dropped; the other sprites keep their objects until the next init
     * replaces them.
     */
    public static void release() {
        Effects.unlockRange(4599, 45);
        mainFrame = null;
        overlayFrame = null;
    }

    public static void setProgressReversed(boolean value) {
        if (progressReversed != value) {
            // The target changes only on a real flip: true sends the frames toward onLevel, and
            // false sends them toward offLevel.
            if (value) {
                progressBar.setTarget(onLevel);
            } else {
                progressBar.setTarget(offLevel);
            }
        }
        progressReversed = value;
    }

    public static boolean isOverLeftArrow(int x, int y) {
        return leftArrow.contains(x, y);
    }

    public static void draw() {
        // Layers paint in call order, so later ones cover earlier ones, and the dialog frame,
        // drawn last, sits on top.
        TileCache.flush();
        frameSprite.drawAtOrigin();
        upperIcon.drawAtOrigin();
        lowerIcon.drawAtOrigin();
        topIcon.drawAtOrigin();
        sideButton.drawAtOrigin();

        TileCache.drawSprite(textX1, textY1, 215, 36, valueText1, 1, 0, 10, false);
        TileCache.drawSprite(textX2, textY2, 215, 36, valueText2, 1, 0, 10, false);
        TileCache.drawSprite(textX3, textY3, 215, 36, valueText3, 1, 0, 10, false);

        // scoreBar.value is treated as a fraction in which 65536 means full, so a value of 32768
        // fills 74 of 148 pixels.
        int filled = (int) ((float) barBounds[2] * scoreBar.value / 65536.0F);
        Screen.setColorRgb(49139);
        // The full-width background is drawn first, then the filled part over it in a second
        // colour.
        TileCache.drawOverlay(barBounds[0] + TileCache.offsetX, barBounds[1] + TileCache.offsetY, barBounds[2], barBounds[3]);
        Screen.setColorRgb(5930278);
        TileCache.drawOverlay(barBounds[0] + TileCache.offsetX, barBounds[1] + TileCache.offsetY, filled, barBounds[3]);
        cornerLeft.drawAtOrigin();
        cornerRight.drawAtOrigin();

        Screen.wrapText(71, 18, 142, 66, scoreText, 1, 0, 99, true);
        // A level above zero shows the image together with the level number; at zero the image is
        // drawn through the longer overload and no number appears.
        if (lastMin > 0) {
            Effects.drawImage(4639, 0, 0);
            Screen.wrapText(0, 14, 64, 64, timeText, 1, 0, 99, true);
        } else {
            Effects.drawImage(4639, 0, 0, false, 0, 128);
        }

        mainFrame.drawAtStart();
        leftArrow.drawAtOrigin();
        rightArrow.drawAtOrigin();

        leftPanel.drawAtStart();
        soundToggle.drawAtStart();
        rightPanel.drawAtStart();
        dialogFrame.drawAtStart();
    }

    public static boolean isOverRightArrow(int x, int y) {
        return rightArrow.contains(x, y);
    }

    public static boolean isOverLeftPanel(int x, int y) {
        return leftPanel.contains(x, y);
    }

    public static boolean isOverSoundToggle(int x, int y) {
        return soundToggle.contains(x, y);
    }

    public static boolean isOverRightPanel(int x, int y) {
        return rightPanel.contains(x, y);
    }
}
