/*
 * Shows a confirmation screen offering to finish a timed ranch item early for rubies. The price
 * comes from CurrencyTracker.computeDailyReward applied to the item's remaining time and the
 * template's buildTimeCostItems setting. The constructor stops the music and lays out the header,
 * price, footer and three sprites. On code 10 with enough rubies, onChoice recomputes the price,
 * queues a finish-item request through the service, skips the build time locally and marks the
 * screen confirmed. handleInput then pops the screen on its next call.
 */
package app.ui.ellatec;

import app.currency.tracking.CurrencyTracker;
import app.currency.tracking.MusicPlayer;
import app.currency.tracking.ServiceConfig;
import app.game.ranch.GameData;
import app.game.ranch.RanchTimedItem;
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

public final class PurchaseScreen extends Screen {

	private static PurchaseScreen instance = null;
	private boolean initialized = false;
	private boolean confirmed = false;
	private RanchTimedItem source;
	private int cost;

	public PurchaseScreen(RanchTimedItem item) {
		source = item;

		MusicPlayer.switchTrack(12, 0, true, true);
		MusicPlayer.stopAll();
		// The remaining time is cast to int before pricing, and this value is what the price label
		// shows.
		cost = CurrencyTracker.computeDailyReward((int) item.getRemainingTime(), GameData.template.settings.buildTimeCostItems);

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
		addButton(contentWidth / 2 - 12, headY * 2, btnW, 23, 0, 4602, label1);
		// The footer x is the larger of a 10% margin and the centered position: width 240 and a
		// 100-wide label give max(24, 70) = 70.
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
		// Only a resId other than -1 adds an icon and shifts the text by that texture's offsets.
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
			// recompute the cost, send the purchase request and apply it locally
			if (cost <= ServiceConfig.dataSet.currentRubies) {
				// Recomputed so the request carries the price for the time remaining at
				// confirmation rather than at construction.
				cost = CurrencyTracker.computeDailyReward((int) source.getRemainingTime(), GameData.template.settings.buildTimeCostItems);
				// Both slot numbers are narrowed to short, the session id comes from the shared
				// data set, and the request is queued before the local build-time skip.
				CurrencyTracker.enqueue(ServiceConfig.ellaTecService.createFinishItemRequest(ServiceConfig.dataSet.sessionId, (short) source.getSlot(), (short) source.getOwner().slotId, cost));

				GameData.skipBuildTime(source);

				confirmed = true;
			} else {
				ScreenManager.peek().showDialog(new Dialog(null, StringTable.getString(3604490), 4661, 101, -1, -1));
			}
			break;
		case 101:
			if (!ServiceConfig.loggedIn) {
				// Without a login the shop opens; otherwise the screen pops.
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
