package app.frame;

import app.audio.AudioEngine;
import app.display.GameState;
import app.display.handlers.BannerScreen;
import app.display.handlers.GameScreen;
import app.display.handlers.IslandScene;
import app.display.handlers.MusicScene;
import app.display.handlers.StartupScreen;
import app.input.KeyInput;
import app.render.ScreenRenderer;

/**
 * Runs one state at a time through dispatchState. A target set by setTarget takes effect on the
 * next update, which disposes the old state and initializes the new one. Because dirty starts true
 * and targetState starts at 0, the first update enters STATE_RESET unless setTarget ran earlier.
 */
public final class StateController
{
    // State lifecycle commands (passed as the cmd argument)
    public static final int CMD_INIT = 0;
    public static final int CMD_UPDATE = 1;
    public static final int CMD_DISPOSE = 2;
    
    // State IDs (negative ids have no handler)
    public static final int STATE_SPLASH = -2;      // -2: state at boot
    public static final int STATE_PAUSE = -1;       // -1: stops audio on every update
    public static final int STATE_RESET = 0;
    public static final int STATE_ISLAND = 1;
    public static final int STATE_GAME = 2;
    public static final int STATE_MUSIC = 3;
    public static final int STATE_BANNER = 5;
    public static final int STATE_DEFAULT = 6;
    
    /** Current state ID (set to STATE_SPLASH at boot) */
    public static int state = STATE_SPLASH;
    
    /** Target state entered on the next update */
    public static int targetState;
    
    /** Previous state ID (for tracking state transitions) */
    public static int previousState;
    
    /** Argument passed to the state when it is entered */
    public static int level;
    
    /** When true, the next update switches to the target state */
    private static boolean dirty = true;
    
    public static boolean enabled = false;
    
    /**
     * Sets the state to enter on the next update, with its argument.
     */
    public static void setTarget(int newState, int newLevel)
    {
        targetState = newState;
        level = newLevel;
        // This only marks the change; nothing is disposed or entered until update runs. Two calls
        // before an update keep only the last target.
        dirty = true;
    }
    
    public static void resetDisplay()
    {
        GameState.initialize();
    }
    
    /**
     * Updates the current state.
     * Handles state transitions (cleanup old, enter new).
     * Returns true after a regular update of the current state,
     * or whenever the current state is STATE_PAUSE.
     */
    public static boolean update()
    {
        boolean result = true;
        boolean updated = false;
        
        // While paused, keep screen and keys running until the key is released
        if (FrameLimiter.paused && targetState != STATE_PAUSE)
        {
            // dirty is not touched in this branch, so a pending transition waits until the pause
            // ends.
            GameState.onStop();
            ScreenRenderer.flush();
            
            KeyInput.updateKeyState();
            if (KeyInput.isKeyReleased(1))
            {
                // The next update after this handles any pending transition.
                FrameLimiter.paused = false;
            }
        }
        
        // =====================================================================
        // Handle state transition (set -> dirty -> update)
        // =====================================================================
        
        else if (dirty)
        {
            // Cleared before dispose and init, so a setTarget call made by a handler schedules
            // another transition for the following update.
            dirty = false;
            
            // Clean up previous state
            dispatchState(state, CMD_DISPOSE);
            
            // Dispose has already run under the old id; previousState keeps that id once state
            // switches.
            previousState = state;
            state = targetState;
            
            // Initialize new state
            dispatchState(state, CMD_INIT);
        }
        else
        {
            // Normal state update
            dispatchState(state, CMD_UPDATE);
            // Only a regular update reports true. A transition frame or a paused frame returns
            // false unless the state is STATE_PAUSE.
            updated = true;
        }
        
        // Checked after any transition, so the frame that enters STATE_PAUSE already stops audio
        // and returns true.
        if (state == STATE_PAUSE)
        {
            AudioEngine.stopAll();
            AudioEngine.updateFrame();
            GameState.onPause();
        }
        else
        {
            result = updated;
        }
        
        return result;
    }
    
    /**
     * Dispatches state command to the appropriate state handler.
     * 
     * @param stateId State ID (negative ids are ignored)
     * @param cmd     Command (CMD_INIT, CMD_UPDATE, or CMD_DISPOSE)
     */
    private static void dispatchState(int stateId, int cmd)
    {
        // STATE_SPLASH and STATE_PAUSE are skipped for every command, so the boot state needs no
        // dispose handler.
        if (stateId < 0)
        {
            return;
        }
        
        // Ids with no case here, such as values above 6, are ignored in the same way.
        switch (stateId)
        {
            case STATE_RESET:
            {
                switch (cmd)
                {
                    case CMD_INIT:
                        GameScreen.enter();
                        break;
                    case CMD_UPDATE:
                        GameScreen.update();
                        break;
                    case CMD_DISPOSE:
                        GameScreen.dispose();
                        break;
                }
                break;
            }
            
            case STATE_ISLAND:
            {
                switch (cmd)
                {
                    case CMD_INIT:
                        IslandScene.start(level);
                        break;
                    case CMD_UPDATE:
                        IslandScene.update();
                        break;
                    case CMD_DISPOSE:
                        IslandScene.unload();
                        break;
                }
                break;
            }
            
            case STATE_GAME:
            {
                switch (cmd)
                {
                    case CMD_INIT:
                        MusicScene.setLevel(level);
                        break;
                    case CMD_UPDATE:
                        MusicScene.updateState();
                        break;
                    case CMD_DISPOSE:
                        MusicScene.dispose();
                        break;
                }
                break;
            }
            
            case STATE_MUSIC:
            {
                switch (cmd)
                {
                    case CMD_INIT:
                        StartupScreen.startLoading(level);
                        break;
                    case CMD_UPDATE:
                        StartupScreen.update();
                        break;
                    case CMD_DISPOSE:
                        StartupScreen.dispose();
                        break;
                }
                break;
            }
            
            case 4:
            {
                // State 4 has no handler
                switch (cmd)
                {
                    case CMD_INIT:
                        break;
                    case CMD_UPDATE:
                        break;
                    case CMD_DISPOSE:
                        break;
                }
                break;
            }
            
            case STATE_BANNER:
            {
                switch (cmd)
                {
                    case CMD_INIT:
                        BannerScreen.enter(level);
                        break;
                    case CMD_UPDATE:
                        BannerScreen.update();
                        break;
                    case CMD_DISPOSE:
                        BannerScreen.exit();
                        break;
                }
                break;
            }
            
            case STATE_DEFAULT:
            {
                // State 6 has no handler
                switch (cmd)
                {
                    case CMD_INIT:
                        break;
                    case CMD_UPDATE:
                        break;
                    case CMD_DISPOSE:
                        break;
                }
                break;
            }
        }
    }
}
