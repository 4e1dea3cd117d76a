/*
 * Runs the multiplication puzzle for YachtGame's phase 2 as a static state machine. startRound
 * shuffles the order of the eight slots. start then enters phase 1, which picks a distinct
 * value×multiplier product for each slot and writes it to a compass dial tick. update polls
 * MusicPlayer to step through the waiting phases. Dragging on the outer ring rotates the dial, and
 * a release inside the dial submits the active tick (phase 4). Phases 4 to 6 score the answer,
 * count wrong tries and either move to the next slot or finish. Phase 7 passes whether at least
 * three rounds were won to YachtGame.setFromBonus.
 */
package game.minigame.yacht.state;

import app.compass.CompassDial;
import app.economy.MersenneTwister;
import app.economy.MusicPlayer;
import app.economy.ServiceConfig;
import app.economy.bearing.Bearing;

public final class PuzzleRound
{
  /**
   * The dial heading when the current drag began; trackDrag adds the dragged angle to it.
   */
  private static int startAngle;
  private static Bearing startPoint;
  private static boolean hasStart;
  /**
   * A permutation of slot indices. position walks through it, and selectedIndex is always
   * order[position].
   */
  private static int[] order;
  private static int selectedIndex;
  private static Bearing endPoint;
  /**
   * Set by a press inside the dial in phase 3, cleared when a phase-3 drag leaves the dial and
   * after every release; it must still be true at release for an answer to be submitted.
   */
  private static boolean pressedOnTarget;
  private static int[] values;
  private static int position;
  private static boolean correct;
  private static int[] multipliers;
  /**
   * Correct answers in this round; three or more ends the puzzle and counts as a bonus.
   */
  private static int roundsWon;
  /**
   * Wrong tries on the current question; it is reset by a correct answer, by entering phase 2, and
   * after a third miss.
   */
  private static int wrongCount;
  private static int phase;

  /**
   * Indexed by ServiceConfig.mode, so the mode must be 0, 1 or 2. In mode 0 the value is always 2.
   */
  private static int[][] valueChoices =
  {
    { 2 },
    { 2, 3, 5 },
    { 2, 3, 4, 5, 6, 7, 8, 9 }
  };

  private static int slotCount = 8;

  public static void startRound()
  {
    hasStart = false;
    pressedOnTarget = false;
    correct = false;
    startAngle = 0;

    startPoint = new Bearing(CompassDial.centerX, CompassDial.centerY,
                                      CompassDial.centerX, CompassDial.centerY);

    endPoint = new Bearing(CompassDial.centerX, CompassDial.centerY,
                                    CompassDial.centerX, CompassDial.centerY);

    position = 0;
    roundsWon = 0;
    values = new int[slotCount];
    multipliers = new int[slotCount];
    wrongCount = 0;
    order = new int[slotCount];

    // Shuffle the question order, redrawing until no slot repeats
    for (int i = 0; i < order.length; i++)
    {
      // Example: with order starting {3, 5, 1}, a draw of 5 at i = 3 matches j = 1, so it is
      // redrawn and the full check repeats until no earlier slot matches.
      order[i] = MersenneTwister.nextIntInRange(0, slotCount - 1);

      boolean unique = false;
      while (!unique)
      {
        unique = true;
        for (int j = 0; j < i; j++)
        {
          if (order[j] != order[i]) continue;
          order[i] = MersenneTwister.nextIntInRange(0, slotCount - 1);
          unique = false;
        }
      }
    }

    // This is overwritten with order[0] again when phase 1 ends.
    selectedIndex = order[0];

    enterPhase(0);
  }

  private static void enterPhase(int newPhase)
  {
    phase = newPhase;

    switch (phase)
    {
      case 1:
        // Pick a value and multiplier for each slot so that all products differ
        for (int i = 0; i < slotCount; i++)
        {
          boolean unique = false;

          while (!unique)
          {
            // The value comes from the mode's list and the multiplier from 2 to 9. In mode 0 every
            // value is 2, so the eight slots need eight different multipliers.
            int value = valueChoices[ServiceConfig.mode][MersenneTwister.nextIntInRange(0, valueChoices[ServiceConfig.mode].length - 1)];
            int multiplier = MersenneTwister.nextIntInRange(2, 9);
            int product = value * multiplier;

            unique = true;
            // Unfilled slots still hold 0 from startRound, and a product is never 0, so those
            // zeros never cause a false clash.
            for (int j = 0; j < values.length; j++)
            {
              if (values[j] * multipliers[j] == product)
                unique = false;
            }

            if (unique)
            {
              values[i] = value;
              multipliers[i] = multiplier;
            }
          }
        }

        CompassDial.clearTicks();
        ScrollView.scrollTo(0, 0);

        // Tick i shows the product of slot i, so a tick index and a slot index are interchangeable
        // in phase 4.
        for (int i = 0; i < values.length; i++)
          CompassDial.setTickValue(i, values[i] * multipliers[i]);

        break;

      case 2:
        wrongCount = 0;
        correct = false;

        // The prompt track depends on rounds won so far: 0 uses track 3, 1 uses track 4, and any
        // more use track 5.
        if (roundsWon == 0)
          MusicPlayer.switchTrack(3, 0, true, true);
        else if (roundsWon == 1)
          MusicPlayer.switchTrack(4, 0, true, true);
        else
          MusicPlayer.switchTrack(5, 0, true, true);

        MusicPlayer.setChannelParam(0, values[selectedIndex]);
        MusicPlayer.setChannelParam(1, multipliers[selectedIndex]);
        MusicPlayer.rewind();
        break;

      case 4:
        // The answer is judged by product, and products are distinct, so only the tick of the
        // selected slot can be correct.
        int activeTick = CompassDial.getActiveTick();
        int selectedProduct = values[activeTick] * multipliers[activeTick];
        int solutionProduct = values[selectedIndex] * multipliers[selectedIndex];

        correct = selectedProduct == solutionProduct;

        if (correct)
        {
          ScrollView.scrollTo(0, 0);
          wrongCount = 0;
          roundsWon++;
        }
        else
        {
          wrongCount++;
        }

        CompassDial.flashTick(correct);
        MusicPlayer.switchTrack(6, 0, true, true);
        MusicPlayer.setChannelParam(0, wrongCount);

        int currentTick = CompassDial.getActiveTick();
        int currentProduct = values[currentTick] * multipliers[currentTick];
        int targetProduct = values[selectedIndex] * multipliers[selectedIndex];

        // Channel 1 gets 1 when the target is below the chosen product. Example: target 12 and
        // chosen 18 give 1.
        MusicPlayer.setChannelParam(1, targetProduct < currentProduct ? 1 : 0);
        MusicPlayer.setChannelParam(2, values[selectedIndex]);
        MusicPlayer.setChannelParam(3, multipliers[selectedIndex]);
        MusicPlayer.rewind();
        break;

      case 5:
        MusicPlayer.switchTrack(7, 0, true, true);
        MusicPlayer.setChannelParam(0, values[selectedIndex] * multipliers[selectedIndex]);
        MusicPlayer.rewind();
        break;

      case 7:
        // setFromBonus moves YachtGame to its reward phase, which stops the routing of touches
        // here.
        YachtGame.setFromBonus(roundsWon >= 3);
        break;
    }
  }

  public static void onPress(int x, int y)
  {
    if (phase == 3)
      pressedOnTarget = CompassDial.isInsideDial(x, y);

    // Touches on the outer ring start or continue a rotation. Anywhere else, hasStart is cleared
    // so the next ring touch takes a new base angle.
    if (CompassDial.isInOuterRing(x, y))
      trackDrag(x, y);
    else
      hasStart = false;
  }

  public static void onIdle()
  {
  }

  public static void onDrag(int x, int y)
  {
    if ((phase == 3) && (!CompassDial.isInsideDial(x, y)))
      pressedOnTarget = false;

    if (CompassDial.isInOuterRing(x, y))
      trackDrag(x, y);
    else
      hasStart = false;
  }

  public static void update()
  {
    switch (phase)
    {
      // Each waiting phase advances once MusicPlayer.isNotFading returns false.
      case 1:
        if (!MusicPlayer.isNotFading())
        {
          // Starts with the first shuffled slot and scrolls its question onto the sign.
          position = 0;
          selectedIndex = order[position];
          ScrollView.scrollTo(values[selectedIndex], multipliers[selectedIndex]);
          enterPhase(2);
        }
        break;

      case 2:
        if (!MusicPlayer.isNotFading())
          enterPhase(3);
        break;

      case 4:
        if (!MusicPlayer.isNotFading())
        {
          // Phase 5 reveals the answer after a correct try (wrongCount was reset to 0) or a third
          // miss; other misses go straight to phase 6.
          if ((wrongCount == 0) || (wrongCount == 3))
            enterPhase(5);
          else
            enterPhase(6);
        }
        break;

      case 5:
        if (!MusicPlayer.isNotFading())
          enterPhase(6);
        break;

      case 6:
        // A correct answer ends the puzzle at three wins or when the last slot has been used;
        // otherwise it moves to the next slot.
        if (correct)
        {
          if (roundsWon >= 3)
            enterPhase(7);
          else if (position < order.length - 1)
          {
            advanceIndex();
            enterPhase(2);
          }
          else
          {
            enterPhase(7);
          }
        }
        else
        {
          // Every wrong answer spends one of YachtGame's remaining rounds.
          YachtGame.consumeRound();

          // After a third miss the dial returns to tick 0 and the question is skipped, as long as
          // both slots and rounds remain.
          if (wrongCount > 2)
          {
            CompassDial.selectTick(0);
            wrongCount = 0;

            if (position < order.length - 1 && YachtGame.getRemainingRounds() > 0)
            {
              advanceIndex();
              enterPhase(2);
            }
            else
            {
              enterPhase(7);
            }
          }
          else if (YachtGame.getRemainingRounds() > 0)
            enterPhase(3);
          else
            enterPhase(7);
        }
        break;
    }
  }

  public static void onRelease(int x, int y)
  {
    // The drag logic runs first, so a release outside the dial clears pressedOnTarget before the
    // check below.
    onDrag(x, y);
    hasStart = false;

    if ((phase > 0) && (CompassDial.isInsideDial(x, y)))
    {
      // A release inside the dial also skips any track that is still playing.
      if (MusicPlayer.isNotFading())
        MusicPlayer.skipTrack();

      if (((phase == 3) || (phase == 2)) && (pressedOnTarget))
        enterPhase(4);
    }

    pressedOnTarget = false;
  }

  public static void start()
  {
    startRound();
    enterPhase(1);
  }

  private static void trackDrag(int x, int y)
  {
    if (!hasStart)
    {
      startPoint.setTarget(x, y);
      startAngle = CompassDial.getHeading();
      hasStart = true;
    }
    else
    {
      // Rotate the dial by the angle dragged since the first touch
      endPoint.setTarget(x, y);
      // Example: start angle 30, end angle 10 and a heading of 90 give (10 - 30 + 90 + 360) % 360
      // = 70. The +360 keeps a negative difference from producing a negative result.
      CompassDial.rotateTo((endPoint.angle - startPoint.angle + startAngle + 360) % 360);
    }
  }

  public static void selectNearestAnswer()
  {
    // Finds the first tick whose product matches the answer. Because products are distinct, that
    // is the answer's own tick, with 0 if nothing matches.
    int targetProduct = values[selectedIndex] * multipliers[selectedIndex];
    int match = 0;

    for (int i = 0; i < values.length; i++)
    {
      if (values[i] * multipliers[i] != targetProduct)
        continue;
      match = i;
      break;
    }

    CompassDial.selectTick(match);
  }

  private static void advanceIndex()
  {
    // Callers check position < order.length - 1 before calling, so the index stays inside order.
    position++;
    selectedIndex = order[position];
    // Resets the sign to the "a X b" form for the new question.
    ScrollView.setFlipped(false);
    ScrollView.scrollTo(values[selectedIndex], multipliers[selectedIndex]);
  }
}
