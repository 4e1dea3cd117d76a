/*
 * Offers an urgent request on a crop plot for a price derived from its remaining time. The
 * constructor prices the plot with CurrencyTracker.rewardForSeconds and lays out three text rows,
 * a price sprite and close, back and ok buttons. pollResult pops on 0x63, after a submit, or on a
 * key-4 release while this screen is on top, and always passes the action to onStep. On 10 within
 * ServiceConfig.serviceTable.limit, onStep builds a request from the table code and the plot's
 * group, sub-id and owner id, submits it, sends the plot and sets submitted.
 */
package app.ui.hotel;

import app.cooking.CropPlot;
import app.cooking.NetworkUtils;
import app.economy.CurrencyTracker;
import app.economy.ServiceConfig;
import app.font.Effects;
import app.font.FontTable;
import c.a.a.a.d.KeyInput;
import app.mathutil.StringTable;
import app.ui.Dialog;
import app.ui.Screen2;
import app.ui.SceneManager;
import app.ui.widget3.SpriteButton;
import app.ui.widget3.StateButton;
import app.ui.widget3.TextButton;

public final class ScoreScreen extends Screen2 {
	private static ScoreScreen current = null;
	/**
	 * Price shown in the middle row and compared with the service limit on confirm.
	 */
	private int score;
	private boolean loaded;
	/**
	 * Set after a submit; the next pollResult then pops this screen.
	 */
	private boolean submitted;
	private CropPlot plot;

	public ScoreScreen(CropPlot plot) {
		loaded = false;
		submitted = false;
		this.plot = plot;
		// Remaining time is cast to int before pricing, and the price is not recomputed
		// afterwards.
		this.score = CurrencyTracker.rewardForSeconds((int) plot.getRemainingTime());

		initPanel();
		setBusy(false);

		String s1 = StringTable.getString(0x370002);
		String s4 = "" + score;
		String s3 = StringTable.getString(0x370003);
		int x1 = screenWidth / 2 - FontTable.measureText(s1, 1) / 2;
		int y = screenHeight / 5;
		int w = screenWidth * 80 / 100;
		int h = 46;
		// Centred, but clamped to at least 10% of the width, so wide text does not start off the
		// left edge.
		int x2 = Math.max(screenWidth * 10 / 100, screenWidth / 2	- FontTable.measureText(s3, 1) / 2);

		addButton(x1, y, w, h, 0, -1, s1);
		addButton(screenWidth / 2 - 8 * 3, y * 2, w, h, 0, 0x11FA, s4);
		addButton(x2, y * 3, w, 0x10000, 0, -1, s3);
		addElement(new SpriteButton(0x12F9, screenWidth + screenWidth / 16,	screenHeight / 2, false));
		
		StateButton closeButton = new StateButton(false, 0x1236, screenWidth, 0x0000);
		StateButton backButton = new StateButton(false, 0x1245, 0x0000, screenHeight);
		StateButton okButton = new StateButton(false, 0x1246, screenWidth, screenHeight);
		closeButton.setAction(1, 0x0063);
		backButton.setAction(1, 0x0063);
		okButton.setActionWithDelay(1, 10, 30 * 44);
		addElement(okButton);
		addElement(backButton);
		addElement(closeButton);

		loaded = true;
		submitted = false;
		current = this;
	}

	/**
	 * When sprId is not -1, adds the sprite first and offsets the text by that sprite's Effects
	 * offsets.
	 */
	private void addButton(int x, int y, int w, int h, int i, int sprId,
			String txt) {
		int px;
		int py;

		if (sprId != -1) {
			SpriteButton b = new SpriteButton(sprId, x, y);
			addElement(b);
			px = Effects.getOffsetX(sprId);
			py = Effects.getOffsetY(sprId);
		} else {
			px = 0;
			py = 0;
		}

		TextButton button_container = new TextButton(px + x, py + y, w, h, 0,
				txt, 1);
		button_container.shadow = false;

		button_container.centered = false;
		addElement(button_container);
	}


	@Override
	public final int pollResult() {
		int result = super.pollResult();
		if (!(result == 0x0063 || submitted)) {
			// A key-4 release counts only while this screen is on top, so presses meant for a
			// dialog above are ignored.
			if (SceneManager.peek() != this || !KeyInput.isReleased(4)) {
				onStep(result);
				return result;
			}
		}
		SceneManager.pop();
		onStep(result);
		return result;
	}


	@Override
	protected final void onStep(int operation) {
		switch (operation) {
		case 0:
			break;

		case 101: // go to shop
			if (!ServiceConfig.guest) {
				SceneManager.push(new ShopScreen());
				break;
			}
			SceneManager.pop();
			break;

		case 10: // accept request
			// Inclusive: a price equal to the limit is accepted.
			if (score <= ServiceConfig.serviceTable.limit) {
				// The urgent request is submitted before the plot is sent, and submitted is set
				// only after both.
				CurrencyTracker.submitUrgentRequest(
						ServiceConfig.hotelService.request(
								ServiceConfig.serviceTable.code,
								this.plot.getGroupId(),
								this.plot.getSubId(), 
								this.plot.getOwner().id
							)
						);
				NetworkUtils.sendRequest(plot);
				submitted = true;
				break;
			}

			// Over the limit, submitted stays false, so the screen remains open behind the dialog.
			SceneManager.peek().showDialog(
					new Dialog(null, StringTable.getString(0x37000A), 0x1235,
							0x0065, -1, -1));
			break;
		}

	}
}
