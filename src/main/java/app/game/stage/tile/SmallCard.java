/*
 * Builds a card for one animal type: the animated picture of a variant in a 320×224 box, bonus
 * values and a percentage on the right, and up to three costs stacked up the left from the bottom.
 * Sizes and placements come from 20-entry tables indexed by typeIndex. The shared base sizes are
 * halved once, at the first construction, when the tutorial is done. Unlike the other cards, it
 * has no lock check, and its update() opens no screen.
 */
package app.game.stage.tile;

import app.core.state.MersenneRandom;
import app.core.state.ServerConfig;
import app.game.soap.AnimalType;
import app.game.render.util.TextDrawer;
import app.geom2.Vector2i;
import app.media.Sprite;
import app.screen.ScreenManager;
import app.ui.widget2.AlignedTile;
import app.ui.widget2.ModelWidget;
import app.ui.widget2.SimpleButton;
import app.ui.widget2.Widget;
import app.zoo.lot.ZooLotController;

/**
 * Card widget that shows an animal's animated picture with its bonus values beside and below it.
 */
public final class SmallCard extends Widget {
    private static int baseWidth=110;
    private static int baseHeight=200;
    private static int padding=50;
    private static int[] capacities={
            50000,50000,50000,50000,50000,50000,50000,50000,50000,50000,
            50000,50000,50000,50000,50000,50000,50000,50000,50000,50000
    };
    private static int[] widths={
            350, 350, 350, 350, 350, 350, 350, 350, 350, 350,
            350, 350, 350, 350, 350, 350, 350, 350, 350, 350
    };
    private static int[] heights={
            230, 230, 230, 230, 230, 230, 230, 230, 230, 230,
            230, 230, 230, 230, 230, 230, 230, 230, 230, 230
    };
    private static int[] xs={
            40, 40, 40, 40, 40, 40, 40, 40, 40, 40,
            60, 60, 60, 40, 40, 60, 60, 40, 40, 40
    };
    private static int[] ys={
            90, 90, 90, 90, 90, 90, 90, 90, 90, 90,
            90, 90, 90, 90, 90, 90, 90, 90, 90, 90
    };
    /**
     * Only the constructor reads it, so the first SmallCard built decides the halving for the
     * class.
     */
    private static boolean scaled=false;
    protected AnimalType data;
    protected int state;
    private boolean framed;

    public SmallCard(int x, int y, AnimalType data, int level, boolean noFrame) {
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
        // framed is the inverse of noFrame; when true, a button frame is added before the picture.
        framed=!noFrame;
        this.data=data;
        this.state=0;
        int dx=widths[data.typeIndex], dy=heights[data.typeIndex];
        // Both sizes are rounded down to multiples of 32, so 350 becomes 320 and 230 becomes 224.
        dx=(dx/32)*32;
        dy=(dy/32)*32;
        AlignedTile masked = new AlignedTile(1, 0, 0, dx, dy);
        // The card width is base plus box, 110+320 = 430 before halving.
        setWidth(baseWidth+dx);
        // First frame of the animal's own variant, so variant must be a valid index for this type.
        Sprite pic=new Sprite(ZooLotController.spriteFrames[data.typeIndex][data.variant][0]);
        pic.setTarget(dx, dy);
        pic.setCurrentPosition(dx/2,dy);
        pic.setAnimationSpeed(MersenneRandom.nextRange(0,1000));
        if(framed) {
            SimpleButton sb = new SimpleButton(0, 0, dx, dy);
            sb.setColor(1,1);
            masked.addChild(sb);
        }
        // The offset is 40% (128) or 60% (192) of 320 across, and 90% of 224, which is 201, down.
        Vector2i v=new Vector2i(xs[data.typeIndex]*dx/100,ys[data.typeIndex]*dy/100);
        ModelWidget picture = new ModelWidget(pic, v.x, v.y, false);
        picture.opacity=capacities[data.typeIndex];
        masked.addChild(picture);
        addChild(masked);

        // of is padding/5, 10 or 5 once halved; with padding 50 the right column's rows fall at
        // 10, 70 and 130 and the percent at 190.
        int cur=0, of=padding/5;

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
        TextDrawer.drawPercentLabel(this, dx+of, cur, 4606, data.percent);
        // The left column builds upward from the bottom: 224-60 = 164 for costA, then 104 and 44,
        // with no gap left for a zero cost.
        cur=dy-(padding+of);
        if(data.costA >0){
            TextDrawer.drawNumberLabel(this, of, cur, 4605, data.costA);
            cur-=(padding+of);
        }
        if(data.costB >0){
            TextDrawer.drawNumberLabel(this, of, cur, 4604, data.costB);
            cur-=(padding+of);
        }
        if(data.costC >0){
            TextDrawer.drawNumberLabel(this, of, cur, 4601, data.costC);
            cur-=(padding);
        }
    }

    @Override
    public final int update(){
        int n=super.update();
        if(n==1){
            ScreenManager.peek();
        }
        return n;
    }
}
