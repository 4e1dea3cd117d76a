/*
 * Shows a confirmation screen offering to complete a ranch shop's construction, charging the
 * shop's remainingTime() value directly as the ruby cost. The constructor stops the music and
 * builds header, cost and footer rows plus three sprites. Each handleInput call may pop the screen
 * and then runs onChoice. A payment confirmed in onChoice therefore closes the screen on the
 * following call.
 */
package app.ui.ellatec;

import app.currency.tracking.MusicPlayer;
import app.currency.tracking.ServiceConfig;
import app.game.ranch.RanchShop;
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

public final class ExchangeScreen extends Screen {

	private static ExchangeScreen instance = null;
	private boolean initialized = false;
	private boolean confirmed = false;
	private RanchShop source;
	/**
	 * Holds the raw remainingTime() result, which is shown as text and compared with the ruby
	 * balance; it is not recomputed later.
	 */
	private int cost;

	public ExchangeScreen(RanchShop shop) {
		source = shop;

		MusicPlayer.switchTrack(12, 0, true, true);
		MusicPlayer.stopAll();
		cost = source.remainingTime();

		initLayout();
		endTransition(false);

		String label0 = StringTable.getString(3604482);
		String label1 = "" + cost;
		String label2 = StringTable.getString(3604483);
		int baseX = contentWidth / 2 - TextLayout.measureWidth(label0, 1) / 2;
		int headY = (contentHeight / 5);
		int btnW = contentWidth * 80 / 100;
		int btnH = 23;
		int padX = contentWidth * 10 / 100;
		addButton(baseX, headY, btnW, btnH, 0, -1, label0);
		// The cost row starts 12 left of center and adds the icon's texture offsets to its text
		// position; for example, width 240 places icon 4602 at x 108.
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
		// Code 99, a released key 4 or an earlier successful payment closes the screen before
		// onChoice runs.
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
				source.completeConstruction();

				confirmed = true;
			} else {
				// With too few rubies, the dialog goes on whichever screen is on top and carries
				// 101, the code handled below.
				ScreenManager.peek().showDialog(new Dialog(null, StringTable.getString(3604490), 4661, 101, -1, -1));
			}
			break;
		case 101:
			if (!ServiceConfig.loggedIn) {
				// When not logged in, the shop opens; when logged in, the screen simply pops.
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
