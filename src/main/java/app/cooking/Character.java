/*
 * Runs one wandering character that walks along a row, visits plots and overlay entities to play
 * actions there, and pays a coin reward when tapped after a cooldown. The constructor looks up the
 * item's LevelInfo by rec.idA, builds the sprites and places the body at a random slideX on the
 * row. Each frame, handlePointer stores the camera point and rebuilds hitBox, then draws if on
 * screen; tick tests the same hitBox, so it relies on handlePointer having run. tick advances the
 * sprites, sets the sound volume from the distance to the screen centre, and steps the state
 * machine: state 0 plans a walk (state 1), and on arrival applies pendingState. tryAttack pays
 * rewards, and computeLevel turns matching scene objects into a level that drives the ring frame
 * and the reward column.
 */
package app.cooking;

import app.game.board3.HudLayout;
import app.game.board3.OverlayRegistry;
import app.game.board3.EntityRegistry;
import app.game.board3.SceneObjectRegistry;
import app.game.board3.MarkerRegistry;
import app.webservice.LevelInfo;
import app.webservice.ItemRecord;
import app.economy.ServiceConfig;
import app.economy.CurrencyTracker;
import app.economy.CommandQueue;
import app.economy.MersenneTwister;
import app.economy.MusicPlayer;
import app.economy.FloatingTextLayer;
import app.economy.bearing.Bearing;
import app.animation.SpritePlayer;
import app.animation.AnimationPlayer;
import app.animation.AnimationSequence;
import app.viewport2.Camera;
import app.geometry2.Point2D;
import app.collision.Rect2;
import app.ease.Interpolator;

/**
 * A character that wanders along its row, walks to plots and
 * overlay entities to play actions there, and pays out a coin
 * reward when tapped once its cooldown has run out.
 *
 * <h3>Responsibilities</h3>
 * <ul>
 *   <li>Owns the body, icon and shadow sprites, the reward
 *       HUD animation and the level ring;</li>
 *   <li>Drives the idle ↔ walking ↔ action state
 *       transitions;</li>
 *   <li>Tracks {@link #nextAllowedTime}, the time before
 *       another reward can be claimed;</li>
 *   <li>Emits the tiered coin reward from
 *       {@link ServiceConfig#serviceTable} together with a
 *       {@link app.economy.FloatingTextLayer} text.</li>
 * </ul>
 *
 * <h3>Static tuning</h3>
 * Move speed, sprite size, offsets and the artwork and sound
 * tables are class-wide and shared by all characters.
 */
public final class Character {
    // ---------------------------------------------------------------
    //  Layout and tuning constants
    // ---------------------------------------------------------------

    private static int offsetX     = 97;
    /**
     * Added with offsetX to the HudLayout row position in the constructor; offsetX is also
     * subtracted from plot and entity x when they become slideX targets.
     */
    private static int offsetY     = 311;
    /**
     * Upper bound for slideX and targetX, so the character slides between 0 and this many pixels
     * from its row origin.
     */
    private static int maxDistance = 770;
    /**
     * Walk speed used as moveSpeed * delta / 1000 per tick, capped at 16.
     */
    private static int moveSpeed   = 130;

    /**
     * Width and height given to the body sprite; both also scale the HUD, ring and icon offsets in
     * updateLayout.
     */
    private static int bodyWidth  = 96;
    private static int bodyHeight = 100;
    private static int halfSize   = 64;
    private static int hitHeight  = 128;
    /**
     * Multiplying a pixel size by this and dividing by 0x10000 gives the scaled size used for
     * every offset in updateLayout.
     */
    private static int fixedScale = 55705;  /* 0.85 in 16.16 */
    /**
     * Widens the 1280×768 culling rectangle on every side, giving 1920×1408 at the default of 320.
     */
    private static int hitMargin  = 320;
    /**
     * Static, so the value passed to the most recently built character applies to every character;
     * when set, handlePointer does not draw the HUD.
     */
    private static boolean skipHitTest;

    /** Bit position per state, used to build the plot mask for that state. */
    public static int[] stateMap              = new int[] {0, 1, 2, 3, 4, 5, 6, 7, 8, 7, 10};

    /** Body frame sets ({@code [group][variant][frame]}). */
    public static short[][][] frameTable      = new short[][][] {
        {
            {
                14638, 14655, 14641, 14635, 14636, 14637,
                14639, 14640, 15310, 15309, 14643, 14644,
                14645, 14646, 14647, 14648, 14649, 14650,
                14651, 14652, 14653, 14654, 14657, 14658,
                14659, 14660, 14661, 14662, 14663, 14664,
                14666, 14667, 14668, 14669, 14670, 14671,
                14672, 14673, 14674, 14665,
            },
            {
                14678, 14684, 14681, 14675, 14676, 14677,
                14679, 14680, 15310, 15309, 14682, 14683,
                14685, 14686, 14687, 14688, 14689, 14690,
                14691, 14692, 14693, 14694, 14695, 14696,
                14697, 14698, 14699, 14700, 14701, 14702,
                14704, 14705, 14706, 14707, 14708, 14709,
                14710, 14711, 14712, 14703,
            },
            {
                14716, 14733, 14719, 14713, 14714, 14715,
                14717, 14718, 15310, 15309, 14721, 14722,
                14723, 14724, 14725, 14726, 14727, 14728,
                14729, 14730, 14731, 14732, 14735, 14736,
                14737, 14738, 14739, 14740, 14741, 14742,
                14744, 14745, 14746, 14747, 14748, 14749,
                14750, 14751, 14752, 14743,
            },
            {
                14756, 14773, 14759, 14753, 14754, 14755,
                14757, 14758, 15310, 15309, 14761, 14762,
                14763, 14764, 14765, 14766, 14767, 14768,
                14769, 14770, 14771, 14772, 14775, 14776,
                14777, 14778, 14779, 14780, 14781, 14782,
                14784, 14785, 14786, 14787, 14788, 14789,
                14790, 14791, 14792, 14783,
            },
        },
        {
            {
                14796, 14813, 14799, 14793, 14794, 14795,
                14797, 14798, 15310, 15309, 14801, 14802,
                14803, 14804, 14805, 14806, 14807, 14808,
                14809, 14810, 14811, 14812, 14815, 14816,
                14817, 14818, 14819, 14820, 14821, 14822,
                14824, 14825, 14826, 14827, 14828, 14829,
                14830, 14831, 14832, 14823,
            }
        },
        {
            {
                14836, 14853, 14839, 14833, 14834, 14835,
                14837, 14838, 15310, 15309, 14841, 14842,
                14843, 14844, 14845, 14846, 14847, 14848,
                14849, 14850, 14851, 14852, 14855, 14856,
                14857, 14858, 14859, 14860, 14861, 14862,
                14864, 14865, 14866, 14867, 14868, 14869,
                14870, 14871, 14872, 14863,
            }
        },
        {
            {
                14876, 14893, 14879, 14873, 14874, 14875,
                14877, 14878, 15310, 15309, 14881, 14882,
                14883, 14884, 14885, 14886, 14887, 14888,
                14889, 14890, 14891, 14892, 14895, 14896,
                14897, 14898, 14899, 14900, 14901, 14902,
                14904, 14905, 14906, 14907, 14908, 14909,
                14910, 14911, 14912, 14903,
            }
        },
        {
            {
                14916, 14933, 14919, 14913, 14914, 14915,
                14917, 14918, 15310, 15309, 14921, 14922,
                14923, 14924, 14925, 14926, 14927, 14928,
                14929, 14930, 14931, 14932, 14935, 14936,
                14937, 14938, 14939, 14940, 14941, 14942,
                14944, 14945, 14946, 14947, 14948, 14949,
                14950, 14951, 14952, 14943,
            }
        },
        {
            {
                14956, 14973, 14959, 14953, 14954, 14955,
                14957, 14958, 15310, 15309, 14961, 14962,
                14963, 14964, 14965, 14966, 14967, 14968,
                14969, 14970, 14971, 14972, 14975, 14976,
                14977, 14978, 14979, 14980, 14981, 14982,
                14984, 14985, 14986, 14987, 14988, 14989,
                14990, 14991, 14992, 14983,
            }
        },
        {
            {
                14996, 15013, 14999, 14993, 14994, 14995,
                14997, 14998, 15310, 15309, 15001, 15002,
                15003, 15004, 15005, 15006, 15007, 15008,
                15009, 15010, 15011, 15012, 15015, 15016,
                15017, 15018, 15019, 15020, 15021, 15022,
                15024, 15025, 15026, 15027, 15028, 15029,
                15030, 15031, 15032, 15023,
            }
        },
        {
            {
                15036, 15053, 15039, 15033, 15034, 15035,
                15037, 15038, 15310, 15309, 15041, 15042,
                15043, 15044, 15045, 15046, 15047, 15048,
                15049, 15050, 15051, 15052, 15055, 15056,
                15057, 15058, 15059, 15060, 15061, 15062,
                15064, 15065, 15066, 15067, 15068, 15069,
                15070, 15071, 15072, 15063,
            }
        },
        {
            {
                15076, 15093, 15079, 15073, 15074, 15075,
                15077, 15078, 15310, 15309, 15081, 15082,
                15083, 15084, 15085, 15086, 15087, 15088,
                15089, 15090, 15091, 15092, 15095, 15096,
                15097, 15098, 15099, 15100, 15101, 15102,
                15104, 15105, 15106, 15107, 15108, 15109,
                15110, 15111, 15112, 15103,
            }
        },
        {
            {
                15156, 15173, 15159, 15153, 15154, 15155,
                15157, 15158, 15310, 15309, 15161, 15162,
                15163, 15164, 15165, 15166, 15167, 15168,
                15169, 15170, 15171, 15172, 15175, 15176,
                15177, 15178, 15179, 15180, 15181, 15182,
                15184, 15185, 15186, 15187, 15188, 15189,
                15190, 15191, 15192, 15183,
            }
        },
        {
            {
                15116, 15133, 15119, 15113, 15114, 15115,
                15117, 15118, 15310, 15309, 15121, 15122,
                15123, 15124, 15125, 15126, 15127, 15128,
                15129, 15130, 15131, 15132, 15135, 15136,
                15137, 15138, 15139, 15140, 15141, 15142,
                15144, 15145, 15146, 15147, 15148, 15149,
                15150, 15151, 15152, 15143,
            }
        },
    };

    /** Icon frames per group. */
    public static short[][] iconTable         = new short[][] {
        {15313, 15312, 15311},  {15308, 15307, 15306},
        {15318, 15317, 15316},  {15323, 15322, 15321},
        {15328, 15327, 15326},  {15338, 15337, 15336},
        {15343, 15342, 15341},  {15348, 15347, 15346},
        {15353, 15352, 15351},  {15358, 15357, 15356},
        {15333, 15332, 15331},
    };

    /** Frame ids of the level ring. */
    public static int[] iconIds              = new int[] {0x1553, 0x1551, 0x1550, 0x154F, 0x1552};

    /** Sound played per group and variant when tapped during the cooldown. */
    private static int[][] soundTable         = new int[][] {
        {0x51E, 0x522, 0x523, 0x521},
        {0x51F},
        {0x520},
        {0x511},
        {0x512},
        {0x510},
        {0x50E},
        {0x50F},
        {0x513},
        {0x511},
        {0x50F},
    };

    /** Sounds picked at random when entering state 4. */
    private static int[] idleSounds            = new int[] {1305, 1306};

    /**
     * Guards the one-time halving of the static tuning values, so it happens at most once however
     * many characters are built.
     */
    private static boolean initialized         = false;

    // ---------------------------------------------------------------
    //  Per-instance state
    // ---------------------------------------------------------------

    /** Configuration row for this character's item. */
    private LevelInfo info;
    /** Item record this character belongs to. */
    private ItemRecord spawn;

    /**
     * Its frame index is the state number, because setState calls setFrame(newState), so each
     * frameTable row is ordered by state.
     */
    private SpritePlayer body;
    /**
     * Hidden at start; shown from opacity 0 when an action finds a scene object whose width equals
     * the group, and hidden again in tick once its frames finish.
     */
    private SpritePlayer shadow;
    /**
     * Switched to the mount's slot frame at opacity 0 when an action finds no scene object under
     * the body.
     */
    private SpritePlayer icon;

    /**
     * Copy of the last camera point; tick adds 640 and 384 to reach the screen centre, and
     * tryAttack subtracts it to place the floating text on screen.
     */
    private Point2D cameraPos;

    /**
     * Reward animation; made visible when the cooldown ends, hidden when a reward is paid, and its
     * cullMargin is fed from fader every tick.
     */
    private AnimationPlayer hud;
    /**
     * Target is set to 255 when the cooldown ends and to 0 when it restarts; its current value
     * drives the HUD each tick.
     */
    private Interpolator fader;

    /**
     * Volume from 0 to 255 passed to every sound; recomputed each tick, so it is 0 until the first
     * on-screen tick.
     */
    private int fade;

    /**
     * Set to slideX > targetX while walking, so when true the walk step subtracts from slideX;
     * body.mirrored is set to its negation each tick.
     */
    private boolean facingRight;
    /**
     * Offset along the row, added to position.x in updateLayout.
     */
    private int slideX;

    /**
     * Row origin from HudLayout plus offsetX and offsetY; only the constructor assigns it.
     */
    private Point2D position;

    /**
     * Level ring; its frame is reselected from computeLevel on each layout, so it follows changes
     * to the scene objects.
     */
    private Camera ring;

    /**
     * Current state and body frame: 0 idle, 1 walking, 2, 3 and 9 play once, 4, 8 and 10 are
     * actions on the mount, 6 and 7 are random waits.
     */
    private int state;
    /**
     * Index into attackStates, not a state number, for the next entity action, or -1 when none is
     * forced.
     */
    private int forcedAttack;

    private int attacked;

    /**
     * Whether the cooldown was over at the last on-screen tick; intersects tests the HUD only
     * while this is true.
     */
    private boolean hitActive;

    /**
     * Added to the walk target for the matching attackStates index, so this array runs parallel to
     * attackStates.
     */
    private int[] jumpOffsets           = new int[] {56, -8, 0};
    /**
     * States picked at random from idle: 1 walks to a random spot, 7 waits and then plays state 2.
     */
    private int[] idleStates            = new int[] {1, 7};
    /**
     * States that need a plot; stateMap of the chosen state gives the bit tested in each plot's
     * getCount mask.
     */
    private int[] runStates             = new int[] {9};
    /**
     * Action states for entity visits; the index into this array is also the slot passed to
     * OverlayRegistry.findBySlot.
     */
    private int[] attackStates          = new int[] {10, 4, 8};

    /**
     * State to enter once a walk ends, or -1; state 0 applies it only when it is above 0.
     */
    private int pendingState;
    /**
     * Play-time seconds that must be passed before a reward can be claimed; starts at the record's
     * timeStamp and becomes now plus info.cooldown on payout.
     */
    private long nextAllowedTime;

    /**
     * Plots for this item, looked up once in the constructor and scanned when planning a plot
     * walk.
     */
    private CropPlot[] barriers;
    private TrainView[] monsters;
    /**
     * Entity the current action targets; assigned when an entity walk is planned and used by
     * setState and tick for states 4, 8 and 10.
     */
    private TrainView mount;
    /**
     * Walk destination in slideX units; plot and entity targets are clamped to 0..maxDistance.
     */
    private int targetX;

    /**
     * Reused each tick to measure the distance from the screen centre to the body.
     */
    private Bearing pointer             = new Bearing();
    /**
     * Half of fixedScale given to hud.scale: 55705 / 2 = 27852.
     */
    private int centerX                 = fixedScale / 2;

    /**
     * Visible area around the camera, rebuilt in handlePointer and tested in tick to skip all work
     * off screen.
     */
    private Rect2 hitBox;

    // ---------------------------------------------------------------
    //  Construction
    // ---------------------------------------------------------------

    /**
     * Build a character bound to the supplied item record.
     * Selects the body / icon / shadow art, sets up the
     * reward HUD and level ring, and places the character at
     * a random {@link #slideX}.
     */
    public Character(ItemRecord rec, boolean skipTest) {
        // The first character built halves the static layout values when ServiceConfig.paused is
        // set; later characters reuse the halved values.
        if (!initialized) {
            initialized = true;
            if (ServiceConfig.paused) {
                // Integer halving: 97 becomes 48, 311 becomes 155, 770 becomes 385 and 130 becomes
                // 65.
                offsetX     /= 2;
                offsetY     /= 2;
                maxDistance /= 2;
                moveSpeed   /= 2;

                // 96 becomes 48 and 100 becomes 50; fixedScale is not halved, so only pixel sizes
                // shrink.
                bodyWidth   /= 2;
                bodyHeight  /= 2;
                halfSize    /= 2;
                hitHeight   /= 2;
            }
        }

        spawn  = rec;
        // rec.idA must be a valid index into levels; info supplies group, variant, rewardIndex and
        // cooldown.
        info   = ServiceConfig.serviceTable.levels[rec.idA];
        shadow = new SpritePlayer((short) 15303);
        // Only group 0 has four variants in frameTable; every other group has one, so variant must
        // be 0 there.
        body   = new SpritePlayer(frameTable[info.group][info.variant]);
        // Icon frames depend on the group only.
        icon   = new SpritePlayer(iconTable[info.group]);

        shadow.visible = false;

        body.setTarget(bodyWidth, bodyHeight);
        // Origin at the bottom centre, so the position set in updateLayout is the bottom middle of
        // the body.
        body.setOrigin(bodyWidth / 2, bodyHeight);

        body.setScale(fixedScale);

        cameraPos = new Point2D();

        hud = new AnimationPlayer(
            new AnimationSequence(0xA7D, 6, 12, true), false);
        hud.scale = centerX;

        fader = new Interpolator(0, 30);

        facingRight = true;
        hitActive   = false;

        ring     = new Camera(iconIds);
        // Row base for the item's idB and kind; the offsets are added once here and never again.
        position = HudLayout.positionFor(rec.idB, rec.kind);
        position.x += offsetX;
        position.y += offsetY;

        // Random starting point on the row.
        slideX = MersenneTwister.nextIntInRange(0, maxDistance);

        // Seats every part before the first draw, since handlePointer draws without laying out.
        updateLayout();

        pendingState    = -1;
        attacked        = 0;
        state           = 0;
        // A timeStamp already behind the play time lets the reward be claimed on the first tick.
        nextAllowedTime = rec.timeStamp;

        // Plots and overlay entities that match this item's kind and idB.
        barriers      = EntityRegistry.findEntities(spawn.kind, spawn.idB);
        monsters      = OverlayRegistry.findAllMatching(spawn.kind, spawn.idB);
        forcedAttack  = -1;

        skipHitTest = skipTest;

        hitBox = new Rect2();
    }

    // ---------------------------------------------------------------
    //  Per-frame layout
    // ---------------------------------------------------------------

    /** Return the body sprite's world position offset by half its width. */
    private Point2D bodyRect() {
        Point2D pt = body.getPosition();
        // Shifts x left by half the sprite width; with the bottom-centre origin this gives the
        // bottom-left point used to find the scene object under the body.
        pt.x -= (body.bounds.right - body.bounds.left) / 2;
        return pt;
    }

    /**
     * Re-seat every sprite component relative to the current
     * {@link #position} + {@link #slideX} slide. The HUD sits
     * above the body, the ring at body height, and icon and
     * shadow above and to the right of the body.
     */
    private void updateLayout() {
        // Bottom centre of the body in world coordinates.
        int px = position.x + slideX;
        int py = position.y;
        body.setPosition(px, py);

        // HUD sits 130% of the scaled body height above: 100 * 130 / 100 = 130, then 130 * 55705 /
        // 65536 = 110 pixels.
        hud.setPosition(
            px,
            py - bodyHeight * 130 / 100 * fixedScale / 0x10000);

        // Ring sits one scaled body height above: 100 * 55705 / 65536 = 84 pixels.
        ring.setFocusPosition(px,py - bodyHeight * fixedScale / 0x10000);
        // computeLevel scans the whole scene object list twice, so this scan runs on every layout.
        ring.selectFrame(computeLevel());        
        
        // Icon x offset is 80% of the scaled width: 96 * 80 / 100 = 76, then 76 * 55705 / 65536 =
        // 64; its y matches the HUD.
        icon.setPosition(
            px + bodyWidth * 80 / 100 * fixedScale / 0x10000,
            py - bodyHeight * 130 / 100 * fixedScale / 0x10000);
        // Shadow uses the same point as the icon.
        shadow.setPosition(
            px + bodyWidth * 80 / 100 * fixedScale / 0x10000,
            py - bodyHeight * 130 / 100 * fixedScale / 0x10000);

    }
 
    /** True when enough play-time has elapsed since the last reward for another claim. */
    private boolean isCooldownOver() {
        // Strictly greater, so at exactly nextAllowedTime the cooldown is still running.
        return CurrencyTracker.playTimeSeconds() > nextAllowedTime;
    }

    /** Apply {@code newState} to the body sprite and play any associated sound. */
    private void setState(int newState) {
        // Keeps state and body frame equal; case 10 may replace the frame afterwards.
        state = newState;
        body.setFrame(newState);

        // Cases 4, 8 and 10 use mount, which tick assigns in the entity branch before these states
        // can become pendingState.
        switch (newState) {
            case 10:
                CommandQueue.reserveSlot(0x514, fade);
                // When a scene object sits at the mount's position, the frame is shifted by its
                // frameOffset; with frameOffset 2 the body shows frame 12.
                Shot shot = SceneObjectRegistry.findObjectAt(mount.getPosition());
                if (shot != null) {
                    body.setFrame(shot.getSpec().frameOffset + newState);
                }
                // Marks the entity busy; tick ends the action once the entity reports inactive
                // again.
                mount.setActive(true);
                facingRight = true;
                break;

            case 8:
                CommandQueue.reserveSlot(0x516, fade);
                mount.setActive(true);
                facingRight = true;
                break;

            case 4:
                CommandQueue.reserveSlot(
                    idleSounds[MersenneTwister.nextIntInRange(0, idleSounds.length - 1)], fade);

                mount.setActive(true);
                facingRight = true;
                break;

            case 9:
                CommandQueue.reserveSlot(0x518, fade);
                break;
        }
    }

    // ---------------------------------------------------------------
    //  Public accessors
    // ---------------------------------------------------------------

    /** Return {@link ItemRecord#idB} of this character's item. */
    public final int getId() {
        return spawn.idB;
    }

    /**
     * Per-frame tick. Advances every sprite component, updates
     * the volume from the distance to the screen centre, runs
     * the state machine (idle → walk → action), and shows or
     * hides the reward HUD as the cooldown runs out.
     */
    public final void tick(int delta) {

        // Off screen the character neither advances, moves nor updates volume, and its cooldown
        // flags wait until it is seen again.
        if (!body.intersects(hitBox)) {
            return;
        }

        body.advance(delta);

        // HUD cull margin follows the fader's current value as it eases.
        hud.cullMargin = this.fader.value;
        hud.advance(delta);
        this.fader.advance();

        ring.finishTransition();
        
        icon.advance(delta);
        shadow.advance(delta);

        // Shadow plays once and hides itself when its frames finish.
        if (shadow.frames.isFinished()) {
            shadow.visible = false;
        }

        // Relayout with the slideX moved on the previous tick.
        updateLayout();

        // Screen centre in world coordinates: camera point plus half of 1280×768.
        int px = cameraPos.x + 640;
        int py = cameraPos.y + 384;

        Point2D pt = this.body.getPosition();
        pointer.setOriginAndTarget(px, py, pt.x, pt.y);

        // Volume falls linearly with distance: 255 at distance 0 and 0 at 768 or more; distance
        // 384 gives 384 * 255 / 768 = 127, then capped by ServiceConfig.levelLow.
        fade = 768 - Math.max(0, Math.min(768, pointer.distance));
        fade = fade * 255 / 768;
        fade = Math.min(fade, ServiceConfig.levelLow);
        // Set before the state step, so state 9 can still force it off below.
        body.mirrored = !facingRight;

        switch (state) {
            case 0:
                // A pending plan is applied only after walking has returned to state 0.
                if (pendingState > 0) {
                    switch (pendingState) {
                        // Action states first look for a scene object under the body.
                        case 4:
                        case 8:
                        case 10:
                            Shot container = SceneObjectRegistry.findObjectAt(bodyRect());
                            if (container == null) {
                                // No object under the body: the action becomes wait state 6 and
                                // the icon switches to the mount's slot at opacity 0.
                                pendingState = 6;
                                icon.setFrame(mount.getSlot());
                                icon.setOpacity(0);
                            } else {
                                // Shown for the action; the end of the action in tick hides it
                                // again.
                                container.setShown(true);

                                // Objects whose width equals the group also start the shadow from
                                // opacity 0.
                                if (container.getWidth() == info.group) {
                                    shadow.setOpacity(0);
                                    shadow.visible = true;
                                }
                            }
                            break;
                    }

                    setState(pendingState);
                    // Cleared after applying so the next idle tick plans afresh.
                    pendingState = -1;
                } else {
                    // Roughly one idle tick in 150 picks a random idle move.
                    int chance = MersenneTwister.nextIntInRange(0, 150);
                    if (chance == 0) {
                        int idle = idleStates[MersenneTwister.nextIntInRange(0, idleStates.length - 1)];
                        if (idle == 1) {
                            // Only state 1 needs a destination; state 7 stays in place.
                            targetX = MersenneTwister.nextIntInRange(0, maxDistance);
                        }
                        setState(idle);
                    } else {
                        // Otherwise roughly one tick in 500 tries to walk to a plot.
                        chance = MersenneTwister.nextIntInRange(0, 500);
                        if (chance == 0) {

                            int roll = runStates[MersenneTwister.nextIntInRange(0, runStates.length - 1)];

                            int found = -1;
                            int action = 0;
                            // Bit for the chosen state: state 9 maps to stateMap 7, so rank = 1 <<
                            // 7 = 128.
                            int rank = 1 << stateMap[roll];
                            // First pass counts inactive plots whose mask has this bit; the second
                            // picks the n-th of them, so each such plot is equally likely.
                            for (int index = 0; index < barriers.length; index++) {
                                if ((barriers[index].getCount() & rank) > 0
                                        && !barriers[index].isActive()) {
                                    action++;
                                }
                            }

                            if (action > 0) {
                                action = MersenneTwister.nextIntInRange(0, action - 1);

                                for (int index = 0; index < barriers.length; index++) {
                                    if ((barriers[index].getCount() & rank) > 0
                                            && !barriers[index].isActive()) {
                                        // Counts down past zero: with action = 2 the third
                                        // matching plot is chosen.
                                        if (--action < 0) {
                                            found = index;
                                            break;
                                        }
                                    }
                                }
                            }

                            if (found >= 0) {
                                // Plot origin turned into slideX units by removing offsetX, then
                                // clamped; origin x 500 gives 500 - 97 = 403.
                                targetX = barriers[found].getOrigin().x;
                                targetX -= offsetX;
                                targetX = Math.max(
                                    0,
                                    Math.min(maxDistance, targetX));
                                // The action state waits until the walk ends; the plot itself is
                                // not changed here.
                                pendingState = roll;
                                setState(1);
                            }
                        } else if (forcedAttack >= 0 || MersenneTwister.nextIntInRange(0, 150) == 0) {

                            int roll = MersenneTwister.nextIntInRange(0, attackStates.length - 1);
                            if (forcedAttack >= 0) {
                                // Must be a valid attackStates index, 0 to 2.
                                roll = forcedAttack;
                            }

                            int attack = attackStates[roll];

                            // The slot passed is the attackStates index, not the state number.
                            TrainView target = OverlayRegistry.findBySlot(roll, spawn.kind, spawn.idB);
                            if (target != null) {
                                // Entity x made relative to the row base for this kind, minus
                                // offsetX, plus the per-index offset; x 900, base 200, index 0
                                // gives 900 - 200 - 97 + 56 = 659.
                                Point2D pos = HudLayout.positionFor(0, spawn.kind);
                                targetX = target.getPosition().x - pos.x;
                                targetX -= offsetX;
                                targetX += jumpOffsets[roll];
                                targetX = Math.max(
                                    0,
                                    Math.min(maxDistance, targetX));
                                pendingState = attack;
                                // mount changes only when a target is found.
                                mount = target;
                                setState(1);
                            }

                            // Cleared even when no target exists, so a forced action is tried
                            // once.
                            forcedAttack = -1;
                        }
                    }
                }
                break;

            case 1:
                // Step capped at 16 pixels a tick; delta 50 gives 130 * 50 / 1000 = 6.
                int offset = Math.min(16, moveSpeed * delta / 1000);
                // Within 4 pixels counts as arrival; state 0 then applies pendingState on the next
                // tick.
                if (Math.abs(slideX - targetX) < 4) {
                    setState(0);
                } else {
                    facingRight = slideX > targetX;
                    // The step is cut to the remaining gap so it does not pass the target.
                    offset = Math.min(offset, Math.abs(slideX - targetX));
                }

                if (facingRight) {
                    slideX -= offset;
                } else {
                    slideX += offset;
                }
                break;

            case 2:
            case 3:
                // States 2 and 3 play once; a pending plan then resumes the walk to targetX, so a
                // tap during a walk does not cancel it.
                if (body.frames.isFinished()) {
                    if (pendingState >= 0) {
                        setState(1);
                    } else {
                        setState(0);
                    }
                }
                break;

            case 6:
                // Random wait of about 150 ticks on average before idling.
                if (MersenneTwister.nextIntInRange(0, 150) == 0) {
                    setState(0);
                }
                break;

            case 7:
                // Waits about 150 ticks on average, then plays state 2.
                if (MersenneTwister.nextIntInRange(0, 150) == 0) {
                    setState(2);
                }
                break;

            case 9:
                // State 9 is always drawn unmirrored, whatever facingRight says.
                body.mirrored = false;

                if (body.frames.isFinished()) {
                    setState(0);
                }
                break;

            case 4:
            case 8:
            case 10:
                // The action holds until the entity reports inactive; then the scene object under
                // the body is hidden and the character idles.
                facingRight = true;
                if (!mount.isActive()) {
                    Shot container = SceneObjectRegistry.findObjectAt(bodyRect());
                    if (container != null) {
                        container.setShown(false);
                    }

                    setState(0);
                }
                break;
        }

        // Fader and HUD change only when the cooldown status flips, not on every tick.
        if (!hitActive) {
            if (isCooldownOver()) {
                hitActive = true;
                fader.setTarget(255);

                // Only place the HUD is made visible; tryAttack hides it again on payout.
                hud.visible = true;
            }
        } else {
            if (!isCooldownOver()) {
                hitActive = false;
                // hud.visible is left as it is; tryAttack already hid it when it restarted the
                // cooldown.
                fader.setTarget(0);
            }   
        }
    }

    /**
     * Store the camera position, update the visible area around
     * it and, when the body lies inside that area, draw all
     * parts of the character.
     */
    public final void handlePointer(Point2D pt) {
        // Stored for tick's screen centre and tryAttack's screen coordinates.
        cameraPos.copyFrom(pt);
        // 1280×768 at pt widened by hitMargin: with 320 the x range runs from pt.x - 320 to pt.x +
        // 1600.
        hitBox.left   = pt.x - hitMargin;
        hitBox.top    = pt.y - hitMargin;
        hitBox.right  = hitBox.left + 1280 + hitMargin * 2;
        hitBox.bottom = hitBox.top  + 768  + hitMargin * 2;

        if (!body.intersects(hitBox)) {
            return;
        }
        
        // Parts are drawn in this order: body, icon, HUD, ring, shadow.
        body.draw(pt, 0);
        icon.draw(pt, 0);

        // HUD drawing is skipped while the static skipHitTest flag is set.
        if (!skipHitTest) {
            hud.drawAt(pt);
        }

        ring.draw(pt, 0);
        shadow.draw(pt, 0);
    }

    /** True when the current level is the last threshold level. */
    public final boolean isMaxLevel() {
        int level = computeLevel();
        // With four thresholds, computeLevel tops out at 3, which counts as max.
        return level >= ServiceConfig.serviceTable.thresholds.length - 1;
    }

    /**
     * True when the given rectangle overlaps the body, or the
     * reward HUD while it is shown, and the body is not in
     * frame 3.
     */
    public final boolean intersects(Rect2 r) {
        // The HUD counts as a hit area only while hitActive.
        boolean flag = body.intersects(r)
                || (this.hitActive && hud.intersects(r));
        // Frame 3, which setState(3) shows after a tap, makes the character ignore taps until it
        // finishes.
        return flag && body.currentFrame != 3;
    }

    /** Return {@link ItemRecord#kind} of this character's item. */
    public final int getSpawnLevel() {
        return spawn.kind;
    }

    /**
     * Handle a tap inside {@code r}. After the cooldown, pays
     * out the reward for the current level and restarts the
     * cooldown; before it, plays the tap reaction. Returns true
     * when a reward was paid.
     */
    public final boolean tryAttack(Rect2 r) {
        boolean flag = false;

        if (intersects(r)) {
            if (isCooldownOver()) {
                // Marker id before payout; if it rises after updateAll, a track switch and sound
                // play.
                int index = MarkerRegistry.findIdByKey(spawn.idB, spawn.kind);
                // Row from the item's rewardIndex and column from the current level, so
                // computeLevel must be at least 0 here.
                int credit = ServiceConfig.serviceTable.rewards[info.rewardIndex][computeLevel()];

                // HUD world position turned into screen coordinates for the floating text.
                Point2D pt = this.hud.getPosition();
                pt.x -= cameraPos.x;
                pt.y -= cameraPos.y;
                FloatingTextLayer.addText(credit, pt.x, pt.y);
                CurrencyTracker.logCurrencyChange(credit, 0, 0, "");

                // Adds the credit to the record's idC total.
                spawn.idC = spawn.idC + credit;

                hud.visible     = false;
                // Cooldown restarts from the current play time.
                nextAllowedTime = CurrencyTracker.playTimeSeconds() + info.cooldown;

                // Refreshes markers before the id is compared with the one taken before payout.
                MarkerRegistry.updateAll(0);
                if (MarkerRegistry.findIdByKey(spawn.idB, spawn.kind) > index) {
                    MusicPlayer.switchTrack(0x15, 0, true, true);
                    MusicPlayer.rewind();

                    CommandQueue.reserveSlot(1303, fade);
                }

                flag = true;
            } else {
                // Before the cooldown ends, a tap plays state 3 mirrored with the group and
                // variant sound, and hides the scene object under the body.
                if (attacked == 0) {
                    body.mirrored = true;
                    setState(3);
                    // soundTable has the same shape as frameTable: group 0 has four variants and
                    // every other group one.
                    CommandQueue.reserveSlot(soundTable[info.group][info.variant], fade);

                    Shot ava = SceneObjectRegistry.findObjectAt(bodyRect());
                    if (ava != null) {
                        ava.setShown(false);
                    }
                }
            }
        }

        return flag;
    }

    /**
     * Count the scene objects belonging to this character's item
     * (one extra for each matching the group) and return how many
     * thresholds that count reaches, minus one.
     */
    public final int computeLevel() {
        // idB and kind are matched against each scene object's stage and kind.
        int id  = spawn.idB;
        short type = spawn.kind;

        int count = 0;
        // First pass sizes the array and the second fills it, so the list must not change between
        // them.
        for (int i = 0; i < SceneObjectRegistry.objects.size(); i++) {
            Shot shot = (Shot) SceneObjectRegistry.objects.get(i);
            if (shot.getStage() == id && shot.getKind() == type) {
                count++;
            }
        }

        Shot[] matches = new Shot[count];
        count = 0;

        for (int i = 0; i < SceneObjectRegistry.objects.size(); i++) {
            Shot shot = (Shot) SceneObjectRegistry.objects.get(i);
            if (shot.getStage() == id && shot.getKind() == type) {
                matches[count] = shot;
                count++;
            }
        }

        // count now becomes a score: each match adds its damage plus one when its width equals the
        // group.
        count = 0;

        for (int i = 0; i < matches.length; i++) {
            count += matches[i].getDamage();
            if (matches[i].getWidth() == info.group) {
                count++;
            }
        }

        int level = 0;
        // Counts every threshold at or below the score; thresholds {0, 5, 12} and score 7 give 2,
        // returned as 1.
        for (int i = 0; i < ServiceConfig.serviceTable.thresholds.length; i++) {
            if (ServiceConfig.serviceTable.thresholds[i] <= count) {
                level++;
            }
        }

        // -1 when no threshold is reached.
        return level - 1;
    }

    /** Force the index into {@link #attackStates} used by the next action. */
    public final void setForcedAttack(int i) {
        // Used on the next idle tick that neither starts a random idle move nor a plot walk.
        forcedAttack = i;
    }

}
