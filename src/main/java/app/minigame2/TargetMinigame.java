/*
 * Runs the intro shown before a minigame. Three target sprites move in once the fader falls to 0,
 * the player taps one, and its index, 0 to 2, is stored in ServerConfig.retries, which
 * MinigameBase.reportScore and MinigameManager.checkAchievements later read. Phase 0 waits for the
 * fade, 1 awaits a tap, 2 waits for music, 3 fades out, and 4 waits for music and then hands off
 * through MinigameManager.handleEvent(0, 18). Most state is static, so each new instance replaces
 * the previous one's targets and fader.
 */
package app.minigame2;

import app.core.state.CurrencyLedger;
import app.core.state.MusicSequencer;
import app.core.state.ServerConfig;
import app.geom2.Vector2i;
import app.graphics.Effects;
import app.interpolation.Interpolator;
import app.interpolation.PointInterpolator;
import app.viewport.Viewport;
import game.fog.FogGrid;

public final class TargetMinigame extends MinigameBase {
    private static int scrollSpeed = 768;
    public static Interpolator fader;
    private static int cellWidth;
    private static int cellHeight;
    private static int phase;
    private static boolean noTargets;
    private static Viewport[] targets;
    private static PointInterpolator[] targetSprites;
    private static Vector2i screenSize = new Vector2i(480, 1080);
    private static short[] soundIds = {(short) 13321, (short) 13319, (short) 13320, (short) 13322};
    private boolean introPending;
    private static boolean initialized = false;

    public TargetMinigame(int level, int sessionNumber) {
        super(level, sessionNumber);
        // The cell size and scroll speed are set only once, guarded by initialized. With the
        // tutorial done, scrollSpeed is halved from 768 to 384, and later instances keep that
        // value.
        if (!initialized) {
            initialized = true;
            cellWidth = 68;
            cellHeight = 121;
            if (ServerConfig.tutorialDone) {
                scrollSpeed /= 2;
            }
        }
        fader = new Interpolator(255, 20);
        fader.setTarget(0);
        // Of these levels, only 15 arrives from MinigameManager.startGame, which handles 0, 11, 12
        // and 13 without this intro; these levels hand off on the first update.
        if (level == 0 || level == 11 || level == 12 || level == 13 || level == 15) {
            noTargets = true;
            introPending = true;
        } else {
            phase = 0;
            noTargets = false;
            MusicSequencer.startSequence(soundIds.length, soundIds, 3, 0, 3);
            targets = new Viewport[3];
            targetSprites = new PointInterpolator[3];
            for (int i = 0; i < targets.length; i++) {
                targetSprites[i] = new PointInterpolator(screenSize, 30);
                // Target i uses viewport id 1810 plus i and starts at the screenSize point.
                targets[i] = new Viewport(1810 + i);
                targets[i].setFrame(targetSprites[i].current());
            }
            introPending = true;
            MusicSequencer.switchTrack(1, 0, true, true);
            MusicSequencer.stopMusic();
        }
        onMessage(4);
    }

    /**
     * Sends the hand-off event only the first time, since introPending is cleared afterwards.
     */
    private void playIntro() {
        if (introPending) {
            MinigameManager.handleEvent(0, 18);
            Effects.trigger(1810, 5);
            Effects.trigger(1815, 6);
        }
        introPending = false;
    }

    @Override
    public final void update(int delta) {
        super.update(delta);
        if (noTargets) {
            playIntro();
            return;
        }
        fader.advance();
        for (int i = 0; i < targets.length; i++) {
            targetSprites[i].advance();
            targets[i].setFrame(targetSprites[i].current());
            targets[i].advance();
        }
        switch (phase) {
            case 0:
                // Once the fade reaches 0, the sprites head toward (scrollSpeed, 554),
                // (scrollSpeed, 384) and (scrollSpeed, 214). Phase 1 has no case here and waits
                // for onTouch.
                if (fader.value <= 0) {
                    targetSprites[0].setTargets(scrollSpeed, 554);
                    targetSprites[1].setTargets(scrollSpeed, 384);
                    targetSprites[2].setTargets(scrollSpeed, 214);
                    phase = 1;
                    return;
                }
                return;
            case 2:
                if (!MusicSequencer.isActive()) {
                    fader.setTarget(255);
                    phase = 3;
                    return;
                }
                return;
            case 3:
                if (fader.value >= 255) {
                    phase = 4;
                    return;
                }
                return;
            case 4:
                if (!MusicSequencer.isActive()) {
                    playIntro();
                    return;
                }
                return;
            default:
                return;
        }
    }

    @Override
    public final void onTouch(int x, int y, int action) {
        // Only a press, action 0 or below, during phase 0 or 1 counts.
        if (action <= 0 && phase <= 1 && targets != null && phase != 2 && phase != 3) {
            // Pixel coordinates become cells offset by the FogGrid origin: x 340, y 242 gives cell
            // 5, 2 plus the origin.
            int tx = (x / cellWidth) + FogGrid.originX;
            int ty = (y / cellHeight) + FogGrid.originY;
            int hit = -1;
            int i = 0;
            while (true) {
                if (i >= targets.length) {
                    break;
                } else if (targets[i].containsPoint(tx, ty)) {
                    hit = i;
                    break;
                } else {
                    i++;
                }
            }
            // The first target containing the cell wins. The other targets return to screenSize,
            // and phase 2 waits for MusicSequencer to go inactive.
            if (hit >= 0) {
                MusicSequencer.switchTrack(2, 0, true, true);
                MusicSequencer.setCurrentVolume(0, hit);
                MusicSequencer.stopMusic();
                ServerConfig.retries = hit;
                for (int i2 = 0; i2 < targetSprites.length; i2++) {
                    if (i2 != hit) {
                        targetSprites[i2].setTarget(screenSize);
                    }
                }
                phase = 2;
            }
        }
    }

    @Override
    public final void draw() {
        if (noTargets || phase == 4) {
            CurrencyLedger.clearScreen(0);
            return;
        }
        FogGrid.drawAt(1813, 640, 384);
        FogGrid.drawAt(1814, 640, 384);
        MusicSequencer.pauseCurrent();
        for (int i = 0; i < targets.length; i++) {
            targets[i].drawCurrent();
        }
        // The fade overlay is drawn while fader is below 220; from 220 up, the screen is simply
        // cleared.
        if (fader.value < 220) {
            FogGrid.drawWithSizeEffect(467, 0, 0, false, 0, fader.value, 1920 << 14);
        } else {
            CurrencyLedger.clearScreen(0);
        }
    }

    @Override
    public final void onMessage(int message) {
        super.onMessage(message);
        switch (message) {
            // Ending messages 0 and 7 return music to main.
            case 0:
            case 7:
                MusicSequencer.returnToMain();
                return;
            default:
                return;
        }
    }
}
