/*
 * Builds a guest card with the guest's sprite, an optional pin marker, stat labels and a rating.
 * It marks the guest as VIP when the player's level, derived from profile experience, is below the
 * guest's required level. VIP cards get an overlay panel and the required level number. Sizes are
 * static, shared by every GuestCard and halved by the first constructor call when
 * ServiceConfig.paused is set. On a press, update shows an offline or VIP dialog or pushes a
 * GuestDetailScreen.
 */
package app.ui.hotel;

import app.animation.SpritePlayer;
import app.cooking.BetScene;
import app.cooking.NetworkUtils;
import app.economy.CurrencyTracker;
import app.economy.MersenneTwister;
import app.economy.ServiceConfig;
import app.mathutil.StringTable;
import app.ui.Dialog;
import app.ui.SceneManager;
import app.ui.graphics.HudText;
import app.ui.widget3.HoverZone;
import app.ui.widget3.Panel;
import app.ui.widget3.TargetMarker;
import app.ui.widget3.Widget;
import app.webservice.Guest;

public final class GuestCard extends Widget {

    /**
     * Kept apart from CompactGuestCard's sizes with their own scaled flag, so each class halves
     * its own values.
     */
    private static int cardWidth = 110;
    private static int cardHeight = 200;
    private static int pad = 50;
    private static short[] shortData = null;

    protected Guest guest;
    protected int guestType;
    protected boolean isVip;

    private boolean framed;
    /**
     * Per-type tables with 29 entries each, indexed by guest.typeId, so typeId must lie in 0..28.
     */
    private static int[] maxValues = {
        50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000,
        50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000
    };
    private static int[] widths = {
        192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192,
        192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192
    };

    private static int[] heights = {
        320, 320, 320, 320, 320, 320, 320, 320, 320, 320, 320, 320, 320, 320, 320, 320,
        320, 320, 320, 320, 320, 320, 320, 320, 320, 320, 320, 320, 320
    };

    private static int[] xPercents = {
        50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50,
        50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50
    };

    private static int[] yPercents = {
        70, 70, 70, 70, 70, 70, 70, 70, 70, 70, 70, 70, 70, 70, 70, 70,
        70, 70, 70, 70, 70, 70, 70, 70, 70, 70, 70, 70, 70
    };

    private static boolean scaled = false;

    public GuestCard(int x, int y, Guest guest, boolean compact, boolean inStock) {
        super(x, y);
        // One-shot scaling: the flag is set before the check, so paused is read only by the first
        // card; 110, 200 and 50 become 55, 100 and 25.
        if (!scaled) {
            scaled = true;
            if (ServiceConfig.paused) {
                cardWidth /= 2;
                cardHeight /= 2;
                pad /= 2;
            }
        }
        this.setWidth(cardWidth);
        this.setHeight(cardHeight);
        this.framed = true;
        this.guest = guest;
        this.guestType = this.guest.typeId;
        int level = CurrencyTracker.levelForExperience(ServiceConfig.serviceTable.profile.experience);
        // Strictly greater: with required level 5, a player at level 3 sees a VIP card and one at
        // level 5 does not.
        this.isVip = this.guest.requiredLevel > level;
        int imageWidth = widths[this.guestType] / 32 * 32;
        int imageHeight = heights[this.guestType] / 32 * 32;
        Panel panel = new Panel(1, 0, 0, imageWidth, imageHeight);
        this.setWidth(cardWidth + imageWidth);
        // Uses the normal tile for the type, where CompactGuestCard uses the first alternate tile.
        SpritePlayer spritePlayer = new SpritePlayer(BetScene.normalTiles[this.guestType]);
        spritePlayer.setTarget(imageWidth, imageHeight);
        spritePlayer.setOrigin(imageWidth / 2, imageHeight);
        spritePlayer.setOpacity(MersenneTwister.nextIntInRange(0, 1000));
        if (!this.framed) {
            HoverZone hoverZone = new HoverZone(0, 0, imageWidth, imageHeight);
            hoverZone.setPressedColor(1, 1);
            panel.addChild(hoverZone);
        }
        Widget marker = new TargetMarker(spritePlayer, xPercents[this.guestType] * imageWidth / 100, yPercents[this.guestType] * imageHeight / 100, false);
        marker.scale = maxValues[this.guestType];
        panel.addChild(marker);
        if (this.guest.pinned) {
            panel.addChild(new TargetMarker(new SpritePlayer((short)14568), imageWidth, imageHeight, false));
        }
        // The required level is drawn centred horizontally, 56 pixels above the image bottom, at y
        // = 264 for a 320-pixel image.
        if (this.isVip) {
            panel.addChild(new Panel(1, 0, 0, imageWidth, imageHeight));
            HudText.drawNumber(panel, imageWidth / 2, imageHeight - 56, 4711, this.guest.requiredLevel);
        }
        this.addChild(panel);
        int spacing = pad / 10;
        // Stat labels stack upward from 60%, one row (the 20% gap to the rating row) apart.
        int labelY = imageHeight * 60 / 100;
        // Each nonzero stat uses the current row and moves the next up by 20% of the image height;
        // a zero stat takes no row.
        if (this.guest.charm > 0) {
            HudText.drawLabel(this, spacing, labelY, 4601, this.guest.charm);
            labelY -= imageHeight * 20 / 100;
        }
        if (this.guest.agility > 0) {
            HudText.drawLabel(this, spacing, labelY, 4604, this.guest.agility);
            labelY -= imageHeight * 20 / 100;
        }
        if (this.guest.strength > 0) {
            HudText.drawLabel(this, spacing, labelY, 4605, this.guest.strength);
        }
        HudText.drawNumber(this, spacing, imageHeight * 80 / 100, 4630, (int)this.guest.rating);
    }

    @Override
    public final int update() {
        int event = super.update();
        // Offline is checked first; when stock is zero or less, VIP guests get a dialog and others
        // open the detail screen.
        if (event == 1) {
            boolean hired = this.guest.hired;
            int stock = NetworkUtils.stockOf(this.guest.typeId);
            if (NetworkUtils.isOffline()) {
                SceneManager.peek().showDialog(new Dialog(null, StringTable.getString(3276805), 4661, -1));
            } else if (stock <= 0) {
                // Requires the top scene to be a GuestListScreen; the cast throws
                // ClassCastException otherwise.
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
