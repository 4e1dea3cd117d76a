/*
 * Builds a clickable card for one animal attraction: an animated picture from the lot controller's
 * frame table, its costs and build time down the right side, and its payout time and the animal's
 * own costs stacked up the left from the bottom. Sizes and placements come from 20-entry tables
 * indexed by data.type. The costs on the left come from the catalog animal whose typeIndex matches
 * that type. As in the other cards, the first use of the class halves the shared base sizes once
 * when the tutorial is done. When super.update() returns 1, a locked card shows a popup and an
 * open one pushes a ZooAttractionBuildScreen.
 */
package app.game.stage.tile;

import app.core.state.CurrencyLedger;
import app.core.state.MersenneRandom;
import app.core.state.ServerConfig;
import app.evtanex.StringTable;
import app.game.render.util.TextDrawer;
import app.game.soap.AnimalType;
import app.game.soap.IntBlock7;
import app.media.Sprite;
import app.screen.Popup;
import app.screen.ScreenManager;
import app.ui.widget2.AlignedTile;
import app.ui.widget2.ModelWidget;
import app.ui.widget2.SimpleButton;
import app.ui.widget2.Widget;
import app.zoo.build2.ZooAttractionBuildScreen;
import app.zoo.build2.ZooLotSelectScreen;
import app.zoo.lot.Game;
import app.zoo.lot.ZooLotController;

/**
 * Card widget that shows an animal's animated picture with its bonus values beside and below it.
 * Cards above the player's level are overlaid with the required value and cannot be opened.
 */
public final class MediumCard extends Widget {
    private static int baseWidth=110;
    private static int baseHeight=200;
    private static int padding=50;
    /**
     * Tables are indexed by type, so type must be 0 to 19.
     */
    private static int[] capacities={
            32768,32768,32768,32768,32768,32768,32768,32768,32768,32768,
            32768,32768,32768,40000,56000,32768,32768,32768,32768,45000
    };
    private static int[] widths={
            210, 210, 210, 210, 210, 210, 210, 210, 210, 210,
            210, 210, 210, 210, 210, 210, 210, 210, 210, 210
    };
    private static int[] heights={
            320, 320, 320, 320, 320, 320, 320, 320, 320, 320,
            320, 320, 320, 320, 320, 320, 320, 320, 320, 320
    };
    private static int[] xs={
            40, 40, 40, 40, 40, 40, 40, 40, 40, 40,
            60, 60, 60, 40, 40, 60, 60, 40, 40, 40
    };
    private static int[] ys={
            55, 55, 55, 55, 55, 55, 55, 55, 55, 55,
            55, 55, 55, 55, 55, 55, 55, 55, 55, 55
    };
    /**
     * Shared by the constructor and both getters; only the first of them applies the halving, so
     * the base sizes then stay fixed.
     */
    private static boolean scaled=false;
    protected IntBlock7 info;
    protected int typeIndex, slot;
    protected boolean highlighted;
    private int kind2;
    private boolean hasNoFrame;

    /**
     * Width rounded down to a multiple of 32; 210 gives 192, so the table value itself is never
     * used as a width.
     */
    public static int sizeFor(int n){
        int dx=widths[n];
        dx=(dx/32)*32;
        return dx;
    }

    /**
     * Returns 110, or 55 if the tutorial was done when the class was first used.
     */
    public static int getMediumBaseWidth(){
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

    public static int getMediumBaseHeight(){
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

    public MediumCard(int x, int y, IntBlock7 data, int slot, boolean noFrame) {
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
        this.kind2=data.type;
        this.hasNoFrame=noFrame;
        info=data;
        typeIndex=data.type;
        this.slot=slot;
        // Locked when unlockLevel exceeds the level computed from the total score.
        highlighted= data.unlockLevel > CurrencyLedger.getLevelForScore(Game.GameData.scores.total);
        int dx=widths[typeIndex];
        // 210/32 is 6, so every box is 192 wide; 320 divides evenly and stays the height.
        dx=(dx/32)*32;
        int dy=heights[typeIndex];
        dy=(dy/32)*32;
        AlignedTile masked = new AlignedTile(1, 0, 0, dx, dy);
        setWidth(baseWidth+dx);
        // Always the first frame of the first variant for this type.
        Sprite pic=new Sprite(ZooLotController.spriteFrames[typeIndex][0][0]);
        pic.setTarget(dx, dy);
        pic.setCurrentPosition(dx/2,dy);
        pic.setAnimationSpeed(MersenneRandom.nextRange(0,1000));
        if(!hasNoFrame) {
            SimpleButton sb = new SimpleButton(0, 0, dx, dy);
            sb.setColor(1, 1);
            masked.addChild(sb);
        }
        // xs gives 40% (76) or 60% (115) of the 192 width; ys gives 55% of 320, which is 176.
        ModelWidget picture = new ModelWidget(pic, xs[typeIndex]*dx/100, ys[typeIndex]*dy/100, false);
        // Most types use 32768; types 13, 14 and 19 have their own values.
        picture.opacity=capacities[typeIndex];
        masked.addChild(picture);
        if(highlighted){
            AlignedTile overlay = new AlignedTile(1, 0, 0, dx, dy);
            masked.addChild(overlay);
            TextDrawer.drawPercentLabel(masked, dx-54, dy-52, 4709, data.unlockLevel);
        }
        addChild(masked);

        AnimalType animal=null;
        // The catalog must hold an animal whose typeIndex equals type. If none matches, animal
        // stays null and the cost labels below dereference it.
        for(int i=0; i< Game.Catalog.animals.length; i++){
            // Linear scan; the first animal with a matching typeIndex wins, and any later
            // duplicate is ignored.
            AnimalType candidate= Game.Catalog.animals[i];
            if(candidate.typeIndex==data.type){
                animal= Game.Catalog.animals[i];
                break;
            }
        }

        // of is padding/5, so 10 or 5. With padding 50 the right column's rows fall at 10, 70 and
        // 130 and the build time at 190, or the rows start at 10 when crownCost is zero.
        int cur=0, of=padding/5;

        if(data.crownCost >0){
            TextDrawer.drawNumberLabel(this, dx+of, of, 4603, data.crownCost);
            cur+=padding+of+of;
        }else{
            cur=of;
        }
        if(data.rubyCost >0){
            TextDrawer.drawNumberLabel(this, dx+of, cur, 4602, data.rubyCost);
            cur+=padding+of;
        }
        if(data.sapphireCost >0){
            TextDrawer.drawNumberLabel(this, dx+of, cur, 4601, data.sapphireCost);
            cur+=padding+of;
        }
        TextDrawer.drawPercentLabel(this, dx+of, cur, 4606, data.buildTime);
        // The left column builds upward from the bottom. payoutTime always takes the lowest spot,
        // and the costs go above it.
        cur=dy-(padding+of);
        // With padding 50 this is 320-60 = 260; the costs then fall at 200, 140 and 80, and a zero
        // cost leaves no gap.
        TextDrawer.drawPercentLabel(this, of, cur, 4630, data.payoutTime);
        cur-=(padding+of);
        if(animal.costA >0){
            TextDrawer.drawNumberLabel(this, of, cur, 4605, animal.costA);
            cur-=(padding+of);
        }
        if(animal.costB >0){
            TextDrawer.drawNumberLabel(this, of, cur, 4604, animal.costB);
            cur-=(padding+of);
        }
        if(animal.costC >0){
            TextDrawer.drawNumberLabel(this, of, cur, 4601, animal.costC);
            cur-=(padding);
        }
    }

    @Override
    public final int update(){
        int n=super.update();
        if(n==1){
            // The cast runs before the lock check, so the top screen must be a ZooLotSelectScreen
            // on every click; it is handed to the build screen.
            ZooLotSelectScreen s= (ZooLotSelectScreen) ScreenManager.peek();
            if(highlighted){
                ScreenManager.peek().showPopup(new Popup(null, StringTable.getString(2424837), 4661, -1));
            }else{
                ZooAttractionBuildScreen zbs = new ZooAttractionBuildScreen(info, kind2, s);
                ScreenManager.push(zbs);
            }
        }
        return n;
    }
}
