/*
 * Drives one guest sprite on a station strip through two nested state machines: mode picks the
 * overall errand (0 walking in to centerPos, 1 idle at home, 3 leaving, 4 walking out, 5 gone),
 * and phase picks what update does on each tick (0 idle, 1 walking, higher values an action that
 * lasts until its animation ends). The owner calls update(dt) every tick and draw(camera) every
 * frame. draw fills clipRect and cameraOffset, which update and onClick then read, so indicator
 * fades only run after a draw has placed the guest in view. Random rolls in idle choose walks,
 * item actions and customer visits; the chosen action waits in pendingMode until the walk ends.
 * Once the play-time deadline passes, coin, ruby and sapphire indicators fade in, and onClick pays
 * out and then either renews the wait or sends the guest away.
 */
package app.cooking;

import app.animation.AnimationPlayer;
import app.animation.AnimationSequence;
import app.animation.SpritePlayer;
import app.collision.Rect2;
import app.collections2.ObjectList;
import app.economy.CurrencyTracker;
import app.economy.FloatingTextLayer;
import app.economy.MersenneTwister;
import app.economy.MusicPlayer;
import app.economy.ServiceConfig;
import app.ease.Interpolator;
import app.font.FontTable;
import app.game.board3.EntityRegistry;
import app.game.board3.HudLayout;
import app.game.board3.MessageDispatcher;
import app.game.board3.OverlayManager;
import app.geometry2.Point2D;
import app.ramp.WavetableReader;
import app.render.tiles.TileCache;
import app.webservice.Bonus;
import app.webservice.Guest;

/**
 * A guest that walks along a station, uses its items, visits customers and
 * pays out coins, rubies and sapphires when tapped after its deadline.
 */
public final class BetScene {

    // Culling margin around the visible area
    private static int margin;
    /**
     * Extra x added to the walk target for step types 2 and 4.
     */
    private static int symbolBonus = 56;
    /**
     * Height the sprite is lifted by, through shakeFader, while in phase 2.
     */
    private static int lightStep = 16;
    /**
     * Horizontal offset from the station origin to the sprite anchor; world x targets have it
     * subtracted because position is stored relative to the anchor.
     */
    private static int centerX = 97;
    /**
     * Vertical offset from the station origin to the sprite's anchor point.
     */
    private static int baseY = 311;
    // Move speed in units/second, halved when ServiceConfig.paused
    private static int rowSpeed = 130;
    /**
     * Target width of the guest sprite; added to HudLayout.panelWidth, it also gives the spawn x
     * and the x past which a walking-out guest exits.
     */
    private static int panelHeight = 96;
    /**
     * Target height of the guest sprite; scaled by reelScale, it gives how far above the anchor
     * the indicators sit.
     */
    private static int viewHeight = 256;
    private static int spacing = 64;

    // Sprite scale per texture row; only row 1 is read
    private static float[][] SCALE_TABLE = {
        { .85f, .85f, .85f, .85f, .85f, .85f, .85f, .85f, .85f, .85f, .85f },
        { .85f, .85f, .85f, .85f, .85f, .85f, .85f, .85f, .85f, .85f, .75f,
          .85f, .85f, .85f, .85f, .85f, .85f, .85f, .85f, .85f, .85f, .85f },
    };

    // Sprite frames per texture row for ordinary guests
    public static short[][] NORMAL_TEX =
    {
        {13089, 13092, 13093, 13091, 13086, 13087, 13090, 13635, 13094, 13089, 13095},
        {13577, 13582, 13580, 13579, 13575, 13576, 13578, 13635, 13583, 13577, 13584},
        {13607, 13612, 13611, 13609, 13605, 13606, 13608, 13635, 13613, 13607, 13614},
        {13099, 13103, 13102, 13101, 13097, 13098, 13100, 13635, 13104, 13099, 13105},
        {13109, 13113, 13112, 13111, 13107, 13108, 13110, 13635, 13114, 13109, 13115},
        {13627, 13632, 13631, 13629, 13625, 13626, 13628, 13635, 13633, 13627, 13634},
        {13119, 13123, 13122, 13121, 13117, 13118, 13120, 13635, 13124, 13119, 13125},
        {13598, 13602, 13601, 13600, 13596, 13597, 13599, 13635, 13603, 13598, 13604},
        {13587, 13592, 13590, 13589, 13585, 13586, 13588, 13635, 13593, 13587, 13594},
        {13129, 13133, 13132, 13131, 13127, 13128, 13130, 13635, 13134, 13129, 13135},
        {13618, 13622, 13621, 13620, 13616, 13617, 13619, 13635, 13623, 13618, 13624},
        {16631, 16626, 16634, 16633, 16627, 16629, 16632, 13635, 16630, 16631, 16628},
    };

    // Sprite frames per texture row for VIP guests
    public static short[][] ALT_TEX =
    {
        { 15396, 15394, 15395, 15399, 15398, 15397, 15400, 13635, 15401, 15396, 15396 },
        { 15413, 15411, 15412, 15416, 15415, 15414, 15417, 13635, 15418, 15413, 15413 },
        { 15361, 15359, 15360, 15362, 15363, 15365, 15364, 13635, 15366, 15367, 15368 },
        { 15421, 15419, 15420, 15424, 15423, 15422, 15425, 13635, 15426, 15421, 15421 },
        { 15404, 15402, 15403, 15407, 15406, 15405, 15408, 13635, 15409, 15404, 15410 },
        { 15380, 15378, 15379, 15383, 15382, 15381, 15384, 13635, 15385, 15380, 15380 },
        { 15388, 15386, 15387, 15391, 15390, 15389, 15392, 13635, 15393, 15388, 15388 },
        { 15371, 15369, 15370, 15374, 15373, 15372, 15375, 13635, 15376, 15371, 15377 },
        { 15428, 15427, 15432, 15431, 15429, 15430, 15433, 13635, 15434, 15428, 15428 },
        { 15446, 15443, 15448, 15447, 15445, 15444, 15449, 13635, 15450, 15446, 15451 },
        { 15440, 15435, 15437, 15441, 15438, 15439, 15436, 13635, 15442, 15440, 15440 },
        { 15453, 15452, 15458, 15457, 15454, 15455, 15456, 13635, 15459, 15453, 15453 },
        { 15602, 15599, 15604, 15603, 15600, 15601, 15605, 13635, 15606, 15602, 15602 },
        { 3609, -13965, -4481, -9526, 25607, 19875, 15611, 13635, 15610, 3609, 3609 },
        { -30734, 11826, 6459, -21578, 6792, -24346, 15613, 13635, 15612, -30734, -30734 },
        { 16281, 16284, 16283, 16282, 16279, 16280, 16286, 13635, 16285, 16281, 16281 },
        { 16413, 16417, 16416, 16415, 16410, 16411, 16414, 13635, 16412, 16413, 16413 },
        { 16421, 16425, 16424, 16423, 16418, 16419, 16422, 13635, 16420, 16421, 16421 },
        { 16429, 16433, 16432, 16431, 16426, 16427, 16430, 13635, 16428, 16429, 16429 },
        { 16459, 16463, 16462, 16461, 16457, 16458, 16460, 13635, 16464, 16459, 16465 },
        { 16450, 16454, 16453, 16452, 16447, 16448, 16451, 13635, 16449, 16450, 16455 },
        { 16469, 16466, 16472, 16471, 16467, 16468, 16470, 13635, 16474, 16469, 16475 },
    };

    /**
     * Set by the first constructor so that margin is set and the paused halving is applied once
     * per process; without it every new guest would halve the constants again.
     */
    private static boolean staticInitDone = false;

    /**
     * Customer picked in phase 0 for a visit; phase 8 serves it.
     */
    private Customer activeBet;
    /**
     * Whether the home station has an overlay; customer visits need it, and it is refreshed on
     * each wander and on arrival home.
     */
    private boolean hasOffer;
    private int phase;
    /**
     * Mode 2 is never set here, but onClick and reset treat it the same as mode 1.
     */
    private int mode;
    /**
     * Seconds the VIP countdown stays visible after a tap.
     */
    private int holdDelay = 3;
    /**
     * Base 16.16 fixed-point scale of jackpotSprite, about 0.43 (28180 / 65536), before counter's
     * value is added.
     */
    private int baseAlpha = 28180;
    /**
     * 16.16 fixed-point scale 1.0 for payoutSprite; counter's value is added on top.
     */
    private int leftOffset = 65536;
    /**
     * 16.16 fixed-point scale 1.0 for bonusSprite; counter's value is added on top.
     */
    private int rightOffset = 65536;
    /**
     * Action phases that an idle roll may choose; a draw of 8 is rejected there because phase 8 is
     * the customer visit.
     */
    private int[] stepChoices = { 2, 5, 6, 7, 4, 3, 8, 9, 10 };
    /**
     * Index in items of the item picked for the queued action; it is marked ready when the action
     * starts, and -1 means none.
     */
    private int selectedIndex;
    private short gameId;
    /**
     * Play time in seconds until which the VIP countdown is drawn; it starts at construction time,
     * so no countdown shows until a tap pushes it forward.
     */
    private long offerDeadline;
    private Guest guest;
    /**
     * VIP flag: selects ALT_TEX and allows the countdown.
     */
    private boolean isBonus;
    /**
     * When true, draw shows only the guest, without indicators or countdown.
     */
    private boolean isFree;
    /**
     * Camera position from the last draw; onClick uses it to turn indicator world positions into
     * screen positions for popups.
     */
    private Point2D cameraOffset;
    private SpritePlayer bonusSprite;
    private SpritePlayer payoutSprite;
    private AnimationPlayer jackpotSprite;
    // screen-space sprite position
    private Point2D position;
    private Point2D tableOrigin;
    /**
     * Index in items of the item this guest has locked, or -1; releaseItem unlocks it.
     */
    private int activeItemIndex;
    /**
     * Station the guest currently stands on; it becomes homeStation on arrival and 0 when leaving,
     * and items is reloaded each time.
     */
    private int stationId;
    private int homeStation;
    private int targetStation;
    private int machineIndex;
    /**
     * Value of position.x at which the guest stands at the screen center; the arrival and leaving
     * checks compare against it.
     */
    private int centerPos;
    private SpritePlayer reelSprite;
    /**
     * Sprite scale in 16.16 fixed point, taken from SCALE_TABLE.
     */
    private int reelScale;
    /**
     * Guest opacity from 0 to 255; fading it out and back in hides a station switch, and the guest
     * does not move while it is below 255.
     */
    private Interpolator winFader;
    private Interpolator jackpotFader;
    private Interpolator payoutFader;
    private Interpolator bonusFader;
    /**
     * Lift of the sprite in pixels: lightStep in phase 2, 32 during a station switch, otherwise 0.
     */
    private Interpolator shakeFader;
    /**
     * Pulse added to the indicator scales; onClick resets it after a payout.
     */
    private WavetableReader counter;
    /**
     * x the guest walks toward in mode 1, kept in the same anchor-relative units as position.
     */
    private int targetPos;
    /**
     * Walking direction: true decreases position.x and false increases it; the same flag mirrors
     * the sprite.
     */
    private boolean moveRight;
    private boolean bonusActive;
    /**
     * True from the start of a station-switch fade-out until the fade-out has finished.
     */
    private boolean switching;
    /**
     * Phase to enter once the current walk ends, or -1 if none.
     */
    private int pendingMode;
    /**
     * Play time in seconds after which the guest counts as expired and shows its rewards.
     */
    private long deadline;
    private CropPlot[] items;
    /**
     * View area plus margin, filled in by draw; update and draw use it as the visibility test.
     */
    private Rect2 clipRect;

    /**
     * An arriving guest starts at centerPos and fully opaque. Any other guest starts at the spawn
     * x, moved startOffsetMs of walking further along, and fades in before it starts walking
     * toward centerPos.
     */
    public BetScene(short gameId, int station, int homeStation, int targetStation, int machineIndex, long deadlineTime,
        boolean arriving, boolean animated, int startOffsetMs)
    {
        if (!staticInitDone)
        {
            staticInitDone = true;
            margin = 160;
            // When paused, every layout constant is halved, to match the halved center x chosen
            // below.
            if (ServiceConfig.paused)
            {
                symbolBonus = symbolBonus / 2;
                lightStep = lightStep / 2;
                centerX = centerX / 2;
                baseY = baseY / 2;
                rowSpeed = rowSpeed / 2;
                panelHeight = panelHeight / 2;
                viewHeight = viewHeight / 2;
                spacing = spacing / 2;
            }
        }

        selectedIndex = -1;
        this.gameId = gameId;
        // The countdown window starts already closed, so no timer shows until a tap extends it.
        offerDeadline = CurrencyTracker.playTimeSeconds();
        // Guest definition for this machine
        this.guest = ServiceConfig.serviceTable.machines[machineIndex];

        this.isBonus = this.guest.vip;
        this.isFree = animated;

        cameraOffset = new Point2D();

        bonusSprite = new SpritePlayer((short)12912);
        bonusSprite.setScale(rightOffset);

        payoutSprite = new SpritePlayer((short)12913);
        payoutSprite.setScale(leftOffset);

        jackpotSprite = new AnimationPlayer(new AnimationSequence(2685, 6, 12, true), false);
        jackpotSprite.scale = baseAlpha;

        // start offset in ms*rowSpeed=px
        position = new Point2D(HudLayout.panelWidth + panelHeight + rowSpeed * startOffsetMs / 1000, 0);

        // Origin of the station this guest starts at
        this.tableOrigin = HudLayout.positionFor(station, gameId);

        this.activeItemIndex = -1;

        this.stationId = station;
        this.homeStation = homeStation;
        this.targetStation = targetStation;
        this.machineIndex = machineIndex;

        // Screen center x, halved when paused; minus centerX it gives centerPos, for example 725 -
        // 97 = 628, or 362 - 48 = 314 when paused.
        int cx = ServiceConfig.paused ? 362 : 725;
        centerPos = cx - centerX;

        // Select tile texture: normal vs VIP
        short[][] texSet = this.isBonus ? ALT_TEX : NORMAL_TEX;
        int texIdx = guest.skin;
        // Keeps the skin within the chosen table: skin 15 with the 12-row NORMAL_TEX uses row 11,
        // and a negative skin uses row 0.
        int texRow = Math.max(0, Math.min(texSet.length - 1, texIdx));

        // Create sprite with scale table
        reelSprite = new SpritePlayer(texSet[texRow]);
        // Converts the table scale to 16.16 fixed point: 0.85 gives 55705 and 0.75 gives 49152;
        // row 1 has an entry for every row of either table.
        reelScale = (int)(65536.0f * SCALE_TABLE[1][texRow]);
        reelSprite.setTarget(panelHeight, viewHeight);
        // Origin at bottom center, so position marks the sprite's feet.
        reelSprite.setOrigin(panelHeight / 2, viewHeight);
        reelSprite.setScale(this.reelScale);

        winFader = new Interpolator(0, 30);
        jackpotFader = new Interpolator(0, 30);
        payoutFader = new Interpolator(0, 30);
        bonusFader = new Interpolator(0, 30);
        shakeFader = new Interpolator(0, 15);
        counter = new WavetableReader(10);

        // Mode 0 starts the walk toward centerPos.
        setMode(0);

        // An arriving guest is placed at centerPos and starts opaque, so the first update tick
        // already sees it as arrived.
        if (arriving)
        {
            winFader.reset(255);
            position = new Point2D(centerPos, 0);
        }
        setPhase(1);

        targetPos = centerPos;
        // Places all sprites before the first draw, so the visibility test has a position to work
        // with.
        updatePositions();

        // Fade in
        winFader.setTarget(255);

        moveRight = true;
        bonusActive = false;
        switching = false;
        this.pendingMode = -1;

        this.deadline = deadlineTime;
        // Items of the starting station; reloaded each time stationId changes.
        this.items = EntityRegistry.findEntities(this.gameId, this.stationId);

        clipRect = new Rect2();
    }

    // Marks the station's item with the given id as ready
    private void stopItem(int itemId)
    {
        // Linear search for the first entity with the id on the current station; if no entity has
        // it, nothing is marked.
        CropPlot oi = null;
        CropPlot[] entities = EntityRegistry.findEntities(this.gameId, stationId);
        int i = 0;
        do
        {
            if (i >= entities.length)
            {
                break;
            }
            if (entities[i].getId() == itemId)
            {
                oi = entities[i];
                break;
            }
            i += 1;
        } while (true);
        if (oi != null)
            oi.markReady();
    }

    /**
     * Places the guest at station origin + position + (centerX, baseY), lifted by shakeFader, and
     * stacks the indicators above its scaled height: with viewHeight 256 and scale 55705 the head
     * is 256*55705/65536 = 217 px up, the payout indicator 46 px above that and the bonus
     * indicator 50 px above it.
     */
    private void updatePositions()
    {
        // Base position = station origin + own offset
        Point2D basePos =
            HudLayout.positionFor(this.stationId, this.gameId);
        // Uses the origin of the current stationId, so changing stations moves the sprite at once.
        basePos.add(this.position);
        basePos.x += centerX;
        basePos.y += baseY;
        basePos.y -= shakeFader.value;
        reelSprite.setPosition(basePos);
        jackpotSprite.setPosition(basePos.x,
                               basePos.y - viewHeight * reelScale / 65536);
        payoutSprite.setPosition(basePos.x,
                              basePos.y - viewHeight * reelScale / 65536 - 46);
        bonusSprite.setPosition(basePos.x,
                             basePos.y - viewHeight * reelScale / 65536 - 50);
    }

    /**
     * Records the errand and enters the matching phase; mode 5 only records the value.
     */
    private void setMode(int newMode)
    {
        mode = newMode;
        switch (mode)
        {
            case 0:
                setPhase(1);
                break;
            case 1:
                setPhase(0);
                break;
            case 3:
                // Leaving frees any locked item first, so no item stays held.
                releaseItem();
                setPhase(1);
                // Head toward centerPos: true, meaning decreasing x, when the guest is right of
                // it.
                moveRight = position.x > centerPos;
                // A guest already on station 0 skips the fade-out and walks straight out.
                if (stationId == 0)
                    setMode(4);
                break;
            case 4:
                setPhase(1);
                break;
            default:
                break;
        }
    }

    /**
     * Leaving guests never count as expired, so their indicators fade out and a tap on them pays
     * nothing; mode 5 still counts.
     */
    private boolean isExpired()
    {
        return mode != 3 && mode != 4 &&
                CurrencyTracker.playTimeSeconds() > deadline;
    }

    /**
     * Unlocks the held item and forgets it; when nothing is held it does nothing, so repeated
     * calls are harmless.
     */
    private void releaseItem()
    {
        if (activeItemIndex >= 0) {
            items[activeItemIndex].setLocked(false);
            activeItemIndex = -1;
        }
    }

    /**
     * Also requests the sprite frame with the same number and resets the lift, so only phase 2
     * keeps the sprite raised.
     */
    private void setPhase(int step)
    {
        phase = step;
        reelSprite.setFrame(step);
        shakeFader.setTarget(0);
        switch (step)
        {
            case 2:
                shakeFader.setTarget(lightStep);
                break;
            case 7:
                // Phase 7 also marks the station's item with id 3 as ready.
                stopItem(3);
                break;
            default:
                break;
        }
    }

    public final int getHomeStation()
    {
        return homeStation;
    }

    public final short getGameId()
    {
        return gameId;
    }

    /**
     * Sends the guest away and doubles the stored play-time deadline, for example 120 becomes 240;
     * isExpired ignores modes 3 and 4, so this does not make a leaving guest expire.
     */
    public final void extendDeadline()
    {
        setMode(3);
        deadline *= 2L;
    }

    /**
     * Advances one tick of dt milliseconds: runs the phase step, shows or hides the reward
     * indicators based on the deadline, then repositions and animates the sprites.
     */
    public final void update(int dt)
    {
        switch (phase)
        {
            case 0:
                // A walk that ended with an action queued starts that phase now, and the item
                // picked for it is marked ready.
                if (pendingMode > 0)
                {
                    setPhase(pendingMode);
                    pendingMode = -1;
                    if (selectedIndex >= 0) {
                        items[selectedIndex].markReady();
                        selectedIndex = -1;
                    }
                    pendingMode = -1;
                    break;
                }
                // Customer visit: needs the home overlay, permission from NetworkUtils and a roll
                // of 0 in 0..200.
                if (hasOffer && NetworkUtils.canVisitCustomers() &&
                    MersenneTwister.nextIntInRange(0, 200) == 0)
                {
                    int station = this.stationId;
                    short gid = this.gameId;
                    // Collects this station's cooking customers of the same game from the shared
                    // queue and picks one at random; with no candidates, activeBet is null and the
                    // guest stays idle.
                    ObjectList candidates = new ObjectList();
                    int queueSize = MessageDispatcher.queue.getSize();
                    for (int qi = 0; qi < queueSize; qi++)
                    {
                        Customer bt =
                            (Customer)MessageDispatcher.queue.get(qi);
                        if (bt.getOwnerId() == station &&
                            bt.getTypeId() == gid && bt.isCooking())
                        {
                            candidates.add(bt);
                        }
                    }
                    if (candidates.getSize() > 0)
                        activeBet =
                            (Customer)candidates.get(MersenneTwister.nextIntInRange(0, candidates.getSize() - 1));
                    else
                        activeBet = null;
                    if (activeBet != null)
                    {
                        // The customer's x minus centerX, because position is kept relative to the
                        // anchor.
                        targetPos = activeBet.getPosition().x - centerX;
                        this.pendingMode = 8;
                        setPhase(1);
                    }
                }
                else if (MersenneTwister.nextIntInRange(0, 150) ==
                         0)
                {
                    // Otherwise, a roll of 0 in 0..150 walks the guest to a random x and rechecks
                    // the home overlay and NetworkUtils.isBlocked.
                    targetPos =
                        MersenneTwister.nextIntInRange(0, HudLayout.layoutHeight);
                    hasOffer = OverlayManager.findOverlay(this.homeStation,
                                                   this.gameId) != null &&
                               !NetworkUtils.isBlocked();
                    setPhase(1);
                }
                else if (MersenneTwister.nextIntInRange(0, 150) ==
                         0)
                {
                    // Otherwise, a second roll like it tries an item action.
                    int stepType;
                    // Starting at 8 forces at least one draw, and drawing repeats until the pick
                    // is not 8.
                    for (stepType = 8; stepType == 8;
                         stepType =
                             stepChoices[MersenneTwister.nextIntInRange(0, stepChoices.length - 1)])
                    {
                    }

                    // Tests bit stepType of each item's getCount, for example mask 32 for type 5;
                    // matching items that are not active count as free.
                    int stepMask = 1 << stepType;
                    int matchCount = 0;
                    for (int si = 0; si < this.items.length; si++)
                    {
                        if ((this.items[si].getCount() & stepMask) > 0)
                        {
                            if (!this.items[si].isActive())
                                matchCount++;
                        }
                    }
                    int foundIdx = -1;
                    if (matchCount > 0)
                    {
                        // Takes the k-th free match by counting down: with 3 matches and remaining
                        // 1, the second match is taken.
                        int remaining =
                            MersenneTwister.nextIntInRange(0, matchCount - 1);
                        for (int si = 0; si < this.items.length; si++)
                        {
                            if ((this.items[si].getCount() & stepMask) >
                                0)
                            {
                                if (!this.items[si].isActive())
                                {
                                    if (--remaining < 0)
                                    {
                                        foundIdx = si;
                                        activeItemIndex = si;
                                        // Locks the item so it stays claimed until releaseItem
                                        // runs.
                                        this.items[activeItemIndex].setLocked(true);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    // Without a free match nothing is queued and the guest stays idle.
                    selectedIndex = foundIdx;
                    if (selectedIndex >= 0)
                    {
                        // Walks to the item's origin less centerX; types 2 and 4 stand symbolBonus
                        // further along, and the result is clamped to 0..layoutHeight.
                        targetPos =
                            this.items[selectedIndex].getOrigin()
                                .x -
                            centerX;
                        if (stepType == 2)
                            targetPos += symbolBonus;
                        if (stepType == 4)
                            targetPos += symbolBonus;
                        targetPos = Math.max(0, Math.min(
                                                HudLayout.layoutHeight, targetPos));
                        this.pendingMode = stepType;
                        setPhase(1);
                    }
                }
                break;
            case 1:
                // Within 4 px of targetPos counts as arrived.
                boolean stepping =
                    Math.abs(this.position.x - targetPos) < 4;
                // Step from speed and dt, capped at 16 px: at 130 units/s a 33 ms tick moves 4 px,
                // and a 200 ms tick would give 26 px and is cut to 16.
                int moveDx = Math.min(16, rowSpeed * dt / 1000);
                if (this.mode == 0)
                {
                    // Mode 0: reaching centerPos ends the walk-in.
                    if (this.position.x <= centerPos)
                    {
                        // On a station other than home, start a fade-out and lift before
                        // switching; the guest waits here until that finishes.
                        if (!switching &&
                            stationId != homeStation)
                        {
                            stopItem(4);
                            switching = true;
                            winFader.setTarget(0);
                            shakeFader.setTarget(32);
                            break;
                        }
                        // Stay put while the fade-out is still running.
                        if (winFader.value > 0 &&
                            (switching ||
                             stationId != homeStation))
                        {
                            break;
                        }
                        // Arrived home: fade back in, load the home station's items and go idle;
                        // pendingMode 1 makes the first idle tick start a walk to a random x.
                        switching = false;
                        this.hasOffer =
                            OverlayManager.findOverlay(
                                this.homeStation,
                                this.gameId) != null;
                        winFader.setTarget(255);
                        shakeFader.setTarget(0);
                        if (this.stationId !=
                            this.homeStation)
                        {
                            this.stationId = this.homeStation;
                            stopItem(4);
                        }
                        this.stationId = this.homeStation;
                        items =
                                EntityRegistry.findEntities(this.gameId,
                                                         this.stationId);
                        setMode(1);
                        targetPos =
                                MersenneTwister.nextIntInRange(0,
                                                         HudLayout.layoutHeight);
                        pendingMode = 1;
                        break;
                    }
                }
                else if (this.mode == 3)
                {
                    // Mode 3: when the guest reaches or passes centerPos in its direction of
                    // travel, it fades out, moves to station 0 and switches to mode 4.
                    if ((this.position.x <
                         centerPos && moveRight) ||
                        (this.position.x >=
                         centerPos && !moveRight))
                    {
                        if (!switching)
                        {
                            switching = true;
                            winFader.setTarget(0);
                            shakeFader.setTarget(32);
                            stopItem(4);
                        }
                        else if (winFader.value <= 0)
                        {
                            switching = false;
                            winFader.setTarget(255);
                            shakeFader.setTarget(0);
                            stationId = 0;
                            stopItem(4);
                            setMode(4);
                        }
                        break;
                    }
                    // Until then, keep heading toward the center.
                    moveRight = this.position.x > centerPos;
                }
                else if (this.mode == 4)
                {
                    // Mode 4: walk toward larger x until past panelWidth + panelHeight, then exit
                    // as mode 5.
                    moveRight = false;
                    if (this.position.x > HudLayout.panelWidth + panelHeight)
                    {
                        setMode(5);
                    }
                }
                else if (stepping)
                {
                    // Mode 1 arrival: go idle, where a queued pendingMode then starts.
                    setPhase(0);
                }
                else
                {
                    // Head for targetPos and shorten the last step so it does not overshoot.
                    moveRight = this.position.x > targetPos;
                    moveDx = Math.min(moveDx, Math.abs(this.position.x - targetPos));
                }
                reelSprite.mirrored = moveRight;
                // No movement while the guest is fading, so station switches happen in place.
                if (winFader.value < 255)
                    moveDx = 0;
                if (moveRight)
                {
                    this.position.x -= moveDx;
                }
                else
                {
                    this.position.x += moveDx;
                }
                break;
            // Phases 2 to 8 each end when the sprite's frame sequence finishes; phases 2 to 7 then
            // free the locked item and return to idle.
            case 2:
                reelSprite.mirrored = false;
                if (reelSprite.frames.isFinished())
                {
                    releaseItem();
                    setPhase(0);
                }
                break;
            case 3:
                if (reelSprite.frames.isFinished())
                {
                    releaseItem();
                    setPhase(0);
                }
                break;
            case 4:
                // Phase 4 plays mirrored, 2 and 7 unmirrored, and the rest keep the facing left by
                // the walk.
                reelSprite.mirrored = true;
                if (reelSprite.frames.isFinished())
                {
                    releaseItem();
                    setPhase(0);
                }
                break;
            case 5:
                if (reelSprite.frames.isFinished())
                {
                    releaseItem();
                    setPhase(0);
                }
                break;
            case 6:
                if (reelSprite.frames.isFinished())
                {
                    releaseItem();
                    setPhase(0);
                }
                break;
            case 7:
                reelSprite.mirrored = false;
                if (reelSprite.frames.isFinished())
                {
                    releaseItem();
                    setPhase(0);
                }
                break;
            case 8:
                if (reelSprite.frames.isFinished())
                {
                    // Serve the visited customer and update its bonus entry
                    int betStation = this.stationId;
                    short betGame = this.gameId;
                    // Looks the customer up again in the shared queue by owner, game and slot id,
                    // which also gives the index that removeAt needs.
                    int betKey = activeBet.getSlotId();
                    int queueSz = MessageDispatcher.queue.getSize();
                    for (int qi = 0; qi < queueSz; qi++)
                    {
                        Customer bt =
                            (Customer)MessageDispatcher.queue.get(qi);
                        if (bt.getOwnerId() == betStation &&
                            bt.getTypeId() == betGame &&
                            bt.getSlotId() == betKey)
                        {
                            // Find the bonus entry matching this customer
                            int slotIdx = 0;
                            Bonus slot;
                            while (true)
                            {
                                // The matching bonus entry must agree on slot id, station number
                                // and game kind.
                                if (slotIdx >= ServiceConfig.serviceTable.bonuses.length)
                                {
                                    slot = null;
                                    slotIdx = 0;
                                    break;
                                }
                                slot =
                                    ServiceConfig.serviceTable.bonuses[slotIdx];
                                if (slot.extra3 == betKey &&
                                    slot.number == betStation &&
                                    slot.kind == betGame)
                                    break;
                                slotIdx++;
                            }
                            // Sets the station overlay level from the channel that the bonus entry
                            // refers to.
                            OverlayManager.setOverlayLevel(betStation, betGame,
                                                    ServiceConfig.serviceTable.channels[slot.extra].level);
                            // The result of serve is stored in the bonus entry, and zero triggers
                            // the removal below.
                            slot.extra2 = bt.serve();
                            if (slot.extra2 == 0)
                            {
                                // All served, clear the entry
                                OverlayManager.setOverlayValue(betStation, betGame,
                                                        slot.extra3);
                                MessageDispatcher.queue.removeAt(qi);
                                MessageDispatcher.removeEntry(
                                    slotIdx);
                            }
                            // Only the first matching customer is served.
                            break;
                        }
                    }
                    // Returns to idle even if the customer is no longer in the queue.
                    setPhase(0);
                }
                break;
            default:
                break;
        }

        // Payout reward
        if (!bonusActive)
        {
            // On expiry, an indicator appears for each currency the guest pays; bonusActive
            // latches so this runs once per expiry.
            if (isExpired())
            {
                if (guest.coins > 0)
                {
                    bonusActive = true;
                    jackpotFader.setTarget(255);
                    jackpotSprite.visible = true;
                }
                if (guest.rubies > 0)
                {
                    bonusActive = true;
                    payoutFader.setTarget(255);
                    payoutSprite.visible = true;
                }
                if (guest.sapphires > 0)
                {
                    bonusActive = true;
                    bonusFader.setTarget(255);
                    bonusSprite.visible = true;
                }
            }
        }
        else
        {
            // When the deadline moves forward or the guest starts leaving, all three indicators
            // fade out; their visible flags stay as they are until onClick clears them.
            if (!isExpired())
            {
                bonusActive = false;
                jackpotFader.setTarget(0);
                payoutFader.setTarget(0);
                bonusFader.setTarget(0);
            }
        }

        // Repositions after the phase step so this tick's movement and lift are shown.
        updatePositions();

        // Lift, animation and opacity advance on every tick, whether the guest is visible or not.
        shakeFader.advance();
        reelSprite.advance(dt);
        winFader.advance();
        // Indicator fades and the pulse advance only while the guest is inside the clipRect from
        // the last draw; off screen they stay frozen.
        if (reelSprite.drawAtFalse(clipRect))
        {
            counter.advance((long)dt);
            jackpotFader.advance();
            payoutFader.advance();
            bonusFader.advance();
            jackpotSprite.alpha = jackpotFader.value;
            payoutSprite.alpha = payoutFader.value;
            bonusSprite.alpha = bonusFader.value;
            reelSprite.alpha = winFader.value;
            // counter's value is added to each base scale; a value of 32768 would make
            // payoutSprite 1.5 times its base.
            jackpotSprite.scale = baseAlpha + counter.value;
            payoutSprite.setScale(leftOffset + counter.value);
            bonusSprite.setScale(rightOffset + counter.value);
            jackpotSprite.advance(dt);
            payoutSprite.advance(dt);
            bonusSprite.advance(dt);
        }
    }

    public final void draw(Point2D cameraPos)
    {
        // Culling rectangle is the 1280 x 768 view grown by margin on every side: camera (0, 0)
        // with margin 160 gives -160, -160 to 1440, 928.
        clipRect.left = cameraPos.x - margin;
        clipRect.top = cameraPos.y - margin;
        clipRect.right = clipRect.left + 1280 + margin * 2;
        clipRect.bottom = clipRect.top + 768 + margin * 2;
        if (reelSprite.drawAtFalse(clipRect))
        {
            // isFree guests are drawn without indicators.
            if (!isFree)
            {
                jackpotSprite.drawAt(cameraPos);
                payoutSprite.draw(cameraPos, 0);
                bonusSprite.draw(cameraPos, 0);
            }
            reelSprite.draw(cameraPos, 0);

            // Countdown above a VIP guest
            if (isBonus && !isFree && !bonusActive &&
                offerDeadline > CurrencyTracker.playTimeSeconds())
            {
                if (reelSprite.drawAtFalse(clipRect))
                {
                    // Shows the time left until deadline, clamped at 0, centered 48 px above the
                    // jackpot indicator.
                    int timerX =
                        jackpotSprite.getPosition().x - cameraPos.x;
                    int timerY =
                        jackpotSprite.getPosition()
                            .y -
                        48 -
                        cameraPos.y;
                    String timerText =
                        CurrencyTracker.formatDuration(Math.max(0, (int)(deadline -
                                                                CurrencyTracker.playTimeSeconds())));
                    int textW =
                        FontTable.measureText(timerText, 2);
                    // Background tile at the text's left edge, then the text in font 2 inside a 26
                    // px high box.
                    TileCache.drawAt(4630,
                                       timerX - textW / 2, timerY);
                    TileCache.drawSprite(timerX - textW / 2, timerY,
                                          textW, 26, timerText, 2, 0, 99, true);
                }
            }
        }

        // Kept so onClick can turn sprite positions into screen positions.
        cameraOffset.copyFrom(cameraPos);
    }

    public final boolean hasExited()
    {
        // True once mode 4 has walked the guest past the exit x.
        return mode == 5;
    }

    public final boolean isHitBy(Rect2 hitRect)
    {
        // A hit means the rectangle meets the guest or any indicator, by the same drawAtFalse test
        // used for culling, unless the guest shows frame 3, the frame that setPhase(3) requests
        // for the tap reaction.
        return (reelSprite.drawAtFalse(hitRect) ||
                jackpotSprite.drawAtFalse(hitRect) ||
                payoutSprite.drawAtFalse(hitRect) ||
                bonusSprite.drawAtFalse(hitRect)) &&
               reelSprite.currentFrame != 3;
    }

    public final int getTargetStation()
    {
        return targetStation;
    }

    public final void reset()
    {
        // Puts the guest on station 0: mode 2 becomes 1, any held item is released, and items is
        // reloaded for station 0.
        if (mode == 2)
        {
            setMode(1);
        }
        releaseItem();
        stationId = 0;
        items = EntityRegistry.findEntities(gameId, stationId);
    }

    public final boolean isBonusRound()
    {
        return isBonus;
    }

    public final boolean onClick(Rect2 clickRect)
    {
        // True only when the tap led to a payout.
        boolean handled = false;

        if (isHitBy(clickRect))
        {
            // Before the deadline, a tap on a guest in mode 1 or 2 only reacts: it opens the
            // countdown for holdDelay seconds, for example now + 3, and plays phase 3 unless an
            // action is queued.
            if (!isExpired())
            {
                if (mode == 1 || mode == 2)
                {
                    offerDeadline =
                        CurrencyTracker.playTimeSeconds() +
                        holdDelay;
                    // Cancel mirror on click
                    reelSprite.mirrored = false;

                    if (pendingMode < 0)
                    {
                        setPhase(3);
                    }

                    // A VIP tap switches the music track and passes the guest's skin as a channel
                    // parameter.
                    if (guest.vip)
                    {
                        MusicPlayer.switchTrack(15, 0, true, true);
                        MusicPlayer.setChannelParam(0,
                                                    guest.skin);
                        MusicPlayer.rewind();
                    }
                }
            }
            else
            {
                // After the deadline, a VIP whose requiredCount is 0 or less, or equals
                // ServiceConfig.errorCount, stays and waits again; any other guest leaves through
                // mode 3.
                int requirementUnmet = 0;
                if (guest.vip)
                {

                    if (guest.requiredCount > 0)
                    {
                        if (ServiceConfig.errorCount ==
                            guest.requiredCount)
                            requirementUnmet = 0;
                        else
                            requirementUnmet = 1;
                    }
                }
                if (guest.vip && requirementUnmet == 0)
                {
                    // New deadline from the next guest entry's waitTime: now 500 with waitTime 60
                    // gives 560.
                    deadline =
                        CurrencyTracker.playTimeSeconds() +
                        ServiceConfig.serviceTable.machines[guest.nextGuest].waitTime;
                }
                else
                {
                    setMode(3);
                }
                // Actual rewards are here
                int jpMult = ServiceConfig.serviceTable.machines[machineIndex].coins;
                int payMult =
                    ServiceConfig.serviceTable.machines[machineIndex].rubies;
                int bonusMult =
                    ServiceConfig.serviceTable.machines[machineIndex].sapphires;

                if (jpMult > 0)
                {
                    // Turns the indicator's world position into screen space, using the camera
                    // from the last draw, before spawning the popup.
                    Point2D p = jackpotSprite.getPosition();
                    p.x -= cameraOffset.x;
                    p.y -= cameraOffset.y;
                    FloatingTextLayer.addText(jpMult, p.x,
                                                      p.y);
                    // The amount goes in the coin slot of the three-currency change.
                    CurrencyTracker.logCurrencyChange(jpMult, 0, 0,
                                           "");
                    // Starts the scale pulse; a ruby or sapphire payout in the same tap resets it
                    // to 32768.
                    counter.reset(16384);
                }
                if (payMult > 0)
                {
                    Point2D p = payoutSprite.getPosition();
                    p.x -= cameraOffset.x;
                    p.y -= cameraOffset.y;
                    FloatingTextLayer.addRubyPopup(payMult, p.x,
                                                         p.y);
                    CurrencyTracker.logCurrencyChange(0, payMult, 0,
                                           "Guest payment");
                    counter.reset(32768);
                }
                if (bonusMult > 0)
                {
                    Point2D p = bonusSprite.getPosition();
                    p.x -= cameraOffset.x;
                    p.y -= cameraOffset.y;
                    FloatingTextLayer.addSapphirePopup(bonusMult, p.x,
                                                             p.y);
                    CurrencyTracker.logCurrencyChange(0, 0,
                                           bonusMult, "Guest payment");
                    counter.reset(32768);
                }

                // Hides all indicators; bonusActive stays set until isExpired turns false, and
                // after that a later expiry can show them again.
                jackpotSprite.visible = false;
                payoutSprite.visible = false;
                bonusSprite.visible = false;

                handled = true;
            }
        }

        return handled;
    }
}
