/*
 * Maps sprite indices to texture slots and turns each slot into an OpenGL texture on demand, using
 * tables read from one BfcArchive index entry. loadIndex has to run before anything else, because
 * every other method reads the arrays it allocates. A draw resolves the sprite to its slot and
 * loads the slot if it is empty. It then folds the sprite's packed transform into flip, rotation,
 * alpha and scale, caches texture coordinates on the sprite record and passes everything to
 * TextRenderer. replaceData swaps in decoded image bytes for a slot and persists them through
 * MutableStore, while the release and reload methods delete or rebuild textures slot by slot.
 */
package app.graphics;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES11;
import android.opengl.GLUtils;

import app.evtanex.EvtaNex;
import app.storage.BfcArchive;

import dk.torlatro.android.PMActivity;
import dk.torlatro.android.PMGraphics;

import java.io.FileOutputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * Sprite table and texture cache. A sprite index picks a record in pages, and that record's
 * textureId is its texture slot. Several sprites can share one slot in textures, pageTypes,
 * dataKeys and dataSizes. A null slot is not loaded yet and is loaded on first draw.
 */
public final class Effects {
    public static GlyphLayout[] textures;
    /**
     * Indexed by sprite number. Each record names its slot in textureId and holds its pixel size,
     * its packed transform, its pixel offset inside the slot texture and its draw origin in left
     * and top.
     */
    public static GlyphInfo[] pages;
    /**
     * Archive entry key for each slot, which the loaders of types 0, 11, 12 and 13 use to find the
     * slot's pixel data.
     */
    public static short[] dataKeys;
    public static short[] dataSizes;
    /**
     * Only the low four bits are tested. They pick the loader in loadTexture, mark slots
     * drawSprite skips (2) and mark slots whose bytes live in MutableStore (3).
     */
    public static byte[] pageTypes;
    public static int pageCount;
    private static int slotCount;
    /**
     * One-element scratch array shared by every glGenTextures and glDeleteTextures call here; each
     * name is read out right after the call that fills it.
     */
    public static int[] textureNames=new int[1];

    /**
     * Returns the record's pixel width, or 0 for a negative index, which is the same no-sprite
     * rule drawSprite, ensureLoaded and release follow.
     */
    public static int getWidth(int i) {
        return i < 0 ? 0 : (int)pages[i].width;
    }

    /**
     * Reads the entry in a fixed order: two counts, then one record of eight shorts per sprite,
     * then one byte and two shorts per slot. Reading out of this order shifts every later field.
     */
    public static void loadIndex() {
        BfcArchive.selectEntry((short)0x10b6);
        pageCount = BfcArchive.readShort();
        slotCount = BfcArchive.readShort();
        pages = new GlyphInfo[pageCount];
        textures = new GlyphLayout[slotCount];
        pageTypes = new byte[slotCount];
        dataKeys = new short[slotCount];
        dataSizes = new short[slotCount];
        int block = 0;
        while (block < pageCount) {
            pages[block] = new GlyphInfo();
            pages[block].textureId = (short)(short)BfcArchive.readShort();
            pages[block].width = (short)(short)BfcArchive.readShort();
            pages[block].height = (short)(short)BfcArchive.readShort();
            pages[block].transform = (short)(short)BfcArchive.readShort();
            pages[block].xOffset = (short)(short)BfcArchive.readShort();
            pages[block].yOffset = (short)(short)BfcArchive.readShort();
            pages[block].left = (short)(short)BfcArchive.readShort();
            pages[block].top = (short)(short)BfcArchive.readShort();
            ++block;
        }
        block = 0;
        while (block < slotCount) {
            pageTypes[block] = (byte)BfcArchive.readByte();
            dataKeys[block] = (short)(short)BfcArchive.readShort();
            dataSizes[block] = (short)(short)BfcArchive.readShort();
            ++block;
        }
        // Every selectEntry in this file is followed by reset once the entry has been read.
        BfcArchive.reset();
    }

    /**
     * Loads the slot behind sprite i without drawing it and never with mipmaps. A slot that is
     * already loaded returns at once inside loadTexture.
     */
    public static void ensureLoaded(int i) {
        if (i >= 0) {
            loadTexture((int)pages[i].textureId, false);
        }
    }

    /**
     * Float variant: rotation is in full turns, since one quarter turn adds 0.25, and alpha and
     * scales are plain multipliers. The slot is loaded on first use.
     */
    public static void drawSprite(int i, float x, float y, boolean flip, float rotation, float alpha, float scaleX, float scaleY) {
        if (i < 0) return;
        GlyphInfo glyphInfo = pages[i];
        GlyphLayout glyphLayout = textures[glyphInfo.textureId];
        if (glyphLayout == null) {
            Effects.ensureLoaded(i);
            glyphLayout = textures[glyphInfo.textureId];
            // A slot that is still empty after loading draws nothing, for example a type-3 slot
            // with no stored bytes or a type no loader handles.
            if (glyphLayout == null) return;
        }
        // 0xff00 means full opacity without flip or rotation
        if ((glyphInfo.transform & 0xffff) != 65280) {
            // transform packs per-sprite adjustments: bit 0 flips, bits 1-2 add quarter turns, and
            // bits 8-15 scale alpha. For example, 0x8003 flips, adds one quarter turn and roughly
            // halves alpha.
            int quarterTurns = (glyphInfo.transform & 6) >> 1;
            flip ^= (glyphInfo.transform & 1) > 0;
            alpha *= (float)((glyphInfo.transform & 65280) >> 8) / 255.0f;
            rotation += (float)quarterTurns * 0.25f;
            // an odd number of quarter turns swaps the two scales
            if ((quarterTurns & 1) == 1) {
                float swap = scaleX;
                scaleX = scaleY;
                scaleY = swap;
            }
        }
        // wrap the rotation into one full turn
        if (rotation < 0.0f) {
            // Trace: -0.25 casts to 0, minus 1 gives -1, so rotation becomes 0.75; -1.25 gives -2
            // and also ends at 0.75.
            rotation -= (float)((int)rotation - 1);
        }
        if (rotation > 1.0f) {
            // Only the fraction is kept, so 1.5 becomes 0.5. Exactly 1.0 is left unchanged, so the
            // result lies between 0 and 1 inclusive.
            rotation -= (float)((int)rotation);
        }
        // Type-2 slots are skipped here, after the load attempt, so nothing is drawn for them.
        if ((Effects.pageTypes[glyphInfo.textureId] & 15) == 2) return;
        // Texture coordinates are computed once per sprite and cached in u0, v0, u1 and v1, as
        // fractions of the padded texture size. A -1 in u0 marks them stale. For example, a left
        // edge of 32 and a width of 64 on a 128-wide texture give u0 = 0.25 and u1 = 0.75.
        if (glyphInfo.u0 == -1) {
            // Offsets are shifted left 16 bits before scaling by the layout's reciprocal, and the
            // results stay on the record for every later draw. A size or offset change therefore
            // needs u0 set back to -1, as replaceData does.
            glyphInfo.u0 = EvtaNex.mul((int)glyphInfo.xOffset << 16, (int)glyphLayout.invWidth);
            glyphInfo.v0 = EvtaNex.mul((int)glyphInfo.yOffset << 16, (int)glyphLayout.invHeight);
            glyphInfo.u1 = EvtaNex.mul((int)(glyphInfo.xOffset + glyphInfo.width) << 16, (int)glyphLayout.invWidth);
            glyphInfo.v1 = EvtaNex.mul((int)(glyphInfo.yOffset + glyphInfo.height) << 16, (int)glyphLayout.invHeight);
        }
        TextRenderer.drawImageFloat((int)glyphLayout.glName, (int)glyphLayout.alphaMode, (int)glyphInfo.width, (int)glyphInfo.height, (int)glyphInfo.left, (int)glyphInfo.top, (int)glyphInfo.u0, (int)glyphInfo.v0, (int)glyphInfo.u1, (int)glyphInfo.v1, (float)x, (float)y, (boolean)flip, (float)rotation, (float)alpha, (float)scaleX, (float)scaleY);
    }

    public static void preloadRange(int i, int count) {
        int end = i + count;
        while (i < end) {
            Effects.ensureLoaded(i);
            ++i;
        }
    }

    /**
     * Every argument is an int, so this call resolves to the int variant below with no flip, angle
     * 0, alpha 255 and 65536 on both scales.
     */
    public static void drawSprite(int i, int x, int y) {
        Effects.drawSprite(i, x, y, false, 0, 255, 65536, 65536);
    }

    /**
     * The one scale is used for both axes.
     */
    public static void drawSprite(int i, int x, int y, int scale) {
        Effects.drawSprite(i, x, y, false, 0, 255, scale, scale);
    }

    public static void drawSprite(int i, int x, int y, boolean flip, int angle) {
        Effects.drawSprite(i, x, y, flip, angle, 255, 65536, 65536);
    }

    public static void drawSprite(int i, int x, int y, boolean flip, int angle, int alpha) {
        Effects.drawSprite(i, x, y, flip, angle, alpha, 65536, 65536);
    }

    public static void drawSprite(int i, int x, int y, boolean flip, int angle, int alpha, int scale) {
        Effects.drawSprite(i, x, y, flip, angle, alpha, scale, scale);
    }

    /**
     * Int variant: the angle is in degrees and alpha runs from 0 to 255. Loading, skipping and
     * coordinate caching follow the same rules as the float variant.
     */
    public static void drawSprite(int i, int x, int y, boolean flip, int angle, int alpha, int scaleX, int scaleY) {
        if (i < 0) return;
        GlyphInfo glyphInfo = pages[i];
        GlyphLayout glyphLayout = textures[glyphInfo.textureId];
        if (glyphLayout == null) {
            Effects.ensureLoaded(i);
            glyphLayout = textures[glyphInfo.textureId];
            if (glyphLayout == null) return;
        }
        // 0xff00 means full opacity without flip or rotation
        if ((glyphInfo.transform & 0xffff) != 65280) {
            // Uses the same transform packing as the float variant.
            int quarterTurns = (glyphInfo.transform & 6) >> 1;
            flip ^= (glyphInfo.transform & 1) > 0;
            // Each quarter turn adds 90 degrees here, where the float variant adds 0.25.
            angle += quarterTurns * 90;
            // Scales alpha by the masked high byte over 65536. Alpha 255 with an alpha byte of
            // 0x80 gives 255 * 0x8000 >> 16 = 127.
            alpha = (alpha * (glyphInfo.transform & 65280)) >> 16;
            // an odd number of quarter turns swaps the two scales
            if ((quarterTurns & 1) == 1) {
                int swap = scaleX;
                scaleX = scaleY;
                scaleY = swap;
            }
        }
        // Java's % keeps the dividend's sign, so -90 stays -90 and then becomes 270, while 450
        // becomes 90. The result lies in 0 to 359.
        if ((angle %= 360) < 0) {
            angle += 360;
        }
        if ((Effects.pageTypes[glyphInfo.textureId] & 15) == 2) return;
        if (glyphInfo.u0 == -1) {
            glyphInfo.u0 = EvtaNex.mul((int)glyphInfo.xOffset << 16, (int)glyphLayout.invWidth);
            glyphInfo.v0 = EvtaNex.mul((int)glyphInfo.yOffset << 16, (int)glyphLayout.invHeight);
            glyphInfo.u1 = EvtaNex.mul((int)(glyphInfo.xOffset + glyphInfo.width) << 16, (int)glyphLayout.invWidth);
            glyphInfo.v1 = EvtaNex.mul((int)(glyphInfo.yOffset + glyphInfo.height) << 16, (int)glyphLayout.invHeight);
        }
        TextRenderer.drawImage((int)glyphLayout.glName, (int)glyphLayout.alphaMode, (int)glyphInfo.width, (int)glyphInfo.height, (int)glyphInfo.left, (int)glyphInfo.top, (int)glyphInfo.u0, (int)glyphInfo.v0, (int)glyphInfo.u1, (int)glyphInfo.v1, (int)x, (int)y, (boolean)flip, (int)angle, (int)alpha, (int)scaleX, (int)scaleY);
    }

    /**
     * Uploads a decoded bitmap into slot i as a new texture padded to power-of-two sides, with
     * alphaMode 2. The bitmap is recycled inside, so callers must not touch it afterwards. The
     * padding path copies four bytes per pixel, which matches the ARGB_8888 decoding both callers
     * request.
     */
    private static void uploadBitmap(int i, Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        short texWidth = GlyphLayout.nextPowerOfTwo((short)width);
        short texHeight = GlyphLayout.nextPowerOfTwo((short)height);
        // Reads and discards a pending GL error flag; the flag read after the upload is discarded
        // as well.
        GLES11.glGetError();
        GLES11.glGenTextures((int)1, (int[])textureNames, (int)0);
        GlyphLayout glyphLayout = new GlyphLayout(textureNames[0], texWidth, texHeight);
        glyphLayout.alphaMode = 2;
        // The slot is filled before the upload, so the cache holds this layout even if the upload
        // itself reports an error.
        textures[i] = glyphLayout;
        PMGraphics.setTexture((int)glyphLayout.glName);
        // 3553 is GL_TEXTURE_2D. These four calls set both filters to GL_LINEAR and both wrap
        // modes to GL_CLAMP_TO_EDGE.
        GLES11.glTexParameterf((int)3553, (int)10241, (float)9729.0f);
        GLES11.glTexParameterf((int)3553, (int)10240, (float)9729.0f);
        GLES11.glTexParameterf((int)3553, (int)10242, (float)33071.0f);
        GLES11.glTexParameterf((int)3553, (int)10243, (float)33071.0f);
        // Exact power-of-two sizes upload straight from the bitmap; any other size is copied into
        // a zero-filled buffer of the padded size.
        if (texWidth == width && texHeight == height) {
            GLUtils.texImage2D((int)3553, (int)0, (Bitmap)bitmap, (int)0);
            bitmap.recycle();
        } else {
            // copy the rows into a power-of-two sized buffer
            ByteBuffer byteBuffer = ByteBuffer.allocate(width * height * 4);
            bitmap.copyPixelsToBuffer((Buffer)byteBuffer);
            bitmap.recycle();
            ((Buffer)byteBuffer).position(0);
            ByteBuffer byteBuffer2 = ByteBuffer.allocate(texHeight * texWidth * 4);
            byte[] rowBytes = new byte[width * 4];
            int row = 0;
            while (row < height) {
                // Each source row of width*4 bytes is placed at the start of a padded row of
                // texWidth*4 bytes. A 100x50 bitmap in a 128x64 texture copies 400-byte rows at a
                // 512-byte stride, and the extra columns and rows stay zero.
                byteBuffer.get(rowBytes, 0, width * 4);
                ((Buffer)byteBuffer2).position(row * texWidth * 4);
                byteBuffer2.put(rowBytes);
                ++row;
            }
            ((Buffer)byteBuffer2).position(0);
            // 6408 with 5121 is GL_RGBA with GL_UNSIGNED_BYTE, four bytes per texel.
            GLES11.glTexImage2D((int)3553, (int)0, (int)6408, (int)glyphLayout.width, (int)glyphLayout.height, (int)0, (int)6408, (int)5121, (Buffer)byteBuffer2);
        }
        GLES11.glGetError();
        PMGraphics.setTexture((int)0);
    }

    /**
     * Loads slot i once; an existing layout returns immediately. Type 0 decodes an image stored in
     * the archive, type 3 decodes bytes from MutableStore, and types 11, 12 and 13 read raw pixel
     * rows from the archive. Any other type leaves the slot empty. mipmap is recorded in the
     * layout so reloadAll can repeat the same setting.
     */
    private static void loadTexture(int i, boolean mipmap) {
        if (textures[i] != null) return;
        switch (Effects.pageTypes[i] & 15) {
            case 0: {
                GLES11.glGenTextures((int)1, (int[])textureNames, (int)0);
                byte[] data = BfcArchive.readEntry((short)Effects.dataKeys[i]);
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inScaled = false;
                options.inDither = false;
                options.inPreferredConfig = Bitmap.Config.RGB_565;
                Bitmap bitmap = BitmapFactory.decodeByteArray((byte[])data, (int)0, (int)data.length, (BitmapFactory.Options)options);
                GLUtils.getInternalFormat((Bitmap)bitmap);
                int width = (short)bitmap.getWidth();
                int height = (short)bitmap.getHeight();
                GlyphLayout glyphLayout = new GlyphLayout((int)textureNames[0], (short)width, (short)height);
                // Bitmaps with alpha get mode 2 and the rest get mode 0; TextRenderer receives
                // this mode on every draw.
                glyphLayout.alphaMode = bitmap.hasAlpha() ? 2 : 0;
                textures[i] = glyphLayout;
                PMGraphics.setTexture((int)glyphLayout.glName);
                GLES11.glTexParameterf((int)3553, (int)10241, (float)9729.0f);
                GLES11.glTexParameterf((int)3553, (int)10240, (float)9729.0f);
                // With mipmaps, the slot uses GL_REPEAT wrapping, GL_NEAREST_MIPMAP_LINEAR
                // minification and GL_GENERATE_MIPMAP (33169), so the levels are built when the
                // image is uploaded. The magnification filter stays GL_LINEAR.
                if (mipmap) {
                    GLES11.glTexParameterf((int)3553, (int)10242, (float)10497.0f);
                    GLES11.glTexParameterf((int)3553, (int)10243, (float)10497.0f);
                    GLES11.glTexParameterf((int)3553, (int)10241, (float)9986.0f);
                    GLES11.glTexParameterf((int)3553, (int)10240, (float)9729.0f);
                    GLES11.glTexParameterf((int)3553, (int)33169, (float)1.0f);
                    glyphLayout.mipmapped = true;
                } else {
                    GLES11.glTexParameterf((int)3553, (int)10242, (float)33071.0f);
                    GLES11.glTexParameterf((int)3553, (int)10243, (float)33071.0f);
                }
                // Sets the texture environment to GL_MODULATE, so texel colors are multiplied by
                // the current color.
                GLES11.glTexEnvf((int)8960, (int)8704, (float)8448.0f);
                GLUtils.texImage2D((int)3553, (int)0, (Bitmap)bitmap, (int)0);
                GLES11.glGetError();
                bitmap.recycle();
                return;
            }
            case 3: {
                // A null result means neither a file nor a memory copy exists. The slot stays
                // empty, and drawSprite then draws nothing.
                byte[] data = MutableStore.readMutable(i);
                if (data == null) return;
                Effects.releaseTexture(i);
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inScaled = false;
                options.inDither = false;
                options.inDensity = 0;
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                Bitmap bitmap = BitmapFactory.decodeByteArray((byte[])data, (int)0, (int)data.length, (BitmapFactory.Options)options);
                Effects.uploadBitmap(i, bitmap);
                return;
            }
            case 11: {
                GLES11.glGenTextures((int)1, (int[])textureNames, (int)0);
                BfcArchive.selectEntry((short)Effects.dataKeys[i]);
                // The entry starts with width and height, each passed through swapBytes, followed
                // directly by the pixel rows.
                short width = BfcArchive.swapBytes(BfcArchive.readShort());
                short height = BfcArchive.swapBytes(BfcArchive.readShort());
                GlyphLayout glyphLayout = new GlyphLayout((int)textureNames[0], (short)width, (short)height);
                glyphLayout.alphaMode = 0;
                textures[i] = glyphLayout;
                // Sized from the layout's padded dimensions, so the padding stays zero.
                byte[] pixels = new byte[glyphLayout.width * glyphLayout.height * 2];
                // read each row into a power-of-two wide buffer
                int rowBytes = width << 1;
                // Width 100 pads to 128, so 200 bytes are read per row and each row starts 256
                // bytes after the previous one.
                int stride = glyphLayout.width << 1;
                int offset = 0;
                int row = 0;
                while (row < height) {
                    BfcArchive.read((byte[])pixels, (int)offset, (int)rowBytes);
                    offset += stride;
                    ++row;
                }
                BfcArchive.reset();
                ByteBuffer byteBuffer = ByteBuffer.wrap((byte[])pixels);
                PMGraphics.setTexture((int)glyphLayout.glName);
                GLES11.glTexParameterf((int)3553, (int)10241, (float)9729.0f);
                GLES11.glTexParameterf((int)3553, (int)10240, (float)9729.0f);
                if (mipmap) {
                    GLES11.glTexParameterf((int)3553, (int)10242, (float)10497.0f);
                    GLES11.glTexParameterf((int)3553, (int)10243, (float)10497.0f);
                    GLES11.glTexParameterf((int)3553, (int)10241, (float)9986.0f);
                    GLES11.glTexParameterf((int)3553, (int)10240, (float)9729.0f);
                    GLES11.glTexParameterf((int)3553, (int)33169, (float)1.0f);
                    glyphLayout.mipmapped = true;
                } else {
                    GLES11.glTexParameterf((int)3553, (int)10242, (float)33071.0f);
                    GLES11.glTexParameterf((int)3553, (int)10243, (float)33071.0f);
                }
                // 6407 with 33635 is GL_RGB with GL_UNSIGNED_SHORT_5_6_5, two bytes per texel to
                // match the stride above.
                GLES11.glTexImage2D((int)3553, (int)0, (int)6407, (int)glyphLayout.width, (int)glyphLayout.height, (int)0, (int)6407, (int)33635, (Buffer)byteBuffer);
                if (GLES11.glGetError() == 0) return;
                return;
            }
            case 12: {
                GLES11.glGenTextures((int)1, (int[])textureNames, (int)0);
                BfcArchive.selectEntry((short)Effects.dataKeys[i]);
                short width = BfcArchive.swapBytes(BfcArchive.readShort());
                short height = BfcArchive.swapBytes(BfcArchive.readShort());
                GlyphLayout glyphLayout = new GlyphLayout((int)textureNames[0], (short)width, (short)height);
                glyphLayout.alphaMode = 2;
                textures[i] = glyphLayout;
                // Four bytes per texel, uploaded below as GL_RGBA with GL_UNSIGNED_BYTE.
                byte[] pixels = new byte[glyphLayout.width * glyphLayout.height * 4];
                // read each row into a power-of-two wide buffer
                int rowBytes = width << 2;
                int stride = glyphLayout.width << 2;
                int offset = 0;
                int row = 0;
                while (row < height) {
                    BfcArchive.read((byte[])pixels, (int)offset, (int)rowBytes);
                    offset += stride;
                    ++row;
                }
                BfcArchive.reset();
                ByteBuffer byteBuffer = ByteBuffer.wrap((byte[])pixels);
                PMGraphics.setTexture((int)glyphLayout.glName);
                GLES11.glTexParameterf((int)3553, (int)10241, (float)9729.0f);
                GLES11.glTexParameterf((int)3553, (int)10240, (float)9729.0f);
                if (mipmap) {
                    GLES11.glTexParameterf((int)3553, (int)10242, (float)10497.0f);
                    GLES11.glTexParameterf((int)3553, (int)10243, (float)10497.0f);
                    GLES11.glTexParameterf((int)3553, (int)10241, (float)9986.0f);
                    GLES11.glTexParameterf((int)3553, (int)10240, (float)9729.0f);
                    GLES11.glTexParameterf((int)3553, (int)33169, (float)1.0f);
                    glyphLayout.mipmapped = true;
                } else {
                    GLES11.glTexParameterf((int)3553, (int)10242, (float)33071.0f);
                    GLES11.glTexParameterf((int)3553, (int)10243, (float)33071.0f);
                }
                GLES11.glTexImage2D((int)3553, (int)0, (int)6408, (int)glyphLayout.width, (int)glyphLayout.height, (int)0, (int)6408, (int)5121, (Buffer)byteBuffer);
                if (GLES11.glGetError() == 0) return;
                return;
            }
            case 13: {
                GLES11.glGenTextures((int)1, (int[])textureNames, (int)0);
                BfcArchive.selectEntry((short)Effects.dataKeys[i]);
                short width = BfcArchive.swapBytes(BfcArchive.readShort());
                short height = BfcArchive.swapBytes(BfcArchive.readShort());
                GlyphLayout glyphLayout = new GlyphLayout((int)textureNames[0], (short)width, (short)height);
                // The mode is read from TextRenderer.subpixelText at load time, so a later change
                // only affects slots loaded afterwards or rebuilt by reloadAll.
                glyphLayout.alphaMode = TextRenderer.subpixelText ? 1 : 2;
                textures[i] = glyphLayout;
                byte[] pixels = new byte[glyphLayout.width * glyphLayout.height * 2];
                // read each row into a power-of-two wide buffer
                int rowBytes = width << 1;
                int stride = glyphLayout.width << 1;
                int offset = 0;
                int row = 0;
                while (row < height) {
                    BfcArchive.read((byte[])pixels, (int)offset, (int)rowBytes);
                    offset += stride;
                    ++row;
                }
                BfcArchive.reset();
                ByteBuffer byteBuffer = ByteBuffer.wrap((byte[])pixels);
                PMGraphics.setTexture((int)glyphLayout.glName);
                GLES11.glTexParameterf((int)3553, (int)10241, (float)9729.0f);
                GLES11.glTexParameterf((int)3553, (int)10240, (float)9729.0f);
                if (mipmap) {
                    GLES11.glTexParameterf((int)3553, (int)10242, (float)10497.0f);
                    GLES11.glTexParameterf((int)3553, (int)10243, (float)10497.0f);
                    GLES11.glTexParameterf((int)3553, (int)10241, (float)9986.0f);
                    GLES11.glTexParameterf((int)3553, (int)10240, (float)9729.0f);
                    GLES11.glTexParameterf((int)3553, (int)33169, (float)1.0f);
                    glyphLayout.mipmapped = true;
                } else {
                    GLES11.glTexParameterf((int)3553, (int)10242, (float)33071.0f);
                    GLES11.glTexParameterf((int)3553, (int)10243, (float)33071.0f);
                }
                // 32820 is GL_UNSIGNED_SHORT_5_5_5_1, two bytes per RGBA texel.
                GLES11.glTexImage2D((int)3553, (int)0, (int)6408, (int)glyphLayout.width, (int)glyphLayout.height, (int)0, (int)6408, (int)32820, (Buffer)byteBuffer);
                if (GLES11.glGetError() == 0) return;
                return;
            }
        }
    }

    /**
     * Replaces the image of sprite i's slot with encoded image bytes. The old texture is deleted,
     * and the bytes are saved to a private file named PMMutable plus the slot number, or kept in
     * MutableStore memory if writing fails. The bytes are then decoded as ARGB_8888 and uploaded
     * into the slot.
     */
    public static void replaceData(int i, byte[] data, boolean overwrite) {
        int key = Effects.pages[i].textureId;
        // For a type-3 slot this also drops the earlier mutable copy before the new one is
        // written.
        Effects.releaseTexture((int)key);
        String name = "PMMutable" + key;
        // If opening the new file then fails, no earlier image outlives this call, because
        // readMutable prefers a file over memory.
        PMActivity.instance.deleteFile(name);
        FileOutputStream fileOutputStream = null;
        try {
            // Mode 0 is Context.MODE_PRIVATE, which also truncates an existing file.
            fileOutputStream = PMActivity.instance.openFileOutput(name, 0);
            fileOutputStream.write(data);
        }
        catch (Exception exception) {
            // keep the data in memory when it can't be written to a file
            MutableStore.putMemory(key, data);
        }
        finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                }
                catch (Exception exception) {
                }
            }
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;
        options.inDither = false;
        options.inDensity = 0;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        // Decoding happens after the store, so the saved bytes are exactly what a later type-3
        // load reads back.
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        pages[i].width = (short)width;
        pages[i].height = (short)height;
        // With both offsets at 0 the image starts at the texture's top-left corner, which matches
        // the layout uploadBitmap produces.
        pages[i].xOffset = 0;
        pages[i].yOffset = 0;
        // Forces the next draw to recompute texture coordinates for the new size.
        pages[i].u0 = -1;
        // The upload targets the slot rather than the sprite index, and uploadBitmap recycles the
        // bitmap.
        Effects.uploadBitmap(key, bitmap);
    }

    /**
     * Returns the record's pixel height, or 0 for a negative index.
     */
    public static int getHeight(int i) {
        return i < 0 ? 0 : (int)pages[i].height;
    }

    /**
     * Deletes each loaded texture, unbinding it first if it is bound, and empties its slot. Loaded
     * type-3 slots also lose their MutableStore bytes, so they stay empty afterwards. Slots that
     * were never loaded keep any stored bytes. Finally the VM is asked for a garbage collection.
     */
    public static void releaseAll() {
        for (int i = 0; i < textures.length; ++i) {
            GlyphLayout glyphLayout = textures[i];
            if (glyphLayout == null) continue;
            if (PMGraphics.getTexture() == glyphLayout.glName) {
                PMGraphics.setTexture((int)0);
            }
            textureNames[0] = glyphLayout.glName;
            GLES11.glDeleteTextures((int)1, (int[])textureNames, (int)0);
            textures[i] = null;
            if ((Effects.pageTypes[i] & 15) != 3) continue;
            MutableStore.deleteMutable(i);
        }
        PMGraphics.setTexture((int)0);
        System.gc();
    }

    /**
     * Releases the slot behind sprite i, which unloads every sprite sharing that slot. Slots other
     * than type 3 load again on their next draw.
     */
    public static void release(int i) {
        if (i >= 0) {
            Effects.releaseTexture(Effects.pages[i].textureId);
        }
    }

    /**
     * Releases sprites i to i + count - 1, so a count of zero or less does nothing. A shared slot
     * is released by the first of its sprites, and later calls find it already empty.
     */
    public static void releaseRange(int i, int count) {
        int end = i + count;
        while (i < end) {
            Effects.release(i);
            ++i;
        }
    }

    /**
     * Returns the record's left value, the x origin passed to TextRenderer, or 0 for a negative
     * index.
     */
    public static int getOriginX(int i) {
        return i < 0 ? 0 : (int)pages[i].left;
    }

    /**
     * Rebuilds every loaded slot. It drops the cached layout without glDeleteTextures and runs
     * loadTexture again with the slot's old mipmap setting, which generates a new texture name.
     * Unlike releaseAll, type-3 slots keep their MutableStore bytes and are rebuilt from them.
     * Slots that were never loaded stay empty.
     */
    public static void reloadAll() {
        for (int i = 0; i < textures.length; ++i) {
            GlyphLayout glyphLayout = textures[i];
            if (glyphLayout == null) continue;
            textures[i] = null;
            Effects.loadTexture((int)i, (boolean)glyphLayout.mipmapped);
        }
        PMGraphics.setTexture((int)0);
        System.gc();
    }

    /**
     * Deletes slot i's texture and empties the slot, leaving a negative or already empty slot
     * alone. For a type-3 slot, the stored replacement bytes are deleted as well.
     */
    private static void releaseTexture(int i) {
        if (i < 0) return;
        GlyphLayout glyphLayout = textures[i];
        if (glyphLayout == null) return;
        if (PMGraphics.getTexture() == glyphLayout.glName) {
            PMGraphics.setTexture((int)0);
        }
        textureNames[0] = glyphLayout.glName;
        GLES11.glDeleteTextures((int)1, (int[])textureNames, (int)0);
        textures[i] = null;
        if ((Effects.pageTypes[i] & 15) != 3) return;
        MutableStore.deleteMutable(i);
    }

    /**
     * Returns the record's top value, the y counterpart of getOriginX.
     */
    public static int getOriginY(int i) {
        return i < 0 ? 0 : (int)pages[i].top;
    }
}
