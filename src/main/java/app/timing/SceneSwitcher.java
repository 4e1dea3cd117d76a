/*
 * Runs a screen state machine. setState stores a pending screen id and argument; the next update
 * leaves the current screen, enters the pending one, and later calls update it each frame through
 * dispatchTransition. needsInit starts true and pendingState defaults to 0, so the first update
 * enters screen 0 even without setState. A current id of -1 ends the scene by stopping audio and
 * resetting the controller.
 */
package app.timing;

import app.audio2.AudioManager;
import app.game.core.GameController;
import app.game.screen2.CrossPromoBanner;
import app.game.screen2.IslandMenuScreen;
import app.game.screen2.LevelThemeScreen;
import app.game.screen2.LoadingScreen;
import app.game.screen2.MainScreen;
import app.graphics.TextRenderer;
import app.input3.KeyState;

public final class SceneSwitcher
{
	public static int stateArg;
	public static int currentState = -2;
	public static int pendingState;
	public static int previousState;
	public static boolean active = false;
	
	public static void resetScene()
	{
		GameController.init();
	}
	
	public static void setState(int state, int arg)
	{
		pendingState = state;
		stateArg = arg;
		needsInit = true;
	}
	
	private static boolean needsInit = true;
	
	// Returns true when the current screen was updated this frame or the scene has ended.
	public static boolean update()
	{
		boolean updated = false;
		
		// While paused, no screen is updated; each frame only runs the controller's stopped work
		// until key 1 is released. When -1 is pending this branch is skipped, so an exit goes
		// ahead even while paused.
		if (FrameLimiter.paused && pendingState != -1)
		{
			GameController.onStopped();
			TextRenderer.flush();
			KeyState.advanceFrame();
			
			if (KeyState.wasJustReleased(1))
				FrameLimiter.paused = false;
		}
		else if (needsInit)
		{
			needsInit = false;
			// The old screen is left before currentState changes; the start value -2 has no
			// screen, so its leave call does nothing.
			dispatchTransition(currentState, 2);
			previousState = currentState;
			currentState = pendingState;
			dispatchTransition(currentState, 0);
		}
		else
		{
			dispatchTransition(currentState, 1);
			updated = true;
		}
		
		// The check runs on every call once the id is -1, so each such call repeats the shutdown
		// and returns true.
		if (currentState == -1)
		{
			AudioManager.stopAll();
			AudioManager.update();
			GameController.resetState();
			return true;
		}
		
		return updated;
	}
	
	// action: 0 = enter the screen, 1 = update it, 2 = leave it
	private static void dispatchTransition(int screenId, int action)
	{
		// Negative ids, such as the initial -2 and the exit id -1, map to no screen.
		if (screenId < 0)
			return;
		
		switch (screenId)
		{
			case 0:
				switch (action)
				{
					case 0:
						MainScreen.initialise();
						break;
					case 1:
						MainScreen.renderFrame();
						break;
					case 2:
						MainScreen.release();
						break;
				}
				break;
			case 1:
				switch (action)
				{
					case 0:
						IslandMenuScreen.setState(stateArg);
						break;
					case 1:
						IslandMenuScreen.update();
						break;
					case 2:
						IslandMenuScreen.exit();
						break;
				}
				break;
			case 2:
				switch (action)
				{
					case 0:
						LevelThemeScreen.loadTheme(stateArg);
						break;
					case 1:
						LevelThemeScreen.update();
						break;
					case 2:
						LevelThemeScreen.release();
						break;
				}
				break;
			case 3:
				switch (action)
				{
					case 0:
						LoadingScreen.start(stateArg);
						break;
					case 1:
						LoadingScreen.update();
						break;
					case 2:
						LoadingScreen.release();
						break;
				}
				break;
			case 4:
				// this screen has no transition work
				break;
			case 5:
				switch (action)
				{
					case 0:
						CrossPromoBanner.start(stateArg);
						break;
					case 1:
						CrossPromoBanner.update();
						break;
					case 2:
						CrossPromoBanner.stop();
						break;
				}
				break;
			case 6:
				// this screen has no transition work
				break;
		}
	}
}
