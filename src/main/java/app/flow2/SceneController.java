/*
 * Runs a slot-selection scene as a static state machine driven by start, handleTap, update and
 * stop. start sets up the overlay subsystems and music and enters state 0. In state 0 a tap on a
 * board slot either starts a music transition through state 2 to state 3, or, for an unavailable
 * slot, waits in state 4 to open a minigame screen. update advances states once pushed screens
 * close, and polls the request issued on each entry to state 0, showing its item list when the
 * answer arrives.
 */
package app.flow2;

import app.economy.CommandQueue;
import app.economy.CurrencyTracker;
import app.economy.MusicPlayer;
import app.economy.SaveData;
import app.economy.ServiceConfig;
import app.zenrivel.FrameTimer;
import app.zenrivel.ModeSwitcher;
import app.game.overlay2.ArrowGauge;
import app.game.overlay2.GameStats;
import app.game.overlay2.HudLayer;
import app.game.overlay2.SparkPool;
import app.game.overlay2.TileBoard;
import app.geometry2.Point2D;
import app.minigame4.MinigameManager;
import app.ui.SceneManager;
import app.ui.hotel.MinigameScreen;
import app.ui.hotel.PagedTextScreen;
import app.ui.hotel.ShopScreen;
import app.ui.hotel.TutorialScreen;
import app.webservice.ItemListParser;
import app.worker.ObjectResult;
import app.worker.Task;

public final class SceneController {
    /**
     * 0 accepts slot taps, 2 waits on the music, 3 is what isRunning reports, and 4 and 5 wait for
     * the screen stack to empty before acting.
     */
    private static int currentState = 0;
    public static boolean busy;
    private static int selectedOption;
    private static boolean exitRequested;
    private static int pendingHandle;
    private static boolean hasSelection;
    private static int previousState = 0;
    
	
    public static boolean finished = false;

	private static short[] configValues = {12974, 12971, 12972, 12973, 12975, 12976, 12979, 12977, 12978, 12980};


    public static int getSelectedOption() {
		
        return selectedOption;
		
    }

    public static void start() {
		
    	SparkPool.init();
        TileBoard.init();
        ArrowGauge.init();
        HudLayer.init();
        

        GameStats.elapsedMillis = FrameTimer.getActiveTime();
        GameStats.cursorPos = new Point2D();
        GameStats.score = 0;
        selectedOption = -1;
        
        MusicPlayer.playTrack(10, configValues, 9, 0);
        
        setState(0);
        exitRequested = false;
        hasSelection = false;
        busy = false;
        // Flag 3 records that the tutorial was shown, so the tutorial is pushed only on the first
        // start; later starts switch and rewind the track instead.
        if(!SaveData.getFlag(3)) {
            SaveData.setFlag(3, true);
            SceneManager.push(new TutorialScreen(12));
        } else {
            MusicPlayer.switchTrack(3, 0, false, true);
            MusicPlayer.rewind();
        }
    }

    private static void setState(int newState) {
		
        previousState = currentState;
        currentState = newState;
        GameStats.score = newState;

        switch(newState) {
        case 0:
            // Every entry into state 0, including returns from state 4, issues a fresh request and
            // overwrites the handle, so an earlier request that was not answered is no longer
            // polled.
            pendingHandle = CurrencyTracker.levelForExperience(ServiceConfig.sbvService.buildRequest(ServiceConfig.serviceTable.ellaTecService, 4));
			break;

        default:
            break;
        }
    }

    public static boolean isRunning() {
        return currentState == 3;
    }

    public static boolean handleTap(int screenX, int screenY) {
        boolean handled = false;

        if(HudLayer.hitsOkButton(screenX, screenY)) {
            exitRequested = true;
            setState(5);
            handled = true;
        } else if(HudLayer.hitsModeButton(screenX, screenY)) {
            ModeSwitcher.request(-1, 42);
            handled = true;
        } else {
            // Adds the scroll offset so the tap is tested in board coordinates: a tap at (100, 50)
            // with offset (300, 200) checks (400, 250). This needs start to have set cursorPos.
            Point2D screenPos = new Point2D(screenX, screenY);
            screenPos.x += GameStats.cursorPos.x;
            screenPos.y += GameStats.cursorPos.y;
            int slotIndex = TileBoard.findHoveredSlot(screenPos);

            if(slotIndex >= 0) {
                switch(currentState) {
                case 0:
					// Indices 16 and above leave selectedOption as it was (initially -1), so the
					// check below then uses the earlier choice.
					switch (slotIndex) {
						case 0:
							selectedOption = 0;
							break;
						case 1:
							selectedOption = 1;
							break;
						case 2:
							selectedOption = 2;
							break;
						case 3:
							selectedOption = 3;
							break;
						case 4:
							selectedOption = 4;
							break;
						case 5:
							selectedOption = 5;
							break;
						case 6:
							selectedOption = 6;
							break;
						case 7:
							selectedOption = 7;
							break;
						case 8:
							selectedOption = 8;
							break;
						case 9:
							selectedOption = 9;
							break;
						case 10:
							selectedOption = 10;
							break;
						case 11:
							selectedOption = 11;
							break;
						case 12:
							selectedOption = 12;
							break;
						case 13:
							selectedOption = 13;
							break;
						case 14:
							selectedOption = 14;
							break;
						case 15:
							selectedOption = 15;
							break;
						default:
							break;
					}
					
					// Slot 0 is always accepted. Any other slot must be available, or it routes to
					// state 4 and a minigame screen.
					if (selectedOption == 0 || (selectedOption > 0 && MinigameManager.isSlotAvailable(selectedOption))) {
						CommandQueue.playSe(1250);
                        TileBoard.press(selectedOption);
                        
                        MusicPlayer.switchTrack(6, 0, true, true);
                        if(selectedOption == 0) {
                            finished = true;
                        }
                        MusicPlayer.setChannelParam(0, selectedOption);
                        
                        MusicPlayer.rewind();
                        setState(2);
                    } else if(selectedOption > 0) {
                        setState(4);
                        hasSelection = true;
                    }
					
                default:
                    break;
                }
            }
        }

        // True only for the two HUD buttons; slot taps return false even when they change state.
        return handled;
    }

    /**
     * Releases what start created; GameStats.cursorPos becomes null, so handleTap must not run
     * again until start has been called.
     */
    public static void stop() {
        SparkPool.release();
        TileBoard.dispose();
        ArrowGauge.dispose();
      HudLayer.dispose();
        GameStats.cursorPos = null;
       MusicPlayer.nextTrack();
        MusicPlayer.release();
    }

    public static void update() {
        MusicPlayer.tick();
        boolean squareFlag = false;
		
        switch(currentState) {
        case 2:
            if(!MusicPlayer.isNotFading()) {
               setState(3);
            }
            
            break;
        case 4:
            if(SceneManager.isEmpty()) {
                if(hasSelection) {
                    hasSelection = false;
                    // The pushed screen makes the stack non-empty, so state 4 waits again. Once
                    // that screen closes, hasSelection is false and the scene returns to state 0.
                    // The early return skips the panel update and request polling for this frame.
                    SceneManager.push(new MinigameScreen(selectedOption));
                    setState(4);
                    return;
                } else {
                    setState(0);
                }
            }
            
            break;
        case 5:
            if(SceneManager.isEmpty()) {
                if(exitRequested) {
                    exitRequested = false;
                    // State stays 5 while the shop is open. After it closes, exitRequested is
                    // false, so the scene goes back to the state it left.
                    SceneManager.push(new ShopScreen());
                } else {
                    setState(previousState);
                }
            }
            
            break;
        default:
            break;
			
        }
		
        // squareFlag is always false here, so the panel is open only while either music check
        // holds.
        HudLayer.setPanelOpen(MusicPlayer.isNotFading() || MusicPlayer.isFadeTrack() ? true : squareFlag);
        if(pendingHandle >= 0) {
            Task task = CurrencyTracker.takeRetryRequest(pendingHandle);

            if(task != null) {
                CurrencyTracker.handleResponse(true, pendingHandle);
                // The task result is expected to be an ObjectResult holding an ItemListParser. An
                // empty list shows nothing but still clears the handle below.
                ItemListParser itemListParser = (ItemListParser)((ObjectResult)task).value;
                if(itemListParser.content.length > 0) {
				
                SceneManager.push(new PagedTextScreen(itemListParser));                 
                }

                pendingHandle = -1;
            }
        }
    }
}
