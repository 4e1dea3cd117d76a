/*
 * Checks a typed PIN in two stages. In stage 0, action 98 reads pinField's label, sets pinValid
 * when it parses to pinHigh + pinLow, and moves to stage 1. In stage 1 the screen pops once no
 * popup is open. running is cleared on every path that pops, and pinValid and running are public
 * so the caller can read them.
 */
package app.ui.screen4;

import app.input3.KeyState;
import app.screen.Screen;
import app.screen.ScreenManager;
import app.ui.widget2.LabelButton;

public final class PinEntryScreen extends Screen
{
    LabelButton pinField;
    private int pinLow;
    private int pinHigh;
    public boolean pinValid;
    public boolean running;
    private int stage;

    @Override
    public final int handleInput()
    {
        int action = super.handleInput();
        // Stage 1: wait for the popup to close
        if(this.stage == 1)
        {
            if(!hasPopup())
            {
                running = false;
                ScreenManager.pop();
            }
        }
        // Stage 0: handle actions and PIN checks
        else
        {
            // Handle back navigation
            if(action != 99 && KeyState.wasJustReleased(4))
            {
                running = false;
                ScreenManager.pop();
            }
            // Check for different actions
            switch(action)
            {
                // OK button
                case 98:
                    this.stage = 1;
                    pinValid = false;
                    running = false;
                    String pin = pinField.getLabel();
                    // Validate PIN against expected value
                    if(pin.length() < 4)
                    {
                        try
                        {
                            pinValid = Integer.parseInt(pin) == pinHigh + pinLow ? true : false;
                            break;
                        }
                        catch(Exception ex) {}
                    }
                    break;

                // Back
                case 99:
                    running = false;
                    ScreenManager.pop();
                    break;

                // Number pad
                case 100:
                    pinField.pressed = true;
                    break;
            }
        }
        return action;
    }

    @Override
    protected final void onResult( int result )
    {
        if(result == 3)
        {
            closePopup();
        }
    }

}
