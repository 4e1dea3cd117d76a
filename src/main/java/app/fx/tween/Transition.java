package app.fx.tween;

import app.evtanex.EvtaNex;
import app.graphics.Effects;
import app.graphics.TextRenderer;

/**
 * Full-screen fade in/out transition managed via two Interpolators.
 *
 * <p>Transition lifecycle:
 * <ol>
 *   <li>{@link #start(boolean)} begins a fade in or out</li>
 *   <li>{@link #draw()} renders the current frame state</li>
 *   <li>{@link #isDone()} returns true when animation completes</li>
 * </ol>
 */
public final class Transition {

    private static Interpolator fadeA;      // Alpha fade
    private static Interpolator fadeB;      // Center rect scale
    private static boolean ready      = true;
    private static boolean fadingIn    = true;   // true=fade in, false=fade out

    /**
     * Draws the current frame of the transition.
     * Renders FX 425-428 (black bars) and FX 429 (center content).
     */
    public static void draw()
    {
        // start must run first, because fadeA and fadeB are null until then.
        int fadeAlpha = fadeA.value;

        if (fadingIn)
        {
            // Center rect size from the fadeB scale (270×206 at 1.0)
            int scaledW = fadeB.value * 270 >> 16;
            // Centered on 960x540: fadeB 0x10000 gives a 270x206 rect at 345,167, while 0x80000
            // gives 2160x1648 with a negative origin.
            int scaledH = fadeB.value * 206 >> 16;
            int originX = 480 - (scaledW >> 1);
            int originY = 270 - (scaledH >> 1);

            int rectEndX = originX + scaledW;
            int rectEndY = originY + scaledH;

            // Scale factors for the 4 black border edges (left/right/top/bottom)
            int xeLeft   = 0x10000 + EvtaNex.div(originX << 16, 0xA0000);
            // 0xA0000 is 10.0 in Q16; each edge length in pixels is divided by it.
            int xeRight  = 0x10000 + EvtaNex.div((960 - rectEndX) << 16, 0xA0000);
            int xeTop    = 0x10000 + EvtaNex.div(originY << 16, 0xA0000);
            int xeWidth  = EvtaNex.div(scaledW << 16, 0xA0000);
            int xeBottom = 0x10000 + EvtaNex.div((540 - rectEndY) << 16, 0xA0000);
            int xeXWidth = EvtaNex.div(scaledW << 16, 0xA0000);

            // Render center content + 4 black borders
            Effects.drawEffect(429, originX,  originY, false, 0, fadeAlpha, fadeB.value);
            Effects.drawEffect(425, originX,  0,      false, 0, fadeAlpha, xeLeft,  0x600000);
            Effects.drawEffect(427, rectEndX, 0,      false, 0, fadeAlpha, xeRight, 0x600000);
            Effects.drawEffect(426, originX,  originY, false, 0, fadeAlpha, xeWidth, xeTop);
            Effects.drawEffect(428, originX,  rectEndY, false, 0, fadeAlpha, xeXWidth, xeBottom);
        }
        else if (fadeAlpha < 0xFF)
        {
            // Fade out: just darken via alpha
            Effects.drawEffect(428, 0, 0, false, 0, fadeAlpha, 0x800000, 0x600000);
        }
        else
        {
            // Fully faded out: solid black screen
            TextRenderer.setColor(0x0);
            TextRenderer.fillRect(0, 0, 960, 540);
        }
    }

    /**
     * Starts a fade in (in=true) or fade out (in=false).
     * Both interpolators are initialized with the appropriate start/end values.
     */
    public static void start(boolean in)
    {
        fadingIn = in;
        if (in)
        {
            // Fade in: alpha 0→255, scale 8.0→0
            fadeA = new Interpolator(0x00, 50);
            // Both interpolators use 50 steps whatever the second argument.
            fadeA.setTarget(0xFF);
            fadeB = new Interpolator(0x80000, 50);
            fadeB.setTarget(0x00);
        }
        else
        {
            // Fade out: alpha 255→0, scale 0→8.0
            fadeA = new Interpolator(0xFF, 50);
            fadeA.setTarget(0x00);
            fadeB = new Interpolator(0x00, 50);
            fadeB.setTarget(0x80000);
        }
    }

    /**
     * Advances both interpolators by one step.
     * Returns true when the animation has reached its target (done).
     */
    public static boolean isDone()
    {
        // Each call advances one step, so call it once per frame.
        fadeA.step();
        fadeB.step();
        // Both interpolators share 50 steps, so checking fadeA alone also covers fadeB; this is
        // true from the 50th call.
        return fadeA.value == fadeA.targetValue;
    }
}
