/*
 * Holds two shared held-direction flags that StageScreen checks each tick alongside key codes 8
 * and 16.
 */
package app.stage.camera;

public final class CameraKeys {
    public static boolean upHeld;
    public static boolean downHeld;
}
