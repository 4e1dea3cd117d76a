/*
 * Lists up to 25 user profiles fetched in the background for one of two modes, each drawn as a
 * `Layout` row in a scroll list. A header sprite and hint text show until a list is displayed.
 * Each mode keeps an in-flight request and a finished result. `pollResult` moves requests from the
 * first to the second when ready, and `refresh` reuses a finished result instead of fetching
 * again. Codes 10 and 11 switch the music track and arm a jump; once the `isNotFading` check
 * allows it, the jump starts the network action for a random listed user and empties the scene
 * stack. The armed action and the shown list are static and are reset by the constructor.
 */
package app.ui.hotel;

import app.animation.SpritePlayer;
import app.cooking.NetworkUtils;
import app.economy.MersenneTwister;
import app.economy.MusicPlayer;
import app.economy.ServiceConfig;
import c.a.a.a.d.KeyInput;
import app.mathutil.StringTable;
import app.ui.SceneManager;
import app.ui.Screen2;
import app.ui.widget3.ScrollBar;
import app.ui.widget3.SpriteButton;
import app.ui.widget3.StateButton;
import app.ui.widget3.TargetMarker;
import app.ui.widget3.TextButton;
import app.webservice.UserProfile;
import app.worker.ObjectArrayResult;

public final class ServerListScreen extends Screen2 {
	
	private boolean hasHeader;
	private TextButton hintLabel;
	private TargetMarker titleLabel;
	
	ScrollBar serverList;
	
	private static short[] trackData = new short[] { 13137, 14589, 14590, 14591, 14592, 13136 };
	
	public ServerListScreen() {
		// Loads this screen's track list before switching to track 1; leaving through code 99 or
		// key 4 calls `skipTrack` and `restart`.
		MusicPlayer.restartWith(trackData.length, trackData, 5, 0, 3);
		this.initTitledPanel(StringTable.getString(851968));
		MusicPlayer.switchTrack(1, 0, true, true);
		MusicPlayer.rewind();
		SpriteButton closeButton = new SpriteButton(4868, screenWidth + screenWidth / 16, screenHeight / 2, false);
		this.addElement(closeButton);
		StateButton backButton = new StateButton(false, 4662, screenWidth, 0);
		backButton.setPressedColor(1, 99);
		this.addElement(backButton);
		// y = h × (20−18)/10 = h/5; codes 12 and 13 select fetch mode 0 or 1.
		StateButton previousButton = new StateButton(false, 466, -1, 4665, -1, screenWidth * 3 / 32, screenHeight * (20-18) / 10);
		previousButton.setPressedColor(1, 12);
		this.addElement(previousButton);
		StateButton nextButton = new StateButton(false, 466, -1, 4666, -1, screenWidth * 7 / 32, screenHeight * (20-18) / 10);
		nextButton.setPressedColor(1, 13);
		this.addElement(nextButton);
		StateButton scrollUpButton = new StateButton(false, 4720, screenWidth * (40 - 10) / 40, screenHeight * 3 / 16);
		// 43691 is 65536 × 2/3 rounded up.
		scrollUpButton.scale = 43691;
		scrollUpButton.setPressedColor(1, 10);
		this.addElement(scrollUpButton);
		StateButton scrollDownButton = new StateButton(false, 4721, screenWidth * (40 - 4) / 40, screenHeight * 3 / 16);
		scrollDownButton.scale = 43691;
		scrollDownButton.setPressedColor(1, 11);
		this.addElement(scrollDownButton);

		// Clears both caches and starts the mode 0 fetch; the list appears later, when
		// `pollResult` sees the request ready.
		this.refresh(0, true);
		
		this.buildHeader();
		// The static pendingAction and currentServers are reset here, or a pending jump from an
		// earlier instance would fire on the first poll, or a jump would draw from its list.
		this.pendingAction = 0;
		currentServers = null;
	}
	
	/**
	 * In-flight request per mode; null when none is running.
	 */
	ObjectArrayResult loadingA;
	ObjectArrayResult loadingB;
	/**
	 * Finished request per mode, kept so switching back shows it without another fetch.
	 */
	ObjectArrayResult loadedA;
	ObjectArrayResult loadedB;
	
	/**
	 * Removes the current list and restores the header before anything else, so the header shows
	 * while a fetch is outstanding. With `refresh` false, a finished result is shown again; if a
	 * fetch is still running, nothing is shown until `pollResult` sees it ready.
	 */
	private void refresh(int mode, boolean refresh) {
		if (serverList != null) {
			this.panel.removeChild(serverList);
			serverList = null;
		}
		this.buildHeader();
		if (refresh) {
			loadingA = loadingB = null;
			loadedA = loadedB = null;
		}
		if (mode == 0) {
			if (loadingA == null && loadedA == null) {
				loadingA = ServiceConfig.sbvService.fetchServers(ServiceConfig.serviceTable.serverSlot, mode, 25);
				loadingA.start5();
			} else {
				if (loadedA != null) {
					this.showServers((UserProfile[]) loadedA.value);
				}
			}
		}
		if (mode == 1) {
			if (loadingB == null && loadedB == null) {
				loadingB = ServiceConfig.sbvService.fetchServers(ServiceConfig.serviceTable.serverSlot, mode, 25);
				loadingB.start5();
			} else {
				if (loadedB != null) {
					this.showServers((UserProfile[]) loadedB.value);
				}
			}
		}
	}
	
	/**
	 * A null or empty result is ignored, leaving the header in place.
	 */
	private void showServers(UserProfile[] profiles) {
		if (profiles == null || profiles.length == 0) {
			return;
		}
		// The array is cloned because the local player may overwrite its last slot, and the cached
		// result's array must not change.
		profiles = profiles.clone();
		if (serverList != null) {
			this.panel.removeChild(serverList);
			serverList = null;
		}
		this.clearHeader();
		currentServers = profiles;
		UserProfile self;
		boolean selfFound = false;
		// The local player is only looked for, and inserted, when the local profile has a
		// non-empty name.
		if (ServiceConfig.serviceTable.localProfile.userName != null && ServiceConfig.serviceTable.localProfile.userName.length() > 0) {
			selfFound = false;
			for (int i = 0; i < profiles.length; ++i) {
				if (profiles[i].userId != ServiceConfig.serviceTable.localProfile.userId) continue;
				selfFound = true;
			}
			// The local player replaces the last entry when not already listed
			if (!selfFound) {
				self = new UserProfile();
				self.userId = ServiceConfig.serviceTable.localProfile.userId;
				self.userName = ServiceConfig.serviceTable.localProfile.userName;
				self.score = ServiceConfig.serviceTable.localProfile.score;
				self.friendData = ServiceConfig.serviceTable.localProfile.friendData;
				profiles[profiles.length - 1] = self;
			}
		} else {
			selfFound = false;
		}
		// The list starts at 6/20 of the height and its content height is rows × row height, e.g.
		// 25 × 96 = 2400 at full size.
		serverList = new ScrollBar(screenWidth / 50, (20 - 14) * screenHeight / 20, Layout.getWidth7(), (screenHeight - (int) ((6.5f * screenHeight) / 20)), profiles.length * Layout.getRowHeight(), true);
		this.addElement(serverList);
		for (int i = 0; i < profiles.length; ++i) {
			// Only an inserted local entry gets rank −1 (no rank, highlighted). A local player
			// already in the list keeps rank i+1, and `Layout` highlights the row from the
			// matching user id.
			boolean isSelf = !selfFound && profiles[i].userId == ServiceConfig.serviceTable.localProfile.userId;
			Layout row = new Layout(0, Layout.getRowHeight() * i, profiles[i], isSelf ? -1 : i + 1);
			serverList.addChild(row);
		}
	}
	
	/**
	 * Static; the constructor resets it, so the random jump below uses only a list this screen
	 * showed.
	 */
	private static UserProfile[] currentServers;
	
	/**
	 * `clearHeader` runs first so repeated calls, e.g. from the constructor after `refresh`, never
	 * leave two copies.
	 */
	private void buildHeader() {
		this.clearHeader();
		int top = screenHeight / 2;
		int center = screenWidth / 2;
		this.hasHeader = true;
		this.titleLabel = new TargetMarker(new SpritePlayer((short) 14572), center, top - 81 + 10, false);
		this.addElement(titleLabel);
		hintLabel = new TextButton(screenWidth / 8, top, screenWidth - screenWidth / 4, 288, 0, StringTable.getString(3670031), 0);
		hintLabel.shadow = true;
		hintLabel.centered = false;
		this.addElement(hintLabel);
	}
	
	private void clearHeader() {
		if (titleLabel != null) {
			this.removeElement(titleLabel);
		}
		if (hintLabel != null) {
			this.removeElement(hintLabel);
		}
		titleLabel = null;
		hintLabel = null;
	}
	
	/**
	 * Static like `currentServers`: 0 means no jump armed, 1 or 2 selects the draw range.
	 */
	private static int pendingAction = 0;
	
	@Override
	public final int pollResult() {
		int result = super.pollResult();
		if (loadingA != null && loadingA.isReady()) {
			// The value is only shown when `isRunning()` reports true. The request still moves to
			// `loadedA`, so it is not fetched again; a later `refresh` shows its value, or does
			// nothing if the value is null or empty.
			if (loadingA.isRunning()) {
				this.showServers((UserProfile[]) loadingA.value);
			}
			loadedA = loadingA;
			loadingA = null;
		}
		if (loadingB != null && loadingB.isReady()) {
			if (loadingB.isRunning()) {
				this.showServers((UserProfile[]) loadingB.value);
			}
			loadedB = loadingB;
			loadingB = null;
		}
		switch (result) {
		case 10:
			// A second press is ignored while a jump is already armed.
			if (pendingAction == 0) {
				MusicPlayer.switchTrack(2, 0, true, true);
				MusicPlayer.rewind();
				pendingAction = 1;
			}
			break;
		case 11:
			if (pendingAction == 0) {
				MusicPlayer.switchTrack(3, 0, true, true);
				MusicPlayer.rewind();
				pendingAction = 2;
			}
			break;
		case 12:
			this.refresh(0, false);
			break;
		case 13:
			this.refresh(1, false);
			break;
		case 99:
			MusicPlayer.skipTrack();
			MusicPlayer.restart();
			SceneManager.pop();
			break;
		}
		// Skipped for code 99 so the music reset and pop are not done twice in one poll.
		if (result != 99) {
			if (KeyInput.isReleased(4)) {
				MusicPlayer.skipTrack();
				MusicPlayer.restart();
				SceneManager.pop();
			}
		}
		// Runs once an action is armed and `MusicPlayer.isNotFading()` returns false. The scene
		// stack is emptied even if no list was ever shown.
		if (pendingAction != 0 && !MusicPlayer.isNotFading()) {
			if (currentServers != null) {
				// Mode 1 draws from up to half the list and mode 2 from up to a fifth. With 25
				// entries the upper bound is 12 or 5. If the draw hits the local player, the next
				// entry is used; at the end of the list, the previous one if there is one.
				int target = MersenneTwister.nextIntInRange(0, currentServers.length / 2);
				if (pendingAction == 2) {
					target = MersenneTwister.nextIntInRange(0, currentServers.length / 5);
				}
				UserProfile user = currentServers[target];
				if (user.userId == ServiceConfig.serviceTable.localProfile.userId) {
					user = target + 1 < currentServers.length ? currentServers[target + 1] : (target > 0 ? currentServers[target - 1] : null);
				}
				// `user` is null only when the list holds just the local player; no network action
				// starts then.
				if (user != null) {
					NetworkUtils.start(user.userId);
				}
			}
			while (!SceneManager.isEmpty()) {
				SceneManager.pop();
			}
		}
		return result;
	}

}
