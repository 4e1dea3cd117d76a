package app.ui.screen;

import app.currency.tracking.Easing;
import app.currency.tracking.ServiceConfig;
import app.currency.tracking.SoundMode;
import app.frame.FrameTimer;
import app.input.TextPrompt;
import app.ui.widget.Fader;
import app.ui.widget.TextButton;

/**
 * Keeps the stack of open screens. push() slides a new screen in on top,
 * pop() slides the top one out and closes it, updateFrame() runs the top
 * screen's input each frame and draw() renders it. Touch events are
 * forwarded to TouchTracker while a screen is open. Also copies the
 * text-input prompt into the label being edited, with a blinking cursor.
 */
public final class ScreenManager
{
	private static int stackTop;
	private static Screen[] screenStack;
	private static int blinkLimit;
	private static int blinkCounter;
	private static Fader transitionTimer;
	private static TextButton editedLabel;
	private static String editedLabelText; // text of editedLabel when the prompt opened
	private static boolean cursorVisible;
	/**
	 * Sound mode in effect before the first screen was pushed; pop() restores it when the last
	 * screen leaves.
	 */
	private static int savedState;
	private static Screen topScreen;
	private static Screen exitingScreen;
	private static long pushTime;
	private static long popTime;

	public static Screen pop()
	{
		Screen screen = null;

		if (stackTop >= 0)
		{
			TouchTracker.clearAll();
			// Only popping the last screen restores the sound mode and starts the fade.
			if (stackTop == 0)
			{
				SoundMode.setLayoutMode(savedState);
				transitionTimer.startFade(500);
			}

			screen = screenStack[stackTop];
			// The popped screen is closed by draw() after its 400-unit slide-out, or here by the
			// next pop.
			screenStack[stackTop--] = null;
			if (exitingScreen != null)
			{
				// A screen popped during its own slide-in is no longer drawn as entering.
				if (exitingScreen == topScreen)
				{
					topScreen = null;
				}
				exitingScreen.close();
			}
			exitingScreen = screen;
			popTime = FrameTimer.getLastTime();
		}

		return screen;
	}

	// Creates an empty screen stack and sets up touch tracking.
	public static void init()
	{
		// Holds at most 10 screens; an 11th push goes past the array.
		screenStack = new Screen[10];
		stackTop = -1;
		transitionTimer = new Fader();
		TouchTracker.initialize();
	}

	public static void push(Screen screen)
	{
		TouchTracker.clearAll();
		// The fader restarts only when pushing onto an empty stack.
		if (stackTop < 0)
		{
			transitionTimer.reset(500);
		}

		screenStack[++stackTop] = screen;
		topScreen = screen;
		pushTime = FrameTimer.getLastTime();
		// The first screen saves the current sound mode and switches to mode 1.
		if (stackTop == 0)
		{
			savedState = SoundMode.currentMode;
			SoundMode.setLayoutMode(1);
			TouchTracker.clearAll();
		}
	}

	public static void setLabelText(TextButton label, String hint, String defaultValue, boolean masked)
	{
		if (ServiceConfig.loggedIn)
		{
			String text = label.getDisplayText();
			// Strips a trailing cursor underscore left by updateFrame() before the label is
			// edited.
			if (text.length() > 0 && text.charAt(text.length() - 1) == '_')
			{
				text = text.substring(0, text.length() - 1);
			}

			label.label = text;
		}

		editedLabel = label;
		editedLabelText = label.getDisplayText();
		TextPrompt.showPrompt(hint, defaultValue);
	}

	public static boolean isEmpty()
	{
		return stackTop < 0;
	}

	public static boolean handlePress(int x, int y, int pointer)
	{
		boolean handled;
		if (isEmpty())
		{
			handled = false;
		}
		else
		{
			TouchTracker.onPointerDown(x, y, pointer);
			handled = true;
		}

		return handled;
	}

	public static Screen peek()
	{
		return stackTop < 0 ? null : screenStack[stackTop];
	}

	public static boolean handleRelease(int x, int y, int pointer)
	{
		boolean handled;
		if (isEmpty())
		{
			handled = false;
		}
		else
		{
			TouchTracker.onPointerDrag(x, y, pointer);
			handled = true;
		}

		return handled;
	}

	// Runs the top screen's input once per frame and feeds the text prompt into the edited label.
	public static void updateFrame()
	{
		transitionTimer.update();
		// Input runs only once the slide-in has finished and topScreen is cleared.
		if (!isEmpty() && topScreen == null)
		{
			int result = screenStack[stackTop].handleInput();
			if (TextPrompt.isPromptAnswered())
			{
				if (ServiceConfig.loggedIn)
				{
					// Post-increment: the counter is compared before it rises, so the cursor
					// toggles on every 10th call (counter 9 > 8).
					if (blinkCounter++ > blinkLimit)
					{
						blinkCounter = 0;
						cursorVisible = !cursorVisible;
					}

					String text = TextPrompt.getPromptText();
					if (cursorVisible)
					{
						text = text + "_";
					}

					editedLabel.label = text;
				}

				int resultCode = TextPrompt.getPromptResultCode();
				// Any non-negative code closes the prompt. Only code 1 commits the text, without
				// the cursor; any other code puts back the label's text from when it opened.
				if (resultCode >= 0)
				{
					if (resultCode == 1 && editedLabel != null)
					{
						editedLabel.label = TextPrompt.getPromptText();
						editedLabel = null;
					}
					else if (ServiceConfig.loggedIn && editedLabel != null)
					{
						editedLabel.label = editedLabelText;
					}
					TextPrompt.closePrompt(false);
				}
			}

			// A release the screen reported as 16777215 is cleared here so it is not seen again
			// next frame.
			if (TouchTracker.isReleased() && result == 16777215)
			{
				TouchTracker.clearAll();
			}
		}
	}

	public static boolean handleMove(int x, int y, int pointer)
	{
		boolean handled;
		if (isEmpty())
		{
			handled = false;
		}
		else
		{
			TouchTracker.onPointerMove(x, y, pointer);
			handled = true;
		}

		return handled;
	}

	public static void draw()
	{
		transitionTimer.draw();
		if (!isEmpty())
		{
			// During a slide-in, the screen beneath is drawn as background; the new top is drawn
			// by its own scroll() below.
			if (topScreen == null)
			{
				screenStack[stackTop].update();
			}
			else if (stackTop > 0)
			{
				screenStack[stackTop - 1].update();
			}
		}

		if (exitingScreen != null)
		{
			// The exiting screen slides from 0 to -480 and the entering one from 480 to 0, each
			// over 400 units.
			int elapsed = (int) (FrameTimer.getLastTime() - popTime);
			exitingScreen.scroll(Easing.interpolate(1, 0, -480, elapsed, 400), 0);
			if (elapsed > 400)
			{
				exitingScreen.close();
				exitingScreen = null;
			}
		}

		if (topScreen != null)
		{
			int elapsed = (int) (FrameTimer.getLastTime() - pushTime);
			topScreen.scroll(Easing.interpolate(2, 480, 0, elapsed, 400), 0);
			if (elapsed > 400)
			{
				topScreen = null;
			}
		}
	}

	static
	{
		stackTop = -1;
		blinkLimit = 8;
		blinkCounter = 0;
		cursorVisible = false;
	}
}
