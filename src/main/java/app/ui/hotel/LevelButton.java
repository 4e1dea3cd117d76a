/*
 * A widget that holds a single StateButton whose icon is picked by slot. When the button reports
 * 256, update releases command slot 1332 and pushes a BridalixAccessoryScreen for this button's
 * level and slot.
 */
package app.ui.hotel;

import app.economy.CommandQueue;
import app.economy.ServiceConfig;
import app.game.screen.band.BridalixAccessoryScreen;
import app.ui.SceneManager;
import app.ui.widget3.StateButton;
import app.ui.widget3.Widget;

public final class LevelButton extends Widget
{
    private static int cellWidth = 128;
    private static int cellHeight = 128;
    private static int[] iconIds = { 0, 7986, 7987, 7991,
            7989, 7988, 7990, 7995,
            7994, 7992, 7996, 7993 };
    /**
     * The cell size is halved at most once for all instances. This happens only if
     * ServiceConfig.paused is true when the first LevelButton is constructed; later changes to
     * paused have no effect.
     */
    private static boolean scaled = false;
    private static boolean wasReset;
    private int slot;
    private int level;

    public LevelButton(int x, int y, int slot, int level)
    {
        super(x,y);
        if (!scaled)
        {
            scaled = true;
            if (ServiceConfig.paused)
            {
                cellWidth >>= 1;
                cellHeight >>= 1;
            }
        }

        wasReset = false;
        this.slot = slot;
        this.level = level;
        // slot indexes iconIds, so it must be 0 to 11; slot 0 uses icon id 0.
        StateButton button = new StateButton(false,466,-1,iconIds[slot],-1,0,0);
        button.setPressedColor(1,256);
        addChild(button);
    }

    @Override
    public final int update()
    {
        int result = super.update();

        switch (result)
        {
            case 256:
                CommandQueue.releaseSlot(1332);
                BridalixAccessoryScreen screen = new BridalixAccessoryScreen(level,slot);
                SceneManager.push(screen);
                break;
            default:
                break;
        }

        return result;
    }
}
