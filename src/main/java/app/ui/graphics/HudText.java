/*
 * Helpers that add an icon sprite plus a text button to a widget, panel or screen, and that
 * measure or trim text against fixed font heights. Most draw methods read the sprite's offsets
 * from Effects and pass them to drawTextLine, which places the sprite at (x, y) and the text at (x
 * + offX, y + offY), optionally centred vertically on the sprite. The draw methods differ only in
 * target type, in how a number or time becomes text, and in font. Font heights come from one
 * lazily built table shared by all calls.
 */
package app.ui.graphics;

import app.economy.CurrencyTracker;
import app.ui.Screen2;
import app.ui.widget3.Panel;
import app.ui.widget3.SpriteButton;
import app.ui.widget3.TextButton;
import app.ui.widget3.Widget;
import app.font.Effects;
import app.font.FontTable;

final public class HudText
{
	private static int[] fontHeights;

	public static int getFontHeight(int index)
	{
		int height = 0;

		// Built on first use with seven slots. Ids 0 and 6 give height 0, and ids outside 0 to 6
		// throw ArrayIndexOutOfBoundsException.
		if (fontHeights == null)
		{
			fontHeights = new int[7];
			fontHeights[0x01] = 35;
			fontHeights[0x02] = 25;
			fontHeights[0x03] = 55;
			fontHeights[0x04] = 55;
			fontHeights[0x05] = 27;
		}

		height = fontHeights[index];

		return height;
	}

	public static String truncate(String str, int maxWidth, int p3)
	{
		// Width is measured in font 1 after sanitizing. When it exceeds maxWidth, the string is
		// cut to the character count that countFitting reports from index 0, and no ellipsis is
		// added.
		str = CurrencyTracker.sanitize(str);

		int width = FontTable.measureText(str, 0x01);
		String truncStr;

		if (width > maxWidth)
		{
			int i = FontTable.countFitting(maxWidth, 0x01, str, 0x00);

			truncStr = str.substring(0x00, i);
		}
		else
		{
			truncStr = str;
		}

		return truncStr;
	}

	/**
	 * Same layout as drawLabel, but both elements are added to a Screen2 and the text is never
	 * centred.
	 */
	public static void drawIconLabel(Screen2 screen, int x, int y, int spriteId, int amount)
	{
		int spriteOffX = Effects.offsetX(spriteId);
		int spriteOffY = Effects.offsetY(spriteId);

		String text = amount + "";

		int fontId = 0x01;

		int width = FontTable.measureText(text, fontId);
		int height = getFontHeight(fontId);

		SpriteButton spriteBtn = new SpriteButton(spriteId, x, y);
		screen.addElement(spriteBtn);

		TextButton textBtn = new TextButton(spriteOffX + x, spriteOffY + y, width, height, 0x00, text, fontId);

		textBtn.shadow = false;
		textBtn.centered = false;

		screen.addElement(textBtn);
	}

	public static void drawLabel(Widget widget, int x, int y, int spriteId, int amount)
	{
		int spriteOffX = Effects.offsetX(spriteId);
		int spriteOffY = Effects.offsetY(spriteId);

		drawTextLine(widget, x, y, spriteId, amount + "", spriteOffX, spriteOffY, false, 0x01);
	}

	public static void drawTextLabel(Widget widget, int x, int y, int spriteId, String text)
	{
		int spriteOffX = Effects.offsetX(spriteId);
		int spriteOffY = Effects.offsetY(spriteId);

		drawTextLine(widget, x, y, spriteId, text, spriteOffX, spriteOffY, false, 0x01);
	}

	/**
	 * Shared placer behind the other draw methods; the sprite is added before the text, so the
	 * text follows it in child order.
	 */
	private static void drawTextLine(Widget widget, int x, int y, int spriteId, String text, int spriteOffX, int spriteOffY, boolean centered, int fontId)
	{
		int width = FontTable.measureText(text, fontId);
		int height = getFontHeight(fontId);

		int textOffY = spriteOffY;

		if (centered)
		{
			// Centring moves the text down by half the gap between the sprite and font heights: a
			// 47-pixel sprite in font 5 (height 27) adds (47 - 27) / 2 = 10.
			int spriteHeight = Effects.spriteHeight(spriteId);

			textOffY += (spriteHeight - height) / 0x02;
		}

		SpriteButton spriteBtn = new SpriteButton(spriteId, x, y);
		widget.addChild(spriteBtn);

		TextButton textBtn = new TextButton(x + spriteOffX, y + textOffY, width, height, 0x00, text, fontId);

		textBtn.shadow = false;
		textBtn.centered = centered;

		widget.addChild(textBtn);
	}

	public static void drawNumberCentered(Panel parent, int x, int y, int spriteId, int amount)
	{
		// The text starts 4 pixels past the sprite's right edge instead of at its stored offset,
		// and uses font 5 centred vertically.
		int additionalX = Effects.spriteWidth(spriteId) + 0x04;
		int additionalY = 0x00;

		drawTextLine(parent, x, y, spriteId, amount + "", additionalX, additionalY, true, 0x05);
	}

	public static void drawText(Panel parent, int x, int y, int spriteId, String text)
	{
		int spriteOffX = Effects.offsetX(spriteId);
		int spriteOffY = Effects.offsetY(spriteId);

		drawTextLine(parent, x, y, spriteId, text, spriteOffX, spriteOffY, false, 0x01);
	}

	public static void drawMessage(Widget widget, int x, int y, int spriteId, int unixTime)
	{
		int spriteOffX = Effects.offsetX(spriteId);
		int spriteOffY = Effects.offsetY(spriteId);

		// unixTime is rendered through formatClock, not as a raw number.
		String text = CurrencyTracker.formatClock(unixTime);

		drawTextLine(widget, x, y, spriteId, text, spriteOffX, spriteOffY, false, 0x01);
	}

	public static void drawNumber(Panel parent, int x, int y, int spriteId, int amount)
	{
		int spriteOffX = Effects.offsetX(spriteId);
		int spriteOffY = Effects.offsetY(spriteId);

		drawTextLine(parent, x, y, spriteId, amount + "", spriteOffX, spriteOffY, false, 0x01);
	}

	// Always draws sprite 4606; spriteId is not used
	public static void drawStatus(Panel parent, int x, int y, int spriteId, int unixTime)
	{
		int spriteOffX = Effects.offsetX(4606);
		int spriteOffY = Effects.offsetY(4606);

		String text = CurrencyTracker.formatClock(unixTime);

		drawTextLine(parent, x, y, 4606, text, spriteOffX, spriteOffY, false, 0x01);
	}

}; // class HudText
