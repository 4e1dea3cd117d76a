package dk.torlatro.android;

import android.opengl.GLES11;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * The game's 2-D drawing: a batcher that collects flat and textured triangles in target pixels
 * (480x320, origin top-left) and draws them with one glDrawArrays per texture and blend mode.
 * The first commit loads it from the native library "rflib", which is not part of the project and
 * can't be had; this is a plain Java replacement over GLES 1.1, written from its callers.
 * Under Robolectric the GL calls do nothing.
 */
public final class PMGraphics {
    /** Quads a batch holds before it is drawn. */
    private static final int MAX_QUADS = 512;
    private static final int MAX_VERTICES = MAX_QUADS * 6;
    /** Segments of a filled circle. */
    private static final int CIRCLE_SEGMENTS = 32;

    private static int colorR;
    private static int colorG;
    private static int colorB;

    private static int targetWidth = 480;
    private static int targetHeight = 320;

    /** GL name bound to GL_TEXTURE_2D, as last set here. */
    private static int boundTexture;
    private static boolean colorArrayEnabled;

    private static FloatBuffer vertexBuffer;
    private static FloatBuffer uvBuffer;
    private static ByteBuffer colorBuffer;
    private static float[] vertices;
    private static float[] uvs;
    private static byte[] colors;
    private static int count;
    /** Texture (0 = none) and blend mode (0 opaque, 1 additive, 2 alpha) of the pending batch. */
    private static int batchTexture;
    private static int batchBlend;

    public static void init() {
        vertices = new float[MAX_VERTICES * 2];
        uvs = new float[MAX_VERTICES * 2];
        colors = new byte[MAX_VERTICES * 4];
        vertexBuffer = ByteBuffer.allocateDirect(vertices.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        uvBuffer = ByteBuffer.allocateDirect(uvs.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        colorBuffer = ByteBuffer.allocateDirect(colors.length).order(ByteOrder.nativeOrder());
        count = 0;
    }

    /** Drops whatever is pending. */
    public static void reset2DBuffers() {
        count = 0;
    }

    /** Sets the GL state that the batcher relies on, and forgets the cached state. */
    public static void resetStates() {
        GLES11.glEnableClientState(GLES11.GL_VERTEX_ARRAY);
        GLES11.glEnableClientState(GLES11.GL_TEXTURE_COORD_ARRAY);
        GLES11.glTexEnvf(GLES11.GL_TEXTURE_ENV, GLES11.GL_TEXTURE_ENV_MODE, GLES11.GL_MODULATE);
        colorArrayEnabled = false;
        GLES11.glDisableClientState(GLES11.GL_COLOR_ARRAY);
        boundTexture = 0;
        GLES11.glBindTexture(GLES11.GL_TEXTURE_2D, 0);
    }

    public static void setColorArrayEnabled(boolean enabled) {
        if (enabled != colorArrayEnabled) {
            colorArrayEnabled = enabled;
            if (enabled)
                GLES11.glEnableClientState(GLES11.GL_COLOR_ARRAY);
            else
                GLES11.glDisableClientState(GLES11.GL_COLOR_ARRAY);
        }
    }

    public static void setTexture(int glName) {
        if (glName != boundTexture) {
            boundTexture = glName;
            GLES11.glBindTexture(GLES11.GL_TEXTURE_2D, glName);
        }
    }

    public static int getTexture() {
        return boundTexture;
    }

    public static void setTargetSize(int width, int height) {
        targetWidth = width;
        targetHeight = height;
    }

    public static void setColor(int r, int g, int b) {
        colorR = r & 0xFF;
        colorG = g & 0xFF;
        colorB = b & 0xFF;
    }

    /** The current colour as 0xRRGGBB. */
    public static int getColor() {
        return colorR << 16 | colorG << 8 | colorB;
    }

    public static void fillRect(int x, int y, int w, int h) {
        begin(0, 0, 6);
        flatVertex(x, y);
        flatVertex(x + w, y);
        flatVertex(x, y + h);
        flatVertex(x + w, y);
        flatVertex(x + w, y + h);
        flatVertex(x, y + h);
    }

    /** A one-pixel outline around the w+1 by h+1 pixels from x,y. */
    public static void drawRect(int x, int y, int w, int h) {
        fillRect(x, y, w + 1, 1);
        fillRect(x, y + h, w + 1, 1);
        fillRect(x, y + 1, 1, h - 1);
        fillRect(x + w, y + 1, 1, h - 1);
    }

    public static void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3) {
        begin(0, 0, 3);
        flatVertex(x1, y1);
        flatVertex(x2, y2);
        flatVertex(x3, y3);
    }

    public static void fillCircle(int x, int y, int r) {
        float px = x + r;
        float py = y;
        for (int i = 1; i <= CIRCLE_SEGMENTS; i++) {
            double a = 2 * Math.PI * i / CIRCLE_SEGMENTS;
            float nx = x + (float) (r * Math.cos(a));
            float ny = y + (float) (r * Math.sin(a));
            begin(0, 0, 3);
            flatVertex(x, y);
            flatVertex(px, py);
            flatVertex(nx, ny);
            px = nx;
            py = ny;
        }
    }

    /**
     * A textured quad of w x h pixels whose point originX,originY lands on x,y; it is scaled,
     * turned (degrees) and mirrored (flip) about that point. u/v are 16.16 fractions of the
     * texture, alpha is 0-255, the scales are 16.16.
     */
    public static void drawImage(int glTex, int blend, short w, short h, short originX, short originY, int u0, int v0, int u1, int v1, int x, int y, boolean flip, int rotDeg, int alpha, int scaleX, int scaleY) {
        quad(glTex, blend, w, h, originX, originY, u0, v0, u1, v1, x, y, flip, rotDeg * (float) (Math.PI / 180), alpha / 255f, scaleX / 65536f, scaleY / 65536f);
    }

    /** drawImage with float position, rotation in turns (0..1), alpha 0..1 and plain scales. */
    public static void drawImagef(int glTex, int blend, short w, short h, short originX, short originY, int u0, int v0, int u1, int v1, float x, float y, boolean flip, float rotTurns, float alpha, float scaleX, float scaleY) {
        quad(glTex, blend, w, h, originX, originY, u0, v0, u1, v1, x, y, flip, rotTurns * (float) (2 * Math.PI), alpha, scaleX, scaleY);
    }

    private static void quad(int glTex, int blend, int w, int h, int originX, int originY, int u0, int v0, int u1, int v1, float x, float y, boolean flip, float angle, float alpha, float scaleX, float scaleY) {
        if (alpha <= 0)
            return;
        if (alpha > 1)
            alpha = 1;
        // An opaque image that fades needs blending.
        if (blend == 0 && alpha < 1)
            blend = 2;
        float left = -originX * scaleX;
        float right = (w - originX) * scaleX;
        if (flip) {
            left = -left;
            right = -right;
        }
        float top = -originY * scaleY;
        float bottom = (h - originY) * scaleY;
        float cos = (float) Math.cos(angle);
        float sin = (float) Math.sin(angle);
        float fu0 = u0 / 65536f, fv0 = v0 / 65536f, fu1 = u1 / 65536f, fv1 = v1 / 65536f;
        // Premultiplied colour.
        byte a = (byte) Math.round(alpha * 255);
        begin(glTex, blend, 6);
        texVertex(x, y, left, top, cos, sin, fu0, fv0, a);
        texVertex(x, y, right, top, cos, sin, fu1, fv0, a);
        texVertex(x, y, left, bottom, cos, sin, fu0, fv1, a);
        texVertex(x, y, right, top, cos, sin, fu1, fv0, a);
        texVertex(x, y, right, bottom, cos, sin, fu1, fv1, a);
        texVertex(x, y, left, bottom, cos, sin, fu0, fv1, a);
    }

    /** Draws the pending batch. */
    public static void flushBuffer() {
        if (count == 0)
            return;
        vertexBuffer.clear();
        vertexBuffer.put(vertices, 0, count * 2).position(0);
        uvBuffer.clear();
        uvBuffer.put(uvs, 0, count * 2).position(0);
        colorBuffer.clear();
        colorBuffer.put(colors, 0, count * 4).position(0);

        if (batchTexture != 0) {
            GLES11.glEnable(GLES11.GL_TEXTURE_2D);
            setTexture(batchTexture);
        } else
            GLES11.glDisable(GLES11.GL_TEXTURE_2D);
        if (batchBlend == 0)
            GLES11.glDisable(GLES11.GL_BLEND);
        else {
            GLES11.glEnable(GLES11.GL_BLEND);
            GLES11.glBlendFunc(GLES11.GL_ONE, batchBlend == 1 ? GLES11.GL_ONE : GLES11.GL_ONE_MINUS_SRC_ALPHA);
        }
        setColorArrayEnabled(true);
        GLES11.glVertexPointer(2, GLES11.GL_FLOAT, 0, vertexBuffer);
        GLES11.glTexCoordPointer(2, GLES11.GL_FLOAT, 0, uvBuffer);
        GLES11.glColorPointer(4, GLES11.GL_UNSIGNED_BYTE, 0, colorBuffer);
        GLES11.glDrawArrays(GLES11.GL_TRIANGLES, 0, count);
        count = 0;
    }

    /** Makes room for n vertices of the given texture and blend mode. */
    private static void begin(int texture, int blend, int n) {
        if (count > 0 && (texture != batchTexture || blend != batchBlend || count + n > MAX_VERTICES))
            flushBuffer();
        batchTexture = texture;
        batchBlend = blend;
    }

    private static void flatVertex(float x, float y) {
        put(x, y, 0, 0, (byte) colorR, (byte) colorG, (byte) colorB, (byte) 255);
    }

    private static void texVertex(float x, float y, float dx, float dy, float cos, float sin, float u, float v, byte a) {
        put(x + dx * cos - dy * sin, y + dx * sin + dy * cos, u, v, a, a, a, a);
    }

    private static void put(float x, float y, float u, float v, byte r, byte g, byte b, byte a) {
        vertices[count * 2] = x;
        vertices[count * 2 + 1] = y;
        uvs[count * 2] = u;
        uvs[count * 2 + 1] = v;
        colors[count * 4] = r;
        colors[count * 4 + 1] = g;
        colors[count * 4 + 2] = b;
        colors[count * 4 + 3] = a;
        count++;
    }
}
