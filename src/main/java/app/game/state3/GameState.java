/*
 * Runs the minigame's rules as a numbered state machine. GameScreen calls update once per frame,
 * after start has reset the timers, counters and flags and built the pools, boards and grids. The
 * state moves from 0, which waits for the music sequencer, through play states 1 and 2 and ending
 * states 3 and 4, to a one-second state 5 and then state 6, which isGameOver reports. Each frame
 * turns the speed gauge into score, volume and actor speeds, uses up the left/right requests,
 * spawns actors by random rolls and resolves hits against the stage bounds. setState switches
 * music and writes the final points into the caller's MinigameScore.
 */
package app.game.state3;

import app.core.state.ActionQueue;
import app.core.state.HudLabels;
import app.core.state.MersenneRandom;
import app.core.state.MusicSequencer;
import app.core.state.ServerConfig;
import b.a.a.d.p.geometry.Rect2;
import app.interpolation.Interpolator;
import app.minigame2.MinigameScore;
import app.viewport.Viewport;
import game.actor.pool.ActorPool;
import game.actor.pool.BallPool;
import game.actor.pool.BubblePool;
import game.actor.pool.CollisionChecker;
import game.actor.pool.PlayerState;
import game.actor.pool.RenderHolder;
import game.actor.pool.SoundPlayer;
import game.actor.pool.StageManager;
import game.fog.FogGrid;

/**
 * Main game state manager handling game phases, entities, and logic.
 * Gestisce: fasi di gioco, spawn delle entità, collisioni, scoring e risorse.
 * Usa interpolatori per transizioni fluide e timer per temporizzare eventi.
 */
public final class GameState {
    private static int timeLimit;
    private static long elapsedTime;
    private static MinigameScore stats;
    private static Interpolator speedGauge;
    private static boolean toggle;
    private static long phaseEndTime;
    private static boolean bonusSpawned;
    /**
     * Gameplay phase, 0 to 6. Only setState writes it. Cases 1 and 2 share the play logic, and 6
     * marks the end.
     */
    private static int state;
    private static long nextPulse;
    private static boolean holdActive;
    private static int score;
    private static long nextDropTime;
    private static boolean moveLeft;
    private static int points;
    private static long nextHoldTime;
    private static boolean moveRight;
    private static long escalateTime;
    private static int lives;
    private static int soundId;
    private static int lastRandom;
    private static int lastVolume;
    /**
     * Play time in milliseconds before state 1 escalates to state 2. Like the other per-level
     * tables, it is indexed by ServerConfig.retries, so that value must be 0, 1 or 2.
     */
    private static int[] timeLimits = new int[]{60000, 60000, 90000};
    /**
     * Top speed-gauge target per level. The scroll cap in update always reads entry 1, which is
     * 20, whatever the level.
     */
    private static int[] speedByLevel = new int[]{18, 20, 33};
    private static int[] livesByLevel = new int[]{5, 4, 3};
    private static int maxSpeed = 20;
    /**
     * Bound for the random rolls that spawn kinds 3, 6 and 7; kind 1 rolls against half of it. A
     * larger value gives fewer spawns, so level 0 (350) spawns less than level 2 (150).
     */
    private static int[] spawnRate = new int[]{350, 200, 150};
    private static int maxPoints = 250;
    /**
     * Sound resources handed to MusicSequencer.startSequence in start. The track numbers that
     * setState passes to switchTrack select among these.
     */
    private static short[] soundIds = new short[]{13566, 13560, 13561, 13562, 13563, 13564, 13565, 13567};

    /** Ritorna lo stato logico del gameplay. */
    public static int getState() {
        return state;
    }

    /**
     * Annulla l'azione in coda e rilascia riferimenti ai vari pool/entità.
     * Pulisce: giocatori, bolle, palle, overlay, entità, suoni e collision grid.
     */
    public static void releaseResources() {
        // soundId is the scheduled action created in start and retuned by update; cancelling it
        // first stops further volume updates to it.
        ActionQueue.cancel(soundId);
        PlayerState.leftBoard = null;
        PlayerState.rightBoard = null;
        BubblePool.clearBubbles();
        BallPool.clearBalls();
        StageManager.clearView();
        ActorPool.clearAll();
        SoundPlayer.reset();
        CollisionChecker.leftGrid = null;
        CollisionChecker.rightGrid = null;
    }

    /**
     * Loop di aggiornamento logica di gioco.
     * Gestisce: avanzamento tempo, velocità, volume, sistema entità, stati gioco, collisioni.
     *
     * @param delta tempo trascorso dal frame precedente.
     */
    public static void update(int delta) {
        elapsedTime += (long) delta;
        // Score grows with gauge speed and frame time, scaled to a 33.3 ms frame. At gauge 20 with
        // delta 33, it adds (int)(20*33/33.3) = 19.
        score += (int) ((float) speedGauge.value * delta / 33.3F);
        // Maps the gauge onto 0..255 relative to maxSpeed and caps it at
        // ServerConfig.defaultDuration. For example, gauge 10 with maxSpeed 20 gives 10*255/20 =
        // 127.
        int volume = Math.min(speedGauge.value * 255 / maxSpeed, ServerConfig.defaultDuration);
        // The queue is updated only when the mapped value changes, so a steady gauge schedules
        // nothing.
        if (volume != lastVolume) {
            ActionQueue.scheduleUpdate(soundId, volume);
        }

        lastVolume = volume;
        int speed = speedGauge.value;
        BubblePool.setAngle(speed);
        BallPool.setAngle(speed);
        ActorPool.setSpeed(speed);
        StageManager.setLevel(speed);
        speedGauge.advance();
        int currentLives = lives;
        // Asks for 255 units per remaining life. GameScreen.draw shows one icon per 255 units, so
        // 3 lives animate toward three icons.
        RenderHolder.volumeControl.setTarget(currentLives * 255);
        // Only once per game, and only in state 2: when no actors of kinds 2, 4 or 8 are left, two
        // kind-9 actors appear at positions 0 and 65536. Touching one sets state 4.
        if (state == 2 && !bonusSpawned && ActorPool.countActorsOfKind(2) + ActorPool.countActorsOfKind(4) + ActorPool.countActorsOfKind(8) == 0) {
            ActorPool.spawn(0, 9);
            ActorPool.spawn(65536, 9);
            bonusSpawned = true;
        }

        if (state == 1 || state == 2) {
            // If both directions were requested in the same frame, they cancel and there is no
            // scroll. The step is delta/33 * min(20, gauge) * 0.85, so delta 33 at gauge 20
            // scrolls 17.
            if (moveLeft && !moveRight) {
                StageManager.scrollUp((int) (delta / 33.0F * Math.min(speedByLevel[1], speedGauge.value) * 0.85F));
            }
            if (moveRight && !moveLeft) {
                StageManager.scrollDown((int) (delta / 33.0F * Math.min(speedByLevel[1], speedGauge.value) * 0.85F));
            }
            // Requests last one frame in play states. In other states the flags stay set until
            // play begins.
            moveLeft = false;
            moveRight = false;
        }

        switch (state) {
            case 0:
                if (!MusicSequencer.isActive()) {
                    setState(1);
                }
                break;
            case 1:
                // Once elapsed time passes the level's timeLimit, state 2 takes over. That stops
                // the timed drops below and allows the bonus spawn.
                if (elapsedTime > escalateTime) {
                    setState(2);
                }
                // state 1 also runs the state 2 logic
            case 2: {
                // When the pulse timer has expired, a zero roll spawns a kind-5 actor. Sides
                // alternate through toggle: a negative-to-32768 range, then 32768 to 65536. The
                // timer only restarts when a spawn happens.
                if (elapsedTime > nextPulse) {
                    if (MersenneRandom.nextRange(0, 1) == 0) {
                        boolean flipped;
                        if (!toggle) {
                            flipped = true;
                        } else {
                            flipped = false;
                        }

                        toggle = flipped;
                        if (flipped) {
                            ActorPool.spawn(MersenneRandom.nextRange(-98304, 32768), 5);
                        } else {
                            ActorPool.spawn(MersenneRandom.nextRange(32768, 65536), 5);
                        }

                        nextPulse = elapsedTime + 500L;
                    }
                } else if (state == 1 && elapsedTime > nextDropTime) {
                    // Timed drops only happen in state 1, and only in frames where the pulse timer
                    // has not expired. After any drop, spawnItem or the kind-4 branch holds
                    // further drops for 100 ms.
                    if (MersenneRandom.nextRange(0, spawnRate[ServerConfig.retries] / 2) == 0) {
                        spawnItem(1);
                    }
                    if (MersenneRandom.nextRange(0, spawnRate[ServerConfig.retries]) == 0) {
                        spawnItem(3);
                    }
                    if (MersenneRandom.nextRange(0, spawnRate[ServerConfig.retries]) == 0) {
                        spawnItem(6);
                    }
                    if (MersenneRandom.nextRange(0, spawnRate[ServerConfig.retries]) == 0) {
                        spawnItem(7);
                    }
                    // Kinds 2 and 4 each spawn only while none of that kind exists, each on a
                    // 0..75 roll.
                    if (ActorPool.countActorsOfKind(2) == 0 && MersenneRandom.nextRange(0, 75) == 0) {
                        spawnItem(2);
                    }
                    if (ActorPool.countActorsOfKind(4) == 0 && MersenneRandom.nextRange(0, 75) == 0) {
                        // The kind-4 position is kept in lastRandom, so that 500 ms later a kind-8
                        // actor can spawn at the same place.
                        lastRandom = MersenneRandom.nextRange(0, 65536);
                        ActorPool.spawn(lastRandom, 4);
                        nextDropTime = elapsedTime + 100L;
                        nextHoldTime = elapsedTime + 500L;
                        holdActive = true;
                    }
                    // The pending kind-8 spawn is checked inside the drop branch, so it fires on
                    // the first drop pass after nextHoldTime.
                    if (holdActive && elapsedTime > nextHoldTime) {
                        ActorPool.spawn(lastRandom, 8);
                        holdActive = false;
                    }
                }

                // Hits are resolved in a fixed priority, and each frame acts on at most one of
                // these branches. Kind 9 ends the round, kind 8 scores only while the stage is
                // exhausted, kind 4 resets the stage, and otherwise hazards and then kind 1 are
                // checked.
                Rect2 bounds = StageManager.getRenderState();
                if (ActorPool.tryHit(bounds, 9)) {
                    setState(4);
                } else if (StageManager.isExhausted()) {
                    if (ActorPool.tryHit(bounds, 8)) {
                        ActionQueue.registerDefault(1257);
                        addScore(20);
                    }
                } else if (ActorPool.tryHit(bounds, 4)) {
                    StageManager.reset();
                } else {
                    if (StageManager.isIdle()) {
                        // All four hazard kinds are tested, with no short-circuit, before any one
                        // of them is acted on.
                        boolean hitKind3 = ActorPool.tryHit(bounds, 3);
                        boolean hitKind2 = ActorPool.tryHit(bounds, 2);
                        boolean hitKind6 = ActorPool.tryHit(bounds, 6);
                        boolean hitKind7 = ActorPool.tryHit(bounds, 7);
                        if (hitKind3 || hitKind2 || hitKind6 || hitKind7) {
                            // If any life remains, the gauge restarts from 1 and climbs back to
                            // maxSpeed, and the stage restarts. The break skips the kind-1 pickup
                            // for this frame. When the last life is lost, the game goes to state
                            // 3.
                            if (--lives > 0) {
                                MusicSequencer.switchTrack(3, 0, true, true);
                                MusicSequencer.stopMusic();
                                speedGauge.reset(1);
                                speedGauge.setTarget(maxSpeed);
                                StageManager.startGame(true);
                                break;
                            }
                            setState(3);
                            break;
                        }
                    }
                    if (ActorPool.tryHit(bounds, 1)) {
                        addScore(2);
                    }
                }
                break;
            }
            case 3:
            case 4:
                // Ending states 3 and 4 wait for the ending music to finish before the one-second
                // state 5 starts.
                if (!MusicSequencer.isActive()) {
                    phaseEndTime = elapsedTime + 1000L;
                    setState(5);
                }
                break;
            case 5:
                // phaseEndTime is set on entering state 5, so state 5 lasts 1 s.
                if (elapsedTime > phaseEndTime) {
                    setState(6);
                }
                break;
            default:
                break;
        }

    }

    /**
     * Inizializza il gioco e i dati di contesto.
     *
     * @param result riferimento al minigioco per score tracking.
     */
    public static void start(MinigameScore result) {
        boolean rightActive = true;
        MusicSequencer.startSequence(soundIds.length, soundIds, -1, 0, 3);
        // Per-level setup. For example, retries 2 gives maxSpeed 33, a 90000 ms time limit and 3
        // lives.
        maxSpeed = speedByLevel[ServerConfig.retries];
        timeLimit = timeLimits[ServerConfig.retries];
        speedGauge = new Interpolator(0, 30);
        elapsedTime = 0L;
        nextPulse = 0L;
        phaseEndTime = 1000L;
        escalateTime = (long)timeLimit;
        nextDropTime = 0L;
        nextHoldTime = 0L;
        lives = livesByLevel[ServerConfig.retries];
        holdActive = false;
        bonusSpawned = false;
        toggle = false;
        PlayerState.leftScore = 1280;
        PlayerState.rightScore = 768;
        PlayerState.leftBoard = new Viewport(2145);
        PlayerState.leftBoard.setPosition(640, 384);
        PlayerState.rightBoard = new Viewport(2146);
        PlayerState.rightBoard.setPosition(640, 384);
        BubblePool.initBubbles();
        BallPool.initBalls();
        StageManager.initialize();
        ActorPool.initPool();
        RenderHolder.volumeControl = new Interpolator(0, 30);
        SoundPlayer.initSounds();
        CollisionChecker.leftGrid = new Viewport(471);
        CollisionChecker.rightGrid = new Viewport(472);
        CollisionChecker.leftGrid.setPosition(FogGrid.originX + 51, 666 - FogGrid.originY);
        CollisionChecker.rightGrid.setPosition(1280 - FogGrid.originX - 51, 768 - FogGrid.originY - 102);
        CollisionChecker.leftGrid.setSize(306, 342);
        CollisionChecker.rightGrid.setSize(306, 342);
        Viewport grid = CollisionChecker.leftGrid;
        boolean leftActive;
        // Both collision grids are active exactly when vibration is off, and both are inactive
        // when it is on.
        if (!ServerConfig.vibrationOn) {
            leftActive = true;
        } else {
            leftActive = false;
        }

        grid.active = leftActive;
        grid = CollisionChecker.rightGrid;
        if (ServerConfig.vibrationOn) {
            rightActive = false;
        }

        grid.active = rightActive;
        points = 0;
        score = 0;
        lastRandom = 0;
        setState(0);
        stats = result;
        // The caller's score is zeroed now, and setState fills it when the game enters state 3 or
        // 4.
        result.value = 0;
        stats.multiplier = 0;
        // This handle is used by update to change volume and by releaseResources to cancel it.
        soundId = ActionQueue.scheduleWithParam(1322, ActionQueue.defaultLow, 0);
        lastVolume = 0;
    }

    /** Ritorna true se il gioco è in stato completo/finito. */
    public static boolean isGameOver() {
        return state == 6;
    }

    /** Setta flag per movimento verso sinistra. */
    public static void requestLeft() {
        moveLeft = true;
    }

    /**
     * Spawna un elemento in posizione random e resetta il timer spawn.
     *
     * @param type tipo di entità da spawnare.
     */
    private static void spawnItem(int type) {
        ActorPool.spawn(MersenneRandom.nextRange(0, 65536), type);
        nextDropTime = elapsedTime + 100L;
    }

    /** Setta flag per movimento verso destra. */
    public static void requestRight() {
        moveRight = true;
    }

    /**
     * Aggiunge punteggio al totale, genera label di feedback, e gestisce transizioni musica.
     * Se punteggio < max e musica non attiva, a caso switcha tema.
     *
     * @param amount quantità punti da aggiungere.
     */
    private static void addScore(int amount) {
        // A pickup adds points, plays a sound and shows a label at the camera position.
        points += amount;
        ActionQueue.registerDefault(1320);
        HudLabels.addScoreLabel(amount, StageManager.getCameraPos(), StageManager.getTimeLeft());
        // While points stay below maxPoints (250) and no track is playing, a zero roll switches to
        // track 4.
        if (points < maxPoints && !MusicSequencer.isActive() && MersenneRandom.nextRange(0, 1) == 0) {
            MusicSequencer.switchTrack(4, 0, true, true);
            MusicSequencer.stopMusic();
        }
    }

    /**
     * Sfuma la musica se lo stato è 0.
     */
    public static void resumeIfIdle() {
        // TouchInput.handleTouch calls this on every press. It only fades music during state 0,
        // and state 0 only moves on once the sequencer is inactive.
        if (state == 0) {
            MusicSequencer.fadeOut();
        }
    }

    /**
     * Transiziona a nuovo stato gioco e gestisce sideeffect musica e interpolatore velocità.
     *
     * @param newState nuovo stato da raggiungere.
     */
    private static void setState(int newState) {
        state = newState;
        switch(newState) {
            case 0:
                MusicSequencer.switchTrack(1, 0, true, true);
                MusicSequencer.stopMusic();
                break;
            case 1:
                MusicSequencer.switchTrack(2, 0, true, true);
                MusicSequencer.stopMusic();
                speedGauge.setTarget(maxSpeed);
                break;
            case 3:
                MusicSequencer.switchTrack(6, 0, true, true);
                MusicSequencer.stopMusic();
                StageManager.startGame(false);
                // On running out of lives, the gauge drops straight to 0, and the stored result is
                // the plain points total.
                speedGauge.reset(0);
                stats.value = points;
                break;
            case 4:
                MusicSequencer.switchTrack(5, 0, true, true);
                MusicSequencer.stopMusic();
                speedGauge.setTarget(0);
                // On a kind-9 hit, the gauge eases toward 0, and the stored result is four times
                // the points, so 30 points stores 120.
                stats.value = points * 4;
            default:
        }
    }
}
