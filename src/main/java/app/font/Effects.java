/*
 * Loads a table of image entries and a table of textures from one archive entry, builds OpenGL ES
 * 1.1 textures on demand, and draws entries through Screen with each entry's own flip, rotation
 * and alpha merged in. Each entry's id selects a texture slot, so several entries can cut
 * rectangles from one texture, and a texture stays cached in the textures array until a release
 * call frees it. Pixels come from encoded images, from raw RGB 5-6-5, RGBA 8-8-8-8 or RGBA 4-4-4-4
 * blocks padded to power-of-two sizes, or from images replaced at runtime by updateTexture and
 * kept by MutableStore. load must run before any other method, because it allocates every array
 * the others index, and the GL calls need a current context.
 */
package app.font;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES11;
import android.opengl.GLUtils;

import app.mathutil.EvtaNex;
import app.storage2.AssetArchive;

import dk.torlatro.android.PMActivity;
import dk.torlatro.android.PMGraphics;

import java.io.FileOutputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;

public final class Effects {
	/**
	 * Single-slot scratch array shared by every glGenTextures and glDeleteTextures call; each
	 * caller reads or writes slot 0 right next to the call, so the value never has to survive
	 * between calls.
	 */
	public static int[] glIdBuffer = new int[1];
	/**
	 * Indexed by entry index; each entry's id field selects a slot in the texture-level arrays
	 * below.
	 */
	public static GlyphMetrics[] entries;
	/**
	 * Per-texture kind; only the low four bits are tested, where 0, 11, 12, 13 and 3 select a
	 * loader in loadTexture and entries whose texture has kind 2 are never drawn.
	 */
	public static byte[] types;
	/**
	 * Archive entry holding each texture's pixel data, used for kinds 0, 11, 12 and 13.
	 */
	public static short[] dataIds;
	/**
	 * Null means not yet built or already released, which is the cue loadTexture uses to build it.
	 */
	public static GlyphInfo[] textures;
	public static int entryCount;
	private static int textureCount;
	public static short[] extraIds;

	/**
	 * Reads two counts, then entryCount records of eight shorts, then textureCount records of a
	 * type byte and two shorts; the reads must keep this exact order because the selected entry is
	 * consumed sequentially. No GL texture is created here.
	 */
	public static void load() {
		AssetArchive.selectEntry((short) 4278);
		entryCount = AssetArchive.readShort();
		textureCount = AssetArchive.readShort();
		entries = new GlyphMetrics[entryCount];
		textures = new GlyphInfo[textureCount];
		types = new byte[textureCount];
		dataIds = new short[textureCount];
		extraIds = new short[textureCount];
		int textureIndex = 0;

		for (int entryIndex = 0; entryIndex < entryCount; ++entryIndex) {
			entries[entryIndex] = new GlyphMetrics();
			entries[entryIndex].id = AssetArchive.readShort();
			entries[entryIndex].width = AssetArchive.readShort();
			entries[entryIndex].height = AssetArchive.readShort();
			entries[entryIndex].transform = AssetArchive.readShort();
			entries[entryIndex].xOffset = AssetArchive.readShort();
			entries[entryIndex].yOffset = AssetArchive.readShort();
			entries[entryIndex].bearingX = AssetArchive.readShort();
			entries[entryIndex].bearingY = AssetArchive.readShort();
		}

		while (textureIndex < textureCount) {
			types[textureIndex] = AssetArchive.readByte();
			dataIds[textureIndex] = AssetArchive.readShort();
			extraIds[textureIndex] = AssetArchive.readShort();
			++textureIndex;
		}

		AssetArchive.release();
	}

	/**
	 * Takes an entry index, not a texture index, and builds that entry's texture without repeat
	 * wrapping; negative indices are ignored and an existing texture is left as it is.
	 */
	public static void preload(int index) {
		if (index >= 0) {
			loadTexture(entries[index].id, false);
		}

	}

	/**
	 * Works on a texture index and does nothing when the slot is already filled. Kinds other than
	 * 0, 11, 12, 13 and 3 leave the slot null, so drawing entries that use them returns early.
	 * Each branch stores its GlyphInfo into textures before the pixels are uploaded.
	 */
	private static void loadTexture(int index, boolean repeat) {
		if (textures[index] == null) {
			switch (types[index] & 15) {
				case 0: {
					// Kind 0: an encoded image decoded by BitmapFactory at its stored size
					// (inScaled off) into RGB_565 and uploaded by GLUtils at the bitmap's own
					// dimensions; format becomes 2 when the bitmap reports alpha, otherwise 0.
					GLES11.glGenTextures(1, glIdBuffer, 0);
					byte[] data = AssetArchive.readEntryBytes(dataIds[index]);
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inScaled = false;
					options.inDither = false;
					options.inPreferredConfig = Bitmap.Config.RGB_565;
					Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
					GLUtils.getInternalFormat(bitmap);
					short width = (short) bitmap.getWidth();
					short height = (short) bitmap.getHeight();
					GlyphInfo texture = new GlyphInfo(glIdBuffer[0], width, height);
					texture.format = bitmap.hasAlpha() ? 2 : 0;
					textures[index] = texture;
					// Binding goes through PMGraphics so it tracks the bound id; both filters then
					// start as GL_LINEAR.
					PMGraphics.setTexture(texture.glId);
					GLES11.glTexParameterf(3553, 10241, 9729.0F);
					GLES11.glTexParameterf(3553, 10240, 9729.0F);
					// Repeat mode sets both wrap axes to GL_REPEAT, minification to
					// GL_NEAREST_MIPMAP_LINEAR and turns on GL_GENERATE_MIPMAP, which has to be
					// set before the image upload so mipmaps are built from it; otherwise both
					// axes clamp to edge.
					if (repeat) {
						GLES11.glTexParameterf(3553, 10242, 10497.0F);
						GLES11.glTexParameterf(3553, 10243, 10497.0F);
						GLES11.glTexParameterf(3553, 10241, 9986.0F);
						GLES11.glTexParameterf(3553, 10240, 9729.0F);
						GLES11.glTexParameterf(3553, 33169, 1.0F);
						texture.repeating = true;
					} else {
						GLES11.glTexParameterf(3553, 10242, 33071.0F);
						GLES11.glTexParameterf(3553, 10243, 33071.0F);
					}

					// GL_TEXTURE_ENV_MODE is set to GL_MODULATE in this branch only.
					GLES11.glTexEnvf(8960, 8704, 8448.0F);
					GLUtils.texImage2D(3553, 0, bitmap, 0);
					GLES11.glGetError();
					// The bitmap is recycled only after texImage2D has copied its pixels into GL.
					bitmap.recycle();
					break;
				}
				case 11: {
					// Kind 11: two bytes per pixel, preceded by width and height shorts whose
					// bytes swapBytes reverses from the order readShort returns.
					GLES11.glGenTextures(1, glIdBuffer, 0);
					AssetArchive.selectEntry(dataIds[index]);
					short width = AssetArchive.swapBytes(AssetArchive.readShort());
					short height = AssetArchive.swapBytes(AssetArchive.readShort());
					GlyphInfo texture = new GlyphInfo(glIdBuffer[0], width, height);
					texture.format = 0;
					textures[index] = texture;
					// Example: width 100, height 50 give a 128 by 64 texture, rowBytes 200 and
					// paddedRowBytes 256, so each row lands at a 256-byte stride, and the last 56
					// bytes of every row plus rows 50 to 63 stay zero.
					byte[] pixels = new byte[texture.paddedWidth * texture.paddedHeight * 2];
					int offset = 0;
					int rowBytes = width << 1;
					int paddedRowBytes = texture.paddedWidth << 1;

					// rows are copied into a buffer padded to the power-of-two width
					for (int row = 0; row < height; ++row) {
						AssetArchive.readBytes(pixels, offset, rowBytes);
						offset += paddedRowBytes;
					}

					// Released only after all rows are read, since readBytes reads from the
					// selected entry.
					AssetArchive.release();
					ByteBuffer buffer = ByteBuffer.wrap(pixels);
					PMGraphics.setTexture(texture.glId);
					GLES11.glTexParameterf(3553, 10241, 9729.0F);
					GLES11.glTexParameterf(3553, 10240, 9729.0F);
					if (repeat) {
						GLES11.glTexParameterf(3553, 10242, 10497.0F);
						GLES11.glTexParameterf(3553, 10243, 10497.0F);
						GLES11.glTexParameterf(3553, 10241, 9986.0F);
						GLES11.glTexParameterf(3553, 10240, 9729.0F);
						GLES11.glTexParameterf(3553, 33169, 1.0F);
						texture.repeating = true;
					} else {
						GLES11.glTexParameterf(3553, 10242, 33071.0F);
						GLES11.glTexParameterf(3553, 10243, 33071.0F);
					}

					// The whole padded buffer is uploaded as GL_RGB with GL_UNSIGNED_SHORT_5_6_5;
					// drawing uses only the entry's sub-rectangle through its UVs.
					GLES11.glTexImage2D(3553, 0, 6407, texture.paddedWidth, texture.paddedHeight, 0, 6407, 33635, buffer);
					GLES11.glGetError();
					break;
				}
				case 12: {
					// Kind 12: same layout as kind 11 with four bytes per pixel, uploaded as
					// GL_RGBA with GL_UNSIGNED_BYTE; format is 2.
					GLES11.glGenTextures(1, glIdBuffer, 0);
					AssetArchive.selectEntry(dataIds[index]);
					short width = AssetArchive.swapBytes(AssetArchive.readShort());
					short height = AssetArchive.swapBytes(AssetArchive.readShort());
					GlyphInfo texture = new GlyphInfo(glIdBuffer[0], width, height);
					texture.format = 2;
					textures[index] = texture;
					byte[] pixels = new byte[texture.paddedWidth * texture.paddedHeight * 4];
					int offset = 0;
					int rowBytes = width << 2;
					int paddedRowBytes = texture.paddedWidth << 2;

					for (int row = 0; row < height; ++row) {
						AssetArchive.readBytes(pixels, offset, rowBytes);
						offset += paddedRowBytes;
					}

					AssetArchive.release();
					ByteBuffer buffer = ByteBuffer.wrap(pixels);
					PMGraphics.setTexture(texture.glId);
					GLES11.glTexParameterf(3553, 10241, 9729.0F);
					GLES11.glTexParameterf(3553, 10240, 9729.0F);
					if (repeat) {
						GLES11.glTexParameterf(3553, 10242, 10497.0F);
						GLES11.glTexParameterf(3553, 10243, 10497.0F);
						GLES11.glTexParameterf(3553, 10241, 9986.0F);
						GLES11.glTexParameterf(3553, 10240, 9729.0F);
						GLES11.glTexParameterf(3553, 33169, 1.0F);
						texture.repeating = true;
					} else {
						GLES11.glTexParameterf(3553, 10242, 33071.0F);
						GLES11.glTexParameterf(3553, 10243, 33071.0F);
					}

					GLES11.glTexImage2D(3553, 0, 6408, texture.paddedWidth, texture.paddedHeight, 0, 6408, 5121, buffer);
					GLES11.glGetError();
					break;
				}
				case 13: {
					// Kind 13: two bytes per pixel uploaded as GL_RGBA with
					// GL_UNSIGNED_SHORT_4_4_4_4; format is 1 when Screen.altTextMode is set,
					// otherwise 2.
					GLES11.glGenTextures(1, glIdBuffer, 0);
					AssetArchive.selectEntry(dataIds[index]);
					short width = AssetArchive.swapBytes(AssetArchive.readShort());
					short height = AssetArchive.swapBytes(AssetArchive.readShort());
					GlyphInfo texture = new GlyphInfo(glIdBuffer[0], width, height);
					texture.format = !Screen.altTextMode ? 2 : 1;
					textures[index] = texture;
					byte[] pixels = new byte[texture.paddedWidth * texture.paddedHeight * 2];
					int offset = 0;
					int rowBytes = width << 1;
					int paddedRowBytes = texture.paddedWidth << 1;

					for (int row = 0; row < height; ++row) {
						AssetArchive.readBytes(pixels, offset, rowBytes);
						offset += paddedRowBytes;
					}

					AssetArchive.release();
					ByteBuffer buffer = ByteBuffer.wrap(pixels);
					PMGraphics.setTexture(texture.glId);
					GLES11.glTexParameterf(3553, 10241, 9729.0F);
					GLES11.glTexParameterf(3553, 10240, 9729.0F);
					if (repeat) {
						GLES11.glTexParameterf(3553, 10242, 10497.0F);
						GLES11.glTexParameterf(3553, 10243, 10497.0F);
						GLES11.glTexParameterf(3553, 10241, 9986.0F);
						GLES11.glTexParameterf(3553, 10240, 9729.0F);
						GLES11.glTexParameterf(3553, 33169, 1.0F);
						texture.repeating = true;
					} else {
						GLES11.glTexParameterf(3553, 10242, 33071.0F);
						GLES11.glTexParameterf(3553, 10243, 33071.0F);
					}

					GLES11.glTexImage2D(3553, 0, 6408, texture.paddedWidth, texture.paddedHeight, 0, 6408, 32820, buffer);
					GLES11.glGetError();
					break;
				}
				case 3: {
					// Kind 3: pixels come from MutableStore, meaning a file written by
					// updateTexture or its in-memory fallback, not from the archive; when nothing
					// is stored the slot stays null.
					byte[] data = MutableStore.readMutable(index);
					if (data != null) {
						deleteTexture(index);
						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inScaled = false;
						options.inDither = false;
						options.inDensity = 0;
						// ARGB_8888 matters because uploadBitmap copies four bytes per pixel when
						// padding.
						options.inPreferredConfig = Bitmap.Config.ARGB_8888;
						Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
						uploadBitmap(index, bitmap);
					}
					break;
				}
				default:
					break;
			}

		}
	}

	/**
	 * Creates an RGBA texture with linear filtering and edge clamping at the given texture index
	 * with format 2, uploads the bitmap, recycles it and unbinds. GlyphInfo receives the already
	 * rounded sizes, which stay unchanged because a power of two rounds to itself.
	 */
	private static void uploadBitmap(int index, Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		short paddedWidth = GlyphInfo.nextPowerOfTwo((short) width);
		short paddedHeight = GlyphInfo.nextPowerOfTwo((short) height);
		// Clears any pending GL error flag before the new texture is generated.
		GLES11.glGetError();
		GLES11.glGenTextures(1, glIdBuffer, 0);
		GlyphInfo texture = new GlyphInfo(glIdBuffer[0], paddedWidth, paddedHeight);
		texture.format = 2;
		textures[index] = texture;
		PMGraphics.setTexture(texture.glId);
		GLES11.glTexParameterf(3553, 10241, 9729.0F);
		GLES11.glTexParameterf(3553, 10240, 9729.0F);
		GLES11.glTexParameterf(3553, 10242, 33071.0F);
		GLES11.glTexParameterf(3553, 10243, 33071.0F);
		if (paddedWidth == width && paddedHeight == height) {
			GLUtils.texImage2D(3553, 0, bitmap, 0);
			bitmap.recycle();
		} else {
			// copy the pixel rows into a buffer padded to power-of-two size
			ByteBuffer pixels = ByteBuffer.allocate(width * height * 4);
			// copyPixelsToBuffer writes rows tightly packed, so the position is reset before
			// reading. Example: a 100 by 50 bitmap fills 20000 bytes, and each 400-byte row is put
			// at y * 512 in the 128 by 64 padded buffer.
			bitmap.copyPixelsToBuffer(pixels);
			bitmap.recycle();
			((Buffer) pixels).position(0);
			ByteBuffer padded = ByteBuffer.allocate(paddedHeight * paddedWidth * 4);
			byte[] row = new byte[width * 4];

			for (int y = 0; y < height; ++y) {
				pixels.get(row, 0, width * 4);
				((Buffer) padded).position(y * paddedWidth * 4);
				padded.put(row);
			}

			((Buffer) padded).position(0);
			GLES11.glTexImage2D(3553, 0, 6408, texture.paddedWidth, texture.paddedHeight, 0, 6408, 5121, padded);
		}

		GLES11.glGetError();
		// Unbinds so PMGraphics no longer reports this texture as current.
		PMGraphics.setTexture(0);
	}

	/**
	 * Replaces an entry's texture image at runtime: frees the old texture, stores the bytes under
	 * PMMutable plus the texture index so kind 3 loading can rebuild them after reloadAll, then
	 * decodes and uploads. A failed file write keeps the bytes in MutableStore's in-memory list
	 * instead.
	 */
	public static void updateTexture(int index, byte[] data, boolean persist) {
		short textureIndex = entries[index].id;
		// Deleting first unbinds and frees the old texture and, for kind 3, removes earlier stored
		// data before the new copy is written.
		deleteTexture(textureIndex);
		String fileName = "PMMutable" + textureIndex;
		PMActivity.instance.deleteFile(fileName);
		FileOutputStream output = null;

		try {
			output = PMActivity.instance.openFileOutput(fileName, 0);
			output.write(data);
		} catch (Exception e) {
			// keep the data in memory when it can't be written to a file
			MutableStore.putPending(textureIndex, data);
		} finally {
			if (output != null) {
				try {
					output.close();
				} catch (Exception e) {
				}
			}

		}

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inScaled = false;
		options.inDither = false;
		options.inDensity = 0;
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// The entry now spans the whole new image from its top-left corner, and u0 of -1 makes the
		// next draw recompute UVs against the new padded size.
		entries[index].width = (short) width;
		entries[index].height = (short) height;
		entries[index].xOffset = 0;
		entries[index].yOffset = 0;
		entries[index].u0 = -1;
		// Uploaded at the texture index, so every entry sharing that texture sees the new pixels.
		uploadBitmap(textureIndex, bitmap);
	}

	/**
	 * Each of these four accessors takes an entry index and returns 0 for a negative one.
	 */
	public static int getSourceX(int index) {
		return index >= 0 ? (int) entries[index].bearingX : 0;
	}

	public static int getSourceY(int index) {
		return index >= 0 ? (int) entries[index].bearingY : 0;
	}

	public static int getWidth(int index) {
		return index >= 0 ? (int) entries[index].width : 0;
	}

	public static int getHeight(int index) {
		return index >= 0 ? (int) entries[index].height : 0;
	}

	/**
	 * Float counterpart of drawFull: rotation is a fraction of a full turn instead of degrees and
	 * alpha is a factor instead of 0 to 255, and the result goes to Screen.drawImageScaled.
	 */
	public static void drawTexture(int index, float x, float y, boolean flip, float rotation, float alpha, float scaleX, float scaleY) {
		if (index >= 0) {
			short textureIndex = entries[index].id;
			GlyphMetrics entry = entries[index];
			GlyphInfo texture = textures[textureIndex];
			// A missing texture is loaded on demand; if it still can't be built, such as kind 3
			// with nothing stored, nothing is drawn.
			if (texture == null) {
				preload(index);
				texture = textures[textureIndex];
				if (texture == null) {
					return;
				}
			}

			float drawScaleX;
			float drawScaleY;
			// 0xFF00 means the entry carries no flip, rotation or alpha of its own
			if ((entry.transform & 0xffff) != 65280) {
				// Bit 0 of transform flips, bits 1-2 add quarter turns, and the high byte scales
				// alpha by byte/255.
				flip ^= (entry.transform & 1) > 0;
				// Example: transform 0x8003 toggles flip, adds one quarter turn (0.25) with axes
				// swapped, and multiplies alpha by 128/255, about 0.502.
				alpha *= ((entry.transform & 0xff00) >> 8) / 255.0F;
				int quarterTurns = (entry.transform & 6) >> 1;
				rotation += quarterTurns * 0.25F;
				if ((quarterTurns & 1) == 1) {
					// an odd number of quarter turns swaps the axes
					drawScaleX = scaleY;
					drawScaleY = scaleX;
				} else {
					drawScaleX = scaleX;
					drawScaleY = scaleY;
				}
			} else {
				drawScaleX = scaleX;
				drawScaleY = scaleY;
			}

			// Wraps negative rotation upward. Example: -0.3 becomes -0.3 - (0 - 1) = 0.7, -1.25
			// becomes 0.75, and -1.0 becomes 1.0.
			if (rotation < 0.0F) {
				rotation -= (float) ((int) rotation - 1);
			}

			// Example: 1.75 becomes 0.75; the test is strictly greater than 1, so 1.0 is kept.
			if (rotation > 1.0F) {
				rotation -= (float) ((int) rotation);
			}

			if ((types[textureIndex] & 15) != 2) {
				// UVs are computed once per entry and cached, with -1 in u0 marking them stale.
				// Since + binds tighter than <<, u1 is (xOffset + width) << 16 multiplied by
				// scaleU.
				if (entry.u0 == -1) {
					entry.u0 = EvtaNex.fixedMul(entry.xOffset << 16, texture.scaleU);
					entry.v0 = EvtaNex.fixedMul(entry.yOffset << 16, texture.scaleV);
					entry.u1 = EvtaNex.fixedMul(entry.xOffset + entry.width << 16, texture.scaleU);
					entry.v1 = EvtaNex.fixedMul(entry.yOffset + entry.height << 16, texture.scaleV);
				}

				Screen.drawImageScaled(texture.glId, texture.format, entry.width, entry.height, entry.bearingX, entry.bearingY, entry.u0, entry.v0, entry.u1, entry.v1, x, y, flip, rotation, alpha, drawScaleX, drawScaleY);
			}
		}
	}

	/**
	 * The wrappers fill in defaults: no flip, rotation 0, alpha 255, and 65536 for each scale they
	 * don't receive.
	 */
	public static void draw(int index, int x, int y) {
		drawFull(index, x, y, false, 0, 255, 65536, 65536);
	}

	public static void drawScaled(int index, int x, int y, int scale) {
		drawFull(index, x, y, false, 0, 255, scale, scale);
	}

	public static void drawRotated(int index, int x, int y, boolean flip, int rotation) {
		drawFull(index, x, y, flip, rotation, 255, 65536, 65536);
	}

	public static void drawRotatedAlpha(int index, int x, int y, boolean flip, int rotation, int alpha) {
		drawFull(index, x, y, flip, rotation, alpha, 65536, 65536);
	}

	/**
	 * One scale value is used for both axes.
	 */
	public static void drawRotatedScaledTinted(int index, int x, int y, boolean flip, int rotation, int alpha, int scale) {
		drawFull(index, x, y, flip, rotation, alpha, scale, scale);
	}

	/**
	 * Integer path with rotation in degrees and alpha 0 to 255; it merges the entry's transform,
	 * normalizes rotation, fills the UV cache and calls Screen.drawImage.
	 */
	public static void drawFull(int index, int x, int y, boolean flip, int rotation, int alpha, int scaleX, int scaleY) {
		if (index >= 0) {
			short textureIndex = entries[index].id;
			GlyphMetrics entry = entries[index];
			GlyphInfo texture = textures[textureIndex];
			if (texture == null) {
				preload(index);
				texture = textures[textureIndex];
				if (texture == null) {
					return;
				}
			}

			int drawScaleX;
			int drawScaleY;
			// 0xFF00 means the entry carries no flip, rotation or alpha of its own
			if ((entry.transform & 0xffff) != 65280) {
				int quarterTurns = (entry.transform & 6) >> 1;
				flip ^= (entry.transform & 1) > 0;
				rotation += quarterTurns * 90;
				// Alpha is scaled by the high byte taken as a fraction of 256. Example: 0x80 with
				// alpha 255 gives 0x8000 * 255 >> 16 = 127. A 0xFF00 value would turn 255 into
				// 254, which skipping this branch avoids.
				alpha = (entry.transform & 0xff00) * alpha >> 16;
				if ((quarterTurns & 1) == 1) {
					// an odd number of quarter turns swaps the axes
					drawScaleX = scaleY;
					drawScaleY = scaleX;
				} else {
					drawScaleX = scaleX;
					drawScaleY = scaleY;
				}
			} else {
				drawScaleX = scaleX;
				drawScaleY = scaleY;
			}

			// Java's % keeps the sign, so -90 stays -90 and is lifted to 270, while 450 becomes
			// 90.
			rotation %= 360;
			if (rotation < 0) {
				rotation += 360;
			}

			if ((types[textureIndex] & 15) != 2) {
				if (entry.u0 == -1) {
					entry.u0 = EvtaNex.fixedMul(entry.xOffset << 16, texture.scaleU);
					entry.v0 = EvtaNex.fixedMul(entry.yOffset << 16, texture.scaleV);
					entry.u1 = EvtaNex.fixedMul(entry.xOffset + entry.width << 16, texture.scaleU);
					entry.v1 = EvtaNex.fixedMul(entry.yOffset + entry.height << 16, texture.scaleV);
				}

				Screen.drawImage(texture.glId, texture.format, entry.width, entry.height, entry.bearingX, entry.bearingY, entry.u0, entry.v0, entry.u1, entry.v1, x, y, flip, rotation, alpha, drawScaleX, drawScaleY);
			}
		}
	}

	/**
	 * Rebuilds every loaded texture with its repeat setting; the slot is nulled first because
	 * loadTexture skips filled slots. Kind 3 textures rebuild from MutableStore.
	 */
	public static void reloadAll() {
		for (int index = 0; index < textures.length; ++index) {
			GlyphInfo texture = textures[index];
			if (texture != null) {
				textures[index] = null;
				loadTexture(index, texture.repeating);
			}
		}

		PMGraphics.setTexture(0);
		System.gc();
	}

	/**
	 * Preloads entries start through start + count - 1; a count of zero or less does nothing.
	 */
	public static void preloadRange(int start, int count) {
		int end = start + count;

		for (int index = start; index < end; ++index) {
			preload(index);
		}

	}

	/**
	 * Deletes every loaded texture, unbinding it first if PMGraphics reports it as bound. For kind
	 * 3 it also deletes the stored data, so an image set by updateTexture can't be rebuilt until
	 * updateTexture runs again.
	 */
	public static void releaseAll() {
		for (int index = 0; index < textures.length; ++index) {
			GlyphInfo texture = textures[index];
			if (texture != null) {
				if (PMGraphics.getTexture() == texture.glId) {
					PMGraphics.setTexture(0);
				}

				glIdBuffer[0] = texture.glId;
				GLES11.glDeleteTextures(1, glIdBuffer, 0);
				textures[index] = null;
				if ((types[index] & 15) == 3) {
					MutableStore.deleteMutable(index);
				}
			}
		}

		PMGraphics.setTexture(0);
		System.gc();
	}

	/**
	 * Takes an entry index and frees its texture, which every entry sharing that texture loses
	 * too; negative indices are ignored.
	 */
	public static void release(int index) {
		if (index >= 0) {
			deleteTexture(entries[index].id);
		}

	}

	/**
	 * Releases entries start through start + count - 1.
	 */
	public static void releaseRange(int start, int count) {
		int end = start + count;

		for (int index = start; index < end; ++index) {
			release(index);
		}

	}

	/**
	 * Works on a texture index, ignoring negative indices and empty slots; unbinding first keeps
	 * PMGraphics from reporting a deleted id as current.
	 */
	private static void deleteTexture(int index) {
		if (index >= 0) {
			GlyphInfo texture = textures[index];
			if (texture != null) {
				if (PMGraphics.getTexture() == texture.glId) {
					PMGraphics.setTexture(0);
				}

				glIdBuffer[0] = texture.glId;
				GLES11.glDeleteTextures(1, glIdBuffer, 0);
				textures[index] = null;
				if ((types[index] & 15) == 3) {
					MutableStore.deleteMutable(index);
				}

			}
		}
	}
}
