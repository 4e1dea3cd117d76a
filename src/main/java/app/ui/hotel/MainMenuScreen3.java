/*
 * Shows a menu of up to nine scaled buttons in three rows, at 25%, 55% and 85% of the screen
 * height. A close button sits in the corner. Each button carries an action code that `pollResult`
 * maps to a pushed screen, a dialog, or a pop. Some codes first pass through `hasMissingInfo`,
 * which pushes an account screen instead when the local profile lacks a name, email or phone. The
 * bottom row changes with the tutorial and guest flags. Settings are written when the screen is
 * disposed.
 */
package app.ui.hotel;

import app.economy.MusicPlayer;
import app.economy.SaveData;
import app.economy.ServiceConfig;
import c.a.a.a.d.KeyInput;
import app.mathutil.StringTable;
import app.ui.Dialog;
import app.ui.SceneManager;
import app.ui.Screen2;
import app.ui.widget3.StateButton;

public final class MainMenuScreen3 extends Screen2 {
	
	public MainMenuScreen3() {
		this.initTitledPanel(StringTable.getString(983040));
		// The loop yields horizontal percentages {20, 50, 80}: iterator 30 gives 20, 60 gives 50,
		// 90 gives 80.
		int[] array = new int[3];
		int iterator = 30;
		for (int i = 0; i < 3; ++i) {
			array[i] = iterator - 10;
			iterator += 30;
		}
		MusicPlayer.switchTrack(30, 0, true, true);
		MusicPlayer.rewind();
		this.startButton = this.createButton(4699, 100, screenWidth * array[0] / 100, (int) (screenHeight * 0.25f));
		this.optionsButton = this.createButton(4698, 101, screenWidth * array[1] / 100, (int) (screenHeight * 0.25f));
		this.serversButton = this.createButton(4697, 104, screenWidth * array[2] / 100, (int) (screenHeight * 0.25f));
		// The loop recomputes the same {20, 50, 80} for the middle row.
		iterator = 30;
		for (int j = 0; j < 3; ++j) {
			array[j] = iterator - 10;
			iterator += 30;
		}
		this.helpButton = this.createButton(4701, 103, screenWidth * array[0] / 100, (int) (screenHeight * 0.55f));
		this.creditsButton = this.createButton(4704, 107, screenWidth * array[1] / 100, (int) (screenHeight * 0.55f));
		this.quitButton = this.createButton(4700, 106, screenWidth * array[2] / 100, (int) (screenHeight * 0.55f));
		// Bottom-row button count: 2 by default, 1 if the tutorial is unseen, plus 1 for
		// non-guests, so n is 1, 2 or 3.
		int n = 2;
		if (!ServiceConfig.tutorialSeen) {
			n = 1;
		}
		if (!ServiceConfig.guest) {
			++n;
		}
		array = new int[n];
		// Spacing is 120/(n+1) minus 10. n=3 gives {20, 50, 80}, n=2 gives {30, 70}, and n=1 gives
		// {50}.
		iterator = 120 / (n + 1);
		int iterator2 = iterator;
		for (int k = 0; k < n; ++k) {
			array[k] = iterator2 - 10;
			iterator2 += iterator;
		}
		int index = 0;
		this.profileButton = this.createButton(4703, 105, screenWidth * array[index++] / 100, (int) (screenHeight * 0.85f));
		if (ServiceConfig.tutorialSeen) {
			// `array[1]` equals the current `index` here, since only the profile button has been
			// placed. The shop button then takes the next slot: 80 when n=3, or 70 when the
			// friends button is absent.
			this.friendsButton = this.createButton(4730, 108, screenWidth * array[1] / 100, (int) (screenHeight * 0.85f));
			++index;
		}
		if (!ServiceConfig.guest) {
			this.shopButton = this.createButton(4702, 102, screenWidth * array[index++] / 100, (int) (screenHeight * 0.85f));
		}
		int closePosX = screenWidth;
		int closePosY = 0;
		StateButton closeButton = new StateButton(false, 4662, closePosX, closePosY);
		closeButton.setPressedColor(1, 99);
		this.addElement(closeButton);
	}

	private StateButton friendsButton;
	private StateButton profileButton;
	private StateButton shopButton;
	private StateButton quitButton;
	private StateButton creditsButton;
	private StateButton helpButton;
	private StateButton optionsButton;
	private StateButton startButton;
	private StateButton serversButton;
	
	/**
	 * The second value given to `setPressedColor` is the action code later returned by
	 * `pollResult`.
	 */
	private StateButton createButton(int cell, int buttonAction, int posX, int posY) {
		StateButton button = new StateButton(false, cell, 4674, 4674, 4674, posX, posY);
		button.setPressedColor(1, buttonAction);
		// Integer division first: 65536/5 = 13107, times 4 = 52428, which is four fifths of 65536.
		button.scale = 65536 / 5 * 4;
		this.addElement(button);
		return button;
	}
	
	/**
	 * Returns true, and pushes `AccountScreen`, when any of name, email or phone is null or empty;
	 * null fields are passed on as empty strings.
	 */
	private boolean hasMissingInfo() {
		boolean result = (ServiceConfig.serviceTable.localProfile.userName != null && ServiceConfig.serviceTable.localProfile.email != null && ServiceConfig.serviceTable.localProfile.phone != null && ServiceConfig.serviceTable.localProfile.userName.length() > 0 && ServiceConfig.serviceTable.localProfile.email.length() > 0 && ServiceConfig.serviceTable.localProfile.phone.length() > 0);
		if (!result) {
			String currentName = (ServiceConfig.serviceTable.localProfile.userName == null) ? "" : ServiceConfig.serviceTable.localProfile.userName;
			String currentEmail = (ServiceConfig.serviceTable.localProfile.email == null) ? "" : ServiceConfig.serviceTable.localProfile.email;
			String currentPhone = (ServiceConfig.serviceTable.localProfile.phone == null) ? "" : ServiceConfig.serviceTable.localProfile.phone;
			Screen2 editScreen = new AccountScreen(currentName, currentEmail, currentPhone, true);
			SceneManager.push(editScreen);
			return true;
		}
		return false;
	}
	
	@Override
	public final int pollResult() {
		int result = super.pollResult();
		// `hasMissingInfo` is only evaluated when the code matches, because of short-circuit
		// evaluation, so at most one account screen is pushed per poll.
		if (result == 100 && !this.hasMissingInfo()) {
			SceneManager.push(new ServerListScreen());
		}
		if (result == 104 && !this.hasMissingInfo()) {
			SceneManager.push(new ItemListScreen());
		}
		if (result == 101 && !this.hasMissingInfo()) {
			SceneManager.push(new CreditsScreen());
		}
		if (result == 102) {
			SceneManager.push(new ShopScreen());
		}
		if (result == 103) {
			SceneManager.push(new CafeMenuScreen());
		}
		if (result == 105 && !this.hasMissingInfo()) {
			SceneManager.push(new PetListScreen());
		}
		if (result == 106) {
			SceneManager.push(new MainMenuScreen());
		}
		if (result == 107) {
			// Code 107 shows one of two dialogs on the top scene or pushes the guest list. A
			// pending request takes precedence; otherwise progress at or above capacity also
			// switches the music track before showing its dialog.
			boolean confirmed = app.cooking.NetworkUtils.hasPendingRequest();
			if (confirmed) {
				SceneManager.peek().showDialog(new Dialog(null, StringTable.getString(3276805), 4661, 99, -1, -1));
			} else if (app.cooking.NetworkUtils.progress() >= app.cooking.NetworkUtils.capacity()) {
				MusicPlayer.switchTrack(32, 0, true, true);
				MusicPlayer.setChannelParam(0, 1);
				MusicPlayer.rewind();
				SceneManager.peek().showDialog(new Dialog(null, StringTable.getString(3276802), 4661, 99, -1, -1));
			} else {
				SceneManager.push(new GuestListScreen());
			}
		}
		if (result == 108) {
			SceneManager.push(new ItemListScreen2());
		}
		// Key 4 being released pops this screen, just like the close button's code 99.
		if (result == 99 || KeyInput.isReleased(4)) {
			SceneManager.pop();
		}
		return result;
	}

	@Override
	public final void dispose() {
		SaveData.writeSettings();
	}
}
