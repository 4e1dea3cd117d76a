/*
 * Lists 22 card labels from consecutive string-table entries in a scroll list. Picking row n opens
 * ItemDetailScreen in confirm mode with level n, for this room and slot. The back card or a
 * release of key 4 sets selected to -2 and pops the screen.
 */
package app.game.postcard;

import app.core.state.MusicSequencer;
import app.evtanex.StringTable;
import app.input3.KeyState;
import app.screen.Screen;
import app.screen.ScreenManager;
import app.ui.widget2.AlignedTile;
import app.ui.widget2.AnimatedCard;
import app.ui.widget2.ImageButton;
import app.ui.widget2.LabelButton;
import app.ui.widget2.ScrollBar;

/**
 * Screen listing the selectable card labels; picking one opens {@link ItemDetailScreen}.
 */
public final class RoomMenuScreen extends Screen
{
    ScrollBar menuList;

    private int roomId;

    private String roomName;

    public int slot;

    public int selected;

    /**
     * These are the same 22 consecutive ids that ItemEntry.itemName uses, so row n shows the same
     * text as level n.
     */
    public static int[] cardIds = {
        3866624,
        3866625,
        3866626,
        3866627,
        3866628,
        3866629,
        3866630,
        3866631,
        3866632,
        3866633,
        3866634,
        3866635,
        3866636,
        3866637,
        3866638,
        3866639,
        3866640,
        3866641,
        3866642,
        3866643,
        3866644,
        3866645
    };

    public String[] labels;


    public RoomMenuScreen(int roomId, String roomName, int slot)
    {
        this.roomId = roomId;
        this.roomName = roomName;

        this.initLayoutWithTitle(StringTable.getString(3801093));

        MusicSequencer.switchTrack(43, 0, true, true);
        MusicSequencer.setCurrentVolume(0, 2);
        MusicSequencer.stopMusic();

        this.slot = slot;
        this.selected = -1;

        this.labels = new String[RoomMenuScreen.cardIds.length];
        for (int idx = 0; idx < RoomMenuScreen.cardIds.length; idx++)
        {
            this.labels[idx] = StringTable.getString(RoomMenuScreen.cardIds[idx]);
        }

        this.addElement(
            new ImageButton(
                4872,
                this.designWidth + (this.designWidth / 16),
                this.designHeight / 2,
                false));

        // Each row advances by 2 × rowHeight + 25. With a height of 480 that is 30 × 2 + 25 = 85.
        // The content height reserves one extra row beyond the labels.
        int rowHeight = this.designHeight / 16;

        this.menuList = new ScrollBar(
            (int) (this.designWidth * 0.025F),
            this.designHeight / 6,
            (int) (this.designWidth * 0.95F),
            (int) (this.designHeight * 0.7F),
            (this.labels.length + 1) * ((rowHeight * 2) + 25),
            true);
        int rowY = 0;

        for (int row = 0; row < this.labels.length; row++)
        {
            // A null label is skipped without advancing rowY, so no gap is left.
            if (this.labels[row] != null)
            {
                AlignedTile tile = new AlignedTile(
                    1,
                    0,
                    rowY,
                    (int) (this.designWidth * 0.92F),
                    rowHeight + 25);
                LabelButton label = new LabelButton(
                    0,
                    0,
                    (int) (this.designWidth * 0.92F),
                    rowHeight + 25,
                    2,
                    this.labels[row],
                    2);
                // The row index is the action code, so codes 0–21 select a row, and 99 stays
                // outside that range.
                label.setColor(1, row);
                tile.addChild(label);
                this.menuList.addChild(tile);
                rowY += (rowHeight * 2) + 25;
            }
        }
        this.addElement(this.menuList);

        AnimatedCard backButton = new AnimatedCard(false, 4662, this.designWidth, 0);
        backButton.setColor(1, 99);
        this.addElement(backButton);
    }

    @Override
    public final void dispose()
    {
    }

    @Override
    public final int handleInput()
    {
        int action = super.handleInput();
        MusicSequencer.resetTiming();

        if ((action >= 0) && (action < RoomMenuScreen.cardIds.length))
        {
            // The detail screen gets roomId as sourceIndex, roomName as item name, an empty title,
            // slot as its catalog index, and the row as level.
            ScreenManager.push(
                new ItemDetailScreen(this.roomId, this.roomName, "", this.slot, action, true));
        }

        if ((action == 99) || KeyState.wasJustReleased(4))
        {
            this.selected = -2;

            ScreenManager.pop();
        }

        return action;
    }
}
