/*
 * Handles entry of a numeric code: code 98 submits the field's label, compares it with `pinBase`
 * plus `pinOffset` and records the result in `pinMatched`. After a submit, `pinState` is 1, and
 * the screen pops once no dialog remains open. Code 99 and a release of key 4 pop at once, 100
 * marks the field hovered, and step 3 dismisses the dialog. `pinEntered` is set false on every
 * exit path.
 */
package app.ui.hotel;

import c.a.a.a.d.KeyInput;
import app.ui.SceneManager;
import app.ui.Screen2;
import app.ui.widget3.TextButton;

public final class PinEntryScreen extends Screen2 {
    public boolean pinEntered;
    public boolean pinMatched;
    TextButton pinField;
    private int pinOffset;
    private int pinState;
    private int pinBase;

    @Override
    public final int pollResult() {
        int i = super.pollResult();
        if (this.pinState == 1) {
            if (!this.hasDialog()) {
                this.pinEntered = false;
                SceneManager.pop();
            }
        } else {
            // A key-4 pop does not return early, so the switch below still runs for this frame's
            // code.
            if (i != 99 && KeyInput.isReleased(4)) {
                this.pinEntered = false;
                SceneManager.pop();
            }
            switch (i) {
                case 100: {
                    pinField.hovered = true;
                    return i;
                }
                case 99: {
                    this.pinEntered = false;
                    SceneManager.pop();
                    return i;
                }
                case 98: {
                    pinState = 1;
                    pinMatched = false;
                    pinEntered = false;
                    String pinStr = pinField.getLabel();
                    // Only labels shorter than four characters are parsed; for example, with
                    // `pinBase` 100 and `pinOffset` 23, "123" matches. Empty or non-numeric text
                    // throws and leaves `pinMatched` false.
                    if (pinStr.length() < 4) {
                        try {
                            if (Integer.parseInt(pinStr) == pinBase + pinOffset) {
                                pinMatched = true;
                            } else {
                                pinMatched = false;
                            }
                        } catch (Exception ignored) {
                        }
                    }
                    return i;
                }
            }
        }
        return i;
    }

    @Override
    protected final void onStep(int action) {
        if (action == 3) {
            dismissDialog();
        }
    }
}
