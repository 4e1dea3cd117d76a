/*
 * Builds a clickable card for one creature: a sprite tile on the left with glow, mood badge and
 * lock overlays, and a column of price labels on the right. Layout sizes are shared statics that
 * initStatics halves once when the tutorial is done. The per-kind tables give each sprite set its
 * tile size, placement and opacity. The constructor works out three states (lockedByLevel,
 * available and whether the creature is in the buffet), and both the drawing and update use them
 * to choose between the buffet entry, a popup or the hotel shop.
 */
package app.ui.screen4;

import app.cooking.view.BubbleSprite;
import app.cooking.view.BuffetManager;
import app.core.state.CurrencyLedger;
import app.core.state.GameState;
import app.core.state.MusicSequencer;
import app.evtanex.StringTable;
import app.game.render.util.TextDrawer;
import app.game.soap.CreatureData;
import app.media.Sprite;
import app.screen.Popup;
import app.ui.widget2.AlignedTile;
import app.ui.widget2.ImageButton;
import app.ui.widget2.ModelWidget;
import app.screen.ScreenManager;
import app.ui.widget2.SimpleButton;
import app.ui.widget2.Widget;

public final class PetCardPanel extends  Widget {

    /**
     * Base width of the price column; the constructor adds the tile width to it.
     */
    private static int cardWidth=110;
    private static int cardHeight=200;

    /**
     * Spacing unit for the price rows and the vertical offset, halved along with the card sizes.
     */
    private static int margin=50;

    /**
     * All five tables are indexed by setIndex, the clamped creature kind, and each holds 26
     * entries.
     */
    private static int[] scales=new int[] {65536, 50000, 50000, 50000, 50000, 65536, 50000, 14000, 65536, 48000, 50000, 50000, 50000, 50000, 65536, 65536, 65536, 65536, 65536, 65536, 65536, 40000, 65536, 40000, 48000, 48000};
    private static int[] widths=new int[]{128, 200, 140, 200, 200, 128, 200, 250, 128, 150, 128, 200, 200, 200, 128, 128, 128, 128, 200, 200, 200, 128, 128, 128, 150, 150};
    private static int[] heights=new int[]{192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192};
    /**
     * Pet anchor as a percentage of the tile width and height, e.g. 50 and 90 place it centred
     * near the bottom.
     */
    private static int[] xPercents=new int[]{50, 50, 50, 50, 55, 50, 65, 5, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50};
    private static int[] yPercents=new int[]{90, 90, 20, 90, 95, 90, 65, 50, 80, 95, 90, 90, 50, 40, 90, 90, 90, 90, 80, 50, 50, 95, 95, 95, 95, 95};

    private static boolean initialized=false;
    private boolean noFrame;
    protected CreatureData creature;
    protected int setIndex;
    protected int frameIndex;
    protected boolean lockedByLevel;
    protected boolean available;

    public PetCardPanel(int left, int top, CreatureData data, boolean withoutFrame) {
        // margin is read before initStatics runs below, so the first card accounts for the halving
        // here.
        super(left, (!initialized && GameState.tutorialDone ? margin/2 : margin)/5+top);
        // Must run before the sizes below are read, so that even the first card uses the halved
        // values.
        initStatics();
        setWidth(cardWidth) ;
        setHeight(cardHeight);
        noFrame = withoutFrame;
        creature = data;
        // Clamped so that a kind or variant past the end of the sprite tables reuses the last set
        // or frame instead of indexing out of range.
        setIndex = Math.min(data.kind, BubbleSprite.spriteFrames.length - 1);
        frameIndex = Math.min(data.variant, BubbleSprite.spriteFrames[setIndex].length - 1);

        // Locked when the creature's experience requirement exceeds the level derived from the
        // player's xp.
        this.lockedByLevel = creature.experience > CurrencyLedger.getLevelForXp(GameState.gameData.playerProfile.xp);
        int unlocked;
        // A negative petId counts as unlocked. Otherwise the id must appear in unlockedIds, and a
        // null list means it was not found.
        if (creature.petId < 0) {
            unlocked = 1;
        } else if (GameState.gameData.unlockedIds == null) {
            unlocked = 0;
        } else {
            int i;
            for(i = 0; i < GameState.gameData.unlockedIds.length && GameState.gameData.unlockedIds[i] != creature.petId; ++i) {
            }

            if (i == GameState.gameData.unlockedIds.length) {
                unlocked = 0;
            } else {
                unlocked = 1;
            }
        }

        // available is true only when the id was not found, so it marks pets missing from
        // unlockedIds.
        this.available = unlocked == 0;



         // Rounded down to a multiple of 32, e.g. 200 becomes 192, 140 becomes 128 and 250 becomes
         // 224; the heights stay 192.
         int tileWidth = widths[setIndex] / 32 * 32;
        int tileHeight = heights[setIndex] / 32 * 32;

      AlignedTile alignedTile = new AlignedTile(1, 0, 0,tileWidth,tileHeight);
      // The card spans the tile plus the price column, e.g. 192 + 110 = 302 before halving.
      setWidth(cardWidth+tileWidth);


        boolean inBuffet= BuffetManager.countOf(this.creature) > 0;
        Sprite sprite = new Sprite(BubbleSprite.spriteFrames[setIndex][frameIndex]);
        sprite.setTarget(tileWidth, tileHeight);
        // The sprite is scaled to the tile and anchored at its bottom centre.
        sprite.setCurrentPosition(tileWidth / 2, tileHeight);
        Sprite glowBack = new Sprite((short)15301);
        Sprite glowFront = new Sprite((short)15302);

        if (!this.noFrame) {
            SimpleButton frameButton = new SimpleButton(0, 0, tileWidth, tileHeight);
            frameButton.setColor(1, 1);
            alignedTile.addChild(frameButton);
        }

        // For set 7 with a 224 by 192 tile, the 5% and 50% entries give x 11 and y 96.
        int petX = xPercents[setIndex] * tileWidth / 100;
        int petY = yPercents[setIndex] * tileHeight / 100;
        ModelWidget backWidget = new ModelWidget(glowBack, tileWidth / 2, tileHeight / 2, false);
        ModelWidget frontWidget = new ModelWidget(glowFront, tileWidth / 2, tileHeight / 2, false);
        Widget petWidget = new ModelWidget(sprite, petX, petY, false);
        petWidget.opacity = this.scales[setIndex];
        boolean highlighted = false;
        // The glow shows only when the creature is both in the buffet and in unlockedIds; the loop
        // stops at the first match.
        if (inBuffet && GameState.gameData.unlockedIds != null) {
            for(int i = 0; i < GameState.gameData.unlockedIds.length && !highlighted; ++i) {
                if (GameState.gameData.unlockedIds[i] == this.creature.petId) {
                    highlighted = true;
                }
            }
        }

        // Child order sets the drawing order: back glow first, then the pet, then the front glow
        // on top.
        if (highlighted) {
            alignedTile.addChild(backWidget);
        }

        alignedTile.addChild(petWidget);
        if (highlighted) {
            alignedTile.addChild(frontWidget);
        }

        switch(this.creature.mood) {
            case 1:
                alignedTile.addChild(new ModelWidget(new Sprite((short)14568), tileWidth, tileHeight, false));
                break;
            case 2:
                // Mood 2 hides its badge for a creature outside the buffet that still has a coin
                // or gem price.
                if (!inBuffet && (this.creature.coins > 0 || this.creature.gems > 0)) {
                    break;
                }

                alignedTile.addChild(new ModelWidget(new Sprite((short)14569), tileWidth, tileHeight, false));
                break;
            case 3:
                alignedTile.addChild(new ModelWidget(new Sprite((short)14570), tileWidth, tileHeight, false));
                break;
            case 4:
                alignedTile.addChild(new ModelWidget(new Sprite((short)14571), tileWidth, tileHeight, false));
                break;
            default:
                // Any other mood shows the mood 1 badge, but only when the creature is flagged.
                if ( this.creature.flagged) {
                    alignedTile.addChild(new ModelWidget(new Sprite((short)14568), tileWidth, tileHeight, false));
                }
        }

        // A level lock adds a shaded overlay and shows the required experience 56 pixels above the
        // tile bottom.
        if (this.lockedByLevel) {
            alignedTile.addChild(new AlignedTile(1, 0, 0,tileWidth,tileHeight));
            TextDrawer.drawNumberLabelAt(alignedTile, tileWidth/2, tileHeight-56, 4711, this.creature.experience);
        }

        if (this.available) {
            alignedTile.addChild(new AlignedTile(1, 0, 0,tileWidth,tileHeight));
            // Lowering tileHeight only places the button 80 pixels above the bottom; nothing after
            // this uses it for the tile.
            tileHeight=tileHeight-80;
            alignedTile.addChild(new ImageButton(4708, tileWidth/2, tileHeight));
        }
        addChild(alignedTile);



        // Rows use inset = margin / 10, e.g. 5 for a margin of 50, or 2 once the margin is halved
        // to 25.
        int inset=margin/10;

                int rowY;
           // Prices are skipped for creatures already in the buffet. With margin 50 the coin row
           // sits at y 5, the timestamp row at 60 and the next row at 115; without a coin price,
           // rows start at 5.
           if (creature.coins > 0 && !inBuffet) {
                TextDrawer.drawNumberLabel(this, tileWidth+inset, inset, 4603, creature.coins);
                rowY = margin + inset+inset;


                TextDrawer.drawNumberLabelAt(this, tileWidth+inset,rowY, 4606, (int) creature.timestamp);
                rowY = rowY + margin + inset;

            } else {
                rowY=inset;
            }

            if (creature.gems > 0 && !inBuffet) {
                TextDrawer.drawNumberLabel(this, tileWidth+inset, rowY, 4602, creature.gems);
                rowY = rowY + margin + inset;
            }

            if (creature.stars > 0 && !inBuffet) {
                TextDrawer.drawNumberLabel(this, tileWidth+inset, rowY, 4601, creature.stars);
            }

    }
    /**
     * Uses the same rounding as the constructor's tile width, but kind must already be a valid
     * table index because it is not clamped here.
     */
    public static int widthFor(int kind) {
        return widths[kind] / 32 * 32;
    }



    /**
     * Calling initStatics here means callers laying out a list get the halved size even before any
     * card exists.
     */
    public static  int getCardWidth() {
        initStatics();
        return cardWidth;
    }

    public static  int getCardHeight() {
        initStatics();
        return cardHeight;
    }

    /**
     * The body runs only once, so later calls cannot halve the sizes again.
     */
    private static void initStatics() {
        if (!initialized) {
            initialized = true;
            if (GameState.tutorialDone) {
                cardWidth /= 2;
                cardHeight /= 2;
                margin /= 2;
            }

        }
    }

    @Override
    public final int update() {
        int result = super.update();
        // On a result of 1 the top screen is cast to RankingScreen, so this panel must sit on one.
        if (result == 1) {
            RankingScreen ranking = (RankingScreen)ScreenManager.peek();
            // Checks run in order: buffet entry, level lock, available, then the hotel shop. A
            // creature in the buffet shows its entry, and then the top screen is popped.
            if (BuffetManager.countOf(this.creature) > 0) {
                ranking.showEntry(BuffetManager.entryFor(this.creature), true);
                ScreenManager.pop();
            } else if (this.lockedByLevel) {
                ScreenManager.peek().showPopup(new Popup(null, StringTable.getString(2424834), 4661, -1));
            } else if (this.available) {
                MusicSequencer.switchTrack( 28, 0, true, true);
                MusicSequencer.stopMusic();
                // The name string key is 3538946 plus petId, so pet ids map onto consecutive
                // string keys.
                String message = StringTable.getString(2424838) + StringTable.getString(3538946 + this.creature.petId);
                message = message + ".";
                ScreenManager.peek().showPopup(new Popup(null, message, 4661, -1));
            } else {
                ScreenManager.push(new HotelShopScreen(this.creature, ranking));
            }
        }

        return result;
    }
}
