/*
 * Static drawing helpers for the UI: a stack of nested scissor rectangles, nine-slice frames drawn
 * from sprite-id tables, a tiled horizontal bar, wrapped-text measuring and placement, and small
 * easing and stepping maths. The clip stack lives in four parallel arrays with clipDepth as the
 * index of its top entry. pushClip and popClip must be called in matching pairs, and when the
 * stack empties the scissor goes back to the full 1280x752 screen. drawNormalFrame and
 * drawPressedFrame both go through drawFrame and differ only in the sprite table they pass.
 */
package app.ui.graphics;

import app.font.Effects;
import app.font.FontTable;
import app.font.Screen;

public final class FrameUtil {
   /**
    * Entry i is the rectangle set by the (i+1)-th nested pushClip, so more than ten nested pushes
    * index past these arrays and throw.
    */
   public static int[] clipXs = new int[10];
   public static int[] clipYs = new int[10];
   public static int[] clipWidths = new int[10];
   public static int[] clipHeights = new int[10];
   public static int clipDepth = -1;
   /**
    * drawFrame reads these tables by position: 0 top-left, 1 top edge, 2 top-right, 3 right edge,
    * 4 bottom-right, 5 bottom edge, 6 bottom-left, 7 left edge, 8 interior fill.
    */
   public static final int[] normalFrameSprites = new int[]{4581, 4582, 4583, 4586, 4589, 4588, 4587, 4584, 4585};
   public static final int[] pressedFrameSprites = new int[]{4590, 4591, 4592, 4595, 4598, 4597, 4596, 4593, 4594};
   public static final int[] barSprites = new int[]{4874, 4875, 4876};

   public static float smoothStep(float from, float to, float t) {
      // Cubic ease 3t²-2t³ mapped onto from..to; e.g. from 0, to 10 and t 0.25 give 10*0.15625 =
      // 1.5625, while t 0.5 gives exactly 5.
      return (to - from) * (t * t * (3.0F - 2.0F * t)) + from;
   }

   /**
    * Moves value one step toward target and never past it; a step of 0 leaves value unchanged, and
    * value 10, step 4, target 12 gives 12 rather than 14.
    */
   public static int approach(int value, int step, int target) {
      if(step != 0) {
         if(value < target) {
            value += step;
            if(value > target) {
               value = target;
            }
         } else if(value > target) {
            value -= step;
            if(value < target) {
               value = target;
            }
         }
      }

      return value;
   }

   public static int measureText(String text, int font, int width) {
      int[] lines = FontTable.wrapLines(width, text, font);
      int height = 0;
      if(lines != null) {
         // Height is the line count times the font's lineCapacity entry, plus one bufferSize gap
         // between each pair of lines; e.g. 3 lines with 20 and 4 give 60 + 8 = 68, and a null
         // wrap result gives 0.
         height = lines.length * FontTable.lineCapacity[font];
         if(lines.length > 1) {
            height += (lines.length - 1) * FontTable.bufferSize[font];
         }
      }

      return height;
   }

   public static void popClip() {
      // Floored at -1, so extra pops keep the full-screen scissor instead of indexing below the
      // arrays.
      clipDepth = Math.max(-1, clipDepth - 1);
      if(clipDepth < 0) {
         Screen.setScissor(0, 0, 1280, 752);
      } else {
         Screen.setScissor(clipXs[clipDepth], clipYs[clipDepth], clipWidths[clipDepth], clipHeights[clipDepth]);
      }

   }

   public static void drawHorizontalBar(int x, int y, int width) {
      int middleSprite = barSprites[1];
      int start = x + Effects.getSpriteWidth(barSprites[0]);
      int span = width - Effects.getSpriteWidth(barSprites[0]) - Effects.getSpriteWidth(barSprites[2]);
      int tileWidth = Effects.getSpriteWidth(middleSprite);

      int tileX;
      // The loop stops one tile short of the span's end, and the extra draw is aligned to that
      // end, so the last tile overlaps its neighbour instead of spilling onto the right cap; e.g.
      // span 80 and tile 16 give tiles at 0, 16, 32 and 48, then one at 64.
      for(tileX = start; tileX < start + span - tileWidth; tileX += tileWidth) {
         Effects.drawSprite(middleSprite, tileX, y);
      }

      if(tileX != start + span) {
         Effects.drawSprite(middleSprite, start + span - tileWidth, y);
      }

      Effects.drawSprite(barSprites[0], x, y);
      Effects.drawSprite(barSprites[2], x + width - Effects.getSpriteWidth(barSprites[2]), y);
   }

   public static void drawNormalFrame(int x, int y, int width, int height) {
      drawFrame(normalFrameSprites, x, y, width, height);
   }

   public static void drawTextBox(String text, int font, int x, int y, int width, int height, int padding, boolean textFlag, boolean centerVertically) {
      int top = y + padding;
      int innerWidth = width - (padding << 1);
      int innerHeight = height - (padding << 1);
      // When centring, the text starts half of the unused height below the padded top: height 100,
      // padding 10 and text height 40 give (80-40)>>1 = 20.
      Screen.wrapText(x + padding, centerVertically?top + (innerHeight - measureText(text, font, innerWidth) >> 1):top, innerWidth, innerHeight, text, font, 0, 65536, textFlag);
   }

   private static void drawFrame(int[] sprites, int x, int y, int width, int height) {
      int[] widths = new int[sprites.length];
      int[] heights = new int[sprites.length];

      for(int i = 0; i < sprites.length; ++i) {
         widths[i] = Effects.getSpriteWidth(sprites[i]);
         heights[i] = Effects.getSpriteHeight(sprites[i]);
      }

      int fillSprite = sprites[8];
      int tileX = x + widths[7];
      int tileY = y + heights[1];
      int innerWidth = width - widths[7] - widths[3];
      int innerHeight = height - heights[1] - heights[5];
      int fillWidth = Effects.getSpriteWidth(fillSprite);
      int fillHeight = Effects.getSpriteHeight(fillSprite);
      // Whole fill tiles across the interior between the edge pieces; a remainder is covered by
      // overlapping tiles below rather than by cut tiles.
      int columns = innerWidth / fillWidth;
      int rows = innerHeight / fillHeight;

      int column;
      int row;
      for(column = 0; column < columns; tileX += fillWidth) {
         for(row = 0; row < rows; tileY += fillHeight) {
            Effects.drawSprite(fillSprite, tileX, tileY);
            ++row;
         }

         ++column;
         tileY = y + heights[1];
      }

      boolean partialColumn;
      if(innerWidth % fillWidth != 0) {
         partialColumn = true;
      } else {
         partialColumn = false;
      }

      boolean partialRow;
      if(innerHeight % fillHeight != 0) {
         partialRow = true;
      } else {
         partialRow = false;
      }

      if(partialColumn) {
         // The remainder column sits flush with the interior's right end, overlapping the last
         // whole column.
         int drawX = x + widths[7] + innerWidth - fillWidth;
         int drawY = y + heights[1];

         for(int i = 0; i < rows; drawY += fillHeight) {
            Effects.drawSprite(fillSprite, drawX, drawY);
            ++i;
         }
      }

      if(partialRow) {
         int drawY = y + heights[1] + innerHeight - fillHeight;
         int drawX = x + widths[7];

         for(int i = 0; i < columns; drawX += fillWidth) {
            Effects.drawSprite(fillSprite, drawX, drawY);
            ++i;
         }
      }

      if(partialColumn && partialRow) {
         Effects.drawSprite(fillSprite, x + widths[7] + innerWidth - fillWidth, y + heights[1] + innerHeight - fillHeight);
      }

      int count;
      int start;
      // When the edge pieces fit exactly they start at the corner; otherwise one extra piece is
      // added and the run is centred, so it overruns equally under both corners. E.g. width 100,
      // corners 10 each and a top piece of 24 leave 80/24 with remainder 8, so 4 pieces start at x
      // + (100-96)>>1 = x+2.
      if((width - widths[0] - widths[2]) % widths[1] == 0) {
         count = (width - widths[0] - widths[2]) / widths[1];
         start = x + widths[0];
      } else {
         count = (width - widths[0] - widths[2]) / widths[1] + 1;
         start = x + (width - widths[1] * count >> 1);
      }

      for(int i = 0; i < count; ++i) {
         Effects.drawSprite(sprites[1], start + widths[1] * i, y);
         Effects.drawSprite(sprites[5], start + widths[5] * i, y + height - heights[5]);
      }

      if((height - heights[0] - heights[2]) % heights[7] == 0) {
         count = (height - heights[0] - heights[2]) / heights[7];
         start = y + heights[0];
      } else {
         count = (height - heights[0] - heights[2]) / heights[7] + 1;
         start = y + (height - heights[7] * count >> 1);
      }

      for(int i = 0; i < count; ++i) {
         Effects.drawSprite(sprites[7], x, start + heights[7] * i);
         Effects.drawSprite(sprites[3], x + width - widths[2], start + heights[3] * i);
      }

      // Corners are drawn last so they cover the overrunning edge pieces.
      Effects.drawSprite(sprites[0], x, y);
      Effects.drawSprite(sprites[2], x + width - widths[2], y);
      Effects.drawSprite(sprites[6], x, y + height - heights[6]);
      Effects.drawSprite(sprites[4], x + width - widths[4], y + height - heights[4]);
   }

   public static void drawPressedFrame(int x, int y, int width, int height) {
      drawFrame(pressedFrameSprites, x, y, width, height);
   }

   public static int clamp(int value, int min, int max) {
      return Math.min(Math.max(value, 0), max);
   }

   public static void pushClip(int x, int y, int width, int height) {
      // The new rectangle is intersected with each one already stacked, so nesting can only narrow
      // the clip.
      ++clipDepth;

      // Narrow the new rectangle by the ones already on the stack.
      for(int i = 0; i < clipDepth; ++i) {
         // E.g. a stacked rectangle at x 100, width 200 turns a new one at x 50, width 400 into x
         // 100, width 200.
         if(clipXs[i] > x) {
            width -= clipXs[i] - x;
            x = clipXs[i];
         }

         if(clipXs[i] + clipWidths[i] - x < width) {
            width = clipXs[i] + clipWidths[i] - x;
         }

         if(clipYs[i] > y) {
            height -= clipYs[i] - y;
            y = clipYs[i];
         }

         if(clipHeights[i] < height) {
            height = clipHeights[i];
         }
      }

      clipXs[clipDepth] = x;
      clipYs[clipDepth] = y;
      clipWidths[clipDepth] = width;
      clipHeights[clipDepth] = height;
      Screen.setScissor(x, y, width, height);
   }
}
