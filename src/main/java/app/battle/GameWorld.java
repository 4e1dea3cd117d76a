/*
 * Builds one playable level from LevelLoader data and runs it frame by frame. The constructor
 * creates the tile map, wall strips, scene units, pickup and hazard layers, six enemy arrays,
 * object fields, the player controller (cursor), the camera and the HUD. update() is a state
 * machine over the public state field: states 1 and 3 step units, the player's command queue and
 * ground walking, the fields, and the enemies inside viewBounds, and only state 1 then calls
 * updateWorld() to resolve player contacts, pickups and hazards. render() draws everything
 * relative to the camera, then the HUD. Progress and the burst EffectPool are static and shared,
 * and while state stays at the constructor's -1, update() does nothing.
 */
package app.battle;

import app.audio.AudioEngine;
import app.render.ScreenRenderer;
import app.render.TextureManager;
import app.render.TextLayout;
import app.input.KeyInput;
import app.util.EvtaNex;
import app.game.play.FrameTimer;
import app.game.play.GameConstants;
import app.game.play.Layout;
import app.game.play.Progress;
import app.game.play.ProximityPool;
import app.game.play.SparkPool;
import app.game.play.Stage;
import app.game.play.motion.MotionMath;
import app.game.play.motion.Sweep;
import app.game.play.motion.SweepResult;
import app.game.play.motion.Vec2;
import app.currency.tracking.ActionQueue;
import app.game.play.Player;
import app.geom.Rect2;
import app.camera.control.CameraContext;
import app.camera.control.ShotStateMachine;
import app.camera.control.CameraSetup;
import app.camera.control.CameraState2;
import app.camera.control.CameraSystem;
import app.camera.control.CameraView;
import app.camera.control.CameraSprites;
import app.camera.control.CameraController;
import app.camera.control.CannonController;
import app.camera.control.CannonModel;
import app.camera.control.CannonView;
import app.camera.control.ModeController;
import app.camera.control.Projectile;
import app.camera.control.SceneModel;
import app.camera.control.ShotController;
import app.camera.control.ShotModel;
import app.camera.control.ShotView;
import app.camera.control.StageController;
import app.camera.control.TargetController;
import app.camera.control.TargetFsm;
import app.camera.control.TargetModel;
import app.camera.control.TargetView;
import app.render.map.state.AnimationState;
import app.render.map.state.ScrollState;
import app.render.map.state.SpriteSet;
import app.render.map.state.UnitState;
import app.player.state.PlayerController;
import app.player.state.PlayerStats;
import app.player.state.StateMachine;
import app.player.state.StateMachine2;
import app.camera.layers.BlockLayers;
import app.camera.layers.ItemLayers;
import app.camera.layers.LayerBuffers;
import app.camera.layers.LayerPair;
import app.camera.layers.ShadowLayers;
import app.camera.layers.TileLayers;
import app.camera.layers.WallLayers;

/**
 * Level scene. Owns the terrain, pickups, hazards and enemies, and runs
 * collision, per-frame updates and drawing.
 */
public final class GameWorld {
    // --- sweep collision ---
    private final SweepResult sweepResult;

    /**
     * Public so other code can trigger numbered events; queueEvent() forwards to it, and update()
     * calls its update() at the end of every pass in states 0, 1 and 3, including passes where the
     * scene step is skipped.
     */
    public EffectScheduler eventQueue;
    /**
     * Instance pool filled by addObject() and advanced and drawn each frame. The unqualified
     * EffectPool used for pickup bursts is a different class: with no import for it, the name
     * resolves to a static class in this package.
     */
    private final app.sprite.effects.EffectPool effectPool;
    /**
     * Set during updateWorld() by side contacts with enemies and by projectiles. Together with
     * hasPendingAction it makes deathCheck take one health point, and all hit flags are cleared at
     * the end of the same pass.
     */
    private boolean dirty;
    /**
     * Set by contact with a bubble that is out, a reed in state 2 whose grown range is below the
     * player's top, or any fence strip; deathCheck treats it exactly like dirty.
     */
    private boolean hasPendingAction;
    /**
     * Set only by the spike field. When true, deathCheck skips the damage-flag and stun test and
     * goes straight to the losing branch, so spikes hit even while the player is stunned.
     */
    private boolean wasHit;
    /**
     * After all enemy loops, a true value sets the player's vertical velocity to scaledJumpBoost()
     * and state 3 once, however many enemies were landed on in the pass.
     */
    private boolean touched; // landed on an enemy this frame

    /**
     * Starts at 0 and only moves more negative. The correction after the pickup section adds
     * minOffset minus one more 65536 unit to the feet and resets it, but that step sits inside the
     * canJump() block, so a value can carry into a later frame. Example: feet 3 units below an
     * enemy top give -3, and the feet end one unit above that top, since y grows downward here.
     */
    private int minOffset; /* signed Y penetration - most-negative wins */

    /** Level data loaded by name. */
    private final LevelLoader levelData;
    /** Static tile geometry derived from levelData. */
    public final TileMap terrain;
    /** Wall strips derived from levelData. */
    private final SequenceState[] walls;
    /** Scene objects derived from levelData. */
    private final SpriteEntity[] units;
    /** Marks parent units that were visible this frame. */
    private final boolean[] unitMoved;
    /**
     * Spawn point from the level data, used only when Progress.cursorIndex is negative, that is
     * when no checkpoint has been reached.
     */
    private final Vec2 playerStart;

    // --- layer sequence objects ---
    private final LayerBuffers cloudLayer;
    /**
     * The goal: its host point is the bottom-centre of a box StageInit.originX to each side and
     * StageInit.maxHeight tall, tested first in updateWorld() and drawn in render().
     */
    private final StageInit player;
    /**
     * Coins: flags[i] is 0 until collected and 1 after, and coin i sets bit i of
     * Progress.shownValue.
     */
    private final ItemLayers coinLayer;
    /**
     * Stars: counts[i] marks collection, and every star overlapping in one pass adds to
     * Progress.stage.
     */
    private final WallLayers starLayer;
    /**
     * Rocks: flags 0 locked, 1 playing the shared bufferB unlock animation, 2 unlocked; each
     * unlock spends one gem from Progress.livesShown.
     */
    private final ShadowLayers rockLayer;
    /**
     * Gems: each adds one to Progress.livesShown and sets its bit in Progress.rankShown.
     */
    private final TileLayers gemLayer;
    /**
     * Health blocks: one is consumed only when the player has fewer than 3 points, and its draw
     * parameter maxBytes follows whether health is full.
     */
    private final BlockLayers pulseLayer;
    /**
     * Hazard markers: flags[i] picks the event triggered on contact, and touching one ends
     * updateWorld() for that frame.
     */
    private final LayerPair hazardLayer;
    /**
     * Sized from the terrain's pixel dimensions; only its amplitudes and speeds change here, in
     * the wave step of update().
     */
    private final NoiseTable waveField;

    // --- enemies ---
    private final StageController[] slimes;
    /**
     * Each enemy array has one entry per matching level-data array; every kind is collided in
     * updateWorld(), stepped in update() when running and inside viewBounds, and drawn in
     * render().
     */
    private final CameraSystem[] beetles;
    private final CameraSetup[] wasps;
    /**
     * Birds also carry a projectile, which is moved inside updateWorld() rather than in the bird
     * step of update().
     */
    private final ShotController[] birds;
    private final TargetController[] fishes;
    /**
     * Turtles differ from the other kinds in that a ready turtle still costs health on a landing.
     */
    private final CannonController[] turtles;

    // --- object layers ---
    private final SpriteSet spikeField;
    /**
     * Bubbles: frames[i] counts down while waiting and is 0 while the bubble is out; offsets[i] is
     * its vertical displacement, used for both collision and drawing.
     */
    private final AnimationState bubbleField;
    /**
     * Reeds cycle through states 0 to 3; currentIndex counts reeds in states 1 and 2, and
     * lastIndex is a sound that update() stops once none are.
     */
    private final UnitState reedField;
    /**
     * Fence strips: cellY[i] chooses the orientation, cellX[i] the length in tiles and
     * defaultRange the thickness of the hit box.
     */
    private final ScrollState fenceField;

    // --- entities ---
    private final PlayerController cursor;
    private final CameraFollower camera;

    // --- AABB culling rect (reused each frame, never allocate) ---
    private final Rect2 viewBounds;

    // --- battle HUD overlay ---
    private final BattleController hud;
    /**
     * Queue of pending score slots (slotIds, slotX, slotY) filled by addSlot() on coin and rock
     * pickups and played one at a time through tracks in update(); the dequeue shifts indices 0 to
     * 9.
     */
    private final ChannelSlots comboMeter;

    // --- level state machine ---
    public int state;
    private int frameCounter;

    // --- active-obstacles culling rect (reused each frame) ---
    /** AABB around the cursor used to cull distant obstacles. */
    private Rect2 activeBounds;

    // --- constructor ---

    public GameWorld(String levelName) {
        // The burst pool's state is static, so it is reset before anything in this level can spawn
        // into it.
        EffectPool.reset();
        sweepResult = new SweepResult();
        eventQueue = new EffectScheduler();
        effectPool = new app.sprite.effects.EffectPool(30);
        dirty = false;
        hasPendingAction = false;
        wasHit = false;
        touched = false;
        minOffset = 0;
        // All geometry and object arrays below come from this loader; the parallel arrays read by
        // index (for example starts, layers and solidFlags) must be at least as long as the array
        // that sizes each loop.
        levelData = new LevelLoader(levelName);

        // tilemap first - everything else references it
        terrain = new TileMap(
                levelData.width, levelData.height,
                levelData.walkable, levelData.heights, levelData.altitudes);

        // Same array object as levelData.bodies, not a copy; raycast() scans it in index order.
        walls = levelData.bodies;
        units = levelData.sprites;
        // Indexed by parent id in update(), so every unit's parent id must be below units.length.
        unitMoved = new boolean[units.length];

        // pick a controller per unit type
        for (int i = 0; i < units.length; i++) {
            SpriteEntity b = units[i];
            // overlayLayer selects the controller. render() calls controller.onTouch() on every
            // unit, and this chain assigns one only for values 0, 1 and 2.
            if (b.overlayLayer == 0) {
                // Layer-0 units with a primaryEffect get the two-track controller, the rest the
                // single waveform one.
                if (b.primaryEffect != null)
                    b.controller = new DualTrackEffect(b.config);
                else
                    b.controller = new WaveformEffect(b.config);
            } else if (b.overlayLayer == 1) {
                b.controller = new PatrolBehavior(b.config);
            } else if (b.overlayLayer == 2) {
                b.controller = new ShooterBehavior(b.config);
            }
        }

        playerStart = levelData.origin;

        // sequence objects
        cloudLayer = new LayerBuffers(levelData.sizes);
        // Goal object built at levelData.size; see the goal test at the start of updateWorld().
        player = new StageInit(levelData.size);
        // The layers that take this world keep a reference to it; the star and gem layers call
        // map.addObject() when an item is collected.
        coinLayer = new ItemLayers(levelData.vertices, this);
        starLayer = new WallLayers(levelData.edges, this);
        rockLayer = new ShadowLayers(levelData.cells);
        gemLayer = new TileLayers(levelData.spawnPoints, this);
        pulseLayer = new BlockLayers(levelData.dims, this);
        hazardLayer = new LayerPair(levelData.pivots, levelData.pivotIds);
        waveField = new NoiseTable(terrain.getPixelWidth(), terrain.getPixelHeight());

        // One slime per hit box; beetles, wasps, birds, fishes and turtles follow the same pattern
        // with their own source arrays.
        slimes = new StageController[levelData.hitBoxes.length];
        for (int i = 0; i < slimes.length; i++) {
            slimes[i] = new StageController(this, levelData.hitBoxes[i]);
        }

        beetles = new CameraSystem[levelData.spawns.length];
        for (int i = 0; i < beetles.length; i++) {
            beetles[i] = new CameraSystem(this, levelData.spawns[i]);
        }

        wasps = new CameraSetup[levelData.exits.length];
        for (int i = 0; i < wasps.length; i++) {
            wasps[i] = new CameraSetup(this, levelData.exits[i]);
        }

        birds = new ShotController[levelData.starts.length];
        for (int i = 0; i < birds.length; i++) {
            birds[i] = new ShotController(this, levelData.starts[i]);
            // Bird i reads layers[i] and solidFlags[i], so those arrays must cover every entry of
            // starts; birds not flagged keep the model's default direction.
            birds[i].model.projectile.power = levelData.layers[i];
            if (levelData.solidFlags[i])
                birds[i].model.direction = ShotModel.DIR_RIGHT;
        }

        fishes = new TargetController[levelData.ends.length];
        for (int i = 0; i < fishes.length; i++) {
            // Fish i takes its centre, angle and swing speed from the arrays at the same index.
            fishes[i] = new TargetController(this, levelData.ends[i]);
            fishes[i].model.center = levelData.tiles[i];
            fishes[i].model.angle = levelData.thresholds[i];
            // Scales the level value by 64/33 with integer division. Example: offsetsX 66 gives 66
            // << 6 = 4224, and 4224 / 33 = 128.
            fishes[i].model.swingSpeed = (levelData.offsetsX[i] << 6) / 33;
        }

        turtles = new CannonController[levelData.rects.length];
        for (int i = 0; i < turtles.length; i++) {
            turtles[i] = new CannonController(this, levelData.rects[i]);
        }

        // object layers
        spikeField = new SpriteSet(levelData.centers, levelData.ids, levelData.speeds);
        bubbleField = new AnimationState(levelData.sources, levelData.timers, levelData.delays, levelData.types);
        reedField = new UnitState(levelData.targets, levelData.weights);
        fenceField = new ScrollState(levelData.corners, levelData.states, levelData.offsetsY);

        // entities
        KeyInput.isKeyHeld(64);
        // A reached checkpoint (index 0 or more into cloudLayer.layers) overrides the level start,
        // so a restart spawns there; the index must be below that array's length.
        if (Progress.cursorIndex >= 0) {
            Vec2 cloudPos = cloudLayer.layers[Progress.cursorIndex];
            cursor = new PlayerController(this, cloudPos);
        } else {
            cursor = new PlayerController(this, playerStart);
        }

        // camera
        camera = new CameraFollower(cursor.stats,
                terrain.getFlags(),
                terrain.getPixelWidth(),
                terrain.getPixelHeight());

        // viewport bounds
        Vec2 cam = camera.position;
        // These first bounds are replaced in update() before anything reads them, because the
        // culling code runs only in states 1 and 3, after the recomputation.
        viewBounds = new Rect2();
        viewBounds.left = (cam.x >> 16) - 150 * 65536;
        viewBounds.right = (cam.x >> 16) + (GameConstants.worldWidthFixed + 150 * 65536);
        viewBounds.top = (cam.y >> 16) - 100 * 65536;
        viewBounds.bottom = (cam.y >> 16) + (GameConstants.worldHeightFixed + 100 * 65536);

        // Runs before the HUD exists so Progress.complete and Progress.hasBonus match the counts
        // already in Progress. A level with no coins sets complete at once, because 0 equals a
        // length of 0.
        updateUnlocks();
        hud = new BattleController(cursor);
        comboMeter = new ChannelSlots();

        // active-obstacles culling rect (reused each frame)
        PlayerStats stats0 = cursor.stats;
        Vec2 pos0 = stats0.pos;
        Vec2 sz0 = stats0.size;
        activeBounds = new Rect2();
        // Same box updateWorld() rebuilds every pass: 30 whole units (30 * 65536) beyond the half
        // width on each side, from 30 above the head to 30 below the feet. Example: feet at x 100
        // with width 10 give left 65 and right 135.
        activeBounds.left = pos0.x - (sz0.x >> 1) - 30 * 65536;
        activeBounds.right = pos0.x + (sz0.x >> 1) + 30 * 65536;
        activeBounds.top = pos0.y - sz0.y - 30 * 65536;
        activeBounds.bottom = pos0.y + 30 * 65536;

        // -1 matches no case in update(), so nothing moves until state is set to 0; the field is
        // public.
        state = -1;
        // One camera step now gives render() a valid camera position before the first update().
        camera.update();
        HudSprites.hideAll();
        this.frameCounter = 0;
    }

    // --- updateWorld ---

    private static boolean isSubmerged(SweepResult r) {
        // Chooses the landing branch in the enemy loops: a sweep hit whose reported y is below 0.
        // Every other hit goes to the branch that sets dirty.
        return r.hit && r.position.y < 0;
    }

    /**
     * Runs once per frame in state 1, after every mover has been stepped. The order is goal,
     * enemies, fields, landing and damage, flag reset, then pickups and hazard markers; reaching
     * the goal or touching a marker returns early.
     */
    private void updateWorld() {
        PlayerStats cursorStats = cursor.stats;
        // Nothing collides, not even pickups, while canJump() is false; the hit flags keep the
        // values they were cleared to at the end of the last full pass.
        if (!cursorStats.canJump()) return;

        Vec2 pos = cursorStats.pos;
        // accel holds this frame's displacement: the previous foot point is pos minus it, and
        // every sweep starts from there.
        Vec2 vel = cursorStats.accel;
        Vec2 size = cursorStats.size;
        // Action 3 turns every enemy contact into activate(), start() or setMode(2) with no
        // damage, and action 0 lets a landing activate the enemy.
        int cursorAction = cursorStats.action;

        // update active-obstacles culling rect
        activeBounds.left = pos.x - (size.x >> 1) - 30 * 65536;
        activeBounds.right = pos.x + (size.x >> 1) + 30 * 65536;
        activeBounds.top = pos.y - size.y - 30 * 65536;
        activeBounds.bottom = pos.y + 30 * 65536;

        // Current box with pos as its bottom-centre; despite the names, nextPosW is the right edge
        // and nextPosH the bottom. Every overlap test in this method counts touching edges as
        // overlap.
        int nextPosX = pos.x - (size.x >> 1);
        int nextPosY = pos.y - size.y;
        int nextPosW = pos.x + (size.x >> 1);
        int nextPosH = pos.y;
        // Player box edges relative to the previous foot point, moved by the velocity, and passed
        // to every Sweep.sweepBox call. Example: half width 5 and vel.x 2 give -3 and 7.
        int cursorSwW = -(size.x >> 1) + vel.x;
        int cursorSwH = -size.y + vel.y;
        int cursorSwEW = (size.x >> 1) + vel.x;
        int cursorSwEH = vel.y;
        // --- goal vs cursor ---
        {
            StageInit plat = player;
            int platMinX = plat.host.x - StageInit.originX;
            int platMaxX = plat.host.x + StageInit.originX;
            int platMinY = plat.host.y - StageInit.maxHeight;
            int platMaxY = plat.host.y;
            boolean overlap = nextPosW >= platMinX && nextPosX <= platMaxX &&
                    nextPosH >= platMinY && nextPosY <= platMaxY;
            if (overlap) {
                PlayerStats s = cursor.stats;
                boolean handled = false;
                // Only a controlled player that can jump finishes the level; otherwise the rest of
                // the pass runs as usual.
                if (s.controlled && s.canJump()) {
                    // State 3 keeps the scene animating but stops camera updates and stops
                    // update() from calling this method.
                    state = 3;
                    cursor.stateMachine.setState(5);
                    ActionQueue.stopCurrent();
                    eventQueue.trigger((byte) 15);
                    // Copies the run's shown counters into the slot for this level index and
                    // clears the pending index.
                    Progress.slotScores[Progress.index]      = Progress.shownValue;
                    Progress.slotRanks[Progress.index]       = Progress.rankShown;
                    Progress.slotStages[Progress.index]      = Progress.stageShown;
                    Progress.slotProgress[Progress.index]    = Progress.levelShown;
                    Progress.slotFlags[Progress.index]       = Progress.livesShown;
                    Progress.slotBonusProgress[Progress.index] = Progress.bonusShown;
                    Progress.pendingIndex = -1;
                    // Only replaying the newest level unlocks the next one, and paused is set only
                    // while the new level is below 12. Example: index 5 equal to level 5 makes
                    // level 6 and sets paused; finishing from 11 to 12 leaves paused unchanged.
                    if (Progress.index == Progress.level) {
                        Progress.level++;
                        if (Progress.level < 12) Progress.paused = true;
                    }
                    handled = true;
                }
                // Returning here also skips the flag reset further down; no flag has been set yet
                // in this pass, because the goal test runs first.
                if (handled) return;
            }
        }

        // --- slimes vs cursor ---
        {
            // Every enemy loop follows one pattern: only state-0 entries inside activeBounds, then
            // a swept box test, then the action and the contact side decide between activating the
            // enemy, landing on it and taking damage.
            int len = slimes.length;
            for (int i = 0; i < len; i++) {
                StageController e = slimes[i];
                SceneModel elem = e.model;
                if (!(elem.state == 0)) continue;
                Vec2 ep = elem.origin;
                if (ep.x < activeBounds.left || ep.x > activeBounds.right ||
                    ep.y < activeBounds.top || ep.y > activeBounds.bottom) continue;
                // The box is built around the anchor, and the previous foot point is moved by the
                // same anchor-minus-origin offset, so the test is the player against a box centred
                // on the origin. Example: origin x 200, anchor 210, player 190: the shifted 200
                // against centre 210 keeps the same gap of -10.
                Vec2 epAnchor = elem.cameraPosition;
                Vec2 epSize = elem.bounds;
                int prevX = pos.x - vel.x + (epAnchor.x - ep.x);
                int prevY = pos.y - vel.y + (epAnchor.y - ep.y);
                int relEnemyLeft   = epAnchor.x - (epSize.x >> 1);
                int relEnemyTop    = epAnchor.y - epSize.y;
                int relEnemyRight  = epAnchor.x + (epSize.x >> 1);
                int relEnemyBottom = epAnchor.y;
                if (!Sweep.sweepBox(
                        relEnemyLeft, relEnemyTop, relEnemyRight, relEnemyBottom,
                        cursorSwW, cursorSwH, cursorSwEW, cursorSwEH,
                        prevX, prevY, sweepResult)) continue;
                if (cursorAction == 3) {
                    e.activate();
                } else if (isSubmerged(sweepResult)) {
                    if (cursorAction == 0) {
                        e.activate();
                    } else {
                        // Enemy top minus feet, negative when the feet have sunk in. Example: top
                        // at 100 and feet at 103 give -3, kept only if below the current
                        // minOffset.
                        int penetration = ep.y - epSize.y - pos.y;
                        if (penetration < minOffset) minOffset = penetration;
                    }
                    touched = true;
                } else {
                    dirty = true;
                }
            }
        }

        // --- beetles vs cursor ---
        {
            // Same pattern as the slimes, with the context's marioPos as origin, cameraPos as
            // anchor and cameraSize as size; start() takes the place of activate().
            int len = beetles.length;
            for (int i = 0; i < len; i++) {
                CameraSystem e = beetles[i];
                CameraContext elem = e.context;
                if (!(elem.phase == 0)) continue;
                Vec2 ep = elem.marioPos;
                if (ep.x < activeBounds.left || ep.x > activeBounds.right ||
                    ep.y < activeBounds.top || ep.y > activeBounds.bottom) continue;
                Vec2 epAnchor = elem.cameraPos;
                Vec2 epSize = elem.cameraSize;
                int prevX = pos.x - vel.x + (epAnchor.x - ep.x);
                int prevY = pos.y - vel.y + (epAnchor.y - ep.y);
                int relEnemyLeft   = epAnchor.x - (epSize.x >> 1);
                int relEnemyTop    = epAnchor.y - epSize.y;
                int relEnemyRight  = epAnchor.x + (epSize.x >> 1);
                int relEnemyBottom = epAnchor.y;
                if (!Sweep.sweepBox(
                        relEnemyLeft, relEnemyTop, relEnemyRight, relEnemyBottom,
                        cursorSwW, cursorSwH, cursorSwEW, cursorSwEH,
                        prevX, prevY, sweepResult)) continue;
                if (cursorAction == 3) {
                    e.start();
                } else if (isSubmerged(sweepResult)) {
                    if (cursorAction == 0) {
                        e.start();
                    } else {
                        int penetration = ep.y - epSize.y - pos.y;
                        if (penetration < minOffset) minOffset = penetration;
                    }
                    touched = true;
                } else {
                    dirty = true;
                }
            }
        }

        // --- wasps vs cursor ---
        {
            // Wasps differ: without action 3 every contact sets dirty, and a landing only adds the
            // bounce and the penetration, never activating the wasp.
            int len = wasps.length;
            for (int i = 0; i < len; i++) {
                CameraSetup e = wasps[i];
                CameraState2 elem = e.path;
                if (!(elem.state == 0)) continue;
                Vec2 ep = elem.pos;
                if (ep.x < activeBounds.left || ep.x > activeBounds.right ||
                    ep.y < activeBounds.top || ep.y > activeBounds.bottom) continue;
                Vec2 epAnchor = elem.target;
                Vec2 epSize = elem.size;
                int prevX = pos.x - vel.x + (epAnchor.x - ep.x);
                int prevY = pos.y - vel.y + (epAnchor.y - ep.y);
                int relEnemyLeft   = epAnchor.x - (epSize.x >> 1);
                int relEnemyTop    = epAnchor.y - epSize.y;
                int relEnemyRight  = epAnchor.x + (epSize.x >> 1);
                int relEnemyBottom = epAnchor.y;
                if (!Sweep.sweepBox(
                        relEnemyLeft, relEnemyTop, relEnemyRight, relEnemyBottom,
                        cursorSwW, cursorSwH, cursorSwEW, cursorSwEH,
                        prevX, prevY, sweepResult)) continue;
                if (cursorAction == 3) {
                    // Action 3 switches the wasp's state machine to mode 2 instead of calling an
                    // activate method.
                    e.stateMachine.setMode(2);
                } else {
                    if (isSubmerged(sweepResult)) {
                        touched = true;
                        int penetration = ep.y - epSize.y - pos.y;
                        if (penetration < minOffset) minOffset = penetration;
                    }
                    dirty = true;
                }
            }
        }

        // --- birds vs cursor (projectile) ---
        {
            // Each bird entry first handles its projectile, then tests the bird's body if the bird
            // is ready.
            int len = birds.length;
            for (int i = 0; i < len; i++) {
                ShotController e = birds[i];
                ShotModel elemRoot = e.model;
                Projectile elem = elemRoot.projectile;
                // The projectile is stepped here rather than in update(), so it only moves while
                // state is 1. In state 1, lifetime is counted down in milliseconds and ends the
                // shot at 0.
                if (elem.isActive()) {
                    switch (elem.state) {
                    case Projectile.STATE_FLY:
                        // The shot moves horizontally only, by velocityX each pass.
                        elem.position.x += elem.velocityX;
                        elem.lifetime -= FrameTimer.tickMs;
                        if (elem.lifetime <= 0) elem.state = Projectile.STATE_READY;
                        break;
                    }
                    Vec2 pp = elem.position;
                    // The projectile box reaches 2 units (2 * 65536) from its centre in every
                    // direction.
                    int prHalf = 2 * 65536;
                    int projMinX = pp.x - prHalf;
                    int projMinY = pp.y - prHalf;
                    int projMaxX = pp.x + prHalf;
                    int projMaxY = pp.y + prHalf;
                    if (nextPosW >= projMinX && nextPosX <= projMaxX &&
                        nextPosH >= projMinY && nextPosY <= projMaxY) {
                        // Any contact ends the shot; it costs health only when the action is not
                        // 3.
                        if (cursorAction != 3) dirty = true;
                        elem.state = Projectile.STATE_READY;
                    }
                }
                // The projectile above is handled even when the bird body is not ready.
                if (!(elemRoot.state == ShotModel.STATE_READY)) continue;
                Vec2 ep = elemRoot.position;
                if (ep.x < activeBounds.left || ep.x > activeBounds.right ||
                    ep.y < activeBounds.top || ep.y > activeBounds.bottom) continue;
                // target serves as the body size here: half of target.x to each side and target.y
                // tall, placed at position with no anchor offset.
                Vec2 epAnchor = elemRoot.target;
                int prevX = pos.x - vel.x;
                int prevY = pos.y - vel.y;
                {
                    int relEnemyLeft   = ep.x - (epAnchor.x >> 1);
                    int relEnemyTop    = ep.y - epAnchor.y;
                    int relEnemyRight  = ep.x + (epAnchor.x >> 1);
                    int relEnemyBottom = ep.y;
                    if (!Sweep.sweepBox(
                            relEnemyLeft, relEnemyTop, relEnemyRight, relEnemyBottom,
                            cursorSwW, cursorSwH, cursorSwEW, cursorSwEH,
                            prevX, prevY, sweepResult)) continue;
                }
                if (cursorAction == 3) {
                    e.activate();
                } else if (isSubmerged(sweepResult)) {
                    if (cursorAction == 0) {
                        e.activate();
                    } else {
                        // The penetration uses target.y as the body height, matching the box
                        // above.
                        int penetration = ep.y - epAnchor.y - pos.y;
                        if (penetration < minOffset) minOffset = penetration;
                    }
                    touched = true;
                } else {
                    dirty = true;
                }
            }
        }

        // --- fishes vs cursor ---
        {
            // Fish boxes are centred vertically on the anchor, with half of startPosition.y above
            // and below and startPosition as size, while the penetration still measures from a
            // full size.y above the origin.
            int len = fishes.length;
            for (int i = 0; i < len; i++) {
                TargetController e = fishes[i];
                TargetModel elem = e.model;
                if (!(elem.state == 0)) continue;
                Vec2 ep = elem.position;
                if (ep.x < activeBounds.left || ep.x > activeBounds.right ||
                    ep.y < activeBounds.top || ep.y > activeBounds.bottom) continue;
                Vec2 epAnchor = elem.restPosition;
                Vec2 epSize = elem.startPosition;
                int prevX = pos.x - vel.x + (epAnchor.x - ep.x);
                int prevY = pos.y - vel.y + (epAnchor.y - ep.y);
                int relEnemyLeft   = epAnchor.x - (epSize.x >> 1);
                int relEnemyTop    = epAnchor.y - (epSize.y >> 1);
                int relEnemyRight  = epAnchor.x + (epSize.x >> 1);
                int relEnemyBottom = epAnchor.y + (epSize.y >> 1);
                if (!Sweep.sweepBox(
                        relEnemyLeft, relEnemyTop, relEnemyRight, relEnemyBottom,
                        cursorSwW, cursorSwH, cursorSwEW, cursorSwEH,
                        prevX, prevY, sweepResult)) continue;
                if (cursorAction == 3) {
                    e.start();
                } else if (isSubmerged(sweepResult)) {
                    if (cursorAction == 0) {
                        e.start();
                    } else {
                        int penetration = ep.y - epSize.y - pos.y;
                        if (penetration < minOffset) minOffset = penetration;
                    }
                    touched = true;
                } else {
                    dirty = true;
                }
            }
        }

        // --- turtles vs cursor ---
        {
            // Turtles use the bird-style box from target. On a landing a ready turtle still sets
            // dirty, a turtle that is not ready is activated by action 0, and the penetration and
            // bounce apply in both cases.
            int len = turtles.length;
            for (int i = 0; i < len; i++) {
                CannonController e = turtles[i];
                CannonModel elemRoot = e.model;
                if (!(elemRoot.state == 0)) continue;
                Vec2 ep = elemRoot.position;
                if (ep.x < activeBounds.left || ep.x > activeBounds.right ||
                    ep.y < activeBounds.top || ep.y > activeBounds.bottom) continue;
                Vec2 epAnchor = elemRoot.target;
                int prevX = pos.x - vel.x;
                int prevY = pos.y - vel.y;
                {
                    int relEnemyLeft   = ep.x - (epAnchor.x >> 1);
                    int relEnemyTop    = ep.y - epAnchor.y;
                    int relEnemyRight  = ep.x + (epAnchor.x >> 1);
                    int relEnemyBottom = ep.y;
                    if (!Sweep.sweepBox(
                            relEnemyLeft, relEnemyTop, relEnemyRight, relEnemyBottom,
                            cursorSwW, cursorSwH, cursorSwEW, cursorSwEH,
                            prevX, prevY, sweepResult)) continue;
                }
                if (cursorAction == 3) {
                    e.activate();
                } else if (isSubmerged(sweepResult)) {
                    if (elemRoot.ready) {
                        dirty = true;
                    } else if (cursorAction == 0) {
                        e.activate();
                    }
                    int penetration = ep.y - epAnchor.y - pos.y;
                    if (penetration < minOffset) minOffset = penetration;
                    touched = true;
                } else {
                    dirty = true;
                }
            }
        }

        // --- spike field vs cursor ---
        {
            // Each spike block spans frameIds[i] tiles across and frameCounts[i] tiles down, but
            // its hit box starts one tile below the position. Example: 3 by 2 covers x from p.x to
            // p.x + 3 tiles and y from p.y + 1 tile to p.y + 2 tiles.
            SpriteSet field = spikeField;
            boolean hit = false;
            for (int i = 0; i < field.positions.length; i++) {
                Vec2 pos2 = field.positions[i];
                int minX = pos2.x;
                int maxX = pos2.x + field.frameIds[i] * GameConstants.tileWidthFixed;
                int minY = pos2.y + GameConstants.tileWidthFixed;
                int maxY = pos2.y + field.frameCounts[i] * GameConstants.tileWidthFixed;
                if (nextPosW >= minX && nextPosX <= maxX && nextPosH >= minY && nextPosY <= maxY) {
                    hit = true;
                    break;
                }
            }
            if (hit) wasHit = true;
        }

        // --- bubble field vs cursor ---
        {
            AnimationState field = bubbleField;
            boolean hit = false;
            for (int i = 0; i < field.cells.length; i++) {
                // Only bubbles that are out (frames 0) can hit, and their 16-unit square follows
                // the current offset.
                if (field.frames[i] == 0) {
                    Vec2 pos2 = field.cells[i];
                    int minX = pos2.x - 8 * 65536;
                    int maxX = pos2.x + 8 * 65536;
                    int minY = pos2.y + field.offsets[i] - 8 * 65536;
                    int maxY = pos2.y + field.offsets[i] + 8 * 65536;
                    if (nextPosW >= minX && nextPosX <= maxX && nextPosH >= minY && nextPosY <= maxY) {
                        hit = true;
                        break;
                    }
                }
            }
            if (hit) hasPendingAction = true;
        }

        // --- reed field vs cursor ---
        {
            // State 0 turns to 1 on touch, and leaving during state 1 resets it to 0. Only state 2
            // can hit, and only once the player's top is above the reed's position plus its grown
            // range.
            UnitState field = reedField;
            boolean hit = false;
            for (int i = 0; i < field.cells.length; i++) {
                Vec2 pos2 = field.cells[i];
                int minX = pos2.x;
                int maxX = pos2.x + 32 * 65536;
                int minY = pos2.y;
                int maxY = pos2.y + field.cooldowns[i];
                // The height the reed has grown to; ranges rises during state 2 in update() toward
                // cooldowns[i].
                int posY = pos2.y + field.ranges[i];
                if (nextPosW >= minX && nextPosX <= maxX && nextPosH >= minY && nextPosY <= maxY) {
                    if (field.states[i] == 0) {
                        field.states[i] = 1;
                        field.currentIndex++;
                    } else if (field.states[i] == 2 && nextPosY < posY) {
                        hit = true;
                        break;
                    }
                } else if (field.states[i] == 1) {
                    field.states[i] = 0;
                    // Leaving early restores the full 1000 timer, the head animation and the
                    // range, and removes the reed from currentIndex.
                    field.healths[i] = 1000;
                    field.headSprites[i].rewind(0);
                    field.ranges[i] = 0;
                    field.currentIndex--;
                }
            }
            if (hit) hasPendingAction = true;
        }

        // --- fence field vs cursor ---
        {
            // The box depends on cellY. Values 1 and 3 make a vertical strip defaultRange wide and
            // cellX tiles tall, starting one tile above the corner and trimmed by one unit at each
            // end. Value 0 rises defaultRange above the corner, and value 2 hangs defaultRange
            // down from one tile above it.
            ScrollState field = fenceField;
            boolean hit = false;
            for (int i = 0; i < field.areas.length; i++) {
                Vec2 corner = field.areas[i];
                // Any cellY value outside 0 to 3 leaves all four bounds at -1.
                int eMinX = -1, eMaxX = -1, eMinY = -1, eMaxY = -1;
                switch (field.cellY[i]) {
                case 1: case 3:
                    eMinX = corner.x;
                    eMaxX = corner.x + field.defaultRange;
                    eMinY = corner.y - GameConstants.tileWidthFixed + 65536;
                    eMaxY = corner.y + GameConstants.tileWidthFixed * (field.cellX[i] - 1) - 65536;
                    break;
                case 0:
                    eMinX = corner.x + 65536;
                    eMaxX = corner.x + GameConstants.tileWidthFixed * (field.cellX[i]);
                    eMinY = corner.y - field.defaultRange;
                    eMaxY = corner.y;
                    break;
                case 2:
                    eMinX = corner.x + 65536;
                    eMaxX = corner.x + GameConstants.tileWidthFixed * (field.cellX[i]);
                    eMinY = corner.y - GameConstants.tileWidthFixed;
                    eMaxY = corner.y - GameConstants.tileWidthFixed + field.defaultRange;
                    break;
                }
                if (nextPosW >= eMinX && nextPosX <= eMaxX && nextPosH >= eMinY && nextPosY <= eMaxY) {
                    hit = true;
                    break;
                }
            }
            if (hit) hasPendingAction = true;
        }

        // --- deferred hit dispatch ---
        if (touched) {
            cursor.stats.getVelocity().y = cursor.stats.scaledJumpBoost();
            cursor.stateMachine.setState(3);
        }

        // spikes kill at once; other hazards cost one health point
        deathCheck: {
            // The condition reads (!dirty && !hasPendingAction) || stunned: with no damage flag
            // set, or while stunned, nothing happens. A spike hit (wasHit) bypasses this test.
            if (!wasHit) {
                if (!dirty && !hasPendingAction || cursorStats.stunned) break deathCheck;
                int health = cursorStats.jumpsLeft;
                // With 2 or 3 points, one is removed; with 1 or fewer, the block falls through to
                // the losing steps below.
                if (health > 1) {
                    hud.startBlink(health - 1);
                    cursorStats.jumpsLeft = health - 1;
                    PlayerController p = cursor;
                    Vec2 velocity = p.stats.getVelocity();
                    velocity.x = 0;
                    velocity.y = 0;
                    // Commands run later by the player step in update(): 4 sets stunned, then form
                    // 0 with a 300 ms wait, or animation 3 with argument 8. Pause commands 6 with
                    // 120 and 60 each come with a 1000 ms wait, then 5 clears stunned and 7 ends
                    // the pause. Damage is ignored until command 5 runs.
                    p.stateMachine.enqueue(4, 0);
                    if (p.stats.action != 0) {
                        p.stateMachine.enqueue(0, 0);
                        p.stateMachine.enqueue(1, 300);
                    } else {
                        p.stateMachine.enqueue(3, 8);
                    }
                    p.stateMachine.enqueue(6, 120);
                    p.stateMachine.enqueue(1, 1000);
                    p.stateMachine.enqueue(6, 60);
                    p.stateMachine.enqueue(1, 1000);
                    p.stateMachine.enqueue(5, 0);
                    p.stateMachine.enqueue(7, 0);
                    break deathCheck;
                }
            }
            // Losing branch: event 21, the HUD blink starts with 0, health goes to 0 and
            // Progress.selected drops by one. The fall-out-of-level check in update() takes the
            // same event, health and counter steps.
            eventQueue.trigger((byte) 21);
            hud.startBlink(0);
            cursorStats.jumpsLeft = 0;
            cursor.startRecovery();
            Progress.selected--;
        }
        // Cleared only when the pass gets this far; the goal return above leaves the flags as they
        // were.
        touched = false;
        wasHit = hasPendingAction = dirty = false;

        // --- pickup / item collision ---
        if (cursorStats.canJump()) {
            // cloud layer
            {
                // Checkpoints: only indices after the current one count, so an earlier checkpoint
                // never takes over again. An empty array skips the scan, because -1 is not below
                // -1.
                LayerBuffers layer = cloudLayer;
                int next = -1;
                if (Progress.cursorIndex < layer.layers.length - 1) {
                    for (int i = 0; i < layer.layers.length; i++) {
                        if (i <= Progress.cursorIndex) continue;
                        Vec2 itemPos = layer.layers[i];
                        // The hit box is 32 units wide and 80 tall, standing on the checkpoint
                        // point.
                        int minX = itemPos.x - 16 * 65536;
                        int maxX = itemPos.x + 16 * 65536;
                        int minY = itemPos.y - 80 * 65536;
                        int maxY = itemPos.y;
                        if (nextPosW >= minX && nextPosX <= maxX && nextPosH >= minY && nextPosY <= maxY) {
                            next = i;
                            // Starts the activation animation: update() advances bufferC until it
                            // finishes, and render() shows it for the current checkpoint
                            // meanwhile.
                            layer.bufferC.rewind(0);
                            layer.dirty = true;
                            break;
                        }
                    }
                }
                if (next >= 0) {
                    // Stored as a byte, and the shown counters are snapshotted into the saved
                    // fields at this moment.
                    Progress.cursorIndex = (byte) next;
                    Progress.savedState = Progress.shownValue;
                    Progress.savedRank = Progress.rankShown;
                    Progress.savedStage = Progress.stageShown;
                    Progress.savedLevel = Progress.levelShown;
                    Progress.savedLives = Progress.livesShown;
                    Progress.savedBonus = Progress.bonusShown;
                    eventQueue.trigger((byte) 14);
                }
            }
            // coin layer
            {
                // Only the first uncollected coin overlapping in this pass is taken.
                ItemLayers layer = coinLayer;
                int next = -1;
                for (int i = 0; i < layer.layers.length; i++) {
                    if (layer.flags[i] != 0) continue;
                    Vec2 itemPos = layer.layers[i];
                    int minX = itemPos.x - 8 * 65536;
                    int maxX = itemPos.x + 8 * 65536;
                    int minY = itemPos.y - 8 * 65536;
                    int maxY = itemPos.y + 8 * 65536;
                    if (nextPosW >= minX && nextPosX <= maxX && nextPosH >= minY && nextPosY <= maxY) {
                        next = i;
                        layer.flags[i] = 1;
                        EffectPool.spawn(1, itemPos);
                        break;
                    }
                }
                if (next >= 0) {
                    // Bit i records coin i in a short mask, so only indices 0 to 15 fit.
                    Progress.shownValue = (short) (Progress.shownValue | (1 << next));
                    Progress.levelShown++;
                    // Queues a score slot on track 0 with the new coin count and the step cost for
                    // this level index.
                    comboMeter.addSlot(0, Progress.levelShown, GameConstants.stepCosts[Progress.index]);
                    // Once both hasBonus and complete are true, every further coin triggers event
                    // 22.
                    updateUnlocks();
                    if (Progress.hasBonus && Progress.complete)
                        eventQueue.trigger((byte) 22);
                }
            }
            // star layer
            {
                // Unlike the other pickup loops there is no break, so every star touched in a pass
                // counts. Example: two stars at once add 2 to Progress.stage.
                WallLayers layer = starLayer;
                int hit = 0;
                for (int i = 0, n = layer.layers.length; i < n; i++) {
                    if (layer.counts[i] != 0) continue;
                    Vec2 itemPos = layer.layers[i];
                    int minX = itemPos.x - 7 * 65536;
                    int maxX = itemPos.x + 7 * 65536;
                    int minY = itemPos.y - 7 * 65536;
                    int maxY = itemPos.y + 7 * 65536;
                    if (nextPosW >= minX && nextPosX <= maxX && nextPosH >= minY && nextPosY <= maxY) {
                        hit++;
                        layer.counts[i] = 1;
                        layer.map.addObject(2, itemPos.x, itemPos.y, 0, 0);
                    }
                }
                // Progress.stage is a byte, and render() prints it beside the coin icon.
                if (hit > 0) Progress.stage = (byte) (Progress.stage + hit);
            }
            // gem layer
            {
                TileLayers layer = gemLayer;
                int next = -1;
                for (int i = 0; i < layer.layers.length; i++) {
                    if (layer.flags[i] != 0) continue;
                    Vec2 itemPos = layer.layers[i];
                    int minX = itemPos.x - 8 * 65536;
                    int maxX = itemPos.x + 8 * 65536;
                    int minY = itemPos.y - 8 * 65536;
                    int maxY = itemPos.y + 8 * 65536;
                    if (nextPosW >= minX && nextPosX <= maxX && nextPosH >= minY && nextPosY <= maxY) {
                        next = i;
                        layer.flags[i] = 1;
                        layer.map.addObject(2, itemPos.x, itemPos.y, 0, 0);
                        break;
                    }
                }
                if (next >= 0) {
                    // Gem i sets bit i of rankShown and adds one to livesShown, which the rock
                    // layer spends.
                    Progress.rankShown |= 1 << next;
                    Progress.livesShown++;
                }
            }
            // shadow layer
            {
                // The scan stops at the first locked rock overlapping. The rock is unlocked only
                // if a gem is available; with none, nothing changes and it stays locked.
                ShadowLayers layer = rockLayer;
                int next = -1;
                for (int i = 0; i < layer.layers.length; i++) {
                    if (layer.flags[i] != 0) continue;
                    Vec2 itemPos = layer.layers[i];
                    int minX = itemPos.x - 13 * 65536;
                    int maxX = itemPos.x + 13 * 65536;
                    int minY = itemPos.y - 24 * 65536;
                    int maxY = itemPos.y;
                    if (nextPosW >= minX && nextPosX <= maxX && nextPosH >= minY && nextPosY <= maxY) {
                        next = i;
                        break;
                    }
                }
                if (next >= 0 && Progress.livesShown > 0) {
                    Progress.livesShown--;
                    // bufferB is one animation shared by all rocks and is rewound for this unlock.
                    // update() advances it for the first rock with flag 1 and sets flag 2 when it
                    // ends.
                    layer.bufferB.rewind(0);
                    layer.flags[next] = 1;
                    Progress.stageShown = (byte) (Progress.stageShown | (1 << next));
                    Progress.bonusShown++;
                    comboMeter.addSlot(1, Progress.bonusShown, GameConstants.stepCosts[Progress.index]);
                    updateUnlocks();
                    // Event 22 fires once both unlock flags are true, else event 13.
                    if (Progress.hasBonus && Progress.complete)
                        eventQueue.trigger((byte) 22);
                    else
                        eventQueue.trigger((byte) 13);
                }
            }
            // block layer
            {
                BlockLayers layer = pulseLayer;
                int next = -1;
                for (int i = 0; i < layer.layers.length; i++) {
                    if (layer.counts[i] != 0) continue;
                    Vec2 itemPos = layer.layers[i];
                    int minX = itemPos.x - 8 * 65536;
                    int maxX = itemPos.x + 8 * 65536;
                    int minY = itemPos.y - 8 * 65536;
                    int maxY = itemPos.y + 8 * 65536;
                    if (nextPosW >= minX && nextPosX <= maxX && nextPosH >= minY && nextPosY <= maxY) {
                        next = i;
                        break;
                    }
                }
                if (next >= 0) {
                    PlayerStats s = cursorStats;
                    // At 3 points the block is left untouched and can be used later.
                    if (s.jumpsLeft < 3) {
                        s.jumpsLeft++;
                        Vec2 blockPos = layer.layers[next];
                        layer.counts[next] = 1;
                        // Burst type 0, which render() draws with sprite 298; coins spawn type 1.
                        EffectPool.spawn(0, blockPos);
                    }
                }
            }

            // --- position correction ---
            if (minOffset != 0) { pos.y += minOffset - 65536; minOffset = 0; }

            // --- hazard layer collision ---
            {
                // The first marker overlapping wins. A negative flag is treated as no contact, and
                // a flag above 10 matches no case.
                LayerPair layer = hazardLayer;
                int next = -1;
                for (int i = 0; i < layer.layers.length; i++) {
                    Vec2 itemPos = layer.layers[i];
                    int minX = itemPos.x - 16 * 65536;
                    int maxX = itemPos.x + 16 * 65536;
                    int minY = itemPos.y - 16 * 65536;
                    int maxY = itemPos.y + 16 * 65536;
                    if (nextPosW >= minX && nextPosX <= maxX && nextPosH >= minY && nextPosY <= maxY) {
                        next = layer.flags[i];
                        break;
                    }
                }
                // Flags 0 and 1 trigger events 1 and 2; flag 2 triggers 4 below full health and 3
                // at full; flags 3 to 10 trigger flag + 2. Each case returns, ending the pass.
                if (next >= 0) {
                    switch (next) {
                    case 0:
                        eventQueue.trigger((byte) 1);
                        return;
                    case 1:
                        eventQueue.trigger((byte) 2);
                        return;
                    case 2:
                        if (cursor.stats.jumpsLeft < 3) {
                            eventQueue.trigger((byte) 4);
                            return;
                        }
                        eventQueue.trigger((byte) 3);
                        return;
                    case 3:
                        eventQueue.trigger((byte) 5);
                        return;
                    case 4:
                        eventQueue.trigger((byte) 6);
                        return;
                    case 5:
                        eventQueue.trigger((byte) 7);
                        return;
                    case 6:
                        eventQueue.trigger((byte) 8);
                        return;
                    case 7:
                        eventQueue.trigger((byte) 9);
                        return;
                    case 8:
                        eventQueue.trigger((byte) 10);
                        return;
                    case 9:
                        eventQueue.trigger((byte) 11);
                        return;
                    case 10:
                        eventQueue.trigger((byte) 12);
                        return;
                    }
                }
            }
        }
    }

    /**
     * Sets the two unlock flags once the coin and rock counters equal their layer sizes; it never
     * clears them.
     */
    private void updateUnlocks() {
        if (Progress.levelShown == coinLayer.layers.length)
            Progress.complete = true;
        if (Progress.bonusShown == rockLayer.layers.length)
            Progress.hasBonus = true;
    }

    /**
     * Returns terrain.getFlags(), which the player's ground walk in update() uses as the left
     * limit for the body.
     */
    public final int getCellCount() {
        return terrain.getFlags();
    }

    // --- level state machine ---

    /**
     * Advances the level by one frame. State 0 runs the intro until the HUD
     * reaches phase 1; states 1 and 3 run the scene, with player collision
     * only in state 1.
     */
    public final void update() {
        // The intro in state 0 runs the HUD only when no Stage is active, but the event queue
        // updates either way.
        switch (state) {
            case 0: /* intro */
                if (!Stage.isActive()) {
                    hud.update();
                    if (hud.phase == 1) state = 1;
                }
                eventQueue.update();
                break;

            case 1: /* main gameplay */
            case 3: { /* level finished */
                // While a Stage is active or the HUD menu is open (subState not 0), the whole
                // scene step is skipped. Burst timers, the HUD, the combo meter and the event
                // queue below still run.
                if (!Stage.isActive() && hud.subState == 0) {
                    HudSprites.advanceAll();
                    // Only state 1 moves the camera, so after the goal the view stays where it
                    // was.
                    if (state == 1) camera.update();

                    // --- viewport bounds (used by active obstacles) ---
                    Vec2 cam = camera.position;
                    // The screen rectangle plus 150 units left and right and 100 up and down;
                    // enemy steps, unit updates and bubble timers use it for culling.
                    viewBounds.left   = cam.x - 150 * 65536;
                    viewBounds.right  = cam.x + GameConstants.screenWidth  + 150 * 65536;
                    viewBounds.top    = cam.y - 100 * 65536;
                    viewBounds.bottom = cam.y + GameConstants.screenHeight + 100 * 65536;

                    // --- sprite particle pool ---
                    SparkPool.updateAll();
                    ProximityPool.setCamera(cam.x, cam.y);

                    // --- static scene objects ---
                    {
                        // Two passes keep parents ahead of children. Visible roots (parent id 0)
                        // update at once, and a visible child only marks its parent. Then every
                        // child of a marked parent updates, even ones off screen.
                        int numUnits = units.length;

                        // clear per-scene-object movement flags
                        for (int i = 0; i < numUnits; i++) unitMoved[i] = false;

                        // root nodes first
                        for (int i = 0; i < numUnits; i++) {
                            int parentId = units[i].getParentId();
                            SpriteEntity bodyComp = units[i];
                            Rect2 vb = viewBounds;
                            SequenceState entry = bodyComp.config.body;
                            // Visibility uses points 1 and length - 1 of the unit's body strip,
                            // and the y bounds take the smaller of the two as top. Example: y 300
                            // at point 1 and 200 at the last give 200 to 300.
                            int fuseLo = entry.yPositions[1];
                            int fuseHi = entry.yPositions[entry.length - 1];
                            int firstFS = fuseLo < fuseHi ? fuseLo : fuseHi;
                            int lastFS  = fuseLo > fuseHi ? fuseLo : fuseHi;
                            boolean visible = entry.xPositions[entry.length - 1] >= vb.left
                                           && entry.xPositions[1] <= vb.right
                                           && lastFS  >= vb.top
                                           && firstFS <= vb.bottom;
                            if (visible) {
                                if (parentId == 0) {
                                    units[i].update();
                                } else {
                                    unitMoved[parentId] = true;
                                }
                            }
                        }

                        // children
                        for (int i = 0; i < numUnits; i++) {
                            if (!unitMoved[i]) continue;
                            for (int j = 0; j < numUnits; j++) {
                                // Inner scan over all units for each marked parent; children of
                                // parent 0 are never reached here, since 0 means root.
                                if (i == units[j].getParentId()) units[j].update();
                            }
                        }
                    }

                    // --- player ---
                    {
                        PlayerController hero = cursor;
                        StateMachine machine = hero.stateMachine;
                        Vec2 heroPos = machine.stats.pos;
                        Vec2 heroVelocity = machine.stats.getVelocity();
                        Vec2 heroSize = machine.stats.size;
                        GameWorld world = machine.stats.world;
                        // Acceleration is applied to the position before the command queue and the
                        // state update.
                        machine.stats.addAcceleration(heroPos);
                        // The width before any form change this frame; the ground walk compares it
                        // with the new width.
                        int halfWidth = heroSize.x >> 1;

                        // run queued commands until one has to wait
                        if (machine.lastState == -1) {
                            boolean waiting = false;
                            while (machine.queueCount > 0 && !waiting) {
                                // Pops the front entry, the id into lastState and the argument
                                // into frameCounter, then shifts 31 entries left, so the arrays
                                // hold at least 32.
                                machine.lastState = machine.queueIds[0];
                                machine.frameCounter = machine.queueValues[0];
                                machine.queueCount--;
                                for (int k = 0; k < 31; k++) {
                                    machine.queueIds[k] = machine.queueIds[k + 1];
                                    machine.queueValues[k] = machine.queueValues[k + 1];
                                }
                                // Ids 0 and 4 to 7 finish at once and the loop pops the next
                                // entry. Ids 1 to 3 leave their id in lastState and end the loop.
                                // Any other id is also left in lastState, and the waiting branch
                                // below has no case for it.
                                switch (machine.lastState) {
                                    case 0: {
                                        // change form if there is room above
                                        Vec2 formPos = machine.stats.pos;
                                        GameWorld formWorld = machine.stats.world;
                                        int formHeight = 0;
                                        // The probe height equals the height the target form's
                                        // size is set to below, so the check is made for the new
                                        // body: 983040 for form 1 and 2031616 for forms 0, 2 and
                                        // 3. Any other form probes at the feet.
                                        switch (machine.frameCounter) {
                                            case 0:
                                                formHeight = 2031616;
                                                break;
                                            case 1:
                                                formHeight = 983040;
                                                break;
                                            case 2:
                                                formHeight = 2031616;
                                                break;
                                            case 3:
                                                formHeight = 2031616;
                                                break;
                                            default:
                                                break;
                                        }
                                        // Callers of canMove() treat true as a blocked point, so
                                        // the form changes only when that point is clear;
                                        // currentState.enter() runs either way.
                                        if (!formWorld.canMove(formPos.x, formPos.y - formHeight, machine.hitResult)) {
                                            PlayerStats st = machine.stats;
                                            st.action = machine.frameCounter;
                                            // Each form replaces all the movement values and the
                                            // size; forms 1 to 3 also queue events 18 to 20, form
                                            // 0 none.
                                            switch (st.action) {
                                                case 0:
                                                    st.walkAccel = 23000;
                                                    st.maxRunSpeed = 220840;
                                                    st.maxFallSpeed = 163000;
                                                    st.airAccel = 40000;
                                                    st.friction = 13000;
                                                    st.jumpForce = 64000;
                                                    st.jumpBoost = -360000;
                                                    st.stamina = 266;
                                                    st.scale = 65536;
                                                    st.size.set(655360, 2031616);
                                                    break;
                                                case 1:
                                                    st.walkAccel = 23000;
                                                    st.maxRunSpeed = 380144;
                                                    st.maxFallSpeed = 200000;
                                                    st.airAccel = 35000;
                                                    st.friction = 13000;
                                                    st.jumpForce = 64000;
                                                    st.jumpBoost = -232144;
                                                    st.stamina = 133;
                                                    st.scale = 65536;
                                                    st.size.set(786432, 983040);
                                                    st.world.queueEvent((byte) 18);
                                                    break;
                                                case 2:
                                                    st.walkAccel = 23000;
                                                    st.maxRunSpeed = 133840;
                                                    st.maxFallSpeed = 100000;
                                                    st.airAccel = 15000;
                                                    st.friction = 13000;
                                                    st.jumpForce = 64000;
                                                    st.jumpBoost = -524288;
                                                    st.stamina = 266;
                                                    st.scale = 65536;
                                                    st.size.set(393216, 2031616);
                                                    st.world.queueEvent((byte) 19);
                                                    break;
                                                case 3:
                                                    st.walkAccel = 5000;
                                                    st.maxRunSpeed = 130304;
                                                    st.maxFallSpeed = 95000;
                                                    st.airAccel = 10000;
                                                    st.friction = 3000;
                                                    st.jumpForce = 64500;
                                                    st.jumpBoost = -200000;
                                                    st.stamina = 100;
                                                    st.scale = 65536;
                                                    st.size.set(1048576, 2031616);
                                                    st.world.queueEvent((byte) 20);
                                                    break;
                                                default:
                                                    break;
                                            }
                                            // Keeps the current speed within the new form's limit.
                                            // Example: 380144 from form 1 becomes 133840 in form
                                            // 2.
                                            st.velocity.x = MotionMath.clamp(st.velocity.x, -st.maxRunSpeed, st.maxRunSpeed);
                                            StateMachine2 view = machine.animator;
                                            int form = machine.frameCounter;
                                            // Restarts the tracking animation from the current
                                            // position; the view step further down advances it
                                            // until it finishes.
                                            view.camera.rewind(0);
                                            view.tracking = true;
                                            view.anchor.copyFrom(view.context.pos);
                                            switch (form) {
                                                case 0:
                                                    view.currentState = view.idleState;
                                                    break;
                                                case 1:
                                                    view.currentState = view.panState;
                                                    break;
                                                case 2:
                                                    view.currentState = view.tapState;
                                                    break;
                                                case 3:
                                                    view.currentState = view.flingState;
                                                    break;
                                                default:
                                                    break;
                                            }
                                            view.currentState.reset();
                                        }
                                        machine.currentState.enter();
                                        machine.lastState = -1;
                                        continue;
                                    }
                                    case 1:
                                        waiting = true;
                                        continue;
                                    case 2:
                                        // Starts the animation with the argument, then stores that
                                        // state's count, which the waiting branch checks with
                                        // isActive().
                                        machine.animator.handleInput(machine.frameCounter, true);
                                        machine.frameCounter = machine.animator.currentState.getCount();
                                        waiting = true;
                                        continue;
                                    case 3:
                                        machine.animator.handleInput(machine.frameCounter, true);
                                        machine.frameCounter = machine.animator.currentState.getCount();
                                        waiting = true;
                                        continue;
                                    case 4:
                                        // deathCheck ignores damage while stunned is true.
                                        machine.stats.stunned = true;
                                        machine.lastState = -1;
                                        continue;
                                    case 5:
                                        machine.stats.stunned = false;
                                        machine.lastState = -1;
                                        continue;
                                    case 6:
                                        // While paused, the view step below toggles ready whenever
                                        // stateCode runs out, reloading it from lastStateCode.
                                        machine.animator.setPaused(true, machine.frameCounter);
                                        machine.lastState = -1;
                                        continue;
                                    case 7:
                                        machine.animator.setPaused(false, 0);
                                        machine.lastState = -1;
                                        continue;
                                    default:
                                        continue;
                                }
                            }
                        } else {
                            // A waiting command stays in machine.lastState. Command 1 counts its
                            // argument down in milliseconds. Commands 2 and 3 wait for the
                            // animation duration stored in argument when they started.
                            switch (machine.lastState) {
                                case 1:
                                    // Example: an argument of 300 at tickMs 16 leaves 12 after 18
                                    // frames and ends on the 19th.
                                    machine.frameCounter -= FrameTimer.tickMs;
                                    if (machine.frameCounter <= 0) {
                                        machine.lastState = -1;
                                    }
                                    break;
                                case 2:
                                    if (machine.animator.isActive(machine.frameCounter)) {
                                        machine.lastState = -1;
                                    }
                                    break;
                                case 3:
                                    if (machine.animator.isActive(machine.frameCounter)) {
                                        // Command 3 re-enters the current state when its animation
                                        // is done; command 2 does not.
                                        machine.currentState.enter();
                                        machine.lastState = -1;
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                        machine.currentState.update();

                        // walk along the current ground strip
                        if (machine.stats.controlled) {
                            // controlled means walking on a ground strip, with offsetX as the
                            // segment and offsetY as the distance along it; an inactive strip
                            // drops the player into state 3.
                            SequenceState ground = machine.stats.platform;
                            if (!ground.active) {
                                machine.setState(3);
                            } else {
                                int segment = machine.stats.offsetX;
                                int offset = machine.stats.offsetY;
                                int half = heroSize.x >> 1;
                                int along = offset + heroVelocity.x;
                                // Nonzero only after a width change this frame, and applied on the
                                // end segments. Example: half width 5 before and 3 after gives 2.
                                int shift = halfWidth - half;
                                // The end segments are half a body width long; going below 0 on
                                // segment 0, or past half on the last, drops the player into state
                                // 3. Only one boundary is crossed per frame. Example: segment 2 of
                                // length 20, offset 18, speed 5: 23 is past 20, so the walk
                                // continues on segment 3 at 3.
                                if (segment == 0) {
                                    along -= shift;
                                    if (along < 0) {
                                        machine.setState(3);
                                    } else if (along <= half) {
                                        machine.stats.setOffset(segment, along);
                                    } else {
                                        segment++;
                                        along -= half;
                                        machine.stats.setOffset(segment, along);
                                    }
                                } else if (segment == ground.length - 1) {
                                    along += shift;
                                    if (along >= 0) {
                                        if (along > half) {
                                            machine.setState(3);
                                        } else {
                                            machine.stats.setOffset(segment, along);
                                        }
                                    } else {
                                        segment--;
                                        // Moving back from the last segment enters the previous
                                        // segment at its own length plus the negative remainder.
                                        along += ground.valueAt(segment);
                                        machine.stats.setOffset(segment, along);
                                    }
                                } else if (along < 0) {
                                    // Stepping back into segment 0 adds half a width, its length,
                                    // instead of valueAt().
                                    if (--segment == 0) {
                                        along += half;
                                    } else {
                                        along += ground.valueAt(segment);
                                    }
                                    machine.stats.setOffset(segment, along);
                                } else {
                                    if (along > ground.valueAt(segment)) {
                                        segment++;
                                        along -= ground.valueAt(segment - 1);
                                    }
                                    machine.stats.setOffset(segment, along);
                                }
                                // Rebuilds heroPos from segment, offset and half width; the wall
                                // and edge checks below read this position.
                                ground.sampleAt(segment, along, heroSize.x >> 1, heroPos);

                                // push out of walls on either side
                                boolean leftBlocked = false;
                                boolean rightBlocked = false;
                                int left = heroPos.x - (heroSize.x >> 1);
                                // The left side is probed at mid height, then at the top only if
                                // the middle was clear. A hit moves the offset right by the
                                // overlap with the tile's right edge and stops horizontal
                                // movement.
                                if (world.canMove(left, heroPos.y - (heroSize.y >> 1), machine.hitResult)) {
                                    along = machine.hitResult.right - left + along;
                                    machine.stats.setOffset(segment, along);
                                    ground.sampleAt(segment, along, heroSize.x >> 1, heroPos);
                                    heroVelocity.x = 0;
                                    leftBlocked = true;
                                }
                                if (!leftBlocked) {
                                    int leftTop = heroPos.x - (heroSize.x >> 1);
                                    if (world.canMove(leftTop, heroPos.y - heroSize.y, machine.hitResult)) {
                                        along += machine.hitResult.right - leftTop;
                                        machine.stats.setOffset(segment, along);
                                        ground.sampleAt(segment, along, heroSize.x >> 1, heroPos);
                                        heroVelocity.x = 0;
                                    }
                                }
                                int right = heroPos.x + (heroSize.x >> 1);
                                // The right side does the same against the tile's left edge, so
                                // both sides can push in one frame.
                                if (world.canMove(right, heroPos.y - (heroSize.y >> 1), machine.hitResult)) {
                                    along -= right - machine.hitResult.left;
                                    machine.stats.setOffset(segment, along);
                                    ground.sampleAt(segment, along, heroSize.x >> 1, heroPos);
                                    heroVelocity.x = 0;
                                    rightBlocked = true;
                                }
                                if (!rightBlocked) {
                                    int rightTop = heroPos.x + (heroSize.x >> 1);
                                    if (world.canMove(rightTop, heroPos.y - heroSize.y, machine.hitResult)) {
                                        along -= rightTop - machine.hitResult.left;
                                        machine.stats.setOffset(segment, along);
                                        ground.sampleAt(segment, along, heroSize.x >> 1, heroPos);
                                        heroVelocity.x = 0;
                                    }
                                }

                                // keep inside the level
                                int minX = world.getCellCount();
                                // The body is held between getCellCount() and the terrain pixel
                                // width.
                                int maxX = world.terrain.getPixelWidth();
                                int leftEdge = heroPos.x - (heroSize.x >> 1);
                                if (leftEdge < minX) {
                                    along += minX - leftEdge;
                                    machine.stats.setOffset(segment, along);
                                    ground.sampleAt(segment, along, heroSize.x >> 1, heroPos);
                                    heroVelocity.x = 0;
                                }
                                int rightEdge = heroPos.x + (heroSize.x >> 1);
                                if (rightEdge > maxX) {
                                    // Only the stored offset and position take the clamped value;
                                    // along keeps the unclamped one.
                                    int clamped = along - (rightEdge - maxX);
                                    machine.stats.setOffset(segment, clamped);
                                    ground.sampleAt(segment, clamped, heroSize.x >> 1, heroPos);
                                    heroVelocity.x = 0;
                                }
                            }
                        }

                        // fell out of the level
                        if (machine.state != 4 && heroPos.y - heroSize.y > world.terrain.getPixelHeight()) {
                            // Fires once, when the head drops below the level bottom; the state 4
                            // test prevents repeats.
                            machine.setState(4);
                            machine.stats.jumpsLeft = 0;
                            Progress.selected--;
                            world.queueEvent((byte) 21);
                        }

                        StateMachine2 view = hero.animator;
                        // Tracking lasts until the camera animation started by a form change
                        // finishes.
                        if (view.tracking) {
                            view.camera.advance(FrameTimer.tickMs);
                            if (view.camera.isFinished()) {
                                view.tracking = false;
                            }
                        }
                        if (view.paused) {
                            // A countdown in milliseconds; when it ends, ready flips and the
                            // period restarts.
                            view.stateCode -= FrameTimer.tickMs;
                            if (view.stateCode <= 0) {
                                view.ready = !view.ready;
                                view.stateCode = view.lastStateCode;
                            }
                        }
                        view.currentState.tick();
                    }

                    // --- spike field ---
                    {
                        SpriteSet field = spikeField;
                        // One step for all spike sprites so they stay in time, computed from
                        // tickMs by EvtaNex.mulFixed.
                        int step = EvtaNex.mulFixed(32768, FrameTimer.tickMs);
                        for (int i = 0; i < field.sprites.length; i++)
                            field.sprites[i].advance(step);
                    }

                    // --- bubble field ---
                    {
                        AnimationState field = bubbleField;
                        Rect2 vb = viewBounds;
                        // A null sprite is left alone.
                        if (field.sprite != null) field.sprite.advance(FrameTimer.tickMs);
                        if (field.paused) {
                            // Example: tickMs 16 adds 63536 >> 6 = 992 per frame. The phase is
                            // kept at or below 0x10000, and lastFrame scales it to 0 through 359.
                            field.currentFrame += FrameTimer.tickMs * 3971 >> 6;
                            while (field.currentFrame > 0x10000) field.currentFrame -= 0x10000;
                            field.lastFrame = (field.currentFrame * 359) >> 16;
                        }
                        // Waiting bubbles count down only while inside viewBounds. At 0, a
                        // particle is spawned in the proximity pool at the bubble's point and
                        // counters[i] is loaded from lengths[i].
                        for (int i = 0; i < field.cells.length; i++) {
                            Vec2 pos2 = field.cells[i];
                            if (field.frames[i] > 0) {
                                if (pos2.x >= vb.left && pos2.x <= vb.right && pos2.y >= vb.top && pos2.y <= vb.bottom) {
                                    field.frames[i] -= FrameTimer.tickMs;
                                    if (field.frames[i] <= 0) {
                                        field.frames[i] = 0;
                                        field.counters[i] = field.lengths[i];
                                        ProximityPool.spawn(1272, 200, pos2.x, pos2.y + field.offsets[i]);
                                    }
                                }
                            } else {
                                // While the bubble is out, counters grows by baseSpeed up to
                                // baseAccel and moves the offset; once the offset is above 0, the
                                // bubble waits timings[i] again.
                                field.counters[i] += FrameTimer.baseSpeed;
                                if (field.counters[i] > FrameTimer.baseAccel) field.counters[i] = FrameTimer.baseAccel;
                                field.offsets[i] += field.counters[i];
                                if (field.offsets[i] > 0) {
                                    field.frames[i] = field.timings[i];
                                    field.counters[i] = 0;
                                    field.offsets[i] = 0;
                                }
                            }
                        }
                    }

                    // --- reed field ---
                    {
                        UnitState field = reedField;
                        if (field.currentIndex > 0) {
                            int sound = field.lastIndex;
                        }
                        // Once no reed is in state 1 or 2, the sound is stopped and lastIndex set
                        // to -1, so this runs once.
                        if (field.currentIndex <= 0 && field.lastIndex != -1) {
                            AudioEngine.stop(field.lastIndex);
                            field.lastIndex = -1;
                        }
                        // State 1 counts healths from 1000 to 0 (63 frames at tickMs 16). State 2
                        // grows ranges and plays the body until it ends. State 3 counts maxHealths
                        // down, then the reed returns to 0.
                        for (int i = 0; i < field.cells.length; i++) {
                            if (field.states[i] == 1) {
                                // (tickMs * 64) >> 6 equals tickMs while the product fits an int.
                                field.headSprites[i].advance((FrameTimer.tickMs * 64) >> 6);
                                field.healths[i] -= FrameTimer.tickMs;
                                if (field.healths[i] <= 0) field.states[i] = 2;
                            } else if (field.states[i] == 2) {
                                field.headSprites[i].advance((FrameTimer.tickMs * 64) >> 6);
                                field.bodySprites[i].advance((FrameTimer.tickMs * 64) >> 6);
                                if (field.bodySprites[i].isFinished()) {
                                    field.states[i] = 3;
                                    field.healths[i] = 1000;
                                    field.headSprites[i].rewind(0);
                                    field.bodySprites[i].rewind(0);
                                    field.ranges[i] = 0;
                                    field.currentIndex--;
                                }
                                // Grows by (635500 * tickMs) >> 6 per frame, which is 158875 at
                                // tickMs 16, and can pass cooldowns[i] by up to one step.
                                if (field.ranges[i] < field.cooldowns[i])
                                    field.ranges[i] += (635500 * FrameTimer.tickMs) >> 6;
                            } else if (field.states[i] == 3) {
                                field.maxHealths[i] -= FrameTimer.tickMs;
                                if (field.maxHealths[i] <= 0) {
                                    field.states[i] = 0;
                                    field.maxHealths[i] = 1000;
                                }
                            }
                        }
                    }

                    // --- dynamic layer ---
                    {
                        LayerBuffers layer = cloudLayer;
                        if (layer.dirty) {
                            layer.bufferC.advance(FrameTimer.tickMs);
                            if (layer.bufferC.isFinished()) layer.dirty = false;
                        }
                    }

                    // --- pickup animation ---
                    coinLayer.buffer.advance(FrameTimer.tickMs);
                    // Each pickup layer shares one animation for all its items, advanced once per
                    // frame.
                    starLayer.buffer.advance(FrameTimer.tickMs);
                    gemLayer.buffer.advance(FrameTimer.tickMs);

                    // --- shadow layer ---
                    {
                        ShadowLayers layer = rockLayer;
                        for (int i = 0; i < layer.layers.length; i++) {
                            // Only the first rock in its unlock animation advances, because of the
                            // break; the shared bufferB serves them all.
                            if (layer.flags[i] != 1) continue;
                            layer.bufferB.advance(FrameTimer.tickMs * 64 >> 6);
                            if (layer.bufferB.isFinished()) layer.flags[i] = 2;
                            break;
                        }
                    }

                    // --- tile effect layer ---
                    {
                        PlayerStats stats = cursor.stats;
                        BlockLayers layer = pulseLayer;
                        // At full health maxBytes falls toward 5242880, otherwise it rises toward
                        // 16711680, by tickMs * 4092 per frame. render() uses maxBytes >> 16,
                        // which runs from 80 to 255. At tickMs 16 a full swing takes 176 frames.
                        boolean fullHealth = stats.jumpsLeft == 3;
                        layer.buffer.advance(FrameTimer.tickMs);
                        layer.enabled = fullHealth;
                        if (layer.enabled) {
                            if (layer.maxBytes > 5242880) {
                                layer.maxBytes -= FrameTimer.tickMs * 4092;
                                if (layer.maxBytes < 5242880)
                                    layer.maxBytes = 5242880;
                            }
                        } else {
                            if (layer.maxBytes < 16711680) {
                                layer.maxBytes += FrameTimer.tickMs * 4092;
                                if (layer.maxBytes > 16711680) {
                                    layer.maxBytes = 16711680;
                                }
                            }
                        }
                    }

                    // --- wave field simulation ---
                    {
                        NoiseTable field = waveField;
                        // Each amplitude moves by its speed and wraps between -weights[i] and
                        // originX, taking a new speed from randomRange(10360, 20000) times
                        // direction at each wrap.
                        for (int i = 0; i < field.amplitudes.length; i++) {
                            field.amplitudes[i] += field.speeds[i];
                            if (field.amplitudes[i] > field.originX) {
                                field.amplitudes[i] = -field.weights[i];
                                field.speeds[i] = MotionMath.randomRange(10360, 20000) * field.direction;
                            } else if (field.amplitudes[i] < -field.weights[i]) {
                                field.amplitudes[i] = field.originX;
                                field.speeds[i] = MotionMath.randomRange(10360, 20000) * field.direction;
                            }
                        }
                    }

                    // --- slimes ---
                    {
                        // Enemy steps use isRunning() and viewBounds, not the state-0 and
                        // activeBounds tests used for collision.
                        int len = slimes.length;
                        for (int i = 0; i < len; i++) {
                            SceneModel elem = slimes[i].model;
                            if (!(elem.isRunning())) continue;
                            Vec2 ep = elem.origin;
                            if (ep.x < viewBounds.left || ep.x > viewBounds.right || ep.y < viewBounds.top || ep.y > viewBounds.bottom) continue;
                            StageController e = slimes[i];
                            CameraController p = e.fsm;
                            Vec2 pp = p.world.origin;
                            // The camera position is set from origin before the state update.
                            p.world.setCameraPosition(pp);
                            p.currentState.update();
                            e.view.sprite.advance(FrameTimer.tickMs);
                        }
                    }

                    // --- beetles ---
                    {
                        int len = beetles.length;
                        for (int i = 0; i < len; i++) {
                            CameraContext elem = beetles[i].context;
                            if (!(elem.isRunning())) continue;
                            Vec2 ep = elem.marioPos;
                            if (ep.x < viewBounds.left || ep.x > viewBounds.right || ep.y < viewBounds.top || ep.y > viewBounds.bottom) continue;
                            CameraSystem e = beetles[i];
                            ShotStateMachine p = e.stateMachine;
                            Vec2 speed = p.context.cameraVelocity;
                            Vec2 bodyPos = p.context.marioPos;
                            Vec2 bodySize = p.context.cameraSize;
                            p.context.setCameraPos(bodyPos);
                            p.currentState.update();
                            // walking modes follow the ground strip
                            if (p.mode == 1 || p.mode == 2 || p.mode == 4) {
                                // Modes 1, 2 and 4 walk the ground strip with the same segment
                                // rules as the player, minus the width shift; an inactive strip
                                // puts the beetle into mode 0.
                                SequenceState ground = p.context.area;
                                if (!ground.active) {
                                    p.setMode(0);
                                } else {
                                    int segment = p.context.segment;
                                    int offset = p.context.offset;
                                    int half = bodySize.x >> 1;
                                    int along = offset + speed.x;
                                    if (segment == 0) {
                                        if (along < 0) {
                                            p.setMode(0);
                                        } else if (along <= half) {
                                            p.context.setSegment(segment, along);
                                        } else {
                                            segment++;
                                            along -= half;
                                            p.context.setSegment(segment, along);
                                        }
                                    } else if (segment == ground.length - 1) {
                                        if (along >= 0) {
                                            if (along > half) {
                                                p.setMode(0);
                                            } else {
                                                p.context.setSegment(segment, along);
                                            }
                                        } else {
                                            segment--;
                                            along += ground.valueAt(segment);
                                            p.context.setSegment(segment, along);
                                        }
                                    } else if (along < 0) {
                                        if (--segment == 0) {
                                            // With wrapAllowed the beetle turns instead of
                                            // entering segment 0, so it keeps to the middle
                                            // segments; direction 1 records the turn.
                                            if (p.context.wrapAllowed) {
                                                segment++;
                                                speed.x = -speed.x;
                                                p.context.direction = 1;
                                            } else {
                                                along += half;
                                            }
                                        } else {
                                            along += ground.valueAt(segment);
                                        }
                                        p.context.setSegment(segment, along);
                                    } else if (along > ground.valueAt(segment)) {
                                        segment++;
                                        // Likewise it turns before entering the last segment,
                                        // setting direction 0.
                                        if (segment == ground.length - 1 && p.context.wrapAllowed) {
                                            segment--;
                                            speed.x = -speed.x;
                                            p.context.direction = 0;
                                        } else {
                                            along -= ground.valueAt(segment - 1);
                                        }
                                        p.context.setSegment(segment, along);
                                    } else {
                                        p.context.setSegment(segment, along);
                                    }
                                    ground.sampleAt(segment, along, bodySize.x >> 1, bodyPos);
                                    GameWorld world = p.context.world;
                                    // turn around at walls
                                    int left = bodyPos.x - (bodySize.x >> 1);
                                    // One wall probe per side, 10 units below the top; a hit
                                    // pushes the beetle back out and reverses its speed.
                                    if (world.canMove(left, bodyPos.y - bodySize.y + 10, p.collisionTest)) {
                                        along += p.collisionTest.right - left;
                                        p.context.setSegment(segment, along);
                                        ground.sampleAt(segment, along, bodySize.x >> 1, bodyPos);
                                        speed.x = -speed.x;
                                        p.context.direction = 1;
                                    }
                                    int right = bodyPos.x + (bodySize.x >> 1);
                                    if (world.canMove(right, bodyPos.y - bodySize.y + 10, p.collisionTest)) {
                                        int moved = along - (right - p.collisionTest.left);
                                        p.context.setSegment(segment, moved);
                                        ground.sampleAt(segment, moved, bodySize.x >> 1, bodyPos);
                                        speed.x = -speed.x;
                                        p.context.direction = 0;
                                    }
                                }
                            }
                            CameraSprites v = e.renderer;
                            // Only the sprites for modes 0, 1, 2 and 4 advance.
                            switch (v.mode) {
                            case 0:
                                v.fixedSprite.advance(FrameTimer.tickMs);
                                break;
                            case 1:
                                v.panSprite.advance(FrameTimer.tickMs);
                                break;
                            case 2:
                                v.zoomSprite.advance(FrameTimer.tickMs);
                                break;
                            case 4:
                                v.lookSprite.advance(FrameTimer.tickMs);
                                break;
                            }
                        }
                    }

                    // --- wasps ---
                    {
                        int len = wasps.length;
                        for (int i = 0; i < len; i++) {
                            CameraSetup e = wasps[i];
                            CameraState2 elem = e.path;
                            if (!(elem.isRunning())) continue;
                            Vec2 ep = elem.pos;
                            if (ep.x < viewBounds.left || ep.x > viewBounds.right || ep.y < viewBounds.top || ep.y > viewBounds.bottom) continue;
                            ModeController p = e.stateMachine;
                            Vec2 pp = p.state.pos;
                            p.state.applyForce(pp);
                            p.currentMode.update();
                            e.world.sprite.advance(FrameTimer.tickMs);
                        }
                    }

                    // --- birds ---
                    {
                        int len = birds.length;
                        for (int i = 0; i < len; i++) {
                            ShotController e = birds[i];
                            ShotModel elem = e.model;
                            if (!(elem.isAlive())) continue;
                            Vec2 ep = elem.position;
                            if (ep.x < viewBounds.left || ep.x > viewBounds.right || ep.y < viewBounds.top || ep.y > viewBounds.bottom) continue;
                            e.fsm.current.update();
                            ShotView p = e.view;
                            // Charging only advances the fire animation; the finish mode advances
                            // it and clears attacking when it ends.
                            switch (p.mode) {
                            case ShotView.MODE_CHARGING:
                                p.fireSprite.advance(FrameTimer.tickMs);
                                break;
                            case ShotView.MODE_FINISH:
                                p.fireSprite.advance(FrameTimer.tickMs);
                                if (p.fireSprite.isFinished()) p.attacking = false;
                                break;
                            }
                        }
                    }

                    // --- fishes ---
                    {
                        int len = fishes.length;
                        for (int i = 0; i < len; i++) {
                            TargetController e = fishes[i];
                            TargetModel elem = e.model;
                            if (!(elem.isAlive())) continue;
                            Vec2 ep = elem.position;
                            if (ep.x < viewBounds.left || ep.x > viewBounds.right || ep.y < viewBounds.top || ep.y > viewBounds.bottom) continue;
                            TargetFsm p = e.fsm;
                            Vec2 pp = p.model.position;
                            // The rest position follows the current position before the state
                            // update, and only the swing mode animates.
                            p.model.setRestPosition(pp);
                            p.current.update();
                            TargetView v = e.view;
                            switch (v.mode) {
                            case TargetView.MODE_SWING:
                                v.sprite.advance(FrameTimer.tickMs);
                                break;
                            }
                        }
                    }

                    // --- turtles ---
                    {
                        int len = turtles.length;
                        for (int i = 0; i < len; i++) {
                            CannonController e = turtles[i];
                            CannonModel elem = e.model;
                            if (!(elem.isAlive())) continue;
                            Vec2 ep = elem.position;
                            if (ep.x < viewBounds.left || ep.x > viewBounds.right || ep.y < viewBounds.top || ep.y > viewBounds.bottom) continue;
                            e.fsm.current.update();
                            CannonView p = e.view;
                            // Only charging animates, and attacking clears when the animation
                            // ends.
                            switch (p.mode) {
                            case CannonView.MODE_CHARGING:
                                p.sprite.advance(FrameTimer.tickMs);
                                if (p.sprite.isFinished()) p.attacking = false;
                                break;
                            }
                        }
                    }

                    // --- gameplay collision ---
                    if (state == 1) updateWorld();

                    // Player collision runs just above, in state 1 only, after every mover has
                    // stepped, so contacts use this frame's positions. The effect pool then
                    // advances and, like the rest of this block, pauses while the scene step is
                    // skipped.
                    effectPool.update();
                }

                // --- burst effects ---
                for (int i = 0; i < 5; i++) {
                    // Five bursts of three slots each, run even while the scene step is skipped;
                    // each active burst spins, shrinks and fades until its millisecond timer runs
                    // out.
                    if (EffectPool.timers[i] > 0) {
                        // normSpeed scales every fade to this frame's tickMs.
                        int normSpeed = EvtaNex.divFixed(FrameTimer.tickMs << 16, 65536000);
                        for (int slot = 0; slot < 3; slot++) {
                            int idx = i * 3 + slot;
                            // The angle phase wraps into 0 to 23527424, which render() turns into
                            // 0 to 359 with >> 16.
                            EffectPool.sizes[idx] += EffectPool.spreads[idx];
                            while (EffectPool.sizes[idx] > 23527424) EffectPool.sizes[idx] -= 23527424;
                            while (EffectPool.sizes[idx] < 0) EffectPool.sizes[idx] += 23527424;
                            // The scale changes only while positive and stops at 0; the colours
                            // and the glow level fall by their rates and also stop at 0.
                            if (EffectPool.scales[idx] > 0) {
                                EffectPool.scales[idx] += EffectPool.offsets[idx];
                                if (EffectPool.scales[idx] < 0) EffectPool.scales[idx] = 0;
                            }
                            int dec = EvtaNex.mulFixed(EffectPool.tints[idx], normSpeed);
                            EffectPool.colors[idx] -= dec;
                            if (EffectPool.colors[idx] < 0) EffectPool.colors[idx] = 0;
                        }
                        EffectPool.levels[i] -= EvtaNex.mulFixed(EffectPool.fadeLevels[i], normSpeed);
                        if (EffectPool.levels[i] < 0) EffectPool.levels[i] = 0;
                        EffectPool.timers[i] -= FrameTimer.tickMs;
                    }
                }

                // --- battle HUD ---
                hud.update();
                ChannelSlots meter = comboMeter;
                // With no slot playing, the head of the queue becomes active and the rest shift
                // down; a playing track ends when advance() returns true.
                if (meter.activeSlot == -1) {
                    if (meter.slotIds[0] != -1) {
                        meter.activeSlot = meter.slotIds[0];
                        meter.score = meter.slotX[0];
                        meter.combo = meter.slotY[0];
                        for (int i = 0; i < 9; i++) {
                            meter.slotIds[i] = meter.slotIds[i + 1];
                            meter.slotX[i] = meter.slotX[i + 1];
                            meter.slotY[i] = meter.slotY[i + 1];
                        }
                        meter.slotIds[9] = -1;
                        meter.tracks[meter.activeSlot].rewind(0);
                    }
                } else if (meter.tracks[meter.activeSlot].advance(FrameTimer.tickMs)) {
                    meter.activeSlot = -1;
                }
                eventQueue.update();
                break;
            }
            default:
                break;
        }
    }

    // --- event queue ---

    public final void queueEvent(byte ev) {
        // Lets code outside this class trigger events through the world, as the form changes and
        // the fall-out check do.
        eventQueue.trigger(ev);
    }

    // --- render ---

    /**
     * Draws the level relative to the camera, then the HUD.
     *
     * @param alpha HUD fade level in 16.16 fixed point
     */
    public final void render(int alpha) {
        // The drawing order sets the layering: terrain and tiles, checkpoints, units, rocks, goal,
        // hazard markers, enemies, the player if it can jump, fields and pickups, spikes, the
        // player otherwise, effects, bursts and the HUD.
        Vec2 cam = camera.position;
        terrain.draw(cam);
        terrain.drawTiles(cam);

        // checkpoints
        {
            LayerBuffers layer = cloudLayer;
            for (int i = 0; i < layer.layers.length; i++) {
                Vec2 p = layer.layers[i];
                // World to screen: each coordinate is doubled and shifted down 16 before the
                // camera is subtracted, in long so the multiply cannot overflow. Example: a point
                // at 100 and a camera at 40, in whole units, give 200 - 80 = 120.
                int sx = (int) ((p.x * 8L >> 2 >> 16) - (cam.x * 8L >> 2 >> 16));
                int sy = (int) ((p.y * 8L >> 2 >> 16) - (cam.y * 8L >> 2 >> 16));
                if (CameraFollower.isOnScreen(sx - 32, sy - 80, 64, 160)) {
                    // The current checkpoint shows bufferC while it activates and bufferB after;
                    // every other one shows bufferA.
                    if (i == Progress.cursorIndex) {
                        if (layer.dirty) {
                            layer.bufferC.render(sx, sy);
                        } else {
                            layer.bufferB.render(sx, sy);
                        }
                    } else {
                        layer.bufferA.render(sx, sy);
                    }
                }
            }
        }
        for (int i = 0; i < units.length; i++) {
            // Every unit is drawn through its controller, with no culling here.
            units[i].controller.onTouch(cam);
        }
        // shadow layer
        {
            ShadowLayers layer = rockLayer;
            for (int i = 0; i < layer.layers.length; i++) {
                Vec2 p = layer.layers[i];
                int sx = (int) ((p.x * 8L >> 2 >> 16) - (cam.x * 8L >> 2 >> 16));
                int sy = (int) ((p.y * 8L >> 2 >> 16) - (cam.y * 8L >> 2 >> 16));
                if (CameraFollower.isOnScreen(sx - 27, sy - 48, 54, 48)) {
                    switch (layer.flags[i]) {
                        case 0:
                            layer.bufferA.render(sx, sy);
                            break;
                        case 1:
                            layer.bufferB.render(sx, sy);
                            break;
                        case 2:
                            layer.bufferC.render(sx, sy);
                            break;
                        default:
                            break;
                    }
                }
            }
        }
        // goal
        {
            StageInit goal = player;
            int sx = (int) ((goal.host.x * 8L >> 2 >> 16) - (cam.x * 8L >> 2 >> 16));
            int sy = (int) ((goal.host.y * 8L >> 2 >> 16) - (cam.y * 8L >> 2 >> 16));
            if (CameraFollower.isOnScreen(sx - 40, sy - 80, 80, 160)) {
                goal.sprite.render(sx, sy);
            }
        }
        // hazard markers
        {
            LayerPair layer = hazardLayer;
            for (int i = 0; i < layer.layers.length; i++) {
                Vec2 p = layer.layers[i];
                int sx = (int) ((p.x * 8L >> 2 >> 16) - (cam.x * 8L >> 2 >> 16));
                int sy = (int) ((p.y * 8L >> 2 >> 16) - (cam.y * 8L >> 2 >> 16));
                if (CameraFollower.isOnScreen(sx - 38, sy - 76, 77, 76)) {
                    // Every marker uses sprite 299, whatever its flag.
                    TextureManager.drawSprite(299, sx, sy);
                }
            }
        }
        // enemies
        for (int i = 0; i < slimes.length; i++) {
            if (slimes[i].model.isRunning()) {
                slimes[i].view.draw(cam);
            }
        }
        for (int i = 0; i < beetles.length; i++) {
            if (beetles[i].context.isRunning()) {
                beetles[i].renderer.draw(cam);
            }
        }
        for (int i = 0; i < wasps.length; i++) {
            if (wasps[i].path.isRunning()) {
                wasps[i].world.handleCollision(cam);
            }
        }
        for (int i = 0; i < birds.length; i++) {
            if (birds[i].model.isAlive()) {
                ShotController e = birds[i];
                e.view.render(cam);
                Projectile shot = e.model.projectile;
                switch (shot.state) {
                    // Only a shot in state 1 is drawn, culled with a box frameScale * 2 wide and
                    // tall.
                    case 1: {
                        int sx = (int) ((shot.position.x * 8L >> 2 >> 16) - (cam.x * 8L >> 2 >> 16));
                        int sy = (int) ((shot.position.y * 8L >> 2 >> 16) - (cam.y * 8L >> 2 >> 16));
                        int w = Projectile.frameScale * 8 >> 2;
                        int h = Projectile.frameScale * 8 >> 2;
                        if (CameraFollower.isOnScreen(sx - (w >> 1), sy - (h >> 1), w, h)) {
                            TextureManager.drawSprite(288, sx, sy);
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
        }
        for (int i = 0; i < fishes.length; i++) {
            if (fishes[i].model.isAlive()) {
                fishes[i].view.render(cam);
            }
        }
        for (int i = 0; i < turtles.length; i++) {
            if (turtles[i].model.isAlive()) {
                turtles[i].view.render(cam);
            }
        }
        // The player is drawn here while canJump() is true, and after the spikes otherwise.
        if (cursor.stats.canJump()) {
            cursor.animator.handleDrag(cam);
        }
        // bubble field
        {
            AnimationState field = bubbleField;
            for (int i = 0; i < field.cells.length; i++) {
                // Only bubbles that are out are drawn, at their displaced height.
                if (field.frames[i] == 0) {
                    Vec2 p = field.cells[i];
                    int sx = (int) ((p.x * 8L >> 2 >> 16) - (cam.x * 8L >> 2 >> 16));
                    int sy = (int) (((p.y + field.offsets[i]) * 8L >> 2 >> 16) - (cam.y * 8L >> 2 >> 16));
                    if (CameraFollower.isOnScreen(sx - 16, sy - 16, 32, 32)) {
                        field.sprite.render(sx, sy);
                    }
                }
            }
        }
        // reed field
        {
            UnitState field = reedField;
            for (int i = 0; i < field.cells.length; i++) {
                Vec2 p = field.cells[i];
                int sx = (int) ((p.x * 8L >> 2 >> 16) - (cam.x * 8L >> 2 >> 16));
                int sy = (int) ((p.y * 8L >> 2 >> 16) - (cam.y * 8L >> 2 >> 16));
                // The culling height is the reed's full height, cooldowns[i], converted to screen
                // units.
                if (CameraFollower.isOnScreen(sx, sy, 64, field.cooldowns[i] * 8 >> 2 >> 16)) {
                    // State 1 draws only through the head render after the switch; states 2 and 3
                    // draw their own parts and continue past it, state 2 adding the body
                    // fullTurnSize below.
                    switch (field.states[i]) {
                        case 0:
                            field.headSprites[i].render(sx, sy);
                            break;
                        case 1:
                            break;
                        case 2:
                            field.headSprites[i].render(sx, sy);
                            field.bodySprites[i].render(sx, sy + GameConstants.fullTurnSize);
                            continue;
                        case 3:
                            field.headSprites[i].render(sx, sy);
                            continue;
                        default:
                            continue;
                    }
                    field.headSprites[i].render(sx, sy);
                }
            }
        }
        // fence field
        {
            ScrollState field = fenceField;
            for (int i = 0; i < field.areas.length; i++) {
                Vec2 p = field.areas[i];
                int sx = (int) ((p.x * 8L >> 2 >> 16) - (cam.x * 8L >> 2 >> 16));
                int sy = (int) ((p.y * 8L >> 2 >> 16) - (cam.y * 8L >> 2 >> 16));
                // The orientation picks the sprite: 0 and 2 draw cellX tiles in a row with sprites
                // 294 and 297, and 1 and 3 draw them down a column with 295 and 296.
                switch (field.cellY[i]) {
                    case 0: {
                        int w = GameConstants.tileWidth * field.cellX[i] * 8 >> 2;
                        int h = GameConstants.tileWidth * 8 >> 2;
                        if (CameraFollower.isOnScreen(sx, sy - h, w, h)) {
                            for (int k = 0; k < field.cellX[i]; k++) {
                                TextureManager.drawSprite(294, (GameConstants.tileWidth * k * 8 >> 2) + sx, sy);
                            }
                        }
                        break;
                    }
                    case 1:
                        if (CameraFollower.isOnScreen(sx, sy, GameConstants.tileWidth * 8 >> 2, GameConstants.tileWidth * field.cellX[i] * 8 >> 2)) {
                            for (int k = 0; k < field.cellX[i]; k++) {
                                TextureManager.drawSprite(295, sx, (GameConstants.tileWidth * k * 8 >> 2) + sy);
                            }
                        }
                        break;
                    case 2: {
                        int w = GameConstants.tileWidth * field.cellX[i] * 8 >> 2;
                        int h = GameConstants.tileWidth * 8 >> 2;
                        if (CameraFollower.isOnScreen(sx, sy - h, w, h)) {
                            for (int k = 0; k < field.cellX[i]; k++) {
                                TextureManager.drawSprite(297, (GameConstants.tileWidth * k * 8 >> 2) + sx, sy);
                            }
                        }
                        break;
                    }
                    case 3:
                        if (CameraFollower.isOnScreen(sx, sy, GameConstants.tileWidth * 8 >> 2, GameConstants.tileWidth * field.cellX[i] * 8 >> 2)) {
                            for (int k = 0; k < field.cellX[i]; k++) {
                                TextureManager.drawSprite(296, sx, (GameConstants.tileWidth * k * 8 >> 2) + sy);
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        }
        // coin layer
        {
            ItemLayers layer = coinLayer;
            int len = layer.layers.length;
            for (int i = 0; i < len; i++) {
                // Collected coins (flag 1) are skipped, and only flag 0 draws, all sharing one
                // animation.
                if (layer.flags[i] != 1) {
                    Vec2 p = layer.layers[i];
                    int sx = (int) ((p.x * 8L >> 2 >> 16) - (cam.x * 8L >> 2 >> 16));
                    int sy = (int) ((p.y * 8L >> 2 >> 16) - (cam.y * 8L >> 2 >> 16));
                    if (CameraFollower.isOnScreen(sx - 16, sy - 16, 32, 32) && layer.flags[i] == 0) {
                        layer.buffer.render(sx, sy);
                    }
                }
            }
        }
        // star layer
        {
            WallLayers layer = starLayer;
            int len = layer.layers.length;
            for (int i = 0; i < len; i++) {
                if (layer.counts[i] != 1) {
                    Vec2 p = layer.layers[i];
                    int sx = (int) ((p.x * 8L >> 2 >> 16) - (cam.x * 8L >> 2 >> 16));
                    int sy = (int) ((p.y * 8L >> 2 >> 16) - (cam.y * 8L >> 2 >> 16));
                    if (CameraFollower.isOnScreen(sx - 14, sy - 14, 28, 28) && layer.counts[i] == 0) {
                        layer.buffer.render(sx, sy);
                    }
                }
            }
        }
        // gem layer
        {
            TileLayers layer = gemLayer;
            for (int i = 0; i < layer.layers.length; i++) {
                if (layer.flags[i] != 1) {
                    Vec2 p = layer.layers[i];
                    int sx = (int) ((p.x * 8L >> 2 >> 16) - (cam.x * 8L >> 2 >> 16));
                    int sy = (int) ((p.y * 8L >> 2 >> 16) - (cam.y * 8L >> 2 >> 16));
                    if (CameraFollower.isOnScreen(sx - 16, sy - 16, 32, 32) && layer.flags[i] == 0) {
                        layer.buffer.render(sx, sy);
                    }
                }
            }
        }
        // block layer
        {
            BlockLayers layer = pulseLayer;
            for (int i = 0; i < layer.layers.length; i++) {
                if (layer.counts[i] != 1) {
                    Vec2 p = layer.layers[i];
                    int sx = (int) ((p.x * 8L >> 2 >> 16) - (cam.x * 8L >> 2 >> 16));
                    int sy = (int) ((p.y * 8L >> 2 >> 16) - (cam.y * 8L >> 2 >> 16));
                    if (CameraFollower.isOnScreen(sx - 16, sy - 16, 32, 32)) {
                        // maxBytes >> 16, from 80 to 255, is passed as the draw parameter.
                        layer.buffer.render(sx, sy, layer.maxBytes >> 16);
                    }
                }
            }
        }
        // spike field: only the tiles that fall on the 480x320 screen
        {
            SpriteSet field = spikeField;
            for (int i = 0; i < field.positions.length; i++) {
                Vec2 p = field.positions[i];
                int sx = (int) ((p.x * 8L >> 2 >> 16) - (cam.x * 8L >> 2 >> 16));
                int sy = (int) ((p.y * 8L >> 2 >> 16) - (cam.y * 8L >> 2 >> 16));
                // Example: with a tile of 32, sx of -50 gives firstCol 1 and cols (480 + 50) / 32
                // + 1 = 17, capped at frameIds[i]; rows work the same way on y.
                if (sx <= 480 && sy <= 320) {
                    int tile = GameConstants.tileWidth * 8 >> 2;
                    int firstCol = 0;
                    if (sx < 0) {
                        firstCol = -sx / tile;
                    }
                    int row = 0;
                    if (sy < 0) {
                        row = -sy / tile;
                    }
                    int cols = (480 - sx) / tile + 1;
                    int rows = (320 - sy) / tile + 1;
                    if (cols > field.frameIds[i]) {
                        cols = field.frameIds[i];
                    }
                    if (rows > field.frameCounts[i]) {
                        rows = field.frameCounts[i];
                    }
                    for (; row < rows; row++) {
                        for (int col = firstCol; col < cols; col++) {
                            int dx = col * tile + sx;
                            int dy = row * tile + sy;
                            // Row 0 cycles the animated sprites by column; deeper rows use the
                            // single sprite id in field.speed.
                            if (row == 0) {
                                int frame = col % field.sprites.length;
                                field.sprites[frame].render(dx, dy);
                            } else {
                                TextureManager.drawSprite(field.speed, dx, dy);
                            }
                        }
                    }
                }
            }
        }
        if (!cursor.stats.canJump()) {
            cursor.animator.handleDrag(cam);
        }
        effectPool.draw(cam);

        // burst effects
        for (int i = 0; i < 5; i++) {
            if (EffectPool.timers[i] > 0) {
                // Each slot is drawn with sprite 430, rotated by its phase and using colors >> 16
                // and its scale. The glow is then capped at 255 and drawn with sprite 298 for type
                // 0 and 217 for type 1.
                int sx = (int) ((EffectPool.posX[i] * 8L >> 2 >> 16) - (cam.x * 8L >> 2 >> 16));
                int sy = (int) ((EffectPool.posY[i] * 8L >> 2 >> 16) - (cam.y * 8L >> 2 >> 16));
                for (int slot = 0; slot < 3; slot++) {
                    int idx = i * 3 + slot;
                    int angle = EffectPool.sizes[idx] >> 16;
                    int fadeLevel = EffectPool.scales[idx];
                    TextureManager.drawSpriteTransformed(430, sx, sy, false, angle, EffectPool.colors[idx] >> 16, fadeLevel);
                }
                int glow = EffectPool.levels[i] >> 16;
                if (glow > 255) {
                    glow = 255;
                }
                switch (EffectPool.types[i]) {
                    case 0:
                        TextureManager.drawSpriteFlippedAlpha(298, sx, sy, false, 0, glow);
                        break;
                    case 1:
                        TextureManager.drawSpriteFlippedAlpha(217, sx, sy, false, 0, glow);
                        break;
                    default:
                        break;
                }
            }
        }

        // HUD
        BattleController overlay = hud;
        // Example: alpha 65536 gives 255, and 32768 gives 127.
        int fade = alpha * 255 >> 16;
        // The two HUD panels slide with the fadeIn and fadeOut tracks, and the hearts are placed
        // from the first.
        int livesX = overlay.fadeIn.getX() >> 16;
        int livesY = overlay.fadeIn.getY() >> 16;
        int coinsX = overlay.fadeOut.getX() >> 16;
        int coinsY = overlay.fadeOut.getY() >> 16;
        TextureManager.drawSprite(403, livesX, livesY);
        TextureManager.drawSprite(405, coinsX, coinsY);
        PlayerStats heroStats = overlay.gauge.stats;
        int heartX = Layout.hudMarginX + livesX;
        int heartY = Layout.hudMarginY;
        int health = heroStats.jumpsLeft;
        int x = heartX + 14 + 21;
        // Three hearts: each k takes its x offset and y from a Layout pair, is filled while k is
        // below the health points, and shows its blinker while blinking[k] is set.
        for (int k = 0; k < 3; k++) {
            switch (k) {
                case 0:
                    x = Layout.scoreY + livesX;
                    heartY = Layout.scoreX;
                    break;
                case 1:
                    x = Layout.pauseBtnW + livesX;
                    heartY = Layout.pauseBtnH;
                    break;
                case 2:
                    x = Layout.panelPad + livesX;
                    heartY = Layout.menuH;
                    break;
                default:
                    break;
            }
            if (k < health) {
                TextureManager.drawSpriteScaled(398, x, heartY, 131072);
            } else {
                TextureManager.drawSpriteScaled(399, x, heartY, 131072);
            }
            if (overlay.blinking[k]) {
                overlay.blinkers[k].render(x, heartY);
            }
        }
        String coins = "" + Progress.stage;
        // Centres the icon and number group by subtracting (textWidth + 48) >> 1 and adding 13.
        // Example: width 20 gives coinsX - 34 + 13 = coinsX - 21.
        int coinX = coinsX - (TextLayout.measureWidth(coins, 0) + 48 >> 1) + 13;
        int coinY = Layout.boardH;
        TextureManager.drawSprite(400, coinX, coinY);
        int iconX = coinX + 13;
        TextureManager.drawSprite(402, iconX, coinY);
        ScreenRenderer.drawString(iconX + 21, coinY - 16, coins, 0);
        switch (overlay.animState) {
            case 1:
                overlay.readySprite.render(Layout.boardX, 0);
                break;
            case 2:
                overlay.activeSprite.render(Layout.boardX, 0);
                break;
            case 3:
                overlay.idleSprite.render(Layout.boardX, 0);
                break;
            default:
                break;
        }
        // Menu open: the column slides by dampen(stageTimer, bottomOffset), rows sit 52 apart, a
        // held button shifts 2 right and down, and in subState 2 the selected row scales by
        // overlay.camera.x.
        if (overlay.subState != 0 && overlay.hasTarget) {
            int menuX = overlay.centerX;
            int menuY = overlay.centerY - MotionMath.dampen(overlay.stageTimer, overlay.bottomOffset);
            // Unlocked phases use their own icon pair; locked ones share 415 when selected and 414
            // otherwise.
            int firstIcon = Progress.isPhaseOne() ? overlay.selectedSlot == 1 ? 406 : 410 : overlay.selectedSlot == 1 ? 415 : 414;
            int secondIcon = Progress.isPhaseTwo() ? overlay.selectedSlot == 2 ? 407 : 411 : overlay.selectedSlot == 2 ? 415 : 414;
            int thirdIcon = Progress.isPhaseThree() ? overlay.selectedSlot == 3 ? 408 : 412 : overlay.selectedSlot == 3 ? 415 : 414;
            int backIcon = overlay.selectedSlot == 0 ? 409 : 413;
            int slideIn = overlay.stageTimer * 255 >> 16;
            int slideOut = 255 - slideIn;
            int thirdScale = 65536;
            int backScale;
            int secondScale;
            int firstScale;
            if (overlay.subState == 2) {
                int pulse = overlay.camera.x;
                firstScale = overlay.selectedSlot == 1 ? pulse : 65536;
                secondScale = overlay.selectedSlot == 2 ? pulse : 65536;
                thirdScale = overlay.selectedSlot == 3 ? pulse : 65536;
                backScale = overlay.selectedSlot != 0 ? 65536 : pulse;
            } else {
                backScale = 65536;
                secondScale = 65536;
                firstScale = 65536;
            }
            // The top row crossfades: the third icon fades in with stageTimer while sprite 416 or
            // 417 fades out.
            int inAlpha = EvtaNex.mulFixed(slideIn, alpha);
            int outAlpha = EvtaNex.mulFixed(slideOut, alpha);
            TextureManager.drawSpriteTransformed(thirdIcon, (overlay.subState == 2 && overlay.buttonHeld[3] ? 2 : 0) + menuX,
                    (overlay.subState == 2 && overlay.buttonHeld[3] ? 2 : 0) + menuY, false, 0, inAlpha, thirdScale);
            if (!Player.isIdle()) {
                if (overlay.hasTarget) {
                    TextureManager.drawSpriteTransformed(416, menuX, menuY, false, 0, outAlpha, thirdScale);
                }
            } else {
                TextureManager.drawSpriteTransformed(417, menuX, menuY, false, 0, outAlpha, thirdScale);
            }
            menuY += 52;
            TextureManager.drawSpriteTransformed(secondIcon, menuX + (overlay.subState == 2 && overlay.buttonHeld[2] ? 2 : 0),
                    menuY + (overlay.subState == 2 && overlay.buttonHeld[2] ? 2 : 0), false, 0, fade, secondScale);
            int lowerY = menuY + 52;
            TextureManager.drawSpriteTransformed(firstIcon, menuX + (overlay.subState == 2 && overlay.buttonHeld[1] ? 2 : 0),
                    lowerY + (overlay.subState == 2 && overlay.buttonHeld[1] ? 2 : 0), false, 0, fade, firstScale);
            TextureManager.drawSpriteTransformed(backIcon, menuX + (overlay.subState == 2 && overlay.buttonHeld[0] ? 2 : 0),
                    lowerY + 52 + (overlay.subState == 2 && overlay.buttonHeld[0] ? 2 : 0), false, 0, fade, backScale);
        } else {
            // Menu closed: only the single button at the centre is drawn, with the full fade.
            int buttonX = overlay.centerX + (overlay.buttonHeld[0] ? 2 : 0);
            int buttonY = overlay.centerY + (overlay.buttonHeld[0] ? 2 : 0);
            if (!Player.isIdle()) {
                if (overlay.hasTarget) {
                    TextureManager.drawSpriteFlippedAlpha(416, buttonX, buttonY, false, 0, fade);
                }
            } else {
                TextureManager.drawSpriteFlippedAlpha(417, buttonX, buttonY, false, 0, fade);
            }
        }
        if (overlay.hasTarget && Player.isIdle()) {
            TextureManager.drawSpriteFlippedAlpha(416, Layout.boardY + (overlay.buttonHeld[4] ? 2 : 0), Layout.boardPadY + (overlay.buttonHeld[4] ? 2 : 0), false,
                    0, fade);
        }
        Player.setAlpha(fade);
        Player.draw(true);
        comboMeter.drawScore();
    }

    /** Spawns an effect in the effect pool. */
    public final void addObject(int x, int y, int kind, int frames, int layer) {
        // Forwards to effectPool.spawn() with the arguments reordered as x, y, kind, frames and
        // layer, plus the constants 0, -1 and false.
        effectPool.spawn(x, y, kind, frames, layer, 0, -1, false);
    }

    /** Stores in {@code result} the first wall edge the sweep crosses, if any. */
    public final void raycast(int startX, int startY, int refX, int refY, int radius, ChannelRef result) {
        // Clears the result first, so when nothing is crossed the result stays cleared. Strips are
        // tried in array order, and the first one with a crossing ends the search, whether or not
        // it is the nearest.
        result.clear();
        int wallsCount = walls.length;
        for (int i = 0; i < wallsCount; i++) {
            // inactive wall strip -> skip
            SequenceState candidate = walls[i];
            // Null or inactive strips are skipped.
            if (candidate == null || !candidate.active) continue;

            // translate the reference point into wall-strip-local space
            Vec2 origin = candidate.position;
            // The path runs from start to start plus the reference point's offset from the strip
            // origin, all in strip-local space.
            int px = refX - origin.x;
            int py = refY - origin.y;

            // trajectory (end position) inside the same local space
            SequenceState wall = walls[i];
            int endX = startX + px;
            int endY = startY + py;
            // The caps are stretched by this margin; a radius of 10 units gives 9.
            int margin = radius - 65536;
            // The strip's x range from point 1 to the last point, widened by the margin and made
            // local.
            int minWallX = wall.xPositions[1] - margin - wall.position.x;
            int maxWallX = wall.xPositions[wall.length - 1] + margin - wall.position.x;
            int hit;
            // Quick reject: the strip is skipped when both ends of the path lie beyond the same
            // side of that range.
            if ((startX >= minWallX || endX >= minWallX) && (startX <= maxWallX || endX <= maxWallX)) {
                EnvelopeState diag = wall.envelope;
                // diag is the strip's own envelope; its kind and value are overwritten for each
                // edge and read back below through wall.envelope.
                diag.kind = 0;
                diag.value = 0;
                int s = 0;
                while (true) {
                    // Edges run from s = 0 to length - 1: two caps and the middle edges between
                    // points s and s + 1; point 0 is never read.
                    if (s >= wall.length) {
                        hit = 0;
                        break;
                    }
                    int x1s, y1s, x2s, y2s;
                    // edge 0: start cap extended by the margin
                    if (s == 0) {
                        // Start cap: horizontal, from margin left of point 1 to point 1.
                        x2s = wall.xPositions[1];
                        y2s = wall.yPositions[1];
                        x1s = x2s - margin;
                        y1s = y2s;
                    }
                    // last edge: end cap extended by the margin
                    else if (s == wall.length - 1) {
                        // End cap: horizontal, from the last point to margin right of it.
                        x1s = wall.xPositions[wall.length - 1];
                        y2s = wall.yPositions[wall.length - 1];
                        x2s = x1s + margin;
                        y1s = y2s;
                    }
                    // middle edges
                    else {
                        x1s = wall.xPositions[s];
                        y1s = wall.yPositions[s];
                        x2s = wall.xPositions[s + 1];
                        y2s = wall.yPositions[s + 1];
                    }

                    // subtract strip origin -> local space
                    int relX1 = x1s - wall.position.x;
                    int relY1 = y1s - wall.position.y;
                    int relX2 = x2s - wall.position.x;
                    int relY2 = y2s - wall.position.y;

                    // convert to whole pixels
                    int w1x = relX1 >> 16, w1y = relY1 >> 16;
                    // Pixel values are compared as shorts below, so they must fit in -32768 to
                    // 32767.
                    int w2x = relX2 >> 16, w2y = relY2 >> 16;
                    int qx1 = startX >> 16, qy1 = startY >> 16;
                    int qx2 = endX >> 16, qy2 = endY >> 16;
                    int edgeDx = w2x - w1x;
                    // pathDx is start minus end, so positive means moving left; the reject test
                    // orders the path's x ends by its sign.
                    int pathDx = qx1 - qx2;
                    short edgeMinX = (short) (edgeDx < 0 ? w2x : w1x);
                    short edgeMaxX = (short) (edgeDx < 0 ? w1x : w2x);
                    edgeTest: {
                        // fast bounding-box rejection
                        if (pathDx > 0) {
                            if (edgeMaxX < (short) qx2 || (short) qx1 < edgeMinX) {
                                diag.kind = 0;
                                break edgeTest;
                            }
                        } else if (edgeMaxX < (short) qx1 || (short) qx2 < edgeMinX) {
                            diag.kind = 0;
                            break edgeTest;
                        }
                        int edgeDy = w2y - w1y;
                        int pathDy = qy1 - qy2;
                        short edgeMinY = (short) (edgeDy < 0 ? w2y : w1y);
                        short edgeMaxY = (short) (edgeDy < 0 ? w1y : w2y);
                        if (pathDy > 0) {
                            if (edgeMaxY < (short) qy2 || (short) qy1 < edgeMinY) {
                                diag.kind = 0;
                                break edgeTest;
                            }
                        } else if (edgeMaxY < (short) qy1 || (short) qy2 < edgeMinY) {
                            diag.kind = 0;
                            break edgeTest;
                        }

                        // segment-segment intersection
                        int dx1 = w1x - qx1;
                        int dy1 = w1y - qy1;
                        // t over det is the fraction along the edge and u over det the fraction
                        // along the path; both must lie between 0 and det for the segments to
                        // meet.
                        int t = pathDy * dx1 - pathDx * dy1;
                        int det = pathDx * edgeDy - pathDy * edgeDx;
                        if (det > 0) {
                            if (t < 0 || t > det) {
                                diag.kind = 0;
                                break edgeTest;
                            }
                        } else if (t > 0 || t < det) {
                            diag.kind = 0;
                            break edgeTest;
                        }
                        int u = dy1 * edgeDx - dx1 * edgeDy;
                        if (det > 0) {
                            if (u < 0 || u > det) {
                                diag.kind = 0;
                                break edgeTest;
                            }
                        } else if (u > 0 || u < det) {
                            diag.kind = 0;
                            break edgeTest;
                        }

                        // With det 0 the range tests above pass only when t and u are both 0, so
                        // kind 1 marks collinear contact, which is never reported.
                        if (det == 0) {
                            diag.kind = 1; // parallel
                        } else {
                            // rounded intersection point in pixel space
                            int tx = t * edgeDx;
                            // Rounded division: half of det is added with the sign of the
                            // quotient. Example: tx 7 and det 2 give (1 + 7) / 2 = 4, and tx -7
                            // gives (-1 - 7) / 2 = -4.
                            int ix = w1x + (((tx ^ det) >= 0 ? det >> 1 : -det >> 1) + tx) / det;
                            int ty = t * edgeDy;
                            int iy = (((ty ^ det) >= 0 ? det >> 1 : -det >> 1) + ty) / det + w1y;

                            // side-of-wall tests against the edge normal
                            int normalY = -edgeDx;
                            // Kind 2 only when the start is on the non-negative side of the normal
                            // (edgeDy, -edgeDx) and the end is on the non-positive side. Any other
                            // crossing is kind 3 and is not reported, so each edge blocks
                            // crossings from one side only.
                            int farSide = (qx2 - ix) * edgeDy + (qy2 - iy) * normalY;
                            if ((qx1 - ix) * edgeDy + (qy1 - iy) * normalY >= 0) {
                                if (farSide <= 0) {
                                    diag.kind = 2;
                                } else {
                                    diag.kind = 3;
                                }
                            } else {
                                diag.kind = 3;
                            }
                            // distance along the edge from its start to the intersection
                            long dix = (ix << 16) - relX1;
                            // value is the distance from the edge's first point (the stretched end
                            // for cap 0) to the crossing, from EvtaNex.isqrt of the squared
                            // offsets, each shifted down 16.
                            long diy = (iy << 16) - relY1;
                            diag.value = (int) EvtaNex.isqrt((diy * diy >> 16) + (dix * dix >> 16));
                        }
                    }

                    if (wall.envelope.kind == 2) {
                        // crossing found - report it and stop
                        result.track = wall;
                        // startIndex gets the edge number and endIndex the distance along it.
                        result.startIndex = s;
                        result.endIndex = wall.envelope.value;
                        hit = 1;
                        break;
                    }
                    s++;
                }
            } else {
                hit = 0;
            }
            if (hit != 0) return;
        }
    }

    // --- geometry queries ---

    public final boolean canMove(int x, int y, Rect2 box) {
        // Callers treat true as a blocked point and read box.left and box.right as the edges to
        // push a body out to.
        return terrain.getTileBounds(x, y, box);
    }

}
