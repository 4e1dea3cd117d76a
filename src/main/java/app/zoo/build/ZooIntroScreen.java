/*
 * Shows an introductory zoo screen with a text button and sprites, and reports through public
 * flags whether the player confirmed. Result 98 confirms and pops the screen. Result 99 or a key 4
 * release pops it without confirming. Once running is false and confirmed is set, handleInput
 * turns on move mode through Config.
 */
package app.zoo.build;

import app.input.KeyInput;
import app.ui.screen.Screen;
import app.ui.screen.ScreenManager;
import app.ui.widget.Icon;
import app.ui.widget.TextButton;
import app.ui.widget.TowerSprite;
import app.util.StringTable;
import app.zoo.building.Config;

public final class ZooIntroScreen extends Screen
{

    /**
     * Set only by result 98; together with running being false it triggers Config.enableMoveMode.
     */
    public boolean confirmed;

    /**
     * Cleared whenever the screen pops itself.
     */
    public boolean running;

    /**
     * Becomes 1 after confirmation; in that state the screen waits for any open dialog to close
     * before popping.
     */
    private int step;

    public ZooIntroScreen()
    {
        initWithTitle(StringTable.getString(655360));
        confirmed = false;
        running = true;
        step = 0;
        // Three quarters of the content width, rounded past the next multiple of 16. Example:
        // contentWidth 320 gives 240 / 16 = 15, plus 1, times 16 = 256, centred at x 32.
        int _w = (contentWidth * 6 / 8 / 16 + 1) * 16;
        int _x = (contentWidth - _w) / 2;
        int _y = 51;
        int _h = (contentHeight - 32 - 8) / 2;
        String _s = StringTable.getString(655361);
        TextButton _b = new TextButton(_x, _y, _w, _h, 0, _s, 2);
        _b.multiline = false;
        _b.shadow = true;
        addElement(_b);
        TowerSprite _t_w = new TowerSprite(false, 4678, contentWidth / 2, contentHeight - 51);
        _t_w.setColor(1, 98);
        addElement(_t_w);
        _t_w = new TowerSprite(false, 4662, contentWidth, 0);
        _t_w.setColor(1, 99);
        addElement(_t_w);
        addElement(new Icon(4871, contentWidth + contentWidth / 16, contentHeight / 2, false));
    }

    @Override
    protected final void onChoice(int choice)
    {
        switch (choice)
        {
            case 3:
                // Result 3 closes the open dialog; in step 1, handleInput pops the screen once no
                // dialog remains.
                dismissDialog();
                break;

            default: break;
        }
    }

    @Override
    public final int handleInput()
    {
        int _r = super.handleInput();
        // In step 1 the result is ignored and the screen pops as soon as no dialog is showing.
        if (step == 1)
        {
            if (!isShowingDialog())
            {
                running = false;
                ScreenManager.pop();
            }
        }
        else
        {
            // Results 98 and 99 are left out here because the cases below pop for them.
            if (_r != 98 && _r != 99 && KeyInput.isKeyReleased(4))
            {
                running = false;
                ScreenManager.pop();
            }
            switch (_r)
            {
                case 98:
                    step = 1;
                    confirmed = false;
                    running = false;
                    confirmed = true;
                    ScreenManager.pop();
                    break;

                case 99:
                    running = false;
                    ScreenManager.pop();
                    break;

                default: break;
            }
        }
        // Runs on every call while running is false and confirmed is true, including the call that
        // popped the screen.
        if (!running && confirmed) Config.enableMoveMode();
        return _r;
    }


}
