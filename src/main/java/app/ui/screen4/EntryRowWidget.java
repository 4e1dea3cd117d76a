/*
 * Builds one ranked list row from a ScoreEntry: a rank number, truncated name and type labels, an
 * optional action card, the entry's quantity with its icon, and a level figure beside a character
 * icon. Row size lives in static fields that the constructor halves once, on the first row built,
 * if the tutorial is done by then. update() turns the card's action 1 into opening the entry's
 * user through BuffetManager and emptying the whole screen stack.
 */
package app.ui.screen4;

import app.cooking.view.BuffetManager;
import app.core.state.CurrencyLedger;
import app.core.state.GameState;
import app.game.render.util.TextDrawer;
import app.game.soap.ScoreEntry;
import app.graphics.Effects;
import app.screen.ScreenManager;
import app.ui.widget2.AlignedTile;
import app.ui.widget2.AnimatedCard;
import app.ui.widget2.LabelButton;
import app.ui.widget2.Widget;

public final class EntryRowWidget extends Widget
{
    private static int rowWidth = 640;
    private static int rowHeight = 96;
    public static int rowPadding = 16;
    private static boolean scaleApplied = false;
    private static int[] iconIds = {
    4644, 4648, 4649, 4650, 4651, 4652, 4653, 4654, 4655, 4656,
    4657
    };
    private int selectedId;

    public EntryRowWidget( int x, int index, ScoreEntry entry, int position)
    {
        // The second argument becomes the row's vertical position; RemoteListScreen passes
        // itemHeight * i to stack rows.
        super(0, index);

        // Apply tutorial scaling
        if(!scaleApplied)
        {
            scaleApplied = true;
            if(GameState.tutorialDone)
            {
                rowWidth /= 2;
                rowHeight /= 2;
                rowPadding /= 2;
            }
        }
        // Set dimensions
        setWidth(rowWidth);
        setHeight(rowHeight);

        // The level is derived from the entry's quantity and is drawn later beside the character
        // icon.
        int level = CurrencyLedger.getLevelForSapphires(entry.quantity);

        // Create layout
        AlignedTile tile = new AlignedTile(1, 0, 0, rowWidth, rowHeight);

        // Highlight row for current user
        if(position < 0 || entry.rewardId == GameState.gameData.account.id)
        {
            tile.addChild(new AlignedTile(1, 0, 0, rowWidth, rowHeight));
        }

        // Position number
        if(position >= 0)
        {
            // The rank label spans a sixth of the row: at 640 wide it starts at x 15 and spans
            // 106, at 320 wide it starts at 7 and spans 53.
            LabelButton rankLabel = new LabelButton(rowWidth / 41, 0, rowWidth / 6, rowHeight, 0, "" + position, 3);
            rankLabel.filled = true;
            tile.addChild(rankLabel);
        }

        // Item name
        String name = TextDrawer.truncate(entry.rewardName, rowWidth * 4 / 5, 1);
        LabelButton nameLabel = new LabelButton(rowWidth / 6, rowHeight / 8, rowWidth * 4 / 5, 35, 0, name, 1);
        nameLabel.filled = false;
        tile.addChild(nameLabel);
        // Item type or producer
        String type = TextDrawer.truncate(entry.rewardType, rowWidth * 4 / 5, 1);
        LabelButton typeLabel = new LabelButton(rowWidth / 6, rowHeight * 4 / 8, rowWidth * 4 / 5, 35, 0, type, 1);
        typeLabel.filled = false;
        tile.addChild(typeLabel);
        // Button shown for entries of other users
        if(entry.rewardId != GameState.gameData.userId)
        {
            // 74/80 of the row puts the card at x 592 of 640; its action code 1 is the value
            // update() reacts to.
            int buttonX = rowWidth * 74 / 80;
            AnimatedCard card = new AnimatedCard(false, 4668, -1, 4668, -1, buttonX, rowHeight / 2);
            card.setColor(1, 1);
            tile.addChild(card);
        }

        // Remember the entry's id for the button action
        selectedId = entry.rewardId;

        // entry.amount indexes the characters array; that character's iconIndex picks one of the
        // eleven base ids, and its iconOffset is added to that id.
        int iconIndex = GameState.gameData.characters[entry.amount].iconIndex;

        int extra = GameState.gameData.characters[entry.amount].iconOffset;

        // The level icon is drawn higher than the quantity label by a quarter of this image
        // height.
        int textHeight = Effects.getImageHeight(iconIds[iconIndex] + extra);

        // Quantity with its icon
        TextDrawer.drawNumberLabelCentered(tile, rowWidth * 44 / 80, rowPadding + 35, 4707, entry.quantity);

        // Reward icon
        TextDrawer.drawNumberLabelCentered(tile, rowWidth * 33 / 80, rowPadding + 35 - textHeight / 4,
            iconIds[iconIndex] + extra, level);

        addChild(tile);
    }

    @Override
    public final int update()
    {
        int action = super.update();
        switch(action)
        {
            case 1:
                // Open the selected entry and close all screens
                BuffetManager.openUser(selectedId);
                // Pops until ScreenManager reports empty, so every open screen, not just this one,
                // is closed after the user is opened.
                while(!ScreenManager.isEmpty())
                {
                    ScreenManager.pop();
                }
                break;
        }
        return action;
    }

}
