/*
 * Draws and runs one zoo attraction. The constructor places its sprites around the slot origin,
 * offset by the shared size, and finds its timer entry. update animates only while the hit box
 * from the last render overlaps the platform or body. render draws either the construction
 * platform with its countdown, or the finished body with its side sprites and coin counter.
 * onClick collects crowns once the payout timer has passed and otherwise opens a five-second
 * countdown display. finishAttraction pays to end construction and starts the payout timer.
 * slotCount selects the body frame set and the template's payout entry.
 */
package app.zoo.building;

import app.anim.curve.EasedValue;
import app.currency.tracking.ActionQueue;
import app.currency.tracking.CurrencyTracker;
import app.currency.tracking.HudCounters;
import app.currency.tracking.MersenneTwister;
import app.currency.tracking.MusicPlayer;
import app.currency.tracking.ServiceConfig;
import app.game.scene.layers.ZooLayout;
import app.geom.Rect2;
import app.geometry.Point;
import app.ellatec.soap.ZooTimedFlags;
import app.ellatec.soap.ZooTimedFlagsCopy;
import app.render.cache.SpriteCache;
import app.sprite.AnimatedActor;
import app.sprite.AnimationClip;
import app.sprite.SpriteAnimator;

/**
 * One attraction in a zoo slot. Its timer state lives in attractionState, the entry whose attractionNr
 * equals zooIndex. The size statics are shared by every instance.
 */
public final class ZooAttraction
{
    private static int baseSize;

    /**
     * Built once, by whichever of the constructor or slotPosition runs first, from the values
     * sharedWidth and sharedHeight hold at that moment. It is never rebuilt afterwards.
     */
    private static Point sharedSize = null;

    /**
     * Halved by the first constructor when ServiceConfig.pendingSync is set, so 512x256 becomes
     * 256x128.
     */
    private static int sharedWidth = 512;

    private static int sharedHeight = 256;

    private static boolean initialized = false;

    /**
     * Frames of the body sprite. The constructor and reset choose a frame set from them by
     * slotCount.
     */
    private short[] frameIds = {15619, 15614, 15615, 15616, 15617, 15618, 15620, 15621, 15622, 15623, 15624, 15625, (short) 15626, 15639, 15640, 15641, 15642, 15643, 15644, 15645};

    private short[] extraFrameIds;
    // base scale of the counter sprite, jittered on every update
    private int spriteId;

    private int side;

    /**
     * Seconds on the CurrencyTracker clock until which render shows the payout countdown. onClick
     * sets it five seconds ahead when the attraction is not ready.
     */
    private long restUntil;
    /**
     * Two slot states, -1 when clear. isSlotOccupied counts only values above 0, so a state of 0
     * also reads as free. Slot indexes must be 0 or 1.
     */
    private int[] slotStates;
    private int slotCount;
    private int zooIndex;

    private AnimatedActor bodySprite;
    private AnimatedActor rightSprite;

    private AnimatedActor leftSprite;
    /**
     * Camera point from the last render call. onClick uses it to turn the counter's world position
     * into screen coordinates.
     */
    private Point lastPosition;
    private AnimatedActor platformSprite;

    private AnimatedActor markerSprite;

    private SpriteAnimator counterSprite;
    private EasedValue glowTimer;

    private synth.envelope.EnvelopeGenerator randomJitter;

    private EasedValue fadeTimer;
    private boolean wasReady;

    /**
     * Can be true only while slotCount is above 0, because setHungry enforces that.
     */
    private boolean hungry;
    private Rect2 hitBox;
    private ZooTimedFlagsCopy attractionState;

    public ZooAttraction(int zooIndex, int slotCount)
    {
    	extraFrameIds = new short[]
    			{15627, 15628, 15629};
    	spriteId = 27852;
    	if (!initialized) {
            initialized = true;
            baseSize = 160;
            if (ServiceConfig.pendingSync) {
                sharedWidth /= 2;
                sharedHeight /= 2;
            }
        }
        // Parity of zooIndex. render draws this attraction only in the matching pass.
        side = zooIndex % 2;
        restUntil = 0;
        if (sharedSize == null) {
            sharedSize = new Point(sharedWidth, sharedHeight);
        }
        slotStates = new int[2];
        for (int i = 0; i < slotStates.length; i++) {
            slotStates[i] = -1;
        }
        Point point = new Point(ZooLayout.positionOf(zooIndex));
        this.slotCount = slotCount;
        this.zooIndex = zooIndex;
        bodySprite = new AnimatedActor(frameIds);
        bodySprite.switchFrameSet(this.slotCount);
        bodySprite.setTransform(6202);
        // The body sits at the slot origin plus the shared size, which is origin + (512, 256) for
        // 512x256.
        bodySprite.setWorldPos(point.x + sharedSize.x, point.y + sharedSize.y);
        bodySprite.setFrameIndex(MersenneTwister.nextRange(0, 500));
        rightSprite = new AnimatedActor((short) 15882);
        rightSprite.setTransform(6251);
        // The right sprite sits three quarters across twice the shared width, at twice its height.
        // That is origin + (768, 512) for 512x256, or origin + (384, 256) when halved.
        rightSprite.setWorldPos(point.x + (int) ((sharedSize.x * 2) * 0.75F), point.y + sharedSize.y * 2);
        leftSprite = new AnimatedActor((short) 15880);
        leftSprite.setTransform(6251);
        // The left sprite sits a quarter of the way across, at origin + (256, 512) for 512x256.
        // This is the same point slotPosition returns.
        leftSprite.setWorldPos(point.x + (int) ((sharedSize.x * 2) * 0.25F), point.y + sharedSize.y * 2);
        lastPosition = new Point();
        platformSprite = new AnimatedActor(extraFrameIds);
        platformSprite.setWorldPos(point.x + sharedSize.x, point.y + sharedSize.y);
        platformSprite.switchFrameSet(0);
        markerSprite = new AnimatedActor((short) 15629);
        markerSprite.setWorldPos(point.x + sharedSize.x, point.y + sharedSize.y);
        markerSprite.visible = false;
        Point counterPos = new Point(rightSprite.getWorldPos());
        // The coin counter floats 63 units above the right sprite.
        counterPos.y -= 63;

        AnimationClip coinclip = new AnimationClip(2685, 6, 12, true);
        counterSprite = new SpriteAnimator(coinclip, false);
        counterSprite.scale = spriteId;
        counterSprite.moveTo(counterPos);
        glowTimer = new EasedValue(0, 30);
        randomJitter = new synth.envelope.EnvelopeGenerator(10);
        fadeTimer = new EasedValue(255, 15, 2);
        wasReady = false;
        hungry = false;
        hitBox = new Rect2();
        ZooTimedFlagsCopy[] attractionFlags = Config.getZoo().attractions;
        // Stops at the first entry whose attractionNr matches. An entry must exist: without one,
        // attractionState stays null, and isReady, update and render throw NullPointerException.
        for (int j = 0; j < attractionFlags.length && attractionState == null; j++) {
            if (attractionFlags[j].attractionNr == this.zooIndex) {
                attractionState = attractionFlags[j];
            }
        }
        // Called after the lookup, because it reads attractionState.attractionNr when the feed
        // sprite is visible.
        checkCompleted();
    }

    /**
     * Gives the left sprite's spot for any slot without needing an instance: origin plus a quarter
     * of twice the shared width and twice the shared height, for example origin + (256, 512) at
     * 512x256.
     */
    public static Point slotPosition(int slot)
    {
        Point point = new Point(ZooLayout.positionOf(slot));
        if (sharedSize == null) {
            sharedSize = new Point(sharedWidth, sharedHeight);
        }
        point.x = point.x + (int) ((sharedSize.x * 2) * 0.25F);
        point.y = point.y + (int) ((sharedSize.y * 2) * 1.0F);
        return point;
    }

    /**
     * Strictly later than timestamp, so the attraction is not ready at exactly the timestamp.
     * update's construction check and onClick's reward test use >= instead.
     */
    private boolean isReady()
    {
        return CurrencyTracker.getElapsedSeconds() > attractionState.timestamp;
    }

    public final int getZooIndex() {
        return this.zooIndex;
    }

    /**
     * Acts only while under construction. cost is taken before timestamp is overwritten, because
     * computeCost reads the remaining build time. The same cost is charged locally and sent with
     * the server request, and then the payout timer starts at now plus the template payoutTime for
     * slotCount.
     */
    public final void finishAttraction()
    {
        if (attractionState.isUnderConstruction)
        {
            int cost = computeCost();
            Config.sellItems(0, cost, 0, "Finish zoo attraction");
            CurrencyTracker.enqueue(ServiceConfig.zooService.finishAttraction(ServiceConfig.dataSet.sessionId, (short)zooIndex, cost));
            attractionState.isUnderConstruction = false;
            attractionState.timestamp = CurrencyTracker.getElapsedSeconds() + Config.zooTemplate.attractions[slotCount].payoutTime;
            markerSprite.visible = true;
            markerSprite.setFrameIndex(0);
            ActionQueue.scheduleWithDefault(1387);
        }
    }

    /**
     * Skips everything when neither the platform nor the body overlaps the hit box from the last
     * render. The readiness and construction changes below therefore also wait until the
     * attraction is in view.
     */
    public final void update(int elapsed)
    {
        if (platformSprite.intersects(hitBox) || bodySprite.intersects(hitBox))
        {
            platformSprite.advance(elapsed);
            markerSprite.advance(elapsed);
            bodySprite.advance(elapsed);
            rightSprite.advance(elapsed);
            leftSprite.advance(elapsed);
            randomJitter.advance((long)elapsed);
            glowTimer.step();
            counterSprite.alpha = glowTimer.value;
            // The counter's scale is the base value plus the envelope's current level.
            counterSprite.scale = spriteId + randomJitter.currentLevel;
            counterSprite.tick(elapsed);
            fadeTimer.advance(elapsed);
            bodySprite.opacity = fadeTimer.value;
            // while hungry the body pulses between half and full opacity
            if (hungry)
            {
                // The 200 threshold tells which end the fade is heading towards. A new target is
                // set only after the previous fade has stopped changing.
                if (fadeTimer.target > 200 && !fadeTimer.isChanging())
                {
                    fadeTimer.setTarget(128);
                }
                if (fadeTimer.target < 200 && !fadeTimer.isChanging())
                {
                    fadeTimer.setTarget(255);
                }
            }
            // Edge-triggered: the glow fades in once when the timer passes and fades out once when
            // the timer is pushed ahead again. The counter is made visible on the rising edge, and
            // this class only fades it afterwards.
            if (wasReady)
            {
                if (!isReady())
                {
                    wasReady = false;
                    glowTimer.setTarget(0);
                }
            } else
            if (isReady())
            {
                wasReady = true;
                glowTimer.setTarget(255);
                counterSprite.visible = true;
            }
            if (attractionState.isUnderConstruction)
            {
                // Uses platform frame set 1 once the build time is reached, and frame set 0 while
                // it is still running.
                if (CurrencyTracker.getElapsedSeconds() >= attractionState.timestamp)
                {
                    platformSprite.switchFrameSet(1);
                } else
                {
                    platformSprite.switchFrameSet(0);
                }
            }
        }
    }

    /**
     * slot must be 0 or 1, the length of slotStates.
     */
    public final void setSlot(int state, int slot) {
        this.slotStates[slot] = state;
    }

    /**
     * The view area of 640x384 grows by baseSize on each side, giving 960x704 starting 160 left of
     * and above the point.
     */
    public final void render(int pass, Point point)
    {
        if (side == pass)
        {
            hitBox.left = point.x - baseSize;
            hitBox.top = point.y - baseSize;
            hitBox.right = hitBox.left + 640 + baseSize * 2;
            hitBox.bottom = hitBox.top + 384 + baseSize * 2;
            if (platformSprite.intersects(hitBox) || bodySprite.intersects(hitBox))
            {
                // Under construction, only the platform and its build countdown are drawn. The
                // 426-wide text box starts 213 units left of the platform, which centres it on the
                // platform.
                if (attractionState.isUnderConstruction)
                {
                    platformSprite.drawRotated(point, 0);
                    long remaining = attractionState.timestamp - CurrencyTracker.getElapsedSeconds();
                    String timeText = CurrencyTracker.formatTime((int)remaining);
                    Point textPos = platformSprite.getWorldPos();
                    textPos.x -= 213;
                    if (remaining > 0)
                    {
                        SpriteCache.drawText(textPos.x - point.x, textPos.y - point.y, 426, 64, "" + timeText, 2, 0, 99, true);
                    }
                } else
                {
                    bodySprite.drawAt(point);
                    // The side sprites, the counter and the payout countdown all require slotCount
                    // above 0.
                    if (slotCount > 0)
                    {
                        rightSprite.drawAt(point);
                        leftSprite.drawAt(point);
                        counterSprite.drawAt(point);
                        // The payout countdown appears only within the five seconds after a click
                        // made before the attraction was ready.
                        if (restUntil > CurrencyTracker.getElapsedSeconds())
                        {
                            int remaining = (int)((attractionState.timestamp - CurrencyTracker.getElapsedSeconds()));
                            if (remaining > 0)
                            {
                                String timeText = CurrencyTracker.formatTime(remaining);
                                Point textPos = rightSprite.getWorldPos();
                                textPos.x -= 213;
                                textPos.y -= 65;
                                SpriteCache.drawText(textPos.x - point.x, textPos.y - point.y, 426, 12, "" + timeText, 2, 0, 99, true);
                            }
                        }
                    }
                }
                markerSprite.drawAt(point);
            }
        }
        // Stored on every call, even when the pass does not match.
        lastPosition = point;
    }

    /**
     * A hungry flag is ignored when slotCount is 0. The fade target becomes 128 when hungry and
     * 255 otherwise, and update keeps the pulse going from there.
     */
    public final void setHungry(boolean flag) {    
        hungry = flag && slotCount > 0;
        int opacity;
        if (hungry) {
            opacity = 128;
        } else {
            opacity = 255;
        }
        fadeTimer.setTarget(opacity);
    }

    /**
     * True while the attraction is under construction.
     */
    public final boolean isActive() {
        return attractionState.isUnderConstruction;
    }

    public final boolean isSlotOccupied(int slot) {
        return slotStates[slot] > 0;
    }
    
    public final boolean isHit(Rect2 area)
    {
        return bodySprite.intersects(area);
    }

   
    public final int getSlotCount() {
 
        return slotCount;
    }

    /**
     * When ready, restarts the payout timer, pays out the crowns of this zoo's due animals and
     * notifies the server. Otherwise it shows the countdown for five seconds (a click at second
     * 1000 shows it until 1005) and makes the MusicPlayer calls, using slotCount - 1 as the
     * channel parameter.
     */
    public final void onClick() {
        if (isReady()) {
            // The timer restarts from now rather than from the old timestamp, so time past the due
            // moment is not carried over.
            attractionState.timestamp = CurrencyTracker.getElapsedSeconds() + Config.zooTemplate.attractions[slotCount].payoutTime;
            ZooTimedFlags timedFlags[] = Config.getZoo().animals;
            int reward = 0;
            // sum the rewards of every finished entry of this zoo
            for (int k = 0; k < timedFlags.length; k++) {
                if (timedFlags[k].attractionNr == zooIndex && CurrencyTracker.getElapsedSeconds() >= timedFlags[k].timestamp) {
                    reward += Config.zooTemplate.animals[timedFlags[k].animalType].crownPayout;
                }
            }

            Point labelPos = counterSprite.getPosition();
            // Subtracting the last camera point turns the counter's world position into the screen
            // position for the HUD label.
            labelPos.x -= lastPosition.x;
            labelPos.y -= lastPosition.y;
            HudCounters.addLabel(reward, labelPos.x, labelPos.y);
            CurrencyTracker.enqueue(ServiceConfig.zooService.collectAttraction(ServiceConfig.dataSet.sessionId, (short) zooIndex));
            CurrencyTracker.logSpend(reward, 0, 0, "");
        } else {
            restUntil = CurrencyTracker.getElapsedSeconds() + 5;
            MusicPlayer.switchTrack(19, 0, true, true);
            MusicPlayer.setChannelParam(0, slotCount - 1);
            MusicPlayer.stopAll();
        }
    }

    public final void clearSlot(int slot) {

        slotStates[slot] = -1;
    }

    /**
     * The drink area is the right sprite or the counter, and it counts only when slotCount is
     * above 0.
     */
    public final boolean isNearDrink(Rect2 area)
    {
        return slotCount > 0 && (rightSprite.intersects(area) || counterSprite.intersects(area));
    }

 
    /**
     * Price to finish the build now. It is 0 once the timer has run out; otherwise it is computed
     * from the seconds left and the template's attractionBuildTime.
     */
    public final int computeCost()
    {
        long remaining = Math.max(0L, attractionState.timestamp - CurrencyTracker.getElapsedSeconds());
        if (remaining > 0L)
        {
            return CurrencyTracker.computeDailyReward((int)remaining, Config.zooTemplate.settings.attractionBuildTime);
        } else
        {
            return 0;
        }
    }
    
    /**
     * Returns the entry to an empty state: type 0, no timer, not under construction, slotCount 0
     * and both slots clear. With slotCount at 0, the side sprites, the counter and hunger stay
     * off.
     */
    public final void reset() {
        attractionState.attractionType = 0;
        attractionState.timestamp = 0;
        attractionState.isUnderConstruction = false;
        slotCount = 0;
        bodySprite.switchFrameSet(slotCount);
        for (int i = 0; i < slotStates.length; i++) {
            slotStates[i] = -1;
        }
    }

    /**
     * The feed area is the left sprite, and it counts only when slotCount is above 0.
     */
    public final boolean isNearFeed(Rect2 Rect2old) {
        return slotCount > 0 && leftSprite.intersects(Rect2old);
    }

    
    // hides the feed sprite once nothing is left to unlock and every entry of this zoo is active
    public final void checkCompleted()
    {
        // Runs only while the feed sprite is shown. Nothing in this class shows it again once it
        // is hidden.
        if (leftSprite.visible)
        {
        	
            // The attraction counts as done only when findNextUnlock returns null for its attractionNr.
            boolean flag = Config.findNextUnlock(attractionState.attractionNr) != null;
            if (!flag)
            {
                CurrencyTracker.getElapsedSeconds();
                int i = 0;
                // Returns early at the first animal of this attraction that is not yet delivered.
                // Getting past the last entry hides the sprite.
                do
                {
                    if (i >= Config.zoo.animals.length)
                    {
                        leftSprite.visible = false;
                        return;
                    }
                    if (Config.zoo.animals[i].attractionNr == attractionState.attractionNr && !Config.zoo.animals[i].isDelivered)
                    {
                        return;
                    }
                    i++;
                } while (true);
            }
        }
    }
}
