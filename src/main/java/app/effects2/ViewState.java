/*
 * Holds shared cursor coordinates and two package-visible sprite references.
 */
package app.effects2;

import app.viewport2.Camera;

public final class ViewState
{
    static Camera leftSprite;

    static Camera rightSprite;

    public static int cursorX;

    public static int cursorY;
}
