/*
 * Drives the main board screen as a small numbered state machine kept in static fields. init
 * prepares the view modules and enters state 0. After that, update runs each frame and advances
 * the states that wait on music or on the screen stack, while onTap, fed by CursorController,
 * picks tiles and starts transitions. Entering state 0 queues a message request; update polls for
 * it and shows it as a help screen once it arrives. shutdown releases what init set up, and init
 * must run before onTap or update, since both read the cursor point it creates.
 */
package app.game.state;

import app.currency.tracking.ActionQueue;
import app.currency.tracking.CurrencyTracker;
import app.currency.tracking.MusicPlayer;
import app.currency.tracking.SaveData;
import app.currency.tracking.ServiceConfig;
import app.frame.FrameTimer;
import app.frame.StateController;
import app.game.view.GameState;
import app.game.view.Hud;
import app.game.view.ParticleSystem;
import app.game.view.TileBoard;
import app.game.view.Turrets;
import app.geometry.Point;
import app.ellatec.soap.MailMessage;
import app.minigame.MinigameManager;
import app.tasks.QueuedObjectTask;
import app.tasks.QueuedTask;
import app.ui.screen.ScreenManager;
import app.ui.screen2.HelpPagesScreen;
import app.ui.screen2.LevelScreen2;
import app.ui.screen2.MinigameMenu;
import app.ui.screen2.ShopScreen;

public final class GameStateMachine {
	/**
	 * Current state number, and isInBattle is true only for 3. previousState holds the state from
	 * before the last setState, which lets state 5 return to it.
	 */
	private static int state;
	private static int previousState;
	public static boolean paused;
	public static boolean skipRequested;
	
	private static int selectedTile;
	private static boolean pendingCutscene;
	private static short[] scriptIds;
	private static boolean dialogOpen;
	/**
	 * Request id from CurrencyTracker for the message queued on entering state 0. update polls it
	 * while it is non-negative and sets it to -1 once the result is consumed.
	 */
	private static int pendingTextId;
	static {
		previousState = 0;
		skipRequested = false;
		// Filled once when the class loads and passed whole to MusicPlayer.start in init, together
		// with a count of 10.
		scriptIds = new short[10];
		scriptIds[0] = 12974;
		scriptIds[1] = 12971;
		scriptIds[2] = 12972;
		scriptIds[3] = 12973;
		scriptIds[4] = 12975;
		scriptIds[5] = 12976;
		scriptIds[6] = 12979;
		scriptIds[7] = 12977;
		scriptIds[8] = 12978;
		scriptIds[9] = 12980;
	}
	
	/**
	 * Returns the selected tile; it is -1 until a tile is picked.
	 */
	public static int getSelectedTile() {
		return selectedTile;
	}
	
	public static void init() {
		ParticleSystem.init();
		TileBoard.init();
		Turrets.init();
		Hud.init();
		GameState.time = FrameTimer.getActiveTime();
		GameState.cursor = new Point();
		GameState.score = 0;
		selectedTile = -1;
		MusicPlayer.start(10, scriptIds, 9, 0);
		setState(0);
		pendingCutscene = false;
		dialogOpen = false;
		paused = false;
		
		// Flag 3 records that the first-run screen was shown. On the first init it is set and
		// LevelScreen2 is pushed; on later runs the music is switched and stopped instead.
		if (SaveData.getFlag(3) == false) {
			SaveData.setFlag(3, true);
			ScreenManager.push(new LevelScreen2(12));
		} else {
			MusicPlayer.switchTrack(3, 0, false, true);
			MusicPlayer.stopAll();
		}
	}
	
	
	/**
	 * Every transition goes through here, so previousState stays one step behind state, and the
	 * new number is also copied into GameState.score. Only entering state 0 has a side effect: it
	 * queues a fresh message request and overwrites pendingTextId.
	 */
	private static void setState(int state) {
		previousState = GameStateMachine.state;
		GameStateMachine.state = state;
		GameState.score = state;
		switch (GameStateMachine.state) {
		case 0:
			pendingTextId = CurrencyTracker.enqueueWithSequence(ServiceConfig.sbvService.getMessageList(ServiceConfig.dataSet.sessionId, 4));
			break;
		}
	}
	public static boolean isInBattle() {
		return state == 3;
	}
	
	/**
	 * Takes a tap in the cell coordinates built by CursorController. Play enters state 5, Sound
	 * sets a StateController target, and any other tap is offset by the cursor and resolved to a
	 * board tile. Returns true for the two buttons and false for board taps, including taps that
	 * hit no tile.
	 */
	public static boolean onTap(int clientX, int clientY) {
		boolean handled = true;
		if (Hud.isPlayHit(clientX, clientY)) {
			pendingCutscene = true;
			setState(5);
		} else if (Hud.isSoundHit(clientX, clientY)) {
			StateController.setTarget(-1,42);
		} else {
			// Shift the tap by the scroll offset so tileAt sees board coordinates; for example, a
			// tap at (10,20) with the cursor at (100,0) tests (110,20).
			Point worldTap = new Point(clientX, clientY);
				worldTap.x += GameState.cursor.x;
				worldTap.y += GameState.cursor.y;
				int tile = TileBoard.tileAt(worldTap);
				if (tile < 0) {
					return false;
				}
			switch (GameStateMachine.state) {
			case 0:
				// Tiles 0 to 15 become the selection. Any other tile number keeps the previous
				// selection, which is still -1 if none was made.
				switch (tile) {
				case 0:
					selectedTile = 0;
					break;
				case 1:
					selectedTile = 1;
					break;
				case 2:
					selectedTile = 2;
					break;
				case 3:
					selectedTile = 3;
					break;
				case 4:
					selectedTile = 4;
					break;
				case 5:
					selectedTile = 5;
					break;
				case 6:
					selectedTile = 6;
					break;
				case 7:
					selectedTile = 7;
					break;
				case 8:
					selectedTile = 8;
					break;
				case 9:
					selectedTile = 9;
					break;
				case 10:
					selectedTile = 10;
					break;
				case 11:
					selectedTile = 11;
					break;
				case 12:
					selectedTile = 12;
					break;
				case 13:
					selectedTile = 13;
					break;
				case 14:
					selectedTile = 14;
					break;
				case 15:
					selectedTile = 15;
					break;
				}

				// Tile 0, or a positive tile that MinigameManager reports unlocked, starts play in
				// the else branch. A locked positive tile enters state 4, and -1 does nothing. For
				// example, tapping locked tile 3 sets state 4 with dialogOpen, and update later
				// pushes MinigameMenu(3).
				if ((selectedTile != 0)
						&& ((selectedTile <= 0) || !MinigameManager
								.isLevelUnlocked(selectedTile))) {
					if (selectedTile > 0) {
						setState(4);
						dialogOpen = true;
					}
				} else {
					// Schedule the action, flip the chosen tile and switch the music, then wait in
					// state 2 until the music stops. Tile 0 also raises skipRequested.
					ActionQueue.scheduleWithDefault(1250);
					TileBoard.flip(selectedTile);
					MusicPlayer.switchTrack(6,0,true,true);
					if (selectedTile == 0) {
						skipRequested = true;
					}
					MusicPlayer.setChannelParam(0, selectedTile);
					MusicPlayer.stopAll();
					setState(2);
				}
				break;

			}
			handled = false;
		}
		return handled;
	}
	public static void shutdown() {
		ParticleSystem.release();
		TileBoard.release();
		Turrets.release();
		Hud.release();
		GameState.cursor = null;
		MusicPlayer.playNext();
		MusicPlayer.releaseTracks();
	}
	/**
	 * Runs once per frame: updates the music, advances the waiting states, sets the HUD pause flag
	 * from the music and polls the queued message.
	 */
	public static void update() {
		MusicPlayer.update();
		switch (state) {
		case 2:
			// State 2 moves to 3, the battle state, once MusicPlayer stops running.
			if (MusicPlayer.isRunning() == false) {
				setState(3);
			}
			break;
		case 4:
			// Two steps on an empty screen stack. First it pushes the menu for the selected tile;
			// later, when the stack is empty again after the menu closes, it returns to state 0.
			if (ScreenManager.isEmpty()) {
				if (dialogOpen) {
					dialogOpen = false;
					ScreenManager.push(new MinigameMenu(selectedTile));
					setState(4);
					return;
				}
				setState(0);
			}
			
			break;
		case 5:
			// Same two-step pattern: push ShopScreen once, then go back to the state that was
			// active before Play was tapped.
			if (ScreenManager.isEmpty()) {
				if (pendingCutscene) {
					pendingCutscene = false;
					ScreenManager.push(new ShopScreen());
				} else {
					setState(previousState);
				}
			}
		}

		Hud.setPaused(MusicPlayer.isRunning() || MusicPlayer.isBackgroundActive());
		
		if (pendingTextId >= 0) {
			// A null result means the request has not finished, so polling continues next frame.
			// When it arrives, the request is marked finished and the message is shown only if it
			// has content.
			QueuedTask pendingTask = CurrencyTracker.takeCachedRequest(pendingTextId);
			if (pendingTask != null) {
				CurrencyTracker.onRequestFinished(true,pendingTextId);
					MailMessage message = (MailMessage) ((QueuedObjectTask)pendingTask).value;
					if (message.content.length > 0) {
						ScreenManager.push(new HelpPagesScreen(message));
					}
				pendingTextId = -1;
			}
		}
	}
}
