/*
 * Draws framed UI pieces from image tiles, keeps a stack of clip rectangles for TextRenderer, and
 * offers small helpers for easing, stepping and text height. pushClip intersects a new rectangle
 * with those already stacked, stores it at the next depth and applies it. Each push needs a
 * matching popClip, which restores the enclosing rectangle or, once the stack is empty, the full
 * 960x540 area. drawFrame and drawFrameAlt hand one of two tile sets to drawNinePatch, which draws
 * the center, then the edges, then the corners, so later pieces cover earlier overlaps.
 */
package app.game.render.util;

import app.graphics.Effects;
import app.graphics.TextRenderer;

// Helpers for nine-patch frame tiles plus simple clip saving/restoring.
public final class NinePatchUtil {
  /**
   * One clip entry per depth across four parallel arrays; with 10 slots, at most 10 clips can be
   * pushed at once.
   */
  public static int[] clipX = new int[10];
  public static int[] clipY = new int[10];
  public static int[] clipW = new int[10];
  public static int[] clipH = new int[10];
  public static int clipDepth = -1;
  /**
   * Order read by drawNinePatch: top-left corner, top edge, top-right corner, right edge,
   * bottom-right corner, bottom edge, bottom-left corner, left edge, center.
   */
  public static final int[] frameTilesA = {4581, 4582, 4583, 4586, 4589, 4588, 4587, 4584, 4585};
  public static final int[] frameTilesB = {4590, 4591, 4592, 4595, 4598, 4597, 4596, 4593, 4594};
  public static final int[] barTiles = {4874, 4875, 4876};

  public static float lerp(float from, float to, float t) {
    // Smoothstep easing: t=0.5 gives 0.5 and t=0.25 gives 0.0625*2.5=0.15625, so movement starts
    // and ends slowly; t in 0..1 keeps the result between from and to.
    float eased = t * t * (3.0f - (t * 2.0f));
    return from + ((to - from) * eased);
  }

  public static int stepTowards(int current, int delta, int target) {
    // Moves toward target without passing it: current 10, delta 4, target 12 returns 12, not 14.
    if (delta == 0) return current;
    if (current < target) {
      current += delta;
      if (current > target) {
        current = target;
      }
    } else if (current > target) {
      current -= delta;
      if (current < target) {
        current = target;
      }
    }
    return current;
  }


  public static int textHeight(String text, int fontId, int width) {
    int[] lines = app.graphics.TextLayout.wrapLines(width, text, fontId);
    if (lines == null) return 0;
    // One lineHeight per line plus a baseline-sized gap between neighbours: 3 lines with
    // lineHeight 20 and baseline 4 give 60+8=68.
    int total = lines.length * app.graphics.TextLayout.lineHeight[fontId];
    if (lines.length > 1) {
      total += (lines.length - 1) * app.graphics.TextLayout.baseline[fontId];
    }
    return total;
  }


  public static void popClip() {
    // The lower index still holds the enclosing clip stored by pushClip; popping an empty stack
    // keeps depth at -1.
    clipDepth--;
    if (clipDepth < 0) {
      clipDepth = -1;
      TextRenderer.setClipRect(0, 0, 960, 540);
      return;
    }
    TextRenderer.setClipRect(
        clipX[clipDepth],
        clipY[clipDepth],
        clipW[clipDepth],
        clipH[clipDepth]);
  }

  public static void drawHorizontalBar(int x, int y, int width) {
    int inset = Effects.imageWidth(barTiles[1]);
    int left = x;
    int right = x + width;
    int startX = left + Effects.imageWidth(barTiles[0]);
    int span = right - left - Effects.imageWidth(barTiles[0]) - Effects.imageWidth(barTiles[2]);
    int drawX = startX;
    // Whole middle pieces fill the span between the caps, and a last piece flush with the span's
    // end covers any remainder: a span of 50 with 16-pixel pieces draws at offsets 0, 16, 32, then
    // 34.
    while (drawX < startX + span - inset) {
      Effects.drawImage(barTiles[1], drawX, y);
      drawX += inset;
    }
    if (drawX != startX + span) {
      Effects.drawImage(barTiles[1], startX + span - inset, y);
    }
    // Caps go last so they cover middle pieces running under them.
    Effects.drawImage(barTiles[0], left, y);
    Effects.drawImage(barTiles[2], right - Effects.imageWidth(barTiles[2]), y);
  }

  public static void drawFrame(int x, int y, int width, int height) {
    drawNinePatch(frameTilesA, x, y, width, height);
  }

  public static void drawFrameAlt(int x, int y, int width, int height) {
    drawNinePatch(frameTilesB, x, y, width, height);
  }

  public static void drawText(String text, int fontId, int x, int y,
                              int width, int height, int padding, boolean crop, boolean centerY) {
    // With centerY the leftover height is split evenly: height 100, padding 10 and text height 40
    // move drawY down by (80-40)/2=20.
    int drawX = x + padding;
    int drawY = y + padding;
    int innerWidth = width - (padding << 1);
    int innerHeight = height - (padding << 1);
    if (centerY) {
      int textHeight = textHeight(text, fontId, innerWidth);
      drawY += (innerHeight - textHeight) >> 1;
    }
    TextRenderer.wrapText(drawX, drawY, innerWidth, innerHeight,
        text, fontId, 0, 65536, crop);
  }



  private static void drawNinePatch(int[] tiles, int x, int y, int width, int height) {
    int[] tileW = new int[tiles.length];
    int[] tileH = new int[tiles.length];
    for (int i = 0; i < tiles.length; i++) {
      tileW[i] = Effects.imageWidth(tiles[i]);
      tileH[i] = Effects.imageHeight(tiles[i]);
    }
    int offsetX = 0;
    int offsetY = 0;
    int innerWidth = 0;
    int innerHeight = 0;

    innerWidth = width - tileW[7] - tileW[3];
    offsetX = x + tileW[7];
    innerHeight = height - tileH[1] - tileH[5];
    offsetY = y + tileH[1];

    int centerTile = tiles[8];
    int tileDrawWidth = Effects.imageWidth(centerTile);
    int tileDrawHeight = Effects.imageHeight(centerTile);
    int colCount = innerWidth / tileDrawWidth;
    int rowCount = innerHeight / tileDrawHeight;
    int drawX = offsetX;
    int drawY = offsetY;
    int colIndex = 0;
    while (colIndex < colCount) {
      int rowIndex = 0;
      while (rowIndex < rowCount) {
        Effects.drawImage(centerTile, drawX, drawY);
        drawY += tileDrawHeight;
        rowIndex++;
      }
      colIndex++;
      drawX += tileDrawWidth;
      drawY = offsetY;
    }

    // A leftover strip gets one more column or row flush with the inner right or bottom edge,
    // overlapping the last full tiles; the single corner tile covers the spot where both strips
    // meet.
    boolean partialX = (innerWidth % tileDrawWidth) != 0;
    boolean partialY = (innerHeight % tileDrawHeight) != 0;
    if (partialX) {
      int edgeX = offsetX + innerWidth - tileDrawWidth;
      int edgeY = offsetY;
      int rowIndex = 0;
      while (rowIndex < rowCount) {
        Effects.drawImage(centerTile, edgeX, edgeY);
        edgeY += tileDrawHeight;
        rowIndex++;
      }
    }
    if (partialY) {
      int edgeY = offsetY + innerHeight - tileDrawHeight;
      int edgeX = offsetX;
      colIndex = 0;
      while (colIndex < colCount) {
        Effects.drawImage(centerTile, edgeX, edgeY);
        edgeX += tileDrawWidth;
        colIndex++;
      }
    }
    if (partialX && partialY) {
      Effects.drawImage(centerTile, offsetX + innerWidth - tileDrawWidth,
          offsetY + innerHeight - tileDrawHeight);
    }

    // If the corner-to-corner span is not a multiple of the edge tile, one extra tile is added and
    // the run is centered on the whole width: width 100, corners 10 and tile 24 give 4 tiles
    // starting at x+2. The bottom edge reuses the top tile's count and start.
    int topBottomSpan = width - tileW[0] - tileW[2];
    offsetX = x;
    int steps;
    if (topBottomSpan % tileW[1] == 0) {
      steps = topBottomSpan / tileW[1];
      offsetX += tileW[0];
    } else {
      steps = topBottomSpan / tileW[1] + 1;
      offsetX += (width - (tileW[1] * steps) >> 1);
    }
    int step = 0;
    while (step < steps) {
      Effects.drawImage(tiles[1], offsetX + (step * tileW[1]), y);
      Effects.drawImage(tiles[5], offsetX + (step * tileW[5]), y + height - tileH[5]);
      step++;
    }

    // Same rule vertically, with count and start taken from the left tile's height.
    int leftRightSpan = height - tileH[0] - tileH[2];
    offsetY = y;
    if (leftRightSpan % tileH[7] == 0) {
      steps = leftRightSpan / tileH[7];
      offsetY += tileH[0];
    } else {
      steps = leftRightSpan / tileH[7] + 1;
      offsetY += (height - (tileH[7] * steps) >> 1);
    }
    step = 0;
    while (step < steps) {
      Effects.drawImage(tiles[7], x, offsetY + (step * tileH[7]));
      Effects.drawImage(tiles[3], x + width - tileW[2], offsetY + (step * tileH[3]));
      step++;
    }

    Effects.drawImage(tiles[0], x, y);
    Effects.drawImage(tiles[2], x + width - tileW[2], y);
    Effects.drawImage(tiles[6], x, y + height - tileH[6]);
    Effects.drawImage(tiles[4], x + width - tileW[4], y + height - tileH[4]);
  }

  public static int clampValue(int value, int min, int max) {
    // Values below 0 become 0 and values above max become max: -3 gives 0, and 12 with max 10
    // gives 10.
    int result = value;
    if (value < 0) {
      result = 0;
    }
    if (result > max) {
      result = max;
    }
    return result;
  }

  /**
   * Each outer clip can push the left and top edges inward, shrinking the width and height to
   * match, can cut the width to end inside it, and can cap the height. The result is stored at
   * the new depth and applied.
   */
  public static void pushClip(int x, int y, int width, int height) {
    // Raising the depth first lets the loop visit every clip already stacked, indices 0 to
    // depth-1.
    clipDepth++;
    int adjustedX = x;
    int adjustedY = y;
    int adjustedW = width;
    int adjustedH = height;
    int i = 0;
    while (i < clipDepth) {
      if (clipX[i] > adjustedX) {
        adjustedW -= clipX[i] - adjustedX;
        adjustedX = clipX[i];
      }
      if (clipX[i] + clipW[i] - adjustedX < adjustedW) {
        adjustedW = clipX[i] + clipW[i] - adjustedX;
      }
      if (clipY[i] > adjustedY) {
        adjustedH -= clipY[i] - adjustedY;
        adjustedY = clipY[i];
      }

      if (clipH[i] < adjustedH) {
        adjustedH = clipH[i];
      }
      i++;
    }
    clipX[clipDepth] = adjustedX;
    clipY[clipDepth] = adjustedY;
    clipW[clipDepth] = adjustedW;
    clipH[clipDepth] = adjustedH;
    TextRenderer.setClipRect(adjustedX, adjustedY, adjustedW, adjustedH);
  }

}
