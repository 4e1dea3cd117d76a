/*
 * Builds a clickable card for one item id: a scaled icon box, a name label, a cost column and
 * decoration sprites chosen by data lookups. On click it checks funds and the action queue before
 * opening a pet list or a choice dialog. The constructor fills the stat fields and matchingRecipe
 * that update later reads, so their values are fixed at construction. Sizes are static and halved
 * once when ServiceConfig.pendingSync is set at first use.
 */
package app.ui.screen2;

import app.collections.ObjectList;
import app.currency.tracking.CurrencyTracker;
import app.currency.tracking.ServiceConfig;
import app.game.battle.HudSlot;
import app.ellatec.soap.PairRecord;
import app.ellatec.soap.TimedItemDetailRecord;
import app.render.TextLayout;
import app.render.TextureManager;
import app.sprite.AnimatedActor;
import app.ui.draw.TextDraw;
import app.ui.screen.Dialog;
import app.ui.screen.ScreenManager;
import app.ui.widget.Icon;
import app.ui.widget.ObjectSprite;
import app.ui.widget.Panel;
import app.ui.widget.SimpleButton;
import app.ui.widget.TextButton;
import app.ui.widget.Widget;
import app.util.StringTable;

public final class ItemDetailPanel extends Widget {

    private static int baseWidth = 110;
    private static int baseHeight = 200;
    private static int spacing = 50;
    private static boolean scaled = false;

    protected boolean showBorder = false;

    /**
     * Holds the last floorNrs record matching itemLevel and quality, or null when none matches.
     */
    TimedItemDetailRecord entry = null;

    private int category;
    private int itemId;
    private int itemLevel;
    private short quality;
    private boolean fromInventory;
    private boolean isSpecial;
    private int primaryStat;
    private int secondaryStat;
    private int tertiaryStat;
    private PairRecord matchingRecipe;

    public ItemDetailPanel(int posX, int posY, int itemId, int itemLevel, short quality, boolean fromInventory) {
        super(posX, posY);
        initScale();
        setWidth(baseWidth);
        setHeight(baseHeight);
        // Category is the featureId of the item row; a value of 2 adds the field and barn sprites
        // at the end.
        this.category = ServiceConfig.dataSet.items[itemId].featureId;
        this.itemId = itemId;
        this.itemLevel = itemLevel;
        this.quality = quality;
        this.fromInventory = fromInventory;
        // Special items skip the fund checks in update and, when from inventory, hide the cost
        // column.
        isSpecial = CurrencyTracker.hasUnclaimedLevel(itemId);
        // The image box is 40% of the item's sprite plus 16: a 200 by 100 sprite gives 96 by 56.
        int imgW = (int)(TextureManager.getWidth(HudSlot.spriteIdAt(this.itemId)) * 0.4F) + 16;
        int imgH = (int)(TextureManager.getHeight(HudSlot.spriteIdAt(this.itemId)) * 0.4F) + 16;
        Panel bg = new Panel(1, 0, 0, imgW, imgH);
        int w = bg.getWidth();
        int h = bg.getHeight();
        // Width uses the panel's own size, so the cost column starts to the right of it.
        setWidth(baseWidth + w);
        SimpleButton bgBox = new SimpleButton(0, 0, w, h);
        bgBox.setColor(1, 1);
        bg.addChild(bgBox);
        Icon icon = new Icon(HudSlot.spriteIdAt(this.itemId), 8, (int)(h * 0.075F), false);
        icon.scale = 26214;
        bg.addChild(icon);
        addChild(bg);
        // pad is spacing / 5, which is 10 unhalved.
        int pad = spacing / 5;
        // There is no break, so the last matching record wins.
        for (int i = 0; i < ServiceConfig.dataSet.floorNrs.length; i++) {
            if (ServiceConfig.dataSet.floorNrs[i].nr == this.itemLevel
                    && ServiceConfig.dataSet.floorNrs[i].buildingId == quality) {
                entry = ServiceConfig.dataSet.floorNrs[i];
            }
        }
        // Inventory items take their stats from the matched timed record. Others read the
        // building row indexed by quality (its replace cost).
        if (fromInventory) {
            primaryStat = entry.crownCost;
            secondaryStat = entry.rubyCost;
            tertiaryStat = entry.sapphireCost;
        } else {
            primaryStat = ServiceConfig.dataSet.buildings[quality].replaceCostCrown;
            secondaryStat = ServiceConfig.dataSet.buildings[quality].replaceCostRuby;
            tertiaryStat = ServiceConfig.dataSet.buildings[quality].replaceCostSapphire;
        }
        // Rows step by pad + 50, a fixed 50 that is not halved: with pad 10 the crown row is at y
        // 10, build time at 70 and the next row at 130. Build time needs a crown cost and a
        // matched record.
        if (!isSpecial || !fromInventory) {
            int row2Y;
            if (primaryStat > 0) {
                TextDraw.addTextToElement(this, pad + w, pad, 4603, "" + primaryStat);
                row2Y = pad + 50 + pad;
                if (entry != null && entry.buildTime > 0L) {
                    TextDraw.addTextToElement(this, pad + w, row2Y, 4606, "" + entry.buildTime);
                    row2Y += pad + 50;
                }
            } else {
                row2Y = pad;
            }
            if (secondaryStat > 0) {
                TextDraw.addTextToElement(this, pad + w, row2Y, 4602, "" + secondaryStat);
                row2Y += pad + 50;
            }
            if (tertiaryStat > 0) {
                TextDraw.addTextToElement(this, pad + w, row2Y, 4601, "" + tertiaryStat);
            }
        }
        // The name box is the image width minus both pads and three character widths tall; if
        // either is negative it falls back to the measured text width and one character width.
        int nameW = w - pad * 2;
        int nameH = TextDraw.getCharWidth(1) * 3;
        int iconSpriteId = pad + 16;
        String itemName = HudSlot.getText(this.itemId);
        int spriteOffX = TextureManager.getOffsetX(-1);
        int spriteOffY = TextureManager.getOffsetY(-1);
        if (nameW < 0 || nameH < 0) {
            nameW = TextLayout.measureWidth(itemName, 1);
            nameH = TextDraw.getCharWidth(1);
        }
        addChild(new Icon(-1, iconSpriteId, pad));
        TextButton label = new TextButton(iconSpriteId + spriteOffX, pad + spriteOffY, nameW, nameH, 0, itemName, 1);
        label.shadow = false;
        label.multiline = false;
        addChild(label);
        if (showBorder) {
            addChild(new Panel(1, 0, 0, w, h));
        }
        matchingRecipe = null;
        // The first petFloors pair with floorId equal to itemId adds three sprites at 1/5, 2/5 and
        // 3/5 of the card width and 2/3 of its height, and is kept for update.
        for (int i = 0; i < ServiceConfig.dataSet.petFloors.length; i++) {
            PairRecord pair = ServiceConfig.dataSet.petFloors[i];
            if (pair.floorId == this.itemId) {
                addChild(new ObjectSprite(new AnimatedActor((short) 14796), getWidth() / 5, getHeight() * 2 / 3));
                addChild(new ObjectSprite(new AnimatedActor((short) 14876), getWidth() * 2 / 5, getHeight() * 2 / 3));
                addChild(new ObjectSprite(new AnimatedActor((short) 14756), getWidth() * 3 / 5, getHeight() * 2 / 3));
                matchingRecipe = pair;
                break;
            }
        }
        // Positions are fractions of the final card size, e.g. 0.2 of a width of 206 truncates to
        // 41.
        if (category == 2) {
            int fw = getWidth();
            int fh = getHeight();
            ObjectSprite fieldBg = new ObjectSprite(new AnimatedActor((short) 15479), (int)(0.2F * fw), (int)(0.66F * fh));
            ObjectSprite fieldCut = new ObjectSprite(new AnimatedActor((short) 15481), (int)(0.4F * fw), (int)(0.66F * fh));
            ObjectSprite barn = new ObjectSprite(new AnimatedActor((short) 15598), (int)(fw * 0.65F), (int)(fh * 0.72F));
            fieldBg.scale = 49152;
            fieldCut.scale = 49152;
            addChild(fieldBg);
            addChild(fieldCut);
            addChild(barn);
        }
        if (isSpecial) {
            addChild(new ObjectSprite(new AnimatedActor((short) 14567), (int)(getWidth() * 0.787F), (int)(getHeight() * 0.785F)));
        }
    }

    /**
     * Halves only if pendingSync is set at the first call, independently of CreatureCardPanel's
     * flag.
     */
    private static void initScale() {
        if (!scaled) {
            scaled = true;
            if (ServiceConfig.pendingSync) {
                baseWidth /= 2;
                baseHeight /= 2;
                spacing /= 2;
            }
        }
    }

    /**
     * Calls initScale first so the sizes are right before any panel exists.
     */
    public static int getBaseWidth() {
        initScale();
        return baseWidth;
    }

    public static int getBaseHeight() {
        initScale();
        return baseHeight;
    }

    /**
     * Runs on action 1 and returns the action unchanged. Fund checks use the stored stats and are
     * skipped for special items: a crown or ruby shortfall gives one dialog, a sapphire shortfall
     * another. Otherwise it continues only when CurrencyTracker.isQueueEmpty returns true, and
     * does nothing while the queue is busy.
     */
    @Override
    public final int update() {
        int action = super.update();
        if (action == 1) {
            if (!isSpecial && (primaryStat > ServiceConfig.dataSet.currentCrowns || secondaryStat > ServiceConfig.dataSet.currentRubies)) {
                ScreenManager.peek().showDialog(new Dialog(null, StringTable.getString(1376257), -1, 4662));
            } else if (!isSpecial && tertiaryStat > ServiceConfig.dataSet.currentSapphires) {
                ScreenManager.peek().showDialog(new Dialog(null, StringTable.getString(3604491), -1, 4662));
            } else if (CurrencyTracker.isQueueEmpty()) {
                // Pets are collected only when a recipe matched, so hasCapacity is true only for a
                // matched recipe with a non-empty pets array. Otherwise a three-button dialog is
                // shown with the item id as its choice.
                ObjectList petIds = new ObjectList();
                if (matchingRecipe != null) {
                    for (int i = 0; i < ServiceConfig.dataSet.pets.length; i++) {
                        petIds.add(ServiceConfig.dataSet.pets[i]);
                    }
                }
                boolean hasCapacity = petIds.getSize() != 0;
                if (hasCapacity) {
                    ScreenManager.push(new PetListScreen3(petIds, itemId, itemLevel, quality, fromInventory));
                } else {
                    Dialog dlg = new Dialog(null, StringTable.getString(3342337));
                    dlg.addButton(1, 4678, 10);
                    dlg.addButton(2, 4677, 3);
                    dlg.addButton(3, 4662, 3);
                    dlg.setChoice(itemId);
                    ScreenManager.peek().showDialog(dlg);
                }
            }
        }
        return action;
    }
}
