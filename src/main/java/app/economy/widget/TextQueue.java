/*
 * Keeps a 16-slot ring of text requests that widgets fill through enqueue and drawAll renders as
 * glyphs. enqueue writes at head, reuses any request object already in that slot and wraps to slot
 * 0, so the seventeenth request overwrites the first. drawAll draws every slot not yet marked
 * drawn and then marks it.
 */
package app.economy.widget;

import app.font.Effects;
import app.render.tiles.TileCache;

public final class TextQueue {
	private TextRequest[] entries;
	private int head;

	public TextQueue() {
		this.head = 0;
		this.entries = new TextRequest[16];
	}

	public final void drawAll() {
		for (int i = 0; i < 16; i++) {
			if (this.entries[i] != null && !this.entries[i].drawn) {
				int x = this.entries[i].originX;
				int y = this.entries[i].originY;
				String string = this.entries[i].text;
				int scale = this.entries[i].scale;
				int colour = this.entries[i].colour;
				int style = this.entries[i].style;
				// Scale is a fixed-point factor with 65536 as 1.0, so 32768 draws glyphs at half
				// size.
				float f = (float) scale / 65536.0F;
				for (int charIndex = 0; charIndex < string.length(); charIndex++) {
					// digits map to 0-9, '+' to 10, anything else to 0
					byte digit = 0;
					char c = string.charAt(charIndex);
					if (c <= '9' && c >= '0') {
						digit = (byte) (c - 48);
					} else if (c == '+') {
						digit = '\n';
					}
					int glyph = ScreenAnchor.baseIndex;
					if (digit <= 10) {
						glyph = digit + ScreenAnchor.baseIndex;
					}
					int width
							= (int) ((float) Effects.glyphWidth(glyph) * f);
					// Each glyph is centered on the pen position, shifted left by half its scaled
					// width and up by half its scaled height.
					TileCache.drawSizedFlip(glyph, x - (width >> 1),
							(y
									- ((int) ((float) Effects.glyphHeight(glyph)
											* f) >> 1)),
							false, style, colour, scale);
					// Advances the pen by the scaled glyph width plus the scaled
					// ScreenAnchor.spacing, truncated to int.
					x = (int) ((float) x + ((float) width
							+ (float) ScreenAnchor.spacing * f));
				}
				this.entries[i].drawn = true;
			}
		}
	}

	public final void enqueue(int i, int y, String string, int scale,
			int colour, int style) {
		if (this.entries[this.head] == null) {
			this.entries[this.head]
					= new TextRequest(i, y, string, scale, colour, style);
		} else {
			TextRequest request = this.entries[this.head];
			request.originX = i;
			request.originY = y;
			request.text = string;
			request.scale = scale;
			request.colour = colour;
			request.style = style;
			request.drawn = false;
		}
		this.head++;
		if (this.head >= 16) {
			this.head = 0;
		}
	}
}
