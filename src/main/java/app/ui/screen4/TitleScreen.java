/*
 * Overlays a banner, a text label and a close card on a parent screen, and forwards each
 * handleInput call to that parent so it keeps running underneath. An Interpolator moves the banner
 * opacity back and forth between two targets every frame. Closing pops two screens: this one and
 * the one below it.
 */
package app.ui.screen4;

import app.input3.KeyState;
import app.interp.Interpolator;
import app.media.Sprite;
import app.screen.Screen;
import app.screen.ScreenManager;
import app.ui.widget2.AnimatedCard;
import app.ui.widget2.LabelButton;
import app.ui.widget2.ModelWidget;

/** Title screen with a pulsing banner, a text label and an OK button. */
public final class TitleScreen extends Screen
{
    private Screen parentScreen;
    private String title;
    private Interpolator interpolator;
    private boolean flashing;
    private ModelWidget banner;
    private LabelButton label;

    public TitleScreen(Screen parentScreen, String title)
    {
        super.initLayoutWithTitle("");

        this.parentScreen = parentScreen;
        this.title = title;

        int x0 = this.designWidth / 2;
        int y0 = this.designHeight / 2;
        // Starts at 255 heading toward 384; each time it stops, the target swaps, so the value
        // keeps bouncing between the two.
        this.interpolator = new Interpolator(255, 64, 2);
        this.interpolator.setTarget(384);
        this.flashing = true;

        this.banner = new ModelWidget(new Sprite((short) 14572), x0,
            y0 - 71, false);
        this.addElement(this.banner);

        this.label = new LabelButton(this.designWidth / 8, y0,
            this.designWidth - this.designWidth / 4, 288,
            0, this.title, 0);
        this.label.filled = true;
        this.label.bordered = false;
        this.addElement(this.label);

        AnimatedCard card = new AnimatedCard(false,
            4662, this.designWidth, 0);
        card.setColor(1, 99);
        this.addElement(card);
    }

    @Override
    public final int handleInput()
    {
        int res = super.handleInput();
        if (this.parentScreen != null)
            this.parentScreen.handleInput();
        this.interpolator.step();
        if (!this.interpolator.isMoving())
        {
            if (this.flashing)
            {
                this.interpolator.setTarget(255);
                // flashing records which target is currently approached: true means 384, so the
                // next target is 255.
                this.flashing = this.flashing == true ? false : true;
            }
            else
            {
                this.interpolator.setTarget(384);
                this.flashing = this.flashing == true ? false : true;
            }
        }
        // Shifting left by 8 multiplies the value by 256; for example, 255 becomes 65280 and 384
        // becomes 98304.
        this.banner.opacity = this.interpolator.getValue() << 8;

        if (res == 99 || KeyState.wasJustReleased(4))
        {
            // Two pops remove this screen and the screen directly beneath it.
            ScreenManager.pop();
            ScreenManager.pop();
            return res;
        }
        return res;
    }

    @Override
    protected final void onResult(int res)
    {
    }
}
