/*
 * Runs the memory round as a static state machine that update steps once per frame. States 0 and 1
 * wait on the music and the reel, 2 builds a new sequence, 3 accepts input, 4 scores a completed
 * sequence and 5 ends a round on hint timeout. State 6 clears input and then loops back to 1, or
 * once time is up moves through 7 and 8 to the final state 9. setState performs each state's entry
 * actions, and among the touch callbacks only onTouchRelease changes state. All fields are shared
 * statics, so start must run before update or any touch call: it allocates lastTouchPosition, the
 * sequences and the score reference that reset later clears.
 */
package app.game.memory.round;

import app.evtanex.EvtaNex;
import app.timing.FrameTimer;
import app.geom2.Vector2i;
import app.minigame2.MinigameScore;
import app.ui.effects.ButtonStrip;
import app.ui.effects.CounterWidget;
import app.ui.effects.IconLayer;
import app.ui.effects.MeterPanel;
import app.ui.effects.PhaseController;
import app.ui.effects.ReelSpinner;
import app.ui.effects.SpriteField;
import app.core.state.ActionQueue;
import app.core.state.HudLabels;
import app.core.state.MersenneRandom;
import app.core.state.MusicSequencer;
import app.core.state.ServerConfig;

/**
 * Game logic for the memory mini-game.
 * Shows sequence, checks player input, tracks score & timer.
 */
public final class RoundLogic {
    /**
     * Current state 0-9; write it only through setState so the entry actions run.
     */
    private static int state;
    
    // Timing
    private static long timeRemaining; // ms
    private static long timeNextStateChange; // ms
    private static long elapsedTime; // ms
    
    private static boolean showingUrgentMessage;
    private static long timeLastTouch;
    private static long nextHintTriggerTime;
    private static Vector2i lastTouchPosition;
    
    // Sequences
    private static int repeatCount;   // Items before the final one; also the score factor
    /**
     * Holds repeatCount values from 0-7 (small buttons) followed by one final value from
     * nextRange(8, 10), matching ButtonLayout's large-button indexes.
     */
    private static int[] expectedSequence;  // What should be tapped
    private static int[] playerSequence;    // What the player tapped
    private static int inputIndex;          // Progress index into expectedSequence
    /**
     * -1 means no button is held.
     */
    private static int currentTouchValue;   // Button pressed but not yet released
    /**
     * This array and pointsPerPattern are indexed by ServerConfig.retries, so that value must stay
     * within 0-2.
     */
    private static int[] baseSequenceLengths = {2, 4, 6};

    private static MinigameScore score;
    
    private static boolean firstRound;
    private static boolean firstAnswer;
    private static int[] pointsPerPattern = {8, 8, 8};
    
    private static short[] wordBonusColors = {
        13559, 13551, 13552,
        13553, 13554, 13555,
        13556, 13557, 13558,
    };
    
    public static void reset() {
        PhaseController.release();
        SpriteField.dispose();
        ReelSpinner.dispose();
        MeterPanel.dispose();
        ButtonStrip.dispose();
        IconLayer.dispose();
        CounterWidget.onIdle();
        
        expectedSequence = null;
        playerSequence = null;
        
        lastTouchPosition = null;
    }
    
    public static void update(int dt) {
        elapsedTime += dt;
        // Clamped at zero; the remaining milliseconds drive the counter widget every frame, in
        // every state.
        timeRemaining = Math.max(0, timeRemaining - dt);
        CounterWidget.setValue((int)timeRemaining);
        
        switch (state) {
        case 0: waitForIntro(); break;
        case 1: checkDialogFinished(); break;
        case 2: finishedDisplayingInput(); break;
        case 3: update(); break;
        case 4: levelFinished(); break;
        case 5: finishLevel45(); break;
        case 6: levelStarting(); break;
        case 7: levelCreation(); break;
        case 8: showDialog(); break;
        }
    }
    
    public static void onTouchMove(int x, int y) {
        if (state != 3)
            return;
        
        ButtonStrip.setPosition(x, y);
        
        // Speed check: dx is the distance moved since the last touch and dt the milliseconds
        // between them. With dt = 10, the warning fires when dx exceeds 750 / 10 = 75 and no
        // action 1250 is pending. It clears once a later move covers less than 250 / 10 = 25. When
        // dt is 0, nothing changes.
        int dt = (int)(FrameTimer.getElapsed() - timeLastTouch);
        // distance computed in 16.16 fixed point
        int dx = EvtaNex.hypot(
                (x - lastTouchPosition.x) << 16,
                (y - lastTouchPosition.y) << 16) >> 16;
                
        if (!showingUrgentMessage) {
            if (dt > 0 && dx > 750 / dt && !ActionQueue.hasPendingFor(1250)) {
                ActionQueue.registerDefault(1250);
                showingUrgentMessage = true;
            }
        } else if (dt > 0 && dx < 250 / dt) {
            showingUrgentMessage = false;
        }
        
        timeLastTouch = FrameTimer.getElapsed();
        lastTouchPosition.setXY(x, y);
    }
    
    public static void onTouchPress(int pressedValue, int x, int y) {
        if (state != 3)
            return;
        
        // Remembered until onTouchRelease judges it; lastTouchPosition moves to the press point so
        // the next speed check measures from there.
        currentTouchValue = pressedValue;
        
        ButtonStrip.drawAt(pressedValue, x, y);
        
        timeLastTouch = FrameTimer.getElapsed();
        lastTouchPosition.setXY(x, y);
    }
    
    public static void start(MinigameScore S) {
        MusicSequencer.startSequence(wordBonusColors.length, wordBonusColors, 8, 0, 3);
        setState(0);
        
        elapsedTime = 0;
        // Two-minute budget, though waitForIntro keeps refilling it while the intro plays.
        timeRemaining = 120000; // 2 minutes
        nextHintTriggerTime = 20000;
        timeNextStateChange = 1000;
        
        IconLayer.init();
        SpriteField.init();
        ReelSpinner.init();
        PhaseController.reset();
        ButtonStrip.init();
        MeterPanel.init();
        CounterWidget.init();
        
        firstRound = true;
        firstAnswer = true;
        repeatCount = 0;
        inputIndex = 0;
        currentTouchValue = -1;
        playerSequence = new int[0];
        // Generated here so the fields are set up; state 2 replaces it before any input is
        // accepted.
        generateSequence();
        lastTouchPosition = new Vector2i();
        timeLastTouch = FrameTimer.getElapsed();
        showingUrgentMessage = false;
        
        score = S;
        // The score object is shared with the caller and mutated in place.
        score.value = 0;
        score.multiplier = 0;
    }
    
    private static void waitForIntro() {
        timeRemaining = 120000;
        if (!MusicSequencer.isActive())
            setState(1);
    }
    
    private static void checkDialogFinished() {
        if (!ReelSpinner.isStopped())
            setState(2);
    }
    
    private static void finishedDisplayingInput() {
        setState(3);
    }
    
    private static void update() {
        // Hint timeout applies only when ServerConfig.retries is 2: 20 seconds after the sequence
        // was shown, the round moves to state 5.
        if (ServerConfig.retries == 2) {
            if (elapsedTime > nextHintTriggerTime)
                setState(5);
        }
    }
    
    private static void levelFinished() {
        if (elapsedTime > timeNextStateChange)
            setState(6);
    }
    
    private static void finishLevel45() {
        if (elapsedTime > timeNextStateChange)
            setState(6);
    }
    
    private static void levelStarting() {
        if (!ReelSpinner.isStopped()) {
            // Checked once the reel reports it is not stopped. Out of time leads to the closing
            // states; otherwise another sequence is shown via state 1.
            if (timeRemaining <= 0)
                setState(7);
            else
                setState(1);
        }
    }
    
    private static void levelCreation() {
        if (!MusicSequencer.isActive())
            setState(8);
    }
    
    private static void showDialog() {
        if (elapsedTime > timeNextStateChange)
            setState(9);
    }
    
    public static boolean isFinished() {
        return state == 9;
    }
    
    /**
     * Called on every press from ButtonLayout; only the intro state reacts, by fading the music
     * out.
     */
    public static void tick() {
        switch (state) {
        case 0: MusicSequencer.fadeOut(); break;
        }
    }
    
    private static void setState(int S) {
        state = S;
        
        switch (state) {
        case 0:
            MusicSequencer.switchTrack(1, 0, true, true);
            MusicSequencer.stopMusic();
            break;
        
        case 1:
            ReelSpinner.pickFrame();
            break;
        
        case 2:
            // The first sequence shown uses track 2, and later ones use track 6.
            if (firstRound) {
                MusicSequencer.switchTrack(2, 0, true, true);
                MusicSequencer.stopMusic();
            } else {
                MusicSequencer.switchTrack(6, 0, true, true);
                MusicSequencer.stopMusic();
            }
            firstRound = false;
            
            generateSequence();
            PhaseController.setSequence(expectedSequence);
            MeterPanel.setValues(playerSequence);
            
            // Restarts the 20-second hint window from the moment this sequence appears.
            nextHintTriggerTime = elapsedTime + 20000;
            break;
        
        case 4:
            MusicSequencer.switchTrack(5, 0, true, true);
            MusicSequencer.stopMusic();
            PhaseController.finish();
            ReelSpinner.clear();
            timeNextStateChange = elapsedTime + 1000;
            
            ActionQueue.registerDefault(1320);
            
            // Points are repeatCount times the per-level value, e.g. repeatCount 5 gives 5 * 8 =
            // 40; the final large-button item earns nothing extra.
            score.value += repeatCount * pointsPerPattern[ServerConfig.retries];
            HudLabels.showScoreLabel(repeatCount * pointsPerPattern[ServerConfig.retries]);
            break;
        
        case 5:
            timeNextStateChange = elapsedTime + 1000;
            PhaseController.finish();
            break;
        
        case 6:
            // Clearing input here runs after both success (4) and timeout (5), so every round
            // starts with an empty player sequence.
            playerSequence = new int[0];
            MeterPanel.setValues(playerSequence);
            inputIndex = 0;
            currentTouchValue = -1;
            ButtonStrip.hide();
            PhaseController.finish();
            ReelSpinner.reset();
            break;
        
        case 7:
            MusicSequencer.switchTrack(7, 0, true, true);
            MusicSequencer.stopMusic();
            break;
        
        case 8:
            timeNextStateChange = elapsedTime + 1000;
            break;
        }
    }

    public static void onTouchRelease(int x, int y) {
        showingUrgentMessage = false;
        
        // Only a held button released over MeterPanel's area is judged; a release anywhere else
        // simply drops the press.
        if (currentTouchValue >= 0) {
            int[] newSeq = new int[0];
            
            if (MeterPanel.isHit(x, y)) {
                // Values 0-7 are small buttons and 8-10 large ones, each with its own feedback
                // action.
                if (currentTouchValue < 8)
                    ActionQueue.registerDefault(1264);
                else
                    ActionQueue.registerDefault(1334);
                
                if (currentTouchValue == expectedSequence[inputIndex]) {
                    // Matching the last expected item completes the round; setState(4) does not
                    // touch playerSequence, so the append below still runs.
                    if (playerSequence.length == expectedSequence.length - 1)
                        setState(4);
                    else {
                        if (firstAnswer) {
                            MusicSequencer.switchTrack(3, 0, true, true);
                            MusicSequencer.stopMusic();
                        }
                        firstAnswer = false;
                    }
                    // The copy grows by one and places the value at inputIndex, which equals the
                    // old length. A wrong value leaves newSeq empty, so progress restarts from the
                    // first item: with three items matched, a miss sets inputIndex back to 0.
                    newSeq = new int[playerSequence.length + 1];
                    for (int i = 0; i < playerSequence.length; i++)
                        newSeq[i] = playerSequence[i];
                    newSeq[inputIndex] = currentTouchValue;
                } else if (MersenneRandom.nextRange(0, 9) == 0) {
                    MusicSequencer.switchTrack(4, 0, true, true);
                    MusicSequencer.stopMusic();
                }
                
                playerSequence = newSeq;
                MeterPanel.setValues(newSeq);
                inputIndex = playerSequence.length;
            }
            currentTouchValue = -1;
            ButtonStrip.hide();
        }
    }
    
    private static void generateSequence() {
        // Example: retries 1 gives base 4; if nextRange(0, 1) returns 1, repeatCount is 5 and the
        // array has 6 slots, holding five small-button values and one final value.
        repeatCount = baseSequenceLengths[ServerConfig.retries] + MersenneRandom.nextRange(0, 1);
        expectedSequence = new int[repeatCount + 1];
        for (int i = 0; i < expectedSequence.length - 1; i++) {
            expectedSequence[i] = MersenneRandom.nextRange(0, 7);
        }
        expectedSequence[expectedSequence.length - 1] = MersenneRandom.nextRange(8, 10);
    }
}
