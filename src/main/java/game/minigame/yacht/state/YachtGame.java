/*
 * Drives the whole minigame as a static phase machine: 0 intro track, 1 waiting for a side-panel
 * tap, 2 puzzle via PuzzleRound, 3 reward request, 4 result track, 5 reward screen, 6 short delay,
 * 7 finished. initialize builds the overlay cameras, tweens, panels and dial, and must run before
 * tick. tick advances PuzzleRound and polls MusicPlayer, the pending reward request and the scene
 * stack to step between phases. Touches reach PuzzleRound only in phase 2; in other phases they go
 * to the lamps, the side panel or track skipping. release tears down what initialize built.
 */
package game.minigame.yacht.state;

import app.animation.SpritePlayer;
import app.animation3.AnimationPlayer;
import app.compass.Backlight;
import app.compass.CompassDial;
import app.compass.DisplayModeSwitch;
import app.compass.HudRenderer;
import app.compass.LampGroup;
import app.compass.Overlay;
import app.compass.SidePanel;
import app.compass.StatusPanel;
import app.economy.CommandQueue;
import app.economy.CurrencyTracker;
import app.economy.MersenneTwister;
import app.economy.MusicPlayer;
import app.economy.ServiceConfig;
import app.ease.Interpolator;
import app.geometry2.Point2D;
import app.mathutil.StringTable;
import app.minigame4.ScoreData;
import app.ui.SceneManager;
import app.ui.hotel.UnitInfoScreen;
import app.viewport2.Camera;
import app.webservice.RewardInfo;
import app.worker.ObjectResult;
import app.worker.Task;

public final class YachtGame
{
  private static long elapsedTime;
  private static boolean roundStarted;
  private static int phase;

  private static ScoreData gameSession;
  private static long timeLimit;
  private static RewardInfo reward;
  /**
   * Set from PuzzleRound when the puzzle ends; true means at least three rounds were won.
   */
  private static boolean fromBonus;
  /**
   * Holds -1 whenever no reward request is outstanding.
   */
  private static int rewardSlot;
  private static boolean running;
  /**
   * Loaded from roundsPerLevel on entering phase 1. PuzzleRound lowers it by one on each wrong
   * answer and stops asking once it reaches 0.
   */
  private static int remainingRounds;
  private static int targetIndex;
  /**
   * Indexed by ServiceConfig.mode, like roundsPerLevel.
   */
  private static int[] payouts = { 100, 120, 150 };
  private static int soundHandle;

  /**
   * Cleared after first use and kept in static fields, so later games skip these.
   */
  private static boolean showIntro = true;
  private static boolean showHelp = true;

  public static int maxRounds = 3;
  public static int[] roundsPerLevel = { 6, 4, 3 };

  /**
   * Passed with its length to MusicPlayer.startTrack in initialize.
   */
  private static short[] payload =
  {
    0x403D,
    0x4032,
    0x4033,
    0x4034,
    0x4035,
    0x4036,
    0x4037,
    0x4038,
    0x4039,
    0x403A,
    0x403B,
    0x403C,
    0x403E
  };

  public static int getRemainingRounds()
  {
    return remainingRounds;
  }

  public static void release()
  {
    CommandQueue.stopSlot(soundHandle);
    PuzzleRound.onIdle();

    Overlay.leftPanel = null;
    Overlay.rightPanel = null;

    HudRenderer.destroy();
    StatusPanel.dispose();
    SidePanel.release();

    CompassDial.pause();

    ScrollView.onIdle();
    LampGroup.reset();
  }

  public static void tick(int elapsedMs)
  {
    // Always accumulates, but only phase 6 reads it, after phase 5 resets it to 0.
    elapsedTime += elapsedMs;
    PuzzleRound.update();

    if (phase != 2)
    {
      // Outside the puzzle phase, a draw from 0 to 120 returning 0 reserves command slot 1251.
      if (MersenneTwister.nextIntInRange(0, 120) == 0)
      {
        CommandQueue.reserveSlot(1251, ServiceConfig.levelLow / 6);
      }
    }

    switch (phase)
    {
      case 0:
        if (!MusicPlayer.isNotFading())
          setPhase(1);
        break;

      case 3:
        // Wait for the reward request to come back
        Task result = CurrencyTracker.takeRetryRequest(rewardSlot);
        if (result != null)
        {
          CurrencyTracker.handleResponse(true, rewardSlot);
          reward = (RewardInfo) ((ObjectResult) result).value;
          CurrencyTracker.logCurrencyChange(reward.rewardCrowns,
            reward.rewardRubies, reward.rewardSapphire, "MGYacht reward");
          rewardSlot = -1;
          setPhase(4);
        }
        break;

      case 4:
        if (!MusicPlayer.isNotFading())
        {
          // After a bonus the reward screen follows; otherwise phase 1 reloads remainingRounds for
          // another try.
          if (fromBonus)
            setPhase(5);
          else
            setPhase(1);
        }
        break;

      case 5:
        if (SceneManager.isEmpty())
        {
          // Waits until the reward screen has been popped, then restarts the timer for phase 6.
          elapsedTime = 0L;
          setPhase(6);
        }
        break;

      case 6:
        // elapsedTime counts from entering phase 6.
        if (elapsedTime > timeLimit)
          setPhase(7);
        break;
    }

    boolean playing = (MusicPlayer.isNotFading()) || (MusicPlayer.isFadeTrack());
    boolean scrolling = (AnimationPlayer.flags[0] == 9) || (AnimationPlayer.flags[1] == 9);

    // Bottom mode is on only while a track plays and one of the two animation flags equals 9.
    StatusPanel.setBottomMode((playing) && (scrolling));

    // Runs every tick, so brightness tracks remainingRounds and replaces the value set on entering
    // phase 2.
    Backlight.setBrightness(remainingRounds);
  }

  public static void handlePress(int x, int y)
  {
    if (phase == 2)
      PuzzleRound.onPress(x, y);
    else
      LampGroup.touch(x, y);
  }

  public static void initialize(ScoreData session)
  {
    MusicPlayer.startTrack(payload.length, payload, 12, 0, 3);
    PuzzleRound.startRound();

    elapsedTime = 0L;
    fromBonus = false;
    roundStarted = false;

    Overlay.stage = 1280;
    Overlay.index = 768;

    Overlay.leftPanel = new Camera(8027);
    Overlay.leftPanel.setFocusPosition(640, 384);

    Overlay.rightPanel = new Camera(8028);
    Overlay.rightPanel.setFocusPosition(640, 384);

    Overlay.backdrop = new SpritePlayer((short) 16144);
    Overlay.backdrop.setPosition(640, 0);

    Overlay.viewport = new Point2D();
    Overlay.stageTween = new Interpolator(0, 120);
    Overlay.stageTween.setTarget(16);
    Overlay.fade = new Interpolator(0, 20);

    HudRenderer.create();
    StatusPanel.init();
    SidePanel.init();

    CompassDial.initDial();

    Backlight.backlight = new Interpolator(0, 30);
    ScrollView.init();
    LampGroup.init();

    setPhase(0);

    // setPhase(0) does not touch the session, so storing it after that call is harmless.
    gameSession = session;
    gameSession.points = 0;
    gameSession.bonus = 0;
    rewardSlot = -1;
    timeLimit = 1000L;
    running = true;

    // This handle is stopped in release.
    soundHandle = CommandQueue.enqueueCommand(1276, CommandQueue.defaultLevel, ServiceConfig.levelLow / 4);
  }

  public static void setFromBonus(boolean bonus)
  {
    fromBonus = bonus;
    setPhase(3);
  }

  public static boolean isFinished()
  {
    return phase == 7;
  }

  public static int consumeRound()
  {
    // Post-decrement returns the old value. Example: 3 returns 3 and leaves 2.
    return remainingRounds--;
  }

  public static void refreshDisplay()
  {
    // targetIndex is the random value from 0 to 4 drawn on entering phase 4.
    if (fromBonus)
      SidePanel.showOn();
    else
      SidePanel.moveBy(targetIndex);
  }

  private static void setPhase(int newPhase)
  {
    phase = newPhase;

    switch (phase)
    {
      case 0:
        DisplayModeSwitch.setDisplayMode(0);
        MusicPlayer.switchTrack(1, 0, true, true);
        MusicPlayer.reset(showIntro);
        showIntro = false;
        running = false;
        break;

      case 1:
        // Mode 0 allows 6 rounds, mode 1 allows 4 and mode 2 allows 3.
        remainingRounds = roundsPerLevel[ServiceConfig.mode];
        break;

      case 2:
        MusicPlayer.switchTrack(2, 0, true, true);
        MusicPlayer.reset(showHelp);
        showHelp = false;
        DisplayModeSwitch.setDisplayMode(1);
        Backlight.setBrightness(roundsPerLevel[ServiceConfig.mode]);
        PuzzleRound.start();
        break;

      case 3:
        if (fromBonus)
        {
          // The payout for the mode is sent as the score. roundStarted makes
          // YachtScene.showResults skip its own submission.
          int score = payouts[ServiceConfig.mode];
          Task task = ServiceConfig.popstarsService.createTask(
            ServiceConfig.serviceTable.ellaTecService, 14,
            ServiceConfig.mode, score, true, ServiceConfig.mode > 1);

          rewardSlot = CurrencyTracker.submitRequest(task);
          roundStarted = true;
        }
        else
        {
          // Without a bonus, no request is made and play moves straight to phase 4.
          setPhase(4);
        }
        break;

      case 4:
        DisplayModeSwitch.setDisplayMode(0);
        // Channel 2 gets 0 after a bonus and 1 otherwise.
        int outcome = fromBonus ? 0 : 1;
        targetIndex = MersenneTwister.nextIntInRange(0, 4);
        MusicPlayer.switchTrack(8, 0, true, true);
        MusicPlayer.setChannelParam(2, outcome);
        MusicPlayer.setChannelParam(3, targetIndex);
        MusicPlayer.rewind();
        break;

      case 5:
        // An item reward wins when its type id is at least 0, then rubies above 0, otherwise
        // crowns.
        if (reward.rewardItemTypeId >= 0)
        {
          MusicPlayer.switchTrack(11, 0, true, true);
          MusicPlayer.setChannelParam(0, reward.rewardItemSegment);
          MusicPlayer.setChannelParam(1, reward.rewardItemTypeId);
          MusicPlayer.setChannelParam(2, reward.rewardItemId);
          MusicPlayer.rewind();
        }
        else if (reward.rewardRubies > 0)
        {
          MusicPlayer.switchTrack(10, 0, true, true);
          MusicPlayer.setChannelParam(0, reward.rewardRubies);
          MusicPlayer.rewind();
        }
        else
        {
          MusicPlayer.switchTrack(9, 0, true, true);
          MusicPlayer.setChannelParam(0, reward.rewardCrowns);
          MusicPlayer.rewind();
        }
        UnitInfoScreen screen = new UnitInfoScreen(
          StringTable.getString(1572872), "", reward);
        // The pushed screen keeps SceneManager non-empty; phase 5 waits for it, and YachtScene's
        // key polling pauses meanwhile.
        SceneManager.push(screen);
        break;
    }
  }

  public static void handleDrag(int x, int y)
  {
    if (phase == 2)
      PuzzleRound.onDrag(x, y);
  }

  public static void setCameraFlag(boolean flipped)
  {
    ScrollView.setFlipped(flipped);
  }

  public static boolean isRoundStarted()
  {
    return roundStarted;
  }

  public static void finishPuzzleRound()
  {
    // Selects the dial tick that holds the current answer.
    PuzzleRound.selectNearestAnswer();
  }

  public static void handleRelease(int x, int y)
  {
    switch (phase)
    {
      case 1:
        // A release over the side panel starts the puzzle.
        if (SidePanel.hitTest(x, y))
          setPhase(2);
        break;

      case 2:
        PuzzleRound.onRelease(x, y);
        break;

      case 0:
        // During the intro, a release skips the track that is playing.
        if (MusicPlayer.isNotFading())
          MusicPlayer.skipTrack();
        break;
    }
  }
}
