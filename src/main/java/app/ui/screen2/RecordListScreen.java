/*
 * Shows a leaderboard fetched in two pages from sbvService and lets the player pick a random
 * opponent from it. loadPage either starts a request for a page or redraws that page's cached
 * result, and handleInput polls running requests on each call, draws a finished one through
 * showLevels and keeps it as that page's result. The chart buttons set the static phase and switch
 * the music track; once the track stops, handleInput starts a level against a record from the last
 * drawn list and empties the screen stack. While no list is drawn, buildHeader shows a title
 * sprite and status text.
 */
package app.ui.screen2;

import app.currency.tracking.MersenneTwister;
import app.currency.tracking.MusicPlayer;
import app.currency.tracking.ServiceConfig;
import app.game.battle.EventLog;
import app.ellatec.soap.UserProfile;
import app.input.KeyInput;
import app.sprite.AnimatedActor;
import app.tasks.QueuedObjectArrayTask;
import app.ui.screen.Screen;
import app.ui.screen.ScreenManager;
import app.ui.widget.Icon;
import app.ui.widget.ObjectSprite;
import app.ui.widget.ScrollPanel;
import app.ui.widget.TextButton;
import app.ui.widget.TowerSprite;
import app.util.StringTable;

public final class RecordListScreen extends Screen {
   private TextButton statusLabel;
   ScrollPanel list;
   private boolean showHeader;
   private ObjectSprite titleBar;
   /**
    * Each page has a request slot, set while its fetch runs, and a result slot keeping the
    * finished task so revisiting the page needs no new fetch.
    */
   QueuedObjectArrayTask firstPageResult;
   QueuedObjectArrayTask secondPageResult;
   QueuedObjectArrayTask firstPageRequest;
   QueuedObjectArrayTask secondPageRequest;
   /**
    * Last list drawn by showLevels, including the player's own row if one was put in; handleInput
    * picks the opponent from it.
    */
   private static UserProfile[] levels;
   /**
    * 0 while browsing; 1 or 2 once a chart button started its track, choosing how much of the list
    * the opponent is drawn from.
    */
   private static int phase = 0;
   private static short[] encodedKeys = new short[]{13137, 14589, 14590, 14591, 14592, 13136};

   public RecordListScreen() {
      MusicPlayer.restoreAndStart(encodedKeys.length, encodedKeys, 5, 0, 3);
      this.initWithTitle(StringTable.getString(851968));
      MusicPlayer.switchTrack(1, 0, true, true);
      MusicPlayer.stopAll();
      Icon paw = new Icon(4868, this.contentWidth + this.contentWidth / 16, this.contentHeight / 2, false);
      this.addElement(paw);
      TowerSprite back = new TowerSprite(false, 4662, this.contentWidth, 0);
      back.setColor(1, 99);
      this.addElement(back);
      // The left and right arrows send actions 12 and 13, which load page 0 and page 1; the chart
      // buttons below send 10 and 11.
      TowerSprite left = new TowerSprite(false, 466, -1, 4665, -1, this.contentWidth * 3 / 32, this.contentHeight * 2 / 10);
      left.setColor(1, 12);
      this.addElement(left);
      TowerSprite right = new TowerSprite(false, 466, -1, 4666, -1, this.contentWidth * 7 / 32, this.contentHeight * 2 / 10);
      right.setColor(1, 13);
      this.addElement(right);
      TowerSprite scoreChart = new TowerSprite(false, 4720, this.contentWidth * 30 / 40, this.contentHeight * 3 / 16);
      scoreChart.scale = 43691;
      scoreChart.setColor(1, 10);
      this.addElement(scoreChart);
      TowerSprite fashionChart = new TowerSprite(false, 4721, this.contentWidth * 36 / 40, this.contentHeight * 3 / 16);
      fashionChart.scale = 43691;
      fashionChart.setColor(1, 11);
      this.addElement(fashionChart);
      this.loadPage(0, true);
      this.buildHeader();
      // Phase and levels are static, so constructing this screen resets them for every instance.
      phase = 0;
      levels = null;
   }

   private void loadPage(int direction, boolean reset) {
      if (this.list != null) {
         this.layout.removeChild(this.list);
         this.list = null;
      }

      this.buildHeader();
      // With reset false, a page already requested is not requested again; one still running
      // leaves the header up until handleInput sees it finish.
      if (reset) {
         this.firstPageRequest = null;
         this.secondPageRequest = null;
         this.firstPageResult = null;
         this.secondPageResult = null;
      }

      if (direction == 0) {
         if (this.firstPageRequest != null || this.firstPageResult != null) {
            // A finished request that was not ready is still kept as the result, so its page is
            // not fetched again; showLevels draws nothing for a null or empty value.
            if (this.firstPageResult != null) {
               this.showLevels((UserProfile[])this.firstPageResult.value);
            }
         } else {
            this.firstPageRequest = ServiceConfig.sbvService.getHighscoreSorted(ServiceConfig.dataSet.sessionId, direction, 25);
            this.firstPageRequest.start();
         }
      }

      if (direction == 1) {
         if (this.secondPageRequest != null || this.secondPageResult != null) {
            if (this.secondPageResult != null) {
               this.showLevels((UserProfile[])this.secondPageResult.value);
            }
         } else {
            this.secondPageRequest = ServiceConfig.sbvService.getHighscoreSorted(ServiceConfig.dataSet.sessionId, direction, 25);
            this.secondPageRequest.start();
         }
      }
   }

   private void showLevels(UserProfile[] records) {
      // Null or empty records leave the header and the current list field as they are.
      if (records != null && records.length != 0) {
         // Cloned so the last-row replacement below does not write into the task's cached array;
         // levels refers to this clone, so it sees the replacement too.
         records = records.clone();
         if (this.list != null) {
            this.layout.removeChild(this.list);
            this.list = null;
         }

         this.clearHeader();
         levels = records;
         boolean found = false;
         // If the player has a name and is absent from the records, the last row is overwritten
         // with the player's own profile, keeping the list length unchanged.
         if (ServiceConfig.dataSet.user.userName != null && ServiceConfig.dataSet.user.userName.length() > 0) {
            for (int i = 0; i < records.length; i++) {
               if (records[i].userId == ServiceConfig.dataSet.user.userId) {
                  found = true;
               }
            }

            if (!found) {
               UserProfile mine = new UserProfile();
               mine.userId = ServiceConfig.dataSet.user.userId;
               mine.userName = ServiceConfig.dataSet.user.userName;
               mine.score = ServiceConfig.dataSet.user.score;
               mine.friendInfo = ServiceConfig.dataSet.user.friendInfo;
               records[records.length - 1] = mine;
            }
         }

         // Scroll content is one row per record, e.g. 25 records of height 96 give 2400.
         this.list = new ScrollPanel(
            this.contentWidth / 50,
            this.contentHeight * 6 / 20,
            ScoreRow.getPanelWidth(),
            this.contentHeight - (int)(this.contentHeight * 6.5F / 20.0F),
            records.length * ScoreRow.getRowHeight(),
            true
         );
         this.addElement(this.list);

         for (int i = 0; i < records.length; i++) {
            // Only when the player was not found does a row with the player's id get rank -1,
            // which ScoreRow draws without a rank number; other rows show their 1-based position.
            boolean myRow = !found && records[i].userId == ServiceConfig.dataSet.user.userId;
            ScoreRow row = new ScoreRow(0, ScoreRow.getRowHeight() * i, records[i], !myRow ? i + 1 : -1);
            this.list.addChild(row);
         }
      }
   }

   private void buildHeader() {
      // Clears first so repeated calls, as in the constructor right after loadPage, never stack
      // two headers.
      this.clearHeader();
      int centerX = this.contentWidth / 2;
      int centerY = this.contentHeight / 2;
      this.showHeader = true;
      this.titleBar = new ObjectSprite(new AnimatedActor((short)14572), centerX, centerY - 36, false);
      this.addElement(this.titleBar);
      this.statusLabel = new TextButton(
         this.contentWidth / 8, centerY, this.contentWidth - this.contentWidth / 4, 144, 0, StringTable.getString(3670031), 0
      );
      this.statusLabel.shadow = true;
      this.statusLabel.multiline = false;
      this.addElement(this.statusLabel);
   }

   private void clearHeader() {
      if (this.titleBar != null) {
         this.removeElement(this.titleBar);
      }

      if (this.statusLabel != null) {
         this.removeElement(this.statusLabel);
      }

      this.titleBar = null;
      this.statusLabel = null;
   }

   @Override
   public final int handleInput() {
      int action = super.handleInput();
      // The request moves into the result slot once finished, whether or not it was ready.
      if (this.firstPageRequest != null && this.firstPageRequest.isFinished()) {
         if (this.firstPageRequest.isReady()) {
            this.showLevels((UserProfile[])this.firstPageRequest.value);
         }

         this.firstPageResult = this.firstPageRequest;
         this.firstPageRequest = null;
      }

      if (this.secondPageRequest != null && this.secondPageRequest.isFinished()) {
         if (this.secondPageRequest.isReady()) {
            this.showLevels((UserProfile[])this.secondPageRequest.value);
         }

         this.secondPageResult = this.secondPageRequest;
         this.secondPageRequest = null;
      }

      switch (action) {
         case 99:
            MusicPlayer.playPrevious();
            MusicPlayer.restart();
            ScreenManager.pop();
            break;
         // Chart actions only act from phase 0, so pressing another chart button while a track
         // plays changes nothing.
         case 10:
            if (phase == 0) {
               MusicPlayer.switchTrack(2, 0, true, true);
               MusicPlayer.stopAll();
               phase = 1;
            }
            break;
         case 11:
            if (phase == 0) {
               MusicPlayer.switchTrack(3, 0, true, true);
               MusicPlayer.stopAll();
               phase = 2;
            }
            break;
         case 12:
            this.loadPage(0, false);
            break;
         case 13:
            this.loadPage(1, false);
      }

      // The action != 99 check stops a back press and key 4 in the same call from popping twice.
      if (action != 99 && KeyInput.isKeyReleased(4)) {
         MusicPlayer.playPrevious();
         MusicPlayer.restart();
         ScreenManager.pop();
      }

      // Phase 1 draws from the first half of the records and phase 2 from the first fifth, e.g. 25
      // records give nextRange(0, 12) or nextRange(0, 5). If the user is picked, the next record
      // is used when there is one. All screens are popped even when levels is null.
      if (phase != 0 && !MusicPlayer.isRunning()) {
         if (levels != null) {
            int randomIndex = MersenneTwister.nextRange(0, levels.length / 2);
            if (phase == 2) {
               randomIndex = MersenneTwister.nextRange(0, levels.length / 5);
            }

            UserProfile target = levels[randomIndex];
            if (target.userId == ServiceConfig.dataSet.user.userId && randomIndex + 1 < levels.length) {
               target = levels[randomIndex + 1];
            }

            EventLog.startLevel(target.userId);
         }

         while (!ScreenManager.isEmpty()) {
            ScreenManager.pop();
         }
      }

      return action;
   }
}
