/*
 * Keeps a stack of screens, routes touch events and per-frame input to the top one, and slides
 * screens horizontally on push and pop. push and pop record a frame time. draw uses that time to
 * scroll the incoming screen in from x 960 and the outgoing one out to x -960 over 400 ms, then
 * disposes the outgoing screen. While a screen is still sliding in, tick gives no input to any
 * screen. The first push switches the audio routing mode and the last pop restores it, and the
 * same static state drives a text input dialog bound to a label. init must run before any other
 * call.
 */
package app.screen;

import app.core.state.AudioRouting;
import app.core.state.Easing;
import app.core.state.ServerConfig;
import app.input3.InputDialog;
import app.timing.FrameTimer;
import app.ui.widget2.FadeEffect;
import app.ui.widget2.LabelButton;

public final class ScreenManager
{
  /**
   * Set by push and cleared 400 ms later by draw, or earlier by pop.
   */
  private static Screen incomingScreen;
  private static LabelButton titleLabel;
  private static String titleLabelText; // text of titleLabel when the dialog opened
  private static int blinkCounter = 0;
  private static long pushTime;
  private static boolean blinkOn = false;
  private static long popTime;
  private static Screen outgoingScreen;
  private static FadeEffect timer;
  /**
   * -1 means the stack is empty; otherwise this is the index of the top screen.
   */
  private static int stackTop = -1;
  private static int blinkInterval = 8;
  /**
   * init sizes this to 10, so at most 10 screens can be stacked.
   */
  private static Screen[] screenStack;
  /**
   * Holds the audio mode in effect before the first push, and it is put back when the stack
   * empties.
   */
  private static int savedState;

  public static Screen pop()
  {
    Screen result = null;
    if (stackTop >= 0) {
      TouchInput.clearTouches();

      // Emptying the stack restores the saved audio mode and starts a 500 ms fade.
      if (stackTop == 0) {
        AudioRouting.setMode(savedState);
        timer.startFade(500);
      }

      result = screenStack[stackTop];
      screenStack[stackTop] = null;
      stackTop -= 1;
      // The popped screen is disposed by draw after its slide-out. A second pop inside 400 ms
      // replaces it here, and the earlier one is then disposed here instead of by draw.
      if (outgoingScreen != null) {
        // A screen popped during its own slide-in is no longer drawn as incoming.
        if (outgoingScreen == incomingScreen)
          incomingScreen = null;
        outgoingScreen.dispose();
      }
      outgoingScreen = result;
      // popTime starts the 400 ms slide-out that draw measures.
      popTime = FrameTimer.getLastTime();
    }
    return result;
  }

  public static void init()
  {
    // Creates the stack, the fade and the touch arrays, which push, pop, tick and draw all need.
    screenStack = new Screen[10];
    stackTop = -1;
    timer = new FadeEffect();
    TouchInput.initialize();
  }

  public static void push(Screen screen)
  {
    TouchInput.clearTouches();

    // The fade restarts only when the first screen arrives.
    if (stackTop < 0)
    {
      timer.reset(500);
    }

    stackTop += 1;
    screenStack[stackTop] = screen;
    incomingScreen = screen;
    pushTime = FrameTimer.getLastTime();

    // Only the first screen saves the current audio mode and switches it to 1.
    if (stackTop == 0)
    {
      savedState = AudioRouting.currentMode;
      AudioRouting.setMode(1);
      TouchInput.clearTouches();
    }
  }

  /**
   * Opens the text input dialog for a label. With vibrationOn the label may carry a trailing '_'
   * from the blinking cursor, so that character is stripped first and titleLabelText holds the
   * text without it.
   */
  public static void showTitle(LabelButton label, String title, String value, boolean obfuscate)
  {
    if (ServerConfig.vibrationOn) {
      String labelText = label.getLabel();
      if ((labelText.length() > 0) && (labelText.charAt(labelText.length() - 1) == '_')) {
        labelText = labelText.substring(0, labelText.length() - 1);
      }
      label.label = labelText;
    }
    titleLabel = label;
    titleLabelText = titleLabel.getLabel();
    InputDialog.showInputDialog(title, value);
  }

  public static boolean isEmpty() {
    return stackTop < 0;
  }

  public static boolean touchDown(int x, int y, int pointerIndex)
  {
    boolean handled = false;
    // Touches are consumed only while a screen is shown; false lets the caller handle them.
    if (!isEmpty()) {
      TouchInput.touchDown(x, y, pointerIndex);
      handled = true;
    }
    return handled;
  }

  public static Screen peek()
  {
    return stackTop < 0 ? null : screenStack[stackTop];
  }

  public static boolean touchMove(int x, int y, int pointerIndex)
  {
    boolean handled = false;
    if (!isEmpty()) {
      TouchInput.touchMove(x, y, pointerIndex);
      handled = true;
    }
    return handled;
  }

  public static void tick()
  {
    timer.update();
    // Input goes only to the top screen, and only once its slide-in has finished.
    if ((!isEmpty()) && (incomingScreen == null)) {
      int keyCode = screenStack[stackTop].handleInput();
      String inputText;
      if (InputDialog.isDialogAnswered()) {
        if (ServerConfig.vibrationOn) {
          // blinks a trailing underscore as a text cursor
          if (blinkCounter++ > blinkInterval) {
            // blinkCounter++ > 8 first holds after nine increments, so the cursor toggles every
            // tenth tick.
            blinkCounter = 0;
            blinkOn = (!blinkOn);
          }
          inputText = InputDialog.getInputText();
          if (blinkOn)
            inputText = inputText + "_";
          titleLabel.label = inputText;
        }
        int dialogResult = InputDialog.getResult();
        // Negative means the dialog is still open. Result 1 commits the text and drops the label.
        // Other results close the dialog and put back the label's text from when it opened.
        if (dialogResult >= 0) {
          if ((dialogResult == 1) && (titleLabel != null)) {
            titleLabel.label = InputDialog.getInputText();
            titleLabel = null;
          } else if (ServerConfig.vibrationOn && titleLabel != null) {
            titleLabel.label = titleLabelText;
          }
          InputDialog.closeDialog(false);
        }
      }
      // A release that the screen answered with 16777215 is cleared, which resets the state to
      // idle so the release is not reported again on the next tick.
      if ((TouchInput.isReleased()) && (keyCode == 16777215))
        TouchInput.clearTouches();
    }
  }

  public static boolean touchUp(int x, int y, int pointerIndex)
  {
    boolean handled = false;
    if (!isEmpty()) {
      TouchInput.touchUp(x, y, pointerIndex);
      handled = true;
    }
    return handled;
  }

  public static void draw()
  {
    timer.draw();
    if (!isEmpty()) {
      // During a slide-in the screen beneath is drawn as the backdrop, and the incoming screen is
      // drawn by its own scroll below.
      if (incomingScreen == null)
        screenStack[stackTop].update();
      else if (stackTop > 0) {
        screenStack[(stackTop - 1)].update();
      }
    }
    int elapsed;
    if (outgoingScreen != null) {
      elapsed = (int)(FrameTimer.getLastTime() - popTime);
      // Easing.interpolate gets mode 1, the range 0 to -960 and a 400 ms span, and its result is
      // used as the horizontal offset.
      outgoingScreen.scroll(Easing.interpolate(1, 0, -960, elapsed, 400), 0);
      // Disposal waits until the slide-out has run for more than 400 ms.
      if (elapsed > 400) {
        outgoingScreen.dispose();
        outgoingScreen = null;
      }
    }
    if (incomingScreen != null) {
      elapsed = (int)(FrameTimer.getLastTime() - pushTime);
      // The incoming screen uses mode 2 from 960 to 0. Clearing it after 400 ms lets tick give it
      // input.
      incomingScreen.scroll(Easing.interpolate(2, 960, 0, elapsed, 400), 0);
      if (elapsed > 400)
        incomingScreen = null;
    }
  }
}
