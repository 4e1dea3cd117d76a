/*
 * Draws a bottom bar with two markers whose overlay levels come from two envelope generators.
 * setHighlight restarts one generator at 255, update advances both, and draw reads their current
 * levels. load must run before the other methods, and unload drops both generators.
 */
package app.game.scene2;

import app.currency.tracking.ServiceConfig;
import app.render.ScreenRenderer;
import app.render.cache.SpriteCache;
import synth.envelope.EnvelopeGenerator;

public final class FooterBar
{
    public static void load()
    {
        // Positions are halved only on the first load when ServiceConfig.pendingSync is set, so
        // repeat loads do not halve them again.
        if (!footerReady)
        {
            footerReady = true;
            if (ServiceConfig.pendingSync)
            {
                footerPos[0] = (footerPos[0] / 2);
                footerPos[1] = (footerPos[1] / 2);
                footerSize[0] = (footerSize[0] / 2);
                footerSize[1] = (footerSize[1] / 2);
            }//endif
        }//endif
        footerLeft = new EnvelopeGenerator(30);
        footerRight = new EnvelopeGenerator(30);
    }//load

    /**
     * Passing true restarts footerRight, which drives the 1863 overlay at footerPos. Passing false
     * restarts footerLeft, which drives the 1865 overlay at footerSize. GameFlow passes true on a
     * correct check and false on a wrong one.
     */
    public static void setHighlight(boolean leftSide)
    {
        if (leftSide)
        {
            footerRight.reset(255);
        }//endif
        else
        {
            footerLeft.reset(255);
        }//endelse
    }//setHighlight

    public static void update(int ticks)
    {
        footerLeft.advance(ticks);
        footerRight.advance(ticks);
    }//update

    public static void unload()
    {
        footerLeft = null;
        footerRight = null;
    }//unload

    /**
     * The bar sprite sits 15 above footerPos[1], and its x is offsetX alone. Every other sprite
     * adds both SpriteCache offsets to its stored position.
     */
    public static void draw()
    {
        ScreenRenderer.resetTarget(-1);
        SpriteCache.drawSprite(1871, SpriteCache.offsetX, footerPos[1] - 15 + SpriteCache.offsetY);
                SpriteCache.drawSprite(1864, footerPos[0] + SpriteCache.offsetX, footerPos[1] + SpriteCache.offsetY);
        SpriteCache.drawSprite(1864, footerSize[0] + SpriteCache.offsetX, footerSize[1] + SpriteCache.offsetY);
        SpriteCache.drawSpriteRotated(1863, footerPos[0] + SpriteCache.offsetX, footerPos[1] + SpriteCache.offsetY, false, 0, footerRight.currentLevel);
        SpriteCache.drawSpriteRotated(1865, footerSize[0] + SpriteCache.offsetX, footerSize[1] + SpriteCache.offsetY, false, 0, footerLeft.currentLevel);
    }//draw

    private static EnvelopeGenerator footerLeft;
    private static EnvelopeGenerator footerRight;
    private static int[] footerPos;
    private static int[] footerSize;
    private static boolean footerReady = false;

    static
    {
        footerPos = new int[] {14, 218};
        footerSize = new int[] {14, 280};
    }//static

}//FooterBar
