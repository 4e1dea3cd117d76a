/*
 * Places a map marker for one record at the slot point of its floor and building, builds three
 * actors from tables indexed by pet type, and draws the record's name, its level and a progress
 * bar beside them. The constructor fixes all positions once. draw then builds a clip rectangle
 * from the camera, and updateFrame reuses that rectangle to skip animation and tween work for
 * off-screen widgets, so updateFrame depends on an earlier draw call. Level and progress are
 * worked out again on each call from data.score and the shared petTrophyLevel thresholds, so score
 * changes show without rebuilding the widget.
 */
package app.game.battle;

import app.currency.tracking.CurrencyTracker;
import app.currency.tracking.MersenneTwister;
import app.currency.tracking.ServiceConfig;
import app.game.world.view.HudLayout;
import app.geom.Rect2;
import app.geometry.Point;
import app.ellatec.soap.TimedRecord2;
import app.anim.curve.EasedValue;
import app.render.ScreenRenderer;
import app.render.TextLayout;
import app.sprite.AnimatedActor;
import app.util.StringTable;
import app.render.cache.SpriteCache;
import app.view.camera.Viewport;

// Map marker with sprites, a name label, a level label and a progress bar
public final class CarWidget
{
    /**
     * Shared by every instance and reassigned from the string table by each constructor; draw puts
     * it in front of the level number.
     */
    private static String spritePrefix;
    private static int margin;   // 80

    /**
     * Percent offsets within a slot: x is scaled by HudLayout.gridSpacing and y by laneWidth. For
     * example, a spacing of 200 gives 200*65/100 = 130 pixels for the small pivot.
     */
    private static Point smallPivot = new Point( 65, 20);
    private static Point largePivot = new Point( 90, 25);

    /**
     * Eleven rows of eleven frame ids. typeIndex picks the row and the level picks the column,
     * which updateFrame caps at the last column.
     */
    public static short frameIds[][] =
    {
        {12987, 12988, 12989, 12990, 12991, 12992, 12993, 12994, 12995, 12996, 12997},
        {12998, 12999, 13000, 13001, 13002, 13003, 13004, 13005, 13006, 13007, 13008},
        {13009, 13010, 13011, 13012, 13013, 13014, 13015, 13016, 13017, 13018, 13019},
        {13020, 13021, 13022, 13023, 13024, 13025, 13026, 13027, 13028, 13029, 13030},
        {13031, 13032, 13033, 13034, 13035, 13036, 13037, 13038, 13039, 13040, 13041},
        {13042, 13043, 13044, 13045, 13046, 13047, 13048, 13049, 13050, 13051, 13052},
        {13053, 13054, 13055, 13056, 13057, 13058, 13059, 13060, 13061, 13062, 13063},
        {13064, 13065, 13066, 13067, 13068, 13069, 13070, 13071, 13072, 13073, 13074},
        {13075, 13076, 13077, 13078, 13079, 13080, 13081, 13082, 13083, 13084, 13085},
        {13020, 13021, 13022, 13023, 13024, 13025, 13026, 13027, 13028, 13029, 13030},
        {13020, 13021, 13022, 13023, 13024, 13025, 13026, 13027, 13028, 13029, 13030}
    };
    
    /**
     * One id per pet type, indexed by typeIndex. normalIds builds the car actor at basePos and
     * highlightIds builds the label actor at the large pivot.
     */
    public static short normalIds[] =
    {
        14613, 14615, 14617, 14619, 14621, 14625, 14627, 14629, 14631, 14623, 14633
    };
    
    public static short highlightIds[] =
    {
        14614, 14616, 14618, 14620, 14622, 14626, 14628, 14630, 14632, 14624, 14634
    };
    
    private AnimatedActor carSprite;
    private Point basePos; // slot point plus the small pivot offset
    
    private AnimatedActor labelSprite;
    private Point labelPos;
    
    private AnimatedActor wheelSprite;
    
    private Rect2 clipRect;
    
    private EasedValue progressTween;
    
    private Viewport nameText;
    
    private int typeIndex;
    
    private TimedRecord2 data;

    public CarWidget(TimedRecord2 data)
    {
        margin = 80;
        clipRect = new Rect2();
        spritePrefix = StringTable.getString(1048578);
        this.data = data;
        
        // The pet's type picks the row in all three id tables, so it must lie in 0..10.
        this.typeIndex = ServiceConfig.dataSet.pets[data.petId].petType;
        
        // Both pivot points are measured from this slot point, so basePos and labelPos stay fixed
        // for the widget's whole life.
        Point slotPoint = HudLayout.getSlotPoint(data.floorNr, data.buildingId);
        Point tempPoint = new Point(((HudLayout.gridSpacing * this.smallPivot.x) / 100), ((HudLayout.laneWidth * this.smallPivot.y) / 100));
        this.basePos = new Point(slotPoint.x + tempPoint.x, slotPoint.y + tempPoint.y);
        
        short actorId = normalIds[this.typeIndex];
        this.carSprite = new AnimatedActor(actorId);
        this.carSprite.setWorldPos(this.basePos);
        this.carSprite.setTransform(4994);
        
        tempPoint = new Point(((HudLayout.gridSpacing * this.largePivot.x) / 100), ((HudLayout.laneWidth * this.largePivot.y) / 100));
        this.labelPos = new Point(slotPoint.x + tempPoint.x, slotPoint.y + tempPoint.y);
        
        short actorId2 = highlightIds[this.typeIndex];
        this.labelSprite = new AnimatedActor(actorId2);
        this.labelSprite.setWorldPos(this.labelPos);
        this.labelSprite.setTransform(4996);
        
        short[] animCycle = frameIds[this.typeIndex];
        this.wheelSprite = new AnimatedActor(animCycle);
        this.wheelSprite.setWorldPos(this.labelPos);
        // Starts the wheel cycle at a random frame index, so widgets of the same type do not
        // animate in step.
        this.wheelSprite.setFrameIndex(MersenneTwister.nextRange(0, 10000));
        
        // The progress bar anchor sits 28 pixels left of basePos and 10% of the car's target
        // height below it; draw reads this position back from nameText.
        int offX = this.basePos.x - 28;
        int offY_Sprite = this.basePos.y + ((this.carSprite.getTargetPos()).y * 10) / 100;
        this.nameText = new Viewport(4995);
        this.nameText.setPosition(offX, offY_Sprite);
        this.progressTween = new EasedValue(0, 15);
    }

    public final int getProgressLevel()
    {
        // Recomputed from data.score on every call, so it follows score changes at once.
        return CurrencyTracker.getLevelForScore(this.data.score);
    }

    public final TimedRecord2 getData()
    {
        return this.data;
    }

    public final void updateFrame(int deltaTime)
    {
        // clipRect is filled only by draw, so before the first draw this test uses the rectangle
        // as it was constructed.
        if (this.wheelSprite.intersects(this.clipRect))
        {
            // Select wheel animation frame
            int wheelFrame = Math.min(frameIds[this.typeIndex].length - 1, getProgressLevel());
            this.wheelSprite.switchFrameSet(wheelFrame);
            
            // Step animation state
            this.wheelSprite.advance(deltaTime);
            this.labelSprite.advance(deltaTime);
            this.carSprite.advance(deltaTime);
            this.nameText.commitSelection();
            
            // Progress within the current level, in 16.16 fixed point
            int targetValue;
            int currentLevel = getProgressLevel();
            int[] levelThresholds = ServiceConfig.dataSet.petTrophyLevel;
            
            // Inside the table, progress runs from the previous threshold (0 for level 0) to the
            // current one. With thresholds {10, 30, 60}, level 1 and score 20, the result is (20 -
            // 10) / 20 * 65536 = 32768, which is half.
            if (currentLevel < ServiceConfig.dataSet.petTrophyLevel.length)
            {
                int prevValue = 0;
                if (currentLevel > 0)
                {
                    prevValue = ServiceConfig.dataSet.petTrophyLevel[currentLevel - 1];
                }
                int levelSize = ServiceConfig.dataSet.petTrophyLevel[currentLevel] - prevValue;
                targetValue = (int)((float)(this.data.score - prevValue) / levelSize * 65536f);
            }
            else
            {
                // Past the table, each further level repeats the size of the last step, which
                // needs at least two thresholds. With {10, 30, 60}, level 4 gives overflow 1,
                // increment 30 and threshold 1*30 + 60 = 90, so score 105 gives 15/30, again
                // 32768.
                int lastIdx = ServiceConfig.dataSet.petTrophyLevel.length - 1;
                int overflow = currentLevel - ServiceConfig.dataSet.petTrophyLevel.length;
                int increment = ServiceConfig.dataSet.petTrophyLevel[lastIdx] - ServiceConfig.dataSet.petTrophyLevel[lastIdx - 1];
                int threshold = overflow * increment + ServiceConfig.dataSet.petTrophyLevel[ServiceConfig.dataSet.petTrophyLevel.length - 1];
                targetValue = (int)((float)(this.data.score - threshold) / increment * 65536f);
            }
            
            // Caps the target at 65536, one full level, before the tween moves one step toward it.
            this.progressTween.setTarget(Math.min(65536, targetValue));
            this.progressTween.step();
        }
    }

    public final void draw(Point cameraPos)
    {
        // The clip rectangle is the 640 by 384 view grown by margin on each side, which is 800 by
        // 544 for a margin of 80. updateFrame reuses it.
        this.clipRect.left = cameraPos.x - margin;
        this.clipRect.top = cameraPos.y - margin;
        this.clipRect.right = this.clipRect.left + 640 + (margin * 2);
        this.clipRect.bottom = this.clipRect.top + 384 + (margin * 2);
        
        if (this.wheelSprite.intersects(this.clipRect))
        {
            this.carSprite.drawRotated(cameraPos, 0);
            this.labelSprite.drawRotated(cameraPos, 0);
            this.wheelSprite.drawRotated(cameraPos, 0);
            
            // Name label
            int labelWidth = TextLayout.measureWidth(this.data.name, 2);
            // The name is centred on basePos horizontally and placed 37% of the car's target
            // height below it; the level label after it sits 25% of that height above.
            SpriteCache.drawText(this.basePos.x - cameraPos.x - labelWidth / 2,
                this.basePos.y - cameraPos.y + ((this.carSprite.getTargetPos()).y * 37) / 100,
                labelWidth, labelWidth, this.data.name, 2, 0, 99, false);
            
            // Level number label
            labelWidth = TextLayout.measureWidth(spritePrefix + this.getProgressLevel(), 2);
            SpriteCache.drawText(this.basePos.x - cameraPos.x - labelWidth / 2,
                this.basePos.y - cameraPos.y - ((this.carSprite.getTargetPos()).y * 25) / 100,
                labelWidth, labelWidth, spritePrefix + this.getProgressLevel(), 2, 0, 99, false);
            
            // Progress bar
            int barWidth = (int)(56f * this.progressTween.value / 65536f);
            // The bar width scales 56 pixels by the tween value in 16.16 fixed point, so 32768
            // gives 28 pixels. The bar is 4 pixels tall and is drawn at the nameText position.
            int barX = this.nameText.getPosition().x - cameraPos.x;
            int barY = this.nameText.getPosition().y - cameraPos.y;
            
            ScreenRenderer.setColorRgb(5930278);
            SpriteCache.drawRegion(barX, barY, barWidth, 4);
            
            this.nameText.render(cameraPos, 0);
        }
    }

    /**
     * Despite its name, this only reports whether the car actor overlaps clip; nothing is drawn.
     */
    public final boolean draw(Rect2 clip)
    {
        return this.carSprite.intersects(clip);
    }
    
    public final int getFrameIndex()
    {
        return this.wheelSprite.frameSetIndex;
    }
    
    public final int getX()
    {
        return this.data.floorNr;
    }
    
    public final int getLane()
    {
        return this.data.buildingId;
    }
}
