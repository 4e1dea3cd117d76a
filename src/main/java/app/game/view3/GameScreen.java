package app.game.view3;

import app.anim.curve.EasedValue;
import app.currency.tracking.ActionQueue;
import app.currency.tracking.CurrencyTracker;
import app.currency.tracking.HudCounters;
import app.currency.tracking.MusicPlayer;
import app.currency.tracking.ServiceConfig;
import app.game.view.effect.BridalixGame;
import app.render.ScreenRenderer;
import app.render.TextureManager;
import app.render.cache.SpriteCache;
import app.script.ScriptPlayer;
import app.sprite.AnimatedActor;
import app.view.camera.Viewport;

/**
 * Static HUD screen drawn over the board: backdrop actors, buttons,
 * text labels and the bonus progress bar.
 *
 * <p>{@link #enter} is called from {@link WorldView#init} and
 * {@link #exit} from {@link WorldView#release}. {@code exit} nulls the
 * two backdrop actors; any later call into {@link #update} or
 * {@link #render} would NPE.</p>
 */
public final class GameScreen {

    /**
     * The last* values start at -1, so the first update formats each text unless its value is
     * itself -1; in that case the text stays empty.
     */
    private static int lastPrimary = -1;
    private static int lastSecondary = -1;
    private static int lastTertiary = -1;
    /**
     * enter resets this to -1. update treats any value <= 0 as unseeded and seeds rank and bar
     * from it without playing the cue.
     */
    private static int lastLevel;
    private static int lastRank = -1;

    /**
     * Holds x, y, width and height, offset by SpriteCache.offsetX/offsetY when drawn. The first
     * enter with pendingSync halves it in place, giving 32, 12, 74, 11.
     */
    private static int[] barBounds = { 64, 24, 148, 22 };
    private static int[] scoreSteps = { 300, 500 };

    private static AnimatedActor background;

    private static AnimatedActor overlay;
    private static EasedValue transition;
    /** Current bonus rank. */
    private static int currentRank;
    private static int slideDistance;            // 505 - offsetY
    private static int slideTarget;              // 384 - offsetY
    /** Whether the transition currently heads for {@link #slideTarget}. */
    private static boolean transitionActive;

    private static AnimatedActor panel;

    private static Viewport titleLabel;
    private static Viewport timeLabel;
    private static Viewport scoreLabel;
    private static Viewport countLabel;
    private static Viewport hintLabel;

    /** progress bar animated toward the level-bonus progress. */
    private static EasedValue progressBar;
    private static int lastCount = -1;
    private static AnimatedActor leftButton;
    private static AnimatedActor centerButton;
    private static AnimatedActor rightButton;
    /** Text anchors of the three dataset rows. */
    private static int column, row;
    private static int column2, row2;
    private static int column3, row3;

    /** One-shot setup guard; the first {@link #enter} halves the bar
     *  bounds when {@link ServiceConfig#pendingSync} is set. */
    private static boolean initialized = false;

    /** Texts of the {@link ServiceConfig#dataSet} values and ranks,
     *  re-formatted only when a value changes. */
    private static String levelText = "";
    private static String scoreText = "";
    private static String timeText = "";
    private static String rankText = "";
    private static String bonusText = "";

    private static short[] backgroundFrames = {
        14602, 14602, 14602, 14602, 14602, 14602,
        14602, 14602, 14602, 14603
    };
    private static short[] overlayFrames = {
        16123, 16123, 16123, 16123, 16123, 16123,
        16123, 16123, 16123, 16122
    };

    private static Viewport pauseButton;
    private static Viewport menuButton;
    private static Viewport bonusLabel;
    private static Viewport infoLabel;
    /** Current screen state, set by {@link #setState}. */
    private static int state;

    /**
     * update searches this for the exact bonus value. There is no break, so the last match wins,
     * and a bonus not listed maps to index 0.
     */
    private static int[] rankThresholds = {
        0, 1, 5, 10, 15, 20, 25, 30, 40, 50
    };

    /**
     * Re-arm the screen for a fresh entry. Loads sprite range 4599/45
     * and recreates all actors and viewports.
     */
    public static void enter() {
        // State 0 fails every state-1 hit test and makes render draw the pause branch until
        // setState is called.
        state = 0;
        if (!initialized) {
            initialized = true;
            // These are computed once from offsetY at the first enter; a later change of offsetY
            // does not move them.
            slideDistance = 505 - SpriteCache.offsetY;
            slideTarget = 384 - SpriteCache.offsetY;
            // The array is mutated, so only the initialized guard keeps the halving from repeating
            // on every enter.
            if (ServiceConfig.pendingSync) {
                for (int i = 0; i < barBounds.length; i++) {
                    barBounds[i] = barBounds[i] / 2;
                }
            }
        }
        SpriteCache.loadRange(4599, 45);
        background = new AnimatedActor(backgroundFrames);
        overlay = new AnimatedActor(overlayFrames);
        transition = new EasedValue(slideDistance, 10);
        // This clears a flag that may be left true from an earlier round, so a later
        // setTransition(true) still sets a new target.
        setTransition(false);
        panel = new AnimatedActor((short) 12917);
        panel.setWorldPos(320, 192);
        panel.advance(65536);
        titleLabel = new Viewport(4628);
        countLabel = new Viewport(4603);
        scoreLabel = new Viewport(4602);
        timeLabel = new Viewport(4601);
        pauseButton = new Viewport(4641);
        pauseButton.setPosition(SpriteCache.offsetX, SpriteCache.offsetY);
        menuButton = new Viewport(4729);
        hintLabel = new Viewport(4629);
        bonusLabel = new Viewport(4635);
        infoLabel = new Viewport(4636);
        leftButton = new AnimatedActor((short) 14540);
        leftButton.setTransform(4683);
        // The buttons sit right to left from labelX, one labelSize apart. With labelX 600 and size
        // 40 they land at 520, 560 and 600.
        leftButton.setWorldPos(HudCounters.labelX - HudCounters.labelSize * 2,
            HudCounters.labelY);
        centerButton = new AnimatedActor((short) 14539);
        centerButton.setTransform(4683);
        centerButton.setWorldPos(HudCounters.labelX - HudCounters.labelSize,
            HudCounters.labelY);
        rightButton = new AnimatedActor((short) 14541);
        rightButton.setTransform(4683);
        rightButton.setWorldPos(HudCounters.labelX, HudCounters.labelY);
        // Position the HUD viewports relative to the screen offset.
        int originX = SpriteCache.offsetX;
        // The count, score and time labels sit 30 px apart, at originY + 26, + 56 and + 86.
        int originY = SpriteCache.offsetY + 31;
        titleLabel.setPosition(originX, originY);
        int cursor = originY + 26;
        countLabel.setPosition(originX + 21, cursor);
        cursor += 30;
        scoreLabel.setPosition(originX + 21, cursor);
        cursor += 30;
        timeLabel.setPosition(originX + 21, cursor);
        hintLabel.setPosition(originX + 86, originY + 72);
        // This is fixed at enter. hitsPlayButton reads loggedIn again on each touch.
        hintLabel.visible = !ServiceConfig.loggedIn;
        bonusLabel.setPosition(SpriteCache.offsetX, SpriteCache.offsetY);
        infoLabel.setPosition(SpriteCache.offsetX, SpriteCache.offsetY);
        // Compute the three in-round text row anchors.
        int labelX = SpriteCache.offsetX + 480;
        int labelY = SpriteCache.offsetY + 56 + 0;
        int startX = originX + 21;
        column = startX + 12;
        // The text rows sit 7 px above their labels, at originY + 19, + 49 and + 79. The column is
        // 12 px right of the labels, at originX + 33.
        row = originY + 26 - 7;
        column2 = column;
        row2 = row + 28 + 2;
        column3 = column;
        row3 = row + 60;
        // Position the menu button relative to its own size.
        menuButton.setPosition(labelX - (int) (menuButton.getTarget().x * 0.75F),
            labelY + (int) (menuButton.getTarget().y * 0.8F));
        // Reset the progress state.
        progressBar = new EasedValue(0, 15);
        // With -1 here, the next update seeds rank and bar silently instead of treating entry as a
        // level change.
        lastLevel = -1;
        currentRank = 0;
        leftButton.visible = false;
        leftButton.setTarget(0, 0);
    }

    /** Slides the transition toward its shown ({@code true}) or hidden
     *  position; only a change of the flag sets a new target. */
    public static void setTransition(boolean on) {
        // Only a change of the flag sets a target, so repeating the same call does not restart the
        // ease.
        if (transitionActive != on) {
            transition.setTarget(on ? slideTarget : slideDistance);
        }
        transitionActive = on;
    }

    /**
     * Advance one frame. Propagates the tick to every actor + the
     * surrounding viewports, plus drives the bonus progress bar.
     */
    public static void update(int dtMillis) {
        titleLabel.commitSelection();
        timeLabel.commitSelection();
        scoreLabel.commitSelection();
        countLabel.commitSelection();
        hintLabel.commitSelection();
        leftButton.advance(dtMillis);
        rightButton.advance(dtMillis);
        centerButton.advance(dtMillis);
        overlay.advance(dtMillis);
        background.advance(dtMillis);
        bonusLabel.commitSelection();
        infoLabel.commitSelection();
        // Stepping happens before the backdrops read transition.value, so they move by this
        // frame's value.
        transition.step();
        progressBar.step();
        panel.advance(dtMillis);
        // Slide both backdrops with the transition.
        overlay.setWorldPos(640 - SpriteCache.offsetX, transition.value);
        background.setWorldPos(SpriteCache.offsetX, transition.value);
        // The backdrop frame sets follow script counters 0 and 4.
        background.switchFrameSet(ScriptPlayer.counters[0]);
        overlay.switchFrameSet(ScriptPlayer.counters[4]);
        // When the level rises into a higher bonus rank, play the
        // cue and restart the panel animation.
        if (BridalixGame.board != null && BridalixGame.level != null) {
            int levelIndex = BridalixGame.level.score;
            // The clamp keeps the bonus within the board entries: 12 with 10 entries gives 9. With
            // no entries the bonus is -1.
            int bonus = Math.min(BridalixGame.board.levels.length - 1,
                CurrencyTracker.getBonusLevel(levelIndex));
            // lastLevel is -1 after init, so the first update only seeds rank and bar silently.
            if (lastLevel < 0) {
                lastLevel = levelIndex;
                currentRank = bonus;
                progressBar.setTarget(CurrencyTracker.getBonusProgress(lastLevel));
            }
            // Level changed since last frame?
            if (lastLevel != levelIndex) {
                lastLevel = levelIndex;
                // The cue plays only on a rise in rank; a drop just updates the rank and the bar.
                if (bonus > currentRank) {
                    MusicPlayer.switchTrack(17, 0, true, true);
                    int rankIndex = 0;
                    for (int idx = 0; idx < rankThresholds.length; idx++) {
                        if (bonus == rankThresholds[idx]) {
                            rankIndex = idx;
                        }
                    }
                    MusicPlayer.setChannelParam(0, rankIndex);
                    MusicPlayer.stopAll();
                    ActionQueue.scheduleWithDefault(1303);
                    panel.setFrameIndex(0);
                }
                currentRank = bonus;
                progressBar.setTarget(CurrencyTracker.getBonusProgress(lastLevel));
                // This overwrites the clamped bonus from two lines up, so currentRank keeps the
                // unclamped getBonusLevel value; the clamped one only decides the cue.
                currentRank = CurrencyTracker.getBonusLevel(lastLevel);
            }
        }
        // Re-format the texts whose values changed.
        if (lastPrimary != ServiceConfig.dataSet.currentCrowns) {
            levelText = "" + ServiceConfig.dataSet.currentCrowns;
        }
        if (lastSecondary != ServiceConfig.dataSet.currentRubies) {
            scoreText = "" + ServiceConfig.dataSet.currentRubies;
        }
        if (lastTertiary != ServiceConfig.dataSet.currentSapphires) {
            timeText = "" + ServiceConfig.dataSet.currentSapphires;
        }
        if (BridalixGame.level != null && lastRank != BridalixGame.level.score) {
            rankText = "" + BridalixGame.level.score;
        }
        if (lastCount != currentRank) {
            bonusText = "" + currentRank;
        }
        // These are stored after the comparisons, so the next frame compares against this frame's
        // values.
        lastPrimary = ServiceConfig.dataSet.currentCrowns;
        lastSecondary = ServiceConfig.dataSet.currentRubies;
        lastTertiary = ServiceConfig.dataSet.currentSapphires;
        if (BridalixGame.level != null) {
            lastRank = BridalixGame.level.score;
        }
        lastCount = currentRank;
    }

    /**
     * Hit-test on the hint label.
     *
     * @param x screen-X
     * @param y screen-Y
     * @return {@code true} when the touch falls inside {@link #hintLabel},
     *         the user is not logged in and the state is 1.
     */
    public static boolean hitsPlayButton(int x, int y) {
        return hintLabel.containsPoint(x, y) && (!ServiceConfig.loggedIn) && state == 1;
    }

    /**
     * Tear down the persistent HUD. Releases sprite range 4599/45 and
     * nulls the two backdrop actors.
     */
    public static void exit() {
        TextureManager.releaseSpriteRange(4599, 45);
        background = null;
        overlay = null;
    }

    /** Sets the screen state. */
    public static void setState(int newState) {
        state = newState;
    }

    /**
     * Hit-test on the center button, active in state 1.
     */
    public static boolean hitsLeftButton(int x, int y) {
        return centerButton.containsPoint(x, y) && state == 1;
    }

    /**
     * Render the current frame: the full HUD in state 1, otherwise the
     * pause button with the stage score.
     */
    public static void render() {
        // Render re-formats level, score and time texts itself before drawing, and also stores the
        // last* values.
        SpriteCache.initialize();
        if (state == 1) {
            titleLabel.renderHome();
            timeLabel.renderHome();
            scoreLabel.renderHome();
            countLabel.renderHome();
            hintLabel.renderHome();
            if (lastPrimary != ServiceConfig.dataSet.currentCrowns) {
                levelText = "" + ServiceConfig.dataSet.currentCrowns;
            }
            if (lastSecondary != ServiceConfig.dataSet.currentRubies) {
                scoreText = "" + ServiceConfig.dataSet.currentRubies;
            }
            if (lastTertiary != ServiceConfig.dataSet.currentSapphires) {
                timeText = "" + ServiceConfig.dataSet.currentSapphires;
            }
            ScreenRenderer.drawWrappedText(column, row, 108, 18, levelText, 1, 0, 10, false);
            ScreenRenderer.drawWrappedText(column2, row2, 108, 18, scoreText, 1, 0, 10, false);
            lastPrimary = ServiceConfig.dataSet.currentCrowns;
            lastSecondary = ServiceConfig.dataSet.currentRubies;
            lastTertiary = ServiceConfig.dataSet.currentSapphires;
            ScreenRenderer.drawWrappedText(column2, row2, 108, 18, scoreText, 1, 0, 10, false);
            ScreenRenderer.drawWrappedText(column3, row3, 108, 18, timeText, 1, 0, 10, false);
            // Progress value is 16.16 fixed point.
            int fillWidth = barBounds[2] * progressBar.value / 65536;
            // The full-width track is drawn first and the fill is drawn over it in the second
            // colour.
            ScreenRenderer.setColorRgb(49139);
            SpriteCache.drawRegion(barBounds[0] + SpriteCache.offsetX, barBounds[1]
                + SpriteCache.offsetY, barBounds[2], barBounds[3]);
            ScreenRenderer.setColorRgb(5930278);
            SpriteCache.drawRegion(barBounds[0] + SpriteCache.offsetX, barBounds[1]
                + SpriteCache.offsetY, fillWidth, barBounds[3]);
            bonusLabel.renderHome();
            infoLabel.renderHome();
            // This shows -1 until update has seen a non-null board and level.
            ScreenRenderer.drawWrappedText(36, 10, 72, 34, "" + lastLevel, 1, 0, 99, true);
            // Rank 0 draws sprite 4640 through drawSpriteFlippedAlpha with no number.
            if (currentRank > 0) {
                TextureManager.drawSprite(4640, 0, 0);
                ScreenRenderer.drawWrappedText(0, 8, 35, 35, "" + currentRank, 1, 0, 99, true);
            } else {
                TextureManager.drawSpriteFlippedAlpha(4640, 0, 0, false, 0, 128);
            }
            menuButton.renderHome();
            leftButton.drawAtOrigin();
            centerButton.drawAtOrigin();
        } else {
            rightButton.drawAtOrigin();
            pauseButton.renderHome();
            int sx = pauseButton.getTarget().x;
            int sy = pauseButton.getTarget().y;
            // The score text is inset 3.5% of the width and 40% of the height: a 200 x 50 target
            // gives 7 and 20.
            ScreenRenderer.drawWrappedText(
                pauseButton.getPosition().x + (int) (sx * 0.035F),
                pauseButton.getPosition().y + (int) (sy * 0.4F),
                sx, sy, "" + BridalixGame.getStageScore(), 1, 0, 99, true);
            // Outside state 1 the menu button is drawn only in debug mode, matching
            // hitsMenuButton.
            if (ServiceConfig.debugMode) {
                menuButton.renderHome();
            }
        }
        // Drawn last, so these land on top of the HUD.
        background.drawAtOrigin();
        overlay.drawAtOrigin();
        panel.drawAtOrigin();
    }

    /**
     * Hit-test on the menu button.
     *
     * <p>In {@link ServiceConfig#debugMode debug mode} only the point is
     * tested; otherwise the state must also be 1.</p>
     */
    public static boolean hitsMenuButton(int x, int y) {
        if (ServiceConfig.debugMode) {
            return menuButton.containsPoint(x, y);
        }
        return menuButton.containsPoint(x, y) && state == 1;
    }

    /**
     * Hit-test on the right button, active in states 3 and 2.
     */
    public static boolean hitsRightButton(int x, int y) {
        // rightButton is drawn in every state but 1, yet it takes hits only in states 2 and 3.
        return rightButton.containsPoint(x, y) && (state == 3 || state == 2);
    }
}
