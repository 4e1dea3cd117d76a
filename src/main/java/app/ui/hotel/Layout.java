/*
 * Builds one fixed-size row widget for a single user profile: an optional highlight cell, a rank
 * label, the truncated name, and three centred numbers (level derived from score, the score, and
 * the friend amount). A sync button is added unless the profile is the reward slot. In that case
 * the amount is copied into `ServiceConfig.serviceTable.pendingAmount` instead. Row sizes are
 * static and are shared by every row and by the callers that lay rows out. When the row reports
 * result 1, `update` starts the network action for the profile's user id and empties the scene
 * stack.
 */
package app.ui.hotel;

import app.cooking.NetworkUtils;
import app.economy.CurrencyTracker;
import app.economy.ServiceConfig;
import app.ui.SceneManager;
import app.ui.graphics.HudText;
import app.ui.widget3.Panel;
import app.ui.widget3.StateButton;
import app.ui.widget3.TextButton;
import app.ui.widget3.Widget;
import app.webservice.UserProfile;

public final class Layout extends Widget {
	
	/**
	 * Base row width. It is halved once, to 320, by `initSizes` when `ServiceConfig.paused` is
	 * set.
	 */
	private static int screenWidth = 640;
	private static int rowHeight = 96;
	/**
	 * Public and static, so every row shares it, and it is halved together with the sizes; the
	 * number row sits at y = margin + 35, which is 51 at full size or 43 after halving.
	 */
	public static int margin = 16;

	
	/**
	 * Guards `initSizes`, so the halving happens at most once per process, however many rows or
	 * getter calls follow.
	 */
	private static boolean sizesReady = false;
	
	private int portNumber;
	private boolean isCurrent;
	
	/**
	 * The second argument goes to the superclass; `ServerListScreen` passes the row's y offset,
	 * i.e. `rowHeight * index`. `panelWidth` is not read here. A negative `rank` hides the rank
	 * label and adds the highlight cell.
	 */
	public Layout(int panelWidth, int score, UserProfile profile, int rank) {
		super(0, score);
		initSizes();
		setWidth(screenWidth);
		setHeight(rowHeight);
		this.portNumber = profile.friendData.friendPort;
		this.isCurrent = profile.friendData.isCurrent;
		int level = CurrencyTracker.levelForExperience(profile.score);
		Panel panel = new Panel(1, 0, 0, screenWidth, rowHeight);
		// The extra full-size cell marks either an unranked row or the local player's own row.
		if (rank < 0 || profile.userId == ServiceConfig.serviceTable.localProfile.userId) {
			Panel cell = new Panel(1, 0, 0, screenWidth, rowHeight);
			panel.addChild(cell);
		}
		if (rank >= 0) {
			// At full size this gives x = 640/41 = 15 and width 640/6 = 106 for the rank text.
			TextButton rankButton = new TextButton(screenWidth / 41, 0, screenWidth / 6, rowHeight, 0, "" + rank, 3);
			rankButton.shadow = true;
			panel.addChild(rankButton);
		}
		String truncated = HudText.truncate(profile.userName, screenWidth * 4 / 5, 1);
		TextButton name = new TextButton(screenWidth / 5, rowHeight / 8, screenWidth * 4 / 5, 35, 0, truncated, 1);
		name.shadow = false;
		panel.addChild(name);
		// The x positions are fractions of the row width: 8/40, 15/40 and 13/20 give 128, 240 and
		// 416 at 640 wide.
		HudText.drawNumberCentered(panel, screenWidth * 8 / 40, margin + 35, 4711, level);
		HudText.drawNumberCentered(panel, screenWidth * 15 / 40, margin + 35, 4707, profile.score);
		// Only the sprite id differs between current and non-current friends; the amount shown is
		// the same value.
		if (!isCurrent) {
			HudText.drawNumberCentered(panel, screenWidth * 13 / 20, margin + 35, 4714, profile.friendData.amount);
		} else {
			HudText.drawNumberCentered(panel, screenWidth * 13 / 20, margin + 35, 4712, profile.friendData.amount);
		}
		// The sync button sits at 18/20 of the width (576 at full size); its pressed action 1 is
		// what `update` reacts to.
		if (profile.userId != ServiceConfig.serviceTable.rewardSlot) {
			int buttonX = screenWidth * 18 / 20;
			StateButton syncButton = new StateButton(false, 4668, -1, 4668, -1, buttonX, rowHeight / 2);
			syncButton.setPressedColor(1, 1);
			panel.addChild(syncButton);
		} else {
			ServiceConfig.serviceTable.pendingAmount = profile.friendData.amount;
		}
		// `update` needs the user id, so it is kept in `mode`.
		this.mode = profile.userId;
		this.addChild(panel);
	}
	
	public static int getWidth7() {
		initSizes();
		return screenWidth;
	}
	
	public static int getRowHeight() {
		initSizes();
		return rowHeight;
	}
	
	/**
	 * Called lazily from the constructor and both getters, so sizes are settled before the first
	 * row is measured or built.
	 */
	private static void initSizes() {
		if (!sizesReady) {
			sizesReady = true;
			if (ServiceConfig.paused) {
				screenWidth /= 2;
				rowHeight /= 2;
				margin /= 2;
			}
		}
	}
	
	private int mode;
	
	@Override
	public final int update() {
		int result = super.update();
		// Result 1 starts the network action for this row's user and then pops every scene until
		// `SceneManager.isEmpty()`.
		switch (result) {
    	case 1:
			NetworkUtils.start(mode);
			while (!SceneManager.isEmpty()) {
				SceneManager.pop();
			}
			break;
    	}
		return result;
	}

}
