/*
 * Holds the pixel layout shared by the board and two TileMap panels that scroll with the camera.
 * init halves the layout constants once, on its first call while paused. It then builds both
 * panels, reads their sizes, and takes screenHeight from BoardView.boardHeight. positionFor turns
 * a board row and column into a point measured up from screenHeight, and scrollPanels moves panel
 * B at three quarters of the camera offset.
 */
package app.game.board3;

import app.economy.ServiceConfig;
import app.geometry2.Point2D;
import app.tilemap2.TileMap;

public final class HudLayout {

   private static TileMap panelA;
   private static TileMap panelB;
   public static int panelWidth;
   public static int panelHeight;
   public static int scaleA = 2;
   public static int layoutWidth = 336;
   public static int layoutHeight = 770;
   public static int screenHeight;
   private static int rowGap = 49;
   private static int leftX = 336;
   private static int baseYOffset = 503;
   private static int rightX = 1341;
   public static short panelAKey = -1558;
   public static short panelBKey = 9514;
   public static int panelAStyle = 2912;
   public static int panelBStyle = 4888;
   public static int panelARows = 114;
   public static int panelBRows = 62;
   private static int anchorY;
   private static int panelBHeight;
   private static boolean initialized = false;


   /**
    * Column 0 maps to leftX and any other column to rightX. The row step stays 336 even when
    * paused. With screenHeight 2688, row 2 gives 2688 - (503 + 672) - 49 = 1464.
    */
   public static Point2D positionFor(int row, short column) {
      Point2D pos = new Point2D();
      pos.x = column == 0?leftX:rightX;
      pos.y = screenHeight - (baseYOffset + row * 336);
      if(row > 0) {
         pos.y -= rowGap;
      }

      return pos;
   }

   public static void reset() {}

   public static void init() {
      if(!initialized) {
         initialized = true;
         if(ServiceConfig.paused) {
            layoutWidth /= 2;
            layoutHeight /= 2;
            leftX /= 2;
            rightX /= 2;
            baseYOffset /= 2;
            rowGap /= 2;
         }
      }

      panelA = new TileMap(panelAKey, panelAStyle, panelARows);
      panelB = new TileMap(panelBKey, panelBStyle, panelBRows);
      panelWidth = panelA.pixelWidth();
      panelHeight = panelA.pixelHeight();
      panelHeight = panelA.pixelHeight();
      panelBHeight = panelB.pixelHeight();
      // Must come after the halving, since boardHeight uses layoutWidth.
      screenHeight = BoardView.boardHeight();
      anchorY = screenHeight - (int)((float)panelBHeight * 1.3F);
   }

   /**
    * Camera x 100 scrolls panel A to -100 and panel B to -75; panel B's y also uses 3/4 of the
    * camera y, placed against anchorY.
    */
   public static void scrollPanels(Point2D vp) {
      int scroll1X = -vp.x;
      int scroll2X = scroll1X * 3 / 4;
      int scroll1Y = vp.y;
      scroll1Y = scroll1Y * 3 / 4;
      int scroll2Y = -(scroll1Y + screenHeight / 4 - anchorY);
      panelB.scrollTo(scroll2X, scroll2Y);
      panelA.scrollTo(scroll1X, -(vp.y - (screenHeight - panelHeight)));
   }

   public static void release() {
      panelA.release();
      panelB.release();
      panelA = null;
      panelB = null;
   }
}
