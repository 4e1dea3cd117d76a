/*
 * Caches OpenGL ES 1.1 render state in static fields so that a setter called again with the same
 * value skips the GL call, and switches the pipeline between a 2D mode and a 3D mode chosen by
 * is3D. init must run first: it builds the matrices, records extension support in GlCaps and calls
 * resetState, which pushes known values through the caches. applyMatrices clears the buffers and
 * then loads either the 3D texture and projection matrices or orthoMatrix with identity elsewhere.
 * setClipRect maps 2D clip rectangles to the scissor box according to orientation.
 */
package c.a.a.a.c.a;

import android.opengl.GLES11;

import app.font.GlCaps;
import c.a.a.a.f.Matrix;
import c.a.a.a.f.Vector3;

import dk.torlatro.android.PMGraphics;
import dk.torlatro.android.PMOS;

public final class RenderState {
   /**
    * Last colour sent by setColor, as ARGB; setColor skips the GL call while the new colour
    * matches it.
    */
   public static int currentColor;
   public static Matrix projectionMatrix;
   public static boolean scissorEnabled;
   public static Matrix orthoMatrix;
   /**
    * Selects the 3D branch of applyMatrices and stops clearBuffers from switching the depth mask.
    */
   public static boolean is3D;
   /**
    * Set to 0 when applyMatrices unbinds the array buffer in 2D mode.
    */
   public static int boundArrayBuffer;
   public static Matrix textureMatrix;
   public static int viewportX;
   public static Matrix texelScale;
   public static int viewportY;
   public static int viewportWidth;
   public static int viewportHeight;
   /**
    * A value of 0 to 3 selects the scissor mapping in setClipRect; any other value leaves the
    * scissor box unchanged.
    */
   public static int orientation;
   /**
    * Cache for setClearColor; resetState forces the stored value through to GL.
    */
   public static int clearColor = -65281;
   /**
    * clearScreen passes this to clearBuffers as clearAll.
    */
   public static boolean clearEveryFrame = true;

   public static void init() {
      orthoMatrix = new Matrix();
      projectionMatrix = new Matrix();
      textureMatrix = new Matrix();
      // 0.00024414062 is 1/4096, so a texture coordinate of 4096 maps to 1.0 through the texture
      // matrix.
      texelScale = Matrix.createScale(new Vector3(0.00024414062F, 0.00024414062F, 0.00024414062F));
      textureMatrix.set(texelScale);
      // The returned extension string is searched by substring for the two extension names, and a
      // GL context must be current for this call.
      String ext = GLES11.glGetString(7939);
      GlCaps.hasDiscardFramebuffer = ext.indexOf("GL_EXT_discard_framebuffer") != -1;
      GlCaps.hasFramebufferObject = ext.indexOf("GL_OES_framebuffer_object") != -1;
      resetState();
   }

   /**
    * Unpacks ARGB into floats from 0 to 1: for 0x80FF0000, r is 255 and a is 128, giving
    * glClearColor(1, 0, 0, 0.502). The shift followed by a mask keeps negative colours from
    * sign-extending.
    */
   public static void setClearColor(int color) {
      if(color != clearColor) {
         clearColor = color;
         int r = color >> 16 & 255;
         int g = color >> 8 & 255;
         int b = color & 255;
         int a = color >> 24 & 255;
         GLES11.glClearColor((float)r / 255.0F, (float)g / 255.0F, (float)b / 255.0F, (float)a / 255.0F);
      }
   }

   public static void setViewport(int x, int y, int w, int h) {
      viewportX = x;
      viewportY = y;
      viewportWidth = w;
      viewportHeight = h;
      GLES11.glViewport(x, y, w, h);
   }

   /**
    * In 2D mode the depth mask is switched on only for the clear and then off again, since glClear
    * leaves depth untouched while depth writes are masked.
    */
   private static void clearBuffers(boolean clearAll) {
      if(!is3D) {
         GLES11.glDepthMask(true);
      }

      // With a viewport at the origin, or when clearAll is false, only the 256 mask is cleared.
      // Otherwise the scissor is lifted so the clear covers the whole surface, and setClearColor
      // also replaces the cached clearColor.
      if((viewportX == 0 && viewportY == 0) || !clearAll) {
         GLES11.glClear(256);
      } else {
         setScissorEnabled(false);
         setClearColor(-16777216);
         GLES11.glClear(16640);
         setScissorEnabled(true);
      }

      if(!is3D) {
         GLES11.glDepthMask(false);
      }

   }

   public static void clearScreen() {
      clearBuffers(clearEveryFrame);
   }

   /**
    * Converts ARGB to glColor4f floats by multiplying each byte by about 1/255, so -1 gives 1.0
    * for all four. For alpha, the mask and shift are followed by & 255 to undo sign extension.
    */
   private static void setColor(int c) {
      if(c != currentColor) {
         currentColor = c;
         float r = (float)((c & 16711680) >> 16) * 0.003921569F;
         float g = (float)((c & 0xff00) >> 8) * 0.003921569F;
         float b = (float)(c & 255) * 0.003921569F;
         float a = (float)((c & -16777216) >> 24 & 255) * 0.003921569F;
         GLES11.glColor4f(r, g, b, a);
      }

   }

   /**
    * A rectangle covering a viewport that sits at the origin turns the scissor off. Other
    * rectangles flip y against viewportHeight, and orientations 1 and 2 also mirror x against
    * viewportWidth. With orientation 0, a viewport of 0, 0, 800, 480 and a rectangle of 10, 20,
    * 100, 50, the call is glScissor(10, 410, 100, 50).
    */
   public static void setClipRect(int x, int y, int w, int h) {
      // The flush runs before any scissor change, so it happens under the previous clip.
      PMGraphics.flushBuffer();
      if(viewportX == 0 && viewportY == 0 && x <= 0 && y <= 0 && w >= viewportWidth && h >= viewportHeight) {
         setScissorEnabled(false);
      } else {
         setScissorEnabled(true);
         switch(orientation) {
         case 0:
            GLES11.glScissor(viewportX + x, viewportHeight - h - (y - viewportY), w, h);
            break;
         case 1:
            GLES11.glScissor(viewportWidth - w - (viewportX + x), viewportHeight - h - (y - viewportY), w, h);
            break;
         case 2:
            GLES11.glScissor(viewportWidth - w - (viewportX + x), y - viewportY, w, h);
            break;
         case 3:
            GLES11.glScissor(viewportX + x, y - viewportY, w, h);
            break;
         // An unknown orientation returns with the scissor already enabled and the old box still
         // in place.
         default:
            return;
         }
      }

   }

   /**
    * Skips GL when the flag already matches, which is why resetState primes scissorEnabled to true
    * before disabling.
    */
   private static void setScissorEnabled(boolean enable) {
      if(scissorEnabled != enable) {
         scissorEnabled = enable;
         if(enable) {
            GLES11.glEnable(3089);
         } else {
            GLES11.glDisable(3089);
         }
      }

   }

   /**
    * Clears the buffers first, then resets the 2D buffers in PMGraphics before loading any matrix.
    */
   public static void applyMatrices() {
      clearBuffers(true);
      PMGraphics.reset2DBuffers();
      if(is3D) {
         GLES11.glMatrixMode(5890);
         GLES11.glLoadMatrixf(textureMatrix.values, 0);
         Matrix projection = projectionMatrix;
         if(projectionMatrix != projection) {
            projectionMatrix.set(projection);
         }

         if(is3D) {
            GLES11.glMatrixMode(5889);
            GLES11.glLoadMatrixf(projection.values, 0);
            GLES11.glMatrixMode(5888);
         }

         GLES11.glDepthMask(true);
         GLES11.glEnable(2929);
         GLES11.glEnable(2884);
         PMGraphics.setColorArrayEnabled(false);
         // the post-decrement makes the cached colour differ, so it is sent again
         setColor(currentColor--);
      } else {
         // In 2D mode orthoMatrix becomes the projection and the other two matrices become
         // identity. Depth writes, depth test and culling are switched off, and the array buffer
         // is unbound.
         GLES11.glMatrixMode(5889);
         GLES11.glLoadMatrixf(orthoMatrix.values, 0);
         GLES11.glMatrixMode(5890);
         GLES11.glLoadIdentity();
         GLES11.glMatrixMode(5888);
         GLES11.glLoadIdentity();
         GLES11.glDepthMask(false);
         GLES11.glDisable(2929);
         GLES11.glDisable(2884);
         GLES11.glBindBuffer(34962, 0);
         boundArrayBuffer = 0;
      }

   }

   /**
    * Builds a projection from 0 to viewWidth, with y running from viewHeight at the bottom to 0 at
    * the top, so 2D coordinates grow downward.
    */
   public static void setOrtho(int orthoX, int orthoY, int viewWidth, int viewHeight) {
      orthoMatrix.set(Matrix.createOrtho(0.0F, (float)viewWidth, (float)viewHeight, 0.0F, 0.0F, -1024.0F));
   }

   /**
    * Pushes a known baseline into GL and into the caches; init calls it, and later calls restore
    * the same baseline.
    */
   public static void resetState() {
      PMGraphics.reset2DBuffers();
      PMGraphics.setTexture(0);
      GLES11.glDepthFunc(515);
      GLES11.glFrontFace(2305);
      if(PMOS.API_LEVEL < 8) {
         GLES11.glShadeModel(7424);
      }

      GLES11.glClearDepthx(65536);
      GLES11.glHint(3152, 4354);
      // Setting the cache to true guarantees that the following call really disables the scissor
      // in GL.
      scissorEnabled = true;
      setScissorEnabled(false);
      GLES11.glDisable(3024);
      GLES11.glDisable(2896);
      PMGraphics.resetStates();
      // change the cached clear colour first so the real one is sent to GL
      if(clearColor == 0) {
         clearColor = 1;
         setClearColor(0);
      } else {
         int previousColor = clearColor;
         clearColor = 0;
         setClearColor(previousColor);
      }

      // currentColor 0 differs from -1, so white is always sent.
      currentColor = 0;
      setColor(-1);
      GLES11.glBlendFunc(1, 771);
   }
}
