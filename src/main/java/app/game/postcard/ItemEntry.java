/*
 * Builds one row of the received-card list: a tile with a label holding the item text, the item
 * icon, an optional new badge and count, and buttons for the postcard menu and for selecting the
 * item. Catalog amounts are copied once at construction from the row named by catalogIndex. The
 * row size is static and is halved at most once, on the first call to the constructor, getWidth5
 * or getHeight4, if the tutorial is done. update turns the row's button codes into screen pushes
 * or a stack clear.
 */
package app.game.postcard;

import app.cooking.view.BuffetManager;
import app.core.state.GameState;
import app.evtanex.StringTable;
import app.game.render.util.TextDrawer;
import app.media.Sprite;
import app.screen.ScreenManager;
import app.ui.widget2.AlignedTile;
import app.ui.widget2.AnimatedCard;
import app.ui.widget2.ImageButton;
import app.ui.widget2.LabelButton;
import app.ui.widget2.ModelWidget;
import app.ui.widget2.Widget;

/**
 * Single received-message row in {@link ReceivedCardsScreen}: item name, text, count
 * badge, and action buttons.
 */
public final class ItemEntry extends Widget
{
    /**
     * These are the full row size in design units. initScale may halve these and scale together,
     * only once.
     */
    private static int itemWidth = 640;
    private static int itemHeight = 192;

    public static int scale = 16;
    private static boolean scaleInitialized = false;
    protected int itemId;
    private int level;
    protected int coins;
    protected int count;
    protected int cap;
    protected int stars;
    protected int points;
    protected int power;
    protected int catalogIndex;
    protected String itemTitle;
    protected String wrappedText;


    /**
     * @param itemId
     *            item being shown
     * @param description
     *            item title/description
     * @param level
     *            index of the item's name
     * @param catalogIndex
     *            local catalog index (stars / coins / points are looked up live)
     * @param isFriendMessage
     *            whether the message is new
     */
    public ItemEntry(
        int x,
        int y,
        int itemId,
        String description,
        int level,
        int catalogIndex,
        boolean isFriendMessage)
    {
        super(0, y);

        // This must run before the size is read, so that even the first row uses the halved size.
        ItemEntry.initScale();

        this.setWidth(ItemEntry.itemWidth);
        this.setHeight(ItemEntry.itemHeight);


        // catalog[catalogIndex] must exist. The amounts are copied into fields, so later catalog
        // changes do not reach this row.
        int stars = GameState.gameData.catalog[catalogIndex].stars;
        int coins = GameState.gameData.catalog[catalogIndex].coins;
        int points = GameState.gameData.catalog[catalogIndex].points;
        int cap = GameState.gameData.catalog[catalogIndex].cap;
        int count = GameState.gameData.catalog[catalogIndex].count;
        int power = GameState.gameData.catalog[catalogIndex].power;

        this.itemId = itemId;
        this.level = level;

        AlignedTile tile = new AlignedTile(1, 0, 0, ItemEntry.itemWidth, ItemEntry.itemHeight);

        this.coins = coins;
        this.count = count;
        this.cap = cap;
        this.stars = stars;
        this.points = points;
        this.power = power;
        this.catalogIndex = catalogIndex;
        this.itemTitle = ItemEntry.itemName(level);
        // The description is cut to 80% of the row width: 512 units at width 640, or 256 after
        // halving.
        this.wrappedText = TextDrawer.truncate(description, (int) (ItemEntry.itemWidth * 0.8F), 1);

        LabelButton nameLabel = new LabelButton(
            (int) (ItemEntry.itemWidth * 0.6F),
            (int) (ItemEntry.itemHeight * 0.07F),
            (int) (ItemEntry.itemWidth * 0.4F),
            105,
            0,
            StringTable.getString(3801096) + "\n" + this.wrappedText,
            1);
        nameLabel.bordered = false;
        nameLabel.filled = false;

        tile.addChild(nameLabel);

        int iconX = (int) (ItemEntry.itemWidth * 0.05F);
        int iconY = (int) (ItemEntry.itemHeight * 0.15F);

        Sprite icon;
        // Catalog indices past the end of the itemBaseCodes table fall back to a fixed sprite
        // code.
        if (catalogIndex < PostcardMenu.itemBaseCodes.length)
        {
            icon = new Sprite(PostcardMenu.itemBaseCodes[catalogIndex]);
        }
        else
        {
            icon = new Sprite((short) 14544);
        }

        icon.setTransform(4734);
        // At full size the icon sits at x = 32 + 143 = 175 and y = 28 + 69 = 97, using 5% and 15%
        // of 640 and 192.
        iconX += 143;
        ModelWidget itemIcon = new ModelWidget(icon, iconX, iconY + 69);
        itemIcon.opacity = 29491;
        // Code 114 makes update open ItemDetailScreen for this row.
        itemIcon.setColor(1, 114);
        tile.addChild(itemIcon);

        if (isFriendMessage)
        {
            // The new badge is anchored at the row's bottom-right corner.
            ModelWidget newBadge = new ModelWidget(new Sprite((short) 14568), ItemEntry.itemWidth, ItemEntry.itemHeight);
            tile.addChild(newBadge);
        }

        new ImageButton(4733, (int) (ItemEntry.itemWidth * 0.56F), iconY).setColor(1, 114);

        if (isFriendMessage)
        {
            Sprite badgeSprite = new Sprite((short) 12913);
            ModelWidget badge = new ModelWidget(badgeSprite, 241, iconY + 28);
            badge.opacity = 52428;
            tile.addChild(badge);

            // The count label sits 8 units below the icon row and shows the count copied from the
            // catalog.
            iconY += 8;
            LabelButton countLabel = new LabelButton(
                241,
                iconY,
                (int) (ItemEntry.itemWidth * 0.4F),
                (int) (ItemEntry.itemHeight * 0.2F),
                0,
                "" + count,
                2);
            countLabel.filled = false;
            countLabel.bordered = false;
            tile.addChild(countLabel);
        }


        AnimatedCard menuButton = new AnimatedCard(
            false,
            4675,
            -1,
            4675,
            -1,
            (int) (ItemEntry.itemWidth * 0.5F),
            (int) (ItemEntry.itemHeight * 0.42F));
        // Code 110 makes update push PostcardMenu.
        menuButton.setColor(1, 110);
        tile.addChild(menuButton);

        // The select button (code 112) is left out when itemId equals the special level.
        if (itemId != GameState.gameData.specialLevel)
        {
            AnimatedCard detailButton = new AnimatedCard(
                false,
                4668,
                -1,
                4668,
                -1,
                (int) (ItemEntry.itemWidth * 0.5F),
                (int) (ItemEntry.itemHeight * 0.75F));
            detailButton.setColor(1, 112);
            tile.addChild(detailButton);
        }

        this.addChild(tile);
    }


    /**
     * Levels below 22 map to consecutive string-table entries from a base id. Any level of 22 or
     * more shares one entry.
     */
    public static String itemName(int level)
    {
        return (level < 22) ? StringTable.getString(3866624 + level)
                            : StringTable.getString(3801100);
    }

    public static int getWidth5()
    {
        ItemEntry.initScale();
        return ItemEntry.itemWidth;
    }

    public static int getHeight4()
    {
        ItemEntry.initScale();
        return ItemEntry.itemHeight;
    }

    /**
     * The flag makes the halving run only once. Integer division turns 640, 192 and 16 into 320,
     * 96 and 8. tutorialDone is read only on the first call, so later changes have no effect.
     */
    private static void initScale()
    {
        if (!ItemEntry.scaleInitialized)
        {
            ItemEntry.scaleInitialized = true;

            if (GameState.tutorialDone)
            {
                ItemEntry.itemWidth /= 2;
                ItemEntry.itemHeight /= 2;
                ItemEntry.scale /= 2;
            }
        }
    }

    @Override
    public final int update()
    {
        int action = super.update();

        switch (action)
        {
            case 114:
                // The detail screen opens in view mode. It gets itemId as its sourceIndex, a null
                // name, the wrapped text as title, catalogIndex as its item id, and level.
                ScreenManager.push(
                    new ItemDetailScreen(this.itemId, null, this.wrappedText, this.catalogIndex, this.level, false));
                break;

            case 110:
                ScreenManager.push(new PostcardMenu(this.itemId, this.wrappedText));
                break;

            case 112:
                // Selecting the item in BuffetManager is followed by popping every screen.
                BuffetManager.selectItem(this.itemId);
                while (!ScreenManager.isEmpty())
                {
                    ScreenManager.pop();
                }
                break;

            default:
                break;
        }

        return action;
    }
}
