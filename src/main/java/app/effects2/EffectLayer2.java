/*
 * Manages a fixed pool of up to ten EffectLayer instances and a matching pool of Camera sprites
 * used as fading markers. init must run before addEffect, advanceEffect, update or render, since
 * they all index arrays it creates; release nulls that state again. addEffect fills slots and
 * advanceEffect starts a fade on one idle effect. update advances the effects, shows a marker
 * whenever an effect begins fading, and drops each effect once isBusy reports true.
 */
package app.effects2;

import app.animation.AnimationPlayer;
import app.animation.AnimationSequence;
import app.economy.ServiceConfig;
import app.ease.Interpolator;
import app.font.Screen;
import app.geometry2.Point2D;
import app.viewport2.Camera;

public final class EffectLayer2
{
    /**
     * Advanced by elapsed time in update and drawn last in render, after the screen reset.
     */
    private static AnimationPlayer renderer;

    /**
     * Nulls every element but keeps the arrays themselves; init rebuilds them before the pool is
     * used again.
     */
    static public void release()
    {
        renderer = null;
        fadeRamp = null;
        for(int i = 0; i < sprites.length; i++)
            sprites[i] = null;
        for(int i = 0; i < alphaRamps.length; i++)
            alphaRamps[i] = null;
        for(int i = 0; i < effects.length; i++)
            effects[i] = null;
    }

    /**
     * Targets 255 while any effect is idle and 0 otherwise; only update drives it.
     */
    private static Interpolator fadeRamp;

    /**
     * One marker per effect slot; enabled marks a sprite as in use, and update disables it once
     * its alpha ramp reaches 0.
     */
    private static Camera[] sprites;

    private static EffectLayer[] effects;

    private static Interpolator[] alphaRamps;

    private static int maxEffects = 10;

    private static int width = 915;

    private static int height = 415;

    private static boolean initialized = false;

    static public void init()
    {
        // The halving happens only on the first init, so repeated calls do not keep shrinking the
        // position: 915x415 becomes 457x207 once, by integer division.
        if(!initialized)
        {
            initialized = true;
            if(ServiceConfig.paused)
            {
                width /= 2;
                height /= 2;
            }
        }
        renderer = new AnimationPlayer(new AnimationSequence(1860, 3, 12, true));
        renderer.setPosition(width, height);
        // Recreating the array discards any effects left from an earlier init.
        effects = new EffectLayer[maxEffects];
        for(int i = 0; i < effects.length; i++)
            effects[i] = null;
        sprites = new Camera[maxEffects];
        alphaRamps = new Interpolator[maxEffects];
        for(int i = 0; i < sprites.length; i++)
        {
            alphaRamps[i] = new Interpolator(0, 300, 3);
            sprites[i] = new Camera(1826);
            sprites[i].enabled = false;
        }
        fadeRamp = new Interpolator(0, 30);
    }

    /**
     * Places a new effect in the lowest empty slot; with all maxEffects slots taken, the call does
     * nothing.
     */
    static public void addEffect()
    {
        for(int i = 0; i < effects.length; i++)
        {
            if(effects[i] == null)
            {
                effects[i] = new EffectLayer();
                break;
            }
        }
    }

    /**
     * Starts the fade of the lowest-index idle effect only, and reports whether one was found.
     */
    static public boolean advanceEffect()
    {
        boolean started = false;
        for(int i = 0; i < effects.length; i++)
        {
            if(effects[i] != null && effects[i].isIdle())
            {
                effects[i].startFade();
                started = true;
                break;
            }
        }

        return started;
    }

    static public void render()
    {
        // Effects are synced from the highest index down, before the markers and the renderer are
        // drawn.
        for(int i = effects.length - 1; i >= 0; i--)
        {
            if(effects[i] != null)
                effects[i].syncLayers();
        }
        for(int i = 0; i < sprites.length; i++)
            sprites[i].drawAtOrigin();
        Screen.resetScreen(-1);
        renderer.drawAtOrigin();
    }

    static public void update(int elapsed)
    {
        renderer.advance(elapsed);
        fadeRamp.advance();
        for(int i = 0; i < sprites.length; i++)
        {
            // Each marker's alpha follows its ramp; reaching 0 disables it, which frees it for the
            // reuse search below within the same call.
            sprites[i].finishTransition();
            alphaRamps[i].advance();
            int alpha = alphaRamps[i].value;
            sprites[i].alpha = alpha;
            if(alpha == 0)
                sprites[i].enabled = false;
        }
        for(int i = 0; i < effects.length; i++)
        {
            if(effects[i] != null)
            {
                // Comparing isFading before and after advance catches only the change, so a marker
                // is claimed once per fade rather than every frame.
                boolean wasFading = effects[i].isFading();
                effects[i].advance(elapsed);
                // When an effect starts fading, a free sprite is placed at its front position and faded out.
                if(!wasFading && effects[i].isFading())
                {
                    Point2D front = effects[i].getFrontPosition();
                    int x = front.x;
                    int y = front.y;
                    // If every marker is enabled, no marker is shown for this fade.
                    for(int j = 0; j < sprites.length; j++)
                    {
                        if(!sprites[j].enabled)
                        {
                            sprites[j].setFocusPosition(x, y);
                            sprites[j].enabled = true;
                            // The ramp restarts at 255 and heads to 0, so the marker fades out and
                            // is then disabled.
                            alphaRamps[j].reset(255);
                            alphaRamps[j].setTarget(0);
                            break;
                        }
                    }
                }
                // Removing the effect frees its slot for addEffect.
                if(effects[i].isBusy())
                    effects[i] = null;
            }
        }
        boolean anyIdle = false;
        for(int i = 0; i < effects.length; i++)
        {
            if(effects[i] != null && effects[i].isIdle())
            {
                anyIdle = true;
                break;
            }
        }

        if(anyIdle)
        {
            fadeRamp.setTarget(255);
        } else
        {
            fadeRamp.setTarget(0);
        }
    }
}
