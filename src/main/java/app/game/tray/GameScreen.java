/*
 * Runs the static in-game panel: its buttons, counters, level progress bar and two sliding side
 * sprites. init builds every sprite and viewport and places them relative to FogGrid.origin, and
 * it must run before update and render; after dispose it must run again, because dispose sets two
 * sprites that render uses to null. Each tick, update advances the animations, follows
 * BridalixGame's stage to retarget the progress bar and play a level-up cue, and rebuilds counter
 * strings only when their values change. render then draws the full panel when screenState is 1
 * and a score panel otherwise. The hit-test methods use the same screenState.
 */
package app.game.tray;

import app.core.state.ActionQueue;
import app.core.state.CurrencyLedger;
import app.core.state.HudLabels;
import app.core.state.MusicSequencer;
import app.core.state.ServerConfig;
import app.graphics.Effects;
import app.graphics.TextRenderer;
import app.interpolation.Interpolator;
import app.media.Sprite;
import app.bridalix.game.BridalixGame;
import app.script2.ScriptPlayer;
import app.viewport.Viewport;
import game.fog.FogGrid;

public final class GameScreen
{
  private static int panelWidth;
  private static Sprite backButton;
  private static Viewport pageTitle;
  private static Interpolator fadeEffect;
  private static boolean soundMuted;
  private static int panelHeight;
  private static Sprite closeButton;
  private static Viewport okButton;
  private static Interpolator progressEffect;
  private static int labelX;
  private static Sprite nextButton;
  private static Viewport musicButton;
  private static int labelY;
  private static Sprite backdropSprite;
  private static Viewport levelButton;
  private static int scoreX;
  private static Sprite overlay;
  private static Viewport iconButton;
  private static int scoreY;
  private static Sprite fadeSprite;
  private static Viewport coinIcon;
  private static int rubyX;
  private static Viewport rubyIcon;
  private static int rubyY;
  private static Viewport helpButton;
  private static int currentLevel;
  private static Viewport rewardIcon;
  private static int targetLevel;

  private static int screenState;
  /**
   * Progress bar rectangle as x, y, width, height relative to FogGrid.origin. When tutorialDone is
   * set it is halved once, so {64, 24, 148, 22} becomes {32, 12, 74, 11}.
   */
  private static int[] buttonRect = new int[] { 64, 24, 148, 22 };

  private static int[] timeLimits = new int[] { 300, 500 };
  /**
   * Guards the one-time scaling so that calling init again does not halve buttonRect a second
   * time.
   */
  private static boolean initialized = false;

  /**
   * Frame tables for the backdrop and overlay sprites; update picks the shown frame each tick from
   * a ScriptPlayer register.
   */
  private static short[] backdropFrames = new short[] { 14602, 14602, 14602, 14602, 14602,
                                                        14602, 14602, 14602, 14602, 14603 };

  private static short[] overlayFrames = new short[] { 16123, 16123, 16123, 16123, 16123,
                                                       16123, 16123, 16123, 16123, 16122 };

  private static String coinText = "";
  private static String scoreText = "";
  private static String rubyText = "";
  private static String levelText = "";
  private static String targetText = "";
  /**
   * Set to -1 so the first update builds every string, unless a counter itself is -1.
   */
  private static int lastCoins = -1, lastCrowns = -1, lastRubies = -1, lastLevel = -1,
                     lastTarget = -1;
  /**
   * Maps a reached level to an index that is passed to MusicSequencer.setCurrentVolume; for
   * example level 10 gives index 3.
   */
  private static int[] levelThresholds = new int[] { 0, 1, 5, 10, 15, 20, 25, 30, 40, 50 };

  public static void init()
  {
    // Reset on every init, so the state-1 hit tests stay false until setScreenState is called.
    screenState = 0;
    if (!initialized)
    {
      initialized = true;
      // These are the two y targets that fadeEffect slides between: panelWidth when unmuted and
      // panelHeight when muted. With FogGrid.originY at 0 they are 1011 and 768.
      panelWidth = 1011 - FogGrid.originY;
      panelHeight = 768 - FogGrid.originY;

      if (ServerConfig.tutorialDone)
      {
        for (int i = 0; i < buttonRect.length; ++i)
          buttonRect[i] /= 2;
      }
    }

    FogGrid.loadFrames(4599, 45);
    backdropSprite = new Sprite(backdropFrames);
    overlay = new Sprite(overlayFrames);

    // The slide starts at the unmuted position, and the flag is cleared so a later
    // setSoundMuted(true) counts as a change.
    fadeEffect = new Interpolator(panelWidth, 10);
    setSoundMuted(false);

    fadeSprite = new Sprite((short) 12917);
    fadeSprite.setPosition(640, 384);
    // Advances the fade sprite by 65536 in the same units that update passes as delta, before its
    // first render.
    fadeSprite.advance(65536);

    pageTitle = new Viewport(4628);
    musicButton = new Viewport(4603);
    levelButton = new Viewport(4602);
    iconButton = new Viewport(4601);
    rewardIcon = new Viewport(4641);
    rewardIcon.setPosition(FogGrid.originX, FogGrid.originY);

    helpButton = new Viewport(4729);
    okButton = new Viewport(4629);
    coinIcon = new Viewport(4635);
    rubyIcon = new Viewport(4636);
    backButton = new Sprite((short) 14540);
    backButton.setTransform(4683);
    // Back, close and next sit one HudLabels.labelSize apart, ending at labelX: back at labelX -
    // 2*size, close at labelX - size, next at labelX.
    backButton.setPosition(HudLabels.labelX - HudLabels.labelSize * 2, HudLabels.labelY);
    closeButton = new Sprite((short) 14539);
    closeButton.setTransform(4683);
    closeButton.setPosition(HudLabels.labelX - HudLabels.labelSize, HudLabels.labelY);
    nextButton = new Sprite((short) 14541);
    nextButton.setTransform(4683);
    nextButton.setPosition(HudLabels.labelX, HudLabels.labelY);
    // The rows hang off rowY: title at rowY, music at +51, level at +107, icon at +163. With
    // originY 0 these are y = 62, 113, 169 and 225.
    int baseX = FogGrid.originX;
    int rowY = FogGrid.originY + 62;
    int spacing = 51;
    pageTitle.setPosition(baseX, rowY);
    musicButton.setPosition(baseX + 43, rowY + spacing);
    levelButton.setPosition(baseX + 43, rowY + spacing + 56);
    iconButton.setPosition(baseX + 43, rowY + spacing + 56 + 56);
    okButton.setPosition(baseX + 172, rowY + 144);
    // The OK button is active only with vibration off, the same condition that isOverOkButton
    // checks.
    okButton.active = !ServerConfig.vibrationOn;
    coinIcon.setPosition(FogGrid.originX, FogGrid.originY);
    rubyIcon.setPosition(FogGrid.originX, FogGrid.originY);
    int rightX = FogGrid.originX + 960;
    int rightY = FogGrid.originY + 110;
    // Each counter label sits 24 px right of its button column, starting 13 px above the music
    // row. With origin (0, 0) this puts coins at (67, 100), score at (67, 156) and rubies at (67,
    // 212).
    labelX = baseX + 43 + 24;
    labelY = rowY + spacing - 13;
    scoreX = labelX;
    scoreY = labelY + 54 + 2;
    rubyX = labelX;
    rubyY = labelY + 112;
    // Anchors the help button near the right edge: shifted left by 75% of its width and down by
    // 80% of its height from rightY.
    helpButton.setPosition(rightX - (int)(helpButton.getSize().x * 0.75F),
                           rightY + (int)(helpButton.getSize().y * 0.8F));
    progressEffect = new Interpolator(0, 15);
    // -1 marks "not seeded yet" for the first update that sees a stage.
    currentLevel = -1;
    targetLevel = 0;
    backButton.visible = false;
    backButton.setTarget(0, 0);
  }

  /**
   * Advances every widget by one tick, then syncs level progress and counter strings with game
   * state. render draws the values this leaves.
   */
  public static void update(int delta)
  {
    pageTitle.advance();
    iconButton.advance();
    levelButton.advance();
    musicButton.advance();
    okButton.advance();
    backButton.advance(delta);
    nextButton.advance(delta);
    closeButton.advance(delta);
    overlay.advance(delta);
    backdropSprite.advance(delta);
    coinIcon.advance();
    rubyIcon.advance();
    fadeEffect.advance();
    progressEffect.advance();
    fadeSprite.advance(delta);
    // Both side sprites take their y from fadeEffect, so setSoundMuted slides them together. The
    // overlay's x mirrors the backdrop's around the 1280-wide screen.
    overlay.setPosition(1280 - FogGrid.originX, fadeEffect.value);
    backdropSprite.setPosition(FogGrid.originX, fadeEffect.value);
    backdropSprite.setFrame(ScriptPlayer.registers[0]);
    overlay.setFrame(ScriptPlayer.registers[4]);

    if (BridalixGame.level != null && BridalixGame.stage != null)
    {
      int stage = BridalixGame.stage.stageIndex;
      // Clamps the time-based level to the last valid index of the level's cells array.
      int level = Math.min(BridalixGame.level.cells.length - 1,
                           CurrencyLedger.getLevelForTime(stage));
      // currentLevel starts at -1, so the first update only seeds it and plays no level-up cue.
      if (currentLevel < 0)
      {
        currentLevel = stage;
        targetLevel = level;
        progressEffect.setTarget(CurrencyLedger.getTimeProgress(currentLevel));
      }

      // Runs once per stage change. It plays the level-up cue only when the new level is above the
      // last target.
      if (currentLevel != stage)
      {
        currentLevel = stage;
        if (level > targetLevel)
        {
          MusicSequencer.switchTrack(17, 0, true, true);
          // Keeps the last matching index, or 0 when the level is not in the table. Level 25 gives
          // 6, and level 7 gives 0.
          int thresholdIndex = 0;
          int i;
          for (i = 0; i < levelThresholds.length; ++i)
            if (level == levelThresholds[i])
              thresholdIndex = i;

          MusicSequencer.setCurrentVolume(0, thresholdIndex);
          MusicSequencer.stopMusic();
          ActionQueue.registerDefault(1303);
          fadeSprite.setAnimationSpeed(0);
        }

        targetLevel = level;
        progressEffect.setTarget(CurrencyLedger.getTimeProgress(currentLevel));
        // targetLevel ends as the unclamped getLevelForTime result for the new stage. That is the
        // value the next stage change compares level against, and the value render shows.
        targetLevel = CurrencyLedger.getLevelForTime(currentLevel);
      }
    }

    // Strings are rebuilt only when a value changes, which avoids a concatenation every frame. The
    // caches are refreshed right after. lastLevel is left unchanged while no stage exists.
    if (lastCoins != ServerConfig.gameData.coins)
      coinText = "" + ServerConfig.gameData.coins;
    if (lastCrowns != ServerConfig.gameData.crowns)
      scoreText = "" + ServerConfig.gameData.crowns;
    if (lastRubies != ServerConfig.gameData.rubies)
      rubyText = "" + ServerConfig.gameData.rubies;
    if (BridalixGame.stage != null && lastLevel != BridalixGame.stage.stageIndex)
      levelText = "" + BridalixGame.stage.stageIndex;
    if (lastTarget != targetLevel)
      targetText = "" + targetLevel;
    lastCoins = ServerConfig.gameData.coins;
    lastCrowns = ServerConfig.gameData.crowns;
    lastRubies = ServerConfig.gameData.rubies;
    if (BridalixGame.stage != null)
      lastLevel = BridalixGame.stage.stageIndex;
    lastTarget = targetLevel;
  }

  /**
   * Retargets only on an actual change, so repeated calls with the same value do not restart the
   * slide.
   */
  public static void setSoundMuted(boolean muted)
  {
    if (soundMuted != muted)
    {
      if (muted)
        fadeEffect.setTarget(panelHeight);
      else
        fadeEffect.setTarget(panelWidth);
    }

    soundMuted = muted;
  }

  public static boolean isOverOkButton(int x, int y)
  {
    // Clickable only on the full panel (state 1) with vibration off.
    return okButton.containsPoint(x, y) && !ServerConfig.vibrationOn && screenState == 1;
  }

  public static void dispose()
  {
    // Unloads the same frame range that init loaded. Only the two sprites that init fills from
    // frame tables are set to null.
    Effects.unloadFrames(4599, 45);
    backdropSprite = null;
    overlay = null;
  }

  public static void setScreenState(int state)
  {
    screenState = state;
  }

  public static boolean isOverCloseButton(int x, int y)
  {
    return closeButton.containsPoint(x, y) && screenState == 1;
  }

  /**
   * State 1 draws the full panel. Every other state draws only the next button and the score
   * badge. Both paths end with the side sprites and fade on top.
   */
  public static void render()
  {
    FogGrid.idle();
    if (screenState == 1)
    {
      pageTitle.drawCurrent();
      iconButton.drawCurrent();
      levelButton.drawCurrent();
      musicButton.drawCurrent();
      okButton.drawCurrent();
      if (lastCoins != ServerConfig.gameData.coins)
        coinText = "" + ServerConfig.gameData.coins;
      if (lastCrowns != ServerConfig.gameData.crowns)
        scoreText = "" + ServerConfig.gameData.crowns;
      if (lastRubies != ServerConfig.gameData.rubies)
        rubyText = "" + ServerConfig.gameData.rubies;
      FogGrid.drawText(labelX, labelY, 215, 36, coinText, 1, 0, 10, false);
      FogGrid.drawText(scoreX, scoreY, 215, 36, scoreText, 1, 0, 10, false);
      lastCoins = ServerConfig.gameData.coins;
      lastCrowns = ServerConfig.gameData.crowns;
      lastRubies = ServerConfig.gameData.rubies;
      FogGrid.drawText(scoreX, scoreY, 215, 36, scoreText, 1, 0, 10, false);
      FogGrid.drawText(rubyX, rubyY, 215, 36, rubyText, 1, 0, 10, false);
      // progressEffect treats 65536 as a full bar; for example, a value of 32768 on a 148-wide bar
      // gives 74.
      int progressWidth = buttonRect[2] * progressEffect.value / 65536;
      // Draws the whole bar in one colour, then the filled part over it in another, both offset by
      // FogGrid.origin.
      TextRenderer.setColor(49139);
      FogGrid.drawOverlay(buttonRect[0] + FogGrid.originX, buttonRect[1] + FogGrid.originY,
                          buttonRect[2], buttonRect[3]);
      TextRenderer.setColor(5930278);
      FogGrid.drawOverlay(buttonRect[0] + FogGrid.originX, buttonRect[1] + FogGrid.originY, progressWidth,
                          buttonRect[3]);
      coinIcon.drawCurrent();
      rubyIcon.drawCurrent();
      TextRenderer.wrapText(71, 18, 142, 66, "" + currentLevel, 1, 0, 99, true);
      // With no target level, the badge sprite is drawn at alpha 128 instead and no number is
      // shown.
      if (targetLevel > 0)
      {
        Effects.drawSprite(4640, 0, 0);
        TextRenderer.wrapText(0, 17, 70, 70, "" + targetLevel, 1, 0, 99, true);
      }
      else
      {
        Effects.drawSpriteWithAlpha(4640, 0, 0, false, 0, 128);
      }

      helpButton.drawCurrent();
      backButton.render();
      closeButton.render();
    }
    else
    {
      nextButton.render();
      rewardIcon.drawCurrent();
      int iconWidth = rewardIcon.getSize().x;
      int iconHeight = rewardIcon.getSize().y;
      // Places the score 3.5% of the icon width right and 40% of its height down from the icon
      // origin; a 200x100 icon gives +7 and +40.
      FogGrid.drawText(rewardIcon.getPosition().x + (int)(iconWidth * 0.035F),
                       rewardIcon.getPosition().y + (int)(iconHeight * 0.4F), iconWidth, iconHeight,
                       "" + BridalixGame.getScore(), 1, 0, 99, true);
      // In debug mode the help button is also shown outside state 1, matching isOverHelpButton.
      if (ServerConfig.debugMode)
        helpButton.drawCurrent();
    }

    // Drawn last in every state so they lie over the panel contents.
    backdropSprite.render();
    overlay.render();
    fadeSprite.render();
  }

  public static boolean isOverHelpButton(int x, int y)
  {
    // In debug mode the help button reacts in any state; otherwise only in state 1.
    boolean result = true;
    if (ServerConfig.debugMode)
        result = helpButton.containsPoint(x, y);
    else result = helpButton.containsPoint(x, y) && screenState == 1;

    return result;
  }

  public static boolean isOverNextButton(int x, int y)
  {
    // The next button reacts only in states 2 and 3; render also draws it in other states outside
    // 1, where it cannot be clicked.
    return nextButton.containsPoint(x, y) && (screenState == 3 || screenState == 2);
  }
}
