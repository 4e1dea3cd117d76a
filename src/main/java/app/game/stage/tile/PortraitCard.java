/*
 * Builds a clickable card for one shop definition: a picture chosen by type and variant, with its
 * costs and a percentage on the left. Its bonus values appear on the right only while the player
 * owns none of that shop. Sizes and placements come from 7-entry tables indexed by typeIndex,
 * halved once for the whole class at first use when the tutorial is done. Ownership is read once
 * for the layout and again on each click. On a click, an owned shop is selected on the upgrade
 * screen and every screen is popped; otherwise a locked card shows a popup and an open one pushes
 * a ZooShopItemScreen.
 */
package app.game.stage.tile;

import app.core.state.CurrencyLedger;
import app.core.state.MersenneRandom;
import app.core.state.ServerConfig;
import app.evtanex.StringTable;
import app.game.render.util.TextDrawer;
import app.game.soap.ShopDef;
import app.media.Sprite;
import app.screen.Popup;
import app.screen.ScreenManager;
import app.ui.widget2.AlignedTile;
import app.ui.widget2.ModelWidget;
import app.ui.widget2.SimpleButton;
import app.ui.widget2.Widget;
import app.zoo.build2.ShopUpgradeScreen;
import app.zoo.build2.ZooShopItemScreen;
import app.zoo.lot.Game;
import app.zoo.lot.ZooShopSprite;

/**
 * Card widget that shows a shop's picture with its costs; the bonus values are only shown while none is owned.
 * Cards above the player's level are overlaid with the required value and cannot be opened.
 */
public final class PortraitCard extends Widget {
    private static int baseWidth=110;
    private static int baseHeight=200;
    private static int padding=50;
    private static int[] capacities={
            65000,65000,65000,65000,65000,65000,65000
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
            40, 40, 40, 40, 40, 40, 40
    };
    /**
     * Set by the first of the constructor and the two getters; after that the base sizes stay as
     * they are.
     */
    private static boolean scaled=false;
    protected ShopDef info;
    protected int typeIndex;
    protected boolean highlighted;
    private int slot;
    private boolean hasNoFrame;

    /**
     * Box width rounded down to a multiple of 32; 192 is kept as is.
     */
    public static int sizeFor(int n){
        int dx=widths[n];
        dx=(dx/32)*32;
        return dx;
    }

    public static int getPortraitBaseWidth(){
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

    public static int getPortraitBaseHeight(){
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

    public PortraitCard(int x, int y, ShopDef data, boolean noFrame) {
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
        this.slot=data.slot;
        this.hasNoFrame=noFrame;
        info=data;
        typeIndex=data.typeIndex;
        // Locked when unlockScore is above the level computed from the total score.
        highlighted= data.unlockScore > CurrencyLedger.getLevelForScore(Game.GameData.scores.total);
        int dx=widths[typeIndex];
        dx=(dx/32)*32;
        int dy=heights[typeIndex];
        dy=(dy/32)*32;
        AlignedTile masked = new AlignedTile(1, 0, 0, dx, dy);
        // The card width is base plus box, 110+192 = 302 before halving.
        setWidth(baseWidth+dx);
        // Taken once at construction, so the layout does not follow later changes in the count;
        // update() checks it again.
        boolean owned=Game.countOwned(data)>0;
        Sprite pic=new Sprite(ZooShopSprite.spriteIds[data.typeIndex][data.variant]);
        pic.setTarget(dx, dy);
        pic.setCurrentPosition(dx/2,dy);
        pic.setAnimationSpeed(MersenneRandom.nextRange(0,1000));
        if(!hasNoFrame) {
            SimpleButton sb = new SimpleButton(0, 0, dx, dy);
            sb.setColor(1, 1);
            masked.addChild(sb);
        }
        // 50% of 192 is 96, and 40% of 320 is 128.
        ModelWidget picture = new ModelWidget(pic, xs[typeIndex]*dx/100, ys[typeIndex]*dy/100, false);
        picture.opacity=capacities[typeIndex];
        masked.addChild(picture);
        if(highlighted){
            AlignedTile overlay = new AlignedTile(1, 0, 0, dx, dy);
            masked.addChild(overlay);
            // The lock label sits at 138, 268 inside the 192×320 box.
            TextDrawer.drawPercentLabel(masked, dx-54, dy-52, 4709, data.unlockScore);
        }
        addChild(masked);

        // A tenth of padding here, 5 or 2, rather than the fifth the other cards use.
        int of=padding/10;
        // The first cost label sits 60% down the box (192 for 320). Each further positive cost
        // sits one step higher, so they do not overlap.
        int costY=dy*60/100;
        if(data.costA >0){
            TextDrawer.drawNumberLabel(this, of, costY, 4604, data.costA);
            // With padding 50 each step is 55, so the costs fall at 192, 137 and 82.
            costY-=padding+of;
        }
        if(data.costB >0){
            TextDrawer.drawNumberLabel(this, of, costY, 4605, data.costB);
            costY-=padding+of;
        }
        if(data.costC >0){
            TextDrawer.drawNumberLabel(this, of, costY, 4601, data.costC);
        }
        // The percent label is fixed at 80% of the box height, 256, whatever costs are shown.
        TextDrawer.drawPercentLabel(this, of, dy*80/100, 4630, data.percent);
        if(!owned){
            int cur=0;
            // Same right-column layout as the other cards: with padding 50 and of 5 the rows fall
            // at 5, 60 and 115, or start at 5 when bonusA is zero.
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
        }
    }

    @Override
    public final int update(){
        int n=super.update();
        if(n==1){
            // The cast runs on every click, so the top screen must be a ShopUpgradeScreen.
            ShopUpgradeScreen s=(ShopUpgradeScreen)ScreenManager.peek();
            if(Game.countOwned(info)>0){
                ShopUpgradeScreen.selectShop(info.slot);
                // After the shop is selected by its slot, the whole stack is emptied, not just
                // this card's screen.
                while (!ScreenManager.isEmpty()){
                    ScreenManager.pop();
                }
            }else{
                if(highlighted){
                    ScreenManager.peek().showPopup(new Popup(null, StringTable.getString(2424841), 4661, -1));
                }else{
                    ZooShopItemScreen zbs = new ZooShopItemScreen(info, s);
                    ScreenManager.push(zbs);
                }
            }
        }
        return n;
    }
}
