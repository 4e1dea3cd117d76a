/*
 * Caches OpenGL ES 1.1 fixed-function state and prepares each frame for either 2D or 3D drawing.
 * init builds the matrices, reads extension support into GlCaps and calls resetState, which pushes
 * a known baseline to GL. Per-frame code then calls beginFrame. The setters skip GL calls when the
 * cached value already matches, so the caches must stay in step with the real GL state.
 */
package app.render.gl2;

import android.opengl.GLES11;

import app.graphics.GlCaps;
import app.math.Matrix4;
import app.math.Vec3;

import dk.torlatro.android.PMGraphics;
import dk.torlatro.android.PMOS;

public final class GlRenderState {
    public static Matrix4 textureMatrix;
    public static Matrix4 projectionMatrix;
    public static Matrix4 identityMatrix;
    public static Matrix4 orthoMatrix;
    public static int clearColor = -65281;
    public static int viewportWidth;
    public static int viewportHeight;
    public static int viewportX;
    public static int viewportY;
    public static int currentColor;
    public static boolean use3D;
    public static int rotation;
    public static boolean clearWithDepth = true;
    public static int activeBuffer;
    public static boolean scissorEnabled;

    public static void init() {
        orthoMatrix = new Matrix4();
        projectionMatrix = new Matrix4();
        textureMatrix = new Matrix4();
        // The texture matrix starts as a 1/4096 scale, so a texture coordinate of 2048 reaches GL
        // as 0.5.
        identityMatrix = Matrix4.scaling(new Vec3(1.0F / 4096.0F, 1.0F / 4096.0F, 1.0F / 4096.0F));
        textureMatrix.set(identityMatrix);
        String exts = GLES11.glGetString(7939);
        GlCaps.hasDiscardFramebuffer = exts.indexOf("GL_EXT_discard_framebuffer") != -1;
        GlCaps.hasFramebufferObject = exts.indexOf("GL_OES_framebuffer_object") != -1;
        resetState();
    }

    public static void setClearColor(int argb) {
        if (argb != clearColor) {
            clearColor = argb;
            float a = ((argb >> 24) & 0xFF) / 255.0F;
            float r = ((argb >> 16) & 0xFF) / 255.0F;
            float g = ((argb >> 8) & 0xFF) / 255.0F;
            float b = ((argb >> 0) & 0xFF) / 255.0F;
            GLES11.glClearColor(r, g, b, a);
        }
    }

    public static void setViewport(int x, int y, int w, int h) {
        viewportX = x;
        viewportY = y;
        viewportWidth = w;
        viewportHeight = h;
        GLES11.glViewport(x, y, w, h);
    }

    private static void clearBuffers(boolean full) {
        // In 2D mode depth writes are normally off, and glClear leaves the depth buffer untouched
        // while they are off, so they are enabled just for the clear.
        if (!use3D) {
            GLES11.glDepthMask(true);
        }
        // With the viewport at the origin, or for a partial clear, only depth is cleared.
        // Otherwise scissoring is turned off so the whole surface, including the area outside the
        // offset viewport, is cleared to opaque black along with depth. Scissoring is then turned
        // on, and the cached clear color is left as black.
        if ((viewportX == 0) && (viewportY == 0) || !full) {
            GLES11.glClear(256);
        } else {
            setScissor(false);
            setClearColor(-16777216);
            GLES11.glClear(16640);
            setScissor(true);
        }
        if (!use3D) {
            GLES11.glDepthMask(false);
        }
    }

    public static void clearScreen() {
        clearBuffers(clearWithDepth);
    }

    private static void setColor(int argb) {
        if (argb != currentColor) {
            currentColor = argb;
            // Shifting the top byte is arithmetic and sign-extends, so the result is masked back
            // to 0..255 before scaling.
            float a = (((0xFF000000 & argb) >> 24) & 0xFF) * (1.0F / 255.0F);
            float r = ((0xFF0000 & argb) >> 16) * (1.0F / 255.0F);
            float g = ((0xFF00 & argb) >> 8) * (1.0F / 255.0F);
            float b = (0xFF & argb) * (1.0F / 255.0F);
            GLES11.glColor4f(r, g, b, a);
        }
    }

    public static void setClipRect(int x, int y, int w, int h) {
        PMGraphics.flushBuffer();
        // A rect that covers the whole viewport, with the viewport at the origin, just turns
        // scissoring off.
        if ((viewportX == 0) && (viewportY == 0) && (x <= 0) && (y <= 0) && (w >= viewportWidth) && (h >= viewportHeight)) {
            setScissor(false);
        } else {
            setScissor(true);
            switch (rotation) {
                case 0:
                    // GL scissor y counts from the bottom, so y is flipped. For example, in a 960
                    // by 540 viewport at the origin, a rect at y 0 with h 100 becomes GL y 440.
                    // Rotation 0 flips y only, 1 flips x and y, 2 flips x only and 3 flips
                    // neither.
                    GLES11.glScissor(viewportX + x, viewportHeight - h - (y - viewportY), w, h);
                    break;
                case 2:
                    GLES11.glScissor(viewportWidth - w - (viewportX + x), y - viewportY, w, h);
                    break;
                case 1:
                    GLES11.glScissor(viewportWidth - w - (viewportX + x), viewportHeight - h - (y - viewportY), w, h);
                    break;
                case 3:
                    GLES11.glScissor(viewportX + x, y - viewportY, w, h);
            }
        }
    }

    private static void setScissor(boolean enabled) {
        if (scissorEnabled != enabled) {
            scissorEnabled = enabled;
            if (enabled) {
                GLES11.glEnable(3089);
            } else {
                GLES11.glDisable(3089);
            }
        }
    }

    public static void beginFrame() {
        clearBuffers(true);
        PMGraphics.reset2DBuffers();
        // In 2D mode: load the cached ortho projection, reset the texture and modelview matrices,
        // and turn off depth writes, depth test and face culling. Then unbind the array buffer and
        // record 0 in activeBuffer so the cache matches.
        if (!use3D) {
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
            activeBuffer = 0;
        } else {
            // In 3D mode: load the texture scale and the projection, then enable depth writes,
            // depth test and culling.
            GLES11.glMatrixMode(5890);
            GLES11.glLoadMatrixf(textureMatrix.values, 0);

            Matrix4 projectionCopy = projectionMatrix;
            if (projectionCopy != projectionMatrix) {
                projectionMatrix.set(projectionCopy);
            }
            if (use3D) {
                GLES11.glMatrixMode(5889);
                GLES11.glLoadMatrixf(projectionCopy.values, 0);
                GLES11.glMatrixMode(5888);
            }
            GLES11.glDepthMask(true);

            GLES11.glEnable(2929);
            GLES11.glEnable(2884);

            PMGraphics.setColorArrayEnabled(false);
            // Passes the old color after changing the cache, so the color is sent to GL again
            setColor(currentColor--);
        }
    }

    public static void setOrthoProjection(int x, int y, int w, int h) {
        // x and y are not used; only w and h shape the projection.
        orthoMatrix.set(Matrix4.orthographic(0.0F, w, h, 0.0F, 0.0F, -1024.0F));
    }

    public static void resetState() {
        PMGraphics.reset2DBuffers();
        PMGraphics.setTexture(0);
        GLES11.glDepthFunc(515);
        GLES11.glFrontFace(2305);
        if (PMOS.API_LEVEL < 8) {
            GLES11.glShadeModel(7424);
        }
        GLES11.glClearDepthx(65536);
        GLES11.glHint(3152, 4354);
        // Setting the cache to true first makes setScissor call glDisable whatever GL's actual
        // state was.
        scissorEnabled = true;
        setScissor(false);
        GLES11.glDisable(3024);
        GLES11.glDisable(2896);
        PMGraphics.resetStates();
        // The cache is set to a value different from the target so setClearColor always sends it:
        // 0 is forced with a cache of 1, and any other color with a cache of 0.
        if (clearColor == 0) {
            clearColor = 1;
            setClearColor(0);
        } else {
            int oldColor = clearColor;
            clearColor = 0;
            setClearColor(oldColor);
        }
        currentColor = 0;
        // Same approach: with the cache at 0, opaque white (-1) is sent.
        setColor(-1);
        // The source is added unscaled and the destination is scaled by one minus the source
        // alpha.
        GLES11.glBlendFunc(1, 771);
    }
}
