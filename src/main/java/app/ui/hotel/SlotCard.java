/*
 * Builds a card for one CropData entry: a rounded-size panel holding the entry's sprite, optional
 * collection markers and a badge. Overlays mark an unmet level requirement or a missing item, and
 * cost labels sit to the right when the entry is not active. Per-type tables give the sprite
 * scale, panel size and sprite anchor. On a press, the card applies an active entry to the
 * SortedListScreen beneath it and pops, explains why the entry is blocked, or opens a
 * HotelItemScreen. Base sizes are halved once when ServiceConfig.paused is set.
 */
package app.ui.hotel;

import static app.economy.ServiceConfig.serviceTable;

import app.animation.SpritePlayer;
import app.cooking.CropPlot;
import app.cooking.NetworkUtils;
import app.economy.MusicPlayer;
import app.economy.ServiceConfig;
import app.mathutil.StringTable;
import app.ui.Dialog;
import app.ui.SceneManager;
import app.ui.graphics.HudText;
import app.ui.widget3.HoverZone;
import app.ui.widget3.Panel;
import app.ui.widget3.SpriteButton;
import app.ui.widget3.TargetMarker;
import app.ui.widget3.Widget;
import app.webservice.CropData;
import app.economy.CurrencyTracker;

/**
 * Card widget showing an entry's sprite, badges and costs.
 */
public final class SlotCard extends Widget {
    private static int baseX = 110;
    private static int baseY = 200;
    private static int padding = 50;

    /**
     * Per-type tables indexed by typeIndex: this one becomes the sprite widget's scale, the next
     * two give the panel size before rounding, and the last two give the sprite anchor as
     * percentages of the panel.
     */
    private static int[] colorTints = new int[]{65536, 50000, 50000, 50000, 50000, 65536, 50000, 14000, 65536, 48000, 50000, 50000, 50000, 50000, 65536, 65536, 65536, 65536, 65536, 65536, 65536, 40000, 65536, 40000, 48000, 48000};
    private static int[] cardWidths = new int[]{128, 200, 140, 200, 200, 128, 200, 250, 128, 150, 128, 200, 200, 200, 128, 128, 128, 128, 200, 200, 200, 128, 128, 128, 150, 150};
    private static int[] cardHeights = new int[]{192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192};
    private static int[] iconXPercent = new int[]{50, 50, 50, 50, 55, 50, 65, 5, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50};
    private static int[] iconYPercent = new int[]{90, 90, 20, 90, 95, 90, 65, 50, 80, 95, 90, 90, 50, 40, 90, 90, 90, 90, 80, 50, 50, 95, 95, 95, 95, 95};
    /**
     * Lets applyScale halve baseX, baseY and padding only once per run.
     */
    private static boolean scaleApplied = false;

    /**
     * Compact cards skip the hover zone over the panel.
     */
    private boolean compact;
    protected CropData data;
    protected int typeIndex;
    protected int variantIndex;
    /**
     * Set when the entry's experience value exceeds the level derived from the profile's
     * experience; this adds an overlay and blocks opening the entry.
     */
    protected boolean needsRecharge;
    /**
     * Set when the entry names an item (itemId >= 0) that is not in serviceTable.ownedItems,
     * including when that array is null.
     */
    protected boolean isInaccessible;

    public SlotCard(int x, int y, CropData data, boolean compact) {
        // This reads padding before applyScale runs below, so the first card accounts for the
        // halving here.
        super(x, (!scaleApplied && ServiceConfig.paused ? padding / 2 : padding) / 5 + y);

        applyScale();

        setWidth(baseX);
        setHeight(baseY);
        this.compact = compact;

        this.data = data;
        // The indices are clamped only from above, to the last row of CropPlot.frameIdsA and the
        // last frame of that row.
        this.typeIndex = Math.min(data.type, CropPlot.frameIdsA.length - 1);
        this.variantIndex = Math.min(data.stage, CropPlot.frameIdsA[typeIndex].length - 1);
        needsRecharge = data.experience > CurrencyTracker.levelForExperience(serviceTable.profile.experience);

        int itemId = data.itemId;
        boolean found;
        if (itemId < 0) {
            found = true;
        } else {
            found = false;
            if (serviceTable.ownedItems != null) {
                for (int k = 0; k < serviceTable.ownedItems.length; k++) {
                    if (serviceTable.ownedItems[k] == itemId) {
                        found = true;
                        break;
                    }
                }
            }
        }
        this.isInaccessible = !found;

        // E.g. 140 gives 128, 250 gives 224, and 192 stays 192.
        int width = cardWidths[typeIndex] / 32 * 32; // round down to a multiple of 32
        int height = cardHeights[typeIndex] / 32 * 32;
        Panel panel = new Panel(1, 0, 0, width, height);
        setWidth(baseX + width);

        boolean active = NetworkUtils.activeCount(data) > 0;
        SpritePlayer sprite = new SpritePlayer(CropPlot.frameIdsA[typeIndex][variantIndex]);
        // The sprite is fitted to the panel with its origin at bottom center, then placed at the
        // table anchor: type 2 with a 128x192 panel sits at (64, 38).
        sprite.setTarget(width, height);
        sprite.setOrigin(width / 2, height);

        SpritePlayer markerA = new SpritePlayer((short) 15301);
        SpritePlayer markerB = new SpritePlayer((short) 15302);

        if (!this.compact) {
            HoverZone hover = new HoverZone(0, 0, width, height);
            hover.setPressedColor(1, 1);
            panel.addChild(hover);
        }

        int offsetX = iconXPercent[typeIndex] * width / 100;
        int offsetY = iconYPercent[typeIndex] * height / 100;
        TargetMarker iconA = new TargetMarker(markerA, width / 2, height / 2, false);
        TargetMarker iconB = new TargetMarker(markerB, width / 2, height / 2, false);
        Widget spriteWidget = new TargetMarker(sprite, offsetX, offsetY, false);
        spriteWidget.scale = colorTints[typeIndex];

        // Needs an active entry whose item is owned; iconA is then added before the sprite and
        // iconB after it, placing them on either side of it in child order.
        boolean inCollection = false;
        if (active) {
            for (int j = 0; j < serviceTable.ownedItems.length && !inCollection; j++) {
                if (serviceTable.ownedItems[j] == data.itemId) {
                    inCollection = true;
                }
            }
        }

        if (inCollection) {
            panel.addChild(iconA);
        }
        panel.addChild(spriteWidget);
        if (inCollection) {
            panel.addChild(iconB);
        }

        // Badge 2 is drawn only for an active entry or one with no gold or ruby cost; any other
        // value falls back to the badge-1 sprite when hasBonus is set.
        switch (data.badge) {
            case 1:
                panel.addChild(new TargetMarker(new SpritePlayer((short) 14568), width, height, false));
                break;
            case 2:
                if (active || !(data.gold > 0 || data.rubies > 0)) {
                    panel.addChild(new TargetMarker(new SpritePlayer((short) 14569), width, height, false));
                }
                break;
            case 3:
                panel.addChild(new TargetMarker(new SpritePlayer((short) 14570), width, height, false));
                break;
            case 4:
                panel.addChild(new TargetMarker(new SpritePlayer((short) 14571), width, height, false));
                break;
            default:
                if (data.hasBonus) {
                    panel.addChild(new TargetMarker(new SpritePlayer((short) 14568), width, height, false));
                }
                break;
        }

        if (needsRecharge) {
            panel.addChild(new Panel(1, 0, 0, width, height));
            HudText.drawNumber(panel, width / 2, height - 56, 4711, data.experience);
        }

        if (isInaccessible) {
            panel.addChild(new Panel(1, 0, 0, width, height));
            // Height is lowered by 80 only to place the sprite above the panel bottom; nothing
            // below reads it.
            height -= 80;
            panel.addChild(new SpriteButton(4708, width / 2, height));
        }

        addChild(panel);

        // Labels are spaced by padding / 10, which is 5 normally or 2 after halving. With a gold
        // cost and padding 50, the gold label sits at 5, the bonus number at 60, and the ruby and
        // sapphire labels at 115; without a gold cost they start at 5.
        int gap = padding / 10;
        int labelY;
        if (data.gold > 0 && !active) {
            HudText.drawLabel(this, width + gap, gap, 4603, data.gold);
            int yRow = padding + gap + gap;
            HudText.drawNumber(this, width + gap, yRow, 4606, (int) data.bonusValue);
            labelY = yRow + (padding + gap);
        } else {
            labelY = gap;
        }
        if (data.rubies > 0 && !active) {
            HudText.drawLabel(this, width + gap, labelY, 4602, data.rubies);
        }
        if (data.sapphires > 0 && !active) {
            HudText.drawLabel(this, width + gap, labelY, 4601, data.sapphires);
        }
    }

    /**
     * Same rounding as the constructor, without scaling, so callers can size layouts per type
     * before building cards.
     */
    public static int cardWidthFor(int typeIndex) {
        return cardWidths[typeIndex] / 32 * 32;
    }

    /**
     * The base sizes are scaled on first use, so values match those the cards use.
     */
    public static int getBaseX() {
        applyScale();
        return baseX;
    }

    public static int getBaseY() {
        applyScale();
        return baseY;
    }

    private static void applyScale() {
        if (!scaleApplied) {
            scaleApplied = true;
            if (ServiceConfig.paused) {
                baseX /= 2;
                baseY /= 2;
                padding /= 2;
            }
        }
    }

    @Override
    public final int update() {
        int result = super.update();
        if (result == 1) {
            // The top scene must be the SortedListScreen that shows this card; the cast fails
            // otherwise.
            SortedListScreen list = (SortedListScreen) SceneManager.peek();
            // Active entries are taken and applied at once, then this scene is popped. For
            // inactive ones the level dialog comes first; a missing item then plays a track and
            // builds its message from two strings, the second at id 3538946 + itemId. Only an
            // unblocked entry opens HotelItemScreen.
            if (NetworkUtils.activeCount(data) > 0) {
                list.applyEntry(NetworkUtils.takeEntry(data), true);
                SceneManager.pop();
            } else {
                if (needsRecharge) {
                    SceneManager.peek().showDialog(new Dialog(null, StringTable.getString(2424834), 4661, -1));
                } else if (isInaccessible) {
                    MusicPlayer.switchTrack(28, 0, true, true);
                    MusicPlayer.rewind();
                    String prefix = StringTable.getString(2424838) + StringTable.getString(3538946 + data.itemId);
                    String text = prefix + ".";
                    SceneManager.peek().showDialog(new Dialog(null, text, 4661, -1));
                } else {
                    SceneManager.push(new HotelItemScreen(data, list));
                }
            }
        }
        return result;
    }
}
