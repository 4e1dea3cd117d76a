/*
 * Builds one fixed-size row of a result list: the truncated name, a level derived from the score
 * by CurrencyTracker, the score and a progress number, plus remove and post buttons. update turns
 * the button codes into actions: 98 starts a request for the row's id and reports 100, and 99
 * removes the item and empties the scene stack. Row sizes are static and are halved on first use
 * when ServiceConfig.paused is set, so every row and any list sized from getRowWidth and
 * getRowHeight share the same measures.
 */
package app.ui.hotel;

import app.cooking.NetworkUtils;
import app.economy.CurrencyTracker;
import app.economy.ServiceConfig;
import app.ui.SceneManager;
import app.ui.graphics.HudText;
import app.ui.widget3.Panel;
import app.ui.widget3.StateButton;
import app.ui.widget3.TextButton;
import app.ui.widget3.Widget;

public final class ItemRow extends Widget
{
    private static int rowWidth = 640;
    private static int rowHeight = 96;
    public static int padding = 16;

    private boolean selected;

    private int kind;

    private int itemId;

    private static boolean sizeInitialized = false;

    public ItemRow(int rowIndex, int y, String name, int score, int friendProgress, int eventKind, boolean wasSelected, int id)
    {
        super(0, y);
        initSizes();
        setWidth(rowWidth);
        setHeight(rowHeight);
        this.itemId = id;
        this.kind = eventKind;
        this.selected = wasSelected;
        int level = CurrencyTracker.levelForExperience(score);
        Panel wrapper = new Panel(1, 0, 0, rowWidth, rowHeight);
        // No buttons are added for the id equal to the check-in service version; post appears only
        // for kind 0, and update checks kind again before acting on 98.
        if (id != ServiceConfig.serviceTable.checkinService.version)
        {
            // Remove sits at 15/20 of the row width and post at 18/20: x 480 and 576 on a 640-wide
            // row.
            StateButton removeBtn = new StateButton(false, 4668, -1, 4668, -1, (rowWidth * 15) / 20, rowHeight / 2);
            removeBtn.setPressedColor(1, 99);
            wrapper.addChild(removeBtn);
            if (this.kind == 0)
            {
                StateButton postButton = new StateButton(false, 4664, -1, 4664, -1, (rowWidth * 18) / 20, rowHeight / 2);
                postButton.setPressedColor(1, 98);
                wrapper.addChild(postButton);
            }
        }
        String truncated = HudText.truncate(name, (rowWidth * 2) / 3, 1);
        TextButton nameButton = new TextButton(10, 10, (rowWidth * 2) / 3, 35, 0, truncated, 1);
        nameButton.shadow = false;
        wrapper.addChild(nameButton);
        // The numbers sit at y padding + 35, which is 51 at full size; level, score and progress
        // start at x 10, 128 and 288 of a 640 row.
        HudText.drawNumberCentered(wrapper, 10, (padding + 35), 4711, level);
        HudText.drawNumberCentered(wrapper, (rowWidth * 4) / 20, (padding + 35), 4707, score);
        boolean isFav = this.selected;
        HudText.drawNumberCentered(wrapper, (rowWidth * 9) / 20, (padding + 35), 4712, (friendProgress));
        this.addChild(wrapper);
    }

    public static int getRowWidth()
    {
        initSizes();
        return rowWidth;
    }

    public static int getRowHeight()
    {
        initSizes();
        return rowHeight;
    }

    private static void initSizes()
    {
        // The flag makes the halving happen once: 640 by 96 with padding 16 becomes 320 by 48 with
        // padding 8, and later calls leave those values alone.
        if (!sizeInitialized)
        {
            sizeInitialized = true;
            if (ServiceConfig.paused)
            {
                rowWidth /= 2;
                rowHeight /= 2;
                padding /= 2;
            }
        }
    }

    @Override
    public int update()
    {
        int result = super.update();
        switch (result)
        {
        case 98:
            if (this.kind == 0)
            {
                ServiceConfig.sbvService.createRequest(ServiceConfig.serviceTable.defaultContext, this.itemId).start5();
                // The result becomes 100, the code ResultScreen.pollResult answers by showing its
                // dialog.
                result = 100;
            }
            break;
        case 99:
            NetworkUtils.removeItem(this.itemId);
            while (!SceneManager.isEmpty())
            {
                SceneManager.pop();
            }
            break;
        }
        return result;
    }

}
