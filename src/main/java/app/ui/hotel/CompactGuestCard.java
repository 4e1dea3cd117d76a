/*
 * Builds a card widget for one guest. It holds the guest's sprite and an optional pin marker, stat
 * labels down the left, and a rating number. On the right it shows either a button when the guest
 * is in stock or stacked cost labels. Sizes come from static fields shared by every card, which
 * applyScale halves once when ServiceConfig.paused is set. A press reported by update shows a
 * dialog or pushes a GuestDetailScreen.
 */
package app.ui.hotel;

import app.animation.SpritePlayer;
import app.cooking.BetScene;
import app.cooking.NetworkUtils;
import app.economy.MersenneTwister;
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
import app.webservice.Guest;

public final class CompactGuestCard extends Widget {

    /**
     * Shared by every card and by the static getters; applyScale may halve them once, so read them
     * only after it has run.
     */
    private static int cardWidth = 110;
    private static int cardHeight = 200;
    private static int pad = 50;

    protected Guest guest;
    protected int guestType;
    protected boolean isVip;

    private boolean compact;
    /**
     * Per-type tables indexed by guest.typeId, each holding 30 entries, so a typeId outside 0..29
     * throws ArrayIndexOutOfBoundsException here or in getWidthForType.
     */
    private static int[] maxValues = {
        50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000,
        50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000
    };
    private static int[] widths = {
        192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192,
        192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192
    };

    private static int[] heights = {
        320, 320, 320, 320, 320, 320, 320, 320, 320, 320, 320, 320, 320, 320, 320, 320,
        320, 320, 320, 320, 320, 320, 320, 320, 320, 320, 320, 320, 320, 320
    };

    private static int[] xPercents = {
        50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50,
        50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50
    };

    private static int[] yPercents = {
        70, 70, 70, 70, 70, 70, 70, 70, 70, 70, 70, 70, 70, 70, 70, 70,
        70, 70, 70, 70, 70, 70, 70, 70, 70, 70, 70, 70, 70, 70
    };

    private static boolean scaled = false;

    public CompactGuestCard(int x, int y, Guest guest, boolean compact, boolean inStock) {
        super(x, y);
        // Must come before the size reads below, or the first card built while paused would use
        // the unhalved 110 by 200 size.
        CompactGuestCard.applyScale();
        this.setWidth(cardWidth);
        this.setHeight(cardHeight);
        this.compact = compact;
        this.guest = guest;
        this.guestType = this.guest.typeId;
        this.isVip = false;
        // Integer division then multiplication rounds down to a multiple of 32: 192 and 320 stay
        // as they are, while 200 would become 192.
        int imageWidth = widths[this.guestType] / 32 * 32;
        int imageHeight = heights[this.guestType] / 32 * 32;
        Panel panel = new Panel(1, 0, 0, imageWidth, imageHeight);
        // Replaces the width set above with card plus image width, for example 110 + 192 = 302
        // unscaled.
        this.setWidth(cardWidth + imageWidth);
        SpritePlayer spritePlayer = new SpritePlayer(BetScene.alternateTiles[this.guestType][0]);
        spritePlayer.setTarget(imageWidth, imageHeight);
        spritePlayer.setOrigin(imageWidth / 2, imageHeight);
        spritePlayer.setOpacity(MersenneTwister.nextIntInRange(0, 1000));
        if (!this.compact) {
            HoverZone hoverZone = new HoverZone(0, 0, imageWidth, imageHeight);
            hoverZone.setPressedColor(1, 1);
            panel.addChild(hoverZone);
        }
        // The sprite is anchored at a percentage of the image: 50% of 192 gives x = 96 and 70% of
        // 320 gives y = 224.
        Widget marker = new TargetMarker(spritePlayer, xPercents[this.guestType] * imageWidth / 100, yPercents[this.guestType] * imageHeight / 100, false);
        marker.scale = maxValues[this.guestType];
        panel.addChild(marker);
        if (this.guest.pinned) {
            panel.addChild(new TargetMarker(new SpritePlayer((short)14568), imageWidth, imageHeight, false));
        }
        this.addChild(panel);
        int spacing = pad / 10;
        // stack the stat labels upwards so they stay clear of the rating below
        int statY = imageHeight * 60 / 100;
        // Each nonzero stat takes the current row and moves the next one up by 20%; with an image
        // height of 320 the rows fall at 192, 128 and 64, and a zero stat uses no row.
        if (this.guest.charm > 0) {
            HudText.drawLabel(this, spacing, statY, 4601, this.guest.charm);
            statY -= imageHeight * 20 / 100;
        }
        if (this.guest.agility > 0) {
            HudText.drawLabel(this, spacing, statY, 4604, this.guest.agility);
            statY -= imageHeight * 20 / 100;
        }
        if (this.guest.strength > 0) {
            HudText.drawLabel(this, spacing, statY, 4605, this.guest.strength);
        }
        HudText.drawNumber(this, spacing, imageHeight * 80 / 100, 4630, (int)this.guest.rating);
        if (inStock) {
            this.addChild(new SpriteButton(4678, imageWidth - spacing, spacing));
        } else {
            // stack the cost labels downwards from the top right corner
            int nextY;
            // Unscaled, spacing is 5 and pad 50, so a cost label sits at y = 5 and pushes the next
            // to 60, then 115; when cost is zero the next label starts at 5 instead.
            if (this.guest.cost > 0) {
                HudText.drawLabel(this, imageWidth - spacing, spacing, 4603, this.guest.cost);
                nextY = pad + spacing + spacing;
            } else {
                nextY = spacing;
            }
            if (this.guest.costB > 0) {
                HudText.drawLabel(this, imageWidth - spacing, nextY, 4602, this.guest.costB);
                nextY += pad + spacing;
            }
            if (this.guest.costC > 0) {
                HudText.drawLabel(this, imageWidth - spacing, nextY, 4601, this.guest.costC);
                nextY += pad + spacing;
            }
        }
    }

    /**
     * Uses the same rounding as the constructor and does not depend on the scaled sizes, so it
     * needs no applyScale call.
     */
    public static int getWidthForType(int type) {
        return widths[type] / 32 * 32;
    }

    /**
     * Calls applyScale itself so layout code can ask for sizes before any card has been built.
     */
    public static int getCardWidth() {
        CompactGuestCard.applyScale();
        return cardWidth;
    }

    public static int getCardHeight() {
        CompactGuestCard.applyScale();
        return cardHeight;
    }

    /**
     * The flag is set whether or not halving happens, so ServiceConfig.paused is read only on the
     * first call; unscaled 110, 200 and 50 become 55, 100 and 25.
     */
    private static void applyScale() {
        if (!scaled) {
            scaled = true;
            if (ServiceConfig.paused) {
                cardWidth /= 2;
                cardHeight /= 2;
                pad /= 2;
            }
        }
    }

    @Override
    public final int update() {
        int event = super.update();
        if (event == 1) {
            boolean hired = this.guest.hired;
            int stock = NetworkUtils.stockOf(this.guest.typeId);
            // Offline takes priority; when online and stock is above zero the press does nothing
            // here.
            if (NetworkUtils.isOffline()) {
                SceneManager.peek().showDialog(new Dialog(null, StringTable.getString(3276805), 4661, -1));
            } else if (stock <= 0) {
                // The cast requires the scene on top of the stack to be a GuestListScreen, which
                // is handed on to the detail screen.
                GuestListScreen listScreen = (GuestListScreen)SceneManager.peek();
                if (this.isVip) {
                    SceneManager.peek().showDialog(new Dialog(null, StringTable.getString(2490373), 4661, -1));
                } else {
                    SceneManager.push(new GuestDetailScreen(this.guest, listScreen));
                }
            }
        }
        return event;
    }
}
