/*
 * Runs the node-selection scene as a small integer state machine driven by taps and per-frame
 * updates. start sets up the scene modules and enters state 0, and stop tears them down.
 * handleTap, fed by CursorControl, reacts to HUD buttons and map nodes, and update advances the
 * waiting states and polls a currency request. State 0 picks nodes, 2 waits for the music to end
 * before moving to 3, 4 runs the buy-screen flow and 5 the help and shop flow. Screens are pushed
 * on ScreenManager and awaited until its stack is empty, while selectedIndex and the pending flags
 * carry a choice from a tap into later updates.
 */
package app.control.scene;

import app.core.state.ActionQueue;
import app.core.state.CurrencyLedger;
import app.core.state.MusicSequencer;
import app.core.state.SaveStorage;
import app.core.state.ServerConfig;
import app.game.soap.ItemListParser;
import app.geom2.Vector2i;
import app.minigame2.MinigameManager;
import app.screen.ScreenManager;
import app.task.ObjectTask;
import app.task.Task;
import app.timing.FrameTimer;
import app.timing.SceneSwitcher;
import app.ui.screen4.MinigameBuyScreen;
import app.ui.screen4.OptionPickerScreen;
import app.ui.screen4.ShopScreen;
import app.ui.screen4.TutorialScreen;
import game.scene.effects.DriftingSpritePool;
import game.scene.effects.HudRenderer;
import game.scene.effects.NodeMarkers;
import game.scene.effects.ParallaxBackground;
import game.scene.effects.SessionState;

public final class GameStateMachine {
    private static int state;
    private static int selectedIndex;
    private static short[] codes;
    private static int pendingIconId;
    /**
     * Set when a closed node is tapped; update consumes it once to push the buy screen.
     */
    private static boolean pendingTransition;
    /**
     * Set by the help button; update consumes it once to push the shop.
     */
    private static boolean pendingNotify;
    public static boolean paused;
    public static boolean completed;
    /**
     * Holds the state before the last setState, so state 5 can return to where it came from.
     */
    private static int previousState;

    static {
        GameStateMachine.previousState = 0;
        GameStateMachine.completed = false;
        GameStateMachine.codes = new short[] { 12974, 12971, 12972, 12973, 12975, 12976, 12979, 12977, 12978, 12980 };
    }

    public static int getSelected() {
        return GameStateMachine.selectedIndex;
    }

    public static void start() {
        DriftingSpritePool.initialize();
        NodeMarkers.initialize();
        ParallaxBackground.createLayers();
        HudRenderer.initialize();
        SessionState.startTime = FrameTimer.getElapsed();
        SessionState.cursorPosition = new Vector2i();
        SessionState.ticks = 0;
        // -1 means no node has been chosen yet; a tap on a node numbered 16 or more leaves the
        // value unchanged.
        GameStateMachine.selectedIndex = -1;
        MusicSequencer.startMusic(10, GameStateMachine.codes, 9, 0);

        // Entering state 0 also derives pendingIconId from the player's xp, which update then
        // polls.
        setState(0);

        GameStateMachine.pendingNotify = false;
        GameStateMachine.pendingTransition = false;
        GameStateMachine.paused = false;
        // Flag 3 marks the tutorial as seen. The first run sets it and shows the tutorial, and
        // later runs switch track and stop the music instead.
        if (!SaveStorage.getFlag(3)) {
            SaveStorage.setFlag(3, true);
            ScreenManager.push(new TutorialScreen(12));
        }
        else {
            MusicSequencer.switchTrack(3, 0, false, true);
            MusicSequencer.stopMusic();
        }
    }

    private static void setState(final int newState) {
        GameStateMachine.previousState = GameStateMachine.state;
        GameStateMachine.state = newState;
        // SessionState.ticks mirrors the state number here, after start has reset it to 0.
        SessionState.ticks = newState;
        switch (newState) {
            case 0: {
                // pendingIconId becomes the level for the xp value, and update polls
                // CurrencyLedger with it until a request arrives.
                GameStateMachine.pendingIconId = CurrencyLedger.getLevelForXp(ServerConfig.sbvService.getXp(ServerConfig.gameData.ellaTecService, 4));
                break;
            }
        }
    }

    public static boolean isInState3() {
        return GameStateMachine.state == 3;
    }

    public static boolean handleTap(final int x, final int y) {
        final boolean handled = true;
        // HUD buttons are tested first on the cell coordinates, and these are the only paths that
        // return true.
        if (HudRenderer.hitsHelpButton(x, y)) {
            GameStateMachine.pendingNotify = true;
            setState(5);
        }
        else if (HudRenderer.hitsAlternateButton(x, y)) {
            SceneSwitcher.setState(-1, 42);
        }
        else {
            // Cell coordinates are offset by the synced view position before the node lookup, and
            // a miss returns false.
            final Vector2i vector2i = new Vector2i(x, y);
            vector2i.x += SessionState.cursorPosition.x;
            vector2i.y += SessionState.cursorPosition.y;
            final int nodeAt = NodeMarkers.findNodeAt(vector2i);
            if (nodeAt < 0) {
                return false;
            }
            // Only state 0 reacts to nodes; in any other state a node hit changes nothing.
            switch (GameStateMachine.state) {
                case 0: {
                    // Nodes 0 to 15 each select their own index, and any other node keeps the
                    // previous selection.
                    switch (nodeAt) {
                        case 0: {
                            GameStateMachine.selectedIndex = 0;
                            break;
                        }
                        case 1: {
                            GameStateMachine.selectedIndex = 1;
                            break;
                        }
                        case 2: {
                            GameStateMachine.selectedIndex = 2;
                            break;
                        }
                        case 3: {
                            GameStateMachine.selectedIndex = 3;
                            break;
                        }
                        case 4: {
                            GameStateMachine.selectedIndex = 4;
                            break;
                        }
                        case 5: {
                            GameStateMachine.selectedIndex = 5;
                            break;
                        }
                        case 6: {
                            GameStateMachine.selectedIndex = 6;
                            break;
                        }
                        case 7: {
                            GameStateMachine.selectedIndex = 7;
                            break;
                        }
                        case 8: {
                            GameStateMachine.selectedIndex = 8;
                            break;
                        }
                        case 9: {
                            GameStateMachine.selectedIndex = 9;
                            break;
                        }
                        case 10: {
                            GameStateMachine.selectedIndex = 10;
                            break;
                        }
                        case 11: {
                            GameStateMachine.selectedIndex = 11;
                            break;
                        }
                        case 12: {
                            GameStateMachine.selectedIndex = 12;
                            break;
                        }
                        case 13: {
                            GameStateMachine.selectedIndex = 13;
                            break;
                        }
                        case 14: {
                            GameStateMachine.selectedIndex = 14;
                            break;
                        }
                        case 15: {
                            GameStateMachine.selectedIndex = 15;
                            break;
                        }
                    }
                    // Node 0 is always playable, while other nodes need
                    // MinigameManager.isLevelOpen. A playable node is cleared and sets the music
                    // volume for its index. Node 0 also sets completed, and any playable node
                    // moves to state 2 to wait out the music.
                    if (GameStateMachine.selectedIndex == 0 || (GameStateMachine.selectedIndex > 0 && MinigameManager.isLevelOpen(GameStateMachine.selectedIndex))) {
                        ActionQueue.registerDefault(1250);
                        NodeMarkers.clearNode(GameStateMachine.selectedIndex);
                        MusicSequencer.switchTrack(6, 0, true, true);
                        if (GameStateMachine.selectedIndex == 0) {
                            GameStateMachine.completed = true;
                        }
                        MusicSequencer.setCurrentVolume(0, GameStateMachine.selectedIndex);
                        MusicSequencer.stopMusic();
                        setState(2);
                        break;
                    }
                    // A closed node moves to state 4 and asks update to show the buy screen.
                    if (GameStateMachine.selectedIndex > 0) {
                        setState(4);
                        GameStateMachine.pendingTransition = true;
                        break;
                    }
                    break;
                }
            }
            return false;
        }
        return handled;
    }

    public static void stop() {
        DriftingSpritePool.release();
        NodeMarkers.dispose();
        ParallaxBackground.dispose();
        HudRenderer.dispose();
        // This is cleared here, so CursorControl.syncCenter and handleTap need start to run again
        // first.
        SessionState.cursorPosition = null;
        MusicSequencer.fadeOut();
        MusicSequencer.releaseTracks();
    }

    public static void update() {
        MusicSequencer.tick();
        switch (GameStateMachine.state) {
            case 2: {
                // State 2 moves to 3 once the music sequencer goes inactive.
                if (!MusicSequencer.isActive()) {
                    setState(3);
                    break;
                }
                break;
            }
            case 5: {
                // States 5 and 4 act only when no screen is showing.
                if (!ScreenManager.isEmpty()) {
                    break;
                }
                if (GameStateMachine.pendingNotify) {
                    GameStateMachine.pendingNotify = false;
                    ScreenManager.push(new ShopScreen());
                    break;
                }
                // After the shop closes, the machine returns to the state it had before the help
                // button.
                setState(GameStateMachine.previousState);
                break;
            }
            case 4: {
                if (!ScreenManager.isEmpty()) {
                    break;
                }
                if (GameStateMachine.pendingTransition) {
                    GameStateMachine.pendingTransition = false;
                    // Re-entering state 4 sets previousState to 4. The early return skips the HUD
                    // and request polling for this frame. Once the buy screen closes, the machine
                    // returns to state 0, which recomputes pendingIconId.
                    ScreenManager.push(new MinigameBuyScreen(GameStateMachine.selectedIndex));
                    setState(4);
                    return;
                }
                setState(0);
                break;
            }
        }
        // The HUD goes compact while music plays or while the fade track is current.
        HudRenderer.setCompactMode(MusicSequencer.isActive() || MusicSequencer.isFadeTrackCurrent());
        if (GameStateMachine.pendingIconId >= 0) {
            // This is polled each frame while pendingIconId is not negative. The finished task's
            // value is taken as an ItemListParser, and an option picker appears only when it lists
            // items. Polling then stops until state 0 is entered again.
            final Task pendingRequest = CurrencyLedger.takePendingRequest(GameStateMachine.pendingIconId);
            if (pendingRequest != null) {
                CurrencyLedger.onRequestFinished(true, GameStateMachine.pendingIconId);
                final ItemListParser itemListParser = (ItemListParser)((ObjectTask)pendingRequest).value;
                if (itemListParser.contents.length > 0) {
                    ScreenManager.push(new OptionPickerScreen(itemListParser));
                }
                GameStateMachine.pendingIconId = -1;
            }
        }
    }
}
