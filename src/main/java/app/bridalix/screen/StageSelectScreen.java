/*
 * Shows a scrolling list of 50 StatCardPanel rows and highlights the row that computeScrollOffset
 * picks from the win count. The list is scrolled so that row is in view, and four music channel
 * parameters are set from game state before the track is switched. handleInput switches to another
 * track and pops the screen on code 99 or when key 4 is released.
 */
package app.bridalix.screen;

import app.currency.tracking.ActionQueue;
import app.currency.tracking.MusicPlayer;
import app.game.view.effect.BridalixGame;
import app.input.KeyInput;
import app.ui.screen.Screen;
import app.ui.screen.ScreenManager;
import app.ui.screen2.ScoreRow;
import app.ui.screen2.StatCardPanel;
import app.ui.widget.ScrollPanel;
import app.ui.widget.TowerSprite;
import app.util.StringTable;

public final class StageSelectScreen extends Screen {

   ScrollPanel entryList;
   private static boolean resultPending;


   public StageSelectScreen(int rank, int winCount, boolean showAll, boolean scoreOnly) {
      this.initWithTitle(StringTable.getString(0x4b0000));
      TowerSprite closeButton = new TowerSprite(false, 4662, this.contentWidth, 0);
      closeButton.setColor(1, 99);
      this.addElement(closeButton);
      // The list starts at 15% of the content height and is 17.5% shorter than the content. For
      // example, a content height of 400 gives a top of 60 and scrollH = 400 - 70 = 330.
      int scrollH = this.contentHeight - (int)(this.contentHeight * 3.5F / 20.0F);
      this.entryList = new ScrollPanel(this.contentWidth / 50, this.contentHeight * 3 / 20, StatCardPanel.getWidth3(), scrollH, ScoreRow.getRowHeight() * 50, true);
      this.addElement(this.entryList);
      // Row 0 is reached only at high win counts, and it also schedules action 1336.
      int currentStage = computeScrollOffset(winCount);
      if(currentStage == 0) {
         ActionQueue.scheduleWithDefault(1336);
      }

      for(int i = 0; i < 50; ++i) {
         boolean isCurrent = currentStage == i;
         // Only the highlighted row shows the passed rank; every other row shows its own index.
         int displayRank = isCurrent?rank:i;
         StatCardPanel card = new StatCardPanel(0, i * StatCardPanel.getHeight3(), displayRank, i + 1, winCount, showAll, scoreOnly, isCurrent);
         this.entryList.addChild(card);
      }

      // Centre the current stage's row in the visible area.
      int scrollY = ScoreRow.getRowHeight() * currentStage - scrollH / 2 + ScoreRow.getRowHeight();
      // Example: with a row height of 40, stage 45 and scrollH 330, the target is 1800 - 165 + 40
      // = 1675.
      this.entryList.scroller.setTarget(scrollY);
      resultPending = false;
      int totalWins = 0;

      // Counts members with a non-negative memberId whose board cell is an instrument. The total is passed
      // as music parameter 0.
      for(int j = 0; j < BridalixGame.level.accounts.length; ++j) {
         if(BridalixGame.level.accounts[j].memberId >= 0 && BridalixGame.board.accounts[BridalixGame.level.accounts[j].accId].isInstrument) {
            ++totalWins;
         }
      }

      MusicPlayer.switchTrack(18, 0, true, true);
      // Parameter 1 is the match count, 2 is the one-based highlighted row and 3 is the rank.
      MusicPlayer.setChannelParam(0, totalWins);
      MusicPlayer.setChannelParam(1, BridalixGame.getMatchCount());
      MusicPlayer.setChannelParam(2, currentStage + 1);
      MusicPlayer.setChannelParam(3, rank);
      MusicPlayer.stopAll();
   }

   public static int computeScrollOffset(int winCount) {
      // Each 12 wins moves the index one row up, and the result is clamped at 0. For example, 0
      // wins gives 49, 24 wins gives (36/12) = 3 and so 47, and 588 or more wins gives 0.
      int stagesUnlocked = (winCount + 12) / 12;
      return Math.max(0, 50 - stagesUnlocked);
   }

   @Override
   public final int handleInput() {
      int result = super.handleInput();
      if(result == 99 || KeyInput.isKeyReleased(4)) {
         MusicPlayer.switchTrack(20, 0, true, true);
         MusicPlayer.stopAll();
         ScreenManager.pop();
      }

      this.onChoice(result);
      return result;
   }

}
