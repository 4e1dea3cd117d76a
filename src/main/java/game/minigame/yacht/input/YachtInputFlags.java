/*
 * Touch-side held flags that YachtScene checks each frame alongside key codes.
 */
package game.minigame.yacht.input;

public final class YachtInputFlags
{
  public static boolean leftHeld;
  public static boolean rightHeld;
}
