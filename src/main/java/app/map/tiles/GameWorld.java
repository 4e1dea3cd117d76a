/*
 * Builds one playable level from a LevelLoader, then steps, collides and draws it each frame. The
 * constructor turns the loader's parallel arrays into actor objects, pickup and hazard tables, the
 * player car and its camera, and leaves state at -1, so tick does nothing until state is set from
 * outside. tick runs the intro state machine in state 0 and the world simulation in states 1 and
 * 3, calling update for car contacts, pickups and zones only in state 1; reaching the goal
 * switches to state 3. Progress is shared through PlayerData statics, and level events go to the
 * ScriptRunner as byte codes. render draws the world back to front, then the HUD.
 */
package app.map.tiles;

import app.animation2.FrameTimer;
import app.animation2.HitEffectPool;
import app.animation2.LayoutConstants;
import app.animation2.LevelScreen;
import app.animation2.PhysicsConstants;
import app.animation2.PlayerData;
import app.animation2.PlayerInput;
import app.animation2.SparkPool;
import app.collision.Rect2;
import app.control.state.BehaviorSwitcher;
import app.control.state.CarController;
import app.control.state.CarRenderer;
import app.control.state.CarState;
import app.economy.ServiceBridge;
import app.economy.SoundBridge;
import app.font.Effects;
import app.font.FontTable;
import app.font.Screen;
import app.game.actor.ai.ActorState;
import app.game.actor.ai.CharacterRenderer;
import app.game.actor.ai.CombatActor;
import app.game.actor.ai.MeleeActor;
import app.game.actor.ai.MeleeAttack;
import app.game.actor.ai.MeleeContext;
import app.game.actor.ai.MoveController;
import app.game.actor.ai.MovementController;
import app.game.actor.ai.RideData;
import app.game.actor.ai.RideSession;
import app.game.actor.ai.RideState;
import app.game.actor.ai.SwarmActor;
import app.game.actor.ai.SwarmContext;
import app.game.actor.ai.SwarmShot;
import app.game.actor.ai.SwarmStateMachine;
import app.game.actor.ai.SweepActor;
import app.game.actor.ai.SweepAttack;
import app.game.actor.ai.SweepContext;
import app.game.actor.ai.TrackRenderer;
import app.game.actor.ai.TrackSession;
import app.game.actor.ai.Trajectory;
import app.game.logic.state.EvtaNex;
import app.game.logic.state.IntersectResult;
import app.game.logic.state.Intersector;
import app.game.logic.state.Vec2;
import c.a.a.a.d.KeyInput;
import app.map.tiles.effects.EffectLayer;
import app.map.tiles.model.MapData;
import app.map.tiles.model.ScenePack;
import app.map.tiles.model.SpriteGroup;
import app.map.tiles.model.TrackState;
import app.math.FixedPoint;
import app.movement.model.CollisionBuffers;
import app.movement.model.PlatformFlags;
import app.movement.model.SpriteFlags;
import app.movement.model.StreamBuffer;
import app.movement.model.TileCache;
import app.movement.model.TileFlags;
import app.movement.model.TileRef;

public final class GameWorld {
   /**
    * Scratch result that Intersector.intersect fills on each swept-box test in update.
    * isBelowGround reads it straight after, so no other test may run in between.
    */
   private IntersectResult engine;
   /**
    * Receives the byte event codes raised by update, tick and queueCommand. tick also calls its
    * update once per frame in states 0, 1 and 3.
    */
   public ScriptRunner commands;
   private EffectLayer effectPool;
   /**
    * Set by update when the car makes a non-top contact with an actor or is struck by a melee
    * shot. The life check in the same call reads it, and it is cleared before update returns.
    */
   private boolean blocked;
   /**
    * Set by update when the car overlaps an active trap, a firing spriteGroup member or a spike
    * strip. Like blocked, it costs one life and is cleared in the same call.
    */
   private boolean touched;
   /**
    * Set when the car overlaps a scenePack area. The life check treats it as ending the run,
    * whatever number of lives is left.
    */
   private boolean inKillZone;
   /**
    * Set on any top contact with an actor. After all contact passes, update changes the car's
    * vertical velocity and behavior mode once, however many top contacts there were.
    */
   private boolean hitFlag;
   /**
    * Most negative vertical correction found this frame. It starts at 0 and only smaller values
    * replace it, so the deepest overlap wins. update adds it, minus one unit, to the car's y and
    * then resets it to 0.
    */
   private int pushOffset;
   /**
    * Holds the raw level arrays. The constructor reads every table from it.
    */
   private LevelLoader mapData;
   /**
    * Tile map built from the loader. Its size bounds the camera, the track clamp and the
    * fall-below test, and its getCellBounds answers canMoveTo.
    */
   public TileLayer mapView;
   /**
    * Route tracks from the loader. findHit scans them in order and stops at the first crossing it
    * accepts; null entries are skipped.
    */
   private PathTrack[] lines;
   /**
    * Scenery entities, each with a behavior chosen in the constructor. tick releases them by
    * visibility, and render calls onMove on each one.
    */
   private ActorSlot[] entities;
   /**
    * Per-frame scratch array parallel to entities. tick sets entry k when a visible entity's
    * getSpeed link equals k, so every link value must be a valid index below entities.length.
    */
   private boolean[] entityBusy;
   /**
    * Start position used when PlayerData has no pending checkpoint.
    */
   private Vec2 spawnPoint;
   /**
    * Checkpoint bodies and their flag sprites. PlayerData.pendingSlot indexes bodies, and changed
    * stays true while the current flag's topFlags animation plays.
    */
   private CollisionBuffers collisionBuffers;
   /**
    * Goal marker. Its listener point is the bottom centre of the goal box that update tests and
    * render draws.
    */
   private HudLayout hud;
   /**
    * Collectible platforms. masks[i] is 0 until taken and 1 afterwards, and taking platform i sets
    * bit i of PlayerData.slotX.
    */
   private PlatformFlags platformFlags;
   /**
    * Coin table. masks[i] turns from 0 to 1 when collected, and every overlapping coin is taken in
    * the same frame.
    */
   private TileCache tileCache;
   /**
    * Lock table. masks[i] goes 0 (closed), 1 (opening animation), 2 (open). Opening one spends a
    * key counted in PlayerData.slotHits.
    */
   private TileFlags tileFlags;
   /**
    * Key table. A touched key sets its bit in PlayerData.slotY and adds one to
    * PlayerData.slotHits, which locks then spend.
    */
   private SpriteFlags spriteFlags;
   /**
    * Heart table. counts[i] becomes 1 once taken. limit is a 16.16 value eased each frame and
    * passed to the draw in whole units.
    */
   private StreamBuffer streamBuffer;
   /**
    * Zone markers. indices maps each body to a zone number, which update turns into a command
    * event while the car overlaps it.
    */
   private TileRef tileRefs;
   /**
    * Moving strips. Each stepX wraps between -amplitude and startX, with a fresh random speed at
    * each wrap.
    */
   private TrackSegments trackSegments;
   /**
    * Actor arrays, one entry per loader position. update tests them against the car. tick advances
    * only those that are active and inside viewRect, and render draws every active one.
    */
   private CombatActor[] combatActors;
   private RideSession[] rideSessions;
   private TrackSession[] trackSessions;
   private MeleeActor[] meleeActors;
   private SwarmActor[] swarmActors;
   private SweepActor[] sweepActors;
   /**
    * Areas whose overlap with the car ends the run. positions are top-left origins, and cols and
    * rows give the size in smallStepFixed cells.
    */
   private ScenePack scenePack;
   /**
    * Traps count a timer down while in view, then move by offsets until they return. Only traps
    * with timers[i] == 0 collide or draw.
    */
   private TrackState trackState;
   /**
    * Members cycle through states 0, 1, 2 and 3. The car entering sets 1, a timer moves it to 2,
    * where it extends and can hit, and 3 is a cooldown back to 0. activeCount tracks the members
    * in states 1 and 2.
    */
   private SpriteGroup spriteGroup;
   /**
    * Spike strips. directions[i] picks the box shape and the drawn effect, and lengths[i] the
    * length in tiles.
    */
   private MapData mapInfo;
   /**
    * Owns the car state, its behavior switcher and its renderer. carState.jumpsLeft is the life
    * count that update spends and hearts restore up to 3.
    */
   private CarController carController;
   /**
    * Camera tracking the car state. render subtracts its focus from world positions, so focus maps
    * to the screen origin.
    */
   private CameraFollower camera;
   /**
    * World rectangle around the camera view, widened by 150.0 on the left and right and by 100.0
    * above and below. tick uses it to decide which traps count down and which actors are advanced.
    */
   private Rect2 viewRect;
   /**
    * Drives the intro phase and the HUD overlay values that render reads. tick waits for phase 1
    * before play starts, and a non-zero transition halts the simulation.
    */
   private GameStateMachine stateMachine;
   /**
    * Queue of banners shown one at a time. addEntry queues a type, value and total, and tick moves
    * the head into current when nothing is showing.
    */
   private SlotDisplay slotDisplay;
   /**
    * Car box grown by 30.0 on each side. Only actors whose position lies inside it are given the
    * swept contact test.
    */
   private Rect2 cameraBounds;
   /**
    * -1 after construction, which tick ignores; 0 is the intro, 1 is play with collisions, and 3
    * follows the goal, when the world still animates but update no longer runs.
    */
   public int state;
   private int frameCounter;

   /**
    * Loads the named level and builds every runtime table from it. Order matters because later
    * steps read earlier ones: collisionBuffers must exist before the car start is chosen, and
    * platformFlags and tileFlags before updateCompletion.
    */
   public GameWorld(String levelName) {
      // EffectPool holds static arrays that tick and render read for bursts. It is initialised
      // before the world starts.
      EffectPool.init();
      this.engine = new IntersectResult();
      this.commands = new ScriptRunner();
      this.effectPool = new EffectLayer(30);
      this.blocked = false;
      this.touched = false;
      this.inKillZone = false;
      this.hitFlag = false;
      this.pushOffset = 0;
      this.mapData = new LevelLoader(levelName);
      this.mapView = new TileLayer(this.mapData.width, this.mapData.height, this.mapData.solid, this.mapData.tiles, this.mapData.layer);
      this.lines = this.mapData.routes;
      this.entities = this.mapData.actors;
      // One busy flag per entity. tick clears and refills them every frame.
      this.entityBusy = new boolean[this.entities.length];

      // Chooses each entity's behavior from its priority. Priority 1 and 2 pick a behavior
      // directly. Priority 0 picks RandomTileEffect when primaryEffect is set and SequenceEffect
      // otherwise. Each behavior receives the slot's config.
      for (int i = 0; i < this.entities.length; i++) {
         ActorSlot slot = this.entities[i];
         if (slot.priority != 0) {
            if (slot.priority == 1) {
               slot.behavior = new SpriteBehavior(slot.config);
            } else if (slot.priority == 2) {
               slot.behavior = new PassiveBehavior(slot.config);
            }
         } else if (slot.primaryEffect != null) {
            slot.behavior = new RandomTileEffect(slot.config);
         } else {
            slot.behavior = new SequenceEffect(slot.config);
         }
      }

      this.spawnPoint = this.mapData.spawn;
      this.collisionBuffers = new CollisionBuffers(this.mapData.spawnPoints);
      this.hud = new HudLayout(this.mapData.size);
      this.platformFlags = new PlatformFlags(this.mapData.ends, this);
      this.tileCache = new TileCache(this.mapData.triggers, this);
      this.tileFlags = new TileFlags(this.mapData.anchors);
      this.spriteFlags = new SpriteFlags(this.mapData.waypoints, this);
      this.streamBuffer = new StreamBuffer(this.mapData.doors, this);
      this.tileRefs = new TileRef(this.mapData.zones, this.mapData.spawnIds);
      // The strips are sized to the tile map's width and height.
      this.trackSegments = new TrackSegments(this.mapView.getWidth(), this.mapView.getHeight());

      // Each actor array mirrors a loader position array one to one, and each actor receives this
      // world and its position.
      Vec2[] sprites = this.mapData.sprites;
      this.combatActors = new CombatActor[sprites.length];
      for (int i = 0; i < this.combatActors.length; i++) {
         this.combatActors[i] = new CombatActor(this, sprites[i]);
      }

      Vec2[] items = this.mapData.items;
      this.rideSessions = new RideSession[items.length];
      for (int i = 0; i < this.rideSessions.length; i++) {
         this.rideSessions[i] = new RideSession(this, items[i]);
      }

      Vec2[] pickups = this.mapData.pickups;
      this.trackSessions = new TrackSession[pickups.length];
      for (int i = 0; i < this.trackSessions.length; i++) {
         this.trackSessions[i] = new TrackSession(this, pickups[i]);
      }

      Vec2[] markers = this.mapData.markers;
      // values and flags are read by the same index as markers, so they must be at least as long.
      int[] values = this.mapData.values;
      boolean[] flags = this.mapData.flags;
      this.meleeActors = new MeleeActor[markers.length];
      for (int i = 0; i < this.meleeActors.length; i++) {
         MeleeActor melee = new MeleeActor(this, markers[i]);
         this.meleeActors[i] = melee;
         MeleeContext context = melee.context;
         // The loader value becomes the trajectory's base speed, and a set flag starts the context
         // in phase 1.
         context.trajectory.baseSpeed = values[i];
         if (flags[i]) {
            context.phase = 1;
         }
      }

      Vec2[] ramps = this.mapData.ramps;
      Vec2[] exits = this.mapData.exits;
      int[] offsets = this.mapData.offsets;
      int[] ranges = this.mapData.ranges;
      this.swarmActors = new SwarmActor[ramps.length];
      for (int i = 0; i < this.swarmActors.length; i++) {
         SwarmActor swarm = new SwarmActor(this, ramps[i]);
         // exits, offsets and ranges are parallel to ramps. Each swarm takes an aim point, an
         // angle and a speed derived from its range.
         swarm.actor.aim = exits[i];
         swarm.actor.angle = offsets[i];
         // The speed is range * 64 / 33, truncated. A range of 33 gives 64, and a range of 100
         // gives 6400 / 33 = 193.
         swarm.actor.speed = (ranges[i] << 6) / 33;
         this.swarmActors[i] = swarm;
      }

      Vec2[] lights = this.mapData.lights;
      this.sweepActors = new SweepActor[lights.length];
      for (int i = 0; i < this.sweepActors.length; i++) {
         this.sweepActors[i] = new SweepActor(this, lights[i]);
      }

      // Each hazard table takes several parallel loader arrays. Their lengths must match the first
      // array, since update and tick iterate by that length.
      this.scenePack = new ScenePack(this.mapData.shops, this.mapData.ids, this.mapData.weights);
      this.trackState = new TrackState(this.mapData.enemies, this.mapData.sizes, this.mapData.rates, this.mapData.kinds);
      this.spriteGroup = new SpriteGroup(this.mapData.hazards, this.mapData.delays);
      this.mapInfo = new MapData(this.mapData.platforms, this.mapData.counts, this.mapData.phases);
      KeyInput.isHeld(64);
      // A pending checkpoint index of 0 or more restarts the car at that checkpoint body; -1
      // starts it at the level spawn. The index must be below collisionBuffers.bodies.length.
      if (PlayerData.pendingSlot >= 0) {
         byte slot = PlayerData.pendingSlot;
         Vec2 start = this.collisionBuffers.bodies[slot];
         this.carController = new CarController(this, start);
      } else {
         this.carController = new CarController(this, this.spawnPoint);
      }

      CarState carState = this.carController.carState;
      // The camera is bounded by the map origin and the tile map size.
      this.camera = new CameraFollower(carState, TileLayer.getOrigin(), this.mapView.getWidth(), this.mapView.getHeight());
      Vec2 focus = this.camera.focus;
      this.viewRect = new Rect2();
      // tick recomputes viewRect from the camera focus before first reading it, so these values
      // only hold until the first simulated frame.
      this.viewRect.left = (focus.vecX >> 16) - 9830400;
      this.viewRect.right = (focus.vecX >> 16) + (PhysicsConstants.halfWidth + 9830400);
      this.viewRect.top = (focus.vecY >> 16) - 6553600;
      this.viewRect.bottom = (focus.vecY >> 16) + (PhysicsConstants.halfHeight + 6553600);
      // Restored progress may already cover every platform or lock, so the completion flags are
      // refreshed before play.
      this.updateCompletion();
      this.stateMachine = new GameStateMachine(this.carController);
      this.slotDisplay = new SlotDisplay();
      CarState car = this.carController.carState;
      Vec2 position = car.position;
      Vec2 bounds = car.bounds;
      // The initial contact window uses the same formula update applies each frame: the car box,
      // whose position is its bottom centre, grown by 30.0 on every side.
      this.cameraBounds = new Rect2();
      this.cameraBounds.left = position.vecX - (bounds.vecX >> 1) - 1966080;
      this.cameraBounds.right = position.vecX + (bounds.vecX >> 1) + 1966080;
      this.cameraBounds.top = position.vecY - bounds.vecY - 1966080;
      this.cameraBounds.bottom = position.vecY + 1966080;
      // -1 matches no case in tick, so nothing advances until state is set from outside.
      this.state = -1;
      // Runs one follow step so the focus reflects the starting car before the first frame is
      // drawn.
      this.camera.follow();
      GameState2.init();
      this.frameCounter = 0;
   }

   /**
    * True when the last intersect reported a max point with negative y. update treats true as a
    * top contact, which changes the car's velocity or pushes it up, and false as a contact that
    * sets blocked and costs a life.
    */
   private static boolean isBelowGround(IntersectResult result) {
      return result.hasMax && result.maxPoint.vecY < 0;
   }

   /**
    * Resolves the car against the goal, actors, hazards and pickups for one frame, then applies
    * the life check and collects pickups. It does nothing once the car has no jumps left. The
    * contact passes only set flags and pushOffset, and their effects are applied afterwards in one
    * place.
    */
   private void update() {
      CarState car = this.carController.carState;
      if (car.hasJumpsLeft()) {
         // Boxes treat position as the bottom centre: left and right are x minus and plus half the
         // width, and top is y minus the height.
         Vec2 position = car.position;
         // car.velocity is read as the car's previous position. The earlier box is built from it
         // the same way as the current one, and the swept tests start from that box.
         Vec2 previous = car.velocity;
         Vec2 bounds = car.bounds;
         int stage = car.stage;
         // The contact window follows the car each frame.
         this.cameraBounds.left = position.vecX - (bounds.vecX >> 1) - 1966080;
         this.cameraBounds.right = position.vecX + (bounds.vecX >> 1) + 1966080;
         this.cameraBounds.top = position.vecY - bounds.vecY - 1966080;
         this.cameraBounds.bottom = position.vecY + 1966080;
         int left = position.vecX - (bounds.vecX >> 1);
         int top = position.vecY - bounds.vecY;
         int right = position.vecX + (bounds.vecX >> 1);
         int bottom = position.vecY;
         int prevLeft = previous.vecX - (bounds.vecX >> 1);
         int prevTop = previous.vecY - bounds.vecY;
         int prevRight = previous.vecX + (bounds.vecX >> 1);
         int prevBottom = previous.vecY;
         HudLayout goal = this.hud;
         // The goal box spans scaledWidth on either side of the listener point and budget above
         // it.
         int goalLeft = goal.listener.vecX - HudLayout.scaledWidth;
         int goalRight = goal.listener.vecX + HudLayout.scaledWidth;
         int goalTop = goal.listener.vecY - HudLayout.budget;
         int goalBottom = goal.listener.vecY;
         // Box overlap test with inclusive edges, the same as every check in this method, so boxes
         // that touch at an edge count as overlapping.
         if (right >= goalLeft && left <= goalRight && bottom >= goalTop && top <= goalBottom) {
            CarState current = this.carController.carState;
            boolean finished;
            // Only a car that is on a track counts as finishing. Otherwise the goal overlap is
            // ignored and the frame goes on.
            if (current.onTrack && current.hasJumpsLeft()) {
               // On finishing, state 3 stops further update calls, the behavior goes to mode 5,
               // sounds stop and event 15 is raised.
               this.state = 3;
               this.carController.switcher.setMode(5);
               ServiceBridge.stopAll();
               this.commands.onEvent((byte) 15);
               // The running level counters are copied into the per-level arrays at slotIndex.
               PlayerData.slotXs[PlayerData.slotIndex] = PlayerData.slotX;
               PlayerData.slotYs[PlayerData.slotIndex] = PlayerData.slotY;
               PlayerData.slotWidths[PlayerData.slotIndex] = PlayerData.slotWidth;
               PlayerData.slotProgresses[PlayerData.slotIndex] = PlayerData.slotProgress;
               PlayerData.slotHitCounts[PlayerData.slotIndex] = PlayerData.slotHits;
               PlayerData.slotScores[PlayerData.slotIndex] = PlayerData.slotScore;
               PlayerData.selectedSlot = -1;
               // Unlocks the next level only when the finished one was the newest unlocked level.
               // With slotIndex 4 and unlockedCount 4, the count becomes 5 and enabled is set.
               // With 11 and 11, the count becomes 12 and enabled is left unchanged.
               if (PlayerData.slotIndex == PlayerData.unlockedCount && ++PlayerData.unlockedCount < 12) {
                  PlayerData.enabled = true;
               }
               finished = true;
            } else {
               finished = false;
            }

            // Returning here skips contacts, the life check and pickups for the frame in which the
            // goal is reached.
            if (finished) {
               return;
            }
         }

         // Combat actors: only those with status 0 inside the contact window are tested. The actor
         // box sits at target, and dx, dy add the car's own displacement to the offset from the
         // actor's position to its target.
         for (int i = 0; i < this.combatActors.length; i++) {
            CombatActor actor = this.combatActors[i];
            ActorState actorState = actor.state;
            if (actorState.status == 0) {
               Vec2 actorPos = actorState.position;
               if (actorPos.vecX >= this.cameraBounds.left && actorPos.vecX <= this.cameraBounds.right && actorPos.vecY >= this.cameraBounds.top && actorPos.vecY <= this.cameraBounds.bottom) {
                  Vec2 target = actorState.target;
                  Vec2 size = actorState.bounds;
                  int dx = position.vecX - previous.vecX + (target.vecX - actorPos.vecX);
                  int dy = position.vecY - previous.vecY + (target.vecY - actorPos.vecY);
                  // Swept test of the car's previous box, moved by (dx, dy), against the actor
                  // box. On a hit, engine holds the contact details.
                  if (Intersector.intersect(target.vecX - (size.vecX >> 1), target.vecY - size.vecY, target.vecX + (size.vecX >> 1), target.vecY, prevLeft, prevTop, prevRight, prevBottom, dx, dy, this.engine)) {
                     // In stage 3 any contact calls beginAttack and sets no flag, so this actor
                     // costs no life.
                     if (stage == 3) {
                        actor.beginAttack();
                     } else if (isBelowGround(this.engine)) {
                        // On a top contact, stage 0 calls beginAttack. Other stages instead record
                        // how far the car must rise to rest on the actor's top.
                        if (stage == 0) {
                           actor.beginAttack();
                        } else {
                           // push is the actor's top minus the car's bottom. With actor y 100.0
                           // and height 20.0, the top is 80.0. A car bottom at 83.0 gives -3.0,
                           // which is later applied as -3.0 - 1.0, so the car ends at 79.0.
                           int push = actorPos.vecY - size.vecY - position.vecY;
                           if (push < this.pushOffset) {
                              this.pushOffset = push;
                           }
                        }
                        this.hitFlag = true;
                     } else {
                        this.blocked = true;
                     }
                  }
               }
            }
         }

         // Ride sessions follow the same contact rules as combat actors. The box sits at
         // nextPosition, and session.update runs on a stage 3 contact or a stage 0 top contact.
         for (int i = 0; i < this.rideSessions.length; i++) {
            RideSession session = this.rideSessions[i];
            RideState rideState = session.state;
            if (rideState.phase == 0) {
               Vec2 ridePos = rideState.position;
               if (ridePos.vecX >= this.cameraBounds.left && ridePos.vecX <= this.cameraBounds.right && ridePos.vecY >= this.cameraBounds.top && ridePos.vecY <= this.cameraBounds.bottom) {
                  Vec2 next = rideState.nextPosition;
                  Vec2 size = rideState.size;
                  int dx = position.vecX - previous.vecX + (next.vecX - ridePos.vecX);
                  int dy = position.vecY - previous.vecY + (next.vecY - ridePos.vecY);
                  if (Intersector.intersect(next.vecX - (size.vecX >> 1), next.vecY - size.vecY, next.vecX + (size.vecX >> 1), next.vecY, prevLeft, prevTop, prevRight, prevBottom, dx, dy, this.engine)) {
                     if (stage == 3) {
                        session.update();
                     } else if (isBelowGround(this.engine)) {
                        if (stage == 0) {
                           session.update();
                        } else {
                           int push = ridePos.vecY - size.vecY - position.vecY;
                           if (push < this.pushOffset) {
                              this.pushOffset = push;
                           }
                        }
                        this.hitFlag = true;
                     } else {
                        this.blocked = true;
                     }
                  }
               }
            }
         }

         // Track sessions differ. A stage 3 contact only sets the renderer animation to 2. Any
         // other contact sets blocked, even a top contact, which also records a push and sets
         // hitFlag.
         for (int i = 0; i < this.trackSessions.length; i++) {
            TrackSession session = this.trackSessions[i];
            RideData ride = session.ride;
            if (ride.phase == 0) {
               Vec2 ridePos = ride.position;
               if (ridePos.vecX >= this.cameraBounds.left && ridePos.vecX <= this.cameraBounds.right && ridePos.vecY >= this.cameraBounds.top && ridePos.vecY <= this.cameraBounds.bottom) {
                  Vec2 next = ride.nextPosition;
                  Vec2 size = ride.size;
                  int dx = position.vecX - previous.vecX + (next.vecX - ridePos.vecX);
                  int dy = position.vecY - previous.vecY + (next.vecY - ridePos.vecY);
                  if (Intersector.intersect(next.vecX - (size.vecX >> 1), next.vecY - size.vecY, next.vecX + (size.vecX >> 1), next.vecY, prevLeft, prevTop, prevRight, prevBottom, dx, dy, this.engine)) {
                     if (stage == 3) {
                        session.renderer.setAnimation(2);
                     } else {
                        if (isBelowGround(this.engine)) {
                           this.hitFlag = true;
                           int push = ridePos.vecY - size.vecY - position.vecY;
                           if (push < this.pushOffset) {
                              this.pushOffset = push;
                           }
                        }
                        this.blocked = true;
                     }
                  }
               }
            }
         }

         // Each melee actor first moves its launched shot, then has its body tested.
         for (int i = 0; i < this.meleeActors.length; i++) {
            MeleeActor melee = this.meleeActors[i];
            MeleeContext context = melee.context;
            Trajectory shot = context.trajectory;
            if (shot.isLaunched()) {
               switch (shot.state) {
                  // A shot in state 1 moves by its velocity in x each frame and counts duration
                  // down by frameRate. At 0 or less it returns to state 0.
                  case 1:
                     shot.position.vecX += shot.velocity;
                     shot.duration -= FrameTimer.frameRate;
                     if (shot.duration <= 0) {
                        shot.state = 0;
                     }
                     break;
                  default:
                     break;
               }

               Vec2 shotPos = shot.position;
               // The shot's box extends 2.0 on each side of its position.
               int shotLeft = shotPos.vecX - 131072;
               int shotTop = shotPos.vecY - 131072;
               int shotRight = shotPos.vecX + 131072;
               int shotBottom = 131072 + shotPos.vecY;
               boolean shotHit = true;
               if (right < shotLeft || left > shotRight || bottom < shotTop || top > shotBottom) {
                  shotHit = false;
               }

               // A shot that touches the car is spent (state 0) in every stage, but it only sets
               // blocked outside stage 3.
               if (shotHit) {
                  if (stage != 3) {
                     this.blocked = true;
                  }
                  shot.state = 0;
               }
            }

            // Melee body: the box sits at the current position with context.target as its size,
            // and dx, dy are the car's displacement alone.
            if (context.status == 0) {
               Vec2 meleePos = context.position;
               if (meleePos.vecX >= this.cameraBounds.left && meleePos.vecX <= this.cameraBounds.right && meleePos.vecY >= this.cameraBounds.top && meleePos.vecY <= this.cameraBounds.bottom) {
                  Vec2 size = context.target;
                  int dx = position.vecX - previous.vecX;
                  int dy = position.vecY - previous.vecY;
                  if (Intersector.intersect(meleePos.vecX - (size.vecX >> 1), meleePos.vecY - size.vecY, meleePos.vecX + (size.vecX >> 1), meleePos.vecY, prevLeft, prevTop, prevRight, prevBottom, dx, dy, this.engine)) {
                     if (stage == 3) {
                        melee.beginAttack();
                     } else if (isBelowGround(this.engine)) {
                        if (stage == 0) {
                           melee.beginAttack();
                        } else {
                           int push = meleePos.vecY - size.vecY - position.vecY;
                           if (push < this.pushOffset) {
                              this.pushOffset = push;
                           }
                        }
                        this.hitFlag = true;
                     } else {
                        this.blocked = true;
                     }
                  }
               }
            }
         }

         // Swarm actors: the box is centred on context.velocity in both directions, with
         // context.origin as its size, while the push still uses position minus the full height.
         for (int i = 0; i < this.swarmActors.length; i++) {
            SwarmActor swarm = this.swarmActors[i];
            SwarmContext context = swarm.actor;
            if (context.status == 0) {
               Vec2 swarmPos = context.position;
               if (swarmPos.vecX >= this.cameraBounds.left && swarmPos.vecX <= this.cameraBounds.right && swarmPos.vecY >= this.cameraBounds.top && swarmPos.vecY <= this.cameraBounds.bottom) {
                  Vec2 center = context.velocity;
                  Vec2 size = context.origin;
                  int dx = position.vecX - previous.vecX + (center.vecX - swarmPos.vecX);
                  int dy = position.vecY - previous.vecY + (center.vecY - swarmPos.vecY);
                  if (Intersector.intersect(center.vecX - (size.vecX >> 1), center.vecY - (size.vecY >> 1), center.vecX + (size.vecX >> 1), center.vecY + (size.vecY >> 1), prevLeft, prevTop, prevRight, prevBottom, dx, dy, this.engine)) {
                     if (stage == 3) {
                        swarm.beginAttack();
                     } else if (isBelowGround(this.engine)) {
                        if (stage == 0) {
                           swarm.beginAttack();
                        } else {
                           int push = swarmPos.vecY - size.vecY - position.vecY;
                           if (push < this.pushOffset) {
                              this.pushOffset = push;
                           }
                        }
                        this.hitFlag = true;
                     } else {
                        this.blocked = true;
                     }
                  }
               }
            }
         }

         // Sweep actors: an armored actor sets blocked even on a top contact, and otherwise stage
         // 0 calls beginAttack. Unlike the other actors, every top contact here records a push,
         // including in stage 0.
         for (int i = 0; i < this.sweepActors.length; i++) {
            SweepActor sweep = this.sweepActors[i];
            SweepContext context = sweep.sweep;
            if (context.status == 0) {
               Vec2 sweepPos = context.position;
               if (sweepPos.vecX >= this.cameraBounds.left && sweepPos.vecX <= this.cameraBounds.right && sweepPos.vecY >= this.cameraBounds.top && sweepPos.vecY <= this.cameraBounds.bottom) {
                  Vec2 size = context.target;
                  int dx = position.vecX - previous.vecX;
                  int dy = position.vecY - previous.vecY;
                  if (Intersector.intersect(sweepPos.vecX - (size.vecX >> 1), sweepPos.vecY - size.vecY, sweepPos.vecX + (size.vecX >> 1), sweepPos.vecY, prevLeft, prevTop, prevRight, prevBottom, dx, dy, this.engine)) {
                     if (stage == 3) {
                        sweep.beginAttack();
                     } else if (isBelowGround(this.engine)) {
                        if (context.armored) {
                           this.blocked = true;
                        } else if (stage == 0) {
                           sweep.beginAttack();
                        }
                        int push = sweepPos.vecY - size.vecY - position.vecY;
                        if (push < this.pushOffset) {
                           this.pushOffset = push;
                        }
                        this.hitFlag = true;
                     } else {
                        this.blocked = true;
                     }
                  }
               }
            }
         }

         // Kill areas start one smallStepFixed below their origin and extend cols and rows cells.
         // The first overlap ends the search.
         ScenePack pack = this.scenePack;
         boolean inPack = false;
         for (int i = 0; i < pack.positions.length; i++) {
            Vec2 origin = pack.positions[i];
            int packLeft = origin.vecX;
            int packRight = origin.vecX + pack.cols[i] * PhysicsConstants.smallStepFixed;
            int packTop = origin.vecY + PhysicsConstants.smallStepFixed;
            int packBottom = origin.vecY + pack.rows[i] * PhysicsConstants.smallStepFixed;
            if (right >= packLeft && left <= packRight && bottom >= packTop && top <= packBottom) {
               inPack = true;
               break;
            }
         }

         if (inPack) {
            this.inKillZone = true;
         }

         // Only traps with timers[i] == 0 can hit. The box extends 8.0 on each side of the origin
         // and is shifted down by the trap's current offset.
         TrackState traps = this.trackState;
         boolean trapHit = false;
         for (int i = 0; i < traps.positions.length; i++) {
            if (traps.timers[i] == 0) {
               Vec2 origin = traps.positions[i];
               int trapLeft = origin.vecX - 524288;
               int trapRight = origin.vecX + 524288;
               int trapTop = origin.vecY + traps.offsets[i] - 524288;
               int trapBottom = origin.vecY + traps.offsets[i] + 524288;
               if (right >= trapLeft && left <= trapRight && bottom >= trapTop && top <= trapBottom) {
                  trapHit = true;
                  break;
               }
            }
         }

         if (trapHit) {
            this.touched = true;
         }

         SpriteGroup group = this.spriteGroup;
         boolean groupHit = false;
         // Besides the hit test, this loop moves members between states 0 and 1 as the car enters
         // and leaves their box, which is 32.0 wide and limits[i] tall.
         for (int i = 0; i < group.positions.length; i++) {
            Vec2 origin = group.positions[i];
            int groupLeft = origin.vecX;
            int groupRight = origin.vecX + 2097152;
            int groupTop = origin.vecY;
            int groupBottom = origin.vecY + group.limits[i];
            int reach = origin.vecY + group.offsets[i];
            if (right >= groupLeft && left <= groupRight && bottom >= groupTop && top <= groupBottom) {
               // Entering an idle member arms it. A firing member hits only when the car's top is
               // above origin y plus its current offset.
               if (group.states[i] == 0) {
                  group.states[i] = 1;
                  group.activeCount++;
               } else if (group.states[i] == 2 && top < reach) {
                  groupHit = true;
                  break;
               }
            } else if (group.states[i] == 1) {
               group.states[i] = 0;
               group.timers[i] = 1000;
               group.sprites[i].setFrame(0);
               group.offsets[i] = 0;
               group.activeCount--;
            }
         }

         if (groupHit) {
            this.touched = true;
         }

         MapData spikes = this.mapInfo;
         boolean spikeHit = false;
         for (int i = 0; i < spikes.positions.length; i++) {
            Vec2 origin = spikes.positions[i];
            int spikeLeft = -1;
            int spikeRight = -1;
            int spikeTop = -1;
            int spikeBottom = -1;
            // Directions 0 and 2 span lengths[i] cells along x, inset by 1.0 at each end; 0 ends
            // at the origin's y, and 2 starts one cell above it and is markerSize tall. Directions
            // 1 and 3 share one box that spans along y, is also inset, and is markerSize wide.
            switch (spikes.directions[i]) {
               case 0:
                  spikeLeft = 65536 + origin.vecX;
                  spikeRight = PhysicsConstants.smallStepFixed * spikes.lengths[i] + spikeLeft - 65536;
                  spikeTop = origin.vecY - MapData.markerSize;
                  spikeBottom = origin.vecY;
                  break;
               case 1:
               case 3:
                  spikeLeft = origin.vecX;
                  spikeRight = MapData.markerSize + spikeLeft;
                  spikeTop = 65536 + (origin.vecY - PhysicsConstants.smallStepFixed);
                  spikeBottom = origin.vecY + PhysicsConstants.smallStepFixed * (spikes.lengths[i] - 1) - 65536;
                  break;
               case 2:
                  spikeLeft = 65536 + origin.vecX;
                  spikeRight = PhysicsConstants.smallStepFixed * spikes.lengths[i] + spikeLeft - 65536;
                  spikeTop = origin.vecY - PhysicsConstants.smallStepFixed;
                  spikeBottom = MapData.markerSize + spikeTop;
                  break;
               default:
                  break;
            }

            if (right >= spikeLeft && left <= spikeRight && bottom >= spikeTop && top <= spikeBottom) {
               spikeHit = true;
               break;
            }
         }

         if (spikeHit) {
            this.touched = true;
         }

         // Applied after every contact pass, so several top contacts in one frame still give one
         // velocity change and one mode switch.
         if (this.hitFlag) {
            CarController controller = this.carController;
            controller.carState.getClampedVelocity().vecY = controller.carState.getSpeedG();
            controller.switcher.setMode(3);
         }

         // inKillZone is fatal. When it is set, the inner block is skipped and control falls
         // through to the run-ending code below, whatever the remaining lives. A hit
         // from blocked or touched outside the pack costs one life while more than one remains.
         // Otherwise it also ends the run.
         lifeCheck: {
            if (!this.inKillZone) {
               if (!this.blocked && !this.touched || car.paused) {
                  break lifeCheck;
               }

               // Losing a life with more than one left: markPressed gets the new count, the car's
               // velocity is zeroed, and a timed sequence is queued for the switcher, which tick
               // plays back.
               int lives = car.jumpsLeft;
               if (lives > 1) {
                  this.stateMachine.markPressed(lives - 1);
                  lives--;
                  car.jumpsLeft = lives;
                  CarController controller = this.carController;
                  Vec2 velocity = controller.carState.getClampedVelocity();
                  velocity.vecX = 0;
                  velocity.vecY = 0;
                  // Queue read by tick: 4 pauses the car, which also makes the check above skip
                  // further hits. In a non-zero stage, 0 asks for stage 0 and 1 waits out 300,
                  // reduced by frameRate each frame. In stage 0, 3 plays action 8 and waits for
                  // it. Two rounds of 6 followed by a wait of 1000 come next, then 5 unpauses and
                  // 7 clears the state that 6 set.
                  controller.switcher.enqueue(4, 0);
                  if (controller.carState.stage != 0) {
                     controller.switcher.enqueue(0, 0);
                     controller.switcher.enqueue(1, 300);
                  } else {
                     controller.switcher.enqueue(3, 8);
                  }
                  controller.switcher.enqueue(6, 120);
                  controller.switcher.enqueue(1, 1000);
                  controller.switcher.enqueue(6, 60);
                  controller.switcher.enqueue(1, 1000);
                  controller.switcher.enqueue(5, 0);
                  controller.switcher.enqueue(7, 0);
                  break lifeCheck;
               }
            }

            // Ending the run: event 21 is raised, lives go to 0, the controller resets and
            // PlayerData.count drops by one. With no lives left, render draws the car after the
            // hazards instead of before.
            this.commands.onEvent((byte) 21);
            this.stateMachine.markPressed(0);
            car.jumpsLeft = 0;
            this.carController.reset();
            PlayerData.count--;
         }

         // Cleared on every frame that gets past the goal check, whatever the outcome above.
         this.inKillZone = false;
         this.hitFlag = false;
         this.touched = false;
         this.blocked = false;
         // Checkpoints, pickups and zones are only processed while the car still has jumps left
         // after the life check.
         if (car.hasJumpsLeft()) {
            CollisionBuffers checkpoints = this.collisionBuffers;
            int reached;
            search: {
               // Only checkpoints after the pending one are searched, so progress only moves
               // forward and the current checkpoint never retriggers. With pendingSlot -1 every
               // checkpoint is a candidate, and the first overlapping one in index order wins,
               // even if that skips others. When the last checkpoint is pending, the search is
               // skipped.
               if (PlayerData.pendingSlot < checkpoints.bodies.length - 1) {
                  for (reached = 0; reached < checkpoints.bodies.length; reached++) {
                     if (reached > PlayerData.pendingSlot) {
                        Vec2 point = checkpoints.bodies[reached];
                        // The checkpoint box extends 16.0 on each side of the point and 80.0 above
                        // it.
                        int pointLeft = point.vecX - 1048576;
                        int pointRight = point.vecX + 1048576;
                        int pointTop = point.vecY - 5242880;
                        int pointBottom = point.vecY;
                        if (right >= pointLeft && left <= pointRight && bottom >= pointTop && top <= pointBottom) {
                           // Restarts the topFlags animation. tick plays it while changed is true,
                           // and render draws it on the pending checkpoint.
                           checkpoints.topFlags.setFrame(0);
                           checkpoints.changed = true;
                           break search;
                        }
                     }
                  }
               }
               reached = -1;
            }

            if (reached >= 0) {
               // Reaching a checkpoint copies the running counters into the saved fields and
               // raises event 14.
               PlayerData.pendingSlot = (byte) reached;
               PlayerData.savedX = PlayerData.slotX;
               PlayerData.savedY = PlayerData.slotY;
               PlayerData.savedWidth = PlayerData.slotWidth;
               PlayerData.savedProgress = PlayerData.slotProgress;
               PlayerData.savedHits = PlayerData.slotHits;
               PlayerData.savedScore = PlayerData.slotScore;
               this.commands.onEvent((byte) 14);
            }

            PlatformFlags platforms = this.platformFlags;
            int platform = 0;
            int platformCount = platforms.bodies.length;
            // At most one platform is taken per frame: the first uncollected one whose 8.0 box
            // overlaps the car.
            while (true) {
               if (platform >= platformCount) {
                  platform = -1;
                  break;
               }
               if (platforms.masks[platform] == 0) {
                  Vec2 point = platforms.bodies[platform];
                  int pointLeft = point.vecX - 524288;
                  int pointRight = point.vecX + 524288;
                  int pointTop = point.vecY - 524288;
                  int pointBottom = point.vecY + 524288;
                  if (right >= pointLeft && left <= pointRight && bottom >= pointTop && top <= pointBottom) {
                     platforms.masks[platform] = 1;
                     EffectPool.spawn(1, point);
                     break;
                  }
               }
               platform++;
            }

            if (platform >= 0) {
               // Each platform owns bit platform of slotX. Taking platform 3 when slotX is 0b0001
               // gives 0b1001. The result is cast back to a short, so only 16 bits are kept.
               PlayerData.slotX = (short) (1 << platform | PlayerData.slotX);
               PlayerData.slotProgress++;
               // The banner shows the new progress against this level's total from platformTotals.
               this.slotDisplay.addEntry(0, PlayerData.slotProgress, PhysicsConstants.platformTotals[PlayerData.slotIndex]);
               this.updateCompletion();
               // Event 22 fires when both completion flags are set after this pickup.
               if (PlayerData.isNew && PlayerData.isComplete) {
                  this.commands.onEvent((byte) 22);
               }
            }

            TileCache coins = this.tileCache;
            int coinCount = coins.bodies.length;
            int collected = 0;
            // Unlike the other pickups, every overlapping coin is taken in the same frame, each
            // with its own effect. The boxes extend 7.0 on each side.
            for (int i = 0; i < coinCount; i++) {
               if (coins.masks[i] == 0) {
                  Vec2 point = coins.bodies[i];
                  int pointLeft = point.vecX - 458752;
                  int pointRight = point.vecX + 458752;
                  int pointTop = point.vecY - 458752;
                  int pointBottom = point.vecY + 458752;
                  if (right >= pointLeft && left <= pointRight && bottom >= pointTop && top <= pointBottom) {
                     coins.masks[i] = 1;
                     coins.level.addEffect(2, point.vecX, point.vecY, 0, 0);
                     collected++;
                  }
               }
            }

            if (collected > 0) {
               // The sum is cast to byte, so the total wraps past 127.
               PlayerData.coins = (byte) (collected + PlayerData.coins);
            }

            SpriteFlags keys = this.spriteFlags;
            int key = 0;
            // At most one key per frame, tested with an 8.0 box. Its bit goes into slotY, and
            // slotHits counts the keys held.
            while (true) {
               if (key >= keys.bodies.length) {
                  key = -1;
                  break;
               }
               if (keys.masks[key] == 0) {
                  Vec2 point = keys.bodies[key];
                  int pointLeft = point.vecX - 524288;
                  int pointRight = point.vecX + 524288;
                  int pointTop = point.vecY - 524288;
                  int pointBottom = point.vecY + 524288;
                  if (right >= pointLeft && left <= pointRight && bottom >= pointTop && top <= pointBottom) {
                     keys.masks[key] = 1;
                     keys.level.addEffect(2, point.vecX, point.vecY, 0, 0);
                     break;
                  }
               }
               key++;
            }

            if (key >= 0) {
               PlayerData.slotY |= 1 << key;
               PlayerData.slotHits++;
            }

            TileFlags locks = this.tileFlags;
            int lock = 0;
            // Finds the first closed lock whose box overlaps the car, even when no key is held.
            // The box extends 13.0 on each side of the point and 24.0 above it.
            while (true) {
               if (lock >= locks.bodies.length) {
                  lock = -1;
                  break;
               }
               if (locks.masks[lock] == 0) {
                  Vec2 point = locks.bodies[lock];
                  int pointLeft = point.vecX - 851968;
                  int pointRight = point.vecX + 851968;
                  int pointTop = point.vecY - 1572864;
                  int pointBottom = point.vecY;
                  if (right >= pointLeft && left <= pointRight && bottom >= pointTop && top <= pointBottom) {
                     break;
                  }
               }
               lock++;
            }

            // Opening needs a held key. One key is spent, the lock goes to mask 1 so tick plays
            // rightFlags, its bit is set in slotWidth and slotScore rises. Without a key the lock
            // stays closed and is found again on the next frame.
            if (lock >= 0 && PlayerData.slotHits > 0) {
               PlayerData.slotHits--;
               TileFlags opened = this.tileFlags;
               opened.rightFlags.setFrame(0);
               opened.masks[lock] = 1;
               PlayerData.slotWidth = (byte) (1 << lock | PlayerData.slotWidth);
               PlayerData.slotScore++;
               this.slotDisplay.addEntry(1, PlayerData.slotScore, PhysicsConstants.tileFlagTotals[PlayerData.slotIndex]);
               this.updateCompletion();
               // Event 22 fires when this opening completes both level flags, event 13 otherwise.
               if (PlayerData.isNew && PlayerData.isComplete) {
                  this.commands.onEvent((byte) 22);
               } else {
                  this.commands.onEvent((byte) 13);
               }
            }

            StreamBuffer hearts = this.streamBuffer;
            int heart = 0;
            // Finds the first untaken heart whose 8.0 box overlaps the car.
            while (true) {
               if (heart >= hearts.bodies.length) {
                  heart = -1;
                  break;
               }
               if (hearts.counts[heart] == 0) {
                  Vec2 point = hearts.bodies[heart];
                  int pointLeft = point.vecX - 524288;
                  int pointRight = point.vecX + 524288;
                  int pointTop = point.vecY - 524288;
                  int pointBottom = point.vecY + 524288;
                  if (right >= pointLeft && left <= pointRight && bottom >= pointTop && top <= pointBottom) {
                     break;
                  }
               }
               heart++;
            }

            if (heart >= 0) {
               int lives = car.jumpsLeft;
               // A heart is taken only below the cap of 3 lives. At full lives it stays in place
               // for later.
               if (lives < 3) {
                  lives++;
                  car.jumpsLeft = lives;
                  StreamBuffer taken = this.streamBuffer;
                  Vec2 point = taken.bodies[heart];
                  taken.counts[heart] = 1;
                  EffectPool.spawn(0, point);
               }
            }

            // The deepest push found above lifts the car, plus one extra unit (65536) so it ends
            // clear of the surface. It is applied here, after the life check, only while the car
            // still has jumps.
            if (this.pushOffset != 0) {
               position.vecY += this.pushOffset - 65536;
               this.pushOffset = 0;
            }

            // Finds the first zone whose 16.0 box overlaps the car, and its index maps to an event
            // code. The event is raised again on every frame the car stays inside.
            TileRef zones = this.tileRefs;
            int zone;
            int index = 0;
            while (true) {
               if (index >= zones.bodies.length) {
                  zone = -1;
                  break;
               }
               Vec2 point = zones.bodies[index];
               int pointLeft = point.vecX - 1048576;
               int pointRight = point.vecX + 1048576;
               int pointTop = point.vecY - 1048576;
               int pointBottom = point.vecY + 1048576;
               if (right >= pointLeft && left <= pointRight && bottom >= pointTop && top <= pointBottom) {
                  zone = zones.indices[index];
                  break;
               }
               index++;
            }

            if (zone >= 0) {
               // Zones 0 and 1 raise events 1 and 2. Zone 2 raises 4 below full lives and 3 at
               // full lives. Zones 3 to 10 raise their number plus 2, and other zone numbers raise
               // nothing.
               switch (zone) {
                  case 0:
                     this.commands.onEvent((byte) 1);
                     break;
                  case 1:
                     this.commands.onEvent((byte) 2);
                     break;
                  case 2:
                     if (this.carController.carState.jumpsLeft < 3) {
                        this.commands.onEvent((byte) 4);
                     } else {
                        this.commands.onEvent((byte) 3);
                     }
                     break;
                  case 3:
                     this.commands.onEvent((byte) 5);
                     break;
                  case 4:
                     this.commands.onEvent((byte) 6);
                     break;
                  case 5:
                     this.commands.onEvent((byte) 7);
                     break;
                  case 6:
                     this.commands.onEvent((byte) 8);
                     break;
                  case 7:
                     this.commands.onEvent((byte) 9);
                     break;
                  case 8:
                     this.commands.onEvent((byte) 10);
                     break;
                  case 9:
                     this.commands.onEvent((byte) 11);
                     break;
                  case 10:
                     this.commands.onEvent((byte) 12);
                     break;
                  default:
                     break;
               }
            }
         }
      }
   }

   /**
    * Sets isComplete once every platform is collected and isNew once every lock is opened. Both
    * tests use equality, and this method only sets the flags, never clears them.
    */
   private void updateCompletion() {
      if (PlayerData.slotProgress == this.platformFlags.bodies.length) {
         PlayerData.isComplete = true;
      }

      if (PlayerData.slotScore == this.tileFlags.bodies.length) {
         PlayerData.isNew = true;
      }
   }

   /**
    * Returns the map origin from TileLayer. tick uses it as the smallest x the car's left edge may
    * reach on a track.
    */
   public final int getMapWidth() {
      return TileLayer.getOrigin();
   }

   /**
    * Advances one frame. State 0 waits on the intro. States 1 and 3 run the world when no level
    * screen or transition is active, and advance bursts, the state machine and banners on every
    * frame. Other states do nothing.
    */
   public final void tick() {
      switch (this.state) {
         case 0:
            // The intro state machine only advances while no level screen is up. Reaching phase 1
            // starts play on the next tick.
            if (!LevelScreen.isActive()) {
               this.stateMachine.update();
               if (this.stateMachine.phase == 1) {
                  this.state = 1;
               }
            }
            this.commands.update();
            break;
         case 1:
         case 3: {
            // The world is frozen while a level screen is shown or a transition runs. Bursts, the
            // state machine and banners below still advance.
            if (!LevelScreen.isActive() && this.stateMachine.transition == 0) {
               GameState2.tick();
               // In state 3 the camera stops following, so the view stays where the goal was
               // reached.
               if (this.state == 1) {
                  this.camera.follow();
               }

               Vec2 focus = this.camera.focus;
               // viewRect covers the screen plus 150.0 on the left and right and 100.0 above and
               // below, in world units.
               this.viewRect.left = focus.vecX - 9830400;
               this.viewRect.right = focus.vecX + PhysicsConstants.screenWidthFixed + 9830400;
               this.viewRect.top = focus.vecY - 6553600;
               this.viewRect.bottom = focus.vecY + PhysicsConstants.screenHeightFixed + 6553600;
               SparkPool.update();
               HitEffectPool.update(focus.vecX, focus.vecY);
               // Entities are released in three passes: clear the busy flags, mark the links of
               // entities whose route box is in view, then release every entity linked to a marked
               // index.
               int count = this.entities.length;
               for (int i = 0; i < count; i++) {
                  this.entityBusy[i] = false;
               }

               for (int i = 0; i < count; i++) {
                  int link = this.entities[i].getSpeed();
                  ActorSlot slot = this.entities[i];
                  Rect2 view = this.viewRect;
                  PathTrack route = slot.config.route;
                  // The route box uses only the route's point 1 and its last point. minY and maxY
                  // are the smaller and larger of their y values, and x runs from point 1 to the
                  // last point.
                  int maxY = route.yPositions[1];
                  int lastY = route.yPositions[route.count - 1];
                  int minY = maxY < lastY ? maxY : lastY;
                  if (maxY <= lastY) {
                     maxY = lastY;
                  }

                  int firstX = route.xPositions[1];
                  if (route.xPositions[route.count - 1] >= view.left && firstX <= view.right && maxY >= view.top && minY <= view.bottom) {
                     // Link 0 releases the entity itself. Any other link marks that index, so all
                     // entities sharing the link are released together once any one of them is in
                     // view.
                     if (link == 0) {
                        this.entities[i].release();
                     } else {
                        this.entityBusy[link] = true;
                     }
                  }
               }

               for (int i = 0; i < count; i++) {
                  if (this.entityBusy[i]) {
                     for (int j = 0; j < count; j++) {
                        if (i == this.entities[j].getSpeed()) {
                           this.entities[j].release();
                        }
                     }
                  }
               }

               CarController controller = this.carController;
               BehaviorSwitcher switcher = controller.switcher;
               Vec2 carPos = switcher.car.position;
               Vec2 carVelocity = switcher.car.getClampedVelocity();
               Vec2 carBounds = switcher.car.bounds;
               GameWorld carWorld = switcher.car.world;
               // Car step: apply the impulse, then run the switcher's event queue, the behavior
               // tick and track following, in that order.
               switcher.car.applyImpulse(carPos);
               // Half width before any stage event this frame. If an event resizes the car, margin
               // below becomes the old half width minus the new one: from stage 0 (width 10.0) to
               // stage 3 (width 16.0), that is 5.0 - 8.0 = -3.0.
               int halfWidth = carBounds.vecX >> 1;
               // With no event in progress, events are popped in order until one must wait or the
               // queue is empty, so instant events chain within one frame.
               if (switcher.lastEvent == -1) {
                  boolean waiting = false;
                  while (switcher.count > 0 && !waiting) {
                     switcher.lastEvent = switcher.eventKinds[0];
                     switcher.eventIndex = switcher.eventValues[0];
                     switcher.count--;
                     // Shifts the queue left by one over its first 32 slots, so the head is always
                     // at index 0.
                     for (int j = 0; j < 31; j++) {
                        switcher.eventKinds[j] = switcher.eventKinds[j + 1];
                        switcher.eventValues[j] = switcher.eventValues[j + 1];
                     }

                     switch (switcher.lastEvent) {
                        case 0: {
                           Vec2 stagePos = switcher.car.position;
                           GameWorld stageWorld = switcher.car.world;
                           int clearance = 0;
                           // The clearance equals the height the new stage will use: 31.0 for
                           // stages 0, 2 and 3, and 15.0 for stage 1.
                           switch (switcher.eventIndex) {
                              case 0:
                                 clearance = 2031616;
                                 break;
                              case 1:
                                 clearance = 983040;
                                 break;
                              case 2:
                                 clearance = 2031616;
                                 break;
                              case 3:
                                 clearance = 2031616;
                                 break;
                              default:
                                 break;
                           }

                           // canMoveTo returns true when that point lies in a solid cell, so the
                           // stage only changes when the space above the car at the new height is
                           // free. When that space is blocked, the stage stays as it was, but the
                           // behavior is still reset.
                           if (!stageWorld.canMoveTo(stagePos.vecX, stagePos.vecY - clearance, switcher.scratch)) {
                              CarState carState = switcher.car;
                              carState.stage = switcher.eventIndex;
                              // Each stage loads a full set of handling values and bounds. Stages
                              // 1 to 3 also queue command 18, 19 or 20.
                              switch (carState.stage) {
                                 case 0:
                                    carState.grip = 23000;
                                    carState.maxVelocity = 220840;
                                    carState.drag = 163000;
                                    carState.lift = 40000;
                                    carState.bounce = 13000;
                                    carState.steerScale = 64000;
                                    carState.offsetY = -360000;
                                    carState.frames = 266;
                                    carState.unitScale = 65536;
                                    carState.bounds.set(655360, 2031616);
                                    break;
                                 case 1:
                                    carState.grip = 23000;
                                    carState.maxVelocity = 380144;
                                    carState.drag = 200000;
                                    carState.lift = 35000;
                                    carState.bounce = 13000;
                                    carState.steerScale = 64000;
                                    carState.offsetY = -232144;
                                    carState.frames = 133;
                                    carState.unitScale = 65536;
                                    carState.bounds.set(786432, 983040);
                                    carState.world.queueCommand((byte) 18);
                                    break;
                                 case 2:
                                    carState.grip = 23000;
                                    carState.maxVelocity = 133840;
                                    carState.drag = 100000;
                                    carState.lift = 15000;
                                    carState.bounce = 13000;
                                    carState.steerScale = 64000;
                                    carState.offsetY = -524288;
                                    carState.frames = 266;
                                    carState.unitScale = 65536;
                                    carState.bounds.set(393216, 2031616);
                                    carState.world.queueCommand((byte) 19);
                                    break;
                                 case 3:
                                    carState.grip = 5000;
                                    carState.maxVelocity = 130304;
                                    carState.drag = 95000;
                                    carState.lift = 10000;
                                    carState.bounce = 3000;
                                    carState.steerScale = 64500;
                                    carState.offsetY = -200000;
                                    carState.frames = 100;
                                    carState.unitScale = 65536;
                                    carState.bounds.set(1048576, 2031616);
                                    carState.world.queueCommand((byte) 20);
                                    break;
                                 default:
                                    break;
                              }

                              // Speed is clamped to the new stage's limit, so a slower stage does
                              // not keep excess speed. A speed of 300000 entering stage 3 becomes
                              // 130304.
                              carState.speed.vecX = EvtaNex.clamp(carState.speed.vecX, -carState.maxVelocity, carState.maxVelocity);
                              // The renderer restarts its cooldown, tracks from the current
                              // position and switches to the state for the new stage.
                              CarRenderer view = switcher.view;
                              int newStage = switcher.eventIndex;
                              view.cooldown.setFrame(0);
                              view.tracking = true;
                              view.lastPosition.copyFrom(view.owner.position);
                              switch (newStage) {
                                 case 0:
                                    view.currentState = view.slideState;
                                    break;
                                 case 1:
                                    view.currentState = view.driveState;
                                    break;
                                 case 2:
                                    view.currentState = view.cruiseState;
                                    break;
                                 case 3:
                                    view.currentState = view.timerState;
                                    break;
                                 default:
                                    break;
                              }
                              view.currentState.reset();
                           }

                           switcher.currentBehavior.reset();
                           switcher.lastEvent = -1;
                           continue;
                        }
                        // Event 1 is a wait. It stays as lastEvent, and the else branch counts
                        // eventIndex down by frameRate each frame.
                        case 1:
                           waiting = true;
                           continue;
                        // Events 2 and 3 start an action, then wait until the view reaches the
                        // counter it reports. Event 3 also resets the behavior when the wait ends.
                        case 2:
                           switcher.view.setAction(switcher.eventIndex, true);
                           switcher.eventIndex = switcher.view.currentState.getCounter();
                           waiting = true;
                           continue;
                        case 3:
                           switcher.view.setAction(switcher.eventIndex, true);
                           switcher.eventIndex = switcher.view.currentState.getCounter();
                           waiting = true;
                           continue;
                        // Events 4 and 5 pause and unpause the car. A paused car takes no damage
                        // in the life check, though a kill area still ends the run.
                        case 4:
                           switcher.car.paused = true;
                           switcher.lastEvent = -1;
                           continue;
                        case 5:
                           switcher.car.paused = false;
                           switcher.lastEvent = -1;
                           continue;
                        case 6:
                           switcher.view.setState(true, switcher.eventIndex);
                           switcher.lastEvent = -1;
                           continue;
                        case 7:
                           switcher.view.setState(false, 0);
                           switcher.lastEvent = -1;
                           continue;
                        default:
                           continue;
                     }
                  }
               } else {
                  // Continues the event in progress. Clearing lastEvent lets the next tick pop
                  // further events.
                  switch (switcher.lastEvent) {
                     case 1:
                        switcher.eventIndex -= FrameTimer.frameRate;
                        if (switcher.eventIndex <= 0) {
                           switcher.lastEvent = -1;
                        }
                        break;
                     case 2:
                        if (switcher.view.isAtLeast(switcher.eventIndex)) {
                           switcher.lastEvent = -1;
                        }
                        break;
                     case 3:
                        if (switcher.view.isAtLeast(switcher.eventIndex)) {
                           switcher.currentBehavior.reset();
                           switcher.lastEvent = -1;
                        }
                        break;
                     default:
                        break;
                  }
               }

               switcher.currentBehavior.tick();
               // Track following: along is the offset within the current segment after adding the
               // x velocity. Segment 0 and the last segment are end caps half the car width long,
               // and middle segments use valueAt as their length.
               if (switcher.car.onTrack) {
                  PathTrack track = switcher.car.track;
                  if (!track.visible) {
                     switcher.setMode(3);
                  } else {
                     int segment = switcher.car.segmentIndex;
                     int offset = switcher.car.segmentOffset;
                     int halfSize = carBounds.vecX >> 1;
                     int along = offset + carVelocity.vecX;
                     int margin = halfWidth - halfSize;
                     // On the first cap, a negative along means the car has left the start of the
                     // track, so mode 3 takes it off. Past the cap, it moves into segment 1.
                     if (segment == 0) {
                        along -= margin;
                        if (along < 0) {
                           switcher.setMode(3);
                        } else if (along <= halfSize) {
                           switcher.car.setSegmentPosition(segment, along);
                        } else {
                           segment++;
                           along -= halfSize;
                           switcher.car.setSegmentPosition(segment, along);
                        }
                     } else if (segment == track.count - 1) {
                        along += margin;
                        if (along >= 0) {
                           if (along > halfSize) {
                              switcher.setMode(3);
                           } else {
                              switcher.car.setSegmentPosition(segment, along);
                           }
                        } else {
                           segment--;
                           along += track.valueAt(segment);
                           switcher.car.setSegmentPosition(segment, along);
                        }
                     } else if (along < 0) {
                        if (--segment == 0) {
                           along += halfSize;
                        } else {
                           along += track.valueAt(segment);
                        }
                        switcher.car.setSegmentPosition(segment, along);
                     } else {
                        if (along > track.valueAt(segment)) {
                           segment++;
                           along -= track.valueAt(segment - 1);
                        }
                        switcher.car.setSegmentPosition(segment, along);
                     }

                     // pointAt turns segment and along back into a world position written into
                     // carPos.
                     track.pointAt(segment, along, carBounds.vecX >> 1, carPos);
                     boolean leftHit = false;
                     boolean rightHit = false;
                     int leftEdge = carPos.vecX - (carBounds.vecX >> 1);
                     // Wall checks test the left edge at half height, then the top-left corner if
                     // that was clear. A hit moves along so that the left edge sits on the cell's
                     // right side, and stops horizontal speed. The right side mirrors this.
                     if (carWorld.canMoveTo(leftEdge, carPos.vecY - (carBounds.vecY >> 1), switcher.scratch)) {
                        along = switcher.scratch.right - leftEdge + along;
                        switcher.car.setSegmentPosition(segment, along);
                        track.pointAt(segment, along, carBounds.vecX >> 1, carPos);
                        carVelocity.vecX = 0;
                        leftHit = true;
                     }

                     if (!leftHit) {
                        int topLeftEdge = carPos.vecX - (carBounds.vecX >> 1);
                        if (carWorld.canMoveTo(topLeftEdge, carPos.vecY - carBounds.vecY, switcher.scratch)) {
                           along += switcher.scratch.right - topLeftEdge;
                           switcher.car.setSegmentPosition(segment, along);
                           track.pointAt(segment, along, carBounds.vecX >> 1, carPos);
                           carVelocity.vecX = 0;
                        }
                     }

                     int rightEdge = carPos.vecX + (carBounds.vecX >> 1);
                     if (carWorld.canMoveTo(rightEdge, carPos.vecY - (carBounds.vecY >> 1), switcher.scratch)) {
                        along -= rightEdge - switcher.scratch.left;
                        switcher.car.setSegmentPosition(segment, along);
                        track.pointAt(segment, along, carBounds.vecX >> 1, carPos);
                        carVelocity.vecX = 0;
                        rightHit = true;
                     }

                     if (!rightHit) {
                        int topRightEdge = carPos.vecX + (carBounds.vecX >> 1);
                        if (carWorld.canMoveTo(topRightEdge, carPos.vecY - carBounds.vecY, switcher.scratch)) {
                           along -= topRightEdge - switcher.scratch.left;
                           switcher.car.setSegmentPosition(segment, along);
                           track.pointAt(segment, along, carBounds.vecX >> 1, carPos);
                           carVelocity.vecX = 0;
                        }
                     }

                     // Finally the car is kept between the map origin and the tile map width. The
                     // right clamp adjusts the position without storing the changed along.
                     int minX = carWorld.getMapWidth();
                     int maxX = carWorld.mapView.getWidth();
                     int carLeft = carPos.vecX - (carBounds.vecX >> 1);
                     if (carLeft < minX) {
                        along += minX - carLeft;
                        switcher.car.setSegmentPosition(segment, along);
                        track.pointAt(segment, along, carBounds.vecX >> 1, carPos);
                        carVelocity.vecX = 0;
                     }

                     int carRight = carPos.vecX + (carBounds.vecX >> 1);
                     if (carRight > maxX) {
                        int clamped = along - (carRight - maxX);
                        switcher.car.setSegmentPosition(segment, clamped);
                        track.pointAt(segment, clamped, carBounds.vecX >> 1, carPos);
                        carVelocity.vecX = 0;
                     }
                  }
               }

               // Falling below the map costs a life.
               if (switcher.mode != 4 && carPos.vecY - carBounds.vecY > carWorld.mapView.getHeight()) {
                  // The mode 4 guard means the penalty applies once. The box's top must be below
                  // the map height for it to trigger.
                  switcher.setMode(4);
                  switcher.car.jumpsLeft = 0;
                  PlayerData.count--;
                  carWorld.queueCommand((byte) 21);
               }

               CarRenderer carView = controller.renderer;
               // The renderer's tracking cooldown and flash toggle run on frameRate. flashOn flips
               // each time flashTimer runs out, and the timer reloads from lastAction.
               if (carView.tracking) {
                  carView.cooldown.advance(FrameTimer.frameRate);
                  if (carView.cooldown.isFinished()) {
                     carView.tracking = false;
                  }
               }

               if (carView.flashing) {
                  carView.flashTimer -= FrameTimer.frameRate;
                  if (carView.flashTimer <= 0) {
                     carView.flashOn = !carView.flashOn;
                     carView.flashTimer = carView.lastAction;
                  }
               }

               carView.currentState.tick();
               ScenePack pack = this.scenePack;
               // Edge sprites advance at half speed, since 32768 is 0.5 in 16.16.
               int step = FixedPoint.fixedMul(32768, FrameTimer.frameRate);
               for (int i = 0; i < pack.edgeSprites.length; i++) {
                  pack.edgeSprites[i].advance(step);
               }

               TrackState traps = this.trackState;
               Rect2 view = this.viewRect;
               if (traps.sprite != null) {
                  traps.sprite.advance(FrameTimer.frameRate);
               }

               // spinPhase wraps into 0..65536 and maps to degrees as phase * 359 >> 16, so a
               // phase of 32768 gives 179.
               if (traps.spinning) {
                  traps.spinPhase += FrameTimer.frameRate * 3971 >> 6;
                  while (traps.spinPhase > 65536) {
                     traps.spinPhase -= 65536;
                  }
                  traps.spinAngle = traps.spinPhase * 359 >> 16;
               }

               // Trap cycle: a waiting trap counts down only while in view. Reaching 0 activates
               // it with its start speed and spawns a hit effect at its current height. An active
               // trap accelerates by budgetA, up to budgetB, and moves by that speed. Once its
               // offset is back above 0, it resets and waits resetTimers again.
               for (int i = 0; i < traps.positions.length; i++) {
                  Vec2 point = traps.positions[i];
                  if (traps.timers[i] > 0) {
                     if (point.vecX >= view.left && point.vecX <= view.right && point.vecY >= view.top && point.vecY <= view.bottom) {
                        traps.timers[i] -= FrameTimer.frameRate;
                        if (traps.timers[i] <= 0) {
                           traps.timers[i] = 0;
                           traps.restValues[i] = traps.speeds[i];
                           HitEffectPool.spawn(1272, 200, point.vecX, point.vecY + traps.offsets[i]);
                        }
                     }
                  } else {
                     traps.restValues[i] += FrameTimer.budgetA;
                     if (traps.restValues[i] > FrameTimer.budgetB) {
                        traps.restValues[i] = FrameTimer.budgetB;
                     }

                     traps.offsets[i] += traps.restValues[i];
                     if (traps.offsets[i] > 0) {
                        traps.timers[i] = traps.resetTimers[i];
                        traps.restValues[i] = 0;
                        traps.offsets[i] = 0;
                     }
                  }
               }

               SpriteGroup group = this.spriteGroup;
               // The group's sound stops once no member is armed or firing.
               if (group.activeCount <= 0 && group.pendingId != -1) {
                  SoundBridge.stop(group.pendingId);
                  group.pendingId = -1;
               }

               // Armed members count down to firing. Firing members extend until limits[i] and
               // play the trail, and a finished trail starts the cooldown, after which the member
               // is idle again. frameRate * 64 >> 6 equals frameRate.
               for (int i = 0; i < group.positions.length; i++) {
                  if (group.states[i] == 1) {
                     group.sprites[i].advance(FrameTimer.frameRate * 64 >> 6);
                     group.timers[i] -= FrameTimer.frameRate;
                     if (group.timers[i] <= 0) {
                        group.states[i] = 2;
                     }
                  } else if (group.states[i] == 2) {
                     group.sprites[i].advance(FrameTimer.frameRate * 64 >> 6);
                     group.trails[i].advance(FrameTimer.frameRate * 64 >> 6);
                     if (group.trails[i].isFinished()) {
                        group.states[i] = 3;
                        group.timers[i] = 1000;
                        group.sprites[i].setFrame(0);
                        group.trails[i].setFrame(0);
                        group.offsets[i] = 0;
                        group.activeCount--;
                     }

                     if (group.offsets[i] < group.limits[i]) {
                        group.offsets[i] += 635500 * FrameTimer.frameRate >> 6;
                     }
                  } else if (group.states[i] == 3) {
                     group.cooldowns[i] -= FrameTimer.frameRate;
                     if (group.cooldowns[i] <= 0) {
                        group.states[i] = 0;
                        group.cooldowns[i] = 1000;
                     }
                  }
               }

               // The checkpoint's topFlags animation runs until finished, and then render draws
               // the settled flag.
               CollisionBuffers checkpoints = this.collisionBuffers;
               if (checkpoints.changed) {
                  checkpoints.topFlags.advance(FrameTimer.frameRate);
                  if (checkpoints.topFlags.isFinished()) {
                     checkpoints.changed = false;
                  }
               }

               this.platformFlags.changedFlags.advance(FrameTimer.frameRate);
               this.tileCache.changedFlags.advance(FrameTimer.frameRate);
               this.spriteFlags.changedFlags.advance(FrameTimer.frameRate);
               TileFlags locks = this.tileFlags;
               // Only the first lock with mask 1 animates per frame, using the shared rightFlags
               // sprite, and it becomes mask 2 when the animation finishes.
               for (int i = 0; i < locks.bodies.length; i++) {
                  if (locks.masks[i] == 1) {
                     locks.rightFlags.advance(FrameTimer.frameRate * 64 >> 6);
                     if (locks.rightFlags.isFinished()) {
                        locks.masks[i] = 2;
                     }
                     break;
                  }
               }

               CarState carState = this.carController.carState;
               StreamBuffer hearts = this.streamBuffer;
               // Heart size eases toward 80.0 while lives are full and toward 255.0 otherwise,
               // clamped at each end. With a frameRate of 16, one frame moves it by 65472, just
               // under 1.0.
               boolean full = carState.jumpsLeft == 3;
               hearts.buffer.advance(FrameTimer.frameRate);
               hearts.enabled = full;
               if (hearts.enabled) {
                  if (hearts.limit > 5242880) {
                     hearts.limit -= FrameTimer.frameRate * 4092;
                     if (hearts.limit < 5242880) {
                        hearts.limit = 5242880;
                     }
                  }
               } else if (hearts.limit < 16711680) {
                  hearts.limit += FrameTimer.frameRate * 4092;
                  if (hearts.limit > 16711680) {
                     hearts.limit = 16711680;
                  }
               }

               TrackSegments segments = this.trackSegments;
               // Each strip drifts by its velocity and wraps. Past startX it restarts at
               // -amplitude, and below -amplitude it restarts at startX, each time with a random
               // speed of 10360 to 20000 times sign.
               for (int i = 0; i < segments.stepX.length; i++) {
                  segments.stepX[i] += segments.velocities[i];
                  if (segments.stepX[i] > segments.startX) {
                     segments.stepX[i] = -segments.amplitudes[i];
                     segments.velocities[i] = EvtaNex.randomRange(10360, 20000) * segments.sign;
                  } else if (segments.stepX[i] < -segments.amplitudes[i]) {
                     segments.stepX[i] = segments.startX;
                     segments.velocities[i] = EvtaNex.randomRange(10360, 20000) * segments.sign;
                  }
               }

               // Actors are advanced only when active and inside viewRect; the others are not
               // ticked this frame.
               for (int i = 0; i < this.combatActors.length; i++) {
                  ActorState actorState = this.combatActors[i].state;
                  if (actorState.isActive()) {
                     Vec2 point = actorState.position;
                     if (point.vecX >= this.viewRect.left && point.vecX <= this.viewRect.right && point.vecY >= this.viewRect.top && point.vecY <= this.viewRect.bottom) {
                        CombatActor actor = this.combatActors[i];
                        MovementController movement = actor.controller;
                        Vec2 movePos = movement.context.position;
                        movement.context.setPosition(movePos);
                        movement.currentState.tick();
                        actor.sensor.walkSprite.advance(FrameTimer.frameRate);
                     }
                  }
               }

               for (int i = 0; i < this.rideSessions.length; i++) {
                  RideState rideState = this.rideSessions[i].state;
                  if (rideState.isActive()) {
                     Vec2 point = rideState.position;
                     if (point.vecX >= this.viewRect.left && point.vecX <= this.viewRect.right && point.vecY >= this.viewRect.top && point.vecY <= this.viewRect.bottom) {
                        RideSession session = this.rideSessions[i];
                        MoveController mover = session.controller;
                        Vec2 velocity = mover.ride.velocity;
                        Vec2 ridePos = mover.ride.position;
                        Vec2 size = mover.ride.size;
                        mover.ride.setNextPosition(ridePos);
                        mover.currentState.tick();
                        // In states 1, 2 and 4 the ride follows its track like the car, but its
                        // end caps use no margin. On a looping track it turns round when it is
                        // about to enter an end cap. It is set to state 0 when it leaves the
                        // track.
                        if (mover.stateId == 1 || mover.stateId == 2 || mover.stateId == 4) {
                           PathTrack track = mover.ride.track;
                           if (!track.visible) {
                              mover.setState(0);
                           } else {
                              int segment = mover.ride.segmentIndex;
                              int offset = mover.ride.segmentOffset;
                              int halfSize = size.vecX >> 1;
                              int along = offset + velocity.vecX;
                              if (segment == 0) {
                                 if (along < 0) {
                                    mover.setState(0);
                                 } else if (along <= halfSize) {
                                    mover.ride.setSegmentPosition(segment, along);
                                 } else {
                                    segment++;
                                    along -= halfSize;
                                    mover.ride.setSegmentPosition(segment, along);
                                 }
                              } else if (segment == track.count - 1) {
                                 if (along >= 0) {
                                    if (along > halfSize) {
                                       mover.setState(0);
                                    } else {
                                       mover.ride.setSegmentPosition(segment, along);
                                    }
                                 } else {
                                    segment--;
                                    along += track.valueAt(segment);
                                    mover.ride.setSegmentPosition(segment, along);
                                 }
                              } else if (along < 0) {
                                 // Reaching segment 0 on a looping track keeps the ride in segment
                                 // 1 and reverses its speed, with facing 1; otherwise it enters
                                 // the cap.
                                 if (--segment == 0) {
                                    if (mover.ride.loopTrack) {
                                       segment++;
                                       velocity.vecX = -velocity.vecX;
                                       mover.ride.facing = 1;
                                    } else {
                                       along += halfSize;
                                    }
                                 } else {
                                    along += track.valueAt(segment);
                                 }
                                 mover.ride.setSegmentPosition(segment, along);
                              } else if (along > track.valueAt(segment)) {
                                 segment++;
                                 if (segment == track.count - 1 && mover.ride.loopTrack) {
                                    segment--;
                                    velocity.vecX = -velocity.vecX;
                                    mover.ride.facing = 0;
                                 } else {
                                    along -= track.valueAt(segment - 1);
                                 }
                                 mover.ride.setSegmentPosition(segment, along);
                              } else {
                                 mover.ride.setSegmentPosition(segment, along);
                              }

                              // Wall checks sample 10 raw units below the top. A hit pushes the
                              // ride out and reverses its speed and facing, whereas the car just
                              // stops.
                              track.pointAt(segment, along, size.vecX >> 1, ridePos);
                              GameWorld rideWorld = mover.ride.world;
                              int leftEdge = ridePos.vecX - (size.vecX >> 1);
                              if (rideWorld.canMoveTo(leftEdge, ridePos.vecY - size.vecY + 10, mover.scratch)) {
                                 along += mover.scratch.right - leftEdge;
                                 mover.ride.setSegmentPosition(segment, along);
                                 track.pointAt(segment, along, size.vecX >> 1, ridePos);
                                 velocity.vecX = -velocity.vecX;
                                 mover.ride.facing = 1;
                              }

                              int rightEdge = ridePos.vecX + (size.vecX >> 1);
                              if (rideWorld.canMoveTo(rightEdge, ridePos.vecY - size.vecY + 10, mover.scratch)) {
                                 int adjusted = along - (rightEdge - mover.scratch.left);
                                 mover.ride.setSegmentPosition(segment, adjusted);
                                 track.pointAt(segment, adjusted, size.vecX >> 1, ridePos);
                                 velocity.vecX = -velocity.vecX;
                                 mover.ride.facing = 0;
                              }
                           }
                        }

                        // Only the sprite for the current animation state advances.
                        CharacterRenderer renderer = session.renderer;
                        switch (renderer.animState) {
                           case 0:
                              renderer.idleSprite.advance(FrameTimer.frameRate);
                              break;
                           case 1:
                              renderer.walkSprite.advance(FrameTimer.frameRate);
                              break;
                           case 2:
                              renderer.turnSprite.advance(FrameTimer.frameRate);
                              break;
                           case 4:
                              renderer.hitSprite.advance(FrameTimer.frameRate);
                              break;
                           default:
                              break;
                        }
                     }
                  }
               }

               for (int i = 0; i < this.trackSessions.length; i++) {
                  RideData ride = this.trackSessions[i].ride;
                  if (ride.isActive()) {
                     Vec2 point = ride.position;
                     if (point.vecX >= this.viewRect.left && point.vecX <= this.viewRect.right && point.vecY >= this.viewRect.top && point.vecY <= this.viewRect.bottom) {
                        TrackSession session = this.trackSessions[i];
                        TrackRenderer trackRenderer = session.renderer;
                        Vec2 ridePos = trackRenderer.ride.position;
                        trackRenderer.ride.setNextPosition(ridePos);
                        trackRenderer.currentState.tick();
                        session.track.walkSprite.advance(FrameTimer.frameRate);
                     }
                  }
               }

               for (int i = 0; i < this.meleeActors.length; i++) {
                  MeleeContext context = this.meleeActors[i].context;
                  if (context.isActive()) {
                     Vec2 point = context.position;
                     if (point.vecX >= this.viewRect.left && point.vecX <= this.viewRect.right && point.vecY >= this.viewRect.top && point.vecY <= this.viewRect.bottom) {
                        MeleeActor melee = this.meleeActors[i];
                        melee.controller.currentState.tick();
                        MeleeAttack attack = melee.attack;
                        // In strike mode 4 the attack becomes inactive when its sprite finishes;
                        // windup mode 3 only animates.
                        switch (attack.mode) {
                           case 3:
                              attack.windupSprite.advance(FrameTimer.frameRate);
                              break;
                           case 4:
                              attack.strikeSprite.advance(FrameTimer.frameRate);
                              if (attack.strikeSprite.isFinished()) {
                                 attack.active = false;
                              }
                              break;
                           default:
                              break;
                        }
                     }
                  }
               }

               for (int i = 0; i < this.swarmActors.length; i++) {
                  SwarmContext context = this.swarmActors[i].actor;
                  if (context.isActive()) {
                     Vec2 point = context.position;
                     if (point.vecX >= this.viewRect.left && point.vecX <= this.viewRect.right && point.vecY >= this.viewRect.top && point.vecY <= this.viewRect.bottom) {
                        SwarmActor swarm = this.swarmActors[i];
                        SwarmStateMachine machine = swarm.controller;
                        Vec2 swarmPos = machine.context.position;
                        machine.context.setPosition(swarmPos);
                        machine.currentState.tick();
                        SwarmShot shot = swarm.attack;
                        switch (shot.mode) {
                           case 0:
                              shot.sprite.advance(FrameTimer.frameRate);
                              break;
                           default:
                              break;
                        }
                     }
                  }
               }

               for (int i = 0; i < this.sweepActors.length; i++) {
                  SweepContext context = this.sweepActors[i].sweep;
                  if (context.isActive()) {
                     Vec2 point = context.position;
                     if (point.vecX >= this.viewRect.left && point.vecX <= this.viewRect.right && point.vecY >= this.viewRect.top && point.vecY <= this.viewRect.bottom) {
                        SweepActor sweep = this.sweepActors[i];
                        sweep.controller.currentState.update();
                        SweepAttack attack = sweep.attack;
                        switch (attack.mode) {
                           case 3:
                              attack.sprite.advance(FrameTimer.frameRate);
                              if (attack.sprite.isFinished()) {
                                 attack.active = false;
                              }
                              break;
                           default:
                              break;
                        }
                     }
                  }
               }

               // Contacts, pickups and zones run only in state 1, and only after every actor has
               // moved this frame.
               if (this.state == 1) {
                  this.update();
               }

               this.effectPool.update();
            }

            // Bursts run on every frame in states 1 and 3, even while the world is frozen. Burst i
            // owns particles i * 3 to i * 3 + 2.
            for (int i = 0; i < 5; i++) {
               if (EffectPool.lifeTimes[i] > 0) {
                  // rate is frameRate / 1000 as a 16.16 value, since 65536000 is 1000.0; a
                  // frameRate of 16 gives about 1048.
                  int rate = FixedPoint.fixedDiv(FrameTimer.frameRate << 16, 65536000);
                  for (int j = 0; j < 3; j++) {
                     int particle = i * 3 + j;
                     EffectPool.particleSprites[particle] += EffectPool.particleDirs[particle];
                     // Particle angles wrap into 0..359.0 (23527424 is 359 * 65536), and render
                     // passes the whole-unit angle to the draw.
                     while (EffectPool.particleSprites[particle] > 23527424) {
                        EffectPool.particleSprites[particle] -= 23527424;
                     }
                     while (EffectPool.particleSprites[particle] < 0) {
                        EffectPool.particleSprites[particle] += 23527424;
                     }

                     // A particle's size changes only while it is positive and is clamped at 0, so
                     // a size that reaches 0 stays there.
                     if (EffectPool.particleSizes[particle] > 0) {
                        EffectPool.particleSizes[particle] += EffectPool.particleSpeeds[particle];
                        if (EffectPool.particleSizes[particle] < 0) {
                           EffectPool.particleSizes[particle] = 0;
                        }
                     }

                     // Colours fade by alpha scaled by rate and stop at 0. spawnHeights fade the
                     // same way, and lifeTimes count down by frameRate.
                     EffectPool.particleColors[particle] -= FixedPoint.fixedMul(EffectPool.particleAlphas[particle], rate);
                     if (EffectPool.particleColors[particle] < 0) {
                        EffectPool.particleColors[particle] = 0;
                     }
                  }

                  EffectPool.spawnHeights[i] -= FixedPoint.fixedMul(EffectPool.spawnScales[i], rate);
                  if (EffectPool.spawnHeights[i] < 0) {
                     EffectPool.spawnHeights[i] = 0;
                  }

                  EffectPool.lifeTimes[i] -= FrameTimer.frameRate;
               }
            }

            // The state machine and the banner queue advance even while the world is frozen.
            this.stateMachine.update();
            SlotDisplay display = this.slotDisplay;
            // Banner queue of 10 slots. The head is taken when nothing is showing, the rest shift
            // down, and slot 9 is marked empty with -1. The current banner clears once its advance
            // reports completion.
            if (display.current == -1) {
               if (display.pendingTypes[0] != -1) {
                  display.current = display.pendingTypes[0];
                  display.currentValue = display.pendingValues[0];
                  display.currentTotal = display.pendingTotals[0];
                  for (int i = 0; i < 9; i++) {
                     display.pendingTypes[i] = display.pendingTypes[i + 1];
                     display.pendingValues[i] = display.pendingValues[i + 1];
                     display.pendingTotals[i] = display.pendingTotals[i + 1];
                  }
                  display.pendingTypes[9] = -1;
                  display.banners[display.current].setFrame(0);
               }
            } else if (display.banners[display.current].advance(FrameTimer.frameRate)) {
               display.current = -1;
            }

            this.commands.update();
            break;
         }
         default:
            break;
      }
   }

   /**
    * Forwards a command code to the ScriptRunner. tick calls it through the car's world reference
    * for stage changes and the fall penalty.
    */
   public final void queueCommand(byte command) {
      this.commands.onEvent(command);
   }

   /**
    * Draws the world back to front, then the HUD. The car is drawn before the hazards while it has
    * jumps left, and after everything except the effects once it has none. alpha is a 16.16 fade
    * factor for the HUD.
    */
   public final void render(int alpha) {
      Vec2 focus = this.camera.focus;
      this.mapView.drawLayers(focus);
      this.mapView.drawOverlay(focus);
      CollisionBuffers checkpoints = this.collisionBuffers;
      for (int i = 0; i < checkpoints.bodies.length; i++) {
         Vec2 point = checkpoints.bodies[i];
         // World to screen: a 16.16 position times 4, shifted down 16, gives screen pixels. Longs
         // keep the product from overflowing for positions past about 8192.0. Example: x 10.0 with
         // focus 2.0 gives 40 - 8 = 32.
         long worldX = point.vecX * 4L >> 0;
         long worldY = point.vecY * 4L >> 0;
         long focusX = focus.vecX * 4L >> 0;
         long focusY = focus.vecY * 4L >> 0;
         int screenX = (int) ((worldX >> 16) - (focusX >> 16));
         int screenY = (int) ((worldY >> 16) - (focusY >> 16));
         // Culled against a 128 by 320 pixel box centred on x and extending up from the point.
         if (CameraFollower.isOnScreen(screenX - 64, screenY - 160, 128, 320)) {
            // The pending checkpoint shows topFlags while its animation plays and rightFlags
            // afterwards. Every other checkpoint shows leftFlags.
            if (i == PlayerData.pendingSlot) {
               if (checkpoints.changed) {
                  checkpoints.topFlags.draw(screenX, screenY);
               } else {
                  checkpoints.rightFlags.draw(screenX, screenY);
               }
            } else {
               checkpoints.leftFlags.draw(screenX, screenY);
            }
         }
      }

      // Every entity's behavior gets onMove with the focus, whether the entity has been released
      // or not.
      for (int i = 0; i < this.entities.length; i++) {
         this.entities[i].behavior.onMove(focus);
      }

      TileFlags locks = this.tileFlags;
      for (int i = 0; i < locks.bodies.length; i++) {
         Vec2 point = locks.bodies[i];
         long worldX = point.vecX * 4L >> 0;
         long worldY = point.vecY * 4L >> 0;
         long focusX = focus.vecX * 4L >> 0;
         long focusY = focus.vecY * 4L >> 0;
         int screenX = (int) ((worldX >> 16) - (focusX >> 16));
         int screenY = (int) ((worldY >> 16) - (focusY >> 16));
         if (CameraFollower.isOnScreen(screenX - 54, screenY - 96, 108, 96)) {
            // The lock sprite is chosen by mask: closed, opening or open.
            switch (locks.masks[i]) {
               case 0:
                  locks.leftFlags.draw(screenX, screenY);
                  break;
               case 1:
                  locks.rightFlags.draw(screenX, screenY);
                  break;
               case 2:
                  locks.topFlags.draw(screenX, screenY);
                  break;
               default:
                  break;
            }
         }
      }

      HudLayout goal = this.hud;
      long goalX = goal.listener.vecX * 4L >> 0;
      long goalY = goal.listener.vecY * 4L >> 0;
      long focusX = focus.vecX * 4L >> 0;
      long focusY = focus.vecY * 4L >> 0;
      int goalScreenX = (int) ((goalX >> 16) - (focusX >> 16));
      int goalScreenY = (int) ((goalY >> 16) - (focusY >> 16));
      if (CameraFollower.isOnScreen(goalScreenX - 80, goalScreenY - 160, 160, 320)) {
         goal.sprite.draw(goalScreenX, goalScreenY);
      }

      TileRef zones = this.tileRefs;
      for (int i = 0; i < zones.bodies.length; i++) {
         Vec2 point = zones.bodies[i];
         long worldX = point.vecX * 4L >> 0;
         long worldY = point.vecY * 4L >> 0;
         long cameraX = focus.vecX * 4L >> 0;
         long cameraY = focus.vecY * 4L >> 0;
         int screenX = (int) ((worldX >> 16) - (cameraX >> 16));
         int screenY = (int) ((worldY >> 16) - (cameraY >> 16));
         if (CameraFollower.isOnScreen(screenX - 77, screenY - 151, 154, 151)) {
            Effects.play(299, screenX, screenY);
         }
      }

      // Actors draw only while active, in the same order tick advances them.
      for (int i = 0; i < this.combatActors.length; i++) {
         if (this.combatActors[i].state.isActive()) {
            this.combatActors[i].sensor.draw(focus);
         }
      }

      for (int i = 0; i < this.rideSessions.length; i++) {
         if (this.rideSessions[i].state.isActive()) {
            this.rideSessions[i].renderer.draw(focus);
         }
      }

      for (int i = 0; i < this.trackSessions.length; i++) {
         if (this.trackSessions[i].ride.isActive()) {
            this.trackSessions[i].track.draw(focus);
         }
      }

      for (int i = 0; i < this.meleeActors.length; i++) {
         if (this.meleeActors[i].context.isActive()) {
            MeleeActor melee = this.meleeActors[i];
            melee.attack.tryAttack(focus);
            Trajectory shot = melee.context.trajectory;
            // A live shot is drawn as effect 288 when its box, Trajectory.size * 4 pixels square,
            // is on screen.
            switch (shot.state) {
               case 1: {
                  long worldX = shot.position.vecX * 4L >> 0;
                  long worldY = shot.position.vecY * 4L >> 0;
                  long cameraX = focus.vecX * 4L >> 0;
                  long cameraY = focus.vecY * 4L >> 0;
                  int screenX = (int) ((worldX >> 16) - (cameraX >> 16));
                  int screenY = (int) ((worldY >> 16) - (cameraY >> 16));
                  int width = Trajectory.size * 4 >> 0;
                  int height = Trajectory.size * 4 >> 0;
                  if (CameraFollower.isOnScreen(screenX - (width >> 1), screenY - (height >> 1), width, height)) {
                     Effects.play(288, screenX, screenY);
                  }
                  break;
               }
               default:
                  break;
            }
         }
      }

      for (int i = 0; i < this.swarmActors.length; i++) {
         if (this.swarmActors[i].actor.isActive()) {
            this.swarmActors[i].attack.castAt(focus);
         }
      }

      for (int i = 0; i < this.sweepActors.length; i++) {
         if (this.sweepActors[i].sweep.isActive()) {
            this.sweepActors[i].attack.drawAttack(focus);
         }
      }

      // The car is drawn here only while it has jumps left; otherwise it is drawn later, above the
      // hazards.
      CarController controller = this.carController;
      if (controller.carState.hasJumpsLeft()) {
         controller.renderer.draw(focus);
      }

      TrackState traps = this.trackState;
      // Traps draw only while active, at their moving offset.
      for (int i = 0; i < traps.positions.length; i++) {
         if (traps.timers[i] == 0) {
            Vec2 point = traps.positions[i];
            long worldX = point.vecX * 4L >> 0;
            long worldY = (point.vecY + traps.offsets[i]) * 4L >> 0;
            long cameraX = focus.vecX * 4L >> 0;
            long cameraY = focus.vecY * 4L >> 0;
            int screenX = (int) ((worldX >> 16) - (cameraX >> 16));
            int screenY = (int) ((worldY >> 16) - (cameraY >> 16));
            if (CameraFollower.isOnScreen(screenX - 32, screenY - 32, 64, 64)) {
               traps.sprite.draw(screenX, screenY);
            }
         }
      }

      SpriteGroup group = this.spriteGroup;
      for (int i = 0; i < group.positions.length; i++) {
         Vec2 point = group.positions[i];
         long worldX = point.vecX * 4L >> 0;
         long worldY = point.vecY * 4L >> 0;
         long cameraX = focus.vecX * 4L >> 0;
         long cameraY = focus.vecY * 4L >> 0;
         int screenX = (int) ((worldX >> 16) - (cameraX >> 16));
         int screenY = (int) ((worldY >> 16) - (cameraY >> 16));
         // The cull height is limits[i] converted to pixels. States 2 and 3 use continue, so the
         // shared draw after the switch runs only for states 0 and 1.
         if (CameraFollower.isOnScreen(screenX, screenY, 128, group.limits[i] * 4 >> 0 >> 16)) {
            switch (group.states[i]) {
               case 0:
                  group.sprites[i].draw(screenX, screenY);
                  break;
               case 1:
                  break;
               case 2:
                  group.sprites[i].draw(screenX, screenY);
                  group.trails[i].draw(screenX, screenY + PhysicsConstants.trailOffset);
                  continue;
               case 3:
                  group.sprites[i].draw(screenX, screenY);
                  continue;
               default:
                  continue;
            }
            group.sprites[i].draw(screenX, screenY);
         }
      }

      MapData spikes = this.mapInfo;
      for (int i = 0; i < spikes.positions.length; i++) {
         Vec2 point = spikes.positions[i];
         long worldX = point.vecX * 4L >> 0;
         long worldY = point.vecY * 4L >> 0;
         long cameraX = focus.vecX * 4L >> 0;
         long cameraY = focus.vecY * 4L >> 0;
         int screenX = (int) ((worldX >> 16) - (cameraX >> 16));
         int screenY = (int) ((worldY >> 16) - (cameraY >> 16));
         // Spikes draw one effect per tile along the strip, with a different effect number for
         // each direction. Directions 0 and 2 run along x, and 1 and 3 along y.
         switch (spikes.directions[i]) {
            case 0: {
               int width = PhysicsConstants.tileSize * spikes.lengths[i] * 4 >> 0;
               int height = PhysicsConstants.tileSize * 4 >> 0;
               if (CameraFollower.isOnScreen(screenX, screenY - height, width, height)) {
                  for (int j = 0; j < spikes.lengths[i]; j++) {
                     Effects.play(294, (PhysicsConstants.tileSize * j * 4 >> 0) + screenX, screenY);
                  }
               }
               break;
            }
            case 1:
               if (CameraFollower.isOnScreen(screenX, screenY, PhysicsConstants.tileSize * 4 >> 0, PhysicsConstants.tileSize * spikes.lengths[i] * 4 >> 0)) {
                  for (int j = 0; j < spikes.lengths[i]; j++) {
                     Effects.play(295, screenX, (PhysicsConstants.tileSize * j * 4 >> 0) + screenY);
                  }
               }
               break;
            case 2: {
               int width = PhysicsConstants.tileSize * spikes.lengths[i] * 4 >> 0;
               int height = PhysicsConstants.tileSize * 4 >> 0;
               if (CameraFollower.isOnScreen(screenX, screenY - height, width, height)) {
                  for (int j = 0; j < spikes.lengths[i]; j++) {
                     Effects.play(297, (PhysicsConstants.tileSize * j * 4 >> 0) + screenX, screenY);
                  }
               }
               break;
            }
            case 3:
               if (CameraFollower.isOnScreen(screenX, screenY, PhysicsConstants.tileSize * 4 >> 0, PhysicsConstants.tileSize * spikes.lengths[i] * 4 >> 0)) {
                  for (int j = 0; j < spikes.lengths[i]; j++) {
                     Effects.play(296, screenX, (PhysicsConstants.tileSize * j * 4 >> 0) + screenY);
                  }
               }
               break;
            default:
               break;
         }
      }

      PlatformFlags platforms = this.platformFlags;
      int platformCount = platforms.bodies.length;
      for (int i = 0; i < platformCount; i++) {
         // Only uncollected entries, with mask 0, are drawn; the coin and key loops below follow
         // the same rule.
         if (platforms.masks[i] != 1) {
            Vec2 point = platforms.bodies[i];
            long worldX = point.vecX * 4L >> 0;
            long worldY = point.vecY * 4L >> 0;
            long cameraX = focus.vecX * 4L >> 0;
            long cameraY = focus.vecY * 4L >> 0;
            int screenX = (int) ((worldX >> 16) - (cameraX >> 16));
            int screenY = (int) ((worldY >> 16) - (cameraY >> 16));
            if (CameraFollower.isOnScreen(screenX - 32, screenY - 32, 64, 64) && platforms.masks[i] == 0) {
               platforms.changedFlags.draw(screenX, screenY);
            }
         }
      }

      TileCache coins = this.tileCache;
      int coinCount = coins.bodies.length;
      for (int i = 0; i < coinCount; i++) {
         if (coins.masks[i] != 1) {
            Vec2 point = coins.bodies[i];
            long worldX = point.vecX * 4L >> 0;
            long worldY = point.vecY * 4L >> 0;
            long cameraX = focus.vecX * 4L >> 0;
            long cameraY = focus.vecY * 4L >> 0;
            int screenX = (int) ((worldX >> 16) - (cameraX >> 16));
            int screenY = (int) ((worldY >> 16) - (cameraY >> 16));
            if (CameraFollower.isOnScreen(screenX - 28, screenY - 28, 56, 56) && coins.masks[i] == 0) {
               coins.changedFlags.draw(screenX, screenY);
            }
         }
      }

      SpriteFlags keys = this.spriteFlags;
      for (int i = 0; i < keys.bodies.length; i++) {
         if (keys.masks[i] != 1) {
            Vec2 point = keys.bodies[i];
            long worldX = point.vecX * 4L >> 0;
            long worldY = point.vecY * 4L >> 0;
            long cameraX = focus.vecX * 4L >> 0;
            long cameraY = focus.vecY * 4L >> 0;
            int screenX = (int) ((worldX >> 16) - (cameraX >> 16));
            int screenY = (int) ((worldY >> 16) - (cameraY >> 16));
            if (CameraFollower.isOnScreen(screenX - 32, screenY - 32, 64, 64) && keys.masks[i] == 0) {
               keys.changedFlags.draw(screenX, screenY);
            }
         }
      }

      StreamBuffer hearts = this.streamBuffer;
      for (int i = 0; i < hearts.bodies.length; i++) {
         if (hearts.counts[i] != 1) {
            Vec2 point = hearts.bodies[i];
            long worldX = point.vecX * 4L >> 0;
            long worldY = point.vecY * 4L >> 0;
            long cameraX = focus.vecX * 4L >> 0;
            long cameraY = focus.vecY * 4L >> 0;
            int screenX = (int) ((worldX >> 16) - (cameraX >> 16));
            int screenY = (int) ((worldY >> 16) - (cameraY >> 16));
            if (CameraFollower.isOnScreen(screenX - 32, screenY - 32, 64, 64)) {
               // The eased limit, in whole units, is passed to the heart draw.
               hearts.buffer.draw(screenX, screenY, hearts.limit >> 16);
            }
         }
      }

      ScenePack pack = this.scenePack;
      for (int i = 0; i < pack.positions.length; i++) {
         Vec2 point = pack.positions[i];
         long worldX = point.vecX * 4L >> 0;
         long worldY = point.vecY * 4L >> 0;
         long cameraX = focus.vecX * 4L >> 0;
         long cameraY = focus.vecY * 4L >> 0;
         int screenX = (int) ((worldX >> 16) - (cameraX >> 16));
         int screenY = (int) ((worldY >> 16) - (cameraY >> 16));
         // Kill areas are tiled only over the visible part of a 1280 by 752 screen, and startCol
         // and row skip tiles left of and above it. With a 64-pixel tile and screenX -150, drawing
         // starts at column 2 and stops before column (1280 + 150) / 64 + 1 = 23, capped at cols.
         if (screenX <= 1280 && screenY <= 752) {
            int tile = PhysicsConstants.tileSize * 4 >> 0;
            int startCol = 0;
            if (screenX < 0) {
               startCol = -screenX / tile;
            }

            int row = 0;
            if (screenY < 0) {
               row = -screenY / tile;
            }

            int endCol = (1280 - screenX) / tile + 1;
            int endRow = (752 - screenY) / tile + 1;
            if (endCol > pack.cols[i]) {
               endCol = pack.cols[i];
            }

            if (endRow > pack.rows[i]) {
               endRow = pack.rows[i];
            }

            for (; row < endRow; row++) {
               for (int col = startCol; col < endCol; col++) {
                  int drawX = col * tile + screenX;
                  int drawY = row * tile + screenY;
                  // The first row uses edge sprites, cycling by column; deeper rows use fillImage.
                  if (row == 0) {
                     int edge = col % pack.edgeSprites.length;
                     pack.edgeSprites[edge].draw(drawX, drawY);
                  } else {
                     Effects.play(pack.fillImage, drawX, drawY);
                  }
               }
            }
         }
      }

      CarController lateController = this.carController;
      if (!lateController.carState.hasJumpsLeft()) {
         lateController.renderer.draw(focus);
      }

      // Bursts draw at spawnXs and spawnTimes as their x and y: three rotating particles and a
      // centre image whose alpha is the faded height, capped at 255.
      this.effectPool.draw(focus);
      for (int i = 0; i < 5; i++) {
         if (EffectPool.lifeTimes[i] > 0) {
            long worldX = EffectPool.spawnXs[i] * 4L >> 0;
            long worldY = EffectPool.spawnTimes[i] * 4L >> 0;
            long cameraX = focus.vecX * 4L >> 0;
            long cameraY = focus.vecY * 4L >> 0;
            int screenX = (int) ((worldX >> 16) - (cameraX >> 16));
            int screenY = (int) ((worldY >> 16) - (cameraY >> 16));
            for (int j = 0; j < 3; j++) {
               int particle = i * 3 + j;
               int angle = EffectPool.particleSprites[particle] >> 16;
               int scale = EffectPool.particleSizes[particle];
               Effects.play(430, screenX, screenY, false, angle, EffectPool.particleColors[particle] >> 16, scale);
            }

            int burstAlpha = EffectPool.spawnHeights[i] >> 16;
            if (burstAlpha > 255) {
               burstAlpha = 255;
            }

            switch (EffectPool.spawnLayers[i]) {
               case 0:
                  Effects.play(298, screenX, screenY, false, 0, burstAlpha);
                  break;
               case 1:
                  Effects.play(217, screenX, screenY, false, 0, burstAlpha);
                  break;
               default:
                  break;
            }
         }
      }

      GameStateMachine machine = this.stateMachine;
      // fade maps alpha from 16.16 to 0..255: 65536 gives 255, and 32768 gives 127.
      int fade = alpha * 255 >> 16;
      int labelX = machine.labelPos.getX() >> 16;
      int labelY = machine.labelPos.getY() >> 16;
      int cursorX = machine.cursorPos.getX() >> 16;
      int cursorY = machine.cursorPos.getY() >> 16;
      Effects.play(403, labelX, labelY);
      Effects.play(405, cursorX, cursorY);
      CarState carState = machine.controller.carState;
      int iconX = LayoutConstants.iconLeft + labelX;
      int iconY = LayoutConstants.iconTop;
      int lives = carState.jumpsLeft;
      int slotX = iconX + 28 + 42;
      // Three life icons, filled for each remaining life, each at its own layout position. A label
      // draws over a slot when labelShown says so.
      for (int slot = 0; slot < 3; slot++) {
         switch (slot) {
            case 0:
               slotX = LayoutConstants.centerX + labelX;
               iconY = LayoutConstants.centerY;
               break;
            case 1:
               slotX = LayoutConstants.labelLeft + labelX;
               iconY = LayoutConstants.labelHeight;
               break;
            case 2:
               slotX = LayoutConstants.gapSize + labelX;
               iconY = LayoutConstants.buttonHeight;
               break;
            default:
               break;
         }

         if (slot < lives) {
            Effects.play(398, slotX, iconY, 131072);
         } else {
            Effects.play(399, slotX, iconY, 131072);
         }

         if (machine.labelShown[slot]) {
            machine.labels[slot].draw(slotX, iconY);
         }
      }

      String coinText = "" + (int) PlayerData.coins;
      // Centres the coin counter. With a text width of 40, (40 + 96) >> 1 = 68, so the group
      // starts 41 pixels left of cursorX.
      int coinX = cursorX - (FontTable.getStringPixelWidth(coinText, 0) + 96 >> 1) + 27;
      int footerY = LayoutConstants.footerTop;
      Effects.play(400, coinX, footerY);
      int coinIconX = coinX + 27;
      Effects.play(402, coinIconX, footerY);
      Screen.drawString(coinIconX + 42, footerY - 33, coinText, 0);
      switch (machine.labelMode) {
         case 1:
            machine.iconA.draw(LayoutConstants.listTop, 0);
            break;
         case 2:
            machine.iconB.draw(LayoutConstants.listTop, 0);
            break;
         case 3:
            machine.iconC.draw(LayoutConstants.listTop, 0);
            break;
         default:
            break;
      }

      // Transition overlay: four stacked icons 103 pixels apart. Each uses its unlocked or locked
      // image and a highlighted variant for choiceSlot. A pressed flag shifts an icon by 2 pixels,
      // and during transition 2 the chosen icon scales with pulse.
      if (machine.transition != 0 && machine.overlayVisible) {
         int baseX = machine.hudX;
         int baseY = machine.hudY - EvtaNex.ease(machine.fadeAmount, machine.fadeScale);
         int firstIcon = PlayerData.isStageOneUnlocked() ? (machine.choiceSlot == 1 ? 406 : 410) : (machine.choiceSlot == 1 ? 415 : 414);
         int secondIcon = PlayerData.isStageTwoUnlocked() ? (machine.choiceSlot == 2 ? 407 : 411) : (machine.choiceSlot == 2 ? 415 : 414);
         int thirdIcon = PlayerData.isStageThreeUnlocked() ? (machine.choiceSlot == 3 ? 408 : 412) : (machine.choiceSlot == 3 ? 415 : 414);
         int baseIcon = machine.choiceSlot == 0 ? 409 : 413;
         // The top icon cross-fades: shownAlpha grows with fadeAmount, while the input icon
         // underneath uses 255 minus it.
         int shownAlpha = machine.fadeAmount * 255 >> 16;
         int hiddenAlpha = 255 - shownAlpha;
         int thirdScale = 65536;
         int baseScale;
         int secondScale;
         int firstScale;
         if (machine.transition == 2) {
            int pulse = machine.pulse.vecX;
            firstScale = machine.choiceSlot == 1 ? pulse : 65536;
            secondScale = machine.choiceSlot == 2 ? pulse : 65536;
            thirdScale = machine.choiceSlot == 3 ? pulse : 65536;
            baseScale = machine.choiceSlot != 0 ? 65536 : pulse;
         } else {
            baseScale = 65536;
            secondScale = 65536;
            firstScale = 65536;
         }

         int shown = FixedPoint.fixedMul(shownAlpha, alpha);
         int hidden = FixedPoint.fixedMul(hiddenAlpha, alpha);
         Effects.play(thirdIcon, (machine.transition == 2 && machine.flags[3] ? 2 : 0) + baseX,
               (machine.transition == 2 && machine.flags[3] ? 2 : 0) + baseY, false, 0, shown, thirdScale);
         if (!PlayerInput.isInputReady()) {
            if (machine.overlayVisible) {
               Effects.play(416, baseX, baseY, false, 0, hidden, thirdScale);
            }
         } else {
            Effects.play(417, baseX, baseY, false, 0, hidden, thirdScale);
         }

         baseY += 103;
         Effects.play(secondIcon, baseX + (machine.transition == 2 && machine.flags[2] ? 2 : 0),
               baseY + (machine.transition == 2 && machine.flags[2] ? 2 : 0), false, 0, fade, secondScale);
         int nextY = baseY + 103;
         Effects.play(firstIcon, baseX + (machine.transition == 2 && machine.flags[1] ? 2 : 0),
               nextY + (machine.transition == 2 && machine.flags[1] ? 2 : 0), false, 0, fade, firstScale);
         Effects.play(baseIcon, baseX + (machine.transition == 2 && machine.flags[0] ? 2 : 0),
               nextY + 103 + (machine.transition == 2 && machine.flags[0] ? 2 : 0), false, 0, fade, baseScale);
      } else {
         // Without an active overlay transition, only the input icon draws, shifted while flags[0]
         // is set.
         int hudX = machine.hudX + (machine.flags[0] ? 2 : 0);
         int hudY = machine.hudY + (machine.flags[0] ? 2 : 0);
         if (!PlayerInput.isInputReady()) {
            if (machine.overlayVisible) {
               Effects.play(416, hudX, hudY, false, 0, fade);
            }
         } else {
            Effects.play(417, hudX, hudY, false, 0, fade);
         }
      }

      if (machine.overlayVisible && PlayerInput.isInputReady()) {
         Effects.play(416, LayoutConstants.listBottom + (machine.flags[4] ? 2 : 0), LayoutConstants.scrollBottom + (machine.flags[4] ? 2 : 0), false,
               0, fade);
      }

      PlayerInput.drawControls(fade);
      PlayerInput.setVisible(true);
      this.slotDisplay.refresh();
   }

   /**
    * Spawns into the effect layer with the trailing arguments fixed at 0, -1 and false.
    */
   public final void addEffect(int type, int x, int y, int dx, int dy) {
      this.effectPool.spawn(type, x, y, dx, dy, 0, -1, false);
   }

   /**
    * Finds the first visible route that the ray from (x, y) crosses from its front side, and
    * writes the route, segment and distance into hit. hit is reset first, so it stays reset when
    * nothing is found. The ray runs to (x, y) plus origin minus the route's lastDelta, and the
    * route's points are shifted by lastDelta too.
    */
   public final void findHit(int x, int y, int originX, int originY, int reach, TrackRef hit) {
      hit.reset();
      int count = this.lines.length;
      for (int i = 0; i < count; i++) {
         PathTrack line = this.lines[i];
         if (line != null && line.visible) {
            Vec2 lineOffset = line.lastDelta;
            int dx = originX - lineOffset.vecX;
            int dy = originY - lineOffset.vecY;
            PathTrack track = this.lines[i];
            int endX = x + dx;
            int endY = y + dy;
            // extent is reach minus 1.0. It sets the length of the flat caps added before the
            // first point and after the last.
            int extent = reach - 65536;
            int minX = track.xPositions[1] - extent - track.lastDelta.vecX;
            int maxX = track.xPositions[track.count - 1] + extent - track.lastDelta.vecX;
            boolean found;
            // Quick reject: skips a route whose x range, widened by extent, lies wholly to one
            // side of both ray ends.
            if ((x >= minX || endX >= minX) && (x <= maxX || endX <= maxX)) {
               Keyframe state = track.state;
               state.mode = 0;
               state.amount = 0;
               int segment = 0;
               while (true) {
                  if (segment >= track.count) {
                     found = false;
                     break;
                  }

                  int toX;
                  int toY;
                  int fromX;
                  int fromY;
                  // Segment 0 is a flat cap ending at point 1, the last segment is a flat cap
                  // starting at the last point, and the others join consecutive points.
                  if (segment == 0) {
                     toX = track.xPositions[1];
                     toY = track.yPositions[1];
                     fromX = toX - extent;
                     fromY = toY;
                  } else if (segment == track.count - 1) {
                     fromX = track.xPositions[track.count - 1];
                     toY = track.yPositions[track.count - 1];
                     toX = fromX + extent;
                     fromY = toY;
                  } else {
                     fromX = track.xPositions[segment];
                     fromY = track.yPositions[segment];
                     toX = track.xPositions[segment + 1];
                     toY = track.yPositions[segment + 1];
                  }

                  int localFromX = fromX - track.lastDelta.vecX;
                  int localFromY = fromY - track.lastDelta.vecY;
                  int localToX = toX - track.lastDelta.vecX;
                  int localToY = toY - track.lastDelta.vecY;
                  Keyframe result = track.state;
                  // Coordinates drop to whole units before the cross products below.
                  int ax = localFromX >> 16;
                  int ay = localFromY >> 16;
                  int bx = localToX >> 16;
                  int by = localToY >> 16;
                  int px = x >> 16;
                  int py = y >> 16;
                  int qx = endX >> 16;
                  int qy = endY >> 16;
                  int segDx = bx - ax;
                  int rayDx = px - qx;
                  short minSegX;
                  if (segDx < 0) {
                     minSegX = (short) bx;
                  } else {
                     minSegX = (short) ax;
                  }

                  short maxSegX;
                  if (segDx < 0) {
                     maxSegX = (short) ax;
                  } else {
                     maxSegX = (short) bx;
                  }

                  // Segment-against-ray test in whole units; mode 2 marks a crossing from the front side.
                  test: {
                     // Bounding-range rejections on x and then y come before the exact test.
                     if (rayDx > 0) {
                        if (maxSegX < (short) qx || (short) px < minSegX) {
                           result.mode = 0;
                           break test;
                        }
                     } else if (maxSegX < (short) px || (short) qx < minSegX) {
                        result.mode = 0;
                        break test;
                     }

                     int segDy = by - ay;
                     int rayDy = py - qy;
                     short minSegY;
                     if (segDy < 0) {
                        minSegY = (short) by;
                     } else {
                        minSegY = (short) ay;
                     }

                     short maxSegY;
                     if (segDy < 0) {
                        maxSegY = (short) ay;
                     } else {
                        maxSegY = (short) by;
                     }

                     if (rayDy > 0) {
                        if (maxSegY < (short) qy || (short) py < minSegY) {
                           result.mode = 0;
                           break test;
                        }
                     } else if (maxSegY < (short) py || (short) qy < minSegY) {
                        result.mode = 0;
                        break test;
                     }

                     int offX = ax - px;
                     int offY = ay - py;
                     // numerator / denominator is the crossing's position along the segment, and
                     // rayNumerator / denominator its position along the ray. Both are checked
                     // against 0..1 by sign-aware comparisons, without dividing.
                     int numerator = rayDy * offX - rayDx * offY;
                     int denominator = rayDx * segDy - rayDy * segDx;
                     if (denominator > 0) {
                        if (numerator < 0 || numerator > denominator) {
                           result.mode = 0;
                           break test;
                        }
                     } else if (numerator > 0 || numerator < denominator) {
                        result.mode = 0;
                        break test;
                     }

                     int rayNumerator = offY * segDx - offX * segDy;
                     if (denominator > 0) {
                        if (rayNumerator < 0 || rayNumerator > denominator) {
                           result.mode = 0;
                           break test;
                        }
                     } else if (rayNumerator > 0 || rayNumerator < denominator) {
                        result.mode = 0;
                        break test;
                     }

                     // Parallel lines give mode 1, which findHit does not accept.
                     if (denominator == 0) {
                        result.mode = 1;
                     } else {
                        int scaledX = numerator * segDx;
                        // Rounded division: half the denominator is added with the sign of the
                        // quotient. scaledX 7 over 2 gives (7 + 1) / 2 = 4, and -7 over 2 gives
                        // (-7 - 1) / 2 = -4.
                        int crossX = ax + (((scaledX ^ denominator) >= 0 ? denominator >> 1 : -denominator >> 1) + scaledX) / denominator;
                        int scaledY = numerator * segDy;
                        int crossY = (((scaledY ^ denominator) >= 0 ? denominator >> 1 : -denominator >> 1) + scaledY) / denominator + ay;
                        int normalY = -segDx;
                        int endSide = (qx - crossX) * segDy + (qy - crossY) * normalY;
                        // Mode 2 needs the ray start on the non-negative side of the segment's
                        // normal (segDy, -segDx) and the end on the non-positive side. Every other
                        // crossing is mode 3.
                        if ((px - crossX) * segDy + (py - crossY) * normalY >= 0) {
                           if (endSide <= 0) {
                              result.mode = 2;
                           } else {
                              result.mode = 3;
                           }
                        } else {
                           result.mode = 3;
                        }

                        // amount is the distance from the segment start to the crossing, back in
                        // 16.16.
                        long distX = (crossX << 16) - localFromX;
                        long distY = (crossY << 16) - localFromY;
                        result.amount = (int) FixedPoint.sqrt((distY * distY >> 16) + (distX * distX >> 16));
                     }
                  }

                  if (track.state.mode == 2) {
                     hit.element = track;
                     hit.segment = segment;
                     hit.distance = track.state.amount;
                     found = true;
                     break;
                  }

                  segment++;
               }
            } else {
               found = false;
            }

            if (found) {
               return;
            }
         }
      }
   }

   /**
    * Returns getCellBounds for the point. Callers here treat true as the point lying in a solid
    * cell, whose edges are then written into bounds.
    */
   public final boolean canMoveTo(int x, int y, Rect2 bounds) {
      return this.mapView.getCellBounds(x, y, bounds);
   }
}
