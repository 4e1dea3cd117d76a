/*
 * Reads the sprite and texture tables once from a fixed asset entry, then builds each GL texture
 * only when a sprite using it is drawn or passed to ensureLoaded. The low four bits of a texture's
 * flag byte pick the loader: raw pixel rows for 11, 12 and 13, a compressed image for 0, bytes
 * held by MutableDataStore for 3; other values load nothing. storeSpriteData swaps in a new image
 * at run time. Draw calls cache each sprite's u/v rectangle and pass it to ScreenRenderer. init
 * must run first, and GL calls need a current GL context.
 */
package app.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.opengl.GLES11;
import android.opengl.GLUtils;

import app.bits.AssetReader;
import app.util.EvtaNex;

import dk.torlatro.android.PMActivity;
import dk.torlatro.android.PMGraphics;

import java.io.FileOutputStream;
import java.nio.ByteBuffer;

/**
 * Sprite table plus lazily loaded GL textures. A sprite index selects an entry of sprites; that
 * entry's textureId indexes textures, textureFlags, textureDataIds and
 * textureSizes.
 */
public final class TextureManager
{

	// === Variable Declarations === //
	
	public static CharacterInfo[] sprites;
    /**
     * Asset entry id per texture, handed to AssetReader when the texture's pixels are read.
     */
    public static short[] textureDataIds;
    public static short[] textureSizes;
    /**
     * Per-texture flags; only the low four bits are read, selecting the loader in loadTexture, and
     * value 2 makes both draw methods return without drawing.
     */
    public static byte[] textureFlags;
    /**
     * Loaded textures indexed by texture id; a null slot means not loaded, and every release path
     * writes null back.
     */
    public static GlTexture[] textures;
    public static int spriteCount;
    
    private static int textureCount;
    
    /**
     * One-slot scratch array shared by every glGenTextures and glDeleteTextures call here; each
     * caller fills or reads index 0 right next to its GL call, so nothing may be kept in it
     * between calls.
     */
    public static int[] textureNameBuffer = new int[1];
	
	
	// === Methods === //

    public static int getWidth(int key)
    {
        // A negative key yields 0 in all four getters instead of indexing; keys at or above
        // spriteCount are not checked and throw.
        return (key >= 0) ? sprites[key].width : 0;
    }

    public static int getHeight(int key)
    {
        return (key >= 0) ? sprites[key].height : 0;
    }

    public static int getOffsetX(int key)
    {
        // Returns left, the value the draw calls pass to ScreenRenderer next to top, not xOffset,
        // which only feeds the u coordinates.
        return (key >= 0) ? sprites[key].left : 0;
    }

    public static int getOffsetY(int key)
    {
        return (key >= 0) ? sprites[key].top : 0;
    }

    /**
     * Expects the entry to start with the sprite count and the texture count, then one record per
     * sprite, then one record per texture; every array is sized from those two counts.
     */
    public static void init()
    {
        AssetReader.selectEntry((short) 0x10B6);
        spriteCount = AssetReader.readShort();
        textureCount = AssetReader.readShort();
        sprites = new CharacterInfo[spriteCount];
        textures = new GlTexture[textureCount];
        textureFlags = new byte[textureCount];
        textureDataIds = new short[textureCount];
        textureSizes = new short[textureCount];

        // Each sprite record is eight shorts in exactly this order; u0 to v1 are not read here and
        // are filled in by the draw methods.
        for (int i = 0; i < spriteCount; i++)
        {
            sprites[i] = new CharacterInfo();
            sprites[i].textureId = AssetReader.readShort();
            sprites[i].width = AssetReader.readShort();
            sprites[i].height = AssetReader.readShort();
            sprites[i].transform = AssetReader.readShort();
            sprites[i].xOffset = AssetReader.readShort();
            sprites[i].yOffset = AssetReader.readShort();
            sprites[i].left = AssetReader.readShort();
            sprites[i].top= AssetReader.readShort();
        }

        // Each texture record is a flag byte, an asset entry id and a size.
        for(int j = 0; j < textureCount; j++)
        {
            textureFlags[j] = AssetReader.readByte();
            textureDataIds[j] = AssetReader.readShort();
            textureSizes[j] = AssetReader.readShort();
        }

        AssetReader.reset();
    }

    /**
     * Loads without mipmaps; loadTexture returns at once when the slot is filled, so sprites
     * sharing one texture upload it only once.
     */
    public static void ensureLoaded(int key)
    {
        if (key < 0) return;
        short id = sprites[key].textureId;
        loadTexture(id, false);
    }

    public static void ensureLoadedRange(int start, int count)
    {
        // Covers start up to start + count - 1, so start 5 and count 3 touch sprites 5, 6 and 7; a
        // count of zero or less does nothing.
        int end = start + count;
        for (int i = start; i < end; i++) ensureLoaded(i);
    }

    /**
     * Releases the whole texture, so every sprite with the same textureId loses it until it is
     * loaded again.
     */
    public static void releaseSprite(int key)
    {
        if (key < 0) return;
        short id = sprites[key].textureId;
        releaseTexture(id);
    }

    /**
     * When several sprites in the range share a texture, the first releases it and the rest find
     * the slot already null.
     */
    public static void releaseSpriteRange(int start, int count)
    {
        int end = start + count;
        for (int i = start; i < end; i++) releaseSprite(i);
    }

    /**
     * Walks every slot rather than one id; stored bytes of mutable textures, flag 3, are dropped
     * too, keyed by texture id.
     */
    public static void releaseAllTextures()
    {
        for (int i = 0; i < textures.length; i++)
        {
            GlTexture tex = textures[i];
            if (tex != null)
            {
                // When this texture is the one PMGraphics reports as current, switch to 0 before
                // its name is deleted.
                if (PMGraphics.getTexture() == tex.glName) PMGraphics.setTexture(0);

                textureNameBuffer[0] = tex.glName;
                GLES11.glDeleteTextures(1, textureNameBuffer, 0);
                textures[i] = null;

                if ((textureFlags[i] & 0x0F) == 3) MutableDataStore.deleteStored(i);
            }
        }

        // Switches to 0 even when nothing was loaded; System.gc then asks the runtime to reclaim
        // the dropped objects.
        PMGraphics.setTexture(0);
        System.gc();
    }

    /// <summary>
    /// Drops all loaded texture references and loads them again
    /// </summary>
    public static void reloadAllTextures()
    {
        for (int i = 0; i < textures.length; i++)
        {
            GlTexture tex = textures[i];
            if (tex != null)
            {
                // The slot must be null before loadTexture, which returns early on a filled slot.
                // The old GL name is not deleted here and stored mutable bytes stay, so case 3 can
                // rebuild from them; the earlier mipmapped flag is passed on.
                textures[i] = null;
                loadTexture(i, tex.mipmapped);
            }
        }

        PMGraphics.setTexture(0);
        System.gc();
    }
    
    private static void releaseTexture(int id)
    {
    	// Negative ids are ignored; an empty slot means nothing to delete, and then the stored
    	// mutable bytes are also left alone.
    	if (id < 0) return;
        GlTexture tex = textures[id];

        if (tex != null)
        {
            if (PMGraphics.getTexture() == tex.glName) PMGraphics.setTexture(0);

            textureNameBuffer[0] = tex.glName;
            GLES11.glDeleteTextures(1, textureNameBuffer, 0);
            textures[id] = null;

            // Mutable?
            if ((textureFlags[id] & 0x0F) == 3) MutableDataStore.deleteStored(id);
        }
    }

    /// <summary>
    /// Loads the texture with the given id unless it is already loaded
    /// </summary>
    private static void loadTexture(int id, boolean mipmapped)
    {
        // An already loaded texture keeps its current mipmap setting even when a different one is
        // requested.
        if (textures[id] != null) return;
        GlTexture texture = null;

        // Only the low nibble selects the loader; higher flag bits are ignored here.
        switch (textureFlags[id] & 0x0F)
        {
            case 13: // TEX_RGBA5551
                // The new GL name lands in textureNameBuffer[0] and is read from there when the
                // GlTexture is built below.
                GLES11.glGenTextures(1, textureNameBuffer, 0);
                AssetReader.selectEntry(textureDataIds[id]);

                {
                    // Width and height pass through AssetReader.swapBytes, unlike the table fields
                    // init reads, and are the image size before padding.
                    short width = AssetReader.swapBytes(AssetReader.readShort());
                    short height = AssetReader.swapBytes(AssetReader.readShort());

                    // GlTexture rounds the sizes up: a 100 by 60 image gets a 128 by 64 texture.
                    texture = new GlTexture(textureNameBuffer[0], width, height);
                    // The format tag depends on ScreenRenderer.additiveBlend; the other raw
                    // cases use 0 or 2.
                    texture.format = ScreenRenderer.additiveBlend ? 1 : 2;

                    // The slot is filled before upload, so a later loadTexture call for this id
                    // returns early even if the upload fails.
                    textures[id] = texture;

                    // Create byte array
                    byte[] data = new byte[texture.pow2Width * texture.pow2Height * 2];
                    // Rows are read at source stride and placed at padded stride: for 100 by 60 in
                    // 2-byte pixels, 200 bytes go into each 256-byte row of a 16384-byte buffer,
                    // and the 56 extra bytes per row plus rows 60 to 63 stay zero, as new Java
                    // arrays are zeroed.
                    int srcWidth = width <<1;
                    int dstWidth = texture.pow2Width <<1;

                    // Copy line by line
                    int dstPtr = 0;

                    for (int j = 0; j < height; j++)
                    {
                        AssetReader.readBytes(data, dstPtr, srcWidth);
                        dstPtr += dstWidth;
                    }

                    // Called once all rows are read, matching init's pairing of selectEntry with
                    // reset.
                    AssetReader.reset();
                    ByteBuffer dataBuffer = ByteBuffer.wrap(data);

                    // The glTexParameter and glTexImage2D calls act on the bound 2D texture, so
                    // the new name is made current first.
                    PMGraphics.setTexture(texture.glName);

                    GLES11.glTexParameterf(GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_MIN_FILTER, GLES11.GL_LINEAR);
                    GLES11.glTexParameterf(GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_MAG_FILTER, GLES11.GL_LINEAR);

                    // Mipmapped textures repeat at the edges and sample between levels;
                    // GL_GENERATE_MIPMAP is set before glTexImage2D so the smaller levels are
                    // built from this upload.
                    if (mipmapped)
                    {
                        GLES11.glTexParameterf(GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_WRAP_S, GLES11.GL_REPEAT);
                        GLES11.glTexParameterf(GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_WRAP_T, GLES11.GL_REPEAT);
                        // Overrides the GL_LINEAR minification set just above.
                        GLES11.glTexParameterf(GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_MIN_FILTER, GLES11.GL_NEAREST_MIPMAP_LINEAR);
                        GLES11.glTexParameterf(GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_MAG_FILTER, GLES11.GL_LINEAR);
                        GLES11.glTexParameterf(GLES11.GL_TEXTURE_2D, GLES11.GL_GENERATE_MIPMAP, GLES11.GL_TRUE);

                        texture.mipmapped = true;
                    }
                    else
                    {
                        // Without mipmaps, edges clamp so sampling near the border does not wrap
                        // to the opposite side.
                        GLES11.glTexParameterf(GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_WRAP_S, GLES11.GL_CLAMP_TO_EDGE);
                        GLES11.glTexParameterf(GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_WRAP_T, GLES11.GL_CLAMP_TO_EDGE);
                    }

                    // Upload texture
                    GLES11.glTexImage2D(GLES11.GL_TEXTURE_2D, 0, GLES11.GL_RGBA, texture.pow2Width, texture.pow2Height, 0, GLES11.GL_RGBA, GLES11.GL_UNSIGNED_SHORT_5_5_5_1, dataBuffer);
                    // Clears the GL error flag without acting on it, so an upload error is not
                    // reported by a later glGetError check.
                    GLES11.glGetError();
                }

                break;

            // Same steps as the RGBA5551 case, but pixels are 5-6-5 RGB with no alpha and the
            // format tag is 0.
            case 11: // TEX_RGB16
                GLES11.glGenTextures(1, textureNameBuffer, 0);
                AssetReader.selectEntry(textureDataIds[id]);

                {
                    short width = AssetReader.swapBytes(AssetReader.readShort());
                    short height = AssetReader.swapBytes(AssetReader.readShort());

                    texture = new GlTexture(textureNameBuffer[0], width, height);
                    texture.format = 0;
                    textures[id] = texture;

                    // Create byte array
                    byte[] data = new byte[texture.pow2Width * texture.pow2Height * 2];
                    int srcWidth = width <<1;
                    int dstWidth = texture.pow2Width <<1;

                    // Copy line by line
                    int dstPtr = 0;

                    for (int j = 0; j < height; j++)
                    {
                        AssetReader.readBytes(data, dstPtr, srcWidth);
                        dstPtr += dstWidth;
                    }

                    AssetReader.reset();
                    ByteBuffer dataBuffer = ByteBuffer.wrap(data);

                    PMGraphics.setTexture(texture.glName);

                    GLES11.glTexParameterf(GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_MIN_FILTER, GLES11.GL_LINEAR);
                    GLES11.glTexParameterf(GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_MAG_FILTER, GLES11.GL_LINEAR);

                    if (mipmapped)
                    {
                        GLES11.glTexParameterf(GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_WRAP_S, GLES11.GL_REPEAT);
                        GLES11.glTexParameterf(GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_WRAP_T, GLES11.GL_REPEAT);
                        GLES11.glTexParameterf(GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_MIN_FILTER, GLES11.GL_NEAREST_MIPMAP_LINEAR);
                        GLES11.glTexParameterf(GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_MAG_FILTER, GLES11.GL_LINEAR);
                        GLES11.glTexParameterf(GLES11.GL_TEXTURE_2D, GLES11.GL_GENERATE_MIPMAP, GLES11.GL_TRUE);

                        texture.mipmapped = true;
                    }
                    else
                    {
                        GLES11.glTexParameterf(GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_WRAP_S, GLES11.GL_CLAMP_TO_EDGE);
                        GLES11.glTexParameterf(GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_WRAP_T, GLES11.GL_CLAMP_TO_EDGE);
                    }

                    // Upload texture
                    GLES11.glTexImage2D(GLES11.GL_TEXTURE_2D, 0, GLES11.GL_RGB, texture.pow2Width, texture.pow2Height, 0, GLES11.GL_RGB, GLES11.GL_UNSIGNED_SHORT_5_6_5, dataBuffer);
                    GLES11.glGetError();
                }

                break;

            // Same steps with 4-byte pixels: a 100 by 60 image copies 400 bytes into each 512-byte
            // row of a 128 by 64 buffer.
            case 12: // TEX_RGBA32
                GLES11.glGenTextures(1, textureNameBuffer, 0);
                AssetReader.selectEntry(textureDataIds[id]);

                {
                    short width = AssetReader.swapBytes(AssetReader.readShort());
                    short height = AssetReader.swapBytes(AssetReader.readShort());

                    texture = new GlTexture(textureNameBuffer[0], width, height);
                    texture.format = 2;
                    textures[id] = texture;

                    // Create byte array
                    byte[] data = new byte[texture.pow2Width * texture.pow2Height * 4];
                    int srcWidth = width <<2;
                    int dstWidth = texture.pow2Width <<2;

                    // Copy line by line
                    int dstPtr = 0;

                    for (int j = 0; j < height; j++)
                    {
                        AssetReader.readBytes(data, dstPtr, srcWidth);
                        dstPtr += dstWidth;
                    }

                    AssetReader.reset();
                    ByteBuffer dataBuffer = ByteBuffer.wrap(data);

                    PMGraphics.setTexture(texture.glName);

                    GLES11.glTexParameterf(GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_MIN_FILTER, GLES11.GL_LINEAR);
                    GLES11.glTexParameterf(GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_MAG_FILTER, GLES11.GL_LINEAR);

                    if (mipmapped)
                    {
                        GLES11.glTexParameterf(GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_WRAP_S, GLES11.GL_REPEAT);
                        GLES11.glTexParameterf(GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_WRAP_T, GLES11.GL_REPEAT);
                        GLES11.glTexParameterf(GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_MIN_FILTER, GLES11.GL_NEAREST_MIPMAP_LINEAR);
                        GLES11.glTexParameterf(GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_MAG_FILTER, GLES11.GL_LINEAR);
                        GLES11.glTexParameterf(GLES11.GL_TEXTURE_2D, GLES11.GL_GENERATE_MIPMAP, GLES11.GL_TRUE);

                        texture.mipmapped = true;
                    }
                    else
                    {
                        GLES11.glTexParameterf(GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_WRAP_S, GLES11.GL_CLAMP_TO_EDGE);
                        GLES11.glTexParameterf(GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_WRAP_T, GLES11.GL_CLAMP_TO_EDGE);
                    }

                    // Upload texture
                    GLES11.glTexImage2D(GLES11.GL_TEXTURE_2D, 0, GLES11.GL_RGBA, texture.pow2Width, texture.pow2Height, 0, GLES11.GL_RGBA, GLES11.GL_UNSIGNED_BYTE, dataBuffer);
                    GLES11.glGetError();
                }

                break;

            case 3: // Mutable texture
                // The store key is the texture id, the same key storeSpriteData writes under.
                byte[] imgData = MutableDataStore.loadStored(id);

                // No stored bytes leaves the slot null, so draw calls skip this sprite. The
                // releaseTexture call below finds the slot empty, since the entry check already
                // returned on a filled one, and so deletes nothing.
                if (imgData != null)
                {
                    // Delete old texture data first
                    releaseTexture(id);

                    // No density scaling, so the bitmap keeps the stored image's pixel size, and
                    // ARGB_8888 gives uploadBitmap the 4 bytes per pixel it copies.
                    Options opt = new Options();
                    opt.inScaled = false;
                    opt.inDither = false;
                    opt.inDensity = 0;
                    opt.inPreferredConfig = Config.ARGB_8888;

                    // uploadBitmap takes no mipmap flag, so mutable textures are always clamped
                    // and never mipmapped.
                    uploadBitmap(id, BitmapFactory.decodeByteArray(imgData, 0, imgData.length, opt));
                }
                break;

            case 0: // Texture
                GLES11.glGenTextures(1, textureNameBuffer, 0);
                // Reads the whole entry as one compressed image for BitmapFactory.
                byte[] textureData = AssetReader.readEntry(textureDataIds[id]);

                Options options = new Options();
                options.inScaled = false;
                options.inDither = false;
                // RGB_565 is only a preference; the format tag below follows bmp.hasAlpha, giving
                // 2 with alpha and 0 without.
                options.inPreferredConfig = Config.RGB_565;

                Bitmap bmp = BitmapFactory.decodeByteArray(textureData, 0, textureData.length, options);
                GLUtils.getInternalFormat(bmp);

                short textureWidth = (short) bmp.getWidth();
                short textureHeight = (short) bmp.getHeight();

                // The bitmap size sets the GlTexture's padded size and scales; the upload below
                // sends the bitmap as decoded.
                texture = new GlTexture(textureNameBuffer[0], textureWidth, textureHeight);
                texture.format = (bmp.hasAlpha()) ? 2 : 0;
                
                textures[id] = texture;

                PMGraphics.setTexture(texture.glName);
                GLES11.glTexParameterf(GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_MIN_FILTER, GLES11.GL_LINEAR);
                GLES11.glTexParameterf(GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_MAG_FILTER, GLES11.GL_LINEAR);

                if (mipmapped)
                {
                    GLES11.glTexParameterf(GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_WRAP_S, GLES11.GL_REPEAT);
                    GLES11.glTexParameterf(GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_WRAP_T, GLES11.GL_REPEAT);
                    GLES11.glTexParameterf(GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_MIN_FILTER, GLES11.GL_NEAREST_MIPMAP_LINEAR);
                    GLES11.glTexParameterf(GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_MAG_FILTER, GLES11.GL_LINEAR);
                    GLES11.glTexParameterf(GLES11.GL_TEXTURE_2D, GLES11.GL_GENERATE_MIPMAP, GLES11.GL_TRUE);

                    texture.mipmapped = true;
                }
                else
                {
                    GLES11.glTexParameterf(GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_WRAP_S, GLES11.GL_CLAMP_TO_EDGE);
                    GLES11.glTexParameterf(GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_WRAP_T, GLES11.GL_CLAMP_TO_EDGE);
                }

                // In OpenGL ES 1.1 the texture environment belongs to the texture unit, not to
                // this texture, so this mode stays in effect for later draws with other textures.
                GLES11.glTexEnvf(GLES11.GL_TEXTURE_ENV, GLES11.GL_TEXTURE_ENV_MODE, GLES11.GL_MODULATE);

                // Upload texture
                GLUtils.texImage2D(GLES11.GL_TEXTURE_2D, 0, bmp, 0);
                GLES11.glGetError();

                // Frees the bitmap's pixels once GL has its own copy; bmp must not be used after
                // this.
                bmp.recycle();
                break;

            // Any other low nibble, including 2, loads nothing and leaves the slot null.
            default:
                break;
        }
    }

    /**
     * idx is a sprite index, while the texture slot and the stored bytes use that sprite's
     * textureId. Only this sprite's rectangle is rewritten; other sprites sharing the textureId
     * keep their old sizes and cached u/v while drawing from the new texture.
     */
    public static void storeSpriteData(int idx, byte[] imageData, boolean mipmapped)
    {
        // Clear the old texture cache
        short id = sprites[idx].textureId;
        // Deletes the old GL texture, and for a flag 3 texture its stored bytes, before the new
        // ones are written.
        releaseTexture(id);

        // Clear any stored copies of the texture
        String fileName = "PMMutable" + id;
        // Deletes the file by name once more, which also covers textures not flagged 3 and
        // textures with no loaded slot.
        PMActivity.instance.deleteFile(fileName);

        // Prefer the filesystem copy; fall back on the memory copy

        FileOutputStream writeStream = null;

        // Any failure to open or write the file puts the bytes in MutableDataStore's in-memory
        // list instead.
        try
        {
            // Save the texture on the Android filesystem
            writeStream = PMActivity.instance.openFileOutput(fileName, Context.MODE_PRIVATE);
            writeStream.write(imageData);
        }
        catch (Exception ex)
        {
            // Keep the texture in memory instead
            MutableDataStore.putStored(id, imageData);
        }
        finally
        {
            // Closes the stream on every path; a close failure is ignored.
            if (writeStream != null)
                try
                {
                    writeStream.close();
                }
                catch (Exception ex)
                {
                }
        }

        // Now, load the image

        Options opt = new Options();
        // Same decode options as the case 3 reload, so the size read here matches what a later
        // reload produces.
        opt.inScaled = false;
        opt.inDither = false;
        opt.inDensity = 0;
        opt.inPreferredConfig = Config.ARGB_8888;

        Bitmap bmp = BitmapFactory.decodeByteArray(imageData, 0, imageData.length, opt);

        // Fix texture dimensions
        short textureWidth = (short) bmp.getWidth();
        short textureHeight = (short) bmp.getHeight();

        // The sprite now covers the whole image from the texture's top-left corner.
        sprites[idx].width = textureWidth;
        sprites[idx].height = textureHeight;
        sprites[idx].xOffset = 0;
        sprites[idx].yOffset = 0;
        // Setting u0 to -1 makes the next draw recompute u0 to v1 from the new size and scales.
        sprites[idx].u0 = -1;

        uploadBitmap(id, bmp);
    }

    /**
     * Pads any bitmap to power-of-two sizes and uploads it as RGBA bytes under the texture id,
     * with format tag 2, clamped and without mipmaps; the bitmap is recycled here, so callers must
     * not use it afterwards.
     */
    private static void uploadBitmap(int id, Bitmap bmp)
    {
        int width = bmp.getWidth();
        int height = bmp.getHeight();
        // Example: a 100 by 60 bitmap gets 128 by 64; GlTexture rounds these again, which leaves
        // powers of two unchanged.
        short newWidth = GlTexture.nextPowerOfTwo((short)width);
        short newHeight = GlTexture.nextPowerOfTwo((short)height);

        // Clears any earlier GL error before the calls below.
        GLES11.glGetError();

        GLES11.glGenTextures(1, textureNameBuffer, 0);

        GlTexture texture = new GlTexture(textureNameBuffer[0], newWidth, newHeight);
        texture.format = 2;
        textures[id] = texture;

        PMGraphics.setTexture(texture.glName);
        GLES11.glTexParameterf(GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_MIN_FILTER, GLES11.GL_LINEAR);
        GLES11.glTexParameterf(GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_MAG_FILTER, GLES11.GL_LINEAR);
        GLES11.glTexParameterf(GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_WRAP_S, GLES11.GL_CLAMP_TO_EDGE);
        GLES11.glTexParameterf(GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_WRAP_T, GLES11.GL_CLAMP_TO_EDGE);

        // Upload texture
        if ((newWidth == width) && (newHeight == height))
        {
            // A bitmap that is already power-of-two sized is uploaded as is.
            GLUtils.texImage2D(GLES11.GL_TEXTURE_2D, 0, bmp, 0);
            bmp.recycle();
        }
        else
        {
            // Copy line by line:

            // From
            ByteBuffer src = ByteBuffer.allocate(width * height * 4);
            // Copies width * height * 4 bytes, which fits the ARGB_8888 bitmaps both callers
            // decode.
            bmp.copyPixelsToBuffer(src);
            bmp.recycle();

            // copyPixelsToBuffer advances the position, so it is reset before rows are read back.
            src.position(0);

            // To
            ByteBuffer dst = ByteBuffer.allocate(newWidth * newHeight * 4);
            // Each row goes to y * newWidth * 4 in a zero-filled buffer: for 100 by 60, 400-byte
            // rows land every 512 bytes and the rest stays zero.
            byte[] line = new byte[width * 4];

            for (int y = 0; y < height; y++)
            {
                src.get(line, 0, width * 4);

                dst.position(y * newWidth * 4);
                dst.put(line);
            }

            // glTexImage2D reads from the buffer's position, so it must be back at the start.
            dst.position(0);

            // Upload to OpenGL
            GLES11.glTexImage2D(GLES11.GL_TEXTURE_2D, 0, GLES11.GL_RGBA, texture.pow2Width, texture.pow2Height, 0, GLES11.GL_RGBA, GLES11.GL_UNSIGNED_BYTE, dst);
        }

        GLES11.glGetError();
        PMGraphics.setTexture(0);
    }

    /**
     * Float variant of drawSpriteFull: rotation is counted in turns and wrapped to 0 to 1, alpha
     * is multiplied by the opacity byte, and the result goes to ScreenRenderer.drawImageScaled.
     */
    public static void drawSpriteFloat(int idx, float x, float y, boolean useFlip, float rot, float alpha, float scaleX, float scaleY)
    {
        // Wrong idx?
        if (idx < 0) return;

        CharacterInfo sprite = sprites[idx];
        GlTexture texture = textures[sprite.textureId];

        // A missing texture is loaded on first draw, without mipmaps; when it still cannot be
        // loaded, as for flags with no loader or a mutable texture with no stored bytes, nothing
        // is drawn.
        if (texture == null)
        {
            ensureLoaded(idx);
            texture = textures[sprite.textureId];

            // Something went wrong?
            if (texture == null) return;
        }
        
        // transform packs per-sprite changes: bit 0 flips, bits 1-2 count quarter turns, and the
        // high byte is opacity. 0xFF00 means full opacity with no flip or turn, so that block is
        // skipped. The mask drops sign extension, since the short holds 0xFF00 as a negative
        // value.
        float drawScaleX = scaleX;
        float drawScaleY = scaleY;
        
        // Do transform parsing?
        if ((sprite.transform & 0xFFFF) != 0xFF00)
        {
            // Check flip
            if ((sprite.transform & 1) > 0) useFlip = !useFlip;
            // For example, transform 0x8005 gives a flip, angle 2 (half a turn) and opacity 128/255.
            int angle = (sprite.transform & 6) >> 1;
            // Each quarter-turn step adds 0.25, so rotation here is counted in whole turns.
            rot += 0.25f * angle;
            
            // Opacity
            alpha *= ((sprite.transform & 0xFF00) >> 8) / 255.0f;
            
            // Scale X/Y
            if ((angle & 1) == 1) 
            {
            	// An odd number of quarter turns, angle 1 or 3, swaps which scale goes to which
            	// axis.
            	drawScaleX = scaleY;
				drawScaleY = scaleX;
			}
        }
        
        // Wrap rotation
        if (rot < 0) rot -= (int)rot - 1;
        // Brings rot into 0 to 1: -0.25 and -1.25 both become 0.75 in the first step, and 1.5
        // becomes 0.5 in this one.
        if (rot > 1) rot -= (int)rot;

        // A low nibble of 2 returns before any u/v work or drawing.
        switch ((byte) (textureFlags[sprite.textureId] & 0x0F))
        {
            case 2: // Never drawn
                return;
        }

        // u0 == -1 marks u/v as not yet computed; they come from the pixel rectangle times the
        // texture's scales and are cached on the sprite, so any size change must reset u0 to -1,
        // as storeSpriteData does.
        if (sprite.u0 == -1)
        {
            sprite.u0 = EvtaNex.mulFixed(sprite.xOffset << 16, texture.uScale);
            sprite.v0 = EvtaNex.mulFixed(sprite.yOffset << 16, texture.vScale);
            sprite.u1 = EvtaNex.mulFixed((sprite.xOffset + sprite.width) << 16, texture.uScale);
            sprite.v1 = EvtaNex.mulFixed((sprite.yOffset + sprite.height) << 16, texture.vScale);
        }

        ScreenRenderer.drawImageScaled(
                texture.glName,
                texture.format,
                sprite.width,
                sprite.height,
                sprite.left,
                sprite.top,
                sprite.u0,
                sprite.v0,
                sprite.u1,
                sprite.v1,
                x,
                y,
                useFlip,
                rot,
                alpha,
                drawScaleX,
                drawScaleY);
    }

    /**
     * The wrappers below fill drawSpriteFull's missing arguments with no flip, rotation 0, alpha
     * 255 and 0x10000 for each scale; the scaled and transformed ones apply one scale to both
     * axes.
     */
    public static void drawSprite(int idx, int x, int y)
    {
        drawSpriteFull(idx, x, y, false, 0, 255, 0x10000, 0x10000);
    }
    
    public static void drawSpriteScaled(int idx, int x, int y, int scale)
    {
        drawSpriteFull(idx, x, y, false, 0, 255, scale, scale);
    }

    public static void drawSpriteFlipped(int idx, int x, int y, boolean useFlip, int rot)
    {
        drawSpriteFull(idx, x, y, useFlip, rot, 255, 0x10000, 0x10000);
    }

    public static void drawSpriteFlippedAlpha(int idx, int x, int y, boolean useFlip, int rot, int alpha)
    {
        drawSpriteFull(idx, x, y, useFlip, rot, alpha, 0x10000, 0x10000);
    }

    public static void drawSpriteTransformed(int idx, int x, int y, boolean useFlip, int rot, int alpha, int scale)
    {
        drawSpriteFull(idx, x, y, useFlip, rot, alpha, scale, scale);
    }

    /**
     * Integer variant: rotation in degrees wrapped to 0 to 359, alpha that the wrappers default to
     * 255 and that the opacity byte scales down, and scales passed unchanged to
     * ScreenRenderer.drawImage.
     */
    public static void drawSpriteFull(int idx, int x, int y, boolean useFlip, int rot, int alpha, int scaleX, int scaleY)
    {
        // Wrong idx?
        if (idx < 0) return;

        CharacterInfo sprite = sprites[idx];
        GlTexture texture = textures[sprite.textureId];

        if (texture == null)
        {
            ensureLoaded(idx);
            texture = textures[sprite.textureId];

            // Something went wrong?
            if (texture == null) return;
        }
        
        int drawScaleX = scaleX;
        int drawScaleY = scaleY;
        
        // Do transform parsing?
        if ((sprite.transform & 0xFFFF) != 0xFF00)
        {
            // Check rot
        	int angle = (sprite.transform & 6) >> 1;
        	if ((sprite.transform & 1) > 0) useFlip = !useFlip;
            // Each quarter-turn step adds 90 degrees. The opacity line below multiplies alpha by
            // the high byte as a fraction: alpha 255 with high byte 0x80 gives (255 * 0x8000) >>
            // 16 = 127.
            rot += 90 * angle;
            
            // Opacity
            alpha = ((alpha * (sprite.transform & 0xFF00)) >> 16);
            
            // Scale X/Y
            if ((angle & 1) == 1)
            {
            	drawScaleX = scaleY;
				drawScaleY = scaleX;
            }
        }
        
        // Wrap rotation
        rot %= 360;
        // Java's % keeps the sign, so -90 stays -90 and this step makes it 270; 450 already became
        // 90 in the step above.
        if (rot < 0) rot += 360;

        switch ((byte) (textureFlags[sprite.textureId] & 0x0F))
        {
            case 2: // Never drawn
                return;
        }

        // Same cached u/v rule as in drawSpriteFloat.
        if (sprite.u0 == -1)
        {
            sprite.u0 = EvtaNex.mulFixed(sprite.xOffset << 16, texture.uScale);
            sprite.v0 = EvtaNex.mulFixed(sprite.yOffset << 16, texture.vScale);
            sprite.u1 = EvtaNex.mulFixed((sprite.xOffset + sprite.width) << 16, texture.uScale);
            sprite.v1 = EvtaNex.mulFixed((sprite.yOffset + sprite.height) << 16, texture.vScale);
        }

        ScreenRenderer.drawImage(
                texture.glName,
                texture.format,
                sprite.width,
                sprite.height,
                sprite.left,
                sprite.top,
                sprite.u0,
                sprite.v0,
                sprite.u1,
                sprite.v1,
                x,
                y,
                useFlip,
                rot,
                alpha,
                drawScaleX,
                drawScaleY);
    }
}
