/*
 * Shows a header image between two fixed sprites and answers hit tests on it, which GameFlow uses
 * as its check button. Positions are halved once, on the first load, when
 * ServiceConfig.pendingSync is set. load must run before update, hitTest or draw.
 */
package app.game.scene2;

import app.currency.tracking.ServiceConfig;
import app.render.ScreenRenderer;
import app.render.cache.SpriteCache;
import app.view.camera.Viewport;

public final class HeaderBanner
{
    public static void load()
    {
        if (!headerReady)
        {
            headerReady = true;
            if (ServiceConfig.pendingSync)
            {
                headerPos[0] = (headerPos[0] / 2);
                headerPos[1] = (headerPos[1] / 2);
                headerSize[0] = (headerSize[0] / 2);
                headerSize[1] = (headerSize[1] / 2);
                headerClip[0] = (headerClip[0] / 2);
                headerClip[1] = (headerClip[1] / 2);
            }//endif
        }//endif
        headerImage = new Viewport(1868);
        headerImage.setPosition(headerSize[0], headerSize[1]);
        headerImage.setTarget(96, 102);
    }//load

    public static void update(int ticks)
    {
        headerImage.commitSelection();
    }//update

    /**
     * Delegates to the image's containsPoint, so the hit area follows wherever the Viewport is
     * placed.
     */
    public static boolean hitTest(int x, int y)
    {
        return headerImage.containsPoint(x, y);
    }//hitTest

    public static void unload()
    {
    }//unload

    /**
     * Draws 1869, then the image, then 1870, using the stored positions without any SpriteCache
     * offset.
     */
    public static void draw()
    {
        ScreenRenderer.resetTarget(-1);
        SpriteCache.drawSprite(1869, headerPos[0], headerPos[1]);
        headerImage.renderHome();
        SpriteCache.drawSprite(1870, headerClip[0], headerClip[1]);
    }//draw

    private static Viewport headerImage;
    private static int[] headerPos;
    private static int[] headerSize;
    private static int[] headerClip;
    private static boolean headerReady = false;

    static
    {
        headerPos = new int[] {990, 642};
        headerSize = new int[] {992, 618};
        headerClip = new int[] {990, 640};
    }//static

}//HeaderBanner
