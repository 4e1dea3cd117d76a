/*
 * Builds a pressable card for one item: an icon panel with a hover zone, cost labels to its right,
 * a name field and marker sprites picked from serviceTable. When the card is pressed, it checks
 * the player's gold, rubies and sapphires, then opens either a choice dialog or a PetGridScreen.
 * Costs come from a matching record entry when the card is built from saved data, otherwise from
 * the member table at the given level. Card sizes are static and halved once, on first use, when
 * ServiceConfig.paused is set.
 */
package app.ui.hotel;

import static app.economy.ServiceConfig.serviceTable;

import app.animation.SpritePlayer;
import app.cooking.Gauge;
import app.economy.CurrencyTracker;
import app.economy.ServiceConfig;
import app.font.Effects;
import app.font.FontTable;
import app.mathutil.StringTable;
import app.ui.Dialog;
import app.ui.SceneManager;
import app.ui.graphics.HudText;
import app.ui.widget3.HoverZone;
import app.ui.widget3.Panel;
import app.ui.widget3.SpriteButton;
import app.ui.widget3.TargetMarker;
import app.ui.widget3.TextButton;
import app.ui.widget3.Widget;
import app.collections2.ObjectList;
import app.webservice.IntPair;
import app.webservice.MixedRecordExt;

/**
 * Card widget showing an item's icon, name and costs.
 */
public final class ItemCell extends Widget {
    /**
     * Base card width; this, the height and the padding below are halved once by applyScale when
     * ServiceConfig.paused is set, e.g. 110 becomes 55, 200 becomes 100 and 50 becomes 25.
     */
    private static int cardWidth = 110;
    private static int cardHeight = 200;
    private static int cardPadding = 50;
    /**
     * Lets applyScale halve the sizes at most once per run, whichever of the constructor,
     * getCardWidth or getCardHeight calls it first.
     */
    private static boolean scaleApplied = false;

    protected boolean showBorder = false;

    /**
     * Record entry matched on variant and level; supplies the saved costs and the optional
     * longValue row.
     */
    MixedRecordExt entryData = null;
    private int category;
    private int itemId;
    private int variant;
    private short level;
    private boolean fromSave;
    private boolean isSpecial;
    /**
     * price, value and weight are compared in update with serviceTable.gold, rubies and sapphires
     * respectively.
     */
    private int price;
    private int value;
    private int weight;
    /**
     * First recipe whose first field equals itemId, or null; when set, update offers every recipe
     * item to the pet grid.
     */
    private IntPair matchingRecipe;

    public ItemCell(int x, int y, int itemId, int variant, short level, boolean fromSave) {
        super(x, y);

        // Runs before the sizes are read, so even the first card built uses the halved values.
        applyScale();

        setWidth(cardWidth);
        setHeight(cardHeight);

        category = ServiceConfig.serviceTable.items[itemId].category;
        this.itemId = itemId;
        this.variant = variant;
        this.level = level;
        this.fromSave = fromSave;
        // Special items skip the affordability checks in update and, when fromSave is set, the
        // cost labels.
        this.isSpecial = CurrencyTracker.isLevelUnlockable(this.itemId);

        // The icon panel is 40 percent of the item's frame plus a 32-pixel margin, e.g. a 100x80
        // frame gives 72x64.
        int iconW = (int) (Effects.frameWidth(Gauge.frameId(this.itemId)) * 0.4f) + 32;
        int iconH = (int) (Effects.frameHeight(Gauge.frameId(this.itemId)) * 0.4f) + 32;

        Panel panel = new Panel(1, 0, 0, iconW, iconH);
        int panelWidth = panel.getWidth();
        int panelHeight = panel.getHeight();
        // The card grows by the panel width so the cost labels can sit to its right.
        setWidth(cardWidth + panelWidth);

        HoverZone hover = new HoverZone(0, 0, panelWidth, panelHeight);
        hover.setPressedColor(1, 1);
        panel.addChild(hover);

        Widget icon = new SpriteButton(Gauge.frameId(this.itemId), 16, (int) (panelHeight * 0.075f), false);
        icon.scale = 26214;
        panel.addChild(icon);
        addChild(panel);

        // Spacing unit for labels: 10 normally, 5 once padding has been halved.
        int pad = cardPadding / 5;

        // There is no break, so the last matching entry wins. If nothing matches, entryData stays
        // null, and the code needs a match whenever fromSave is set.
        for (int idx = 0; idx < serviceTable.recordEntries.length; idx++) {
            if (serviceTable.recordEntries[idx].firstValue == this.variant
                    && serviceTable.recordEntries[idx].shortValue == level) {
                entryData = serviceTable.recordEntries[idx];
            }
        }

        // Saved cards read all three costs from the matched entry; other cards use memberInfos
        // indexed by level, so level must be a valid index there.
        if (fromSave) {
            price = entryData.secondValue;
            value = entryData.thirdValue;
            weight = entryData.fourthValue;
        } else {
            price = serviceTable.memberInfos[level].goldCost;
            value = serviceTable.memberInfos[level].rubyCost;
            weight = serviceTable.memberInfos[level].sapphireCost;
        }

        // Labels are hidden only for a special item built from saved data. Rows stack downward in
        // steps of pad + 50: with pad 10 and every cost present, price sits at 10, longValue at
        // 70, value at 130 and weight at 190; a zero cost takes no row.
        if (!isSpecial || !fromSave) {
            int rowY;
            if (price > 0) {
                HudText.drawTextLabel(this, panelWidth + pad, pad, 4603, "" + price);
                rowY = pad + 50 + pad;
                if (entryData != null && entryData.longValue > 0L) {
                    HudText.drawTextLabel(this, panelWidth + pad, rowY, 4606, "" + entryData.longValue);
                    rowY += pad + 50;
                }
            } else {
                rowY = pad;
            }
            if (value > 0) {
                HudText.drawTextLabel(this, panelWidth + pad, rowY, 4602, "" + value);
                rowY += pad + 50;
            }
            if (weight > 0) {
                HudText.drawTextLabel(this, panelWidth + pad, rowY, 4601, "" + weight);
            }
        }

        // The name field takes the panel width minus two pads and three lines of font 1; if either
        // size comes out negative it falls back to the measured text width and one line.
        int nameWidth = panelWidth - pad * 2;
        int nameHeight = HudText.getFontHeight(1) * 3;
        int nameY = pad + 32;
        String frameName = Gauge.getFrameName(this.itemId);
        int textDx = Effects.textX(-1);
        int textDy = Effects.textY(-1);
        if (nameWidth < 0 || nameHeight < 0) {
            nameWidth = FontTable.measureText(frameName, 1);
            nameHeight = HudText.getFontHeight(1);
        }
        addChild(new SpriteButton(-1, nameY, pad));
        TextButton nameField = new TextButton(nameY + textDx, pad + textDy, nameWidth, nameHeight, 0, frameName, 1);
        nameField.shadow = false;
        nameField.centered = false;
        addChild(nameField);

        if (showBorder) {
            addChild(new Panel(1, 0, 0, panelWidth, panelHeight));
        }

        // Only the first recipe for this item counts; it adds three markers at one, two and three
        // fifths of the card width, at two thirds of its height.
        matchingRecipe = null;
        for (int recipeIdx = 0; recipeIdx < serviceTable.matchingRecipes.length; recipeIdx++) {
            IntPair recipe = serviceTable.matchingRecipes[recipeIdx];
            if (recipe.first == this.itemId) {
                addChild(new TargetMarker(new SpritePlayer((short) 14796), getWidth() / 5, getHeight() * 2 / 3));
                addChild(new TargetMarker(new SpritePlayer((short) 14876), getWidth() * 2 / 5, getHeight() * 2 / 3));
                addChild(new TargetMarker(new SpritePlayer((short) 14756), getWidth() * 3 / 5, getHeight() * 2 / 3));
                matchingRecipe = recipe;
                break;
            }
        }

        // Category 2 items get two scaled markers plus a third lower right, positioned from the
        // card size after the panel width was added.
        if (category == 2) {
            int fullW = getWidth();
            int fullH = getHeight();
            Widget icon1 = new TargetMarker(new SpritePlayer((short) 15479), (int) (0.2f * fullW), (int) (0.66f * fullH));
            Widget icon2 = new TargetMarker(new SpritePlayer((short) 15481), (int) (0.4f * fullW), (int) (0.66f * fullH));
            TargetMarker icon3 = new TargetMarker(new SpritePlayer((short) 15598), (int) (fullW * 0.65f), (int) (fullH * 0.72f));
            icon1.scale = 49152;
            icon2.scale = 49152;
            addChild(icon1);
            addChild(icon2);
            addChild(icon3);
        }

        // The special marker sits near the lower right corner, at about 79 percent of each
        // dimension.
        if (isSpecial) {
            addChild(new TargetMarker(new SpritePlayer((short) 14567), (int) (getWidth() * 0.787f), (int) (getHeight() * 0.785f)));
        }
    }

    /**
     * The static size getters apply the scaling first, so layouts computed before any card exists
     * match the cards built later.
     */
    public static int getCardWidth() {
        applyScale();
        return cardWidth;
    }

    public static int getCardHeight() {
        applyScale();
        return cardHeight;
    }

    private static void applyScale() {
        if (!scaleApplied) {
            scaleApplied = true;
            if (ServiceConfig.paused) {
                cardWidth /= 2;
                cardHeight /= 2;
                cardPadding /= 2;
            }
        }
    }

    @Override
    public final int update() {
        // Acts only when the base update returns 1. Checks run in order: gold or ruby shortfall,
        // then sapphire shortfall, each showing a message dialog, and special items skip both.
        // Past those, nothing happens unless CurrencyTracker.isQueueEmpty() holds.
        int result = super.update();
        if (result == 1) {
            if (!isSpecial && (price > serviceTable.gold || value > serviceTable.rubies)) {
                SceneManager.peek().showDialog(new Dialog(null, StringTable.getString(1376257), -1, 4662));
            } else if (!isSpecial && weight > serviceTable.sapphires) {
                SceneManager.peek().showDialog(new Dialog(null, StringTable.getString(3604491), -1, 4662));
            } else if (CurrencyTracker.isQueueEmpty()) {
                ObjectList list = new ObjectList();
                // Every recipe item is offered, not only ones tied to this item; with no matching
                // recipe the list stays empty.
                if (matchingRecipe != null) {
                    for (int i = 0; i < serviceTable.recipeItems.length; i++) {
                        list.add(serviceTable.recipeItems[i]);
                    }
                }
                // An empty list opens a three-button dialog tagged with itemId through setMode;
                // otherwise the pet grid gets the list plus this card's item, variant, level and
                // fromSave.
                if (list.getSize() == 0) {
                    Dialog dialog = new Dialog(null, StringTable.getString(3342337));
                    dialog.addButton(1, 4678, 10);
                    dialog.addButton(2, 4677, 3);
                    dialog.addButton(3, 4662, 3);
                    dialog.setMode(itemId);
                    SceneManager.peek().showDialog(dialog);
                } else {
                    SceneManager.push(new PetGridScreen(list, itemId, variant, level, fromSave));
                }
            }
        }
        return result;
    }
}
