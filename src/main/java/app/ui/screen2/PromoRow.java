/*
 * Builds one cross-promotion row once in its constructor and reacts to presses in update(). Sizes
 * are static and halved once on first use when ServiceConfig.pendingSync is set, as in ItemRow.
 * When the record's icon string is longer than 4 characters, it is Base64-decoded into sprite 9382
 * + slot, replacing that slot's earlier image; otherwise a fixed image is shown. Rows built in one
 * list therefore need distinct slots to keep their own images.
 */
package app.ui.screen2;

import app.currency.tracking.Base64Decoder;
import app.currency.tracking.CurrencyTracker;
import app.currency.tracking.ServiceConfig;
import app.ellatec.soap.ProfileRecord;
import app.net.http.UrlLauncher;
import app.render.TextureLoader;
import app.render.TextureManager;
import app.ui.widget.Panel;
import app.ui.widget.TextButton;
import app.ui.widget.TowerSprite;
import app.ui.widget.Widget;

/**
 * One promotion row: a checkbox, an image, title and description text, and a badge picked by promo.priceTier.
 */
public final class PromoRow extends Widget {
    private static int baseWidth;
    private static int baseHeight;
    public static int padding;
    public static int gap;
    /**
     * Guards initScale so the halving happens at most once.
     */
    private static boolean scaleApplied;
    public int slot;
    private ProfileRecord promo;
    public boolean checked;
    private CodeEntryScreen detailPanel;

    static {
        padding = 16;
        gap = 15;
        baseWidth = 640;
        baseHeight = 96;
        scaleApplied = false;
    }

    public PromoRow(int x, int y, ProfileRecord promo, int slot) {
        super(0, y);
        this.slot = 0;
        this.promo = promo;
        this.checked = false;
        this.detailPanel = null;
        // Must run before setWidth and setHeight so the row uses the halved size.
        initScale();
        setWidth(baseWidth);
        setHeight(baseHeight);
        Panel container = new Panel(1, 0, 0, baseWidth, baseHeight);
        // Centred in a square of baseHeight at the left edge: 48, 48 at full size.
        TowerSprite checkBox = new TowerSprite(false, 9375, -1, 9375, -1, baseHeight / 2, baseHeight / 2);
        checkBox.setColor(1, 255);
        container.addChild(checkBox);
        int imageId = 9374;
        // At full size the image centre is 48 + 56 = 104; the sprite is then offset by half its
        // measured width and height to centre it.
        int imageX = (baseHeight / 2) + 56;
        if (this.promo.icon.length() > 4) {
            int tmpId = 9382 + slot;
            // Releasing first frees the sprite left by an earlier row in the same slot before the
            // new image is stored.
            TextureManager.releaseSprite(tmpId);
            TextureLoader.storeSprite(tmpId, Base64Decoder.decode(this.promo.icon));
            imageId = tmpId;
        }
        int imageW = TextureManager.getWidth(imageId);
        int imageH = TextureManager.getHeight(imageId);
        // Measured sizes are halved and the sprite scale is set to 32768, half of 65536, so the
        // drawn image matches the halved offsets.
        if (ServiceConfig.pendingSync) {
            imageW /= 2;
            imageH /= 2;
        }
        TowerSprite iconImage = new TowerSprite(false, imageId, -1, imageId, -1, imageX - (imageW / 2), (baseHeight / 2) - (imageH / 2));
        if (ServiceConfig.pendingSync) {
            iconImage.scale = 32768;
        }
        iconImage.setColor(1, 255);
        container.addChild(iconImage);
        // At full size text starts at 126 and is 640 - (126 + 56) = 458 wide, leaving room for the
        // badge at 612.
        int textX = imageX + 22;
        int textW = baseWidth - (textX + 56);
        TextButton nameLabel = new TextButton(textX, 0, textW, baseHeight, 0, this.promo.title, 2);
        nameLabel.shadow = false;
        nameLabel.multiline = false;
        container.addChild(nameLabel);
        // The description starts a third of the row down, 32 at full size.
        TextButton descLabel = new TextButton(textX, baseHeight / 3, textW, baseHeight, 0, this.promo.description, 2);
        descLabel.shadow = false;
        descLabel.multiline = false;
        container.addChild(descLabel);
        // The badge sprite id is offset by priceTier, so priceTier must stay within the range of badge
        // sprites.
        int badgeId = 9376 + this.promo.priceTier;
        container.addChild(new TowerSprite(false, badgeId, -1, badgeId, -1, baseWidth - 28, baseHeight / 2));
        addChild(container);
    }

    private static void initScale() {
        if (!scaleApplied) {
            boolean halfScale;
            scaleApplied = true;
            if (ServiceConfig.pendingSync) {
                halfScale = true;
            } else {
                halfScale = false;
            }
            if (halfScale) {
                baseWidth /= 2;
                baseHeight /= 2;
                padding /= 2;
            }
        }
    }

    public static int getRowHeight() {
        initScale();
        return baseHeight;
    }

    @Override
    public final int update() {
        // The checkbox and the image both report 255. That value opens promo.url, logs the event
        // and is still passed on to the caller.
        int result = super.update();
        switch (result) {
            case 255:
                this.checked = false;
                UrlLauncher.openUrl(this.promo.url);
                CurrencyTracker.logEventWithParams("Crosspromotion success", "Title", this.promo.title);
                break;
            default:
                break;
        }
        return result;
    }
}
