/*
 * Drives one animal lot on the ranch map. It picks a waypoint path and sprite from static tables,
 * then runs a small state machine that idles, walks along the path, plays animations and assigns
 * the animal to a building slot. The constructor calls initTables, which may halve the shared
 * waypoint tables once before any path length is derived from them. render rebuilds hitBox from
 * the view offset and draws the sprite, badge, countdown text and marker. update does work only
 * while the marker lies inside the hitBox from the last render. tryFinish and finishConstruction
 * move an undelivered lot (state 0) out of its countdown, sending a build request with the
 * remaining cost.
 */
package app.core.game;

import app.core.state.ActionQueue;
import app.core.state.CurrencyLedger;
import app.core.state.MersenneRandom;
import app.core.state.ServerConfig;
import b.a.a.d.p.geometry.Rect2;
import app.game.soap.Animal;
import app.game.soap.SlotRecord;
import app.geom2.Vector2i;
import app.interpolation.Interpolator;
import app.media.Sprite;
import app.ranch.buildings.BuildingRegistry;
import app.ranch.ui.nest.LevelUpScreenA;
import app.screen.ScreenManager;
import game.fog.FogGrid;

/**
 * States: 0 undelivered and parked at origin, 1 idle, 2 and 4 play an animation then enter
 * pendingState, 3 walks progress toward targetProgress, 5 and 6 assign the animal to building slot
 * 0 or 1 and set that slot's level when their animation ends.
 */
public final class RanchLot {
    /**
     * Margin in pixels added on every side of the view when render builds hitBox; initTables sets
     * it to 640.
     */
    private static int baseWidth;
    /**
     * Number of idle update calls between random behaviour rolls in state 1.
     */
    private static int stepInterval = 8;

    /**
     * Guards initTables so the shared static tables are halved at most once.
     */
    private static boolean initialized = false;

    /**
     * Sprite frame data per animal group and variant; the constructor passes
     * frameData[group][variant] to Sprite. Group 0 has a single variant row.
     */
    public static short[][][] frameData = new short[][][]
            {
                    {{12904}},
                    {{-24730, -28857, -2480, -1115, 5782, 10672}, {20670, -27582, -21182, 21912, -18261, -30835}, {20145, 24208, -31143, 11486, -15891, -309}, {20145, 24208, -31143, 11486, -15891, -309}},
                    {{-18637, -22766, 29519, 4259, -624, -15690}, {22285, 18220, 460, 32205, -28418, -20520}, {26340, 30405, 31421, -14376, 10987, 5581}, {26340, 30405, 31421, -14376, 10987, 5581}},
                    {{-17025, -21154, 5580, 18764, -23425, -25767}, {22378, 18251, -18134, 30593, -25934, -23148}, {27816, 31881, -10201, -25033, 29444, 19490}, {27816, 31881, -10201, -25033, 29444, 19490}},
                    {{3445, 7508, -21877, 24040, -20261, -28675}, {24954, 29019, -31757, -14453, 10936, 5534}, {-9054, -13181, -29429, -30061, 26528, 22662}, {-9054, -13181, -29429, -30061, 26528, 22662}},
                    {{27430, 31495, 24977, -5086, 273, 20425}, {6319, 2190, -10551, -24104, 19691, 29645}, {-17679, -21808, -29303, -31003, -10646, 29050}, {-17679, -21808, -29303, -31003, -10646, 29050}},
                    {{19422, 23551, 2400, 2315, -7112, -9442}, {25874, 30003, -29499, -32480, 27667, 21301}, {-26103, -30168, 30430, -8592, 23562, 3173}, {-26103, -30168, 30430, -8592, 23562, 3173}},
                    {{-19976, -24103, -20018, 6817, -2158, -14156}, {-22894, -18765, -12731, 31494, -27083, -22253}, {24623, 28686, 7895, -12838, 8425, 8143}, {24623, 28686, 7895, -12838, 8425, 8143}},
                    {{22555, 18490, -10583, 25236, -28761, -20351}, {10350, -10034, 10563, -27931, 32726, 3717}, {-30260, -26131, 25572, -18961, 22748, 26618}, {-30260, -26131, 25572, -18961, 22748, 26618}},
                    {{-17484, -21611, -10419, 17230, -20867, -28325}, {-22795, -18732, 30371, 29002, -25479, -23713}, {27235, 31298, -17331, -27595, 30982, 17952}, {27235, 31298, -17331, -27595, 30982, 17952}},
                    {{-3515, -7580, -24793, 31855, -28324, -20870}, {-4228, -163, 22347, 2808, -10872, -5458}, {9106, 29586, 32677, -21740, 17959, 30977}, {9106, 29586, 32677, -21740, 17959, 30977}},
                    {{8107, 3978, -6871, -29971, 26590, 22776}, {-5856, -1791, 24550, -10923, -25100, 1856}, {-12676, -8611, 29066, 23958, -20315, -28797}, {-12676, -8611, 29066, 23958, -20315, -28797}},
                    {{-27679, -31808, 21074, -22456, 17787, 31325}, {-24250, -20121, -9683, 22815, -19412, -29942}, {16950, 21015, -12322, 32563, -28160, -21210}, {16950, 21015, -12322, 32563, -28160, -21210}},
                    {{-26257, -30386, -12833, 18589, -23122, -25976}, {-5706, -1641, 20807, 21393, -16734, -32380}, {18616, 22681, 6248, -24602, 29397, 19955}, {18616, 22681, 6248, -24602, 29397, 19955}},
                    {{-28827, -24764, -15040, -19792, -21189, -28131}, {4681, 616, 3058, 17819, -22360, -26738}, {24242, 20115, 22732, -26765, 31296, 17766}, {24242, 20115, 22732, -26765, 31296, 17766}},
                    {{-16455, -20584, -13788, -12807, 8394, 8172}, {11861, 19111, -26360, 30023, -26508, -22702}, {28270, 32335, 22440, 6786, -2127, -14185}, {28270, 32335, 22440, 6786, -2127, -14185}},
                    {{-18507, -22636, -32255, -7135, 2322, -30319}, {-8457, -23866, 28419, 32075, -28552, -20642}, {26210, 30275, 8077, 12773, -8599, -7857}, {26210, 30275, 8077, 12773, -8599, -7857}},
            };

    // [lotType][step][x, y]
    private static int[][][] pathWaypoints = new int[][][]
            {
                    {{270, 308}, {460, 310}, {634, 320}, {800, 280}},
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
                    {{370, 235}, {480, 220}, {420, 230}, {464, 220}, {500, 240}, {570, 250}, {634, 260}, {780, 280}},
            };

    // [lotType][step][x, y]
    private static int[][][] pathWaypointsSmall = new int[][][]
            {
                    {{270, 308}, {460, 310}, {634, 320}, {800, 280}},
                    {{355, 250}, {460, 320}, {634, 330}, {780, 282}},
                    {{355, 250}, {460, 320}, {634, 330}, {780, 282}},
                    {{355, 250}, {460, 320}, {634, 330}, {780, 282}},
                    {{355, 250}, {460, 320}, {634, 330}, {780, 282}},
                    {{355, 250}, {460, 320}, {634, 330}, {780, 282}},
                    {{355, 250}, {460, 320}, {634, 330}, {780, 282}},
                    {{355, 250}, {460, 320}, {634, 330}, {780, 282}},
                    {{355, 250}, {460, 320}, {634, 330}, {780, 282}},
                    {{355, 250}, {460, 320}, {634, 330}, {780, 282}},
                    {{355, 250}, {460, 320}, {634, 330}, {780, 282}},
                    {{355, 250}, {460, 320}, {634, 330}, {780, 282}},
                    {{355, 250}, {460, 320}, {634, 330}, {780, 282}},
                    {{355, 250}, {460, 320}, {634, 330}, {780, 282}},
                    {{355, 250}, {460, 320}, {634, 330}, {780, 282}},
                    {{355, 250}, {460, 320}, {634, 330}, {780, 282}},
                    {{355, 250}, {460, 320}, {634, 330}, {780, 282}},
            };

    /**
     * Indexed [group][variant] and passed to Sprite.setZoom in the constructor.
     */
    public static int[][] opacityTable = new int[][]
            {
                    {0, 0, 0, 0},
                    {65535, 65535, 50000, 50000},
                    {65535, 65535, 50000, 50000},
                    {65535, 65535, 50000, 50000},
                    {65535, 65535, 50000, 50000},
                    {65535, 65535, 50000, 50000},
                    {65535, 65535, 50000, 50000},
                    {65535, 65535, 50000, 50000},
                    {65535, 65535, 50000, 50000},
                    {65535, 65535, 50000, 50000},
                    {65535, 65535, 50000, 50000},
                    {65535, 65535, 50000, 50000},
                    {65535, 65535, 50000, 50000},
                    {65535, 65535, 50000, 50000},
                    {65535, 65535, 50000, 50000},
                    {65535, 65535, 50000, 50000},
                    {65535, 65535, 50000, 50000},
            };

    /**
     * Sound queued by tryFinish, indexed by animal group; 17 entries, one per row of the other
     * group tables.
     */
    public static int[] soundIds = new int[]
            {
                    1337, 1390, 1394, 1395, 1393, 1391, 1392,
                    1407, 1422, 1423, 1421, 1419, 1420, 1424,
                    1428, 1429, 1427
            };


    /** cap on the per-tick walk distance factor; halved along with the waypoint tables */
    private static int maxStep = 4;

    /**
     * Badge frames: index 0 shows the construction countdown; 1 and 2 mark a lot whose timer has
     * passed, for alt-path and other animals.
     */
    public static short[] badgeFrames = new short[]
            {
                    12904, 16565, 16564
            };

    // [lotType][variant] walk speed, fixed point (65536 = 1.0)
    public static int[][] walkSpeedTable = {
            {0, 0, 0, 0},
            {65000, 65000, 65000, 65000},
            {65000, 65000, 65000, 65000},
            {65000, 65000, 65000, 65000},
            {65000, 65000, 65000, 65000},
            {65000, 65000, 65000, 65000},
            {65000, 65000, 65000, 65000},
            {65000, 65000, 65000, 65000},
            {65000, 65000, 65000, 65000},
            {65000, 65000, 65000, 65000},
            {65000, 65000, 65000, 65000},
            {65000, 65000, 65000, 65000},
            {65000, 65000, 65000, 65000},
            {65000, 65000, 65000, 65000},
            {65000, 65000, 65000, 65000},
            {65000, 65000, 65000, 65000},
            {65000, 65000, 65000, 65000},
    };

    /**
     * Counts idle ticks; reset to 0 each time it reaches stepInterval.
     */
    private int tickCounter;

    /**
     * Endpoints of the waypoint segment under the sprite, reused by update each tick so no vectors
     * are allocated there.
     */
    private Vector2i pointA;
    private Vector2i pointB;

    /**
     * Server record for this lot; finishConstruction writes isDelivered and timestamp back into
     * it.
     */
    private SlotRecord lotData;
    /**
     * attractionNr % 2; render draws this lot only on the pass whose index equals it.
     */
    private int slot;
    /**
     * Advanced on every update that passes the marker check; its target switches between 0 and 255
     * with BuildingRegistry.isReady, its value becomes the sprite alpha, and hitTest reads its
     * target.
     */
    private Interpolator cooldown;

    /**
     * Slot origin; the badge sits here and the sprite is parked here while the lot is in state 0.
     */
    private Vector2i origin;
    /**
     * A row of pathWaypoints or pathWaypointsSmall for the animal group, shared with the static
     * table, so halving by initTables shows up here.
     */
    private int[][] waypoints;
    /**
     * Horizontal span of the path, last waypoint x minus first waypoint x, e.g. 780 - 355 = 425
     * for an unhalved small path of group 1.
     */
    private int pathLength;

    /**
     * Building position; update adds it to waypoint coordinates when placing the sprite.
     */
    private Vector2i offset;

    private Sprite sprite;
    private Sprite badgeSprite;
    /**
     * Hidden until finishConstruction shows it; update's visibility check runs against it.
     */
    private Sprite marker;

    /**
     * Distance walked past the first waypoint x, kept within 0..pathLength; update turns it into a
     * screen position.
     */
    private int progress;
    /**
     * Where state 3 walks to; setState(3) reads it to choose facing.
     */
    private int targetProgress;

    private int state;
    /**
     * State entered when the current walk or animation ends; reset to 1 (idle) after each
     * hand-over.
     */
    private int pendingState;

    /**
     * Culling rectangle in world coordinates, rebuilt by render and read by update.
     */
    private Rect2 hitBox;

    /**
     * Builds the lot's sprites from the animal entry of lot.animalType and starts it idle at a
     * random point of its path, or hidden in state 0 if not yet delivered.
     */
    public RanchLot(SlotRecord lot) {
        // Must run before waypoints and pathLength are read, so both see the halved coordinates
        // when tutorialDone is set.
        initTables();

        this.tickCounter = 0;
        this.pointA = new Vector2i();
        this.pointB = new Vector2i();

        this.lotData = lot;
        this.slot = this.lotData.attractionNr % 2;
        this.cooldown = new Interpolator(0, 15);

        this.origin = RanchAttraction.getSlotOrigin(this.lotData.attractionNr);

        // group selects the row of every per-group table, and variant the column of frameData,
        // opacityTable and walkSpeedTable.
        Animal slotEntry = GameContext.animalTable.entries[lot.animalType];
        boolean useAltPath = slotEntry.altPath;
        int lotType = slotEntry.group;

        // alt-path animals walk the longer waypoint table
        this.waypoints = useAltPath ? pathWaypoints[lotType] : pathWaypointsSmall[lotType];

        this.pathLength = this.waypoints[(this.waypoints.length - 1)][0] - this.waypoints[0][0];

        this.offset = new Vector2i(BuildingRegistry.positionFor(this.lotData.attractionNr));

        this.sprite = new Sprite(frameData[slotEntry.group][slotEntry.variant]);
        this.sprite.setZoom(opacityTable[slotEntry.group][slotEntry.variant]);
        this.sprite.setAnimationSpeed(MersenneRandom.nextRange(0, 500));
        this.sprite.flipped = (MersenneRandom.nextRange(0, 1) == 0);
        this.sprite.setTransform(0x187F);
        this.sprite.setCurrentPosition(114, 193);
        this.sprite.setPosition(this.offset);

        this.badgeSprite = new Sprite(badgeFrames);
        this.badgeSprite.setPosition(this.origin);
        this.badgeSprite.setFrame(0);
        this.badgeSprite.setTransform(0x187F);

        this.marker = new Sprite((short) 16507);
        // Marker sits at offset plus (640, 320) and stays hidden until finishConstruction.
        this.marker.setPosition(this.offset.x + 640, this.offset.y + 320);
        this.marker.visible = false;
        this.marker.setTransform(0x221D);

        // Start at a random progress along the path; targetProgress 0 is not read until a walk is
        // chosen.
        this.progress = MersenneRandom.nextRange(0, this.pathLength);
        this.targetProgress = 0;
        // Both start idle unless the undelivered branch below overrides state.
        this.state = 1;
        this.pendingState = 1;

        // A lot with isDelivered false starts in state 0 with its sprite hidden at origin. The badge
        // shows the countdown frame until timestamp passes.
        if (!lot.isDelivered) {
            this.state = 0;
            // Same frame choice as update's state 0 case, so the badge is right from the first
            // frame.
            if (CurrencyLedger.getElapsedSeconds() < this.lotData.timestamp) {
                this.badgeSprite.setFrame(0);
            } else if (GameContext.animalTable.entries[this.lotData.animalType].altPath) {
                this.badgeSprite.setFrame(1);
            } else {
                this.badgeSprite.setFrame(2);
            }

            this.sprite.visible = false;
            this.sprite.setPosition(this.origin);
        }

        // Bounds are filled in by render.
        this.hitBox = new Rect2();
    }

    /**
     * Enters newState and shows its sprite frame: states 1 to 6 use frames 0 to 5; any other
     * value, such as 0, only stores the state.
     */
    private void setState(int newState)
    {
        this.state = newState;
        switch (newState) {
            case 1:
                this.sprite.setFrame(0);
                break;
            case 2:
                this.sprite.setFrame(1);
                break;
            case 3:
                // Flips when the target lies behind the current progress, e.g. progress 200 and
                // target 50.
                this.sprite.flipped = this.targetProgress < this.progress;
                this.sprite.setFrame(2);
                break;
            case 4:
                this.sprite.setFrame(3);
                break;
            case 5:
                // Entering 5 or 6 assigns this animal to building slot 0 or 1 at once; the slot
                // level is set only when the animation ends in update.
                BuildingRegistry.assign(this.lotData.attractionNr, this.lotData.animalType, 0);
                this.sprite.flipped = false;
                this.sprite.setFrame(4);
                break;
            case 6:
                BuildingRegistry.assign(this.lotData.attractionNr, this.lotData.animalType, 1);
                this.sprite.flipped = false;
                this.sprite.setFrame(5);
                break;
        }
    }

    /**
     * Runs once; when ServerConfig.tutorialDone is set, halves the
     * hardcoded waypoint coordinates and the step cap.
     */
    private static void initTables() {
        // The tables are static, so later lots reuse the first result and tutorialDone is read
        // only on the first construction.
        if (initialized) {
            return;
        }

        // baseWidth is set whether or not the tables are halved.
        baseWidth = 640;

        if (ServerConfig.tutorialDone) {
            // Halve all hardcoded pixel coordinates in waypoint tables
            for (int i = 0; i < pathWaypoints.length; i++) {
                for (int j = 0; j < pathWaypoints[i].length; j++) {
                    // Integer division truncates, so 355 becomes 177.
                    pathWaypoints[i][j][0] /= 2;
                    pathWaypoints[i][j][1] /= 2;
                }
            }
            for (int i = 0; i < pathWaypointsSmall.length; i++) {
                for (int j = 0; j < pathWaypointsSmall[i].length; j++) {
                    pathWaypointsSmall[i][j][0] /= 2;
                    pathWaypointsSmall[i][j][1] /= 2;
                }
            }
            // 4 becomes 2, so walks move at most about half as far per tick, in step with the
            // halved coordinates.
            maxStep /= 2;
        }

        initialized = true;
    }

    /**
     * Returns animalType, the index into GameContext.animalTable.entries, not the animal group.
     */
    public final int getType()
    {
        return this.lotData.animalType;
    }
    public final Vector2i getSpritePosition() { return this.sprite.getPosition();
    }
    /**
     * Ends the current activity or the construction countdown; a lot in state 4 is left alone
     * until its animation ends.
     */
    public final void tryFinish() {
        if (this.state == 4) {
            return;
        }
        if (this.state == 0) {
            if (CurrencyLedger.getElapsedSeconds() >= this.lotData.timestamp) {
                finishConstruction();
            } else {
                // Before timestamp, LevelUpScreenA is pushed with this lot instead of finishing.
                ScreenManager.push(new LevelUpScreenA(this));
            }
        } else {
            if (this.state == 5 || this.state == 6) {
                // Leaving 5 or 6 early sets the same level (state - 5, so 0 or 1) that update sets
                // when those animations finish.
                BuildingRegistry.setLevel(this.lotData.attractionNr, this.state - 5);
            }
            // state and frame are set directly rather than via setState(4), with the same frame
            // setState(4) would choose; pendingState 1 returns the lot to idle once update sees
            // the animation end.
            this.pendingState = 1;
            this.sprite.setFrame(3);
            ActionQueue.registerDefault(soundIds[GameContext.animalTable.entries[this.lotData.animalType].group]);
            this.state = 4;
        }
    }
    public final void update(int elapsed)
    {
        // Runs the state machine, places the sprite on its path and advances animations, all only
        // while the marker lies inside the hitBox from the last render.
        if (this.marker.isVisibleIn(this.hitBox)) {
            int targetX;
            switch (this.state) {
                case 0:
                    // Only swaps the badge to its ready frame; the lot stays in state 0 until
                    // tryFinish or finishConstruction.
                    if (CurrencyLedger.getElapsedSeconds() >= this.lotData.timestamp) {
                        if (GameContext.animalTable.entries[this.lotData.animalType].altPath) {
                            this.badgeSprite.setFrame(1);
                        } else {
                            this.badgeSprite.setFrame(2);
                        }
                    }
                    break;
                case 1:
                    this.tickCounter += 1;
                    // With stepInterval 8, a roll happens on every eighth idle tick.
                    if (this.tickCounter >= stepInterval) {
                        this.tickCounter = 0;
                        // Only when nextRange returns 0 does the lot pick a new behaviour;
                        // otherwise it stays idle.
                        if (MersenneRandom.nextRange(0, 16) == 0) {
                            // r falls in bands: below 0.33 walk to a random point, up to 0.5 state
                            // 2, up to 0.7 state 4, up to 0.85 walk to the path end for slot 0,
                            // otherwise walk to the start for slot 1. E.g. r 0.6 enters state 4.
                            float r = MersenneRandom.nextRange(0, 65536) / 65536.0F;
                            if (r < 0.33F) {
                                // targetProgress is set before setState(3) because setState reads
                                // it to pick the facing.
                                this.targetProgress = MersenneRandom.nextRange(0, this.pathLength);
                                setState(3);
                            } else if (r < 0.5F) {
                                this.sprite.setFrame(1);
                                setState(2);
                            } else if (r < 0.7F) {
                                this.sprite.setFrame(3);
                                setState(4);
                            } else if (r < 0.85F) {
                                // If building slot 0 already reports ready, the roll is dropped
                                // and the lot stays idle.
                                if (!BuildingRegistry.isReadyFor(this.lotData.attractionNr, 0)) {
                                    this.targetProgress = this.pathLength;
                                    setState(3);
                                    // Set after setState(3), which does not read it; the walk ends
                                    // by entering 5.
                                    this.pendingState = 5;
                                }
                            }
                            else if (!BuildingRegistry.isReadyFor(this.lotData.attractionNr, 1)) {
                                this.targetProgress = 0;
                                setState(3);
                                this.pendingState = 6;
                            }
                        }
                    }
                    break;
                case 2:
                    // Waits for the animation started by setState, then hands over to
                    // pendingState.
                    if (this.sprite.animation.isFinished())
                    {
                        setState(this.pendingState);
                        this.pendingState = 1;
                    }
                    break;
                case 3:
                    // Once progress equals targetProgress this branch is skipped and the code
                    // below enters pendingState, e.g. 5 after a walk to the path end.
                    if (this.progress != this.targetProgress) {
                        Animal animal = GameContext.animalTable.entries[this.lotData.animalType];

                        // Step per tick is min(maxStep, distance) scaled by elapsed/33 and by
                        // the speed table. For example, with elapsed 33 and distance at least
                        // 4: 4 * 33 / 33 = 4, then * 65000/65536 ≈ 3.97, which truncates to 3 px.
                        float walkAmount = Math.min(maxStep, Math.abs(this.progress - this.targetProgress));


                        walkAmount *= elapsed / 33.0F;

                        // The floor of 1 keeps the walk moving on short ticks or a zero speed row:
                        // elapsed 5 gives 4 * 5 / 33 ≈ 0.61, times 65000/65536 ≈ 0.60, raised to 1
                        // px.
                        float walkSpeed = Math.max(
                                1.0F, walkSpeedTable[animal.group][animal.variant] / 65536.0F * walkAmount);
                        if (this.progress < this.targetProgress) {
                            // min and max clamp the step so progress never passes targetProgress.
                            this.progress = Math.min(this.targetProgress, this.progress + (int) walkSpeed);
                            break;
                        }
                        this.progress = Math.max(this.targetProgress, this.progress - (int) walkSpeed);
                        break;
                    }


                    setState(this.pendingState);
                    this.pendingState = 1;
                    break;
                case 4:
                    if (this.sprite.animation.isFinished()) {
                        setState(this.pendingState);
                        this.pendingState = 1;
                    }
                    break;
                case 5:
                    if (this.sprite.animation.isFinished()) {
                        // Slot level 0 is set when the state 5 animation finishes; tryFinish sets
                        // the same level when it cuts the animation short.
                        BuildingRegistry.setLevel(this.lotData.attractionNr, 0);
                        setState(this.pendingState);
                        this.pendingState = 1;
                    }
                    break;
                case 6:
                    if (this.sprite.animation.isFinished()) {
                        BuildingRegistry.setLevel(this.lotData.attractionNr, 1);
                        setState(this.pendingState);
                        this.pendingState = 1;
                    }
                    break;
            }
            if (this.state != 0) {
                targetX = waypoints[0][0];
                // The +1 floor makes targetX exceed the first waypoint x, so the loop below never
                // accepts i = 0 and waypoints[i - 1] stays in range.
                targetX = Math.max(targetX + 1, targetX + this.progress);

                this.pointA.setXY(0, 0);
                this.pointB.setXY(0, 0);

                // Takes the first waypoint whose x reaches targetX as pointB and the one before it
                // as pointA.
                for (int i = 0; i < waypoints.length; i++) {
                    if (waypoints[i][0] < targetX) {
                        continue;
                    }
                    this.pointA.x = waypoints[(i - 1)][0];
                    this.pointA.y = waypoints[(i - 1)][1];
                    this.pointB.x = waypoints[i][0];
                    this.pointB.y = waypoints[i][1];
                    break;
                }

                // Linear interpolation along that segment. With the unhalved small path of group
                // 1, offset (0, 0) and progress 200, targetX 555 picks (460, 320) to (634, 330),
                // slope 10/174 ≈ 0.057 and dx 95, placing the sprite at (555, 325).
                float slope = (pointB.y - pointA.y) / (float) (pointB.x - pointA.x);

                float dx = (float) (targetX - this.pointA.x);

                int spriteX = (this.offset.x + this.pointA.x);
                spriteX += (int) dx;

                int spriteY = (int) (slope * dx + (this.offset.y + this.pointA.y));

                this.sprite.setPosition(spriteX, spriteY);
            } else {
                // Lots in state 0 stay parked at the slot origin.
                this.sprite.setPosition(this.origin);
            }

            this.cooldown.advance();
            // When the slot is ready the target is 0, so hitTest returns false for this lot.
            if (BuildingRegistry.isReady(this.lotData.attractionNr)) {
                this.cooldown.setTarget(0);
            } else {
                this.cooldown.setTarget(255);
            }
            this.sprite.alpha = this.cooldown.value;

            // Animations advance only while the sprite is inside hitBox, so lots out of view keep
            // their current frames.
            if (this.sprite.isVisibleIn(this.hitBox)) {
                this.sprite.advance(elapsed);
                this.badgeSprite.advance(elapsed);
                this.marker.advance(elapsed);
            }
        }
    }
    /**
     * Draws only on the pass whose index equals slot, after rebuilding hitBox from viewOffset.
     */
    public final void render(int index, Vector2i viewOffset) {
        if (this.slot == index) {
            // hitBox spans the 1280x768 view plus baseWidth on every side: viewOffset (100, 50)
            // with baseWidth 640 gives left -540, top -590, right 2020, bottom 1458.
            this.hitBox.left = viewOffset.x - baseWidth;
            this.hitBox.top = viewOffset.y - baseWidth;
            this.hitBox.right = (this.hitBox.left + 1280 + baseWidth * 2);
            this.hitBox.bottom = (this.hitBox.top + 768 + baseWidth * 2);

            if (this.sprite.isVisibleIn(this.hitBox)) {
                this.sprite.drawLayers(viewOffset, 0);
            }

            if (this.badgeSprite.isVisibleIn(this.hitBox)) {
                this.badgeSprite.drawLayers(viewOffset, 0);

                // Countdown text needs badge frame 0 and a positive remaining time; after
                // finishConstruction timestamp is 0, so remaining is not positive and no text
                // shows although the frame is 0.
                if (this.badgeSprite.currentIndex == 0) {
                    int remaining = (int) (this.lotData.timestamp - CurrencyLedger.getElapsedSeconds());

                    if (remaining > 0) {
                        String timeStr = CurrencyLedger.formatDuration(remaining);

                        // Text is anchored 426 px left of and 74 px above origin, then moved into
                        // screen space by subtracting viewOffset.
                        Vector2i pos = new Vector2i(this.origin);
                        pos.x -= 213 * 2;
                        pos.y -= 37 * 2;
                        FogGrid.drawText(
                                pos.x - viewOffset.x, pos.y - viewOffset.y,
                                852, 25, "" + timeStr, 2, 0, 99, true);
                    }
                }
            }

            this.marker.draw(viewOffset);
        }
    }
    /**
     * True only when the sprite lies in area and cooldown's target is positive, which after an
     * update means BuildingRegistry.isReady was false then.
     */
    public final boolean hitTest(Rect2 area) { return (this.sprite.isVisibleIn(area)) && (this.cooldown.target > 0);
    }

    public final int getLotId() {
        return this.lotData.attractionNr;
    }

    /**
     * Completes construction of an undelivered lot; any state but 0 returns at once, so repeated
     * calls send no second request.
     */
    public final void finishConstruction() {
        if (this.state != 0)
        {
            return;
        }
        // The cost must be read before timestamp is cleared below. After that, getRemainingCost
        // would return 0 and the server call would carry 0.
        int viewCost = getRemainingCost();
        // Logs, then submits the build request for this attractionNr with the cost read above.
        GameContext.logEvent(0, viewCost, 0, "Finish ranch lot construction");
        CurrencyLedger.submitImmediate(ServerConfig.ellaTecService.build(
                ServerConfig.gameData.userData, this.lotData.attractionNr, viewCost));

        // Clearing timestamp marks the record done; the marker shows with animation speed 0 and
        // the sprite becomes visible.
        this.lotData.isDelivered = true;
        this.lotData.timestamp = 0L;
        this.marker.visible = true;
        this.marker.setAnimationSpeed(0);
        this.badgeSprite.setFrame(0);
        this.sprite.visible = true;

        // For animals without altPath, the first lotRegistry entry holding this attractionNr gets
        // lotId and slot -1, and the building slot is reset.
        if (!GameContext.animalTable.entries[this.lotData.animalType].altPath) {
            for (int i = 0; i < GameContext.lotRegistry.lots.length; i++) {
                if (GameContext.lotRegistry.lots[i].lotId == this.lotData.attractionNr) {
                    GameContext.lotRegistry.lots[i].lotId = -1;
                    GameContext.lotRegistry.lots[i].slot = -1;
                    break;
                }
            }
            BuildingRegistry.reset(this.lotData.attractionNr);
        }

        // Set directly, so no frame is chosen here, unlike setState(1), which would set frame 0.
        this.state = 1;
        ActionQueue.registerDefault(1425);
    }
    /**
     * Price of skipping the rest of the countdown: remaining seconds, clamped at 0, priced by
     * getRewardForSeconds at animalTable.costs.rate; 0 once timestamp has passed or been cleared.
     */
    public final int getRemainingCost() {
        long delta = Math.max(0L, this.lotData.timestamp - CurrencyLedger.getElapsedSeconds());
        if (delta > 0L) {
            // The long delta is cast to int before pricing.
            return CurrencyLedger.getRewardForSeconds((int) delta, GameContext.animalTable.costs.rate);
        }
        return 0;
    }


}
