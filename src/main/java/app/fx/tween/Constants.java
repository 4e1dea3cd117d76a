/*
 * Holds screen, tile and span sizes, most in 16.16 fixed point (value << 16), plus two 23-entry
 * glyph tables. init must run before any derived field is read, since until then they are all 0.
 */
package app.fx.tween;

public final class Constants {
   public static int midOffset;
   public static int limitXLarge;
   public static int limitYLarge;
   public static int limitXMid;
   public static int limitYMid;
   public static int screenWidth;
   public static int screenHeight;
   public static int screenWidthFixed;
   public static int screenHeightFixed;
   public static int halfWidthFixed;
   public static int halfHeightFixed;
   public static int tileSize;
   public static int tileStride;
   public static int halfTileSize;
   public static int halfStride;
   public static int tileSizeFixed;
   public static int tileSizeFixed4;
   public static int halfTileFixed;
   public static int quarterTileFixed;
   public static int tileSpan;
   public static int maxScroll;
   public static int spanFixed;
   public static int spanFixed4;
   public static int halfSpanFixed;
   public static int quarterSpanFixed;
   public static int spanStep;
   public static int bigOffset;
   /**
    * ActorState.updateReadiness compares slot progress and stepB against the first 12 entries of
    * these tables.
    */
   public static int[] glyphWidths = new int[]{6, 9, 8, 9, 5, 8, 8, 8, 9, 7, 7, 9, 8, 8, 6, 8, 7, 5, 7, 8, 7, 10, 9};
   public static int[] glyphOffsets = new int[]{0, 5, 6, 4, 3, 4, 4, 6, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 2, 3, 3, 3, 3};

   /**
    * Derived values follow from the plain ones. tileSizeFixed4 is 64 << 16, so quarterTileFixed,
    * half of it, is 32 << 16, and quarterSpanFixed is likewise 128 << 16. bigOffset and midOffset
    * equal 64 << 16 and 32 << 16. This method also sets Track.seekCount.
    */
   public static void init() {
      limitXLarge = 960 << 16;
      limitYLarge = 540 << 16;
      limitXMid = 480 << 16;
      limitYMid = 270 << 16;
      screenWidth = 240;
      screenHeight = 135;
      screenWidthFixed = screenWidth << 16;
      screenHeightFixed = screenHeight << 16;
      halfWidthFixed = screenWidthFixed >> 1;
      halfHeightFixed = screenHeightFixed >> 1;
      tileSize = 16;
      tileStride = 64;
      halfTileSize = tileSize >> 1;
      halfStride = tileStride >> 1;
      tileSizeFixed = tileSize << 16;
      tileSizeFixed4 = tileSizeFixed * 4;
      halfTileFixed = tileSizeFixed >> 1;
      quarterTileFixed = tileSizeFixed4 >> 1;
      tileSpan = 64;
      maxScroll = 256;
      spanFixed = tileSpan << 16;
      spanFixed4 = spanFixed * 4;
      halfSpanFixed = spanFixed >> 1;
      quarterSpanFixed = spanFixed4 >> 1;
      spanStep = 64;
      bigOffset = 4194304;
      midOffset = 2097152;
      Track.seekCount = 67108864;
   }
}
