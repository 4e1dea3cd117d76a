/*
 * Loads a banner animation of two clips at a fixed point, ticks it and draws it. show plays the
 * second clip, which GameFlow calls on a correct check.
 */
package app.game.scene2;

import app.currency.tracking.ServiceConfig;
import app.sprite.AnimationClip;
import app.sprite.SpriteAnimator;

public final class Banner
{
    public static void load()
    {
        // Halves the position only on the first load, and only when ServiceConfig.pendingSync is
        // set, so later loads keep the halved values.
        if (!bannerReady)
        {
            bannerReady = true;
            if (ServiceConfig.pendingSync)
            {
                for (int i = 0; i < bannerPos.length; i++)
                {
                    bannerPos[i] = (bannerPos[i] / 2);
                }//endfor
            }//endif
        }//endif
        AnimationClip[] clips = new AnimationClip[2];
        clips[0] = new AnimationClip(2061, 3, 0, false);
        clips[1] = new AnimationClip(2064, 9, 12, false);
        bannerView = new SpriteAnimator(clips, true);
        bannerView.moveTo(bannerPos[0], bannerPos[1]);
    }//load

    /**
     * Advances by 1000 / 30, which is 33 in integer division, on every call.
     */
    public static void update(int ticks)
    {
        bannerView.tick(1000 / 30);
    }//update

    public static void unload()
    {
    }//unload

    public static void draw()
    {
        bannerView.draw();
    }//draw

    public static void show()
    {
        bannerView.play(1);
    }//show

    private static SpriteAnimator bannerView;
    private static int[] bannerPos;
    private static boolean bannerReady = false;

    static
    {
        bannerPos = new int[] {574, 670};
    }//static

}//Banner
