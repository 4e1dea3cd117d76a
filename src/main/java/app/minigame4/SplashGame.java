/*
 * Intro shown before most games: three sprites move in, the player taps one, and its index becomes
 * ServiceConfig.mode. The other sprites are then sent away, the screen fades, and the splash
 * reports with handleEvent(0, 18) so that MinigameManager loads the game. Ids 0, 11, 12, 13 and 15
 * are finished at once and report on the first update. Progress lives in static fields shared by
 * all instances, with phase stepping from 0 to 4 inside addElapsed, and onPress acts only in
 * phases 0 and 1.
 */
package app.minigame4;

import app.economy.CurrencyTracker;
import app.economy.MusicPlayer;
import app.economy.ServiceConfig;
import app.ease.Interpolator;
import app.ease.PointTween;
import app.font.Effects;
import app.geometry2.Point2D;
import app.render.tiles.TileCache;
import app.viewport2.Camera;

public final class SplashGame extends MinigameBase {
    private static Camera[] sprites;
    private static int cellWidth;
    private static int cellHeight;
    private static PointTween[] balls;

    public static Interpolator timer;
    private static int phase;
    private static int stepLength = 768;
    private static short[] spriteIds = new short[]{13321, 13319, 13320, 13322};
    /**
     * Both the starting value of each tween and the target that unchosen tweens are sent back to.
     */
    private static Point2D screenBounds = new Point2D(640, 1504);
    private static boolean initialized = false;
    private static boolean finished;
    private boolean introDone;

    public SplashGame(int gameIndex, int visitType) {
        super(gameIndex, visitType);
        // One-time setup: the cell size used by onPress, plus stepLength halved from 768 to 384 if
        // ServiceConfig.paused is set at the first construction.
        if (!initialized) {
            initialized = true;
            cellWidth = 51;
            cellHeight = 87;
            if (ServiceConfig.paused) {
                stepLength = stepLength / 2;
            }
        }
        // Each instance restarts the timer at 255 with target 0, and phase 0 waits for it to reach
        // 0.
        timer = new Interpolator(255, 20);
        timer.setTarget(0);
        if (gameIndex == 0 || gameIndex == 11 || gameIndex == 12 || gameIndex == 13 || gameIndex == 15) {
            finished = true;
            introDone = true;
        } else {
            phase = 0;
            finished = false;
            MusicPlayer.startTrack(spriteIds.length, spriteIds, 3, 0, 3);
            sprites = new Camera[3];
            balls = new PointTween[3];

            for (int i = 0; i < this.sprites.length; ++i) {
                balls[i] = new PointTween(screenBounds, 30);
                sprites[i] = new Camera(i + 1810);
                sprites[i].intersects(balls[i].getValue());
            }

            this.introDone = true;
            MusicPlayer.switchTrack(1, 0, true, true);
            MusicPlayer.rewind();
        }

        // State 4 activates the splash so that onPress receives taps.
        this.setState(4);
    }

    private void finishIntro() {
        // introDone makes sure handleEvent is sent once; afterwards it stays false, so later
        // updates do nothing here.
        if (this.introDone) {
            MinigameManager.handleEvent(0, 18);
            Effects.releaseRange(1810, 5);
            Effects.releaseRange(1815, 6);
        }

        this.introDone = false;
    }

    public final void addElapsed(int elapsedMs) {
        super.addElapsed(elapsedMs);
        if (finished) {
            this.finishIntro();
        } else {
            timer.advance();

            int i;
            for (i = 0; i < sprites.length; ++i) {
                balls[i].advance();
                sprites[i].intersects(balls[i].getValue());
                sprites[i].finishTransition();
            }

            // Phase 0 falls through to phase 1's break; phase 1 waits for a tap, which sets phase
            // 2 in onPress.
            switch (phase) {
                case 0: // intro anim
                    if (timer.value <= 0) {
                        this.balls[0].setTargets(stepLength, 554);
                        this.balls[1].setTargets(stepLength, 384);
                        this.balls[2].setTargets(stepLength, 214);
                        phase = 1;
                    }
                case 1:
                    break;
                case 2: // switch out animation?
                    // Phase 2 waits for isNotFading to return false and then retargets the timer
                    // to 255. Phase 3 waits for the timer to reach 255, and phase 4 waits for
                    // isNotFading to be false again before finishing.
                    if (!MusicPlayer.isNotFading()) {
                        timer.setTarget(255);
                        this.phase = 3;
                    }
                    break;
                case 3:
                    if (timer.value >= 255) {
                        phase = 4;
                    }
                    break;
                case 4:
                    if (!MusicPlayer.isNotFading()) {
                        this.finishIntro();
                    }
            }
        }
    }

    public final void onPress(int x, int y, int finger) {
        // Only finger 0 or lower counts, only before a choice is made (phases 0 and 1), and only
        // once sprites exist.
        if (finger <= 0 && phase <= 1 && sprites != null) {
            if (phase != 2 && phase != 3) {
                // convert the screen position to tile coordinates
                int tileX = x / cellWidth + TileCache.offsetX;
                // For example, y 200 with cellHeight 87 gives row 2 plus offsetY; x is converted
                // the same way with cellWidth 51, so x 120 gives column 2 plus offsetX.
                int tileY = y / cellHeight + TileCache.offsetY;
                int selected = -1;

                // The first sprite that contains the tile wins.
                for (int i = 0; i < this.sprites.length; ++i) {
                    if (this.sprites[i].contains(tileX, tileY)) {
                        selected = i;
                        break;
                    }
                }

                if (selected >= 0) {
                    MusicPlayer.switchTrack(2, 0, true, true);
                    MusicPlayer.setChannelParam(0, selected);
                    MusicPlayer.rewind();
                    // The tapped index (0 to 2) is later read as ServiceConfig.mode by showResults
                    // and checkAchievements.
                    ServiceConfig.mode = selected;

                    for (int i = 0; i < this.balls.length; ++i) {
                        if (i != selected) {
                            this.balls[i].setTarget(screenBounds);
                        }
                    }

                    phase = 2;
                }
            }
        }
    }

    public final void draw() {
        // Once finished, or in phase 4, only the viewport is applied. Otherwise the backdrop tiles
        // and sprites are drawn, followed by tile 467 using timer.value while it is below 220.
        if (finished || phase == 4) {
            CurrencyTracker.applyViewport(0);
        } else {
            TileCache.drawAt(1813, 640, 384);
            TileCache.drawAt(1814, 640, 384);
            MusicPlayer.pauseTrack();

            for (int i = 0; i < this.sprites.length; ++i) {
                this.sprites[i].drawAtOrigin();
            }

            if (timer.value < 220) {
                TileCache.drawSizedFlip(467, 0, 0, false, 0, timer.value,
                    41943040);
            } else {
                CurrencyTracker.applyViewport(0);
            }
        }
    }

    public final void setState(int s) {
        super.setState(s);
        // States 0 and 7 also skip the music track after the base handling.
        switch (s) {
            case 0:
                MusicPlayer.skipTrack();
                break;
            case 7:
                MusicPlayer.skipTrack();
        }
    }
}
