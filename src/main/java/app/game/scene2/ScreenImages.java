/*
 * Holds two shared Viewports that GameFlow creates at (320, 192) in start and nulls in release.
 */
package app.game.scene2;

import app.view.camera.Viewport;

public final class ScreenImages
{
    public static Viewport leftImage;
    public static Viewport rightImage;
}//ScreenImages
