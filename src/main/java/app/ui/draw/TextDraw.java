/*
 * Builds number and text labels beside icons for screens and widgets. Each helper reads the icon's
 * offsets or size from TextureManager, formats a count or a clock string, and hands it to one
 * shared routine. That routine adds an Icon and then a shadowless TextButton whose width is the
 * measured text width and whose height comes from a per-font table. The table is filled lazily on
 * first use.
 */
package app.ui.draw;

import app.render.TextLayout;
import app.render.TextureManager;
import app.currency.tracking.CurrencyTracker;
import app.ui.screen.Screen;
import app.ui.widget.Icon;
import app.ui.widget.Panel;
import app.ui.widget.TextButton;
import app.ui.widget.Widget;

public final class TextDraw {

	private static int[] charWidths;

	public static int getCharWidth(int fontSize) {
		// Filled on first call; entries 0 and 6 stay 0, and a fontSize outside 0 to 6 throws
		// ArrayIndexOutOfBoundsException.
		if (charWidths == null) {
			charWidths = new int[7];
			charWidths[1] = 17;
			charWidths[2] = 12;
			charWidths[3] = 27;
			charWidths[4] = 27;
			charWidths[5] = 13;
		}
		return charWidths[fontSize];
	}

	/**
	 * maxWidth is compared against measured pixel width at font 1. Text wider than that is cut to
	 * the characters that fit.
	 */
	public static String truncate(String text, int maxWidth, int maxLines) {
		// The sanitized text is what gets measured and returned, even when nothing is cut.
		text = CurrencyTracker.sanitize(text);
		if (TextLayout.measureWidth(text, 1)
				> maxWidth) {
			text = text.substring(0, TextLayout.countFittingChars(maxWidth, 1,
					text, 0));
		}
		return text;
	}

	public static void addIconCount(Screen screen, int x, int y,
			int iconId, int count) {
		// Same layout as addTextLabel but adds to a Screen: the label sits at the icon's offset
		// from (x, y).
		int iconX = TextureManager.
				getOffsetX(iconId);
		int iconY = TextureManager.getOffsetY(iconId);
		String text = "" + count;
		int textWidth = TextLayout.measureWidth(text, 1);
		int charWidth = getCharWidth(1);
		screen.addElement(new Icon(iconId, x, y));
		TextButton label = new TextButton(iconX + x, iconY + y,
				textWidth, charWidth, 0, text, 1);
		label.shadow = false;
		label.multiline = false;
		screen.addElement(label);
	}

	public static void addIconCountToElement(Widget container,
			int x, int y, int iconId, int count) {
		int iconX = TextureManager.getOffsetX(iconId);
		int iconY = TextureManager.getOffsetY(iconId);
		addTextLabel(container, x, y, iconId, "" + count, iconX, iconY,
				false, 1);
	}

	public static void addTextToElement(Widget container, int x, int y,
			int iconId, String text) {
		int iconX = TextureManager.getOffsetX(iconId);
		int iconY = TextureManager.getOffsetY(iconId);
		addTextLabel(container, x, y, iconId, text, iconX, iconY, false, 1);
	}

	private static void addTextLabel(Widget container, int x, int y,
			int iconId, String text, int offsetX, int offsetY,
			boolean centerVertical, int fontSize) {
		int textWidth = TextLayout.measureWidth(text, fontSize);
		int charWidth = getCharWidth(fontSize);
		int labelY = offsetY;
		// Centering moves the label down by half of icon height minus line height; an icon 40 high
		// with font 5 (13) gives 27 / 2 = 13.
		if (centerVertical) {
			labelY += (TextureManager.getHeight(iconId)
					- charWidth)
					/ 2;
		}
		container.addChild(new Icon(iconId, x, y));
		TextButton label = new TextButton(x + offsetX, y + labelY,
				textWidth, charWidth, 0, text, fontSize);
		label.shadow = false;
		// Only the vertically centered variant allows multiple lines.
		label.multiline = centerVertical;
		container.addChild(label);
	}

	public static void addTextToLayout(Panel container, int x, int y,
			int iconId, String text) {
		int iconX = TextureManager.getOffsetX(iconId);
		int iconY = TextureManager.getOffsetY(iconId);
		addTextLabel(container, x, y, iconId, text, iconX, iconY, false, 1);
	}

	public static void addRightAlignedCount(Panel container, int x, int y,
			int iconId, int count) {
		// Puts the count 4 pixels past the icon's width, with no fixed vertical offset; instead it
		// centers vertically and uses font 5.
		int labelX = TextureManager.getWidth(iconId) + 4;
		addTextLabel(container, x, y, iconId, "" + count, labelX, 0, true, 5);
	}

	public static void addIconValue(Widget container, int x, int y,
			int iconId, int totalSeconds) {
		int iconX = TextureManager.getOffsetX(iconId);
		int iconY = TextureManager.getOffsetY(iconId);
		// totalSeconds is shown as a clock string, not as a plain number.
		String text = CurrencyTracker.formatClock(totalSeconds);
		addTextLabel(container, x, y, iconId, text, iconX, iconY, false, 1);
	}

	public static void addIconValueToLayout(Panel container, int x, int y,
			int iconId, int count) {
		int iconX = TextureManager.getOffsetX(iconId);
		int iconY = TextureManager.getOffsetY(iconId);
		addTextLabel(container, x, y, iconId, "" + count, iconX, iconY, false,
				1);
	}

	public static void addHighlightValue(Panel container, int x, int y,
			int iconId, int totalSeconds) {
		// The passed iconId is replaced, so this always draws icon 4606.
		iconId = 4606;
		int iconX = TextureManager.getOffsetX(iconId);
		int iconY = TextureManager.getOffsetY(iconId);
		String text = CurrencyTracker.formatClock(totalSeconds);
		addTextLabel(container, x, y, iconId, text, iconX, iconY, false, 1);
	}
}
