/*
 * Shows a scrollable promo text with the player's sapphire, crown and ruby amounts, plus confirm
 * and close cards. handleInput closes the screen on result 99 or on key 4. Result 98 sets
 * submitted, stops running and pops the screen, and in that same frame the account creation screen
 * is pushed, prefilled with the stored username and the two stored field values. The public
 * submitted and running flags can still be read after the screen is closed.
 */
package app.ui.screen4;

import app.core.state.ServerConfig;
import app.evtanex.StringTable;
import app.game.render.util.NinePatchUtil;
import app.game.render.util.TextDrawer;
import app.input3.KeyState;
import app.screen.Screen;
import app.screen.ScreenManager;
import app.ui.widget2.AnimatedCard;
import app.ui.widget2.ImageButton;
import app.ui.widget2.LabelButton;
import app.ui.widget2.ScrollBar;

/** Promo screen listing rewards; confirming opens account creation. */
public final class LoginScreen extends Screen
{
    /**
     * Both flags are public, so a caller holding this screen can tell whether it closed through
     * confirm (submitted true) or in some other way.
     */
    public boolean submitted;
    public boolean running;
    /**
     * 0 while waiting for input; 1 after confirm, when the screen pops itself again once no popup
     * is left.
     */
    private int stage;

    public LoginScreen()
    {
        super.initLayoutWithTitle(StringTable.getString(524288));

        submitted = false;
        running = true;
        stage = 0;

        // Panel width is 90% of the design width rounded up to the next multiple of 32 above it;
        // for example, 720 gives 648/32 = 20, so 21 × 32 = 672.
        int tileWidth = ((int)(this.designWidth * 0.9f) / 32 + 1) * 32;
        // Used as the panel's top y: 15% of the design height.
        int x0 = (int)(this.designHeight * 0.15f);
        int panelX = (this.designWidth - tileWidth) / 2;

        String promoText = StringTable.getString(524289);
        int textHeight = NinePatchUtil.textHeight(promoText,
            2, tileWidth);
        
        // Scroll content height is the text height plus 92, which covers the amount labels drawn
        // right below the text.
        ScrollBar scrollBar = new ScrollBar(panelX, x0, tileWidth,
            (int)(this.designHeight * 0.6f), textHeight + 92, true);

        LabelButton promoLabel = new LabelButton(0, 0, tileWidth, textHeight,
            0, promoText,
            2);
        promoLabel.bordered = false;
        promoLabel.filled = true;
        scrollBar.addChild(promoLabel);

        int saphphires = ServerConfig.gameData.sapphires;
        int crowns = ServerConfig.gameData.crowns;
        int rubies = ServerConfig.gameData.rubies;

        int iconX = (tileWidth - 49) / 2;
        if (saphphires > 0)
        {
            TextDrawer.drawLabel(scrollBar, iconX, textHeight,
                4601,
                "" + saphphires);
        }
        // When sapphires are shown, a lone crown or ruby amount moves to 4/6 of the width, away
        // from the sapphire label at iconX; when both crowns and rubies are shown, they go to 2/6
        // and 4/6.
        if (crowns > 0 && rubies <= 0)
        {
            TextDrawer.drawLabel(scrollBar, saphphires > 0 ? this.designWidth * 4 / 6 : iconX,
                textHeight, 4603, "" + crowns);
        }
        else if (rubies > 0 && crowns <= 0)
        {
            TextDrawer.drawLabel(scrollBar, saphphires > 0 ? this.designWidth * 4 / 6 : iconX,
                textHeight, 4602, "" + rubies);
        }
        else if (crowns > 0 && rubies > 0)
        {
            TextDrawer.drawLabel(scrollBar, this.designWidth * 2
                    / 6, textHeight, 4603, ""
                    + crowns);
            TextDrawer.drawLabel(scrollBar, this.designWidth * 4
                    / 6, textHeight, 4602, ""
                    + rubies);
        }

        this.addElement(scrollBar);

        int buttonY = this.designHeight - 59;
        AnimatedCard card = new AnimatedCard(false,
            4678, this.designWidth / 2, buttonY);
        card.setColor(1, 98);
        this.addElement(card);

        AnimatedCard card2 = new AnimatedCard(false,
            4662, this.designWidth, 0);
        card2.setColor(1, 99);
        this.addElement(card2);

        ImageButton button0 = new ImageButton(
            4869, this.designWidth
                    + (this.designWidth / 16), this.designHeight / 2,
            false);
        this.addElement(button0);
    }

    @Override
    public final int handleInput()
    {
        int res = super.handleInput();
        if (this.stage == 1)
        {
            if (!this.hasPopup())
            {
                this.running = false;
                ScreenManager.pop();
            }
        }
        else
        {
            // Key 4 closes the screen only when the frame produced neither 98 nor 99, since both
            // of those already pop in the switch below.
            if (res != 98 && res != 99 && KeyState.wasJustReleased(4))
            {
                this.running = false;
                ScreenManager.pop();
            }

            switch (res)
            {
                // Confirm pops this screen, and the check after the switch then pushes the account
                // screen in the same frame.
                case 98:
                    this.stage = 1;
                    this.submitted = false;
                    this.running = false;
                    this.submitted = true;
                    ScreenManager.pop();
                    break;
                case 99:
                    this.running = false;
                    ScreenManager.pop();
                    break;
            }
        }
        // Runs after either branch, so the account screen is pushed in the frame where confirm
        // popped this one.
        if (this.running == false && this.submitted == true)
        {
            ScreenManager.push(new CreateAccountScreen(ServerConfig.gameData.account.username,
                ServerConfig.gameData.account.password, ServerConfig.gameData.account.
                confirmPassword, false));
        }
        return res;
    }

    @Override
    protected final void onResult(int res)
    {
        // Result 3 closes the open popup, which lets stage 1 finish on a later handleInput call.
        if (res == 3)
            this.closePopup();
    }
}
