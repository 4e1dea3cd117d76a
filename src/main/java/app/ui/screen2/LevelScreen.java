/*
 * Shows one level's animated sprite on a screen of its own. The constructor switches the music
 * track and builds an actor from ItemSprite.primaryFrameIds[level][variant], then sizes, places
 * and scales it from the per-level tables. It also adds a map icon, a titlebar that emits command
 * 99, and a text button. handleInput pops the screen on 99 or on key 4.
 */
package app.ui.screen2;

import app.currency.tracking.MusicPlayer;
import app.game.battle.ItemSprite;
import app.input.KeyInput;
import app.sprite.AnimatedActor;
import app.ui.screen.Screen;
import app.ui.screen.ScreenManager;
import app.ui.widget.Icon;
import app.ui.widget.ObjectSprite;
import app.ui.widget.TextButton;
import app.ui.widget.TowerSprite;
import app.ui.widget.Widget;
import app.util.StringTable;

public final class LevelScreen extends Screen {
	/**
	 * Each of these five tables has 26 entries, so levelNumber must be 0 to 25. These values are
	 * copied unchanged into the actor's scale.
	 */
	private static int[] zoomPercents = { 65536, 50000, 50000, 50000, 50000, 65536, 50000, 14000, 65536, 48000, 50000, 50000, 50000, 50000, 65536, 65536, 65536, 65536, 65536, 65536, 65536, 40000, 65536, 40000, 48000, 48000 };
	private static int[] tileHeights = { 64, 100, 70, 100, 100, 64, 100, 125, 64, 75, 64, 100, 100, 100, 64, 64, 64, 64, 100, 100, 100, 64, 64, 64, 75, 75 };
	private static int[] tileWidths = { 96, 96, 96, 96, 96, 96, 96, 96, 96, 96, 96, 96, 96, 96, 96, 96, 96, 96, 96, 96, 96, 96, 96, 96, 96, 96 };
	private static int[] xOffsets = { 50, 50, 50, 50, 55, 50, 65, 5, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50 };
	private static int[] yOffsets = { 90, 90, 20, 90, 95, 90, 65, 50, 80, 95, 90, 90, 50, 40, 90, 90, 90, 90, 80, 50, 50, 95, 95, 95, 95, 95 };

	protected int level;
	protected int variant;

	public LevelScreen(final int levelNumber, final int variant) {
		super.initWithTitle(StringTable.getString(3538944));

		level = levelNumber;
		this.variant = variant;
		MusicPlayer.switchTrack(46, 0, true, true);
		MusicPlayer.setChannelParam(0, levelNumber);
		MusicPlayer.stopAll();

		// Sizes round down to a multiple of 16, so 100 becomes 96, 70 becomes 64 and 125 becomes
		// 112.
		int height = (tileHeights[level] / 16) * 16;
		int width = (tileWidths[level] / 16) * 16;
		AnimatedActor sprite = new AnimatedActor(ItemSprite.primaryFrameIds[level][variant]);
		// Height is passed before width here. The origin is half the height with the full width.
		sprite.setTarget(height, width);
		sprite.setOrigin(height / 2, width);

		// The offsets are percentages around 50, measured from the horizontal centre and 70% of
		// the way down; a value of 50 gives no shift. The x shift is scaled by height and the y
		// shift by width. For level 7, (5 - 50) * 112 / 100 truncates to -50.
		Widget actor = new ObjectSprite(sprite, contentWidth / 2 + ((xOffsets[level] - 50) * height / 100), contentHeight * 7 / 10 + ((yOffsets[level] - 50) * width / 100), false);
		actor.scale = zoomPercents[level];
		super.addElement(actor);

		Icon mapIcon = new Icon(4857, contentWidth + (contentWidth / 16), contentHeight / 2, false);
		super.addElement(mapIcon);

		TowerSprite titlebar = new TowerSprite(false, 4662, contentWidth, 0);
		titlebar.setColor(1, 99);
		super.addElement(titlebar);

		// With contentWidth 320 the margin is 40, so the button is 240 wide.
		int margin = contentWidth / 8;
		TextButton backButton = new TextButton(margin, contentHeight / 4, (contentWidth - margin * 2), contentHeight, 0, StringTable.getString(1572873), 1);
		backButton.shadow = false;
		backButton.multiline = false;
		super.addElement(backButton);
	}

	@Override
	public final int handleInput() {
		int command = super.handleInput();

		// Leave on the close command or when Back is pressed.
		if (command == 99 || KeyInput.isKeyReleased(4)) {
			ScreenManager.pop();
		}

		return command;
	}
}
