/*
 * Lays out, animates and draws the heads-up panel: buttons, score, level and time labels, a
 * level-progress gauge, and two sprite players that slide vertically. init positions everything
 * from the TileCache offsets and reads the current stage from ServiceConfig. update runs each
 * frame to advance transitions, follow stage changes and rebuild label strings only when their
 * values change. draw then renders in a fixed layer order. All state is static, so init must come
 * before update, draw and the hit tests.
 */
package app.game.overlay2;

import app.animation.SpritePlayer;
import app.animation3.AnimationPlayer;
import app.ease.Interpolator;
import app.economy.CurrencyTracker;
import app.economy.ServiceConfig;
import app.font.Effects;
import app.font.Screen;
import app.render.tiles.TileCache;
import app.viewport2.Camera;

public final class HudLayer {
    /**
     * Holds the x, y, width and height of the gauge, relative to the TileCache offset; it is
     * halved in place once when ServiceConfig.paused is set.
     */
    private static int[] hudRect = new int[]{64, 24, 148, 22};
    private static SpritePlayer digitSprites;
    private static SpritePlayer iconSprites;
    private static short[] digitIds = new short[]{
        14602, 14602, 14602,
        14602, 14602, 14602,
        14602, 14602, 14602,
        14603
    };
    private static short[] altDigitIds = new short[]{
        14600, 14600, 14600,
        14600, 14600, 14600,
        14600, 14600, 14600,
        14601
    };
    private static boolean panelOpen;
    private static Interpolator slider;
    private static int hiddenPos;
    private static int shownPos;
    private static boolean laidOut = false;
    private static Camera mainButton;
    private static Camera modeButton;
    private static Camera prevButton;
    private static Camera nextButton;
    private static Camera closeButton;
    private static Camera okButton;
    private static Camera topBar;
    private static Camera bottomBar;
    private static int scoreX;
    private static int scoreY;
    private static int levelX;
    private static int levelY;
    private static int timeX;
    private static int timeY;
    private static Interpolator gauge;
    private static String scoreText = "";
    private static String levelText = "";
    private static String timeText = "";
    private static String stageText = "";
    private static String bonusText = "";
    private static String healthText = "";
    /**
     * The -1 starting values differ from any non-negative reading, so the first update builds
     * every label.
     */
    private static int lastScore = -1;
    private static int lastLevel = -1;
    private static int lastTime = -1;
    private static int lastStage = -1;
    private static int lastRank = -1;
    private static int lastHealth = -1;
    private static int cachedLevel;
    private static int rank;

    public static void init() {
        // The laidOut guard stops the in-place halving of hudRect from repeating on later init
        // calls, which would shrink it again each time.
        if (!laidOut) {
            laidOut = true;

            hiddenPos = 1011 - TileCache.offsetY;
            shownPos = 768 - TileCache.offsetY;

            if (ServiceConfig.paused) {
                for (int i = 0; i < hudRect.length; i++) {
                    hudRect[i] /= 2;
                }
            }
        }

        digitSprites = new SpritePlayer(digitIds);
        iconSprites = new SpritePlayer(altDigitIds);
        // The slider starts at the hidden position. setPanelOpen only retargets it when the
        // requested state differs from panelOpen.
        slider = new Interpolator(hiddenPos, 10);
        setPanelOpen(false);

        mainButton = new Camera(4628);
        mainButton.setFocusPosition(TileCache.offsetX, TileCache.offsetY);

        modeButton = new Camera(4719);
        modeButton.setFocusPosition(TileCache.offsetX + 1280 - 122, TileCache.offsetY);
        // modeButton is enabled for guests and okButton for non-guests, which matches the guest
        // checks in hitsModeButton and hitsOkButton.
        modeButton.enabled = ServiceConfig.guest;

        mainButton = new Camera(4628);
        prevButton = new Camera(4603);
        nextButton = new Camera(4602);
        closeButton = new Camera(4601);
        okButton = new Camera(4629);
        topBar = new Camera(4635);
        bottomBar = new Camera(4636);

        int btnX = TileCache.offsetX;
        int btnY = TileCache.offsetY + 82;
        mainButton.setFocusPosition(btnX, btnY);

        // Buttons stack 62 and then 56 pixels apart below btnY. With offsetY 0, btnY is 82, prev
        // sits at 144, next at 200 and close at 256.
        int prevY = btnY + 62;
        prevButton.setFocusPosition(btnX + 43, prevY);

        int nextY = prevY + 56;
        nextButton.setFocusPosition(btnX + 43, nextY);

        int closeY = nextY + 56;
        closeButton.setFocusPosition(btnX + 43, closeY);

        okButton.setFocusPosition(btnX + 172, btnY + 144);
        okButton.enabled = !ServiceConfig.guest;
        topBar.setFocusPosition(TileCache.offsetX, TileCache.offsetY);
        bottomBar.setFocusPosition(TileCache.offsetX, TileCache.offsetY);

        // Labels sit 24 pixels right of the button column and 13 pixels above each button row:
        // scoreY is prevY minus 13, levelY is nextY minus 13 and timeY is closeY minus 13.
        scoreX = btnX + 43 + 24;
        scoreY = btnY + 62 - 13;
        levelX = scoreX;
        levelY = scoreY + 54 + 2;
        timeX = scoreX;
        timeY = scoreY + 112;

        gauge = new Interpolator(0, 15);
        // rank and the gauge target are seeded from the current stage, so update only recomputes
        // them when the stage changes.
        cachedLevel = ServiceConfig.serviceTable.stageInfo.stage;
        rank = CurrencyTracker.levelForExperience(cachedLevel);
        gauge.setTarget(CurrencyTracker.levelProgress(cachedLevel));
    }

    public static void update(int deltaFrames) {
        mainButton.finishTransition();
        closeButton.finishTransition();
        nextButton.finishTransition();
        prevButton.finishTransition();
        okButton.finishTransition();
        iconSprites.advance(deltaFrames);
        digitSprites.advance(deltaFrames);
        topBar.finishTransition();
        bottomBar.finishTransition();
        slider.advance();
        gauge.advance();

        // The slider's animated value is the shared y for both sprite players, which sit at
        // opposite horizontal edges of the screen.
        iconSprites.setPosition(1280 - TileCache.offsetX, slider.value);
        digitSprites.setPosition(TileCache.offsetX, slider.value);
        digitSprites.setFrame(AnimationPlayer.flags[0]);
        iconSprites.setFrame(AnimationPlayer.flags[1]);

        // On a stage change, rank and the gauge target are recomputed. The gauge then eases toward
        // the new target over later advance calls.
        if (cachedLevel != ServiceConfig.serviceTable.stageInfo.stage) {
            cachedLevel = ServiceConfig.serviceTable.stageInfo.stage;
            rank = Math.min(ServiceConfig.serviceTable.levelTable.length - 1,
                    CurrencyTracker.levelForExperience(cachedLevel));
            rank = CurrencyTracker.levelForExperience(cachedLevel);
            gauge.setTarget(CurrencyTracker.levelProgress(cachedLevel));
        }

        // rebuild display strings only when the underlying value changed
        if (lastScore != ServiceConfig.serviceTable.score) {
            scoreText = "" + ServiceConfig.serviceTable.score;
        }
        if (lastLevel != ServiceConfig.serviceTable.level) {
            levelText = "" + ServiceConfig.serviceTable.level;
        }
        if (lastTime != ServiceConfig.serviceTable.time) {
            timeText = "" + ServiceConfig.serviceTable.time;
        }
        if (lastStage != ServiceConfig.serviceTable.stageInfo.stage) {
            stageText = "" + ServiceConfig.serviceTable.stageInfo.stage;
        }
        if (lastRank != rank) {
            bonusText = "" + rank;
        }
        if (lastHealth != ServiceConfig.serviceTable.health) {
            healthText = "" + ServiceConfig.serviceTable.health;
        }

        // Recording the current values after the checks means the next frame compares against this
        // frame's readings.
        lastScore = ServiceConfig.serviceTable.score;
        lastLevel = ServiceConfig.serviceTable.level;
        lastTime = ServiceConfig.serviceTable.time;
        lastStage = ServiceConfig.serviceTable.stageInfo.stage;
        lastRank = rank;
        lastHealth = ServiceConfig.serviceTable.health;

    }

    public static void setPanelOpen(boolean open) {
        // Checking against panelOpen avoids restarting the slider toward a target it is already
        // heading for.
        if (panelOpen != open) {
            if (open) {
                slider.setTarget(shownPos);
            } else {
                slider.setTarget(hiddenPos);
            }
        }
        panelOpen = open;
    }

    public static boolean hitsOkButton(int x, int y) {
        return okButton.contains(x, y) && !ServiceConfig.guest;
    }

    public static void dispose() {
        // Releases image resources through Effects and drops both sprite players; the Camera
        // buttons keep their references.
        Effects.releaseImages(4599, 45);
        digitSprites = null;
        iconSprites = null;
    }

    public static boolean hitsModeButton(int x, int y) {
        return modeButton.contains(x, y) && ServiceConfig.guest;
    }

    public static void draw() {
        TileCache.flush();
        mainButton.drawAtOrigin();
        closeButton.drawAtOrigin();
        nextButton.drawAtOrigin();
        prevButton.drawAtOrigin();
        okButton.drawAtOrigin();
        TileCache.drawSprite(scoreX, scoreY, 215, 36, scoreText, 1, 0, 10, false);
        TileCache.drawSprite(levelX, levelY, 215, 36, levelText, 1, 0, 10, false);
        TileCache.drawSprite(timeX, timeY, 215, 36, timeText, 1, 0, 10, false);

        // gauge.value is scaled so that 65536 fills the full width. With width 148 and value
        // 32768, fillWidth is 74.
        int fillWidth = hudRect[2] * gauge.value / 65536;
        Screen.setColorRgb(0xBFF3);
        // The background bar is drawn first at full width, and the fill is drawn over it at
        // fillWidth; both are offset by TileCache.
        TileCache.drawOverlay(hudRect[0] + TileCache.offsetX, hudRect[1] + TileCache.offsetY,
                hudRect[2], hudRect[3]);
        Screen.setColorRgb(0x5A7D26);
        TileCache.drawOverlay(hudRect[0] + TileCache.offsetX, hudRect[1] + TileCache.offsetY,
                fillWidth, hudRect[3]);
        // topBar and bottomBar are drawn after the gauge so that they overlap it.
        topBar.drawAtOrigin();
        bottomBar.drawAtOrigin();
        Screen.wrapText(71, 18, 142, 66, stageText, 1, 0, 99, true);
        // With a positive rank, the badge is drawn with the rank text. Otherwise the same image
        // goes through the longer overload with no text.
        if (rank > 0) {
            Effects.drawImage(4637, 0, 0);
            Screen.wrapText(0, 14, 64, 64, bonusText, 1, 0, 99, true);
        } else {
            Effects.drawImage(4637, 0, 0, false, 0, 128);
        }
        modeButton.drawAtOrigin();

        // The sliding sprite players are drawn last, on top of everything else.
        iconSprites.drawAtStart();
        digitSprites.drawAtStart();
    }
}
