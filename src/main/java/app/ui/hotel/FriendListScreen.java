/*
 * Shows a ranked list of user profiles with two switchable tabs and a section of pending entries,
 * all built from asynchronous loads. setMode starts whichever loads are missing for the chosen tab
 * and marks the list dirty. pollResult collects finished loads into the loaded fields, copies them
 * into ServiceConfig.serviceTable every frame, and rebuilds the ScrollBar from serviceTable
 * whenever dirty is set. Rows are ListRow widgets whose codes return through pollResult and
 * onStep: 100 reloads the current tab, and 101 sends the id chosen in a confirmation dialog, whose
 * successful reply triggers another full reload.
 */
package app.ui.hotel;

import app.animation.SpritePlayer;
import app.economy.MusicPlayer;
import app.economy.ServiceConfig;
import c.a.a.a.d.KeyInput;
import app.mathutil.StringTable;
import app.ui.SceneManager;
import app.ui.Screen2;
import app.ui.widget3.ScrollBar;
import app.ui.widget3.StateButton;
import app.ui.widget3.TargetMarker;
import app.ui.widget3.TextButton;
import app.webservice.UserProfile;
import app.worker.IntResult;
import app.worker.ObjectArrayResult;

public final class FriendListScreen extends Screen2 {

   /**
    * Passed whole to MusicPlayer.restartWith together with its length.
    */
   private static short[] codes = new short[]{13137, 14577, 14578, 14579, 14580, 14581, 14582, 14583, 14584, 14585, 14586, 14587, 14588, 13136};
   private TargetMarker titleImage;
   ScrollBar listPanel;
   private TextButton titleLabel;
   /**
    * Result of the pending-section load. It is kept after success, so a later setMode call without
    * reloadAll does not request it again.
    */
   ObjectArrayResult loadedCurrent;
   /**
    * In-flight loads for tab 0 and tab 1. Each is set to null once it is ready, whether it
    * succeeded or failed.
    */
   ObjectArrayResult loadTab0 = null;
   ObjectArrayResult loadTab1 = null;
   /**
    * Cached successful tab results. Switching tabs shows the stored list without a new request,
    * until reloadAll clears the cache.
    */
   ObjectArrayResult loadedTab0 = null;
   ObjectArrayResult loadedTab1 = null;
   /**
    * Set by setMode and by every successful load. pollResult clears it when it rebuilds the list.
    */
   private boolean dirty = false;
   /**
    * True while the tab buttons are detached because the list is empty, so they are added back
    * exactly once.
    */
   private boolean buttonsRemoved;
   int mode = 0;
   /**
    * Reply to the request sent on step 101. While it is non-null, pollResult does not poll the tab
    * loads.
    */
   IntResult pendingResult;
   ObjectArrayResult pendingLoad;
   StateButton backButton;
   StateButton nextButton;


   public FriendListScreen() {
      MusicPlayer.restartWith(codes.length, codes, 13, 0, 3);
      this.initTitledPanel(StringTable.getString(1245195));
      this.pendingResult = null;
      this.loadTab0 = null;
      this.loadTab1 = null;
      this.loadedTab0 = null;
      this.loadedTab1 = null;
      this.pendingLoad = null;
      // Track 4 is used when serviceTable already holds pending entries; otherwise track 3 is
      // used.
      if(ServiceConfig.serviceTable.equippedItems.length > 0) {
         MusicPlayer.switchTrack(4, 0, true, true);
      } else {
         MusicPlayer.switchTrack(3, 0, true, true);
      }

      MusicPlayer.rewind();
      this.backButton = new StateButton(false, 466, -1, 4665, -1, this.screenWidth * 3 / 24, this.screenHeight * 2 / 10);
      this.backButton.setPressedColor(1, 102);
      this.addElement(this.backButton);
      this.nextButton = new StateButton(false, 466, -1, 4666, -1, this.screenWidth * 6 / 24, this.screenHeight * 2 / 10);
      this.nextButton.setPressedColor(1, 103);
      this.addElement(this.nextButton);
      StateButton messagesButton = new StateButton(false, 4663, -1, 4674, -1, this.screenWidth * 29 / 40, this.screenHeight * 3 / 16);
      messagesButton.scale = 43691;
      messagesButton.setPressedColor(1, 97);
      this.addElement(messagesButton);
      // The pages button, which reports 98, exists only when ServiceConfig.vsync is set.
      if(ServiceConfig.vsync) {
         StateButton pagesButton = new StateButton(false, 4673, -1, 4674, -1, this.screenWidth * 35 / 40, this.screenHeight * 3 / 16);
         pagesButton.scale = 43691;
         pagesButton.setPressedColor(1, 98);
         this.addElement(pagesButton);
      }

      StateButton closeButton = new StateButton(false, 4662, this.screenWidth, 0);
      closeButton.setPressedColor(1, 99);
      this.addElement(closeButton);
      // Selecting tab 1 and then tab 0 starts the loads for both tabs and for the pending section,
      // and leaves the screen on tab 0. The second call skips the pending load because the first
      // call already started it.
      this.setMode(1, false);
      this.setMode(0, false);
   }

   /**
    * Starts only the loads for the chosen mode that are neither in flight nor cached, plus the
    * pending-section load, and shows the title image and label until the next rebuild. With
    * reloadAll, every cache is dropped first, so the current tab and the pending section are
    * requested again. The other tab is fetched again only when it is next selected.
    */
   private void setMode(int mode, boolean reloadAll) {
      this.dirty = true;
      // The old list is removed at once so its rows do not stay on screen while the loads run.
      if(this.listPanel != null) {
         this.panel.removeChild(this.listPanel);
         this.listPanel = null;
      }

      this.clearPanels();
      int centerX = this.screenWidth / 2;
      int centerY = this.screenHeight / 2;
      this.titleImage = new TargetMarker(new SpritePlayer((short)14572), centerX, centerY - 71, false);
      this.addElement(this.titleImage);
      this.titleLabel = new TextButton(this.screenWidth / 8, centerY, this.screenWidth - this.screenWidth / 4, 288, 0, StringTable.getString(3670031), 0);
      this.titleLabel.centered = true;
      this.titleLabel.shadow = false;
      this.addElement(this.titleLabel);
      if(reloadAll) {
         this.loadTab0 = null;
         this.loadTab1 = null;
         this.loadedTab0 = null;
         this.loadedTab1 = null;
         this.loadedCurrent = null;
      }

      this.mode = mode;
      if(this.mode == 0 && this.loadTab0 == null && this.loadedTab0 == null) {
         this.loadTab0 = ServiceConfig.sbvService.loadTab(ServiceConfig.serviceTable.session, this.mode);
         this.loadTab0.start5();
      }

      if(this.mode == 1 && this.loadTab1 == null && this.loadedTab1 == null) {
         this.loadTab1 = ServiceConfig.sbvService.loadTab(ServiceConfig.serviceTable.session, this.mode);
         this.loadTab1.start5();
      }

      if(this.pendingLoad == null && this.loadedCurrent == null) {
         this.pendingLoad = ServiceConfig.sbvService.loadPendingTab(ServiceConfig.serviceTable.session);
         this.pendingLoad.start5();
      }

   }

   /**
    * Removes the title image and label that setMode added. It runs again at the end of every
    * rebuild.
    */
   private void clearPanels() {
      if(this.titleImage != null) {
         this.removeElement(this.titleImage);
      }

      if(this.titleLabel != null) {
         this.removeElement(this.titleLabel);
      }

      this.titleImage = null;
      this.titleLabel = null;
   }

   @Override
   public final int pollResult() {
      MusicPlayer.reseed();
      int result = super.pollResult();
      // A ready reply that succeeded with a non-negative value reloads the current tab. Any ready
      // reply is then dropped.
      if(this.pendingResult != null) {
         if(this.pendingResult.isReady()) {
            int value = this.pendingResult.value;
            if(this.pendingResult.isRunning() && value >= 0) {
               this.setMode(this.mode, true);
            }

            this.pendingResult = null;
         }
      } else if(this.pendingLoad != null || this.loadTab1 != null || this.loadTab0 != null) {
         if(this.pendingLoad != null && this.pendingLoad.isReady()) {
            if(this.pendingLoad.isRunning()) {
               this.loadedCurrent = this.pendingLoad;
               this.dirty = true;
            }

            this.pendingLoad = null;
         }

         if(this.loadTab1 != null && this.loadTab1.isReady()) {
            if(this.loadTab1.isRunning()) {
               this.loadedTab1 = this.loadTab1;
               this.dirty = true;
            }

            this.loadTab1 = null;
         }

         if(this.loadTab0 != null && this.loadTab0.isReady()) {
            if(this.loadTab0.isRunning()) {
               this.loadedTab0 = this.loadTab0;
               this.dirty = true;
            }

            this.loadTab0 = null;
         }
      }

      // Excluding 99 prevents two pops when a close press and a key-4 release happen in the same
      // frame, because case 99 below already pops.
      if(result != 99 && KeyInput.isReleased(4)) {
         SceneManager.pop();
         MusicPlayer.skipTrack();
         MusicPlayer.restart();
      }

      switch(result) {
      case 97:
         SceneManager.push(new MessageListScreen(true));
         break;
      case 98:
         SceneManager.push(new PageListScreen());
         break;
      case 99:
         SceneManager.pop();
         MusicPlayer.skipTrack();
         MusicPlayer.restart();
         break;
      case 100:
         // 100 is what a ListRow reports after its request succeeds.
         this.setMode(this.mode, true);
         break;
      case 102:
         this.setMode(0, false);
         break;
      case 103:
         this.setMode(1, false);
         break;
      default:
         break;
      }

      // The data is copied into serviceTable every frame, not only when it arrives. A tab switch
      // therefore takes effect in the same frame that setMode marks the list dirty.
      if(this.loadedTab1 != null || this.loadedTab0 != null || this.loadedCurrent != null) {
         if(this.mode == 0 && this.loadedTab0 != null) {
            ServiceConfig.serviceTable.inventory = (UserProfile[])this.loadedTab0.value;
         }

         if(this.mode == 1 && this.loadedTab1 != null) {
            ServiceConfig.serviceTable.inventory = (UserProfile[])this.loadedTab1.value;
         }

         if(this.loadedCurrent != null) {
            ServiceConfig.serviceTable.equippedItems = (UserProfile[])this.loadedCurrent.value;
         }
      }

      if(this.dirty) {
         this.dirty = false;
         if(this.listPanel != null) {
            this.panel.removeChild(this.listPanel);
            this.listPanel = null;
         }

         // For example, 2 pending entries and 3 others give a total of 5. The content height is
         // then 6 card heights, the extra one for the player's own row.
         int total = ServiceConfig.serviceTable.inventory.length + ServiceConfig.serviceTable.equippedItems.length;
         // With no entries, the list holds only an explanatory text and the back and next buttons
         // are detached.
         if(total <= 0) {
            this.listPanel = new ScrollBar(this.screenWidth / 20, this.screenHeight * 3 / 10, ListRow.getCardWidth(), this.screenHeight * 6 / 10, this.screenHeight * 6 / 10, true);
            int width = this.listPanel.getWidth();
            int height = this.listPanel.getHeight();
            String text = StringTable.getString(1245200);
            TextButton emptyLabel = new TextButton(0, 0, width, height, 0, text, 1);
            this.listPanel.addChild(emptyLabel);
            this.removeElement(this.backButton);
            this.removeElement(this.nextButton);
            this.buttonsRemoved = true;
         } else {
            if(this.buttonsRemoved) {
               this.addElement(this.backButton);
               this.addElement(this.nextButton);
               this.buttonsRemoved = false;
            }
            this.listPanel = new ScrollBar(this.screenWidth / 20, this.screenHeight * 12 / 40, ListRow.getCardWidth(), this.screenHeight - this.screenHeight * 13 / 40, (total + 1) * ListRow.getCardHeight(), true);

            // Pending entries come first as type-1 rows, occupying rows 0 to equippedItems.length
            // - 1.
            for(int index = 0; index < ServiceConfig.serviceTable.equippedItems.length; ++index) {
               UserProfile profile = ServiceConfig.serviceTable.equippedItems[index];
               ListRow row = new ListRow(0, ListRow.getCardHeight() * index, profile.userName, profile.score, profile.friendData.id, profile.friendData.flagged, profile.userId, 1);
               this.listPanel.addChild(row);
            }

            // offset starts at the pending entry count and grows by 1 once the own row has been
            // inserted
            int rowIndex;
            int offset = rowIndex = ServiceConfig.serviceTable.equippedItems.length;
            for(; rowIndex < ServiceConfig.serviceTable.inventory.length + offset; ++rowIndex) {
               UserProfile profile = ServiceConfig.serviceTable.inventory[rowIndex - offset];
               ListRow row;
               // The own row (type 2) goes in before the first entry scoring below the player.
               // Raising offset by 1 makes the next pass place that same entry one slot lower, and
               // it extends the loop bound by one, so no entry is lost. For example, scores 500,
               // 300, 100 with the player at 400 give 500, player, 300, 100.
               if(offset == ServiceConfig.serviceTable.equippedItems.length && profile.score < ServiceConfig.serviceTable.defaultPlayer.score) {
                  row = new ListRow(0, ListRow.getCardHeight() * rowIndex, ServiceConfig.serviceTable.defaultPlayer.userName, ServiceConfig.serviceTable.defaultPlayer.score, ServiceConfig.serviceTable.defaultPlayer.friendData.id, false, -1, 2);
                  ++offset;
               } else {
                  row = new ListRow(0, ListRow.getCardHeight() * rowIndex, profile.userName, profile.score, profile.friendData.id, profile.friendData.flagged, profile.userId, 0);
               }

               this.listPanel.addChild(row);
            }

            // If no entry scored lower, the own row is appended after the pending entries and the
            // last inventory row.
            if(offset == ServiceConfig.serviceTable.equippedItems.length) {
               ScrollBar list = this.listPanel;
               int rowY = (offset + ServiceConfig.serviceTable.inventory.length) * ListRow.getCardHeight();
               list.addChild(new ListRow(0, rowY, ServiceConfig.serviceTable.defaultPlayer.userName, ServiceConfig.serviceTable.defaultPlayer.score, -1, false, -1, 2));
            }
         }

         // The title image and label from setMode are removed once the new list is in place.
         this.panel.addChild(this.listPanel);
         this.clearPanels();
      }

      return result;
   }

   @Override
   protected final void onStep(int step) {
      // The base handler runs first. 100 then reloads the current tab.
      super.onStep(step);
      switch(step) {
      case 100:
         this.setMode(this.mode, true);
         break;
      case 101:
         // ListRow builds its confirmation dialog with step 101 and stores the row's taskId in it
         // with setMode. getMode reads that id back here.
         int selectedId = this.dialog.getMode();
         this.pendingResult = ServiceConfig.sbvService.loadPendingResult(ServiceConfig.serviceTable.session, selectedId);
         // The reply is checked at the top of pollResult, and a success reloads the tab.
         this.pendingResult.start5();
         break;
      default:
         break;
      }

   }
}
