/*
 * Static drawing front end over PMGraphics and RenderState, with text drawn from the font tables,
 * and all of its state kept in shared static fields. init must run once a GL context is current:
 * it picks the text blend mode from the renderer name, then starts both back ends. setTarget sets
 * the virtual size, viewport, projection and clip, and applyScissor caches the clip so that
 * drawStringRange can skip lines outside it. wrapText word-wraps a string into a box and draws
 * each line through drawString or drawStringRange, which turn each character into a glyph cell of
 * the font texture and emit it through drawImage.
 */
package app.font;

import android.opengl.GLES11;

import c.a.a.a.c.a.RenderState;
import app.mathutil.EvtaNex;
import dk.torlatro.android.PMGraphics;

public final class Screen 
{	
	static 
	{
		// Runs when the class is first initialised, so the native library is loaded before any
		// method here is used.
		System.loadLibrary("rflib");
	}

	public static int virtualWidth;
	public static int virtualHeight;
	public static int screenWidth;
	public static int screenHeight;

	public static int targetId;
	
	/**
	 * All four start at zero, so applyScissor(0, 0, 0, 0, false) does nothing until a different
	 * rectangle or a forced call arrives.
	 */
	public static int scissorX;
	public static int scissorY;
	public static int scissorWidth;
	public static int scissorHeight;

	// True unless the renderer is PowerVR; when set, effect style 13 draws text in mode 1 instead of 2.
	public static boolean altTextMode = true;

	public static boolean unusedFlag = false;
	
	/**
	 * Returns the index where drawing stopped so a caller can resume from it, or -2 if the font is
	 * not loaded.
	 */
	public static int wrapText(int x, int y, int w, int h, String text, int textId, int offset, int limit, boolean center)
	{
		if (!FontTable.isLoaded(textId))
			return -2;
		
		int slen = text.length();
		// A line is started only if a whole line step fits below y + h; with y=0, h=50,
		// lineCapacity 12 and activeSlot 4, maxy is 35 and lines go at y 0, 16 and 32.
		int maxy = (y + h) - (FontTable.lineCapacity[textId] + FontTable.activeSlot[textId] - 1);
		boolean lineStarted = false;
		boolean atLineStart = true;
		int linesFromStart = 0;
		
		while (true)
		{
			if (!(offset < slen && y < maxy))
				break;
			
			switch (text.charAt(offset))
			{
			case 10:
				// Drawing a line already moves y down, so only a second or later newline in a row
				// adds a blank line; if that passes maxy, the newline's index is returned.
				if (!atLineStart && linesFromStart > 0)
				{
					y += FontTable.activeSlot[textId] + FontTable.lineCapacity[textId];
					if (y > maxy)
						return offset;
				}
				linesFromStart++;
				offset++;
				break;
				
			// Spaces and char 15 before a line's first visible character are skipped, not drawn.
			case 15:
			case 32:
				offset++;
				break;
				
			default:
				lineStarted = true;
				linesFromStart = 0;
			}
			
			if (lineStarted)
			{
				// last is one past the final character that fits in w, clamped to the text length.
				int last = offset + FontTable.countFitting(w, textId, text, offset);

				if (last > slen) 
					last = slen;

				int delim = -1;

				int cur;
				// Stops at a newline, otherwise remembers the last space or char 15 inside the fit
				// as the wrap point.
				for (cur = offset; cur < last; cur++)
				{
					if (text.charAt(cur) == '\n')
					{
						delim = cur;
						break;
					}
					
					if (text.charAt(cur) == ' ' || text.charAt(cur) == '\017')
						delim = cur;
				}
				
				// The whole fit is kept when it reaches the end of the text, has no break point
				// (index 0 counts as none), or is followed by a space or char 15; otherwise it
				// wraps at the last break.
				if (cur >= slen || delim <= 0 || text.charAt(cur) == ' ' || text.charAt(cur) == '\017')
				{
					delim = cur;
				}
				
				// Zeroing slen ends the loop after this line; offset becomes limit, and the final
				// check then returns limit + 1.
				if (delim >= limit)
				{
					slen = 0;
					delim = limit;
				}
				
				if (offset > delim)
				{
					offset = delim;
				}
				
				if (center)
				{
					String substring = text.substring(offset, delim);
					int measured = FontTable.measureText(substring, textId);
					// For w=200 and a 120-wide line, bx is 40.
					int bx = (w - measured) / 2;
					Screen.drawString(bx + x, y, substring, textId);
				}
				else
				{					
					Screen.drawStringRange(x, y, text, textId, offset, delim);	
				}

				y += FontTable.lineCapacity[textId] + FontTable.activeSlot[textId];
				offset = delim;
				lineStarted = false;
				atLineStart = false;
			}
		}
		
		// A stop on a break character steps past it, so the next call does not begin with it.
		if (offset < slen && text.charAt(offset) != ' ' && text.charAt(offset) != '\017')
		{
			return offset;
		}
		return offset + 1;
	}

	public static final void init()
	{
		// glGetString needs a current GL context, so init must run after one exists.
		String driverVersion = GLES11.glGetString(GLES11.GL_RENDERER);
		if (driverVersion.contains("PowerVR"))
		{
			altTextMode = false;
		}
		
		RenderState.init();
		PMGraphics.init();
	}

	public static final void resetScreen(int id)
	{
		Screen.setTarget(-1, false);
	}

	public static final void setBlack(int p1, int p2, int p3)
	{		
		PMGraphics.setColor(0, 0, 0);
	}
	
	public static final void setScissor(int x, int y, int width, int height)
	{
		applyScissor(x, y, width, height, false);
	}
	
	public static final void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3)
	{
		PMGraphics.fillTriangle(x1, y1, x2, y2, x3, y3);
	}
	
	private static void applyScissor(int x, int y, int width, int height, boolean force)
	{		
		// The four cached values are the clip rectangle that drawStringRange reads back,
		// so equal values skip the RenderState call.
		if (scissorX != x || scissorY != y || scissorWidth != width || scissorHeight != height || force)
		{
			scissorX = x;
			scissorY = y;
			scissorWidth = width;
			scissorHeight = height;
			
			RenderState.setClipRect(x, y, width, height);
		}
	}
	public static void drawString(int x, int y, String text, int textId)
	{
		drawStringRange(x, y, text, textId, 0, text.length());	
	}
	private static void drawStringRange(int x, int y, String text, int textId, int start, int end)
	{
		int clipHeight = scissorHeight;
		int clipY = scissorY;
		
		// Skips the whole string when its bottom edge is above the clip's top or its top is below
		// the clip's bottom.
		if (FontTable.lineCapacity[textId] + y < clipY || clipHeight + clipY < y)
			return;

		// 32768 requests horizontal centering
		if (x == 32768)
			x = (virtualWidth - FontTable.measureText(text, textId)) / 2;

		Effects.selectFont(FontTable.fontId[textId]);
		S3DXTexture tex = Effects.textures[FontTable.fontId[textId]];
		short texHandle = tex.handle;

		// Only the low four bits of the style pick the mode; styles other than 0, 12 and 13 keep
		// mode 0.
		int effectBits = Effects.styles[texHandle] & 0xF;
		int effectMode = 0;

		switch (effectBits)
		{
		case 0:
		case 12:
			effectMode = 2;
			break;

		case 13:
			effectMode = altTextMode ? 1 : 2;
			break;
		}

		while (start < end)
		{
			int ch = text.charAt(start);
			// Characters at or above 2048 are drawn as spaces.
			if (ch < 0 || ch >= 2048)
				ch = ' ';

			// Past the right edge, characters are dropped and x stops advancing.
			if (x <= virtualWidth)
			{
				if (ch != 15)
				{
					short glyphIndex = FontTable.charIndex[textId][ch];
					int advance;
					int nextX;

					if (FontTable.charWidths[textId] == null)
					{
						advance = FontTable.charAdvance[textId];
						nextX = x + advance + FontTable.letterSpacing[textId];
					}
					else
					{
						advance = FontTable.charWidths[textId][ch];
						nextX = x + advance + FontTable.letterSpacing[textId];
					}

					// Characters with no glyph still advance x but draw nothing.
					if (glyphIndex != -1)
					{
						int glyphH = FontTable.lineCapacity[textId];
						int glyphW;
						
						if (FontTable.charWidths[textId] == null)
							glyphW = FontTable.charAdvance[textId];
						else
							glyphW = FontTable.charWidths[textId][ch];

						GlyphInfo gi = Effects.textures[texHandle];

						// Pixel offsets are shifted left 16 and scaled by the texture's
						// scaleU/scaleV; each glyph row is lineCapacity + 1 pixels tall.
						int gx = EvtaNex.fixedMul(FontTable.charOffsets[textId][glyphIndex] << 16, gi.scaleU);
						int gy = EvtaNex.fixedMul(FontTable.lineNumbers[textId][glyphIndex] 
								* (FontTable.lineCapacity[textId] + 1) << 16, gi.scaleV);
						int gw = gx + EvtaNex.fixedMul(glyphW << 16, gi.scaleU);
						int gh = gy + EvtaNex.fixedMul(glyphH << 16, gi.scaleV);
						Screen.drawImage(gi.glId, effectMode, (short) glyphW, (short) glyphH, (short) 0, (short) 0,
								gx + 0, gy + 0, gw + 0, gh + 0, x, y, false, 0, 255, 65536, 65536);
					}

					x = nextX;
				}
			}

			start++;
		}
	}

	public final static void drawImageScaled(int p1, int p2, short p3, short p4, short p5, short p6,
			int p7, int p8, int p9, int p10, float p11, float p12,
			boolean p13, float p14, float p15, float p16, float p17)
	{
		PMGraphics.drawImagef(p1, p2, p3, p4, p5, p6, p7, p8, p9, p10, p11, p12, p13, p14, p15, p16, p17);
	}

	public final static void drawImage(int p1, int p2, short p3, short p4, short p5, short p6,
			int p7, int p8, int p9, int p10, int p11, int p12,
			boolean p13, int p14, int p15, int p16, int p17)
	{		
		PMGraphics.drawImage(p1, p2, p3, p4, p5, p6, p7, p8, p9, p10, p11, p12, p13, p14, p15, p16, p17);
	}

	public final static void setTarget(int id, boolean forceResize)
	{
		// Calling again with the same id does nothing unless forceResize is set; a changed id
		// flushes buffered drawing first.
		boolean resized = (targetId != id);
		if (resized)
		{
			PMGraphics.flushBuffer();
		}
		else if (!forceResize)
		{
			return;
		}

		if (id == -1)
		{
			virtualWidth = 1280;
			virtualHeight = 752;

			if (targetId != id || forceResize)
			{
				targetId = id;
				// Centers the virtual area: a 1920x1080 screen gives a viewport origin of (320,
				// 164).
				RenderState.setViewport((screenWidth - virtualWidth) / 2, (screenHeight - virtualHeight) / 2, virtualWidth, virtualHeight);
				RenderState.setOrtho(0, 0, virtualWidth, virtualHeight);
				// Passing forceResize bypasses the scissor cache so the clip is sent again.
				applyScissor(0, 0, virtualWidth, virtualHeight, forceResize);
			}
		}

		PMGraphics.setTargetSize(virtualWidth, virtualHeight);
	}

	public final static void clear()
	{
		PMGraphics.flushBuffer();

		// The clip is widened to the whole virtual area first so that glClear is not limited by an
		// earlier scissor.
		setScissor(0, 0, virtualWidth, virtualHeight);
		RenderState.setClearColor(PMGraphics.getColor() | 0xFF000000);
		GLES11.glClear(GLES11.GL_COLOR_BUFFER_BIT);
	}

	public final static void setColorRgb(int color)
	{
		// 0x336699 gives r=51, g=102 and b=153.
		final int r = (color >> 16) & 0xFF;
		final int g = (color >> 8) & 0xFF;
		final int b = (color >> 0) & 0xFF;
		PMGraphics.setColor(r, g, b);
	}

	public final static void fillCircle(int x, int y, int d)
	{
		PMGraphics.fillCircle(x, y, d);
	}
	
	public final static void drawRect(int x, int y, int w, int h)
	{
		PMGraphics.drawRect(x, y, w, h);
	}

	public final static void flush()
	{
		PMGraphics.flushBuffer();
	}
	
	public final static void fillRect(int x, int y, int w, int h)
	{
		PMGraphics.fillRect(x, y, w, h);
	}
}
