/*
 * Runs a three-lane swap puzzle as a state machine over static fields. start builds the scene and
 * a shuffled lane order. update moves through states 0 to 8 as the music, the slider menu and the
 * beat sequencer finish. onTouch handles play in state 3: the player touches two lanes to swap
 * them, then touches the header banner to check the order, where a correct order counts a win and
 * a wrong one costs a move. Three wins or running out of moves lead through state 6 or 7 to state
 * 8. start must run before update or onTouch, and release drops the scene objects afterwards.
 */
package app.game.flow;

import app.anim.curve.EasedValue;
import app.currency.tracking.ActionQueue;
import app.currency.tracking.HudCounters;
import app.currency.tracking.MersenneTwister;
import app.currency.tracking.MusicPlayer;
import app.currency.tracking.QueueBridge;
import app.currency.tracking.ServiceConfig;
import app.game.scene2.BeatSequencer;
import app.game.scene2.Banner;
import app.game.scene2.FooterBar;
import app.game.scene2.Gauge;
import app.game.scene2.HeaderBanner;
import app.game.scene2.ImageAssets;
import app.game.scene2.RingSprites;
import app.game.scene2.SceneSprites;
import app.game.scene2.ScreenImages;
import app.game.scene2.SliderMenu;
import app.minigame.ScoreState;
import app.view.camera.Viewport;

public final class GameFlow
{

    /**
     * Nulls the four Viewports created by start and calls each scene helper's unload or release.
     * Gauge.gaugeView and host are left as they are, so isFinished can still read the gauge.
     */
    public static void release()
    {
        ImageAssets.logoImage = null;
        ImageAssets.titleImage = null;
        SceneSprites.unload();
        SliderMenu.release();
        BeatSequencer.release();
        Banner.unload();
        RingSprites.dispose();
        HeaderBanner.unload();
        FooterBar.unload();
        ScreenImages.leftImage = null;
        ScreenImages.rightImage = null;
    }//release

    /**
     * Current step of the flow, 0 to 8. Change it only through setState so that the step's
     * deadline and music entry effects run.
     */
    private static int state;
    /**
     * Sum of every delta passed to update since start; deadlines are measured against it.
     */
    private static long elapsedTime;
    private static ScoreState host;
    /**
     * Moves allowed for each ServiceConfig.state: 3, 2 or 1. ServiceConfig.state indexes this
     * array and targetSizes, so it must be 0 to 2.
     */
    private static int[] startCounts = {3, 2, 1};
    /**
     * Lane picked by the first touch of a swap, or -1 when no lane is picked.
     */
    private static int lastIndex;
    /**
     * Point in elapsedTime, set 1000 ahead by setState, that state 7 must pass before it moves on.
     */
    private static long deadline;
    /**
     * order[position] is the lane value now at that position. The puzzle is solved when order[k]
     * == k for every k, and onTouch swaps entries in step with BeatSequencer.swapLanes.
     */
    private static int[] order;
    /**
     * Score written to host on the third win, chosen by ServiceConfig.state: 60, 80 or 100.
     */
    private static int[] targetSizes = {60, 80, 100};
    private static int movesLeft;
    private static int wins;
    /**
     * Three distinct values drawn by shuffleOrder for each round and handed to RingSprites and
     * BeatSequencer.
     */
    private static int[] choices;

    /**
     * Passed to MusicPlayer.startWithLoop in start together with its length, 13.
     */
    private static short[] messageIds = {
        13521, 13509, 13510, 13511, 13512, 13513, 13514, 13515,
        13516, 13517, 13518, 13519, 13522
    };

    /**
     * Adds delta to elapsedTime, aims the gauge at the moves left, then polls the current step.
     * State 3 has no case here because it advances only through onTouch.
     */
    public static void update(int delta)
    {
        elapsedTime += delta;
        int moves = movesLeft;
        // Each move left is worth 255 on the gauge, so 2 moves give a target of 510.
        Gauge.gaugeView.setTarget(moves * 255);
        switch (state)
        {
            case 0:
            {
                if (!SliderMenu.isMoving())
                {
                    setState(1);
                }//endif
                break;
            }
            case 1:
            {
                if (!MusicPlayer.isRunning())
                {
                    setState(2);
                }//endif
                break;
            }
            case 2:
            {
                // When the track started by setState(2) has stopped, calls switchTrack with 3 and
                // opens play in state 3.
                if (!MusicPlayer.isRunning())
                {
                    MusicPlayer.switchTrack(3, 0, true, true);
                    MusicPlayer.stopAll();
                    setState(3);
                }//endif
                break;
            }
            case 4:
            {
                // Waits for the sequence started by a win to finish, then sets slider slot 2
                // before state 5.
                if (BeatSequencer.isFinished())
                {
                    SliderMenu.setSlot(2);
                    setState(5);
                }//endif
                break;
            }
            case 5:
            {
                // State 5 is reached only after a win, so wins is at least 1 here.
                if (SliderMenu.isDone() && !MusicPlayer.isRunning())
                {
                    if (wins >= 3)
                    {
                        MusicPlayer.switchTrack(11, 0, true, true);
                        MusicPlayer.stopAll();
                        setState(6);
                    }//endif
                    else
                    {
                        shuffleOrder();
                        SliderMenu.setSlot(1);
                        // For the next round, reshuffles first so the lanes are ready before state
                        // 3. Here 1 win gives switchTrack 8 and 2 wins give 9.
                        MusicPlayer.switchTrack(8 + wins - 1, 0, true, true);
                        MusicPlayer.stopAll();
                        setState(3);
                    }//endelse
                }//endif
                break;
            }
            case 6:
            {
                if (!MusicPlayer.isRunning())
                {
                    setState(7);
                }//endif
                break;
            }
            case 7:
            {
                // State 7 ends only once elapsedTime is more than 1000 past the point where the
                // state was entered and the music has stopped.
                if (elapsedTime > deadline)
                {
                    if (!MusicPlayer.isRunning())
                    {
                        setState(8);
                    }//endif
                }//endif
                break;
            }
            case 8:
            {
                break;
            }
        }//endswitch
    }//update

    /**
     * In states 1 and 2 a touch advances the music. State 3 handles the lane step and then the
     * header check within the same touch. Every other state ignores touches.
     */
    public static void onTouch(int x, int y)
    {
        switch (state)
        {
            case 1:
            case 2:
            {
                MusicPlayer.playNext();
                break;
            }
            case 3:
            {
                if (BeatSequencer.isArmed())
                {
                    // A touch on a lane when none is picked dims that lane and remembers it. A
                    // second touch on another lane swaps the two lanes. Touching the same lane
                    // again, or missing every lane, leaves needsClear true and drops the pick.
                    int lane = BeatSequencer.findTouchedLane(x, y);
                    boolean needsClear = true;
                    if (lane >= 0)
                    {
                        if (lastIndex < 0)
                        {
                            BeatSequencer.dimLane(lane);
                            lastIndex = lane;
                            needsClear = false;
                        }//endif
                        else
                        {
                            if (lastIndex != lane)
                            {
                                // When nextRange(0, 9) returns 0, switchTrack is called with 4
                                // before the swap.
                                int roll = MersenneTwister.nextRange(0, 9);
                                if (roll == 0)
                                {
                                    MusicPlayer.switchTrack(4, 0, true, true);
                                    MusicPlayer.stopAll();
                                }//endif
                                BeatSequencer.swapLanes(lane, lastIndex);
                                ActionQueue.scheduleWithDefault(1254);
                                int posLast = 0;
                                int posLane = 0;
                                // Finds where the two lane values sit in order and swaps them. For
                                // example, with order {1, 2, 0}, lastIndex 0 and lane 2, posLast
                                // is 2 and posLane is 1, so order becomes {1, 0, 2}.
                                int idx = 0;
                                while (idx < order.length)
                                {
                                    if (order[idx] == lastIndex)
                                    {
                                        posLast = idx;
                                    }//endif
                                    if (order[idx] == lane)
                                    {
                                        posLane = idx;
                                    }//endif
                                    idx++;
                                }//endwhile
                                int swap = order[posLast];
                                order[posLast] = order[posLane];
                                order[posLane] = swap;
                            }//endif
                        }//endelse
                    }//endif
                    // Runs after a swap, a repeat touch or a miss, so the next touch starts a new
                    // pair.
                    if (needsClear)
                    {
                        BeatSequencer.clearLanes();
                        lastIndex = -1;
                    }//endif
                }//endif
                // The header works as the check button. It is tested even when the lane step above
                // has just acted on the same touch.
                if (SliderMenu.isReady())
                {
                    if (HeaderBanner.hitTest(x, y))
                    {
                        boolean allMatch = true;
                        int k = 0;
                        while (k < order.length)
                        {
                            if (order[k] != k)
                            {
                                allMatch = false;
                                break;
                            }//endif
                            k++;
                        }//endwhile
                        if (allMatch)
                        {
                            MusicPlayer.switchTrack(7, 0, true, true);
                            MusicPlayer.stopAll();
                            FooterBar.setHighlight(true);
                            wins++;
                            // The third win replaces the 0 set in start with the bonus score. For
                            // example, ServiceConfig.state 1 gives 80.
                            if (wins >= 3)
                            {
                                ActionQueue.scheduleWithDefault(1320);
                                int bonusScore = targetSizes[ServiceConfig.state];
                                host.score = bonusScore;
                                HudCounters.addLabel(bonusScore, 320, 192);
                            }//endif
                            ActionQueue.scheduleWithDefault(1249);
                            Banner.show();
                            BeatSequencer.start();
                            setState(4);
                        }//endif
                        else
                        {
                            FooterBar.setHighlight(false);
                            // A wrong check costs one move. At zero moves the flow goes to state 7
                            // and ends without another round.
                            movesLeft--;
                            if (movesLeft == 0)
                            {
                                MusicPlayer.switchTrack(10, 0, true, true);
                                MusicPlayer.stopAll();
                                setState(7);
                            }//endif
                            else
                            {
                                MusicPlayer.switchTrack(6, 0, true, true);
                                MusicPlayer.stopAll();
                            }//endelse
                        }//endelse
                    }//endif
                }//endif
                break;
            }
        }//endswitch
    }//onTouch

    /**
     * Resets the flow fields and builds the scene. choices and order must be allocated, with order
     * seeded as 0, 1, 2, before shuffleOrder fills them. host is stored and zeroed last so that
     * onTouch can later write the score to it.
     */
    public static void start(ScoreState controller)
    {
        MusicPlayer.startWithLoop(messageIds.length, messageIds, 12, 0, 3);
        // setState(0) has no entry effect, so deadline is set directly just after it.
        setState(0);
        elapsedTime = 0;
        deadline = 1000;
        lastIndex = -1;
        movesLeft = startCounts[ServiceConfig.state];
        wins = 0;
        ImageAssets.logoImage = new Viewport(1873);
        ImageAssets.titleImage = new Viewport(1874);
        ImageAssets.logoImage.setPosition(320, 192);
        ImageAssets.titleImage.setPosition(320, 192);
        SceneSprites.load();
        SliderMenu.init();
        Banner.load();
        HeaderBanner.load();
        Gauge.gaugeView = new EasedValue(0, 30);
        FooterBar.load();
        ScreenImages.leftImage = new Viewport(1875);
        ScreenImages.rightImage = new Viewport(1876);
        ScreenImages.leftImage.setPosition(320, 192);
        ScreenImages.rightImage.setPosition(320, 192);
        SliderMenu.setSlot(1);
        int i = 0;
        choices = new int[3];
        order = new int[3];
        while (i < order.length)
        {
            order[i] = i;
            i++;
        }//endwhile
        shuffleOrder();
        QueueBridge.load(1249);
        QueueBridge.load(1255);
        QueueBridge.load(1256);
        QueueBridge.load(1271);
        host = controller;
        host.score = 0;
        host.bonus = 0;
    }//start

    /**
     * True only in state 8, and only once the gauge has stopped easing toward its last target.
     */
    public static boolean isFinished()
    {
        return state == 8 && !Gauge.gaugeView.isChanging();
    }//isFinished

    /**
     * Picks a value range from ServiceConfig.state, fills choices with three distinct values from
     * it, and passes them to RingSprites and BeatSequencer. It then sets order to a rotation and
     * gives BeatSequencer the lane value for each position. State 1 picks 10 to 19 or 27 to 55 on
     * a coin flip, and state 2 uses 56 up to BeatSequencer.lastNoteIndex().
     */
    private static void shuffleOrder()
    {
        int minIndex;
        int maxIndex;
        int idx;
        switch (ServiceConfig.state)
        {
            case 1:
            {
                int rng = MersenneTwister.nextRange(0, 1);
                if (rng == 0)
                {
                    minIndex = 10;
                    maxIndex = 19;
                }//endif
                else
                {
                    minIndex = 27;
                    maxIndex = 55;
                }//endelse
                break;
            }
            case 2:
            {
                minIndex = 56;
                maxIndex = BeatSequencer.lastNoteIndex();
                break;
            }
            default:
            {
                // A roll of 0 picks 20 to 26; a roll of 1 or 2 picks 0 to 9.
                int rng = MersenneTwister.nextRange(0, 2);
                if (rng == 0)
                {
                    minIndex = 20;
                    maxIndex = 26;
                }//endif
                else
                {
                    minIndex = 0;
                    maxIndex = 9;
                }//endelse
                break;
            }
        }//endswitch
        // Redraws each slot until it differs from every earlier slot, so the range must hold at
        // least three values or this loop never ends.
        idx = 0;
        while (idx < choices.length)
        {
            boolean duplicate = true;
            while (duplicate)
            {
                choices[idx] = MersenneTwister.nextRange(minIndex, maxIndex);
                duplicate = false;
                int compare = 0;
                while (compare < idx)
                {
                    if (choices[compare] == choices[idx])
                    {
                        duplicate = true;
                    }//endif
                    compare++;
                }//endwhile
            }//endwhile
            idx++;
        }//endwhile
        RingSprites.reset(choices);
        BeatSequencer.init(choices);
        // pick one of the two rotations of {0, 1, 2} that leave no slot in place
        int i = 0;
        while (i < order.length)
        {
            order[0] = MersenneTwister.nextRange(1, 2);
            if (order[0] == 1)
            {
                order[1] = 2;
                order[2] = 0;
            }//endif
            else
            {
                order[1] = 0;
                order[2] = 1;
            }//endelse
            i++;
        }//endwhile
        // With order {2, 0, 1}, setLaneOffset places lane 2 at position 0, lane 0 at 1 and lane 1
        // at 2.
        int j = 0;
        while (j < order.length)
        {
            BeatSequencer.setLaneOffset(order[j], j);
            j++;
        }//endwhile
    }//shuffleOrder

    /**
     * Stores the new state and runs its entry effects. States 1 and 2 switch music, states 3, 6, 7
     * and 8 set deadline 1000 past elapsedTime, and states 0, 4 and 5 change nothing more.
     */
    private static void setState(int next)
    {
        state = next;
        switch (state)
        {
            case 1:
            {
                MusicPlayer.switchTrack(1, 0, true, true);
                MusicPlayer.stopAll();
                break;
            }
            case 2:
            {
                MusicPlayer.switchTrack(2, 0, true, true);
                MusicPlayer.stopAll();
                break;
            }
            case 3:
            {
                deadline = elapsedTime + 1000;
                break;
            }
            case 6:
            {
                deadline = elapsedTime + 1000;
                break;
            }
            case 7:
            {
                deadline = elapsedTime + 1000;
                break;
            }
            case 8:
            {
                deadline = elapsedTime + 1000;
                break;
            }
            case 4:
            case 5:
        }//endswitch
    }//setState

}//GameFlow
