/*
 * Builds a clickable card for one shop entry: an animated picture in a fixed-size box, with bonus
 * values and a percentage listed down its right side. Every size and placement comes from per-type
 * tables indexed by data.id, so id must be 0 to 6. Whichever runs first, the constructor or either
 * base-size getter, halves the shared base sizes once if the tutorial is done. When super.update()
 * returns 1, update() either shows a popup for a locked card or pushes a ShopBuildScreen.
 */
package app.game.stage.tile;

import app.core.state.CurrencyLedger;
import app.core.state.MersenneRandom;
import app.core.state.ServerConfig;
import app.evtanex.StringTable;
import app.game.render.util.TextDrawer;
import app.game.soap.ShopCosts;
import app.media.Sprite;
import app.screen.Popup;
import app.screen.ScreenManager;
import app.ui.widget2.AlignedTile;
import app.ui.widget2.ModelWidget;
import app.ui.widget2.SimpleButton;
import app.ui.widget2.Widget;
import app.zoo.build2.ShopBuildScreen;
import app.zoo.build2.ShopListScreen;
import app.zoo.lot.Game;

/**
 * Card widget that shows a shop's picture with its bonus values beside it.
 * Cards above the player's level are overlaid with the required value and cannot be opened.
 */
public final class LargeCard extends Widget {
    private static int baseWidth=110;
    private static int baseHeight=200;
    private static int padding=50;
    private static int[] capacities={
            42000,42000,42000,42000,42000,42000,42000
    };
    private static int[] widths={
            192, 192, 192, 192, 192, 192, 192
    };
    private static int[] heights={
            320, 320, 320, 320, 320, 320, 320
    };
    private static int[] xs={
            50, 50, 50, 50, 50, 50, 50
    };
    private static int[] ys={
            88, 88, 88, 88, 88, 88, 88
    };
    /**
     * Set by whichever of the constructor and the two getters runs first, so
     * ServerConfig.tutorialDone is read only once and the halving never repeats.
     */
    private static boolean scaled=false;
    protected ShopCosts info;
    protected int typeIndex, slot;
    protected boolean highlighted;
    private int kind;
    private boolean hasNoFrame;

    private short[] portraitIds={
            16163, 16164, 16165, 16166, 16167, 16168, 16172
    };

    /**
     * Rounds the type's width down to a multiple of 32, the same width the constructor gives the
     * box; 192 stays 192.
     */
    public static int sizeFor(int n){
        int dx=widths[n];
        dx=(dx/32)*32;
        return dx;
    }

    /**
     * Returns 110, or 55 if the tutorial was done at the class's first use; the height is 200 or
     * 100 and the padding 50 or 25.
     */
    public static int getLargeBaseWidth(){
        if(!scaled){
            scaled=true;
            if(ServerConfig.tutorialDone){
                baseWidth/=2;
                baseHeight/=2;
                padding/=2;
            }
        }
        return baseWidth;
    }

    public static int getLargeBaseHeight(){
        if(!scaled){
            scaled=true;
            if(ServerConfig.tutorialDone){
                baseWidth/=2;
                baseHeight/=2;
                padding/=2;
            }
        }
        return baseHeight;
    }

    public LargeCard(int x, int y, ShopCosts data, int slot, boolean noFrame) {
        super(x,y);
        if(!scaled){
            scaled=true;
            if(ServerConfig.tutorialDone){
                baseWidth/=2;
                baseHeight/=2;
                padding/=2;
            }
        }
        setWidth(baseWidth);
        setHeight(baseHeight);
        this.kind=data.id;
        this.hasNoFrame=noFrame;
        info=data;
        typeIndex=data.id;
        this.slot=slot;
        // The card is locked when its unlock value exceeds the level derived from the total score;
        // a locked card gets the overlay and cannot open the build screen.
        highlighted= data.unlockScore > CurrencyLedger.getLevelForScore(Game.GameData.scores.total);
        int dx=widths[typeIndex];
        dx=(dx/32)*32;
        int dy=heights[typeIndex];
        dy=(dy/32)*32;
        AlignedTile masked = new AlignedTile(1, 0, 0, dx, dy);
        // The card is the base width plus the picture box, e.g. 110+192 = 302 before halving.
        setWidth(baseWidth+dx);
        Sprite pic=new Sprite(portraitIds[typeIndex]);
        pic.setTarget(dx, dy);
        // Anchors the sprite at the bottom centre of the box: x 96, y 320 for a 192×320 box.
        pic.setCurrentPosition(dx/2,dy);
        pic.setAnimationSpeed(MersenneRandom.nextRange(0,1000));
        if(!hasNoFrame) {
            SimpleButton sb = new SimpleButton(0, 0, dx, dy);
            sb.setColor(1, 1);
            masked.addChild(sb);
        }
        // Offsets are percentages of the box: 50% of 192 is 96, and 88% of 320 is 281 after
        // integer division.
        ModelWidget picture = new ModelWidget(pic, xs[typeIndex]*dx/100, ys[typeIndex]*dy/100, false);
        picture.opacity=capacities[typeIndex];
        masked.addChild(picture);
        if(highlighted){
            AlignedTile overlay = new AlignedTile(1, 0, 0, dx, dy);
            masked.addChild(overlay);
            // The unlock label sits near the lower right, at 138, 268 in a 192×320 box.
            TextDrawer.drawPercentLabel(masked, dx-54, dy-52, 4709, data.unlockScore);
        }
        addChild(masked);

        // of is a fifth of padding, 10 or 5 once halved; cur is the next free y in the right
        // column.
        int cur=0, of=padding/5;

        // A first label at y=of reserves padding plus two gaps, so with padding 50 the rows fall
        // at 10, 70 and 130 and the percent at 190. With no bonusA, the next row starts at of
        // instead.
        if(data.bonusA >0){
            TextDrawer.drawNumberLabel(this, dx+of, of, 4603, data.bonusA);
            cur+=padding+of+of;
        }else{
            cur=of;
        }
        if(data.bonusB >0){
            TextDrawer.drawNumberLabel(this, dx+of, cur, 4602, data.bonusB);
            cur+=padding+of;
        }
        if(data.bonusC >0){
            TextDrawer.drawNumberLabel(this, dx+of, cur, 4601, data.bonusC);
            cur+=padding+of;
        }
        TextDrawer.drawPercentLabel(this, of+dx, cur, 4606, data.percent);
    }

    @Override
    public final int update(){
        int n=super.update();
        if(n==1){
            // The cast runs before the lock check, so the top screen must be a ShopListScreen on
            // every click; it becomes the parent of the build screen.
            ShopListScreen s= (ShopListScreen) ScreenManager.peek();
            if(highlighted){
                ScreenManager.peek().showPopup(new Popup(null, StringTable.getString(2424840), 4661, -1));
            }else{
                ShopBuildScreen zbs = new ShopBuildScreen(info, kind, s);
                ScreenManager.push(zbs);
            }
        }
        return n;
    }
}
