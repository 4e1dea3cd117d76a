/*
 * Holds layout measurements as public static ints with no behaviour; since they are not final, any
 * caller can overwrite them at runtime and every later reader sees the new value.
 */
package app.fx.tween;

public final class LayoutConstants {
  public static int originX = 32;
  public static int originY = 33;
  public static int buttonWidth = 40;
  public static int buttonHeight = 27;
  public static int panelWidth = 100;
  public static int panelHeight = 27;
  public static int barWidth = 160;
  public static int barHeight = 27;
  public static int screenWidth = 760;
  public static int screenHeight = 600;
  public static int margin = 30;
  public static int boardHeight = 458;
  public static int boardWidth = 640;
  public static int cellHeight = 67;
  public static int panelTop = 350;
  public static int cellWidth = 67;
  public static int rightColumn = 713;
  public static int rightEdge = 880;
  public static int footerTop = 600;
  public static int footerRight = 910;
  public static int iconSize = 58;
  public static int noneValue = 0;
}
