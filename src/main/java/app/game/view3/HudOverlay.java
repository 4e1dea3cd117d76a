/*
 * Static HUD layer made of a title sprite, a panel, a footer at the panel's position and a set of
 * particle sprites, all created by init. update advances every sprite and uses two timers to
 * switch the panel or title now and then to a random alternate frame set, returning it to
 * STATE_NORMAL once that set finishes; it also tracks the level's countdown. draw renders the
 * sprites and writes the countdown or a fixed string beside the title. init must run before any
 * other method, since each one uses the sprites it creates; setMode shows or hides the panel and
 * title and switches the particles' frame set.
 */
package app.game.view3;

import app.currency.tracking.ActionQueue;
import app.currency.tracking.CurrencyTracker;
import app.currency.tracking.MersenneTwister;
import app.currency.tracking.ServiceConfig;
import app.game.view.effect.BridalixGame;
import app.geometry.Point;
import app.render.cache.SpriteCache;
import app.sprite.AnimatedActor;
import app.util.StringTable;

public final class HudOverlay {

    /**
     * Guards only the one-time halving of the position fields; the sprites themselves are
     * recreated on every init call.
     */
    private static boolean loaded = false;

    public static void init() {

        if (!loaded) {
            loaded = true;
            // The halving is integer division done once, so repeated init calls do not shrink
            // positions again; for example titleX 461 becomes 230.
            if (ServiceConfig.pendingSync) {
                titleX /= 2;
                titleY /= 2;
                panelX /= 2;
                panelY /= 2;
                particleMinY /= 2;
                particleMaxY /= 2;
                particleMaxX /= 2;
            }
        }
        buffer = new Point();
        titleSprite = new AnimatedActor(titleFrames);
        // Positions are offsets from the board corner given by WorldView.screenWidth and
        // boardHeight.
        titleSprite.setWorldPos(titleX + WorldView.screenWidth, titleY + WorldView.screenHeight);
        titleSprite.setTransform(7978);
        panel = new AnimatedActor(panelFrames);
        panel.setWorldPos(panelX + WorldView.screenWidth, panelY + WorldView.screenHeight);
        panel.setTransform(4495);
        footer = new AnimatedActor((short)16238);
        footer.setWorldPos(panel.getWorldPos());
        footer.setTransform(4495);
        particles = new AnimatedActor[PARTICLE_COUNT];
        for (int i = 0; i < particles.length; ++i) {
            particles[i] = new AnimatedActor(particleFrames);
            // Particles spread across x 0..particleMaxX with no screenWidth offset and across the
            // particle y band shifted by screenHeight, each starting at a random frame.
            particles[i].setWorldPos(MersenneTwister.nextRange(0, particleMaxX), MersenneTwister.nextRange(particleMinY, particleMaxY) + WorldView.screenHeight);
            particles[i].switchFrameSet(ANIM_ACTIVE);
            particles[i].setFrameIndex(MersenneTwister.nextRange(0, 1000));
        }
    }

    public static void clear() {
    }

    public static void update(int dt) {
        panelTimer += dt;
        titleTimer += dt;
        titleSprite.advance(dt);
        panel.advance(dt);
        footer.advance(dt);
        for (int i = 0; i < particles.length; i++) {
            particles[i].advance(dt);
        }
        if (panelTimer > PANEL_PERIOD) {
            // The timer is reduced by one period rather than reset, so leftover time carries over;
            // with PANEL_PERIOD 1000, 1010 becomes 10.
            panelTimer -= PANEL_PERIOD;
            // A new alternate set is only picked from STATE_NORMAL, so a running alternate
            // animation is never interrupted; the checks below return it to normal once isFinished
            // reports true.
            if (panel.frameSetIndex == STATE_NORMAL && MersenneTwister.nextRange(0, 5) == 0) {
                panel.switchFrameSet(MersenneTwister.nextRange(CHOICE_ONE, CHOICE_TWO));
            }
        }
        if (titleTimer > TITLE_PERIOD) {
            titleTimer -= TITLE_PERIOD;
            if (titleSprite.frameSetIndex == STATE_NORMAL && MersenneTwister.nextRange(0, 4) == 0) {
                titleSprite.switchFrameSet(MersenneTwister.nextRange(CHOICE_ONE, CHOICE_THREE));
            }
        }
        if (panel.frameSetIndex != STATE_NORMAL && panel.frameSet.isFinished()) {
            panel.switchFrameSet(STATE_NORMAL);
        }
        if (titleSprite.frameSetIndex != STATE_NORMAL && titleSprite.frameSet.isFinished()) {
            titleSprite.switchFrameSet(STATE_NORMAL);
        }
        // remaining is truncated to int; the action is scheduled only on the update that sees
        // lastSecond 1 and remaining 0, so it is missed if updates jump from 1 past 0. lastSecond
        // is not updated while the title is hidden or no level is loaded.
        if (BridalixGame.level != null && titleSprite.visible) {
            int remaining = (int)(BridalixGame.level.band.cooldownTime - CurrencyTracker.getElapsedSeconds());
            if (remaining == 0 && lastSecond == 1) {
                ActionQueue.scheduleWithDefault(1337);
            }
            lastSecond = remaining;
        }
    }

    public static void draw(Point camera) {
        // Particles use a camera whose x is scaled by 1.33, so they shift faster sideways than the
        // other sprites; camera.x 100 gives 133, y unchanged.
        buffer.set((int)(camera.x * 1.33f), camera.y);
        titleSprite.drawRotated(camera, 0);
        footer.drawRotated(camera, 0);
        panel.drawRotated(camera, 0);
        for (int i = 0; i < particles.length; ++i) {
            particles[i].drawRotated(buffer, 0);
        }
        if (BridalixGame.level != null && titleSprite.visible) {
            // With the fixed ratios the text lands 40 left of and 103 above the title's world
            // position: 158 * 0.25 gives 39 and 111 * 0.08 truncates to 8; subtracting the camera
            // then gives screen coordinates.
            int offsetX = titleSprite.getWorldPos().x - 79 + (int)(158.0f * ratioOffsets[0]);
            int offsetY = titleSprite.getWorldPos().y - 111 + (int)(111.0f * ratioOffsets[1]);
            int drawX = offsetX - camera.x;
            int drawY = offsetY - camera.y;
            int remaining = (int)(BridalixGame.level.band.cooldownTime - CurrencyTracker.getElapsedSeconds());
            // The formatted time shows only while time remains and band.retriesLeft is not
            // positive; otherwise a fixed string is drawn.
            if (remaining > 0 && BridalixGame.level.band.retriesLeft <= 0) {
                SpriteCache.drawText(drawX, drawY, 79, 22, CurrencyTracker.formatTime(remaining), 2, 0, 99, true);
            } else {
                SpriteCache.drawText(drawX, drawY, 79, 22, StringTable.getString(4718592), 2, 0, 99, true);
            }
        }
    }

    public static boolean hitTitle(int x, int y) {
        return titleSprite.containsPoint(x, y);
    }

    /**
     * Modes 2 and 3 both hide the panel and title and differ only in the particles' frame set; the
     * footer's visibility is never changed here, and other values change nothing.
     */
    public static void setMode(int mode) {
        switch (mode) {
            case 1:
                panel.visible = true;
                titleSprite.visible = true;
                for (int i = 0; i < particles.length; i++) {
                    particles[i].switchFrameSet(ANIM_ACTIVE);
                }
                break;
            case 2:
                panel.visible = false;
                titleSprite.visible = false;
                for (int i = 0; i < particles.length; i++) {
                    particles[i].switchFrameSet(ANIM_ACTIVE);
                }
                break;
            case 3:
                panel.visible = false;
                titleSprite.visible = false;
                for (int i = 0; i < particles.length; i++) {
                    particles[i].switchFrameSet(ANIM_ALT);
                }
                break;
            default:
                break;
        }
    }

    public static boolean hitPanel(int x, int y) {
        return panel.containsPoint(x, y);
    }

    private static AnimatedActor titleSprite;
    private static Point buffer;
    private static short[] titleFrames =  {(short)16124, (short)16127, (short)16125, (short)16126};
    private static AnimatedActor panel;
    private static short[] panelFrames = {(short)16236, (short)16237, (short)16239};
    private static AnimatedActor footer;
    private static AnimatedActor[] particles;
    private static short[] particleFrames = {(short)16233, (short)16235, (short)16234};
    private static int ANIM_IDLE = 0;
    private static int ANIM_ACTIVE = 1;
    private static int ANIM_ALT = 2;
    private static int STATE_NORMAL = 0;
    private static int CHOICE_ONE = 1;
    private static int CHOICE_TWO = 2;
    private static int lastSecond;
    private static int CHOICE_THREE = 3;
    private static int PANEL_PERIOD = 1000;
    private static int TITLE_PERIOD = 800;
    private static int panelTimer = 0;
    private static int titleTimer = 0;
    private static int PARTICLE_COUNT = 20;
    private static float[] ratioOffsets = new float[] { 0.25f, 0.08f };
    private static int titleY = 760;
    private static int titleX = 461;
    private static int panelX = 717;
    private static int panelY = 676;
    private static int particleMinY = 676;
    private static int particleMaxY = 768;
    private static int particleMaxX = 3072;
}
