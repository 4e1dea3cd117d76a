/*
 * Drives one pet creature in a building floor slot, from its idle wandering through its pet-type
 * actions to the reward it pays when tapped. Each frame the owner calls draw, which records the
 * camera and rebuilds the culling rectangle, and then tick, which acts only while the body
 * overlaps that rectangle and then moves the state machine, sprites, sound volume and reward
 * bubble forward. setState is the single place that changes state; it swaps the body's frame set
 * and plays that state's sound. tryAttack and computeLevel read ActorRegistry, ObjectRegistry and
 * ServiceConfig.dataSet to price and pay the reward.
 */
package app.game.battle;

import app.currency.tracking.ActionQueue;
import app.currency.tracking.CurrencyTracker;
import app.currency.tracking.HudCounters;
import app.currency.tracking.MersenneTwister;
import app.currency.tracking.MusicPlayer;
import app.currency.tracking.ServiceConfig;
import app.game.world.view.ActorRegistry;
import app.game.world.view.HudLayout;
import app.game.world.view.ObjectRegistry;
import app.game.world.view.ProjectileManager;
import app.game.world.view.SpriteList;
import app.geom.Rect2;
import app.geometry.Point;
import app.geometry.heading.AimVector;
import app.ellatec.soap.ActorType;
import app.ellatec.soap.TimedRecord2;
import app.sprite.AnimatedActor;
import app.sprite.AnimationClip;
import app.sprite.SpriteAnimator;
import app.anim.curve.EasedValue;

public final class Creature {
    /**
     * Layout sizes in world pixels. The first constructor halves every field from offsetX through
     * spriteSize once when ServiceConfig.pendingSync is set, while scale and margin keep their
     * values.
     */
    private static int offsetX = 97;
    private static int offsetY = 311;
    private static int maxRange = 770;
    private static int moveSpeed = 130;
    private static int bodyWidth = 96;
    private static int bodyHeight = 100;
    private static int baseSize = 64;
    private static int spriteSize = 128;
    // 16.16 fixed-point scale factor
    private static int scale = 55705;
    /**
     * Extra border on each side of the 640x384 view when draw builds hitArea, so a creature 160
     * pixels off screen still ticks and draws.
     */
    private static int margin = 160;
    private static boolean initialized = false;
    /**
     * Static, so the hideBubble flag of the most recently constructed creature decides bubble
     * drawing for all of them.
     */
    private static boolean silent;
    /**
     * Maps a state number to the bit tested in an actor's getCount mask; chase state 9 maps to bit
     * 7, giving mask 128.
     */
    public static int[] indexMap = new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 7, 10};
    /**
     * Indexed [petType][petRace]. Type 0 has four race rows and every other type has one, so a
     * nonzero petRace only fits type 0.
     */
    public static short[][][] frameTable = new short[][][]{
        {{14638, 14655, 14641, 14635, 14636, 14637, 14639, 14640, 15310, 15309, 14643, 14644, 14645, 14646, 14647, 14648, 14649, 14650, 14651, 14652, 14653, 14654, 14657, 14658, 14659, 14660, 14661, 14662, 14663, 14664, 14666, 14667, 14668, 14669, 14670, 14671, 14672, 14673, 14674, 14665}, 
        {14678, 14684, 14681, 14675, 14676, 14677, 14679, 14680, 15310, 15309, 14682, 14683, 14685, 14686, 14687, 14688, 14689, 14690, 14691, 14692, 14693, 14694, 14695, 14696, 14697, 14698, 14699, 14700, 14701, 14702, 14704, 14705, 14706, 14707, 14708, 14709, 14710, 14711, 14712, 14703}, 
        {14716, 14733, 14719, 14713, 14714, 14715, 14717, 14718, 15310, 15309, 14721, 14722, 14723, 14724, 14725, 14726, 14727, 14728, 14729, 14730, 14731, 14732, 14735, 14736, 14737, 14738, 14739, 14740, 14741, 14742, 14744, 14745, 14746, 14747, 14748, 14749, 14750, 14751, 14752, 14743}, 
        {14756, 14773, 14759, 14753, 14754, 14755, 14757, 14758, 15310, 15309, 14761, 14762, 14763, 14764, 14765, 14766, 14767, 14768, 14769, 14770, 14771, 14772, 14775, 14776, 14777, 14778, 14779, 14780, 14781, 14782, 14784, 14785, 14786, 14787, 14788, 14789, 14790, 14791, 14792, 14783}}, 
        {{14796, 14813, 14799, 14793, 14794, 14795, 14797, 14798, 15310, 15309, 14801, 14802, 14803, 14804, 14805, 14806, 14807, 14808, 14809, 14810, 14811, 14812, 14815, 14816, 14817, 14818, 14819, 14820, 14821, 14822, 14824, 14825, 14826, 14827, 14828, 14829, 14830, 14831, 14832, 14823}}, 
        {{14836, 14853, 14839, 14833, 14834, 14835, 14837, 14838, 15310, 15309, 14841, 14842, 14843, 14844, 14845, 14846, 14847, 14848, 14849, 14850, 14851, 14852, 14855, 14856, 14857, 14858, 14859, 14860, 14861, 14862, 14864, 14865, 14866, 14867, 14868, 14869, 14870, 14871, 14872, 14863}}, 
        {{14876, 14893, 14879, 14873, 14874, 14875, 14877, 14878, 15310, 15309, 14881, 14882, 14883, 14884, 14885, 14886, 14887, 14888, 14889, 14890, 14891, 14892, 14895, 14896, 14897, 14898, 14899, 14900, 14901, 14902, 14904, 14905, 14906, 14907, 14908, 14909, 14910, 14911, 14912, 14903}}, 
        {{14916, 14933, 14919, 14913, 14914, 14915, 14917, 14918, 15310, 15309, 14921, 14922, 14923, 14924, 14925, 14926, 14927, 14928, 14929, 14930, 14931, 14932, 14935, 14936, 14937, 14938, 14939, 14940, 14941, 14942, 14944, 14945, 14946, 14947, 14948, 14949, 14950, 14951, 14952, 14943}}, 
        {{14956, 14973, 14959, 14953, 14954, 14955, 14957, 14958, 15310, 15309, 14961, 14962, 14963, 14964, 14965, 14966, 14967, 14968, 14969, 14970, 14971, 14972, 14975, 14976, 14977, 14978, 14979, 14980, 14981, 14982, 14984, 14985, 14986, 14987, 14988, 14989, 14990, 14991, 14992, 14983}}, 
        {{14996, 15013, 14999, 14993, 14994, 14995, 14997, 14998, 15310, 15309, 15001, 15002, 15003, 15004, 15005, 15006, 15007, 15008, 15009, 15010, 15011, 15012, 15015, 15016, 15017, 15018, 15019, 15020, 15021, 15022, 15024, 15025, 15026, 15027, 15028, 15029, 15030, 15031, 15032, 15023}}, 
        {{15036, 15053, 15039, 15033, 15034, 15035, 15037, 15038, 15310, 15309, 15041, 15042, 15043, 15044, 15045, 15046, 15047, 15048, 15049, 15050, 15051, 15052, 15055, 15056, 15057, 15058, 15059, 15060, 15061, 15062, 15064, 15065, 15066, 15067, 15068, 15069, 15070, 15071, 15072, 15063}}, 
        {{15076, 15093, 15079, 15073, 15074, 15075, 15077, 15078, 15310, 15309, 15081, 15082, 15083, 15084, 15085, 15086, 15087, 15088, 15089, 15090, 15091, 15092, 15095, 15096, 15097, 15098, 15099, 15100, 15101, 15102, 15104, 15105, 15106, 15107, 15108, 15109, 15110, 15111, 15112, 15103}}, 
        {{15156, 15173, 15159, 15153, 15154, 15155, 15157, 15158, 15310, 15309, 15161, 15162, 15163, 15164, 15165, 15166, 15167, 15168, 15169, 15170, 15171, 15172, 15175, 15176, 15177, 15178, 15179, 15180, 15181, 15182, 15184, 15185, 15186, 15187, 15188, 15189, 15190, 15191, 15192, 15183}}, 
        {{15116, 15133, 15119, 15113, 15114, 15115, 15117, 15118, 15310, 15309, 15121, 15122, 15123, 15124, 15125, 15126, 15127, 15128, 15129, 15130, 15131, 15132, 15135, 15136, 15137, 15138, 15139, 15140, 15141, 15142, 15144, 15145, 15146, 15147, 15148, 15149, 15150, 15151, 15152, 15143}}
    };
    /**
     * One frame set per petType for labelSprite, picked in the constructor.
     */
    public static short[][] iconFrames = new short[][]{{15313, 15312, 15311}, 
                                                      {15308, 15307, 15306}, 
                                                      {15318, 15317, 15316}, 
                                                      {15323, 15322, 15321}, 
                                                      {15328, 15327, 15326}, 
                                                      {15338, 15337, 15336}, 
                                                      {15343, 15342, 15341}, 
                                                      {15348, 15347, 15346}, 
                                                      {15353, 15352, 15351}, 
                                                      {15358, 15357, 15356}, 
                                                      {15333, 15332, 15331}};
    /**
     * Frames of the level gauge; updateSprites selects one with computeLevel.
     */
    public static int[] barFrames = new int[]{5459, 5457, 5456, 5455, 5458};
    /**
     * Sound per [petType][petRace] for a tap made before the reward is ready; the rows have the
     * same shape as frameTable.
     */
    private static int[][] soundIds = new int[][]{{1310, 1314, 1315, 1313}, {1311}, {1312}, {1297}, {1298}, {1296}, {1294}, {1295}, {1299}, {1297}, {1295}};
    /**
     * One of these plays at random when state 4 is entered.
     */
    private static int[] idleSounds = new int[]{1305, 1306};
    private TimedRecord2 spawn;
    private ActorType kind;
    private AnimatedActor shadow;
    private AnimatedActor body;
    private AnimatedActor labelSprite;
    private Point viewPosition;
    private SpriteAnimator bubble;
    private EasedValue fader;
    private boolean facingLeft;
    private boolean inRange;
    private app.view.camera.Viewport gaugeSprite;
    private Point position;
    /**
     * Horizontal offset from position, chosen at random in 0..maxRange and moved by the walking
     * state.
     */
    private int currentX;
    private AimVector v = new AimVector();
    private int targetX;
    /**
     * State to enter once the walk in state 1 ends; -1 means none.
     */
    private int pendingState;
    /**
     * tryAttack plays its not-ready reaction only while this is 0.
     */
    private int cooldownFlag;
    /**
     * State machine value: 0 idle, 1 walking, 2 and 3 play once, 4, 8 and 10 wait on partner, 6
     * and 7 rest, 9 plays once.
     */
    private int state;
    private ItemSprite[] actors;
    /**
     * Half of scale (27852 in 16.16), used as the bubble's scale.
     */
    private int initialDelay;
    /**
     * Attack slot 0..2 that replaces the random slot at the next idle decision; -1 means none. It
     * also indexes attackStates and attackOffsets.
     */
    private int forcedAction;
    private LapTimerWidget[] neighbors;
    private int[] attackOffsets;
    private int[] idleStates;
    private int[] chaseStates;
    private int[] attackStates;
    /**
     * Projectile picked by the attack branch of tick. setState and tick read it in states 4, 8 and
     * 10, so they need that branch to have set it first.
     */
    private LapTimerWidget partner;
    /**
     * Rebuilt from the camera by draw, so tick and the cull in draw use the area from the latest
     * draw call.
     */
    private Rect2 hitArea;
    /**
     * Elapsed-second mark after which the reward bubble shows and a tap pays out.
     */
    private long nextAllowedTime;
    /**
     * Recomputed each tick from the distance to the view centre; setState and tryAttack play
     * sounds at this level.
     */
    private int volume;

    /**
     * Builds sprites for the pet described by spawn.petId, places it at its floor slot with a
     * random offset, and gathers the actors and projectiles of the same building and floor.
     */
    public Creature(TimedRecord2 spawn, boolean hideBubble) {
        this.initialDelay = scale / 2;
        this.attackOffsets = new int[]{28, -4, 0};
        this.idleStates = new int[]{1, 7};
        this.chaseStates = new int[]{9};
        this.attackStates = new int[]{10, 4, 8};
        // The static sizes are shared, so the flag keeps later creatures from halving them again.
        if (!initialized) {
            initialized = true;
            if (ServiceConfig.pendingSync) {
                offsetX /= 2;
                offsetY /= 2;
                maxRange /= 2;
                moveSpeed /= 2;
                bodyWidth /= 2;
                bodyHeight /= 2;
                baseSize /= 2;
                spriteSize /= 2;
            }
        }

        this.spawn = spawn;
        this.kind = ServiceConfig.dataSet.pets[spawn.petId];
        this.shadow = new AnimatedActor((short)15303);
        this.body = new AnimatedActor(frameTable[this.kind.petType][this.kind.petRace]);
        this.labelSprite = new AnimatedActor(iconFrames[this.kind.petType]);
        this.shadow.visible = false;
        this.body.setTarget(bodyWidth, bodyHeight);
        this.body.setOrigin(bodyWidth / 2, bodyHeight);
        this.body.setScale(scale);
        this.viewPosition = new Point();
        this.bubble = new SpriteAnimator(new AnimationClip(2685, 6, 12, true), false);
        this.bubble.scale = this.initialDelay;
        this.fader = new EasedValue(0, 30);
        this.facingLeft = true;
        this.inRange = false;
        this.gaugeSprite = new app.view.camera.Viewport(barFrames);
        // position holds the slot origin plus offsetX and offsetY; currentX is added on top in
        // updateSprites.
        this.position = HudLayout.getSlotPoint(spawn.floorNr, spawn.buildingId);
        this.currentX = MersenneTwister.nextRange(0, maxRange);
        this.position.x += offsetX;
        this.position.y += offsetY;
        // Needs position and currentX to be set, since it places every sprite from them.
        this.updateSprites();
        this.pendingState = -1;
        this.cooldownFlag = 0;
        this.state = 0;
        // The reward becomes ready once elapsed seconds pass the spawn timestamp.
        this.nextAllowedTime = spawn.timestamp;
        this.actors = SpriteList.findMatching(this.spawn.buildingId, this.spawn.floorNr);
        this.neighbors = ProjectileManager.getProjectilesByOwner(this.spawn.buildingId, this.spawn.floorNr);
        this.forcedAction = -1;
        silent = hideBubble;
        this.hitArea = new Rect2();
    }

    /**
     * Body world position shifted left by half the body's bounds width, used to find the stage
     * actor under the creature.
     */
    private Point getBodyPosition() {
        Point pos = this.body.getWorldPos();
        pos.x -= (this.body.bounds.right - this.body.bounds.left) / 2;
        return pos;
    }

    /**
     * Places all sprites from the body's foot point, scaling offsets by scale/65536. With
     * bodyHeight 100 the bubble sits 100*130/100*55705/65536 = 110 pixels up and the gauge 84 up.
     * The label and shadow sit 96*80/100 = 76, scaled to 64, pixels to the right at the bubble's
     * height.
     */
    private void updateSprites() {
        int x = this.position.x + this.currentX;
        int y = this.position.y;
        this.body.setWorldPos(x, y);
        this.bubble.moveTo(x, y - bodyHeight * 130 / 100 * scale / 65536);
        this.gaugeSprite.setPosition(x, y - bodyHeight * scale / 65536);
        this.gaugeSprite.select(this.computeLevel());
        this.labelSprite.setWorldPos(x + bodyWidth * 80 / 100 * scale / 65536, y - bodyHeight * 130 / 100 * scale / 65536);
        this.shadow.setWorldPos(x + bodyWidth * 80 / 100 * scale / 65536, y - bodyHeight * 130 / 100 * scale / 65536);
    }

    /**
     * Strictly greater, so at exactly nextAllowedTime the reward is still not ready.
     */
    private boolean isReady() {
        return CurrencyTracker.getElapsedSeconds() > this.nextAllowedTime;
    }

    /**
     * Changes state and frame set together and plays the entry sound. States 4, 8 and 10 also
     * activate partner and face left, so partner must be set before they are entered.
     */
    private void setState(int newState) {
        this.state = newState;
        this.body.switchFrameSet(newState);
        StageNode node;
        switch(newState) {
        case 4:
            // nextRange is used with inclusive bounds throughout, so 0..length-1 picks any entry.
            ActionQueue.scheduleSlot(idleSounds[MersenneTwister.nextRange(0, idleSounds.length - 1)], this.volume);
            this.partner.setActive(true);
            this.facingLeft = true;
            break;
        case 8:
            ActionQueue.scheduleSlot(1302, this.volume);
            this.partner.setActive(true);
            this.facingLeft = true;
            break;
        case 9:
            ActionQueue.scheduleSlot(1304, this.volume);
            break;
        case 10:
            ActionQueue.scheduleSlot(1300, this.volume);
            node = ActorRegistry.findActorAt(this.partner.getBounds());
            // State 10 replaces the frame set with the actor's typeId + 10 for the actor
            // under the partner's bounds, if there is one.
            if (node != null) {
                this.body.switchFrameSet(node.getDefinition().typeId + newState);
            }
            this.partner.setActive(true);
            this.facingLeft = true;
        }

    }

    public final int getSpawnX() {
        return this.spawn.floorNr;
    }

    public final int getSpawnId() {
        return this.spawn.petId;
    }

    /**
     * Only runs while the body overlaps the area set by the last draw. It advances the animations
     * and updates sprites and volume, then steps the state machine, and last fades the bubble in
     * or out by readiness.
     */
    public final void tick(int delta) {
        if (this.body.intersects(this.hitArea)) {
            this.body.advance(delta);
            this.bubble.alpha = this.fader.value;
            this.bubble.tick(delta);
            this.fader.step();
            this.gaugeSprite.commitSelection();
            this.labelSprite.advance(delta);
            this.shadow.advance(delta);
            if (this.shadow.frameSet.isFinished()) {
                this.shadow.visible = false;
            }

            this.updateSprites();
            // 320 and 192 are half of the 640x384 view, so this is the screen centre in world
            // coordinates.
            int centerX = this.viewPosition.x + 320;
            int centerY = this.viewPosition.y + 192;
            Point bodyPos = this.body.getWorldPos();
            this.v.setOriginAndTarget(centerX, centerY, bodyPos.x, bodyPos.y);
            // Distance is clamped to 0..384 and mapped linearly to 255..0; at distance 192,
            // (384-192)*255/384 = 127, then capped by ServiceConfig.defaultDelay.
            this.volume = (384 - Math.max(0, Math.min(384, this.v.distance))) * 255 / 384;
            this.volume = Math.min(this.volume, ServiceConfig.defaultDelay);
            this.body.mirrored = !this.facingLeft;
            int nextState;
            StageNode node;
            switch(this.state) {
            case 0:
                // A walk just ended with a queued action, so the action starts now instead of a
                // new idle choice.
                if (this.pendingState > 0) {
                    switch(this.pendingState) {
                    case 4:
                    case 8:
                    case 10:
                        node = ActorRegistry.findActorAt(this.getBodyPosition());
                        // With no stage actor under the body, the action becomes rest state 6 and
                        // the label shows the partner's kind instead.
                        if (node == null) {
                            this.pendingState = 6;
                            this.labelSprite.switchFrameSet(this.partner.getKind());
                            this.labelSprite.setFrameIndex(0);
                        } else {
                            node.setVisible(true);
                            if (node.getUnlockLevel() == this.kind.petType) {
                                this.shadow.setFrameIndex(0);
                                this.shadow.visible = true;
                            }
                        }
                    // Cases 4, 8 and 10 fall through to here after their lookup, so every pending
                    // state is entered by this one setState and then cleared.
                    case 5:
                    case 6:
                    case 7:
                    case 9:
                    default:
                        this.setState(this.pendingState);
                        this.pendingState = -1;
                        break;
                    }
                } else {
                    // A 1-in-151 chance each tick to pick an idle state; idle state 1 also gets a
                    // random walk target.
                    if (MersenneTwister.nextRange(0, 150) == 0) {
                        nextState = this.idleStates[MersenneTwister.nextRange(0, this.idleStates.length - 1)];
                        if (nextState == 1) {
                            this.targetX = MersenneTwister.nextRange(0, maxRange);
                        }

                        this.setState(nextState);
                        break;
                    }

                    // A 1-in-501 chance to walk to a free actor that supports the chase state,
                    // counted first so one of them can be picked evenly.
                    if (MersenneTwister.nextRange(0, 500) == 0) {
                        nextState = this.chaseStates[MersenneTwister.nextRange(0, this.chaseStates.length - 1)];
                        int mask = 1 << indexMap[nextState];
                        int chosen = -1;
                        int freeCount = 0;
                        int index;

                        for(index = 0; index < this.actors.length; ++index) {
                            if ((this.actors[index].getCount() & mask) > 0 && !this.actors[index].isActive()) {
                                ++freeCount;
                            }
                        }

                        if (freeCount > 0) {
                            int pick = MersenneTwister.nextRange(0, freeCount - 1);

                            // pick counts down over the matching actors, so pick 1 among three
                            // matches selects the second one.
                            for(index = 0; index < this.actors.length; ++index) {
                                if ((this.actors[index].getCount() & mask) > 0 && !this.actors[index].isActive() && --pick < 0) {
                                    chosen = index;
                                    break;
                                }
                            }
                        }

                        // With no free match nothing happens, and the creature stays idle this
                        // tick.
                        if (chosen >= 0) {
                            this.targetX = this.actors[chosen].getPosition().x - offsetX;
                            this.targetX = Math.max(0, Math.min(maxRange, this.targetX));
                            this.pendingState = nextState;
                            this.setState(1);
                        }

                        break;
                    }

                    // Attack branch, forced by setForcedAction or taken at a 1-in-151 chance.
                    if (this.forcedAction >= 0 || MersenneTwister.nextRange(0, 150) == 0) {
                        int slot = MersenneTwister.nextRange(0, this.attackStates.length - 1);
                        if (this.forcedAction >= 0) {
                            slot = this.forcedAction;
                        }

                        int attackState = this.attackStates[slot];
                        LapTimerWidget projectile;
                        if ((projectile = ProjectileManager.findProjectile(slot, this.spawn.buildingId, this.spawn.floorNr)) != null) {
                            // The projectile's x is turned into a currentX value by subtracting
                            // the building's slot-0 origin and offsetX, then shifted by the slot's
                            // offset and clamped to 0..maxRange.
                            this.targetX = projectile.getBounds().x - HudLayout.getSlotPoint(0, this.spawn.buildingId).x;
                            this.targetX -= offsetX;
                            int baseX = this.targetX;
                            this.targetX = baseX + this.attackOffsets[slot];
                            this.targetX = Math.max(0, Math.min(maxRange, this.targetX));
                            this.pendingState = attackState;
                            this.partner = projectile;
                            this.setState(1);
                        }

                        // Cleared even when no projectile is found, so a forced action is tried
                        // only once.
                        this.forcedAction = -1;
                        break;
                    }
                }
                break;
            case 1:
                // Speed is in pixels per second, capped at 16 per tick: at delta 50 the step is
                // 130*50/1000 = 6, and at delta 200 it is 26, capped to 16.
                int step = Math.min(16, moveSpeed * delta / 1000);
                if (Math.abs(this.currentX - this.targetX) < 4) {
                    this.setState(0);
                } else {
                    this.facingLeft = this.currentX > this.targetX;
                    // Limiting the step to the remaining distance keeps the walk from overshooting
                    // the target.
                    step = Math.min(step, Math.abs(this.currentX - this.targetX));
                }

                if (this.facingLeft) {
                    this.currentX -= step;
                } else {
                    this.currentX += step;
                }
                break;
            // After the one-shot animation ends, a queued action resumes the walk and otherwise
            // the creature goes idle.
            case 2:
            case 3:
                if (this.body.frameSet.isFinished()) {
                    if (this.pendingState >= 0) {
                        this.setState(1);
                    } else {
                        this.setState(0);
                    }
                }
                break;
            // Holds the action facing left until the partner goes inactive, then hides the stage
            // actor shown for it and returns to idle.
            case 4:
            case 8:
            case 10:
                this.facingLeft = true;
                if (!this.partner.isActive()) {
                    node = ActorRegistry.findActorAt(this.getBodyPosition());
                    if (node != null) {
                        node.setVisible(false);
                    }

                    this.setState(0);
                }
                break;
            case 5:
            default:
                break;
            // Rest state, left at a 1-in-151 chance per tick.
            case 6:
                if (MersenneTwister.nextRange(0, 150) == 0) {
                    this.setState(0);
                }
                break;
            // Leaves at the same chance, through one-shot state 2 instead of idle.
            case 7:
                if (MersenneTwister.nextRange(0, 150) == 0) {
                    this.setState(2);
                }
                break;
            // Always drawn unmirrored, and returns to idle when its animation ends.
            case 9:
                this.body.mirrored = false;
                if (this.body.frameSet.isFinished()) {
                    this.setState(0);
                }
            }

            // inRange tracks readiness: becoming ready fades the bubble to 255 and shows it, and
            // losing readiness fades it to 0.
            if (!this.inRange) {
                if (this.isReady()) {
                    this.inRange = true;
                    this.fader.setTarget(255);
                    this.bubble.visible = true;
                }
            } else if (!this.isReady()) {
                this.inRange = false;
                this.fader.setTarget(0);
            }

        }
    }

    /**
     * Records the camera for tick's volume and reward label, then rebuilds hitArea as the 640x384
     * view grown by margin, which with margin 160 gives 960x704. Drawing is skipped for bodies
     * outside it.
     */
    public final void draw(Point camera) {
        this.viewPosition.copyFrom(camera);
        this.hitArea.left = camera.x - margin;
        this.hitArea.top = camera.y - margin;
        this.hitArea.right = this.hitArea.left + 640 + margin * 2;
        this.hitArea.bottom = this.hitArea.top + 384 + margin * 2;
        if (this.body.intersects(this.hitArea)) {
            this.body.drawRotated(camera, 0);
            this.labelSprite.drawRotated(camera, 0);
            if (!silent) {
                this.bubble.drawAt(camera);
            }

            this.gaugeSprite.render(camera, 0);
            this.shadow.drawRotated(camera, 0);
        }

    }

    /**
     * True when computeLevel reaches the last petTrophyLevel entry.
     */
    public final boolean isMaxLevel() {
        return this.computeLevel() >= ServiceConfig.dataSet.petTrophyLevel.length - 1;
    }

    /**
     * A hit on the body always counts, and a hit on the bubble counts only while the reward is
     * ready.
     */
    public final boolean isInRange(Rect2 area) {
        boolean hit;
        if (this.body.intersects(area) || this.inRange && this.bubble.intersects(area)) {
            hit = true;
        } else {
            hit = false;
        }

        // Frame set 3 is the not-ready reaction, so a creature playing it ignores taps.
        if (hit && this.body.frameSetIndex == 3) {
            hit = false;
        }

        return hit;
    }

    public final int getSpawnY() {
        return this.spawn.buildingId;
    }

    public final void setForcedAction(int action) {
        this.forcedAction = action;
    }

    /**
     * When ready, pays the pet-type and level reward and restarts the timer. Otherwise it plays
     * the reaction animation and sound. Returns true only when a reward was paid.
     */
    public final boolean tryAttack(Rect2 area) {
        boolean collected = false;
        if (this.isInRange(area)) {
            if (this.isReady()) {
                // The object id is read before and after the payout so a raised id can be noticed
                // below.
                int previousId = ObjectRegistry.findObjectId(this.spawn.floorNr, this.spawn.buildingId);
                int cost = ServiceConfig.dataSet.petRewardTable[this.kind.petType][this.computeLevel()];
                Point labelPos;
                (labelPos = this.bubble.getPosition()).x -= this.viewPosition.x;
                labelPos.y -= this.viewPosition.y;
                // The label uses screen coordinates, so the bubble position has the camera
                // subtracted first.
                HudCounters.addLabel(cost, labelPos.x, labelPos.y);
                CurrencyTracker.logSpend(cost, 0, 0, "");
                TimedRecord2 record = this.spawn;
                record.score += cost;
                this.bubble.visible = false;
                // The next payout waits petTime seconds from now.
                this.nextAllowedTime = CurrencyTracker.getElapsedSeconds() + this.kind.petTime;
                ObjectRegistry.updateObjects(0);
                // A higher object id after updateObjects switches the music and plays a sound.
                if (ObjectRegistry.findObjectId(this.spawn.floorNr, this.spawn.buildingId) > previousId) {
                    MusicPlayer.switchTrack(21, 0, true, true);
                    MusicPlayer.stopAll();
                    ActionQueue.scheduleSlot(1303, this.volume);
                }

                collected = true;
            } else if (this.cooldownFlag == 0) {
                // Mirrors the body, plays state 3 and the type and race sound, and hides the stage
                // actor under the creature.
                this.body.mirrored = true;
                this.setState(3);
                ActionQueue.scheduleSlot(soundIds[this.kind.petType][this.kind.petRace], this.volume);
                StageNode node = ActorRegistry.findActorAt(this.getBodyPosition());
                if (node != null) {
                    node.setVisible(false);
                }
            }
        }

        return collected;
    }

    /**
     * Level of this creature's floor and building. It sums getCost of each matching stage actor,
     * plus 1 for each actor whose unlock level equals petType, then counts the petTrophyLevel
     * thresholds at or below that total.
     */
    public final int computeLevel() {
        int index = 0;
        int level = this.spawn.floorNr;
        short variant = this.spawn.buildingId;
        int matchCount = 0;

        StageNode node;
        for(index = 0; index < ActorRegistry.actors.getSize(); ++index) {
            node = (StageNode)ActorRegistry.actors.get(index);
            if (node.getLevel() == level && node.getVariant() == variant) {
                ++matchCount;
            }
        }

        // Two passes: the first counts matches so the array can be sized exactly, and the second
        // fills it.
        StageNode[] matches = new StageNode[matchCount];
        int filled = 0;

        for(index = 0; index < ActorRegistry.actors.getSize(); ++index) {
            node = (StageNode)ActorRegistry.actors.get(index);
            if (node.getLevel() == level && node.getVariant() == variant) {
                matches[filled++] = node;
            }
        }

        int total = 0;

        for(index = 0; index < matches.length; ++index) {
            total += matches[index].getCost();
            if (matches[index].getUnlockLevel() == this.kind.petType) {
                ++total;
            }
        }

        int reached = 0;

        // With thresholds {0, 5, 12} and total 7, two are reached, so the level is 1.
        for(index = 0; index < ServiceConfig.dataSet.petTrophyLevel.length; ++index) {
            if (ServiceConfig.dataSet.petTrophyLevel[index] <= total) {
                ++reached;
            }
        }

        // Returns -1 when no threshold is reached, for example when total is below every entry.
        return reached - 1;
    }
}
