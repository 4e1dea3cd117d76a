/*
 * Drives one animated guest figure placed relative to a HUD slot point. It walks left to a centre
 * x, may fade out and reappear on another owner's slot, then idles, wanders, walks to a matching
 * item sprite to play an action animation, or takes a serving from a baking Furnace. update is the
 * per-frame state machine over phase (0 arriving, 1 idle, 3 and 4 leaving, 5 done) and subPhase,
 * which also selects the sprite's frame set; refreshLayers then repositions every attached sprite.
 * Once elapsed seconds pass serviceDeadline, payment indicators fade in, and handleClick pays them
 * out and either extends the stay or starts the leave. draw fills drawBounds and autoPlayOffset,
 * which update and handleClick read.
 */
package app.game.battle;

import app.currency.tracking.CurrencyTracker;
import app.currency.tracking.HudCounters;
import app.currency.tracking.MersenneTwister;
import app.currency.tracking.MusicPlayer;
import app.currency.tracking.ServiceConfig;
import app.game.world.view.EffectManager;
import app.game.world.view.HudLayout;
import app.game.world.view.SpellDispatcher;
import app.game.world.view.SpriteList;
import app.ellatec.soap.TimedStatRecord;
import app.ellatec.soap.Guest;
import app.anim.curve.EasedValue;
import app.collections.ObjectList;
import app.geom.Rect2;
import app.geometry.Point;
import app.render.TextLayout;
import app.render.cache.SpriteCache;
import app.sprite.AnimatedActor;
import app.sprite.AnimationClip;
import app.sprite.SpriteAnimator;
import synth.envelope.EnvelopeGenerator;

public final class RoomOverlay {
    /**
     * Current behaviour step; setSubPhase also passes it to the sprite as the frame set number, so
     * the values double as animation indices.
     */
    private int subPhase;
    /**
     * Lifecycle stage read by update, isDeadlinePassed, handleClick and isFinished; 5 means the
     * guest has left.
     */
    private int phase;
    /**
     * Seconds added to the current time in handleClick to keep the countdown label visible after a
     * click.
     */
    private int waitFrames = 3;
    /**
     * Base scales in 16.16 fixed point (65536 is 1.0) to which the pulse level is added each
     * visible frame.
     */
    private int baseScale = 28180;
    private int scaleA = 65536;
    private int scaleB = 65536;
    /**
     * Action sub-phases picked at random in idle; update rerolls any 8, because that action is
     * reserved for the Furnace path.
     */
    private int[] layerPriority = new int[]{2, 5, 6, 7, 4, 3, 8, 9, 10};
    // sub-phase to enter once the guest has walked to its target
    private int currentLayer = -1;
    private short hudType;
    /**
     * Countdown label shows only while this lies in the future; it starts at the current time, so
     * the label stays hidden until a click.
     */
    private long slideTimer;
    private Guest guestConfig;
    private boolean isSpecial = false;
    private boolean autoPlayMode = false;
    // screen offset from the last draw call
    private Point autoPlayOffset;
    private AnimatedActor payoffPeople;
    private AnimatedActor payoffCoins;
    private SpriteAnimator payoffValue;
    /**
     * Walking offset added to the owner's slot point; only x changes after construction.
     */
    private Point xy;
    private Point nearestXY;
    private int currentSpriteIndex;
    private int highlightedIndex;
    private int ownerId;
    /**
     * Owner the guest should end up on; when it differs from ownerId on arrival, the guest fades
     * out and is moved over.
     */
    private int targetIndex;
    private int guestId;
    private int boothId;
    private int centerX;
    private AnimatedActor sprite;
    private int spriteScale;
    private EasedValue spriteAlpha;
    private EasedValue elementAlpha;
    private EasedValue payoffTextAlpha;
    private EasedValue payoffIconAlpha;
    /**
     * Upward offset in pixels subtracted from the drawn y; setSubPhase resets it to 0, except
     * sub-phase 2, which raises it by MIN_SPEED.
     */
    private EasedValue lift;
    /**
     * Decaying extra scale added to the payoff indicators; handleClick restarts it when a payment
     * is made.
     */
    private EnvelopeGenerator pulse;
    private int targetX;
    private boolean facingLeft;
    private boolean gotPayoff = false;
    /**
     * Set while a fade-out is running before an owner switch or before leaving, so the same branch
     * waits for alpha 0 on later frames.
     */
    private boolean justSwitched = false;
    private boolean isStealing = false;
    /**
     * Compared with CurrencyTracker.getElapsedSeconds, so it is an absolute time in seconds, not a
     * duration.
     */
    private long serviceDeadline;
    private Furnace pendingItem;
    private ItemSprite[] nearestSprites;
    /**
     * Viewport rectangle grown by the margin; draw refills it each call, and update uses it to
     * skip animating indicators that are off screen.
     */
    private Rect2 drawBounds = new Rect2();
    /**
     * Assigned 80 on the first construction, together with the optional halving below.
     */
    private static int INTRO_SAFETY_MARGIN;
    private static int LEFT_EDGE_OFFSET = 56;
    private static int MIN_SPEED = 16;
    private static int POSITION_OFFSET_X = 97;
    private static int POSITION_OFFSET_Y = 311;
    private static int SPEED_SCALE = 130;
    private static int BOOTH_WIDTH = 96;
    private static int BOOTH_HEIGHT = 256;
    private static int BOOTH_SPACING = 64;
    private static float[][] GUEST_SIZE = new float[][]{{0.85f, 0.85f, 0.85f, 0.85f, 0.85f, 0.85f, 0.85f, 0.85f, 0.85f, 0.85f, 0.85f}, {0.85f, 0.85f, 0.85f, 0.85f, 0.85f, 0.85f, 0.85f, 0.85f, 0.85f, 0.85f, 0.75f, 0.85f, 0.85f, 0.85f, 0.85f, 0.85f, 0.85f, 0.85f, 0.85f, 0.85f, 0.85f, 0.85f}};
    public static short[][] characterTypes = new short[][]{{13089, 13092, 13093, 13091, 13086, 13087, 13090, 13635, 13094, 13089, 13095}, {13577, 13582, 13580, 13579, 13575, 13576, 13578, 13635, 13583, 13577, 13584}, {13607, 13612, 13611, 13609, 13605, 13606, 13608, 13635, 13613, 13607, 13614}, {13099, 13103, 13102, 13101, 13097, 13098, 13100, 13635, 13104, 13099, 13105}, {13109, 13113, 13112, 13111, 13107, 13108, 13110, 13635, 13114, 13109, 13115}, {13627, 13632, 13631, 13629, 13625, 13626, 13628, 13635, 13633, 13627, 13634}, {13119, 13123, 13122, 13121, 13117, 13118, 13120, 13635, 13124, 13119, 13125}, {13598, 13602, 13601, 13600, 13596, 13597, 13599, 13635, 13603, 13598, 13604}, {13587, 13592, 13590, 13589, 13585, 13586, 13588, 13635, 13593, 13587, 13594}, {13129, 13133, 13132, 13131, 13127, 13128, 13130, 13635, 13134, 13129, 13135}, {13618, 13622, 13621, 13620, 13616, 13617, 13619, 13635, 13623, 13618, 13624}, {16631, 16626, 16634, 16633, 16627, 16629, 16632, 13635, 16630, 16631, 16628}};
    public static short[][] specialCharacterTypes = new short[][]{{15396, 15394, 15395, 15399, 15398, 15397, 15400, 13635, 15401, 15396, 15396}, {15413, 15411, 15412, 15416, 15415, 15414, 15417, 13635, 15418, 15413, 15413}, {15361, 15359, 15360, 15362, 15363, 15365, 15364, 13635, 15366, 15367, 15368}, {15421, 15419, 15420, 15424, 15423, 15422, 15425, 13635, 15426, 15421, 15421}, {15404, 15402, 15403, 15407, 15406, 15405, 15408, 13635, 15409, 15404, 15410}, {15380, 15378, 15379, 15383, 15382, 15381, 15384, 13635, 15385, 15380, 15380}, {15388, 15386, 15387, 15391, 15390, 15389, 15392, 13635, 15393, 15388, 15388}, {15371, 15369, 15370, 15374, 15373, 15372, 15375, 13635, 15376, 15371, 15377}, {15428, 15427, 15432, 15431, 15429, 15430, 15433, 13635, 15434, 15428, 15428}, {15446, 15443, 15448, 15447, 15445, 15444, 15449, 13635, 15450, 15446, 15451}, {15440, 15435, 15437, 15441, 15438, 15439, 15436, 13635, 15442, 15440, 15440}, {15453, 15452, 15458, 15457, 15454, 15455, 15456, 13635, 15459, 15453, 15453}, {15602, 15599, 15604, 15603, 15600, 15601, 15605, 13635, 15606, 15602, 15602}, {3609, -13965, -4481, -9526, 25607, 19875, 15611, 13635, 15610, 3609, 3609}, {-30734, 11826, 6459, -21578, 6792, -24346, 15613, 13635, 15612, -30734, -30734}, {16281, 16284, 16283, 16282, 16279, 16280, 16286, 13635, 16285, 16281, 16281}, {16413, 16417, 16416, 16415, 16410, 16411, 16414, 13635, 16412, 16413, 16413}, {16421, 16425, 16424, 16423, 16418, 16419, 16422, 13635, 16420, 16421, 16421}, {16429, 16433, 16432, 16431, 16426, 16427, 16430, 13635, 16428, 16429, 16429}, {16459, 16463, 16462, 16461, 16457, 16458, 16460, 13635, 16464, 16459, 16465}, {16450, 16454, 16453, 16452, 16447, 16448, 16451, 13635, 16449, 16450, 16455}, {16469, 16466, 16472, 16471, 16467, 16468, 16470, 13635, 16474, 16469, 16475}};
    private static boolean initialized = false;

    /**
     * action becomes ownerId, owner becomes targetIndex, slotIndex indexes the guest data, timer
     * is the deadline, and position is a per-mille share of SPEED_SCALE added to the start x;
     * otherwise starts the guest fully visible at the centre.
     */
    public RoomOverlay(short hudType, int action, int owner, int boothId, int slotIndex, long timer, boolean otherwise, boolean autoPlay, int position) {
        // The statics are shared, so the halving must run only once; a second pass would halve
        // them again, 56 becoming 28 and then 14.
        if (!initialized) {
            initialized = true;
            INTRO_SAFETY_MARGIN = 80;
            // halve the layout constants on the small layout
            if (ServiceConfig.pendingSync) {
                LEFT_EDGE_OFFSET /= 2;
                MIN_SPEED /= 2;
                POSITION_OFFSET_X /= 2;
                POSITION_OFFSET_Y /= 2;
                SPEED_SCALE /= 2;
                BOOTH_WIDTH /= 2;
                BOOTH_HEIGHT /= 2;
                BOOTH_SPACING /= 2;
            }
        }
        this.currentSpriteIndex = -1;
        this.hudType = hudType;
        this.slideTimer = CurrencyTracker.getElapsedSeconds();
        this.guestConfig = ServiceConfig.dataSet.guests[slotIndex];
        this.isSpecial = this.guestConfig.isVIP;
        this.autoPlayMode = autoPlay;
        this.autoPlayOffset = new Point();
        this.payoffCoins = new AnimatedActor((short)12912);
        this.payoffCoins.setScale(this.scaleB);
        this.payoffPeople = new AnimatedActor((short)12913);
        this.payoffPeople.setScale(this.scaleA);
        this.payoffValue = new SpriteAnimator(new AnimationClip(2685, 6, 12, true), false);
        this.payoffValue.scale = this.baseScale;
        // Start x example: position 500 adds 130 * 500 / 1000 = 65 pixels beyond leftWidth +
        // BOOTH_WIDTH, so several guests can start spread out.
        this.xy = new Point(HudLayout.leftWidth + BOOTH_WIDTH + SPEED_SCALE * position / 1000, 0);
        this.nearestXY = HudLayout.getSlotPoint(action, this.hudType);
        this.highlightedIndex = -1;
        this.ownerId = action;
        this.targetIndex = owner;
        this.boothId = boothId;
        this.guestId = slotIndex;
        int type = this.ownerId;
        // Must follow the static halving: 725 - 97 = 628 normally, 362 - 48 = 314 on the small
        // layout.
        this.centerX = (ServiceConfig.pendingSync ? 362 : 725) - POSITION_OFFSET_X;
        int kind = 0;
        // modelNr is clamped into the chosen table, so 30 on a regular guest becomes row 11 and a
        // negative value becomes 0.
        kind = this.isSpecial ? Math.max(0, Math.min(specialCharacterTypes.length - 1, this.guestConfig.modelNr)) : Math.max(0, Math.min(characterTypes.length - 1, this.guestConfig.modelNr));
        this.sprite = new AnimatedActor(this.isSpecial ? specialCharacterTypes[kind] : characterTypes[kind]);
        // Converts the size factor to 16.16 fixed point: 0.85 gives 55705.
        this.spriteScale = (int)(65536.0f * GUEST_SIZE[1][kind]);
        this.sprite.setTarget(BOOTH_WIDTH, BOOTH_HEIGHT);
        this.sprite.setOrigin(BOOTH_WIDTH / 2, BOOTH_HEIGHT);
        this.sprite.setScale(this.spriteScale);
        // Fades start at 0; the sprite is faded in to 255 below unless otherwise reset it to full
        // opacity already.
        this.spriteAlpha = new EasedValue(0, 30);
        this.elementAlpha = new EasedValue(0, 30);
        this.payoffTextAlpha = new EasedValue(0, 30);
        this.payoffIconAlpha = new EasedValue(0, 30);
        this.lift = new EasedValue(0, 15);
        this.pulse = new EnvelopeGenerator(10);
        // setPhase and setSubPhase use sprite and lift, so both must exist before this call.
        this.setPhase(0);
        if (otherwise) {
            this.spriteAlpha.reset(255);
            this.xy = new Point(this.centerX, 0);
        }
        this.setSubPhase(1);
        this.targetX = this.centerX;
        // Places all sprites once so they have valid positions before the first draw or hit test.
        this.refreshLayers();
        this.spriteAlpha.setTarget(255);
        this.facingLeft = true;
        this.gotPayoff = false;
        this.justSwitched = false;
        this.currentLayer = -1;
        this.serviceDeadline = timer;
        this.nearestSprites = SpriteList.findMatching(this.hudType, this.ownerId);
    }

    /**
     * Scans a fresh lookup for the current ownerId and pauses only the first sprite of the given
     * type; no match does nothing.
     */
    private void stopItemById(int itemId) {
        ItemSprite[] sprites = SpriteList.findMatching(this.hudType, this.ownerId);
        ItemSprite target = null;
        for (ItemSprite sprite : sprites) {
            if (sprite.getType() != itemId) continue;
            target = sprite;
            break;
        }
        if (target != null) {
            target.pause();
        }
    }

    /**
     * getSlotPoint returns a Point that is changed in place here, then moved by the walk offset,
     * the fixed layout offset and the lift.
     */
    private void refreshLayers() {
        Point offset = this.xy;
        Point nearest = HudLayout.getSlotPoint(this.ownerId, this.hudType);
        nearest.add(offset);
        nearest.x += POSITION_OFFSET_X;
        nearest.y += POSITION_OFFSET_Y;
        nearest.y -= this.lift.value;
        this.sprite.setWorldPos(nearest);
        // Indicators sit above the head: with scale 55705 and height 256 the head is 55705 * 256 /
        // 65536 = 217 pixels up, so the value label sits at -217, the people icon at -240 and the
        // coins at -244.
        this.payoffValue.moveTo(nearest.x, nearest.y - this.spriteScale * BOOTH_HEIGHT / 65536);
        this.payoffPeople.setWorldPos(nearest.x, nearest.y - this.spriteScale * BOOTH_HEIGHT / 65536 - 23);
        this.payoffCoins.setWorldPos(nearest.x, nearest.y - this.spriteScale * BOOTH_HEIGHT / 65536 - 27);
    }

    /**
     * Each phase entry chooses its starting sub-phase; phase 1 starts idle, while 0, 3 and 4 start
     * walking.
     */
    private void setPhase(int phase) {
        this.phase = phase;
        switch (this.phase) {
            // Leaving drops any highlighted item and faces towards the centre; a guest already on
            // owner 0 skips the fade-and-switch step and walks straight out in phase 4.
            case 3: {
                releaseActiveItem();
                this.setSubPhase(1);
                this.facingLeft = this.xy.x > this.centerX;
                if (this.ownerId != 0) break;
                this.setPhase(4);
                break;
            }
            case 0: {
                this.setSubPhase(1);
                break;
            }
            case 4: {
                this.setSubPhase(1);
                break;
            }
            case 1: {
                this.setSubPhase(0);
            }
        }
    }

    /**
     * Leaving guests never count as overdue, which also makes update fade out the payment
     * indicators.
     */
    private boolean isDeadlinePassed() {
        return this.phase == 3 || this.phase == 4 ? false : CurrencyTracker.getElapsedSeconds() > this.serviceDeadline;
    }

    /**
     * Un-highlights the item chosen in idle; a negative index means none is held.
     */
    private void releaseActiveItem() {
        if (this.highlightedIndex >= 0) {
            this.nearestSprites[this.highlightedIndex].setHighlighted(false);
            this.highlightedIndex = -1;
        }
    }

    /**
     * Every change restarts the matching frame set and drops the lift back to 0 unless the new
     * sub-phase sets it again.
     */
    private void setSubPhase(int subPhase) {
        this.subPhase = subPhase;
        this.sprite.switchFrameSet(this.subPhase);
        this.lift.setTarget(0);
        switch (this.subPhase) {
            case 7: {
                this.stopItemById(3);
                break;
            }
            case 2:{
                this.lift.setTarget(MIN_SPEED);
            }
        }
    }

    public final int getTargetId() {
        return this.targetIndex;
    }

    public final short getKind() {
        return this.hudType;
    }

    /**
     * Starts the leave at once; while phases 3 and 4 run, the deadline is not checked.
     */
    public final void extendDeadline() {
        this.setPhase(3);
        this.serviceDeadline *= 2L;
    }

    /**
     * Sub-phase 1 walks, 0 idles and picks the next action, and the others wait for their
     * animation to end; afterwards payment visibility, positions and fades are updated every
     * frame.
     */
    public final void update(int deltaMs) {
        switch (this.subPhase) {
            case 1: {
                // Pixels per frame, capped at 16: 50 ms gives 130 * 50 / 1000 = 6, while 200 ms
                // would give 26 and is capped.
                int step = Math.min(16, SPEED_SCALE * deltaMs / 1000);
                if (this.phase == 0) {
                    // Arrival at the centre: if the guest belongs to another owner, it first fades
                    // out and rises, and the owner switch happens only once alpha is 0.
                    if (this.xy.x <= this.centerX) {
                        if (!this.justSwitched && this.ownerId != this.targetIndex) {
                            this.stopItemById(4);
                            this.justSwitched = true;
                            this.spriteAlpha.setTarget(0);
                            this.lift.setTarget(32);
                            break;
                        }
                        if (this.spriteAlpha.value > 0 && (this.justSwitched || this.ownerId != this.targetIndex)) break;
                        this.justSwitched = false;
                        // The chance to take servings later depends on whether EffectManager has
                        // an entry for the new owner.
                        this.isStealing = EffectManager.findEntry(this.targetIndex, this.hudType) != null;
                        this.spriteAlpha.setTarget(255);
                        this.lift.setTarget(0);
                        if (this.ownerId != this.targetIndex) {
                            this.ownerId = this.targetIndex;
                            this.stopItemById(4);
                        }
                        this.ownerId = this.targetIndex;
                        this.nearestSprites = SpriteList.findMatching(this.hudType, this.ownerId);
                        // Phase 1 enters idle, and currentLayer 1 makes the next idle frame switch
                        // straight back to walking towards the random targetX.
                        this.setPhase(1);
                        this.targetX = MersenneTwister.nextRange(0, HudLayout.gridSpacing);
                        this.currentLayer = 1;
                        break;
                    }
                } else if (this.phase == 3) {
                    // Triggers once the guest has reached or crossed the centre in its walking
                    // direction.
                    if (this.xy.x < this.centerX && this.facingLeft || this.xy.x >= this.centerX && !this.facingLeft) {
                        if (!this.justSwitched) {
                            this.justSwitched = true;
                            this.spriteAlpha.setTarget(0);
                            this.lift.setTarget(32);
                            this.stopItemById(4);
                            break;
                        }
                        if (this.spriteAlpha.value <= 0) {
                            this.justSwitched = false;
                            this.spriteAlpha.setTarget(255);
                            this.lift.setTarget(0);
                            // The guest reappears relative to owner 0's slot point, because
                            // refreshLayers places it by ownerId.
                            this.ownerId = 0;
                            this.stopItemById(4);
                            this.setPhase(4);
                        }
                        break;
                    }
                    this.facingLeft = this.xy.x > this.centerX;
                } else if (this.phase == 4) {
                    this.facingLeft = false;
                    // Phase 4 walks right and ends the guest once x passes leftWidth +
                    // BOOTH_WIDTH.
                    if (this.xy.x > HudLayout.leftWidth + BOOTH_WIDTH) {
                        this.setPhase(5);
                    }
                } else if (Math.abs(this.xy.x - this.targetX) < 4) {
                    this.setSubPhase(0);
                } else {
                    this.facingLeft = this.xy.x > this.targetX;
                    step = Math.min(step, Math.abs(this.xy.x - this.targetX));
                }
                this.sprite.mirrored = this.facingLeft;
                // No movement while any fade is running, including the first fade-in, so the owner
                // switch happens in place.
                if (this.spriteAlpha.value < 255) {
                    step = 0;
                }
                if (this.facingLeft) {
                    this.xy.x -= step;
                    break;
                }
                this.xy.x += step;
                break;
            }
            case 0: {
                // A pending action, set before walking, now starts; the chosen item sprite is
                // paused for its duration.
                if (this.currentLayer > 0) {
                    this.setSubPhase(this.currentLayer);
                    this.currentLayer = -1;
                    if (this.currentSpriteIndex >= 0) {
                        this.nearestSprites[this.currentSpriteIndex].pause();
                        this.currentSpriteIndex = -1;
                    }
                    this.currentLayer = -1;
                    break;
                }
                // Rare chance to walk to one of this owner's baking Furnace items of the same
                // kind; if none qualify, nothing happens this frame.
                if (this.isStealing && !EventLog.isDemoMode() && MersenneTwister.nextRange(0, 200) == 0) {
                    int ownerType = this.ownerId;
                    short targetType = this.hudType;
                    ObjectList validTargets = new ObjectList();
                    int n = SpellDispatcher.effects.getSize();
                    for (int i = 0; i < n; ++i) {
                        Furnace item = (Furnace)SpellDispatcher.effects.get(i);
                        if (item.getOwnerId() != ownerType || item.getKind() != targetType || !item.isBaking()) continue;
                        validTargets.add(item);
                    }
                    this.pendingItem = validTargets.getSize() > 0 ? (Furnace)validTargets.get(MersenneTwister.nextRange(0, validTargets.getSize() - 1)) : null;
                    if (this.pendingItem != null) {
                        this.targetX = this.pendingItem.getDrawPosition().x - POSITION_OFFSET_X;
                        this.currentLayer = 8;
                        this.setSubPhase(1);
                    }
                    break;
                }
                if (MersenneTwister.nextRange(0, 150) == 0) {
                    this.targetX = MersenneTwister.nextRange(0, HudLayout.gridSpacing);
                    this.isStealing = EffectManager.findEntry(this.targetIndex, this.hudType) != null && EventLog.isDemoMode() == false;
                    this.setSubPhase(1);
                    break;
                }
                // Action path: draw a non-8 sub-phase, then pick among item sprites whose getCount
                // bits include it and that are not active.
                if (MersenneTwister.nextRange(0, 150) != 0) break;
                int nextLayer = 8;
                while (true) {
                    if (nextLayer != 8) break;
                    nextLayer = this.layerPriority[MersenneTwister.nextRange(0, this.layerPriority.length - 1)];
                }
                // Example: action 5 gives mask 32, so a sprite with getCount 36 (binary 100100)
                // qualifies.
                int layerMask = 1 << nextLayer;
                int candidates = 0;
                for (int i = 0; i < this.nearestSprites.length; ++i) {
                    if ((this.nearestSprites[i].getCount() & layerMask) <= 0 || this.nearestSprites[i].isActive()) continue;
                    ++candidates;
                }
                this.currentSpriteIndex = -1;
                if (candidates > 0) {
                    int pick = MersenneTwister.nextRange(0, candidates - 1);
                    for (int i = 0; i < this.nearestSprites.length; ++i) {
                        // --pick selects the pick-th qualifying sprite counted from 0; with pick
                        // 1, the first match takes it to 0 and is skipped, and the second takes it
                        // to -1 and is chosen.
                        if ((this.nearestSprites[i].getCount() & layerMask) <= 0 || this.nearestSprites[i].isActive() || --pick >= 0) continue;
                        this.highlightedIndex = i;
                        this.nearestSprites[this.highlightedIndex].setHighlighted(true);
                        this.currentSpriteIndex = i;
                        break;
                    }
                }
                if (this.currentSpriteIndex < 0) break;
                this.targetX = this.nearestSprites[this.currentSpriteIndex].getPosition().x - POSITION_OFFSET_X;
                if (nextLayer == 2) {
                    this.targetX = this.targetX + LEFT_EDGE_OFFSET;
                }
                if (nextLayer == 4) {
                    this.targetX = this.targetX + LEFT_EDGE_OFFSET;
                }
                // Actions 2 and 4 stand LEFT_EDGE_OFFSET further right; the target is then clamped
                // to 0..gridSpacing.
                this.targetX = Math.max(0, Math.min(HudLayout.gridSpacing, this.targetX));
                this.currentLayer = nextLayer;
                this.setSubPhase(1);
                break;
            }
            case 2: {
                // Sub-phases 2 to 7 play once and return to idle when done, releasing the
                // highlighted item; 2 and 7 face right, 4 faces left.
                this.sprite.mirrored = false;
                if (!this.sprite.frameSet.isFinished()) break;
                this.releaseActiveItem();
                this.setSubPhase(0);
                break;
            }
            case 3: {
                if (!this.sprite.frameSet.isFinished()) break;
                this.releaseActiveItem();
                this.setSubPhase(0);
                break;
            }
            case 4: {
                this.sprite.mirrored = true;
                if (!this.sprite.frameSet.isFinished()) break;
                this.releaseActiveItem();
                this.setSubPhase(0);
                break;
            }
            case 5: {
                if (!this.sprite.frameSet.isFinished()) break;
                this.releaseActiveItem();
                this.setSubPhase(0);
                break;
            }
            case 6: {
                if (!this.sprite.frameSet.isFinished()) break;
                this.releaseActiveItem();
                this.setSubPhase(0);
                break;
            }
            case 7: {
                this.sprite.mirrored = false;
                if (!this.sprite.frameSet.isFinished()) break;
                this.releaseActiveItem();
                this.setSubPhase(0);
                break;
            }
            // Finishes taking a serving: finds the effect in the same slot as pendingItem, then
            // the matching food record by slot, owner and kind.
            case 8: {
                if (!this.sprite.frameSet.isFinished()) break;
                int ownerType = this.ownerId;
                short targetType = this.hudType;
                int slot = this.pendingItem.getCurrentSlot();
                int n = SpellDispatcher.effects.getSize();
                for (int i = 0; i < n; ++i) {
                    Furnace item = (Furnace)SpellDispatcher.effects.get(i);
                    if (item.getOwnerId() != ownerType || item.getKind() != targetType || item.getCurrentSlot() != slot) continue;
                    TimedStatRecord found = null;
                    int fi = 0;
                    for (int f = 0; f < ServiceConfig.dataSet.cafeFoodEntities.length; ++f) {
                        TimedStatRecord food = ServiceConfig.dataSet.cafeFoodEntities[f];
                        if (food.placement != slot || food.floorNr != ownerType || food.buildingId != targetType) continue;
                        found = food;
                        fi = f;
                        break;
                    }
                    // The effect's duration is reset to the food's cook time, and the record
                    // stores the servings that consume reports as left.
                    EffectManager.setDuration(ownerType, targetType, ServiceConfig.dataSet.cafeFoodTable[found.foodId].cookTime);
                    found.servingsLeft = item.consume();
                    // When no servings are left, the effect entry and its definition are removed,
                    // so the loop must stop right after removeAt.
                    if (found.servingsLeft == 0) {
                        EffectManager.setValue(ownerType, targetType, found.placement);
                        SpellDispatcher.effects.removeAt(i);
                        SpellDispatcher.removeDefinition(fi);
                    }
                    break;
                }
                this.setSubPhase(0);
            }
        }
        // Each currency with a positive payment shows its own indicator once overdue; if every
        // payment is 0, gotPayoff stays false and this check repeats each frame.
        if (!this.gotPayoff) {
            if (this.isDeadlinePassed()) {
                if (this.guestConfig.crownPayment > 0) {
                    this.gotPayoff = true;
                    this.elementAlpha.setTarget(255);
                    this.payoffValue.visible = true;
                }
                if (this.guestConfig.sapphirePayment > 0) {
                    this.gotPayoff = true;
                    this.payoffTextAlpha.setTarget(255);
                    this.payoffPeople.visible = true;
                }
                if (this.guestConfig.rubyPayment > 0) {
                    this.gotPayoff = true;
                    this.payoffIconAlpha.setTarget(255);
                    this.payoffCoins.visible = true;
                }
            }
        } else if (!this.isDeadlinePassed()) {
            this.gotPayoff = false;
            this.elementAlpha.setTarget(0);
            this.payoffTextAlpha.setTarget(0);
            this.payoffIconAlpha.setTarget(0);
        }
        this.refreshLayers();
        this.lift.step();
        this.sprite.advance(deltaMs);
        this.spriteAlpha.step();
        // Indicator fades, the pulse and their animations advance only while the guest is inside
        // the last drawn bounds, so off-screen indicators stay frozen.
        if (this.sprite.intersects(this.drawBounds)) {
            this.pulse.advance(deltaMs);
            this.elementAlpha.step();
            this.payoffTextAlpha.step();
            this.payoffIconAlpha.step();
            this.payoffValue.alpha = this.elementAlpha.value;
            this.payoffPeople.opacity = this.payoffTextAlpha.value;
            this.payoffCoins.opacity = this.payoffIconAlpha.value;
            this.sprite.opacity = this.spriteAlpha.value;
            this.payoffValue.scale = this.baseScale + this.pulse.currentLevel;
            this.payoffPeople.setScale(this.scaleA + this.pulse.currentLevel);
            this.payoffCoins.setScale(this.scaleB + this.pulse.currentLevel);
            this.payoffValue.tick(deltaMs);
            this.payoffPeople.advance(deltaMs);
            this.payoffCoins.advance(deltaMs);
        }
    }

    public final void draw(Point screenOffset) {
        // Bounds are the 640x384 view grown by the margin on each side; offset (100, 50) gives
        // left 20, top -30, right 820 and bottom 514.
        this.drawBounds.left = screenOffset.x - INTRO_SAFETY_MARGIN;
        this.drawBounds.top = screenOffset.y - INTRO_SAFETY_MARGIN;
        this.drawBounds.right = this.drawBounds.left + 640 + INTRO_SAFETY_MARGIN * 2;
        this.drawBounds.bottom = this.drawBounds.top + 384 + INTRO_SAFETY_MARGIN * 2;
        if (this.sprite.intersects(this.drawBounds)) {
            // Auto-play hides the payment indicators and the countdown, but still draws the guest.
            if (!this.autoPlayMode) {
                this.payoffValue.drawAt(screenOffset);
                this.payoffPeople.drawRotated(screenOffset, 0);
                this.payoffCoins.drawRotated(screenOffset, 0);
            }
            this.sprite.drawRotated(screenOffset, 0);
            // countdown label above a special guest
            if (this.isSpecial && !this.autoPlayMode && !this.gotPayoff && this.slideTimer > CurrencyTracker.getElapsedSeconds() && this.sprite.intersects(this.drawBounds)) {
                int x = this.payoffValue.getPosition().x - screenOffset.x;
                int y = this.payoffValue.getPosition().y - 25 - screenOffset.y;
                // Shows seconds left until serviceDeadline, floored at 0, centred over the value
                // label.
                String text = CurrencyTracker.formatTime(Math.max(0, (int)(this.serviceDeadline - CurrencyTracker.getElapsedSeconds())));
                int w = TextLayout.measureWidth(text, 2);
                SpriteCache.drawSprite(4630, x - w / 2, y);
                SpriteCache.drawText(x - w / 2, y, w, 13, text, 2, 0, 99, true);
            }
        }
        // Saved so handleClick can turn indicator world positions into screen positions for the
        // reward labels.
        this.autoPlayOffset.copyFrom(screenOffset);
    }

    public final boolean isFinished() {
        return this.phase == 5;
    }

    public final boolean intersects(Rect2 hitRect) {
        // A hit on the guest or any indicator counts, but none counts while frameSetIndex is 3.
        boolean visible = this.sprite.intersects(hitRect) || this.payoffValue.intersects(hitRect) || this.payoffPeople.intersects(hitRect) || this.payoffCoins.intersects(hitRect);
        if (!visible) return false;
        if (this.sprite.frameSetIndex == 3) return false;
        return true;
    }

    public final int getAreaId() {
        return this.boothId;
    }

    /**
     * Returns an idle guest to owner 0 and reloads its item sprites, so later actions look up
     * items for that owner.
     */
    public final void reset() {
        if (this.phase == 2) {
            this.setPhase(1);
        }
        this.releaseActiveItem();
        this.ownerId = 0;
        this.nearestSprites = SpriteList.findMatching(this.hudType, this.ownerId);
    }

    public final boolean isMarked() {
        return this.isSpecial;
    }

    /**
     * Returns true only when a payment was taken; a click before the deadline may only play the
     * reaction and returns false.
     */
    public final boolean handleClick(Rect2 hitRect) {
        if (!this.intersects(hitRect)) {
            return false;
        }
        if (!this.isDeadlinePassed()) {
            if (this.phase == 1 || this.phase == 2) {
                // Before the deadline, a click shows the countdown for waitFrames seconds and
                // plays sub-phase 3, unless an action walk is pending.
                this.slideTimer = CurrencyTracker.getElapsedSeconds() + this.waitFrames;
                this.sprite.mirrored = false;
                if (this.currentLayer < 0) {
                    this.setSubPhase(3);
                }
                if (this.guestConfig.isVIP) {
                    MusicPlayer.switchTrack(15, 0, true, true);
                    MusicPlayer.setChannelParam(0, this.guestConfig.modelNr);
                    MusicPlayer.stopAll();
                }
            }
        } else {
            // A VIP guest tied to a season value other than the current mode is treated like a
            // regular guest and leaves after paying.
            boolean seriousOnly = this.guestConfig.isVIP && this.guestConfig.seasonValue > 0 && ServiceConfig.mode != this.guestConfig.seasonValue;
            if (this.guestConfig.isVIP && !seriousOnly) {
                // Staying VIPs get a new deadline from the visit length of the guest record at
                // typeId, counted from now.
                this.serviceDeadline = CurrencyTracker.getElapsedSeconds() + ServiceConfig.dataSet.guests[this.guestConfig.typeId].visitLength;
            } else {
                this.setPhase(3);
            }
            // Rewards are read from guests[guestId], the same record that was stored as
            // guestConfig.
            int coinReward = ServiceConfig.dataSet.guests[this.guestId].crownPayment;
            int sapphireReward = ServiceConfig.dataSet.guests[this.guestId].sapphirePayment;
            int rubyReward = ServiceConfig.dataSet.guests[this.guestId].rubyPayment;
            if (coinReward > 0) {
                Point worldPosition = this.payoffValue.getPosition();
                worldPosition.x -= this.autoPlayOffset.x;
                worldPosition.y -= this.autoPlayOffset.y;
                HudCounters.addLabel(coinReward, worldPosition.x, worldPosition.y);
                CurrencyTracker.logSpend(coinReward, 0, 0, "");
                // The pulse level adds to indicator scales; when more than one currency is paid,
                // the last reset applied wins.
                this.pulse.reset(16384);
            }
            if (sapphireReward > 0) {
                Point worldPosition = this.payoffPeople.getWorldPos();
                worldPosition.x -= this.autoPlayOffset.x;
                worldPosition.y -= this.autoPlayOffset.y;
                HudCounters.addSapphireLabel(sapphireReward, worldPosition.x, worldPosition.y);
                CurrencyTracker.logSpend(0, sapphireReward, 0, "Guest payment");
                this.pulse.reset(32768);
            }
            if (rubyReward > 0) {
                Point worldPosition = this.payoffCoins.getWorldPos();
                worldPosition.x -= this.autoPlayOffset.x;
                worldPosition.y -= this.autoPlayOffset.y;
                HudCounters.addRubyLabel(rubyReward, worldPosition.x, worldPosition.y);
                CurrencyTracker.logSpend(0, 0, rubyReward, "Guest payment");
                this.pulse.reset(32768);
            }
            // Indicators hide at once; the alpha fade-out in update follows because the deadline
            // is no longer passed.
            this.payoffValue.visible = false;
            this.payoffPeople.visible = false;
            this.payoffCoins.visible = false;
            return true;
        }
        return false;
    }
}
