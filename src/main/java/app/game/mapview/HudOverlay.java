/*
 * Draws and animates a static HUD layer made of a start button, a pause button, a resume button
 * placed at the pause button's position, and twenty particles. init must run before any other
 * method because it builds every sprite, and it halves the layout constants once when
 * ServiceConfig.paused is set. update advances the sprites, starts idle button animations at
 * random on two timers and watches the level countdown. render draws the sprites and the countdown
 * text above the start button, while setMode and the hit tests act on the same shared sprites.
 */
package app.game.mapview;

import app.animation.SpritePlayer;
import app.economy.CommandQueue;
import app.economy.CurrencyTracker;
import app.economy.MersenneTwister;
import app.economy.ServiceConfig;
import app.geometry2.Point2D;
import app.hud.BridalixGame;
import app.mathutil.StringTable;
import app.render.tiles.TileCache;

public final class HudOverlay
{
    private static SpritePlayer startButton;
    private static Point2D screenSize;
    private static SpritePlayer[] particles;
    private static SpritePlayer pauseButton;
    private static SpritePlayer resumeButton;
    /**
     * Countdown value seen by the previous update, used to catch the step from 1 to 0.
     */
    private static int lastRemaining;
    /**
     * Guards the one-time halving in init, so calling init again rebuilds the sprites without
     * shrinking the layout a second time.
     */
    private static boolean initialized = false;
    private static short[] startButtonTiles = {(short)16124, (short)16127, (short)16125, (short)16126};
    private static short[] pauseButtonTiles = {(short)16236, (short)16237, (short)16239};
    private static short[] particleTiles = {(short)16233, (short)16235, (short)16234};
    /**
     * Frame indexes given to the particles by init and setMode.
     */
    private static int STATE_OFF = 0;
    private static int STATE_ON = 1;
    private static int STATE_SPECIAL = 2;
    /**
     * Button frame indexes; 0 is the frame update returns a button to once its animation finishes.
     */
    private static int ANIM_NONE = 0;
    private static int ANIM_SHORT = 1;
    private static int ANIM_MEDIUM = 2;
    private static int ANIM_LONG = 3;
    /**
     * FIRST_DELAY paces the pause button's random animation and SECOND_DELAY the start button's,
     * both in the units update receives.
     */
    private static int FIRST_DELAY = 1000;
    private static int SECOND_DELAY = 800;
    private static int firstTimer = 0;
    private static int secondTimer = 0;
    private static int PARTICLE_COUNT = 20;
    /**
     * Fractions of 314 and 222 that render uses to place the countdown text.
     */
    private static float[] OFFSET_RATIO = new float[] {0.25F, 0.08F};
    /**
     * Layout positions; init halves each once when ServiceConfig.paused is true, so START_BUTTON_X
     * 461 becomes 230.
     */
    private static int START_BUTTON_X = 461;
    private static int START_BUTTON_Y = 760;
    private static int PAUSE_BUTTON_X = 717;
    private static int PAUSE_BUTTON_Y = 676;
    private static int PARTICLE_MIN_Y = 676;
    private static int PARTICLE_MAX_Y = 768;
    private static int PARTICLE_MAX_X = 3072;

    public static void init()
    {
        if (!initialized)
        {
            initialized = true;
            if (ServiceConfig.paused)
            {
                START_BUTTON_X /= 2;
                START_BUTTON_Y /= 2;
                PAUSE_BUTTON_X /= 2;
                PAUSE_BUTTON_Y /= 2;
                PARTICLE_MIN_Y /= 2;
                PARTICLE_MAX_Y /= 2;
                PARTICLE_MAX_X /= 2;
            }
        }
        // Everything from here runs on every call, so a second init replaces all sprites and draws
        // new random particle positions.
        screenSize = new Point2D();
        startButton = new SpritePlayer(startButtonTiles);
        // Button positions add WorldRenderer's current view offset to the layout constants.
        startButton.setPosition(START_BUTTON_X + WorldRenderer.viewOffsetX, START_BUTTON_Y + WorldRenderer.viewOffsetY);
        startButton.setFromPacked(7978);
        pauseButton = new SpritePlayer(pauseButtonTiles);
        pauseButton.setPosition(PAUSE_BUTTON_X + WorldRenderer.viewOffsetX, PAUSE_BUTTON_Y + WorldRenderer.viewOffsetY);
        pauseButton.setFromPacked(4495);
        resumeButton = new SpritePlayer((short)16238);
        resumeButton.setPosition(pauseButton.getPosition());
        resumeButton.setFromPacked(4495);
        particles = new SpritePlayer[PARTICLE_COUNT];
        for (int i = 0; i < particles.length; i++)
        {
            particles[i] = new SpritePlayer(particleTiles);
            // Particle x is drawn between 0 and PARTICLE_MAX_X with no view offset, while y also
            // gets the vertical view offset; opacity is a random value from 0 to 1000.
            particles[i].setPosition(MersenneTwister.nextIntInRange(0, PARTICLE_MAX_X), MersenneTwister.nextIntInRange(PARTICLE_MIN_Y, PARTICLE_MAX_Y) + WorldRenderer.viewOffsetY);
            particles[i].setFrame(STATE_ON);
            particles[i].setOpacity(MersenneTwister.nextIntInRange(0, 1000));
        }
    }

    public static void update(int time)
    {
        // Both timers add up the time passed in; each trigger below subtracts its delay once, so
        // it fires at most once per call and the surplus carries over, e.g. firstTimer 1016 leaves
        // 16.
        firstTimer += time;
        secondTimer += time;
        startButton.advance(time);
        pauseButton.advance(time);
        resumeButton.advance(time);
        for (int i = 0; i < particles.length; i++)
        {
            particles[i].advance(time);
        }
        if (firstTimer > FIRST_DELAY)
        {
            firstTimer -= FIRST_DELAY;
            // Only a pause button on frame 0 can start an animation, and only when the draw from
            // nextIntInRange(0, 5) is 0; it then picks frame 1 or 2.
            if (pauseButton.currentFrame == ANIM_NONE && MersenneTwister.nextIntInRange(0, 5) == 0)
            {
                pauseButton.setFrame(MersenneTwister.nextIntInRange(ANIM_SHORT, ANIM_MEDIUM));
            }
        }
        if (secondTimer > SECOND_DELAY)
        {
            secondTimer -= SECOND_DELAY;
            // Same scheme for the start button, with the 800 delay, a draw from nextIntInRange(0,
            // 4) and frames 1 to 3.
            if (startButton.currentFrame == ANIM_NONE && MersenneTwister.nextIntInRange(0, 4) == 0)
            {
                startButton.setFrame(MersenneTwister.nextIntInRange(ANIM_SHORT, ANIM_LONG));
            }
        }
        // A button goes back to frame 0 once its frames report finished.
        if (pauseButton.currentFrame != ANIM_NONE && pauseButton.frames.isFinished())
        {
            pauseButton.setFrame(ANIM_NONE);
        }
        if (startButton.currentFrame != ANIM_NONE && startButton.frames.isFinished())
        {
            startButton.setFrame(ANIM_NONE);
        }
        if (BridalixGame.level != null && startButton.visible)
        {
            // Seconds left before the level timer's end time, truncated to int.
            int remaining = (int)(BridalixGame.level.timer.endTime - CurrencyTracker.playTimeSeconds());
            // releaseSlot runs only on the update where the countdown steps from 1 to 0; a jump
            // from 2 to 0 or below does not trigger it.
            if (remaining == 0 && lastRemaining == 1)
            {
                CommandQueue.releaseSlot(1337);
            }
            // lastRemaining changes only while a level exists and the start button is visible, so
            // it keeps its last value while setMode has the button hidden.
            lastRemaining = remaining;
        }
    }

    public static void render(Point2D cam)
    {
        // Particles are drawn against a camera whose x is scaled by 1.33 and truncated, so a
        // camera x of 300 draws them as if at 399.
        screenSize.set((int)(cam.x * 1.33f), cam.y);
        startButton.draw(cam, 0);
        resumeButton.draw(cam, 0);
        pauseButton.draw(cam, 0);
        for (int i = 0; i < particles.length; i++)
        {
            particles[i].draw(screenSize, 0);
        }
        if (BridalixGame.level != null && startButton.visible)
        {
            // With OFFSET_RATIO 0.25 and 0.08, x is button x - 157 + 78 and y is button y - 222 +
            // 17, since (int)17.76 truncates to 17.
            int x = startButton.getPosition().x - 157 + (int)(314.0F * OFFSET_RATIO[0]);
            int y = startButton.getPosition().y - 222 + (int)(222.0F * OFFSET_RATIO[1]);
            int textX = x - cam.x;
            int textY = y - cam.y;
            int remaining = (int)(BridalixGame.level.timer.endTime - CurrencyTracker.playTimeSeconds());
            // The formatted countdown is drawn only while seconds remain and the level timer's own
            // remaining count is at most zero; otherwise a fixed StringTable entry is drawn.
            if (remaining > 0 && BridalixGame.level.timer.remaining <= 0)
            {
                TileCache.drawSprite(textX, textY, 157, 44, CurrencyTracker.formatDuration(remaining), 2, 0, 99, true);
            }
            else
            {
                TileCache.drawSprite(textX, textY, 157, 44, StringTable.getString(4718592), 2, 0, 99, true);
            }
        }
    }

    public static boolean hitStart(int x, int y)
    {
        // Requires init to have run; the test is left to the start sprite's contains.
        return startButton.contains(x, y);
    }

    public static void dispose()
    {
    }

    public static void setMode(int mode)
    {
        // Mode 1 shows both buttons, 2 hides them, and 3 hides them and switches the particles to
        // frame 2; other values change nothing, and the resume button is not touched here.
        switch (mode)
        {
            case 1:
                pauseButton.visible = true;
                startButton.visible = true;
                for (int i = 0; i < particles.length; i++)
                {
                    particles[i].setFrame(STATE_ON);
                }
                break;
            case 2:
                pauseButton.visible = false;
                startButton.visible = false;
                for (int i = 0; i < particles.length; i++)
                {
                    particles[i].setFrame(STATE_ON);
                }
                break;
            case 3:
                pauseButton.visible = false;
                startButton.visible = false;
                for (int i = 0; i < particles.length; i++)
                {
                    particles[i].setFrame(STATE_SPECIAL);
                }
                break;
        }
    }

    public static boolean hitPause(int x, int y)
    {
        return pauseButton.contains(x, y);
    }
}
