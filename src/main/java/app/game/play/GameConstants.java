/*
 * Holds shared tuning values as static fields, and init must run before anything reads them, since
 * every field except the two step tables is 0 until then. Names ending in Fixed hold 16.16
 * fixed-point values, made by shifting whole-pixel values left by 16. The step tables are filled
 * at class load and read by Progress.checkSlotsComplete. init also sets Timeline.speed, so calling
 * it again resets that value as well.
 */
package app.game.play;

public final class GameConstants {
   public static int accelLimit;
   public static int worldWidthFixed;
   public static int worldHeightFixed;
   public static int viewBoundsFixed;
   public static int pivotFixed;
   public static int screenWidth;
   public static int screenHeight;
   public static int screenWidthFixed;
   public static int screenHeightFixed;
   public static int halfScreenWidthFixed;
   public static int halfScreenHeightFixed;
   public static int tileWidth;
   public static int tileHeight;
   public static int halfTileWidth;
   public static int halfTileHeight;
   public static int tileWidthFixed;
   public static int tileStepFixed;
   public static int halfTileWidthFixed;
   public static int halfTileStepFixed;
   public static int hitWidth;
   public static int fullTurnSize;
   public static int hitWidthFixed;
   public static int hitStepFixed;
   public static int halfHitWidthFixed;
   public static int halfHitStepFixed;
   public static int hitHeight;
   public static int speedLimit;
   /**
    * Progress.checkSlotsComplete reads only indices 0 to 11 of both 23-entry tables, one entry per
    * slot.
    */
   public static int[] stepCosts = new int[]{6, 9, 8, 9, 5, 8, 8, 8, 9, 7, 7, 9, 8, 8, 6, 8, 7, 5, 7, 8, 7, 10, 9};
   public static int[] stepBonuses = new int[]{0, 5, 6, 4, 3, 4, 4, 6, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 2, 3, 3, 3, 3};

   // the "Fixed" values are 16.16 fixed point
   public static void init() {
      worldWidthFixed = 31457280;
      worldHeightFixed = 20971520;
      viewBoundsFixed = 15728640;
      pivotFixed = 10485760;
      screenWidth = 240;
      screenHeight = 160;
      // 240 << 16 is 15728640, the same value init assigns to viewBoundsFixed.
      screenWidthFixed = screenWidth << 16;
      screenHeightFixed = screenHeight << 16;
      halfScreenWidthFixed = screenWidthFixed >> 1;
      halfScreenHeightFixed = screenHeightFixed >> 1;
      tileWidth = 16;
      tileHeight = 32;
      halfTileWidth = tileWidth >> 1;
      halfTileHeight = tileHeight >> 1;
      tileWidthFixed = tileWidth << 16;
      // Multiplying by 8 and then shifting right by 2 doubles the width: 16 << 16 is 1048576, so
      // tileStepFixed is 2097152 and halfTileStepFixed is 1048576.
      tileStepFixed = tileWidthFixed * 8 >> 2;
      halfTileWidthFixed = tileWidthFixed >> 1;
      halfTileStepFixed = tileStepFixed >> 1;
      hitWidth = 64;
      fullTurnSize = 128;
      hitWidthFixed = hitWidth << 16;
      // This is the same doubling as tileStepFixed: 64 << 16 is 4194304, which gives 8388608, well
      // inside int range.
      hitStepFixed = hitWidthFixed * 8 >> 2;
      halfHitWidthFixed = hitWidthFixed >> 1;
      halfHitStepFixed = hitStepFixed >> 1;
      hitHeight = 64;
      speedLimit = 4194304;
      accelLimit = 2097152;
      Timeline.speed = 25165824;
   }
}
