package app.control.state;

import app.collision.Rect2;
import app.animation2.PhysicsConstants;
import app.game.logic.state.Vec2;
import app.map.tiles.TrackRef;

/**
 * Helper that constructs and switches between car behavior implementations.
 */
public final class BehaviorSwitcher {
    /**
     * Car state.
     */
    public CarState car;
    /**
     * Menu state.
     */
    public StateMachine menuRef;

    /**
     * Mode 0 behavior.
     */
    private SteerBehavior steerBehavior;
    /**
     * Mode 1 behavior on an open track.
     */
    private BrakeState brakeState;
    /**
     * Mode 1 behavior on a closed track.
     */
    private CruiseState cruiseState;
    /**
     * Mode 2 behavior.
     */
    private RecoilBehavior recoilBehavior;
    /**
     * Mode 3 behavior.
     */
    private DriveBehavior driveBehavior;
    /**
     * Mode 4 behavior.
     */
    private BrakeBehavior brakeBehavior;
    /**
     * Mode 5 behavior.
     */
    private TimerState timerState;

    /**
     * Rectangle scratch object.
     */
    public Rect2 timer;

    /**
     * Current mode.
     */
    public int currentMode;
    /**
     * Number of queued events.
     */
    public int count;
    /**
     * Event kind queue.
     */
    public int[] eventKinds;
    /**
     * Event value queue.
     */
    public int[] eventValues;
    /**
     * Last event marker; events are only queued while it is -1.
     */
    public int lastEvent;
    /**
     * Event cursor.
     */
    public int eventIndex;
    /**
     * Current behavior.
     */
    public BehaviorBase currentBehavior;

    /**
     * Creates a new behavior switcher.
     *
     * @param parent   car state to operate on
     * @param machine  behavior manager
     * @param startPos starting world position (fixed-point)
     */
    public BehaviorSwitcher(final CarState parent,
            final StateMachine machine, final Vec2 startPos) {
        car = parent;
        menuRef = machine;
        car.position.copyFrom(startPos);
        car.applyImpulse(startPos);

        // Every behavior is built once and reused. Any fields they hold persist between entries to
        // the same mode.
        steerBehavior = new SteerBehavior(car, menuRef, this);
        brakeState = new BrakeState(car, menuRef, this);
        cruiseState = new CruiseState(car, menuRef, this);
        recoilBehavior = new RecoilBehavior(car, menuRef, this);
        driveBehavior = new DriveBehavior(car, menuRef, this);
        brakeBehavior = new BrakeBehavior(car, menuRef, this);
        timerState = new TimerState(car, menuRef, this);

        timer = new Rect2();
        // The mode stays -1 until the probe below picks one. The first behavior is entered
        // directly rather than through setMode, because there is no previous behavior to exit.
        currentMode = -1;
        count = 0;
        // The queue holds a fixed 32 entries, and a kind of -1 marks an empty slot.
        eventKinds = new int[32];
        eventValues = new int[32];
        for (int i = 0; i < 32; i++) {
            eventKinds[i] = -1;
            eventValues[i] = 0;
        }
        lastEvent = -1;
        eventIndex = 0;

        Vec2 position = car.position;
        Vec2 bounds = car.bounds;
        TrackRef hit = new TrackRef();
        // Probes straight down by smallStepFixed using half the car width. On a hit, the car is
        // snapped onto the track and starts in steer mode. Otherwise it starts airborne in mode 3
        // with car.active false.
        car.world.findHit(position.vecX, position.vecY, 0,
                PhysicsConstants.smallStepFixed,
                bounds.vecX >> 1, hit);
        if (hit.track != null) {
            car.attachTo(hit.track, hit.index, hit.elapsed);
            hit.track.pointAt(hit.index, hit.elapsed,
                    bounds.vecX >> 1, position);
            currentMode = 0;
            currentBehavior = steerBehavior;

            currentBehavior.enter();
            car.active = true;
        } else {
            currentMode = 3;
            currentBehavior = driveBehavior;

            currentBehavior.enter();
            car.active = false;
        }
    }

    /**
     * Switches to a new behavior mode; ignored once mode 4 is active.
     *
     * @param mode mode identifier
     */
    public final void setMode(final int mode) {
        // Mode 4 is terminal. Every later request is dropped, including another setMode(4), so its
        // enter never runs twice.
        if (currentMode == 4) {
            return;
        }
        // The old behavior exits before the mode changes. The new one enters only after car.active
        // has been set for it.
        currentBehavior.exit();
        currentMode = mode;

        switch (mode) {
        case 0:
            currentBehavior = steerBehavior;
            car.active = true;
            break;
        case 1:
            // Mode 1 requires a non-null collisionTarget. An open track uses BrakeState and a
            // closed one uses CruiseState.
            if (!car.collisionTarget.closed) {
                currentBehavior = brakeState;
            } else {
                currentBehavior = cruiseState;
            }
            car.active = true;
            break;
        case 2:
            currentBehavior = recoilBehavior;
            car.active = true;
            break;
        case 3:
            currentBehavior = driveBehavior;
            car.active = false;
            break;
        case 4:
            currentBehavior = brakeBehavior;
            car.active = false;
            break;
        case 5:
            currentBehavior = timerState;
            car.active = true;
            break;
        // For an unknown mode, currentMode still changes, but the same behavior stays and is
        // exited and re-entered.
        default:
            break;
        }
        currentBehavior.enter();
    }

    /**
     * Adds an action to the queue.
     *
     * @param kind  action kind
     * @param value optional value
     */
    public final void addEvent(final int kind, final int value) {
        eventKinds[count] = kind;
        eventValues[count] = value;
        count++;
    }

    /**
     * Enqueues an action only when the queue is empty.
     *
     * @param kind action kind
     */
    public final void maybeAddEvent(final int kind) {
        // Accepted only when the queue is empty and lastEvent is -1. The action is stored as the
        // value of an event of kind 0.
        if ((count <= 0) && lastEvent == -1) {
            addEvent(0, kind);
        }

    }
}
