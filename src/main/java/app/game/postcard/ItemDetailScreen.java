/*
 * Shows one catalog item's icon and level name. In confirm mode it adds a button that checks the
 * player's currency and then asks whether to send the item as a postcard. The constructor copies
 * the item's catalog costs and limits into static fields and builds the widgets. handleInput
 * dispatches button codes each frame, and onResult reacts to the confirm popup or a shortage
 * popup. Accepting the confirm popup sets confirmed, so the next handleInput call empties the
 * whole screen stack. In view mode the constructor switches the MusicSequencer track and offers
 * only the back card.
 */
package app.game.postcard;

import app.core.state.GameState;
import app.core.state.MusicSequencer;
import app.evtanex.StringTable;
import app.input3.KeyState;
import app.media.Sprite;
import app.screen.Popup;
import app.screen.Screen;
import app.screen.ScreenManager;
import app.ui.screen4.ShopScreen;
import app.ui.widget2.AnimatedCard;
import app.ui.widget2.LabelButton;
import app.ui.widget2.ModelWidget;

/**
 * Detail view for a single item, optionally with a button to send it as a postcard.
 */
public final class ItemDetailScreen extends Screen
{
    private String itemName;

    private int sourceIndex;

    private int itemId;

    private int itemLevel;

    private String title;

    private String description;

    private int index;

    private boolean showConfirm;

    private boolean confirmed;

    private boolean hasExtra;

    public static int costA;

    public static int costB;

    public static int costC;

    public static int maxA;

    public static int maxB;

    public static int maxC;


    public ItemDetailScreen(
        int sourceIndex,
        String itemName,
        String title,
        int itemId,
        int itemLevel,
        boolean showConfirm)
    {
        super();
        this.confirmed = false;
        this.itemId = -1;
        this.itemLevel = -1;

        this.sourceIndex = sourceIndex;
        this.itemName = itemName;
        this.itemId = itemId;
        this.itemLevel = itemLevel;

        // ItemEntry.itemName maps the level to a string-table entry, and every level of 22 or more
        // shares one fallback string.
        String levelText = ItemEntry.itemName(itemLevel);

        // In confirm mode the heading is a fixed string. Otherwise it is the given title with a
        // colon, so "Rose" becomes "Rose:".
        if (showConfirm)
        {
            this.initLayoutWithTitle(StringTable.getString(3801089));
        }
        else
        {
            this.initLayoutWithTitle(title + ":");
        }

        this.hasExtra = false;
        this.title = title;
        this.description = levelText;
        // index selects both the catalog row for the costs and the icon frame, and it always
        // equals itemId.
        this.index = itemId;

        this.showConfirm = showConfirm;

        // These statics are overwritten by each new detail screen, so they describe the most
        // recently built one. catalog[index] must exist, or an ArrayIndexOutOfBoundsException is
        // thrown here.
        ItemDetailScreen.costB = GameState.gameData.catalog[this.index].coins;
        ItemDetailScreen.costA = GameState.gameData.catalog[this.index].stars;
        ItemDetailScreen.costC = GameState.gameData.catalog[this.index].points;
        ItemDetailScreen.maxC = GameState.gameData.catalog[this.index].power;
        ItemDetailScreen.maxB = GameState.gameData.catalog[this.index].count;
        ItemDetailScreen.maxA = GameState.gameData.catalog[this.index].cap;

        Sprite icon = new Sprite(PostcardMenu.itemBaseCodes);
        icon.setFrame(this.index);
        icon.setTransform(4734);
        this.addElement(
            new ModelWidget(icon, (int) (this.designWidth * 0.5F), (int) (this.designHeight * 0.55F)));

        LabelButton descriptionLabel = new LabelButton(
            (int) (this.designWidth * 0.12F),
            (int) (this.designHeight * 0.4F),
            512,
            256,
            0,
            this.description,
            1);
        this.addElement(descriptionLabel);

        if (this.showConfirm)
        {
            // The confirm card carries code 998, which handleInput turns into the currency check.
            AnimatedCard confirmButton = new AnimatedCard(
                false,
                4675,
                this.designWidth,
                this.designHeight);
            confirmButton.setColor(1, 998);
            this.addElement(confirmButton);
        }

        if (!this.showConfirm)
        {
            MusicSequencer.switchTrack(43, 0, true, true);
            MusicSequencer.setCurrentVolume(0, 7);
            MusicSequencer.stopMusic();
        }

        AnimatedCard backButton = new AnimatedCard(false, 4662, this.designWidth, 0);
        // Code 999 matches the back case in handleInput.
        backButton.setColor(1, 999);
        this.addElement(backButton);
    }

    @Override
    public final void dispose()
    {
        this.title = null;
        this.description = null;
    }

    @Override
    public final int handleInput()
    {
        int action = super.handleInput();
        MusicSequencer.resetTiming();

        // After a confirmed send the screen disposes itself, pops every screen and returns 0, so
        // the caller sees no action.
        if (this.confirmed)
        {
            this.dispose();

            while (!ScreenManager.isEmpty())
            {
                ScreenManager.pop();
            }
            action = 0;
        }
        else
        {
            // Releasing key 4 pops this screen only when the back card did not fire this frame, so
            // the screen is not popped twice. Setting action to 0 makes the switch below do
            // nothing more.
            if ((action != 999) && KeyState.wasJustReleased(4))
            {
                this.dispose();
                ScreenManager.pop();
                action = 0;
            }

            switch (action)
            {
                case 998:
                    // A positive sourceIndex leads to the currency checks and the send
                    // confirmation. Zero or a negative value opens a PostcardPanel for the item
                    // and level instead.
                    if (this.sourceIndex > 0)
                    {
                        int cost1 = GameState.gameData.catalog[this.index].stars;
                        int cost2 = GameState.gameData.catalog[this.index].coins;
                        int cost3 = GameState.gameData.catalog[this.index].points;

                        // The checks run in the order points, coins, stars, and only the first
                        // shortfall gets a popup. If both points and stars are too high, only the
                        // points popup appears. Codes 105 and 106 come back through onResult.
                        if (cost3 > GameState.gameData.maxPoints)
                        {
                            ScreenManager.peek().showPopup(
                                new Popup(null, StringTable.getString(3604491), 4661, 105, -1, -1));
                        }
                        else if (cost2 > GameState.gameData.maxCoins)
                        {
                            ScreenManager.peek().showPopup(
                                new Popup(null, StringTable.getString(3604490), 4661, 105, -1, -1));
                        }
                        else if (cost1 > GameState.gameData.maxStars)
                        {
                            ScreenManager.peek().showPopup(
                                new Popup(null, StringTable.getString(3604489), 4661, 106, -1, -1));
                        }
                        else
                        {
                            // Accepting this popup yields 104 in onResult, which performs the
                            // send. The popup's choice carries sourceIndex.
                            Popup confirm = new Popup(
                                "",
                                StringTable.getString(3801095) + this.itemName + " ?",
                                4678,
                                104,
                                4677,
                                3);
                            confirm.setChoice(this.sourceIndex);
                            ScreenManager.peek().showPopup(confirm);

                            MusicSequencer.switchTrack(43, 0, true, true);
                            MusicSequencer.setCurrentVolume(0, 3);
                            MusicSequencer.stopMusic();
                        }
                    }
                    else
                    {
                        ScreenManager.push(
                            new PostcardPanel(this.itemId, this.itemLevel));
                    }
                    break;

                case 999:
                    this.dispose();
                    ScreenManager.pop();
                    break;

                default:
                    break;
            }
        }

        return action;
    }

    @Override
    protected final void onResult(int result)
    {
        super.onResult(result);

        switch (result)
        {
            case 104:
                // The send uses sourceIndex, itemId and level. Setting confirmed makes the next
                // handleInput unwind the whole stack.
                PostcardPanel.sendPostcard(this.sourceIndex, this.itemId, this.itemLevel);
                this.confirmed = true;
                break;

            case 105:
            case 106:
                // For either shortage popup, the top screen is popped when vibrationOn is set.
                // Otherwise the shop screen is pushed on top.
                if (GameState.vibrationOn)
                {
                    ScreenManager.pop();
                }
                else
                {
                    ScreenManager.push(new ShopScreen());
                }
                break;

            default:
                break;
        }
    }
}
