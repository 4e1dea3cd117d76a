/*
 * Runs one round of a scrolling minigame as a state machine: 0 waits for the intro music, 1 and 2
 * are play, 3 follows the last life lost, 4 follows touching a type-9 actor, 5 waits, and 6 is
 * finished. load must run before tick; it reads per-difficulty tables indexed by
 * ServiceConfig.state and builds the meters and hit boxes that tick and changeState use. Each
 * frame GameScene first raises signalLeft or signalRight, then tick steers SpriteModel, spawns
 * actors, resolves collisions and advances the state. unload releases what load created.
 */
package game.level;

import app.anim.curve.EasedValue;
import app.currency.tracking.ActionQueue;
import app.currency.tracking.HudCounters;
import app.currency.tracking.MersenneTwister;
import app.currency.tracking.MusicPlayer;
import app.currency.tracking.ServiceConfig;
import app.geom.Rect2;
import app.minigame.ScoreState;
import app.render.cache.SpriteCache;
import app.view.camera.Viewport;
import game.actor.ActorManager;
import game.actor.AudioController;
import game.actor.HitTester;
import game.actor.HudState;
import game.actor.ScrollHolder;
import game.actor.SmokePool;
import game.actor.SparkPool;
import game.actor.SpriteModel;

public final class LevelLogic {
    private static int screenOffsetX;
    private static long elapsedTime;
    private static ScoreState scoreMeter;
    private static EasedValue trackMeter;
    private static boolean leftPressed;
    private static long stateDeadline;
    private static boolean comboStarted;
    private static int state;
    private static long nextSpawnTime;
    private static boolean bonusActive;
    private static int scoreValue;
    private static long nextBonusTime;
    private static boolean leftSignal;
    private static int totalScore;
    private static long bonusEndTime;
    private static boolean rightSignal;
    private static long stateLimit;
    private static int lives;
    private static int windowHandle;
    private static int bonusValue;
    private static int lastMinValue;
    private static int[] stateLimits;
    private static int[] spawnDelays;
    private static int[] livesPerLevel;
    private static int trackSpeed;
    private static int[] spawnChances;
    private static int scoreLimit;
    private static short[] soundIds;

    public static int getState() {
        return state;
    }

    public static void unload() {
        ActionQueue.cancelSlot(windowHandle);
        HudState.scoreLabel = null;
        HudState.livesLabel = null;
        SparkPool.clear();
        SmokePool.clear();
        SpriteModel.reset();
        ActorManager.clear();
        AudioController.reset();
        HitTester.hitBoxA = null;
        HitTester.hitBoxB = null;
    }

    public static void tick(int delta) {
        // elapsedTime is the sum of deltas since load, and every deadline below is compared
        // against it.
        elapsedTime += delta;
        // Score grows with meter value and time, e.g. value 20 over delta 33 adds (int)(20 * 33 /
        // 33.3) = 19.
        scoreValue += (int)((float)trackMeter.value * delta / 33.3F);
        // The meter value is scaled so full speed maps to 255 and capped at defaultDelay, then
        // sent on the window handle only when it changes, e.g. value 10 with trackSpeed 20 gives
        // 127.
        int min = Math.min(trackMeter.value * 255 / trackSpeed, ServiceConfig.defaultDelay);
        if (min != lastMinValue) {
            ActionQueue.enqueueTimed(windowHandle, min);
        }

        lastMinValue = min;
        int trackValue = trackMeter.value;
        SparkPool.setOffset(trackValue);
        SmokePool.setOffset(trackValue);
        ActorManager.setScrollSpeed(trackValue);
        SpriteModel.setLevel(trackValue);
        trackMeter.step();
        // Lives set the scroll meter target at 255 per life, which GameScene paints as life icons.
        ScrollHolder.scrollState.setTarget(lives * 255);
        // In state 2, once no type 2, 4 or 8 actors remain, two type-9 actors appear at positions
        // 0 and 65536, only once per round.
        if (state == 2 && !comboStarted && ActorManager.countType(2) + ActorManager.countType(4) + ActorManager.countType(8) == 0) {
            ActorManager.spawn(0, 9);
            ActorManager.spawn(65536, 9);
            comboStarted = true;
        }

        // Steering applies only when exactly one signal is raised; both together cancel. E.g.
        // delta 33 and meter 20 give (int)(1 * 20 * 0.85) = 17. The cap uses spawnDelays[1], which
        // is 20 on every difficulty.
        if (state == 1 || state == 2) {
            if (leftSignal && !rightSignal) {
                SpriteModel.reduceSpeed((int)(delta / 33.0F
                                * Math.min(spawnDelays[1], trackMeter.value)
                                * 0.85F));
            }

            if (rightSignal && !leftSignal) {
                SpriteModel.boostSpeed((int)(delta / 33.0F
                                * Math.min(spawnDelays[1], trackMeter.value)
                                * 0.85F));
            }

            // Both signals are cleared here, so GameScene must raise them again before every tick.
            rightSignal = false;
            leftSignal = rightSignal;
        }

        switch (state) {
            case 0:
                // State 0 ends once the music player stops running.
                if (!MusicPlayer.isRunning()) {
                    changeState(1);
                }
                break;
            case 1:
                // No break: state 1 falls through and also runs the state-2 spawning and collision
                // code, after switching to 2 once stateLimit has passed.
                if (elapsedTime > stateLimit) {
                    changeState(2);
                }
            case 2:
                // When a random draw comes up 0, type-5 actors alternate between the left (-98304
                // to 32768) and right (32768 to 65536) ranges, and each spawn pushes the next
                // attempt 500 later.
                if (elapsedTime > nextSpawnTime) {
                    if (MersenneTwister.nextRange(0, 1) == 0) {
                        leftPressed = !leftPressed;
                        if (leftPressed) {
                            ActorManager.spawn(MersenneTwister.nextRange(-98304, 32768), 5
                            );
                        } else {
                            ActorManager.spawn(MersenneTwister.nextRange(32768, 65536), 5
                            );
                        }

                        nextSpawnTime = elapsedTime + 500L;
                    }
                } else if (state == 1 && elapsedTime > nextBonusTime) {
                    if (MersenneTwister.nextRange(0, spawnChances[ServiceConfig.state] / 2)
                            == 0) {
                        spawnItem(1);
                    }

                    if (MersenneTwister.nextRange(0, spawnChances[ServiceConfig.state])
                            == 0) {
                        spawnItem(3);
                    }

                    if (MersenneTwister.nextRange(0, spawnChances[ServiceConfig.state])
                            == 0) {
                        spawnItem(6);
                    }

                    if (MersenneTwister.nextRange(0, spawnChances[ServiceConfig.state])
                            == 0) {
                        spawnItem(7);
                    }

                    if (ActorManager.countType(2) == 0 && MersenneTwister.nextRange(0, 75) == 0) {
                        spawnItem(2);
                    }

                    // A type-4 actor starts a bonus: 500 later a type-8 actor appears at the same
                    // position, but that check runs only when this branch is reached again.
                    if (ActorManager.countType(4) == 0 && MersenneTwister.nextRange(0, 75) == 0) {
                        bonusValue = MersenneTwister.nextRange(0, 65536);
                        ActorManager.spawn(bonusValue, 4);
                        nextBonusTime = elapsedTime + 100L;
                        bonusEndTime = elapsedTime + 500L;
                        bonusActive = true;
                    }

                    if (bonusActive && elapsedTime > bonusEndTime) {
                        ActorManager.spawn(bonusValue, 8);
                        bonusActive = false;
                    }
                }

                // Collisions are checked in priority order: type 9 ends the round, with energy
                // only type 8 counts, otherwise type 4 restores energy, and only an idle sprite
                // can be hurt.
                Rect2 bounds = SpriteModel.getBounds();
                if (ActorManager.tryHit(bounds, 9)) {
                    changeState(4);
                } else if (SpriteModel.hasEnergy()) {
                    if (ActorManager.tryHit(bounds, 8)) {
                        ActionQueue.scheduleWithDefault(1257);
                        addScore(20);
                    }
                } else if (ActorManager.tryHit(bounds, 4)) {
                    SpriteModel.refillEnergy();
                } else {
                    if (SpriteModel.isIdle()) {
                        // All four tests run before they are combined, so each hazard type gets
                        // its tryHit call on the same tick.
                        boolean hit3 = ActorManager.tryHit(bounds, 3);
                        boolean hit2 = ActorManager.tryHit(bounds, 2);
                        boolean hit6 = ActorManager.tryHit(bounds, 6);
                        boolean hit7 = ActorManager.tryHit(bounds, 7);
                        if (hit3 || hit2 || hit6 || hit7) {
                            // A hit with lives left restarts the meter from 1 and reinitialises
                            // the sprite, then leaves the switch, so no type-1 pickup is scored
                            // that tick; losing the last life moves to state 3.
                            if (--lives > 0) {
                                MusicPlayer.switchTrack(3, 0, true, true);
                                MusicPlayer.stopAll();
                                trackMeter.reset(1);
                                trackMeter.setTarget(trackSpeed);
                                SpriteModel.init(true);
                                break;
                            }

                            changeState(3);
                            break;
                        }
                    }

                    if (ActorManager.tryHit(bounds, 1)) {
                        addScore(2);
                    }
                }
                break;
            case 3:
            case 4:
                if (!MusicPlayer.isRunning()) {
                    // The 1000 wait of state 5 starts when the ending track stops, not when the
                    // ending began.
                    stateDeadline = elapsedTime + 1000L;
                    changeState(5);
                }
                break;
            case 5:
                // The deadline is 1000 ms after entering state 5.
                if (elapsedTime > stateDeadline) {
                    changeState(6);
                }
        }
    }

    /**
     * Sets up a round for the current difficulty: meters and timers, HUD labels, the actor and
     * effect pools, and two hit boxes mirrored about a 640 width, e.g. both at y = 331 minus
     * SpriteCache.offsetY.
     */
    public static void load(ScoreState scoreState) {
        MusicPlayer.startWithLoop(soundIds.length, soundIds, -1, 0, 3);
        trackSpeed = spawnDelays[ServiceConfig.state];
        screenOffsetX = stateLimits[ServiceConfig.state];
        // trackMeter must exist before changeState(0) below and the later changeState(1), which
        // sets its target.
        trackMeter = new EasedValue(0, 30);
        elapsedTime = 0L;
        nextSpawnTime = 0L;
        stateDeadline = 1000L;
        stateLimit = screenOffsetX;
        nextBonusTime = 0L;
        bonusEndTime = 0L;
        lives = livesPerLevel[ServiceConfig.state];
        bonusActive = false;
        comboStarted = false;
        leftPressed = false;
        HudState.score = 640;
        HudState.lives = 384;
        HudState.scoreLabel = new Viewport(2145);
        HudState.scoreLabel.setPosition(320, 192);
        HudState.livesLabel = new Viewport(2146);
        HudState.livesLabel.setPosition(320, 192);
        SparkPool.init();
        SmokePool.init();
        SpriteModel.init();
        ActorManager.init();
        ScrollHolder.scrollState = new EasedValue(0, 30);
        AudioController.start();
        HitTester.hitBoxA = new Viewport(471);
        HitTester.hitBoxB = new Viewport(472);
        HitTester.hitBoxA.setPosition(SpriteCache.offsetX + 26, 331 - SpriteCache.offsetY);
        HitTester.hitBoxB.setPosition(640 - SpriteCache.offsetX - 26, 384 - SpriteCache.offsetY - 53
        );
        HitTester.hitBoxA.setTarget(159, 174);
        HitTester.hitBoxB.setTarget(159, 174);
        // The hit boxes are shown only when ServiceConfig.loggedIn is false.
        HitTester.hitBoxA.visible = !ServiceConfig.loggedIn;
        HitTester.hitBoxB.visible = !ServiceConfig.loggedIn;
        totalScore = 0;
        scoreValue = 0;
        bonusValue = 0;
        changeState(0);
        scoreMeter = scoreState;
        scoreState.score = 0;
        scoreMeter.bonus = 0;
        // tick enqueues on this handle and unload cancels it.
        windowHandle = ActionQueue.enqueueRange(1322, ActionQueue.defaultLow, 0);
        lastMinValue = 0;
    }

    public static boolean isFinished() {
        return state == 6;
    }

    public static void signalLeft() {
        leftSignal = true;
    }

    /**
     * Spawns at a random position from 0 to 65536 and holds off further state-1 item spawns for
     * 100.
     */
    private static void spawnItem(int type) {
        ActorManager.spawn(MersenneTwister.nextRange(0, 65536), type);
        nextBonusTime = elapsedTime + 100L;
    }

    public static void signalRight() {
        rightSignal = true;
    }

    /**
     * Adds to the round total, which changeState copies into the score state at the end, and shows
     * a label at the sprite's speed and bottom.
     */
    private static void addScore(int points) {
        totalScore += points;
        ActionQueue.scheduleWithDefault(1320);
        HudCounters.addLabel(points, SpriteModel.getSpeed(), SpriteModel.getBottom());
        if (totalScore < scoreLimit
                && !MusicPlayer.isRunning()
                && MersenneTwister.nextRange(0, 1) == 0) {
            MusicPlayer.switchTrack(4, 0, true, true);
            MusicPlayer.stopAll();
        }
    }

    /**
     * Called on each touch press; it acts only while the round waits in state 0.
     */
    public static void refresh() {
        if (state == 0) {
            MusicPlayer.playNext();
        }
    }

    /**
     * Each ending switches the music track; state 3 records totalScore and state 4 records four
     * times it. States 2, 5 and 6 only update state.
     */
    private static void changeState(int newState) {
        state = newState;
        switch (state) {
            case 0:
                MusicPlayer.switchTrack(1, 0, true, true);
                MusicPlayer.stopAll();
                break;
            case 1:
                MusicPlayer.switchTrack(2, 0, true, true);
                MusicPlayer.stopAll();
                trackMeter.setTarget(trackSpeed);
                break;
            case 3:
                MusicPlayer.switchTrack(6, 0, true, true);
                MusicPlayer.stopAll();
                SpriteModel.init(false);
                trackMeter.reset(0);
                scoreMeter.score = totalScore;
                break;
            case 4:
                MusicPlayer.switchTrack(5, 0, true, true);
                MusicPlayer.stopAll();
                trackMeter.setTarget(0);
                // e.g. a total of 30 records 120.
                scoreMeter.score = totalScore * 4;
        }
    }

    static {
        // Per-difficulty tables indexed by ServiceConfig.state (0 to 2): time before play moves
        // from state 1 to 2, meter target speed, starting lives and item spawn odds.
        stateLimits = new int[]{60000, 60000, 90000};
        spawnDelays = new int[]{18, 20, 33};
        livesPerLevel = new int[]{5, 4, 3};
        // Default only; load replaces it with spawnDelays for the current difficulty.
        trackSpeed = 20;
        spawnChances = new int[]{350, 200, 150};
        // Below this total, a scoring pickup may switch to music track 4.
        scoreLimit = 250;
        soundIds = new short[]{13566, 13560, 13561, 13562, 13563, 13564, 13565, 13567};
    }
}
