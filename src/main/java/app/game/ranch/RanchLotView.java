package app.game.ranch;

import app.anim.curve.EasedValue;
import app.currency.tracking.ActionQueue;
import app.currency.tracking.CurrencyTracker;
import app.currency.tracking.MersenneTwister;
import app.currency.tracking.ServiceConfig;
import app.game.hud.panel.ShopRegistry;
import app.geom.Rect2;
import app.geometry.Point;
import app.ellatec.soap.AnimalInfo;
import app.ellatec.soap.NestSlot;
import app.render.cache.SpriteCache;
import app.sprite.AnimatedActor;
import app.ui.ellatec.ChargeConfirmScreen;
import app.ui.screen.ScreenManager;

/**
 * {@code RanchLotView} is the visual actor for one ranch lot. It owns three sprites: the
 * animal, a status icon shown while the lot is under construction, and an effect sprite
 * that is shown once construction has been finished.
 *
 * <p>The animal follows one of the wander paths in {@link #pathsLarge} or
 * {@link #pathsSmall}, chosen by the animal's wild flag and table index. Its y position
 * is interpolated along the straight lines between the path's waypoints.
 *
 * <p>States:
 * <ul>
 *   <li><b>0</b> – the lot is still under construction and shows a countdown timer.
 *   Tapping it finishes the construction once the timer has run out, otherwise it opens
 *   the confirm screen.</li>
 *   <li><b>1</b> – idle; every few ticks a random next action may be picked.</li>
 *   <li><b>2</b> – playing the idle action animation.</li>
 *   <li><b>3</b> – walking towards the target progress on the path.</li>
 *   <li><b>4</b> – playing the tap animation.</li>
 *   <li><b>5, 6</b> – playing one of the two item actions at the path's ends.</li>
 * </ul>
 */
public final class RanchLotView {
    /** Visibility margin in pixels around the screen. */
    private static int margin;
    /** Ticks between idle action rolls. */
    private static int tickInterval = 8;
    /** Guard flag for one-time static initialization. */
    private static boolean initialized = false;

    // =========================================================================
    // Static tables
    // =========================================================================

    /**
     * Sprite ids per animal table index and variant. Each list holds the six
     * frame sets used by the states.
     */
    public static short[][][] animationData = {{{12904}}, {{-24730, -28857, -2480, -1115, 5782, 10672},
        {20670, -27582, -21182, 21912, -18261, -30835}, {20145, 24208, -31143, 11486, -15891, -309},
        {20145, 24208, -31143, 11486, -15891, -309}}, {{-18637, -22766, 29519, 4259, -624, -15690},
            {22285, 18220, 460, 32205, -28418, -20520}, {26340, 30405, 31421, -14376, 10987, 5581},
            {26340, 30405, 31421, -14376, 10987, 5581}}, {{-17025, -21154, 5580, 18764, -23425, -25767},
                {22378, 18251, -18134, 30593, -25934, -23148}, {27816, 31881, -10201, -25033, 29444, 19490},
                {27816, 31881, -10201, -25033, 29444, 19490}}, {{3445, 7508, -21877, 24040, -20261, -28675},
                    {24954, 29019, -31757, -14453, 10936, 5534}, {-9054, -13181, -29429, -30061, 26528, 22662},
                    {-9054, -13181, -29429, -30061, 26528, 22662}}, {{27430, 31495, 24977, -5086, 273, 20425},
                        {6319, 2190, -10551, -24104, 19691, 29645}, {-17679, -21808, -29303, -31003, -10646, 29050},
                        {-17679, -21808, -29303, -31003, -10646, 29050}}, {{19422, 23551, 2400, 2315, -7112, -9442},
                            {25874, 30003, -29499, -32480, 27667, 21301}, {-26103, -30168, 30430, -8592, 23562,
                                3173}, {-26103, -30168, 30430, -8592, 23562, 3173}}, {{-19976, -24103, -20018, 6817,
                                    -2158, -14156}, {-22894, -18765, -12731, 31494, -27083, -22253},
                        {24623, 28686, 7895, -12838, 8425, 8143}, {24623, 28686, 7895, -12838, 8425, 8143}},
        {{22555, 18490, -10583, 25236, -28761, -20351}, {10350, -10034, 10563, -27931, 32726, 3717},
            {-30260, -26131, 25572, -18961, 22748, 26618}, {-30260, -26131, 25572, -18961, 22748, 26618}},
        {{-17484, -21611, -10419, 17230, -20867, -28325}, {-22795, -18732, 30371, 29002, -25479, -23713},
            {27235, 31298, -17331, -27595, 30982, 17952}, {27235, 31298, -17331, -27595, 30982, 17952}},
        {{-3515, -7580, -24793, 31855, -28324, -20870}, {-4228, -163, 22347, 2808, -10872, -5458},
            {9106, 29586, 32677, -21740, 17959, 30977}, {9106, 29586, 32677, -21740, 17959, 30977}},
        {{8107, 3978, -6871, -29971, 26590, 22776}, {-5856, -1791, 24550, -10923, -25100, 1856},
            {-12676, -8611, 29066, 23958, -20315, -28797}, {-12676, -8611, 29066, 23958, -20315, -28797}},
        {{-27679, -31808, 21074, -22456, 17787, 31325}, {-24250, -20121, -9683, 22815, -19412, -29942},
            {16950, 21015, -12322, 32563, -28160, -21210}, {16950, 21015, -12322, 32563, -28160, -21210}},
        {{-26257, -30386, -12833, 18589, -23122, -25976}, {-5706, -1641, 20807, 21393, -16734, -32380},
            {18616, 22681, 6248, -24602, 29397, 19955}, {18616, 22681, 6248, -24602, 29397, 19955}},
        {{-28827, -24764, -15040, -19792, -21189, -28131}, {4681, 616, 3058, 17819, -22360, -26738},
            {24242, 20115, 22732, -26765, 31296, 17766}, {24242, 20115, 22732, -26765, 31296, 17766}},
        {{-16455, -20584, -13788, -12807, 8394, 8172}, {11861, 19111, -26360, 30023, -26508, -22702},
            {28270, 32335, 22440, 6786, -2127, -14185}, {28270, 32335, 22440, 6786, -2127, -14185}},
        {{-18507, -22636, -32255, -7135, 2322, -30319}, {-8457, -23866, 28419, 32075, -28552, -20642},
            {26210, 30275, 8077, 12773, -8599, -7857}, {26210, 30275, 8077, 12773, -8599, -7857}}};

    /**
     * Wander path waypoints for wild animals, indexed by table index. Each entry
     * is {@code {x, y}}; the y between waypoints is derived by linear
     * interpolation between consecutive waypoints.
     */
    private static int[][][] pathsLarge = {{{270, 308}, {460, 310}, {634, 320}, {800, 280}},
        {{370, 235}, {480, 220}, {420, 230}, {464, 220}, {500, 240}, {570, 250}, {634, 260}, {780, 280}},
        {{370, 235}, {480, 220}, {420, 230}, {464, 220}, {500, 240}, {570, 250}, {634, 260}, {780, 280}},
        {{370, 235}, {480, 220}, {420, 230}, {464, 220}, {500, 240}, {570, 250}, {634, 260}, {780, 280}},
        {{370, 235}, {480, 220}, {420, 230}, {464, 220}, {500, 240}, {570, 250}, {634, 260}, {780, 280}},
        {{370, 235}, {480, 220}, {420, 230}, {464, 220}, {500, 240}, {570, 250}, {634, 260}, {780, 280}},
        {{370, 235}, {480, 220}, {420, 230}, {464, 220}, {500, 240}, {570, 250}, {634, 260}, {780, 280}},
        {{370, 235}, {480, 220}, {420, 230}, {464, 220}, {500, 240}, {570, 250}, {634, 260}, {780, 280}},
        {{370, 235}, {480, 220}, {420, 230}, {464, 220}, {500, 240}, {570, 250}, {634, 260}, {780, 280}},
        {{370, 235}, {480, 220}, {420, 230}, {464, 220}, {500, 240}, {570, 250}, {634, 260}, {780, 280}},
        {{370, 235}, {480, 220}, {420, 230}, {464, 220}, {500, 240}, {570, 250}, {634, 260}, {780, 280}},
        {{370, 235}, {480, 220}, {420, 230}, {464, 220}, {500, 240}, {570, 250}, {634, 260}, {780, 280}},
        {{370, 235}, {480, 220}, {420, 230}, {464, 220}, {500, 240}, {570, 250}, {634, 260}, {780, 280}},
        {{370, 235}, {480, 220}, {420, 230}, {464, 220}, {500, 240}, {570, 250}, {634, 260}, {780, 280}},
        {{370, 235}, {480, 220}, {420, 230}, {464, 220}, {500, 240}, {570, 250}, {634, 260}, {780, 280}},
        {{370, 235}, {480, 220}, {420, 230}, {464, 220}, {500, 240}, {570, 250}, {634, 260}, {780, 280}},
        {{370, 235}, {480, 220}, {420, 230}, {464, 220}, {500, 240}, {570, 250}, {634, 260}, {780, 280}}};

    /** Wander path waypoints for non-wild animals, indexed by table index. */
    private static int[][][] pathsSmall = {{{270, 308}, {460, 310}, {634, 320}, {800, 280}},
        {{355, 250}, {460, 320}, {634, 330}, {780, 282}}, {{355, 250}, {460, 320}, {634, 330}, {780, 282}},
        {{355, 250}, {460, 320}, {634, 330}, {780, 282}}, {{355, 250}, {460, 320}, {634, 330}, {780, 282}},
        {{355, 250}, {460, 320}, {634, 330}, {780, 282}}, {{355, 250}, {460, 320}, {634, 330}, {780, 282}},
        {{355, 250}, {460, 320}, {634, 330}, {780, 282}}, {{355, 250}, {460, 320}, {634, 330}, {780, 282}},
        {{355, 250}, {460, 320}, {634, 330}, {780, 282}}, {{355, 250}, {460, 320}, {634, 330}, {780, 282}},
        {{355, 250}, {460, 320}, {634, 330}, {780, 282}}, {{355, 250}, {460, 320}, {634, 330}, {780, 282}},
        {{355, 250}, {460, 320}, {634, 330}, {780, 282}}, {{355, 250}, {460, 320}, {634, 330}, {780, 282}},
        {{355, 250}, {460, 320}, {634, 330}, {780, 282}}, {{355, 250}, {460, 320}, {634, 330}, {780, 282}}};

    /** Per-animal sprite scale (17 types x 4 variants). */
    public static int[][] speedScales = {{0, 0, 0, 0}, {65535, 65535, 50000, 50000},
        {65535, 65535, 50000, 50000}, {65535, 65535, 50000, 50000}, {65535, 65535, 50000, 50000},
        {65535, 65535, 50000, 50000}, {65535, 65535, 50000, 50000}, {65535, 65535, 50000, 50000},
        {65535, 65535, 50000, 50000}, {65535, 65535, 50000, 50000}, {65535, 65535, 50000, 50000},
        {65535, 65535, 50000, 50000}, {65535, 65535, 50000, 50000}, {65535, 65535, 50000, 50000},
        {65535, 65535, 50000, 50000}, {65535, 65535, 50000, 50000}, {65535, 65535, 50000, 50000}};

    /** IDs scheduled when the animal is tapped, indexed by table index. */
    public static int[] effectIds = {1337, 1390, 1394, 1395, 1393, 1391, 1392, 1407, 1422, 1423, 1421, 1419, 1420,
        1424, 1428, 1429, 1427};

    /** Upper bound for the distance factor of one movement step on a path. */
    private static int stepSize = 4;

    /** The three status icon sprite IDs. */
    public static short[] iconIds = {12904, 16565, 16564};

    /** Per-animal walking speed multiplier in 1/65536 units (17 types x 4 variants). */
    public static int[][] speedTable = {{0, 0, 0, 0}, {65000, 65000, 65000, 65000},
        {65000, 65000, 65000, 65000}, {65000, 65000, 65000, 65000}, {65000, 65000, 65000, 65000},
        {65000, 65000, 65000, 65000}, {65000, 65000, 65000, 65000}, {65000, 65000, 65000, 65000},
        {65000, 65000, 65000, 65000}, {65000, 65000, 65000, 65000}, {65000, 65000, 65000, 65000},
        {65000, 65000, 65000, 65000}, {65000, 65000, 65000, 65000}, {65000, 65000, 65000, 65000},
        {65000, 65000, 65000, 65000}, {65000, 65000, 65000, 65000}, {65000, 65000, 65000, 65000}};

    // =========================================================================
    // Instance fields
    // =========================================================================

    /** Sequential tick counter for the idle animation-selection timer. */
    private int tickCount;
    /** Reusable scratch points for path waypoint interpolation. */
    private Point pointA, pointB;
    /** The lot metadata this view represents. */
    private NestSlot lot;
    /** Floor-number parity selecting the draw layer. */
    private int parity;
    /** Smoothed opacity for fade-in/out transitions. */
    private EasedValue alphaState;
    /** Screen position of the lot's status icon sprite. */
    private Point origin;
    /** Reference to the active wander path (large or small). */
    private int[][] path;
    /** Horizontal length of the wander path. */
    private int pathLength;
    /** Base position the wander path is offset from. */
    private Point offset;
    /** The animal sprite. */
    private AnimatedActor mainSprite;
    /** The under-construction / idle icon sprite. */
    private AnimatedActor statusSprite;
    /** Effect sprite shown once construction is finished. */
    private AnimatedActor labelSprite;
    /** Current path progress in world pixels. */
    private int progress;
    /** Target path progress for walking animals. */
    private int targetProgress;
    /** Current state machine state. */
    private int state;
    /** State to transition to after the current action completes. */
    private int pendingState;
    /** Visible area rectangle around the camera. */
    private Rect2 hitRect;

    /**
     * Constructs the view and snapshots initial state from the
     * {@link NestSlot} data.
     *
     * @param lot the {@link NestSlot} metadata for this lot
     */
    public RanchLotView(NestSlot lot) {
        // This must run before path and pathLength are read below. Halving changes the shared
        // arrays in place, and a pathLength taken from unhalved waypoints would not match the path
        // used for interpolation.
        initStatics();
        tickCount = 0;
        pointA = new Point();
        pointB = new Point();
        this.lot = lot;
        // Only lots whose floor parity equals the layer passed to draw are drawn, so odd and even
        // floors go in separate passes.
        parity = this.lot.attractionNr % 2;
        alphaState = new EasedValue(0, 15);
        origin = RanchAttraction.slotPosition(lot.attractionNr);
        AnimalInfo animal = GameData.template.animals[lot.animalType];
        boolean wild = animal.adult;
        int tableIndex = animal.attractionType;
        path = wild ? pathsLarge[tableIndex] : pathsSmall[tableIndex];
        // This is the path width in x. For unhalved small path 0 it is 800 - 270 = 530, and
        // progress and walk targets are drawn from 0..pathLength.
        pathLength = path[path.length - 1][0] - path[0][0];
        offset = new Point(ShopRegistry.layoutPosition(this.lot.attractionNr));
        mainSprite = new AnimatedActor(animationData[animal.attractionType][animal.featureId]);
        mainSprite.setScale(speedScales[animal.attractionType][animal.featureId]);
        // A random start frame and facing keep neighbouring lots out of step.
        mainSprite.setFrameIndex(MersenneTwister.nextRange(0, 500));
        mainSprite.mirrored = MersenneTwister.nextRange(0, 1) == 0;
        mainSprite.setTransform(6271);
        mainSprite.setOrigin(57, 97);
        mainSprite.setWorldPos(offset);
        statusSprite = new AnimatedActor(iconIds);
        statusSprite.setWorldPos(origin);
        statusSprite.switchFrameSet(0);
        statusSprite.setTransform(6271);
        labelSprite = new AnimatedActor((short) 16507);
        labelSprite.setWorldPos(offset.x + 320, offset.y + 160);
        labelSprite.visible = false;
        labelSprite.setTransform(8733);
        progress = MersenneTwister.nextRange(0, pathLength);
        targetProgress = 0;
        state = 1;
        pendingState = 1;
        // A lot not in the cellar is under construction. The animal stays hidden at the icon
        // position, and the icon shows the timer until lot.timestamp, then the wild or non-wild
        // ready frame.
        if (!lot.isDelivered) {
            state = 0;
            if (CurrencyTracker.getElapsedSeconds() < this.lot.timestamp) {
                statusSprite.switchFrameSet(0);
            } else if (GameData.template.animals[this.lot.animalType].adult) {
                statusSprite.switchFrameSet(1);
            } else {
                statusSprite.switchFrameSet(2);
            }
            mainSprite.visible = false;
            mainSprite.setWorldPos(origin);
        }
        hitRect = new Rect2();
    }

    /**
     * Transitions to a new animation state and sets the matching
     * frame-set.
     *
     * @param newState the target state constant
     */
    private void applyState(int newState) {
        // applyState never changes pendingState; every caller resets it to 1 itself after leaving
        // an action.
        state = newState;
        switch (state) {
            case 1:
                mainSprite.switchFrameSet(0);
                break;
            case 2:
                mainSprite.switchFrameSet(1);
                break;
            case 3:
                // The sprite is mirrored only when walking toward a smaller progress.
                mainSprite.mirrored = targetProgress < progress;
                mainSprite.switchFrameSet(2);
                break;
            case 4:
                mainSprite.switchFrameSet(3);
                break;
            case 5:
                ShopRegistry.setItemState(lot.attractionNr, lot.animalType, 0);
                mainSprite.mirrored = false;
                mainSprite.switchFrameSet(4);
                break;
            case 6:
                ShopRegistry.setItemState(lot.attractionNr, lot.animalType, 1);
                mainSprite.mirrored = false;
                mainSprite.switchFrameSet(5);
                break;
            default:
                break;
        }
    }

    /**
     * Sets up static configuration. When the flag is set, halves
     * all path waypoints and the step size.
     */
    private static void initStatics() {
        // The tables are divided in place, so this must run only once; a second pass would quarter
        // every waypoint. Integer division truncates, for example 355 becomes 177.
        if (!initialized) {
            margin = 320;
            if (ServiceConfig.pendingSync) {
                for (int i = 0; i < pathsLarge.length; i++) {
                    for (int i1 = 0; i1 < pathsLarge[i].length; i1++) {
                        pathsLarge[i][i1][0] /= 2;
                        pathsLarge[i][i1][1] /= 2;
                    }
                }
                for (int i = 0; i < pathsSmall.length; i++) {
                    for (int i1 = 0; i1 < pathsSmall[i].length; i1++) {
                        pathsSmall[i][i1][0] /= 2;
                        pathsSmall[i][i1][1] /= 2;
                    }
                }
                stepSize /= 2;
            }
        }
        // The flag is set even when pendingSync is false, so the tables keep full size for the
        // rest of the run.
        initialized = true;
    }

    /**
     * @return the building id of this lot
     */
    public final int getType() {
        return lot.animalType;
    }

    /**
     * @return the world position of the main sprite
     */
    public final Point getSpritePosition() {
        return mainSprite.getWorldPos();
    }

    /**
     * Handles a tap on this lot. During build: finishes the construction
     * once the timer has run out, otherwise opens the confirm screen.
     * Otherwise: plays the tap animation.
     */
    public final void onInteract() {
        // Taps are ignored while the tap animation plays, so it cannot be restarted part way.
        if (state != 4) {
            if (state == 0) {
                // The boundary matches the constructor: at exactly lot.timestamp the build counts
                // as finished.
                if (CurrencyTracker.getElapsedSeconds() >= lot.timestamp) {
                    finishConstruction();
                } else {
                    ChargeConfirmScreen dialog = new ChargeConfirmScreen(this);
                    ScreenManager.push(dialog);
                }
            } else {
                if (state == 5 || state == 6) {
                    ShopRegistry.setItem(lot.attractionNr, state - 5);
                }
                // A tap during a walk toward an item end replaces pendingState, so the item action
                // planned for the arrival is dropped. The frame set and state are set directly,
                // with the same effect as applyState(4).
                pendingState = 1;
                mainSprite.switchFrameSet(3);
                ActionQueue.scheduleWithDefault(effectIds[GameData.template.animals[lot.animalType].attractionType]);
                state = 4;
            }
        }
    }

    /**
     * Main per-frame update. In idle state, periodically selects a
     * random action (walk, idle action, tap animation or item action).
     * Interpolates position along the wander path every frame. Fades
     * visibility and advances animations for on-screen entities.
     *
     * @param delta elapsed time for this frame
     */
    public final void update(int delta) {
        // hitRect is filled only by draw, so update works against the area from the last draw on
        // this lot's layer. A lot whose effect sprite lies outside that area does not advance its
        // state, movement or fade.
        if (labelSprite.intersects(hitRect)) {
            switch (state) {
                case 0:
                    // State 0 only swaps in the ready icon here; leaving state 0 still takes a tap
                    // through onInteract.
                    if (CurrencyTracker.getElapsedSeconds() >= lot.timestamp) {
                        if (GameData.template.animals[lot.animalType].adult) {
                            statusSprite.switchFrameSet(1);
                            break;
                        }
                        statusSprite.switchFrameSet(2);
                    }
                    break;
                case 1:
                    tickCount++;
                    if (tickCount >= tickInterval) {
                        tickCount = 0;
                        if (MersenneTwister.nextRange(0, 16) == 0) {
                            // roll is a fraction from 0 to about 1. The bands below are: under
                            // 0.33 a walk, up to 0.5 the idle action, up to 0.7 the tap animation,
                            // up to 0.85 item 0, and above that item 1.
                            float roll = MersenneTwister.nextRange(0, 65536) / 65536.0F;
                            if (roll < 0.33F) {
                                // targetProgress is set before applyState(3) because applyState
                                // picks the facing by comparing it with progress.
                                targetProgress = MersenneTwister.nextRange(0, pathLength);
                                applyState(3);
                                break;
                            }
                            if (roll < 0.5F) {
                                mainSprite.switchFrameSet(1);
                                applyState(2);
                                break;
                            }
                            if (roll < 0.7F) {
                                mainSprite.switchFrameSet(3);
                                applyState(4);
                                break;
                            }
                            if (roll < 0.85F) {
                                // The walk toward the far end starts only when canAccept reports
                                // false for item 0; otherwise this roll does nothing. pendingState
                                // is set after applyState, which leaves it untouched, so action 5
                                // plays on arrival.
                                if (!ShopRegistry.canAccept(lot.attractionNr, 0)) {
                                    targetProgress = pathLength;
                                    applyState(3);
                                    pendingState = 5;
                                }
                                break;
                            }
                            // Rolls of 0.85 and above walk to the path start and then play action
                            // 6, under the same canAccept rule for item 1.
                            if (!ShopRegistry.canAccept(lot.attractionNr, 1)) {
                                targetProgress = 0;
                                applyState(3);
                                pendingState = 6;
                            }
                        }
                    }
                    break;
                case 2:
                    if (mainSprite.frameSet.isFinished()) {
                        applyState(pendingState);
                        pendingState = 1;
                    }
                    break;
                case 3:
                    if (progress != targetProgress) {
                        AnimalInfo animal = GameData.template.animals[lot.animalType];
                        // With delta 33 and stepSize 4, a step is min(4, distance) scaled by
                        // 65000/65536 and truncated, so a full step of 4 moves 3 pixels. The floor
                        // of 1 still closes a 1-pixel gap, so at that delta progress never passes
                        // targetProgress and lands on it exactly. A speedTable entry of 0 gives 1
                        // pixel per update.
                        float step = Math.min(stepSize, Math.abs(progress - targetProgress)) * (delta / 33.0F);
                        float maxStep = Math.min(Math.abs(progress - targetProgress), Math.max(1.0F, speedTable[animal.attractionType][animal.featureId] / 65536.0F * step));
                        if (progress < targetProgress) {
                            progress = (int) maxStep + progress;
                            break;
                        }
                        progress -= (int) maxStep;
                        break;
                    }
                    applyState(pendingState);
                    pendingState = 1;
                    break;
                case 4:
                    if (mainSprite.frameSet.isFinished()) {
                        applyState(pendingState);
                        pendingState = 1;
                    }
                    break;
                case 5:
                    if (mainSprite.frameSet.isFinished()) {
                        // The item is completed when the action animation ends, or in
                        // onInteract when a tap switches to state 4 before then.
                        ShopRegistry.setItem(lot.attractionNr, 0);
                        applyState(pendingState);
                        pendingState = 1;
                    }
                    break;
                case 6:
                    if (mainSprite.frameSet.isFinished()) {
                        ShopRegistry.setItem(lot.attractionNr, 1);
                        applyState(pendingState);
                        pendingState = 1;
                    }
                    break;
                default:
                    break;
            }
            if (state != 0) {
                // The +1 keeps frame past the first waypoint, so the scan below never stops at i =
                // 0 and path[i - 1] always exists. The segment used is the first one whose end x
                // reaches frame. For example, with the unhalved small path {355,250},{460,320},...
                // and progress 105, frame is 460, the segment is 355..460, the slope is 70/105 and
                // y is offset.y + 320.
                int frame = Math.max(path[0][0] + 1, path[0][0] + progress);
                pointA.set(0, 0);
                pointB.set(0, 0);
                for (int i = 0; i < path.length; i++) {
                    if (path[i][0] < frame) {
                        continue;
                    }
                    pointA.x = path[i - 1][0];
                    pointA.y = path[i - 1][1];
                    pointB.x = path[i][0];
                    pointB.y = path[i][1];
                    break;
                }
                float slope = ((float) pointB.y - pointA.y) / ((float) pointB.x - pointA.x);
                float dx = frame - pointA.x;
                // dx plus pointA.x equals frame, so x moves with progress alone; the waypoints
                // only shape y.
                int px = (int) (dx + (offset.x + pointA.x));
                int py = (int) (slope * dx + (offset.y + pointA.y));
                mainSprite.setWorldPos(px, py);
            } else {
                mainSprite.setWorldPos(origin);
            }
            // The eased value is stepped before the new target is set, so a change of target shows
            // from the next update.
            alphaState.step();
            if (ShopRegistry.isReady(lot.attractionNr)) {
                alphaState.setTarget(0);
            } else {
                alphaState.setTarget(255);
            }
            mainSprite.opacity = alphaState.value;
            // Animations advance only while the animal is inside the visible area, so the icon and
            // effect sprite pause with it.
            if (mainSprite.intersects(hitRect)) {
                mainSprite.advance(delta);
                statusSprite.advance(delta);
                labelSprite.advance(delta);
            }
        }
    }

    /**
     * Draws the animal sprite and the status icon with, during the build
     * phase, the countdown text. Only sprites inside the visible area
     * around the camera are drawn.
     *
     * @param layer  parity to filter draw-order
     * @param camera camera offset
     */
    public final void draw(int layer, Point camera) {
        if (parity == layer) {
            hitRect.left = camera.x - margin;
            hitRect.top = camera.y - margin;
            // The area is the 640 x 384 screen widened by margin on every side; with margin 320 it
            // is 1280 x 1024. margin is not halved with the paths.
            hitRect.right = hitRect.left + 640 + margin * 2;
            hitRect.bottom = hitRect.top + 384 + margin * 2;
            if (mainSprite.intersects(hitRect)) {
                mainSprite.drawRotated(camera, 0);
            }
            if (statusSprite.intersects(hitRect)) {
                statusSprite.drawRotated(camera, 0);
                if (statusSprite.frameSetIndex == 0) {
                    // This is negative once the timer has run out, so no text is drawn then.
                    int remaining = (int) (lot.timestamp - CurrencyTracker.getElapsedSeconds());
                    if (remaining > 0) {
                        String text = CurrencyTracker.formatTime(remaining);
                        Point textPos = new Point(origin);
                        // Shifting left by 213, half of the 426 passed below, puts origin.x at the
                        // middle of that span.
                        textPos.x -= 213;
                        textPos.y -= 37;
                        SpriteCache.drawText(textPos.x - camera.x, textPos.y - camera.y, 426, 12, "" + text, 2, 0, 99, true);
                    }
                }
            }
            labelSprite.drawAt(camera);
        }
    }

    /**
     * @param bounds the viewport rectangle
     * @return {@code true} if visible and currently fading in
     */
    public final boolean isVisible(Rect2 bounds) {
        // This is false while fading out, that is while ShopRegistry.isReady reports the floor
        // ready, even before the opacity reaches 0.
        return mainSprite.intersects(bounds) && alphaState.target > 0;
    }

    /**
     * @return the floor index for identification
     */
    public final int getId() {
        return lot.attractionNr;
    }

    /** Plays the finish effect and transitions from under-construction to interactive. */
    public final void finishConstruction() {
        int i = 0;
        // Only a lot still under construction is charged and finished; later calls do nothing.
        if (state == 0) {
            // The cost is taken before lot.timestamp is cleared, since getFinishCost reads it and
            // would return 0 afterwards.
            int cost = getFinishCost();
            GameData.spend(0, cost, 0, "Finish ranch lot construction");
            CurrencyTracker.enqueue(ServiceConfig.ellaTecService.createFinishAnimalRequest(ServiceConfig.dataSet.sessionId, lot.attractionNr, cost));
            // With isDelivered set, a view built from this lot later starts in state 1.
            lot.isDelivered = true;
            lot.timestamp = 0L;
            labelSprite.visible = true;
            labelSprite.setFrameIndex(0);
            // Frame set 0 with timestamp 0 shows no countdown, because draw prints it only while
            // time remains.
            statusSprite.switchFrameSet(0);
            mainSprite.visible = true;
            if (!GameData.template.animals[lot.animalType].adult) {
                // Non-wild animals free only the first lots entry pointing at this floor; entries
                // for other floors stay as they are.
                for (; i < GameData.ranch.nests.length; i++) {
                    if (GameData.ranch.nests[i].attractionNr == lot.attractionNr) {
                        GameData.ranch.nests[i].attractionNr = -1;
                        GameData.ranch.nests[i].animalType = -1;
                        break;
                    }
                }
                ShopRegistry.resetItem(lot.attractionNr);
            }
            state = 1;
            ActionQueue.scheduleWithDefault(1425);
        }
    }

    /** @return the cost to instantly finish the build */
    public final int getFinishCost() {
        // The remaining time is clamped at 0, so an expired timer costs nothing and
        // computeDailyReward is not called.
        long max = Math.max(0L, lot.timestamp - CurrencyTracker.getElapsedSeconds());
        return max > 0L ? CurrencyTracker.computeDailyReward((int) max, GameData.template.settings.buildTimeCostAnimal) : 0;
    }
}
