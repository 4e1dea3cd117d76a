/*
 * Runs a multiplication quiz on the compass dial. Phase 1 fills eight slots with value and
 * multiplier pairs whose products all differ, and writes each product onto the dial tick of the
 * same index. update() moves through the numbered phases whenever the current MusicPlayer message
 * has stopped. Dragging in the dial ring turns the dial. A press and release inside the centre
 * circle ends the round by comparing the product of the selected slot with that of the current
 * question. All state is static and created by init. Phase 7 hands the win flag to
 * YachtMiniGame.setReady, which needs three wins to be true.
 */
package app.game.yacht.minigame;

import app.currency.tracking.MersenneTwister;
import app.currency.tracking.MusicPlayer;
import app.currency.tracking.ServiceConfig;
import app.game.overlay.CompassDial;
import app.geometry.heading.AimVector;

/**
 * Multiplication roulette rounds of the yacht mini-game.
 *
 * <p>Each round shows a value and a multiplier; the player turns the dial to the slot
 * holding their product.</p>
 */
public final class RouletteGame {
    /**
     * Correct answers in this game; three of them end the game as won.
     */
    private static int wins;
    private static int losses;
    /**
     * Phase number as listed above update; 0, 3 and 7 have no timed step in update.
     */
    private static int phase;
    /**
     * Position in order of the current question; nextRound raises it by one.
     */
    private static int index;
    private static int current;
    private static boolean won;
    /**
     * True only when the press started inside the centre circle in phase 3 and the pointer has not
     * left the circle since.
     */
    private static boolean tapped;
    private static boolean dragging;
    private static AimVector startPoint;
    private static AimVector endPoint;
    /**
     * Dial heading at the moment the current drag started; spin adds the drag angle to it.
     */
    private static int lastAngle;
    private static int[] values;
    private static int[] multipliers;
    /**
     * A permutation of the slot indices 0 to 7, giving the order in which questions are asked.
     */
    private static int[] order;

    /**
     * The row is picked by ServiceConfig.state. Row 0 offers only 2, so its eight distinct
     * products must all be 2 times different multipliers.
     */
    private static int[][] valueOptions =
        new int[][]{new int[]{2},new int[]{2,3,5},new int[]{2,3,4,5,6,7,8,9}};
    private static int slotCount = 8;

    /** Resets the round state and shuffles the question order. */
    public static void init() {
        dragging = false;
        tapped = false;
        won = false;
        lastAngle = 0;
        startPoint = new AimVector(CompassDial.CENTER_X, CompassDial.CENTER_Y, CompassDial.CENTER_X, CompassDial.CENTER_Y);
        endPoint = new AimVector(CompassDial.CENTER_X, CompassDial.CENTER_Y, CompassDial.CENTER_X, CompassDial.CENTER_Y);
        index = 0;
        wins = 0;
        values = new int[slotCount];
        multipliers = new int[slotCount];
        losses = 0;
        order = new int[slotCount];
        // Builds the permutation by redrawing: order[i] is drawn again while it equals any earlier
        // entry, and the loop repeats the whole check after a redraw. For example, if order[0] is
        // 5 and order[1] draws 5, order[1] is drawn again.
        for (int i=0; i < order.length; i++) {
            order[i] = MersenneTwister.nextRange(0, slotCount-1);
            boolean unique = false;
            while (!unique) {
                unique = true;
                for (int n=0; n < i; n++) {
                    if (order[n] == order[i]) {
                        order[i] = MersenneTwister.nextRange(0, slotCount-1);
                        unique = false;
                    }
                }
            }
        }
        current = order[0];

        // Phase 0 has no case, so this only records the phase until start moves to phase 1.
        setPhase(0);
    }

    private static void setPhase(int newPhase) {
        phase = newPhase;
        switch (newPhase) {

            case 1: //pick the questions
                // values and multipliers are fresh zero arrays from init, so unfilled slots have
                // product 0 and never clash with a real product, which is at least 4.
                for (int i=0; i < slotCount; i++)
                {
                    boolean found = false;
                    
                    while (!found) {
                        int answer = valueOptions[ServiceConfig.state][MersenneTwister.nextRange(0,valueOptions[ServiceConfig.state].length-1)];
                        int mult = MersenneTwister.nextRange(2, 9);
                        int calc = answer*mult;
                        found = true;
                        // A pair is accepted only when its product differs from the product in
                        // every slot, so each dial tick shows a unique number.
                        for (int n=0; n < values.length; n++) {
                            if (values[n]*multipliers[n] == calc) {
                                found = false;
                            }
                        }
                        if (found) {
                            values[i] = answer;
                            multipliers[i] = mult;
                        }
                    }
                }
                
                // The dial is cleared and tick i gets the product of slot i, so a dial index can
                // be used directly as a slot index later.
                CompassDial.clear();
                // Puts the question display at 0 and 0 until the intro message ends and the first
                // question is set.
                ScoreDisplay.setTarget(0, 0);

                for (int i=0; i < values.length; i++) {
                    CompassDial.setTickValue(i, values[i]*multipliers[i]);
                }
                break;

            case 2: //start round
                // losses resets only when a round starts; a retry after a miss goes back to phase
                // 3, so misses on one question add up.
                losses = 0;
                won = false;
                // The round-start message depends on progress: track 3 for the first win, 4 for
                // the second, 5 after that.
                if (wins == 0) {
                    MusicPlayer.switchTrack(3, 0, true, true);
                } else if (wins == 1) {
                    MusicPlayer.switchTrack(4, 0, true, true);
                } else {
                    MusicPlayer.switchTrack(5, 0, true, true);
                }
                
                MusicPlayer.setChannelParam(0, values[current]);
                MusicPlayer.setChannelParam(1, multipliers[current]);
                MusicPlayer.stopAll();
                break;

            case 4: //end round

                
                // The local index is the dial slot the player picked and hides the static question
                // position for the rest of this case.
                int index = CompassDial.selectedTickIndex();
                int answer = values[index];
                int mult = multipliers[index];
                // Compares products, not slots; since products are unique, a match means the
                // picked slot is the question's slot.
                boolean found = (mult*answer) == (values[current]*multipliers[current]);
                
                won = found;

                if (found) {
                    ScoreDisplay.setTarget(0, 0);
                    losses = 0;
                    wins++;
                } else {
                    losses++;
                }

                CompassDial.pulseTick(won);
                MusicPlayer.switchTrack(6, 0, true, true);
                
                MusicPlayer.setChannelParam(0, losses);
                index = CompassDial.selectedTickIndex();
                answer = values[index];
                mult = multipliers[index];
                
                // Parameter 1 is 1 when the correct product is below the picked one; with a
                // correct answer of 12 and a pick of 18 it is 1, and with a pick of 8 it is 0.
                MusicPlayer.setChannelParam(1, (values[current]*multipliers[current]) < (answer*mult) ? 1 : 0);
                
                MusicPlayer.setChannelParam(2, values[current]);
                MusicPlayer.setChannelParam(3, multipliers[current]);
                MusicPlayer.stopAll();
                break;

            case 5: //show the answer
                
                MusicPlayer.switchTrack(7, 0, true, true);
                // Phase 5 announces the correct product, after a win or after the third miss.
                MusicPlayer.setChannelParam(0, values[current]*multipliers[current]);
                MusicPlayer.stopAll();
                break;

            case 7: //complete
                // The game counts as won only with at least three correct answers.
                YachtMiniGame.setReady(wins >= 3);
                break;

            default:
                break;
        }
    }

    /** Called on pointer press. */
    public static void onTouchStart(int x, int y) {
        // A press only marks a tap in phase 3; outside the circle the tap is cleared.
        if (phase == 3) {
            tapped = CompassDial.inCircle(x, y);
        }

        // Presses outside the ring end any drag, so the next contact in the ring starts a new one
        // from the dial's current heading.
        if (CompassDial.inRing(x, y))
            spin(x,y);
        else
            dragging = false;
    }

    public static void onTick() {

    }

    /** Drag step, continues steering compass state. */
    public static void onTouchMove(int x, int y) {
        // Moving out of the centre circle cancels the pending tap, so the release will not submit
        // an answer.
        if (phase == 3 && !CompassDial.inCircle(x, y)) tapped = false;

        if (CompassDial.inRing(x, y))
            spin(x,y);
        else
            dragging = false;
    }

    // 0 start
    // 1 wait for start
    // 2 start round
    // 3 wait for the answer
    // 4 end round
    // 5 show the answer
    // 6 round complete
    // 7 finish
    /** Advances the phase once the current message is done. */
    public static void update() {
        switch (phase) {
            case 1:
                // After the phase-1 intro message, the first question comes from order[0] and is
                // shown before the round starts.
                if (!MusicPlayer.isRunning()) {
                    index = 0;
                    current = order[index];
                    ScoreDisplay.setTarget(values[current], multipliers[current]);
                    setPhase(2);
                }
                break;
            case 2:
                if (!MusicPlayer.isRunning())
                    setPhase(3);
                break;
            case 4:
                if (!MusicPlayer.isRunning()) {
                    // No misses means the last answer was right, and three misses means the
                    // question is lost; both show the answer first. One or two misses go straight
                    // to phase 6 for a retry.
                    if (losses == 0 || losses == 3)
                        setPhase(5);
                    else
                        setPhase(6);
                }
                break;
            case 5:
                if (!MusicPlayer.isRunning()) {
                    setPhase(6);
                }
                break;
            case 6:
                // After a correct answer the game ends at three wins or when no question is left;
                // otherwise the next question starts at phase 2.
                if (won) {
                    if (wins >= 3) {
                        setPhase(7);
                    } else if (index < values.length-1) {
                        nextRound();
                        setPhase(2);
                    } else {
                        setPhase(7);
                    }
                } else {
                    // Every miss costs one of YachtMiniGame's remaining tries.
                    YachtMiniGame.decrementRemaining();
                    
                    // On the third miss the dial goes back to slot 0 and the next question starts,
                    // but only if questions and tries remain.
                    if (losses > 2) {
                        CompassDial.selectTick(0);
                        
                        losses = 0;
                        if (index < values.length-1 && YachtMiniGame.getRemaining() > 0) {
                            nextRound();
                            setPhase(2);
                        } else {
                            setPhase(7);
                        }
                    } else if (YachtMiniGame.getRemaining() > 0) {
                        setPhase(3);
                    } else {
                        setPhase(7);
                    }
                }
                break;
        }
    }

    /** Called on pointer release. */
    public static void onTouchEnd(int x, int y) {
        // The release point is handled as a last move first, so the dial ends at the final finger
        // position.
        onTouchMove(x, y);
        dragging = false;
        if (phase > 0 && CompassDial.inCircle(x, y)) {
            // A release inside the circle while a message runs calls playPrevious on it.
            if (MusicPlayer.isRunning()) {
                MusicPlayer.playPrevious();
            }
            // A round ends only if the press also began inside the circle.
            if (phase == 3 || phase == 2) {
                if (tapped) {

                    setPhase(4);
                }
            }
        }
        tapped = false;
    }

    /** Entry point that enables minigame state machine. */
    public static void start() {
        init();
        setPhase(1);
    }

    /** Turns the dial by the drag angle since the press. */
    private static void spin(int x, int y) {
        // The first contact in the ring records the start point and dial heading. Later contacts
        // turn the dial by the angle change since that point. With a start angle of 350, a current
        // angle of 20 and a start heading of 90: (20 - 350 + 90 + 360) % 360 = 120.
        if (!dragging) {
            startPoint.setTarget(x, y);
            lastAngle = CompassDial.headingDegrees();
            dragging = true;
        } else {
            endPoint.setTarget(x,y);
            int angle = (endPoint.angle - startPoint.angle + lastAngle +360) % 360;
            CompassDial.turnTo(angle);
        }
    }

    /** Selects the dial slot holding the current answer. */
    public static void settle() {
        // Because products are unique, the search finds the current question's own slot; slot 0 is
        // the fallback.
        int index = 0;
        int answer = values[current];
        int mult = multipliers[current];
        int calc = mult*answer;
        
        for (int i=0; i < values.length; i++) {
            if (values[i]*multipliers[i] == calc) {
                index = i;
                break;
            }
        }
        CompassDial.selectTick(index);
    }

    /** Advances to next question and updates score display state. */
    private static void nextRound() {
        // Callers check that index is below values.length - 1 first, so order[index] stays in
        // range.
        index++;
        current = order[index];
        ScoreDisplay.setBounce(false);
        ScoreDisplay.setTarget(values[current], multipliers[current]);
    }
    
}
