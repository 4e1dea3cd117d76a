/*
 * Builds a clickable card for one creature Item: an image area with sprite, orb, banner and lock
 * overlays, and a cost column to its right. The constructor derives type and variant indices, a
 * level lock, reward ownership and inventory presence from the Item and the shared
 * ServiceConfig.dataSet, then builds child widgets from them. update re-checks inventory but
 * reuses the stored lock flags. Static sizes are halved once when ServiceConfig.pendingSync is set
 * at first use.
 */
package app.ui.screen2;

import app.currency.tracking.CurrencyTracker;
import app.currency.tracking.MusicPlayer;
import app.currency.tracking.ServiceConfig;
import app.game.battle.EventLog;
import app.game.battle.ItemSprite;
import app.ellatec.soap.Item;
import app.sprite.AnimatedActor;
import app.ui.draw.TextDraw;
import app.ui.screen.Dialog;
import app.ui.screen.ScreenManager;
import app.ui.widget.Icon;
import app.ui.widget.ObjectSprite;
import app.ui.widget.Panel;
import app.ui.widget.SimpleButton;
import app.ui.widget.Widget;
import app.util.StringTable;

public final class CreatureCardPanel extends Widget {

    private static int baseWidth = 110;
    private static int baseHeight = 200;
    private static int margin = 50;
    /**
     * Per-type tables of 26 entries indexed by typeIndex: sprite scale values, image sizes, and
     * the sprite anchor as percentages of the rounded image size.
     */
    private static int[] alphaTable = {
            0x10000, 0xC350, 0xC350, 0xC350, 0xC350, 0x10000, 0xC350, 0x36B0,
            0x10000, 0xBB80, 0xC350, 0xC350, 0xC350, 0xC350, 0x10000, 0x10000,
            0x10000, 0x10000, 0x10000, 0x10000, 0x10000, 0x9C40, 0x10000, 0x9C40,
            0xBB80, 0xBB80
    };
    private static int[] imageWidths = {
            64, 100, 70, 100, 100, 64, 100, 125,
            64, 75, 64, 100, 100, 100, 64, 64,
            64, 64, 100, 100, 100, 64, 64, 64,
            75, 75
    };
    private static int[] imageHeights = {
            96, 96, 96, 96, 96, 96, 96, 96,
            96, 96, 96, 96, 96, 96, 96, 96,
            96, 96, 96, 96, 96, 96, 96, 96,
            96, 96
    };
    private static int[] offsetXPercents = {
            50, 50, 50, 50, 55, 50, 65, 5,
            50, 50, 50, 50, 50, 50, 50, 50,
            50, 50, 50, 50, 50, 50, 50, 50,
            50, 50
    };
    private static int[] offsetYPercents = {
            90, 90, 20, 90, 95, 90, 65, 50,
            80, 95, 90, 90, 50, 40, 90, 90,
            90, 90, 80, 50, 50, 95, 95, 95,
            95, 95
    };
    private static boolean scaled = false;

    private boolean compact;
    protected Item creature;
    protected int typeIndex;
    protected int variant;
    protected boolean isHurt;
    protected boolean isUnavailable;

    /**
     * Rounds down to a multiple of 16, as the constructor does: 70 gives 64 and 125 gives 112.
     * typeIdx is not clamped here.
     */
    public static int getImageWidth(int typeIdx) {
        return imageWidths[typeIdx] / 16 * 16;
    }

    public CreatureCardPanel(int posX, int posY, Item creature, boolean compact) {
        super(posX, margin / 5 + posY);
        initScale();
        setWidth(baseWidth);
        setHeight(baseHeight);
        this.compact = compact;
        this.creature = creature;
        // Type and feature ids are clamped to the last frame set of ItemSprite.primaryFrameIds;
        // negative ids are not clamped.
        typeIndex = Math.min(creature.typeId, ItemSprite.primaryFrameIds.length - 1);
        variant = Math.min(creature.featureId, ItemSprite.primaryFrameIds[typeIndex].length - 1);
        // Level lock applies when the star level exceeds the level derived from the player's
        // score.
        isHurt = creature.starLevel > CurrencyTracker.getLevelForXp(ServiceConfig.dataSet.playerScore);
        boolean owned = false;
        // A negative rewardIdToUnlock needs no reward; otherwise the id must be in
        // rewardedItemIds, and a null list means not owned.
        int idx = creature.rewardIdToUnlock;
        if (idx < 0) {
            owned = true;
        } else if (ServiceConfig.dataSet.rewardedItemIds != null) {
            for (int i = 0; i < ServiceConfig.dataSet.rewardedItemIds.length; i++) {
                if (ServiceConfig.dataSet.rewardedItemIds[i] == idx) {
                    owned = true;
                    break;
                }
            }
        }
        isUnavailable = !owned;
        // Both sides round down to multiples of 16, so a width of 100 makes the card 110 + 96 =
        // 206 wide.
        int imgW = imageWidths[typeIndex] / 16 * 16;
        int imgH = imageHeights[typeIndex] / 16 * 16;
        Panel bg = new Panel(1, 0, 0, imgW, imgH);
        setWidth(baseWidth + imgW);
        boolean hasInventory = EventLog.countMatchingEntries(creature) > 0;
        AnimatedActor sprite = new AnimatedActor(ItemSprite.primaryFrameIds[typeIndex][variant]);
        sprite.setTarget(imgW, imgH);
        sprite.setOrigin(imgW / 2, imgH);
        AnimatedActor orbBackActor = new AnimatedActor((short) 15301);
        AnimatedActor orbFrontActor = new AnimatedActor((short) 15302);
        if (!compact) {
            SimpleButton bgBox = new SimpleButton(0, 0, imgW, imgH);
            bgBox.setColor(1, 1);
            bg.addChild(bgBox);
        }
        // Integer anchor: type 7 gives 5 * 112 / 100 = 5 across and 50 * 96 / 100 = 48 down.
        int offX = offsetXPercents[typeIndex] * imgW / 100;
        int offY = offsetYPercents[typeIndex] * imgH / 100;
        ObjectSprite orbSprite = new ObjectSprite(orbBackActor, imgW / 2, imgH / 2, false);
        ObjectSprite orbSprite2 = new ObjectSprite(orbFrontActor, imgW / 2, imgH / 2, false);
        ObjectSprite creatureSprite = new ObjectSprite(sprite, offX, offY, false);
        creatureSprite.scale = alphaTable[typeIndex];
        boolean isEquipped = false;
        // Orbs need an inventory entry and rewardIdToUnlock in rewardedItemIds; they are added
        // around the creature sprite so it sits between them in child order.
        if (hasInventory) {
            for (int i = 0; i < ServiceConfig.dataSet.rewardedItemIds.length && !isEquipped; i++) {
                if (ServiceConfig.dataSet.rewardedItemIds[i] == creature.rewardIdToUnlock) {
                    isEquipped = true;
                }
            }
        }
        if (isEquipped) {
            bg.addChild(orbSprite);
        }
        bg.addChild(creatureSprite);
        if (isEquipped) {
            bg.addChild(orbSprite2);
        }
        // Banners 1, 3 and 4 always show; banner 2 shows only when in inventory or free of crowns
        // and rubies; other ids show the first banner only for new creatures.
        switch (creature.bannerId) {
            default:
                if (creature.isNew) {
                    bg.addChild(new ObjectSprite(new AnimatedActor((short) 14568), imgW, imgH, false));
                }
                break;
            case 1:
                bg.addChild(new ObjectSprite(new AnimatedActor((short) 14568), imgW, imgH, false));
                break;
            case 2:
                if (hasInventory || (creature.costCrown <= 0 && creature.costRuby <= 0)) {
                    bg.addChild(new ObjectSprite(new AnimatedActor((short) 14569), imgW, imgH, false));
                }
                break;
            case 3:
                bg.addChild(new ObjectSprite(new AnimatedActor((short) 14570), imgW, imgH, false));
                break;
            case 4:
                bg.addChild(new ObjectSprite(new AnimatedActor((short) 14571), imgW, imgH, false));
                break;
        }
        if (isHurt) {
            bg.addChild(new Panel(1, 0, 0, imgW, imgH));
            TextDraw.addIconValue(bg, imgW / 2, imgH - 30, 4711, creature.starLevel);
        }
        // The level-lock and unowned overlays are independent, so a card can carry both.
        if (isUnavailable) {
            bg.addChild(new Panel(1, 0, 0, imgW, imgH));
            int iconY = imgH - 42;
            bg.addChild(new Icon(4708, imgW / 2, iconY));
        }
        addChild(bg);
        // pad is margin / 10, which is 5 unhalved, and rows step by margin + pad. A crown cost
        // puts the build time at y 60 and the next row at 115; without one, the first row is at y
        // 5. Costs are skipped once the creature is in inventory.
        int pad = margin / 10;
        int row2Y;
        if (creature.costCrown > 0 && !hasInventory) {
            TextDraw.addIconCountToElement(this, pad + imgW, pad, 4603, creature.costCrown);
            row2Y = margin + pad + pad;
            TextDraw.addIconValue(this, pad + imgW, row2Y, 4606, (int) creature.buildTime);
            row2Y += margin + pad;
        } else {
            row2Y = pad;
        }
        if (creature.costRuby > 0 && !hasInventory) {
            TextDraw.addIconCountToElement(this, pad + imgW, row2Y, 4602, creature.costRuby);
            row2Y += margin + pad;
        }
        if (creature.costSapphire > 0 && !hasInventory) {
            TextDraw.addIconCountToElement(this, pad + imgW, row2Y, 4601, creature.costSapphire);
        }
    }

    /**
     * Halves the sizes only if pendingSync is set at the first call; later changes are ignored.
     */
    private static void initScale() {
        if (!scaled) {
            scaled = true;
            if (ServiceConfig.pendingSync) {
                baseWidth /= 2;
                baseHeight /= 2;
                margin /= 2;
            }
        }
    }

    public static int getBaseWidth() {
        initScale();
        return baseWidth;
    }

    public static int getBaseHeight() {
        initScale();
        return baseHeight;
    }

    /**
     * Acts on action 1 only and returns it unchanged; needs an ItemGridScreen on top. Order: an
     * inventory entry is opened and ScreenManager.pop called; else a dialog is shown for a level
     * lock or a missing reward; else HotelItemScreen is pushed.
     */
    @Override
    public final int update() {
        int action = super.update();
        if (action == 1) {
            ItemGridScreen gridScreen = (ItemGridScreen)ScreenManager.peek();
            // Re-checked so that entries changed since construction count.
            boolean hasInventory = EventLog.countMatchingEntries(creature) > 0;
            if (hasInventory) {
                gridScreen.openEntry(EventLog.removeMatchingEntry(creature), true);
                ScreenManager.pop();
            } else if (isHurt) {
                ScreenManager.peek().showDialog(new Dialog(null, StringTable.getString(2424834), 4661, -1));
            } else if (isUnavailable) {
                MusicPlayer.switchTrack(28, 0, true, true);
                MusicPlayer.stopAll();
                // The second string is taken at 3538946 + rewardIdToUnlock, one per reward id.
                String msg = StringTable.getString(2424838) + StringTable.getString(3538946 + creature.rewardIdToUnlock) + ".";
                ScreenManager.peek().showDialog(new Dialog(null, msg, 4661, -1));
            } else {
                ScreenManager.push(new HotelItemScreen(creature, gridScreen));
            }
        }
        return action;
    }
}
