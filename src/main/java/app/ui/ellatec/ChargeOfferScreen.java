/*
 * Shows a confirmation screen offering to finish a ranch attraction for the cost from computeCost.
 * The layout has a header row, the cost next to an icon, a footer row and three sprites, with the
 * rows at fifths of contentHeight. handleInput pops the screen on code 99, on a released key 4 or
 * after a completed payment, then hands the code to onChoice. On code 10, onChoice either finishes
 * the attraction or, when rubies are short, shows a dialog leading to code 101.
 */
package app.ui.ellatec;

import app.currency.tracking.MusicPlayer;
import app.currency.tracking.ServiceConfig;
import app.game.ranch.RanchAttraction;
import app.input.KeyInput;
import app.render.TextLayout;
import app.render.TextureManager;
import app.ui.screen.Dialog;
import app.ui.screen.Screen;
import app.ui.screen2.ShopScreen;
import app.ui.widget.Icon;
import app.ui.screen.ScreenManager;
import app.ui.widget.TextButton;
import app.ui.widget.TowerSprite;
import app.util.StringTable;

public final class ChargeOfferScreen extends Screen {

	/**
	 * Points at the most recently constructed screen; it is assigned at the end of the
	 * constructor.
	 */
	private static ChargeOfferScreen instance = null;
	private boolean initialized = false;
	private boolean confirmed = false;
	private RanchAttraction source;
	private int cost;

	public ChargeOfferScreen(RanchAttraction attraction) {
		source = attraction;

		MusicPlayer.switchTrack(12, 0, true, true);
		MusicPlayer.stopAll();
		cost = source.computeCost();

		initLayout();
		endTransition(false);

		String label0 = StringTable.getString(3604482);
		String label1 = "" + cost;
		String label2 = StringTable.getString(3604483);
		// Centers the header: contentWidth 240 and a 100-wide label give x = 120 - 50 = 70, and
		// contentHeight 320 puts the three rows at y 64, 128 and 192.
		int baseX = contentWidth / 2 - TextLayout.measureWidth(label0, 1) / 2;
		int headY = (contentHeight / 5);
		int btnW = contentWidth * 80 / 100;
		int btnH = 23;
		int padX = contentWidth * 10 / 100;
		addButton(baseX, headY, btnW, btnH, 0, -1, label0);
		addButton(contentWidth / 2 - 12, headY * 2, btnW, 23, 0, 4602, label1);
		addButton(Math.max(padX, contentWidth / 2 - TextLayout.measureWidth(label2, 1) / 2), headY * 3, btnW, 1 << 16, 0, -1, label2);

		Icon confirmIcon = new Icon(4857, (contentWidth + contentWidth / 16), contentHeight / 2, false);
		addElement(confirmIcon);

		// tower sprites
		TowerSprite ts0 = new TowerSprite(false, 4662, contentWidth, 0);
		TowerSprite ts1 = new TowerSprite(false, 4677, 0, contentHeight);
		TowerSprite ts2 = new TowerSprite(false, 4678, contentWidth, contentHeight);

		ts0.setColor(1, 99);
		ts1.setColor(1, 99);
		ts2.setStateColor(1, 10, 1320);

		addElement(ts2);
		addElement(ts1);
		addElement(ts0);

		initialized = true;
		confirmed = false;
		instance = this;

	}

	/**
	 * An icon is added only when resId is not -1; the text is then moved by that texture's offsets
	 * so it lands beside the icon.
	 */
	private void addButton(int x, int y, int w, int h, int textAlign, int resId, String text) {
		int right = 0;
		int bottom = 0;
		if (resId != -1) {
			Icon b = new Icon(resId, x, y);
			addElement(b);
			right = TextureManager.getOffsetX(resId);
			bottom = TextureManager.getOffsetY(resId);
		}
		TextButton textButton = new TextButton(right + x, bottom + y, w, h, 0, text, 1);
		textButton.shadow = false;
		textButton.multiline = false;
		addElement(textButton);
	}

	@Override
	public final int handleInput() {
		int keycode = super.handleInput();
		if (keycode == 99 || confirmed || KeyInput.isKeyReleased(4)) {
			ScreenManager.pop();
		}
		this.onChoice(keycode);

		return keycode;
	}

	@Override
	protected final void onChoice(int evt) {
		switch (evt) {
		case 10:
			// pay the cost if the balance allows it, otherwise offer the shop
			if (cost <= ServiceConfig.dataSet.currentRubies) {
				source.finishAttraction();

				confirmed = true;
			} else {
				ScreenManager.peek().showDialog(new Dialog(null, StringTable.getString(3604490), 4661, 101, -1, -1));
			}
			break;
		case 101:
			if (!ServiceConfig.loggedIn) {
				ScreenManager.push(new ShopScreen());
			} else {
				ScreenManager.pop();
			}
			break;
		default:
			break;
		}
	}
}
