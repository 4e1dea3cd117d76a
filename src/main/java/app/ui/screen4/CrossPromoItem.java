/*
 * Builds one fixed-size row for a list of promoted apps from a ProfileInfo: a background card, the
 * app image, a title and a description label, and a rating sprite, all inside one AlignedTile. The
 * sizes are shared statics that initSizes halves once when ServerConfig.tutorialDone is set, so
 * the constructor and getItemHeight both call it before reading them. When the inherited input
 * handling returns 0xFF, the value passed to setColor on the background and image cards,
 * handleInput opens the promo's title as a URL and logs an event.
 */
package app.ui.screen4;

import app.core.state.Base64Decoder;
import app.core.state.CurrencyLedger;
import app.core.state.ServerConfig;
import app.game.soap.ProfileInfo;
import app.graphics.Effects;
import app.graphics.TextureCache;
import app.net.UrlLauncher;
import app.ui.widget2.AlignedTile;
import app.ui.widget2.AnimatedCard;
import app.ui.widget2.LabelButton;
import app.ui.widget2.Widget;

public final class CrossPromoItem extends Widget {
    /**
     * Full-scale sizes; initSizes halves them in place at most once, so 640x96 becomes 320x48.
     */
    private static int itemWidth = 640;
    private static int itemHeight = 96;

    /**
     * Also halved by initSizes; labelGap is not scaled there.
     */
    public static int margin = 16;
    public static int labelGap = 15;
    private static boolean sizesInitialized = false;

    private ProfileInfo promo;
    public int index = 0;
    public boolean promoted;
    private PinEntryScreen imageLoader;

    public CrossPromoItem(int x, int y, ProfileInfo promoInfo, int idx) {
        super(0, y);
        this.promo = promoInfo;
        promoted = false;
        this.imageLoader = null;
        initSizes();
        setWidth(itemWidth);
        setHeight(itemHeight);
        AlignedTile container = new AlignedTile(1, 0, 0, itemWidth, itemHeight);
        // startX begins at the background card's centre, half the row height, then moves 111 right
        // to the image centre: 48 then 159 at full size.
        int startX = itemHeight / 2;
        AnimatedCard background = new AnimatedCard(false, 9375, -1,
                9375, -1, startX, itemHeight / 2);
        background.setColor(0x1, 0xFF);
        container.addChild(background);
        startX = startX + 111;
        int imageId = 9374;
        // A guild string longer than 4 characters is decoded from Base64 and loaded into slot 9382
        // + idx, so each row index gets its own texture; otherwise the shared image 9374 is used.
        if (promoInfo.guild.length() > 4) {
            imageId = 9382 + idx;
            Effects.prepare(imageId);
            TextureCache.load(imageId, Base64Decoder.decode(promoInfo.guild));
        }
        // Size is read after any load so the image is centred on startX and on the row's
        // mid-height using the texture actually in the slot.
        int imageWidth = Effects.getWidth(imageId);
        int imageHeight = Effects.getHeight(imageId);
        if (ServerConfig.tutorialDone) {
            imageWidth /= 2;
            imageHeight /= 2;
        }
        // cross promoted game image
        AnimatedCard appImage = new AnimatedCard(false, imageId, -1, imageId, -1,
                startX - imageWidth / 2, itemHeight / 2 - imageHeight / 2);
        if (ServerConfig.tutorialDone)
            appImage.opacity = 32768;
        appImage.setColor(0x1, 0xFF);
        container.addChild(appImage);
        // The text column starts 44 past the image centre and stops 111 short of the right edge:
        // at full size x = 203 and width = 640 - 314 = 326.
        int textStartX = startX + 44;
        int textWidth = itemWidth - (textStartX + 111);
        LabelButton titleLabel = new LabelButton(textStartX, 0, textWidth, itemHeight, 0, promoInfo.userName, 2);
        titleLabel.filled = false;
        titleLabel.bordered = false;
        container.addChild(titleLabel);
        // The description sits a third of the way down, below the title, and reuses the full row
        // height.
        LabelButton descLabel = new LabelButton(textStartX, itemHeight / 3, textWidth, itemHeight, 0,
                promoInfo.avatar, 2);
        descLabel.filled = false;
        descLabel.bordered = false;
        container.addChild(descLabel);
        // friends is added to a base sprite id to pick the rating image, placed 55 from the right
        // edge.
        int ratingSprite = 9376 + promoInfo.friends;
        AnimatedCard starsRating = new AnimatedCard(false, ratingSprite, -1, ratingSprite, -1,
                itemWidth - 55, itemHeight / 2);
        container.addChild(starsRating);
        addChild(container);

    }

    /**
     * Lets a screen stack rows before any row exists; it applies the one-time scaling first, so
     * the height matches built rows.
     */
    public static final int getItemHeight() {
        initSizes();
        return itemHeight;
    }

    private static void initSizes() {
        if (!sizesInitialized) {
            sizesInitialized = true;
            if (ServerConfig.tutorialDone) {
                itemWidth /= 2;
                itemHeight /= 2;
                margin /= 2;
            }
        }
    }

    @Override
    public final int handleInput() {
        // The input is returned unchanged, so the containing screen still sees 0xFF.
        int input = super.handleInput();
        switch (input) {
            case 0xFF:
                promoted = false;
                UrlLauncher.openUrl(promo.title);
                CurrencyLedger.logEventWithParam("Crosspromotion success", "Title",
                        promo.userName);
                break;
        }
        return input;
    }

}
