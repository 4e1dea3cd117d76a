/*
 * Shows a preview of one level and variant. It switches the music, scales a frame from
 * BubbleSprite's table to a per-level tile size, and places it around a point at the horizontal
 * center and 70% down. It also adds a button, a card and a text label. handleInput pops the screen
 * on action 99 or when key 4 is released.
 */
package app.ui.screen4;

import app.core.state.MusicSequencer;
import app.cooking.view.BubbleSprite;
import app.evtanex.StringTable;
import app.input3.KeyState;
import app.media.Sprite;
import app.screen.Screen;
import app.screen.ScreenManager;
import app.ui.widget2.AnimatedCard;
import app.ui.widget2.ImageButton;
import app.ui.widget2.LabelButton;
import app.ui.widget2.ModelWidget;

public final class LevelScreen extends Screen
{
	protected int level;
	protected int variant;

	public LevelScreen(int level, int variant)
	{
		initLayoutWithTitle(StringTable.getString(3538944));

		this.level = level;
		this.variant = variant;

		MusicSequencer.switchTrack(46, 0, true, true);
		MusicSequencer.setCurrentVolume(0, level);
		MusicSequencer.stopMusic();

		// Sizes are rounded down to a multiple of 32, e.g. width 200 becomes 192 and 250 becomes
		// 224; every per-level table has 26 entries, so level must be 0..25.
		int pw = tileWidths[this.level] / 32 * 32;
		int ph = tileHeights[this.level] / 32 * 32;
		Sprite skin = new Sprite(BubbleSprite.spriteFrames[level][variant]);
		skin.setTarget(pw, ph);
		skin.setCurrentPosition(pw / 2, ph);

		int mx = designWidth / 2;
		int my = designHeight * 7 / 10;
		// Offsets are percentages around 50. For level 7, pw is 224 and xOffset is 5, so sx = mx +
		// 224*(-45)/100 = mx - 100 after integer truncation; a yOffset of 50 leaves sy at my.
		int sx = mx + pw * (xOffsets[this.level] - 50) / 100;
		int sy = my + ph * (yOffsets[this.level] - 50) / 100;
		ModelWidget item = new ModelWidget(skin, sx, sy, false);
		item.opacity = wallRatios[this.level];
		addElement(item);

		ImageButton button = new ImageButton(4857, designWidth + designWidth / 16, designHeight / 2, false);
		addElement(button);

		AnimatedCard card = new AnimatedCard(false, 4662, designWidth, 0);
		// The card's 99 is the action that handleInput treats as a request to close.
		card.setColor(1, 99);
		addElement(card);

		int margin = designWidth / 8;
		LabelButton lb = new LabelButton(margin, designHeight / 4, designWidth - margin * 2, designHeight, 0, StringTable.getString(1572873), 1);
		lb.filled = false;
		lb.bordered = false;
		addElement(lb);
	}

	@Override
	public final int handleInput()
	{
		int action = super.handleInput();

		if (action == 99 || KeyState.wasJustReleased(4))
		{
			ScreenManager.pop();
		}

		return action;
	}

	private static int[] wallRatios = new int[]{0x10000, 50000, 50000, 50000, 50000, 0x10000, 50000, 14000, 0x10000, 48000, 50000, 50000, 50000, 50000, 0x10000, 0x10000, 0x10000, 0x10000, 0x10000, 0x10000, 0x10000, 40000, 0x10000, 40000, 48000, 48000};
	private static int[] tileWidths = new int[]{128, 200, 140, 200, 200, 128, 200, 250, 128, 150, 128, 200, 200, 200, 128, 128, 128, 128, 200, 200, 200, 128, 128, 128, 150, 150};
	private static int[] tileHeights = new int[]{192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192};
	private static int[] xOffsets = new int[]{50, 50, 50, 50, 55, 50, 65, 5, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50};
	private static int[] yOffsets = new int[]{90, 90, 20, 90, 95, 90, 65, 50, 80, 95, 90, 90, 50, 40, 90, 90, 90, 90, 80, 50, 50, 95, 95, 95, 95, 95};
}
