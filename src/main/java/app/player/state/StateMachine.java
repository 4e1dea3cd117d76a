/*
 * Owns one instance of each player state and switches between them by id, calling exit on the old
 * state before enter on the new one. The constructor places the player at the spawn point and
 * raycasts downward to start either standing on a platform or airborne. setState refuses every
 * change once state 4 is current. queueIfIdle records a requested action in a fixed 32-entry queue
 * only when nothing is pending.
 */
package app.player.state;

import app.battle.ChannelRef;
import app.game.play.GameConstants;
import app.game.play.motion.Vec2;
import app.geom.Rect2;

/**
 * Low-level player locomotion state machine.
 *
 * <p>State ids: 0 standing, 1 moving on a platform ({@link DragState}, or
 * {@link PanState} on looping platforms), 2 dash, 3 airborne, 4 falling,
 * 5 {@link TimerState}. Once state 4 is entered no further change is accepted.
 */
public final class StateMachine {
   public PlayerStats stats;
   public StateMachine2 animator;
   private StandState standState;
   private DragState walkState;
   private PanState runState;
   private DashState dashState;
   private AirState airState;
   private FallState fallState;
   private TimerState attackState;
   /**
    * The current id; it is -1 only until the constructor chooses 0 or 3.
    */
   public int state;
   public BaseState currentState;
   public Rect2 hitResult;
   public int queueCount;
   public int[] queueIds;
   public int[] queueValues;
   /**
    * Starts at -1; queueIfIdle only enqueues while it is still -1.
    */
   public int lastState;
   public int frameCounter;

   public StateMachine(PlayerStats stats, StateMachine2 animator, Vec2 startPos) {
      this.stats = stats;
      this.animator = animator;
      this.stats.pos.copyFrom(startPos);
      // addAcceleration copies the spawn point into stats.accel.
      this.stats.addAcceleration(startPos);
      this.standState = new StandState(stats, animator, this);
      this.walkState = new DragState(stats, animator, this);
      this.runState = new PanState(stats, animator, this);
      this.dashState = new DashState(stats, animator, this);
      this.airState = new AirState(stats, animator, this);
      this.fallState = new FallState(stats, animator, this);
      this.attackState = new TimerState(stats, animator, this);
      this.hitResult = new Rect2();
      this.state = -1;
      this.queueCount = 0;
      this.queueIds = new int[32];
      this.queueValues = new int[32];

      for(int i = 0; i < 32; ++i) {
         this.queueIds[i] = -1;
         this.queueValues[i] = 0;
      }

      this.lastState = -1;
      this.frameCounter = 0;
      Vec2 pos = this.stats.pos;
      Vec2 size = this.stats.size;
      ChannelRef hit = new ChannelRef();
      // Start on a platform below the spawn point if there is one, else in the air.
      this.stats.world.raycast(pos.x, pos.y, 0, GameConstants.tileWidthFixed, size.x >> 1, hit);
      if(hit.track != null) {
         this.stats.attachPlatform(hit.track, hit.startIndex, hit.endIndex);
         hit.track.sampleAt(hit.startIndex, hit.endIndex, size.x >> 1, pos);
         this.state = 0;
         this.currentState = this.standState;
         this.currentState.enter();
         this.stats.controlled = true;
      } else {
         this.state = 3;
         this.currentState = this.airState;
         this.currentState.enter();
         this.stats.controlled = false;
      }

   }

   public final void setState(int newState) {
      // Requesting the current id runs exit and enter again. An id outside 0 to 5 is stored, and
      // the current state object is exited and entered again.
      if(this.state != 4) {
         this.currentState.exit();
         this.state = newState;
         switch(newState) {
         case 0:
            this.currentState = this.standState;
            this.stats.controlled = true;
            break;
         case 1:
            // Reads stats.platform, so it must be non-null whenever state 1 is requested.
            if(!this.stats.platform.looping) {
               this.currentState = this.walkState;
            } else {
               this.currentState = this.runState;
            }

            this.stats.controlled = true;
            break;
         case 2:
            this.currentState = this.dashState;
            this.stats.controlled = true;
            break;
         case 3:
            this.currentState = this.airState;
            this.stats.controlled = false;
            break;
         case 4:
            this.currentState = this.fallState;
            this.stats.controlled = false;
            break;
         case 5:
            this.currentState = this.attackState;
            this.stats.controlled = true;
            break;
         default:
            break;
         }

         this.currentState.enter();
      }
   }

   public final void enqueue(int id, int value) {
      this.queueIds[this.queueCount] = id;
      this.queueValues[this.queueCount] = value;
      ++this.queueCount;
   }

   /**
    * Queues the value under id 0 only when the queue is empty and lastState is -1; otherwise the
    * request is dropped.
    */
   public final void queueIfIdle(int value) {
      boolean idle = false;
      if(this.queueCount <= 0 && this.lastState == -1) {
         idle = true;
      }

      if(idle) {
         this.enqueue(0, value);
      }

   }
}
