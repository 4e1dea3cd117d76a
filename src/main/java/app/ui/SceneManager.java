package app.ui;

import app.economy.AudioMode;
import app.economy.Easing;
import app.economy.ServiceConfig;
import app.zenrivel.FrameTimer;
import c.a.a.a.d.TextDialog;
import app.ui.widget3.FadeEffect;
import app.ui.widget3.TextButton;

// Owns the screen stack and feeds pointer input into TouchInput while a screen is shown.
// Handles screen transitions (FadeEffect + Easing slide) and per-frame ticks. push()/pop()
// change scenes; draw() and tick() forward to the active screen.
public final class SceneManager {
    private static int caretFlashDelay = 8; // ticks between caret blinks
    private static int caretFlashCounter = 0; // ticks since the last blink
    private static boolean caretVisible = false; // toggle for the flashing '_' caret

    private static long enterTime; // timer for screen enter transitions
    private static Screen2 enteringScreen; // screen currently being entered
    private static FadeEffect fader;
    private static TextButton activeLabel; // text button being edited through the text dialog
    private static String activeLabelText; // text of activeLabel when the dialog opened
    private static Screen2[] screenStack; // active screen stack
    private static int savedState; // audio mode saved when the first screen opens
    private static long leaveTime; // timer for screen exit transitions
    private static Screen2 leavingScreen; // screen in the process of exiting
    private static int stackTop = -1;

    // pops the top screen and starts its exit slide
    public static Screen2 pop() {
        Screen2 screen;
        // Popping an empty stack returns null and changes nothing.
        if (stackTop >= 0) {
            TouchInput.endFrame();
            // Popping the last screen restores the audio mode saved by the first push.
            if (stackTop == 0) {
                AudioMode.setMode(savedState);
                fader.startFade(500);
            }
            screen = screenStack[stackTop];
            // The screen is disposed by draw() once its exit slide ends, or here by the next pop.
            screenStack[stackTop--] = null;
            if (leavingScreen != null) {
                // A screen popped during its own slide-in is no longer drawn as entering.
                if (leavingScreen == enteringScreen) {
                    enteringScreen = null;
                }
                leavingScreen.dispose();
            }
            leavingScreen = screen;
            // Uses the same clock draw() reads, so elapsed starts near zero.
            leaveTime = FrameTimer.getLastSample();
        } else {
            screen = null;
        }
        return screen;
    }

    public static void init() {
        // At most 10 screens can be stacked.
        screenStack = new Screen2[10];
        stackTop = -1;
        fader = new FadeEffect();
        TouchInput.initialize();
    }

    public static void push(Screen2 screen) {
        TouchInput.endFrame();
        // The first push resets the fader, saves the audio mode and switches it to 1; popping back
        // to empty restores it.
        if (stackTop < 0) {
            fader.reset(500);
        }
        stackTop = stackTop + 1;
        screenStack[stackTop] = screen;
        // While set, tick() skips polling until draw() clears it after 400.
        enteringScreen = screen;
        enterTime = FrameTimer.getLastSample();
        if (stackTop == 0) {
            savedState = AudioMode.currentMode;// save for later
            AudioMode.setMode(1);
            TouchInput.endFrame();
        }
    }

    public static void bindLabel(TextButton label, String title, String param, boolean twoLine) {
        // Strips a trailing '_' caret so the blink marker is not kept as text.
        if (ServiceConfig.guest) {
            String labelText = label.getLabel(); //Strip caret
            if (labelText.length() > 0 && labelText.charAt(labelText.length() - 1) == '_') {
                labelText = labelText.substring(0, labelText.length() - 1);
            }
            label.label = labelText;
        }
        activeLabel = label;
        activeLabelText = label.getLabel();
        TextDialog.show(title, param);
    }

    public static boolean isEmpty() {
        return stackTop < 0;
    }
    public static Screen2 peek() {
        Screen2 dialog;
        if (stackTop < 0) {
            dialog = null;
        } else {
            dialog = screenStack[stackTop];
        }
        return dialog;
    }
    public static void tick() {
        fader.tick();
        // Input is not polled while a screen is sliding in.
        if (!isEmpty() && enteringScreen == null) {
            int pollResult = screenStack[stackTop].pollResult();
            if (TextDialog.isAnswered()) {
                if (ServiceConfig.guest) {    // Flashing caret
                    // Toggles every 10 ticks with a delay of 8: the counter is checked from 0
                    // through 9 before the reset.
                    if (caretFlashCounter++ > caretFlashDelay) {
                        caretFlashCounter = 0;
                        caretVisible = !caretVisible;
                    }
                    String labelText = TextDialog.getText();// labelText
                    if (caretVisible) {
                        labelText += "_";
                    }
                    activeLabel.label = labelText;
                }
                int dialogResult = TextDialog.getResult();
                if (dialogResult >= 0) {
                    // Only result 1 copies the final text; any non-negative result closes the
                    // dialog.
                    if (dialogResult == 1 && activeLabel != null) {
                        activeLabel.label = TextDialog.getText();
                        activeLabel = null;
                    } else if (ServiceConfig.guest && activeLabel != null) {
                        activeLabel.label = activeLabelText;
                    }
                    TextDialog.close(false);
                }
            }
            // A release the top screen's panel answered with this value clears the touch state.
            if ((TouchInput.isReleased()) && (pollResult == 16777215)) {
                TouchInput.endFrame();
            }
        }
    }

    /**
     * With no screen shown, events are dropped and false tells the caller they were not consumed.
     */
    public static boolean onMove(int x, int y, int id) {
        boolean result;
        if (isEmpty()) {
            result = false;
        } else {
            TouchInput.recordTouchMove(x, y, id);
            result = true;
        }
        return result;
    }

    public static boolean onPress(int x, int y, int id) {
        boolean result;
        if (isEmpty()) {
            result = false;
        } else {
            TouchInput.recordTouchDown(x, y, id);
            result = true;
        }
        return result;
    }

    public static boolean onRelease(int x, int y, int id) {
        boolean result;
        if (isEmpty()) {
            result = false;
        } else {
            TouchInput.recordTouchUp(x, y, id);
            result = true;
        }
        return result;
    }

    public static void draw() {
        fader.draw();
        if (!isEmpty()) {
            if (enteringScreen == null) {
                screenStack[stackTop].render();
            } else if (stackTop > 0) {
                screenStack[stackTop - 1].render();
            }
        }
        if (leavingScreen != null) {
            int elapsed = (int) (FrameTimer.getLastSample() - leaveTime);
            leavingScreen.scrollBy(Easing.interpolate(1, 0, -1280, elapsed, 400), 0);
            // Disposal waits until elapsed passes 400, so the leaving screen is drawn at its final
            // slide position first.
            if (elapsed > 400) {
                leavingScreen.dispose();
                leavingScreen = null;
            }
        }

        // Animate adding screen
         if (enteringScreen != null) {
            int elapsed = (int) (FrameTimer.getLastSample() - enterTime);
            enteringScreen.scrollBy(Easing.interpolate(2,1280,0,elapsed,400), 0);
            // Clearing this lets tick() start polling the new top screen.
            if (elapsed > 400){
               enteringScreen = null;
            }
         }

    }

}
