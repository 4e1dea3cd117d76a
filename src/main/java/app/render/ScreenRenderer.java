/*
 * Static 2D drawing front end that passes shapes, colors and textured quads to PMGraphics and
 * keeps GL viewport, projection and scissor state in step with it. Text is drawn glyph by glyph
 * from font atlases described by TextLayout and TextureManager; drawWrappedText splits a string
 * into lines and hands each one to drawGlyphs, directly or through drawString. Static fields
 * shared by all methods hold the current target size, target id, cached scissor rectangle and
 * blend choice. drawGlyphs reads the scissor and width fields, so setRenderTarget or setScissor
 * should have run before text is drawn.
 */
package app.render;

import android.opengl.GLES11;

import app.render.gl.GlRenderState;
import app.util.EvtaNex;
import dk.torlatro.android.PMGraphics;

public final class ScreenRenderer {
   /**
    * sw and sh are the size of the current target; corigw and corigh are used only to center the
    * fixed-size viewport inside them.
    */
   public static int sh;
   public static int sw;
   public static int corigw;
   public static int corigh;
   /**
    * Starts at 0, so the first setRenderTarget(-1, false) differs from it and applies the full
    * viewport, projection and scissor setup.
    */
   public static int rendType;
   public static int scissorX;
   public static int scissorY;
   public static int scissorWidth;
   public static int scissorHeight;
   public static boolean additiveBlend;
   public static boolean unused;
   static {
      // The native library is loaded on first use of the class, before any method here can run.
      System.loadLibrary("rflib");
      additiveBlend = true;
      unused = false;
   }

   // Returns the index where drawing stopped, or -2 if the font is not loaded.
   public static int drawWrappedText(int x, int y, int width, int height, String text, int font, int start, int end, boolean centered) {
      if (!TextLayout.isLoaded(font)) {
         start = -2;
      } else {
         int length = text.length();
         // Last y at which a line still fits. For example, y 0, height 100, baseline 12 and
         // lineSpacing 2 give bottom 87.
         int bottom = y + height - (TextLayout.baseline[font] + TextLayout.lineSpacing[font] - 1);
         boolean wordPending = false;
         int newlines = 0;
         boolean firstLine = true;

         while(start < length && y < bottom) {
            switch(text.charAt(start)) {
            case 10:
               // Only newlines after the first line and after another newline move y down, because
               // drawing a line has already advanced y past it.
               if (!firstLine && newlines > 0) {
                  y += TextLayout.baseline[font] + TextLayout.lineSpacing[font];
                  if (y > bottom) {
                     return start;
                  }
               }

               ++newlines;
               ++start;
               break;
            case 15:
               ++start;
               break;
            case 32:
               ++start;
               break;
            default:
               newlines = 0;
               wordPending = true;
            }

            if (wordPending) {
               // limit is the first index past the characters that fit in width, clamped to the
               // text length.
               int limit = TextLayout.countFittingChars(width, font, text, start) + start;
               if (limit > length) {
                  limit = length;
               }

               int breakAt = -1;
               int scan;
               for(scan = start; scan < limit; ++scan) {
                  if (text.charAt(scan) == '\n') {
                     breakAt = scan;
                     break;
                  }

                  if (text.charAt(scan) == ' ' || text.charAt(scan) == 15) {
                     breakAt = scan;
                  }
               }

               // Breaks at the width limit when the text ends there, when no separator was found,
               // or when the character at the limit is itself a separator. For "hello world" with
               // 10 fitting characters, the space at 5 is kept because index 10 holds 'd', so
               // "hello" is drawn.
               if (scan >= length || breakAt <= 0 || text.charAt(scan) == ' ' || text.charAt(scan) == 15) {
                  breakAt = scan;
               }

               if (breakAt >= end) {
                  // Zeroing length ends the loop after this line, and the check after the loop
                  // then adds one, so the method returns end + 1.
                  length = 0;
                  breakAt = end;
               }

               if (start > breakAt) {
                  start = breakAt;
               }

               if (centered) {
                  String line = text.substring(start, breakAt);
                  int lineWidth = TextLayout.measureWidth(line, font);
                  drawString((width - lineWidth) / 2 + x, y, line, font);
               } else {
                  drawGlyphs(x, y, text, font, start, breakAt);
               }

               y += TextLayout.baseline[font] + TextLayout.lineSpacing[font];
               wordPending = false;
               start = breakAt;
               firstLine = false;
            }
         }

         // Steps over one separator so the returned index is where the next call should resume.
         if (start >= length || text.charAt(start) == ' ' || text.charAt(start) == 15) {
            ++start;
         }
      }

      return start;
   }

   public static final void init() {
      if (GLES11.glGetString(7937).contains("PowerVR")) {
         additiveBlend = false;
      }

      GlRenderState.initialize();
      PMGraphics.init();
   }

   public static final void resetTarget(int target) {
      setRenderTarget(-1, false);
   }

   public static final void setDefaultColor(int red, int green, int blue) {
      PMGraphics.setColor(0, 0, 0);
   }

   public static final void setScissor(int x, int y, int width, int height) {
      applyScissor(x, y, width, height, false);
   }

   public static final void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3) {
      PMGraphics.fillTriangle(x1, y1, x2, y2, x3, y3);
   }

   /**
    * The four values are cached and sent to setScissor only when one changes or force is set.
    * drawGlyphs reads scissorY back as the clip top and scissorHeight as the clip height.
    */
   private static void applyScissor(int x, int y, int width, int height, boolean force) {
      if (scissorX != x || scissorY != y || scissorWidth != width || scissorHeight != height || force) {
         scissorX = x;
         scissorY = y;
         scissorWidth = width;
         scissorHeight = height;
         GlRenderState.setScissor(x, y, width, height);
      }
   }

   public static void drawString(int x, int y, String text, int font) {
      drawGlyphs(x, y, text, font, 0, text.length());
   }

   private static void drawGlyphs(int x, int y, String text, int font, int from, int to) {
      int clipHeight = scissorHeight;
      int clipY = scissorY;
      // Draws nothing unless the line from y to y + baseline overlaps the band from scissorY to
      // scissorY + scissorHeight.
      if (TextLayout.baseline[font] + y >= clipY && clipHeight + clipY >= y) {
         // 32768 centers the text horizontally
         if (x == 32768) {
            int textWidth = TextLayout.measureWidth(text, font);
            x = (sw - textWidth) / 2;
         }

         TextureManager.ensureLoaded(TextLayout.fontHandle[font]);
         short textureIndex = TextureManager.sprites[TextLayout.fontHandle[font]].textureId;
         // The low four bits of the texture flags choose blendMode: formats 0 and 12 give 2,
         // format 13 gives 1 or 2 depending on additiveBlend, and every other format gives 0.
         int format = TextureManager.textureFlags[textureIndex] & 15;
         int blendMode = 0;
         switch(format) {
         case 0:
            blendMode = 2;
         case 1:
         case 2:
         case 3:
         case 4:
         case 5:
         case 6:
         case 7:
         case 8:
         case 9:
         case 10:
         case 11:
         case 14:
         default:
            break;
         case 12:
            blendMode = 2;
            break;
         case 13:
            if (additiveBlend) {
               blendMode = 1;
            } else {
               blendMode = 2;
            }
         }

         for(; from < to; ++from) {
            char ch = text.charAt(from);
            // Characters at or above 2048 are drawn as spaces.
            if (ch < 0 || ch >= 2048) {
               ch = 32;
            }

            // Once the pen passes the right edge of the target, the rest of the string is skipped.
            if (x > sw) {
               break;
            }

            // Character 15 is neither drawn nor advanced over.
            if (ch != 15) {
               short glyph = TextLayout.charIndex[font][ch];
               int nextX;
               if (TextLayout.charAdvance[font] == null) {
                  nextX = x + TextLayout.glyphWidth[font] + TextLayout.letterSpacing[font];
               } else {
                  nextX = x + TextLayout.charAdvance[font][ch] + TextLayout.letterSpacing[font];
               }

               // A glyph index of -1 still advances the pen but draws nothing.
               if (glyph != -1) {
                  int glyphHeight = TextLayout.baseline[font];
                  int glyphWidth = TextLayout.charAdvance[font] != null ? TextLayout.charAdvance[font][ch] : TextLayout.glyphWidth[font];
                  GlTexture texture = TextureManager.textures[textureIndex];
                  int column = TextLayout.charOffset[font][glyph];
                  int row = TextLayout.lineIndex[font][glyph];
                  int u0 = EvtaNex.mulFixed(column << 16, texture.uScale);
                  // Atlas rows are baseline + 1 pixels tall, so row 3 with baseline 11 starts at
                  // pixel 36 before scaling.
                  int rowHeight = TextLayout.baseline[font] + 1;
                  int v0 = EvtaNex.mulFixed(row * rowHeight << 16, texture.vScale);
                  int uWidth = EvtaNex.mulFixed(glyphWidth << 16, texture.uScale);
                  int u1 = u0 + uWidth;
                  int vHeight = EvtaNex.mulFixed(glyphHeight << 16, texture.vScale);
                  int v1 = v0 + vHeight;
                  int offsetU = 0;
                  int offsetV = 0;
                  drawImage(texture.glName, blendMode, (short)glyphWidth, (short)glyphHeight, (short)0, (short)0, u0 + offsetU, v0 + offsetV, u1 + offsetU, v1 + offsetV, x, y, false, 0, 255, 65536, 65536);
               }

               x = nextX;
            }
         }
      }

   }

   public static final void drawImageScaled(int texture, int blendMode, short width, short height, short offsetX, short offsetY, int u0, int v0, int u1, int v1, float x, float y, boolean flip, float rotation, float alpha, float scaleX, float scaleY) {
      PMGraphics.drawImagef(texture, blendMode, width, height, offsetX, offsetY, u0, v0, u1, v1, x, y, flip, rotation, alpha, scaleX, scaleY);
   }

   public static final void drawImage(int texture, int blendMode, short width, short height, short offsetX, short offsetY, int u0, int v0, int u1, int v1, int x, int y, boolean flip, int rotation, int alpha, int scaleX, int scaleY) {
      PMGraphics.drawImage(texture, blendMode, width, height, offsetX, offsetY, u0, v0, u1, v1, x, y, flip, rotation, alpha, scaleX, scaleY);
   }

   public static final void setRenderTarget(int target, boolean force) {
      // A different target flushes the pending batch first. The same target with force false
      // changes nothing.
      if (rendType != target) {
         PMGraphics.flushBuffer();
      } else if (!force) {
         return;
      }

      if (target == -1) {
         // Target -1 is a fixed 480x320 area centered in corigw x corigh. For an 800x480 surface
         // the viewport starts at (160, 80).
         sw = 480;
         sh = 320;
         if (rendType != target || force) {
            rendType = target;
            GlRenderState.setViewport(0 + (corigw - sw) / 2, 0 + (corigh - sh) / 2, sw, sh);
            GlRenderState.setOrthoProjection(0, 0, sw, sh);
            applyScissor(0, 0, sw, sh, force);
         }
      }

      // Runs for any target that got past the early return, not only for -1.
      PMGraphics.setTargetSize(sw, sh);
   }

   public static final void clearScreen() {
      // Pending batched draws are flushed first so they land before the clear. The scissor is then
      // widened to the whole target so the clear covers all of it.
      PMGraphics.flushBuffer();
      setScissor(0, 0, sw, sh);
      // ORing with -16777216 sets the top eight bits, so the current color clears with alpha 255.
      int argb = PMGraphics.getColor() | -16777216;
      GlRenderState.setClearColor(argb);
      GLES11.glClear(16384);
   }

   public static final void setColorRgb(int rgb) {
      // Unpacks 0xRRGGBB. For example, 0x336699 gives 51, 102 and 153.
      int red = 255 & rgb >> 16;
      int green = 255 & rgb >> 8;
      int blue = rgb & 255;
      PMGraphics.setColor(red, green, blue);
   }

   public static final void fillCircle(int x, int y, int radius) {
      PMGraphics.fillCircle(x, y, radius);
   }

   public static final void drawFrameRect(int x, int y, int width, int height) {
      PMGraphics.drawRect(x, y, width, height);
   }

   public static final void flush() {
      PMGraphics.flushBuffer();
   }

   public static final void fillRect(int x, int y, int width, int height) {
      PMGraphics.fillRect(x, y, width, height);
   }
}
