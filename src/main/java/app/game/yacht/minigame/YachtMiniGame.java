/*
 * Drives the yacht mini-game through states 0 to 7. enter builds the shared FrameStepper views and
 * overlays and starts in STATE_START. Each tick runs RouletteGame.update and waits on a
 * MusicPlayer message, the cached reward request, the screen stack or elapsed time before a
 * transition. Touch input from YachtCamera is routed by state: a menu hit in INTRO starts play,
 * and touches in PLAY go to RouletteGame. RouletteGame then calls setReady. A won game sends a
 * playedMinigame request and reads the RewardInfo. A lost game goes to PAY_OUT and then back to
 * INTRO. release tears down the views and overlays and cancels the timer slot queued in enter.
 */
package app.game.yacht.minigame;

import app.anim.curve.EasedValue;
import app.currency.tracking.ActionQueue;
import app.currency.tracking.CurrencyTracker;
import app.currency.tracking.MersenneTwister;
import app.currency.tracking.MusicPlayer;
import app.currency.tracking.ServiceConfig;
import app.game.overlay.BackdropRenderer;
import app.game.overlay.CompassDial;
import app.game.overlay.FaderControl;
import app.game.overlay.FrameStepper;
import app.game.overlay.HudLayer;
import app.game.overlay.LampGroup;
import app.game.overlay.MenuLayer;
import app.game.overlay.ModeSwitcher;
import app.geometry.Point;
import app.ellatec.soap.RewardInfo;
import app.minigame.ScoreState;
import app.script.ScriptPlayer;
import app.sprite.AnimatedActor;
import app.tasks.QueuedObjectTask;
import app.tasks.QueuedTask;
import app.ui.screen.ScreenManager;
import app.ui.screen2.ResultScreen;
import app.util.StringTable;
import app.view.camera.Viewport;

/**
 * Main yacht minigame state machine.
 *
 * <p>Runs the intro, the roulette rounds of {@link RouletteGame}, the reward request,
 * the result message and the reward screen.</p>
 */
public final class YachtMiniGame     {

    // Screen state machine values.
    /** intro message */
    private static final int STATE_START = 0;
    /** start screen */
    private static final int STATE_INTRO = 1;
    private static final int STATE_PLAY = 2;
    /** reward request */
    private static final int STATE_PUSH_MONEYBET = 3;
    private static final int STATE_PAY_OUT = 4;
    private static final int STATE_REWARD = 5;
    private static final int STATE_COMPLETE = 6;
    private static final int STATE_END = 7;

    
    private static int     state;
    /**
     * Sum of tick deltas; reset in enter and again on entering COMPLETE.
     */
    private static long    elapsed;
    private static long    nextTime;
    private static boolean flag;
    private static int     timerSlot;
    /**
     * Entry cost per level in ServiceConfig.state, sent as the amount of the reward request.
     */
    private static int[]  entryCosts = new int[] {
        100,
        120,
        150,
    };
    /**
     * Passed to resetState only the first time STATE_START is entered, then cleared; initialPlay
     * works the same way for STATE_PLAY.
     */
    private static boolean freshStart = true;
    private static boolean initialPlay = true;
    public static int maxLevel = 3;
    /**
     * Tries per level in ServiceConfig.state; level 2, for example, gives 3 misses before the game
     * ends.
     */
    public static int[] roundCounts = new int[] {
        6,
        4,
        3,
    };
    private static short[] scriptData = new short[] {
             (short)16445,
             (short)16434,
             (short)16435,
             (short)16436,
             (short)16437,
             (short)16438,
             (short)16439,
             (short)16440,
             (short)16441,
             (short)16442,
             (short)16443,
             (short)16444,
             (short)16446,
    };

    /**
     * Queue slot of the pending reward request, or -1 when none is pending.
     */
    private static int     rewardSlot;

    private static RewardInfo     reward;
    private static boolean        rewardReady;
    /**
     * Set only when a won game's reward request is queued; YachtScreen.drawHud reads it.
     */
    private static boolean        active;
    private static ScoreState     pendingFrame;
    /**
     * Tries left; reset in INTRO, lowered on each miss and shown through FaderControl every tick.
     */
    private static int remaining;
    /**
     * Random pick from 0 to 4, passed to the PAY_OUT message and used for the menu hover.
     */
    private static int choice;

    public static int getRemaining() {
        return remaining;
    }

    /**
     * Releases persistent minigame/ui resources.
     */
    public static void release() {                
        // The timer slot queued in enter is cancelled before the views it may drive are torn down.
        ActionQueue.cancelSlot(timerSlot);
        RouletteGame.onTick();
        // Clearing these shared views means enter must run again before any further tick that
        // steps them.
        FrameStepper.backdrop   = null;
        FrameStepper.sprites    = null;
        BackdropRenderer.dispose();
        HudLayer.hide();
        MenuLayer.release();
        CompassDial.dispose();
        ScoreDisplay.noop();
        LampGroup.reset();
    }

    /**
     * Advances the state machine by one frame.
     */
    public static void tick(int delta) {
        elapsed += delta;
        // Runs every tick whatever the state; the roulette stays inactive until STATE_PLAY calls
        // its start.
        RouletteGame.update();
        
        
        // Occasionally schedules slot 1251 while not playing.
        if (state != STATE_PLAY) {
            if (MersenneTwister.nextRange(0, 120)==0){
                    ActionQueue.scheduleSlot(1251, ServiceConfig.defaultDelay/6);
                }
        }
        
        switch (state) {
        
            case STATE_START:
                // STATE_START waits for the intro message to end before showing the start menu.
                if (!MusicPlayer.isRunning())
                    setState(STATE_INTRO);
                break;
            case STATE_PUSH_MONEYBET:
                // The cached result is polled every tick. When it arrives, the request is marked
                // finished, the reward amounts are logged as spend, and the slot is cleared so it
                // is not read twice.
                QueuedTask task = CurrencyTracker.takeCachedRequest(rewardSlot);
                if (task != null) {
                    CurrencyTracker.onRequestFinished(true, rewardSlot);
                    reward = (RewardInfo)(((QueuedObjectTask)task).value);
                    CurrencyTracker.logSpend(reward.rewardCrowns, reward.rewardRubies, reward.rewardSapphire, "MGYacht reward");
                    rewardSlot = -1;
                    setState(STATE_PAY_OUT);
                }break;
                
            case STATE_PAY_OUT:
                // When the result message ends, a won game shows the reward and a lost game
                // returns to the start menu.
                if (!MusicPlayer.isRunning())
                    if (rewardReady) {
                        setState(STATE_REWARD);
                    } else {
                        setState(STATE_INTRO);
                    }
                break;
            case STATE_REWARD:
                // Waits until the ResultScreen pushed on entering STATE_REWARD has been closed.
                if (ScreenManager.isEmpty()) {
                    elapsed = 0L;
                    setState(STATE_COMPLETE);
                }
                break;
            case STATE_COMPLETE:
                // elapsed counts from reaching this state, so this waits 1000 units.
                if (elapsed > nextTime) {
                    setState(STATE_END);
                }
                break;
            default:
                break;
        }
        // The HUD dialog is open only while a message or background sound runs and either script
        // counter equals 9.
        boolean musicBusy = MusicPlayer.isRunning() || MusicPlayer.isBackgroundActive();
        boolean scriptAtNine = ScriptPlayer.counters[0] == 9 || ScriptPlayer.counters[1] == 9;
        HudLayer.setDialogOpen(musicBusy && scriptAtNine);
        FaderControl.setLevel(remaining);
    }

    /** Primary press event forwarding — called from {@link YachtCamera#moveCamera(int, int, int)}. */
    public static void onPress(int x, int y) {
        if(state == STATE_PLAY) {
            RouletteGame.onTouchStart(x, y);
        } else {
            LampGroup.pressLamps(x, y);
        }
    }
     
    /** Called by the host screen to enter the board phase. */
    public static void enter(ScoreState scoreFrame) {
        // Starts the message script used by the states that follow.
        MusicPlayer.startWithLoop(scriptData.length, scriptData, 12, 0,3);
        
        // Creates the roulette arrays before the first tick calls RouletteGame.update.
        RouletteGame.init();
        
        elapsed = 0L;
        rewardReady = false;
        active = false;
        
        FrameStepper.pending = 640;
        FrameStepper.offset = 384;

        (FrameStepper.backdrop = new Viewport(8027)).setPosition(320, 192);
        (FrameStepper.sprites  = new Viewport(8028)).setPosition(320, 192);
        (FrameStepper.hud = new AnimatedActor((short)16144)).setWorldPos(320, 0);
        FrameStepper.viewport   = new Point();
        // The map easing starts at 0 and heads to 16; YachtScreen flips its target back and forth
        // from then on.
        FrameStepper.mapView = new EasedValue(0, 120);
        FrameStepper.mapView.setTarget(16);
        FrameStepper.camera  = new EasedValue(0, 20);

        BackdropRenderer.create();
        HudLayer.show();
        MenuLayer.initialize();
        CompassDial.create();
        FaderControl.bar = new EasedValue(0, 30);
        ScoreDisplay.init();
        LampGroup.initialize();
        
        setState(STATE_START);
        
        pendingFrame = scoreFrame;
        // The host's score frame starts this game at 0 score and 0 bonus.
        pendingFrame.score  = 0;
        pendingFrame.bonus = 0;
        
        rewardSlot = -1;
        nextTime = 1000;
        flag = true;
       
        timerSlot = ActionQueue.enqueueRange(1276, ActionQueue.defaultLow, ServiceConfig.defaultDelay/4);
        
    }

    /** Records whether the rounds were won and moves on to the reward request. */
    public static void setReady(boolean ready) {
        // Any result moves on to the reward request step; only a true value sends a request.
        rewardReady = ready;
        setState(STATE_PUSH_MONEYBET);
    }

    /** Returns true when the match has completed its final state. */
    public static boolean isFinished() {
        return state == STATE_END;
    }


    public static int decrementRemaining() {
        // Returns the count before the decrement: with 1 try left it returns 1 and leaves 0.
        return remaining--;
    }

    /**
     * Updates the menu hover from the last result.
     */
    public static void updateChoice() {
        // After a won game the menu hover is cleared; otherwise it follows the random choice from
        // PAY_OUT.
        if (rewardReady) {
            MenuLayer.clearHover();
        } else {
            MenuLayer.hover(choice);
        }
    }

    /** Enters the given state. */
    private static void setState(int newState) {
        state = newState;
        switch (newState) {
            case STATE_START:
                ModeSwitcher.apply(0);
                MusicPlayer.switchTrack(1, 0, true, true);
                MusicPlayer.resetState(freshStart);
                freshStart = false;
                flag = false;
                break;

            case STATE_INTRO:
                // Each visit to the start menu refills the tries for the level, such as 6 at level
                // 0.
                remaining = roundCounts[ServiceConfig.state];
                break;
                
            case STATE_PLAY:
                MusicPlayer.switchTrack(2, 0, true, true);
                MusicPlayer.resetState(initialPlay);
                initialPlay = false;
                ModeSwitcher.apply(1);
                // The fader starts at the full try count for the level.
                FaderControl.setLevel(roundCounts[ServiceConfig.state]);
                RouletteGame.start();
                break;

            case STATE_PUSH_MONEYBET:
                // A win sends the request as game 14 at the current level with its entry cost. A
                // loss enters PAY_OUT at once through a nested setState, so the state never stays
                // at PUSH_MONEYBET.
                if (rewardReady) {
                    int ante = entryCosts[ServiceConfig.state];
                    rewardSlot = CurrencyTracker.enqueueWithSequence(ServiceConfig.sbvService.playedMinigame(
                        ServiceConfig.dataSet.sessionId, 
                        14, 
                        ServiceConfig.state, 
                        ante,
                        true, 
                        ServiceConfig.state > 1));
                    active = true;
                } else {
                    setState(STATE_PAY_OUT);
                }
                break;
            case STATE_PAY_OUT:
                ModeSwitcher.apply(0);
                // Parameter 2 is 0 for a won game and 1 for a lost one.
                int type = rewardReady ? 0 : 1;
                choice = MersenneTwister.nextRange(0, 4);
                
                MusicPlayer.switchTrack(8, 0, true, true);
                MusicPlayer.setChannelParam(2, type);
                MusicPlayer.setChannelParam(3, choice);
                MusicPlayer.stopAll();
                break;
                
            case STATE_REWARD:
                // Announce the reward and show the result screen.
                if (reward.rewardItemSegment >= 0) {
                    MusicPlayer.switchTrack(11, 0, true, true);
                    MusicPlayer.setChannelParam(0, reward.rewardItemTypeId);
                    MusicPlayer.setChannelParam(1, reward.rewardItemSegment);
                    MusicPlayer.setChannelParam(2, reward.rewardItemId);
                    MusicPlayer.stopAll();
                } else if (reward.rewardRubies > 0) {
                    MusicPlayer.switchTrack(10, 0, true, true);
                    MusicPlayer.setChannelParam(0, reward.rewardRubies);
                    MusicPlayer.stopAll();
                } else {
                    MusicPlayer.switchTrack(9, 0, true, true);
                    MusicPlayer.setChannelParam(0, reward.rewardCrowns);
                    MusicPlayer.stopAll();
                }
                // The result screen shows the whole reward; STATE_REWARD waits for it to close.
                ScreenManager.push(new ResultScreen(StringTable.getString(1572872), "", reward));
            break;
        }
    }

    /** Drag input, forwarded to the roulette while playing. */
    public static void onTouch(int x, int y) {
        if(state == STATE_PLAY) {
            RouletteGame.onTouchMove(x, y);
        }
    }

    /** Enables score bounce effect toggling. */
    public static void setBounce(boolean on) {
        ScoreDisplay.setBounce(on);
    }

    /** Returns true once the reward request has been sent. */
    public static boolean isActive() {
        return active;
    }

    public static void finish() {
        // Turns the dial to the slot of the current question.
        RouletteGame.settle();
    }

    /** Release input for the current state. */
    public static void onRelease(int x, int y) {
        switch(state) {
            case STATE_START:
                // A release during the intro calls playPrevious on the running message.
                if (MusicPlayer.isRunning()) {
                    MusicPlayer.playPrevious();
                }
                
                break;
            case STATE_INTRO:
                 // Play starts only when the release hits the menu.
                 if (MenuLayer.hitTest(x, y)) {
                    setState(STATE_PLAY);
                }
                break;
            case STATE_PLAY:
                    RouletteGame.onTouchEnd(x, y);
                
                break;
        }
    }


}
