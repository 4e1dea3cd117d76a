/*
 * Shows two stacked choices, each a tile holding an image and a full-tile button: the upper one
 * reports id 10, the lower one id 11. onResult takes the sprites from SpriteSorter and pushes an
 * ItemGridScreen for the first ProgressButton in state 2 for id 10, or in state 1 for id 11; when
 * none matches, nothing opens. Closing pops the screen and calls MusicSequencer.returnToMain.
 */
package app.bridalix.screen2;

import app.core.state.MusicSequencer;
import app.evtanex.StringTable;
import app.input3.KeyState;
import app.bridalix.game.ProgressButton;
import app.game.tray.SpriteSorter;
import app.screen.Screen;
import app.screen.ScreenManager;
import app.ui.widget2.AlignedTile;
import app.ui.widget2.AnimatedCard;
import app.ui.widget2.ImageButton;
import app.ui.widget2.SimpleButton;
import app.ui.widget2.Widget;

public final class ShopScreen extends Screen
{
    /**
     * Create a ShopScreen.
     */
    public ShopScreen()
    {
        MusicSequencer.switchTrack(5, 0, true, true);
        MusicSequencer.stopMusic();
        initLayoutWithTitle(StringTable.getString(3145730));

        final ImageButton shopButton = new ImageButton(4857, Screen.designWidth + (Screen.designWidth / 16), Screen.designHeight / 2, false);
        this.addElement(shopButton);

        final int cx = Screen.designWidth / 2;
        // Both tiles are half the width and 35% of the height, centred horizontally: with a width
        // of 800, dim is 400 and x is 200. The upper tile spans 12% to 47% of the height, the
        // lower one 55% to 90%.
        final int dim = (int) ((float) (Screen.designWidth) * 0.5f);
        final int dim2 = (int) ((float) (Screen.designHeight)* 0.35f);
        
        final AlignedTile modelTile = new AlignedTile(1, cx - (dim / 2), (int) ((float) (Screen.designHeight) * 0.12f), dim, dim2);
        final AlignedTile model2 = new AlignedTile(1, cx - (dim / 2), (int) ((float) (Screen.designHeight) * 0.55f), dim, dim2);
        
        
        // Images sit at the horizontal centre of their tile, at 10% of the tile height in the
        // upper tile and at 80% in the lower one.
        final int dx = dim/2;
        
        final Widget btnSetItem = new ImageButton(7866, dx, (int) ((float)dim2 * 0.1f), false);
        final Widget btnNewItem = new ImageButton(7830, dx, (int) ((float)dim2 * 0.8f), false);
        
        btnSetItem.opacity = 17039;
        btnNewItem.opacity = 20971;
        
        
        modelTile.addChild(btnSetItem);
        model2.addChild(btnNewItem);
        
        
        
        // The button matches the tile's position and size, so it covers the whole tile.
        SimpleButton b1 = new SimpleButton(0,0, dim, dim2);
        b1.setColor(1, 10);
        modelTile.addChild(b1);
        
        // b1 is reused for the second button; the first button stays attached to modelTile.
        b1 = new SimpleButton(0,0, dim, dim2);
        b1.setColor(1, 11);
        model2.addChild(b1);

        
        this.addElement(modelTile);
        this.addElement(model2);
        
        // add close button
        final AnimatedCard close = new AnimatedCard(false, 4662, Screen.designWidth, 0);
        close.setColor(1, 99);
        this.addElement(close);

    }

    /**
     * Handle input.
     */
    @Override
    public final int handleInput()
    {
        final int id = super.handleInput();

        /* if close button or android back button pressed */
        if (id == 99 || KeyState.wasJustReleased(4))
        {
            /* close this screen */
            ScreenManager.pop();
            MusicSequencer.returnToMain();
        }
        onResult(id);
        return id;
    }

    @Override
    protected final void onResult(final int id)
    {
        switch (id)
        {
            case 10:
            {
                final ProgressButton[] buttons = SpriteSorter.getSprites();

                // Stops at the first match in array order, so at most one screen is pushed.
                for (int i = 0; i < buttons.length; i++)
                {
                    if (buttons[i].getState() == 2)
                    {
                        ScreenManager.push(new ItemGridScreen(buttons[i]));
                        break;
                    }
                }
                break;
            }
            case 11:
            {
                final ProgressButton[] buttons = SpriteSorter.getSprites();

                for (int i = 0; i < buttons.length; i++)
                {
                    if (buttons[i].getState() == 1)
                    {
                        ScreenManager.push(new ItemGridScreen(buttons[i]));
                        break;
                    }
                }
                break;
            }
        }
    }
}
