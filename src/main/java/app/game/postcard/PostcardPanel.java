/*
 * Lists the profiles a postcard can be sent to, for the message at partyIndex, and sends the card
 * once the user confirms. rebuildList starts background requests for the current mode's entries
 * and for a pending list, and keeps each successful result so that switching modes does not fetch
 * again. handleInput polls those tasks every frame, copies finished values into
 * gameData.selectedProfiles and pendingProfiles, and rebuilds the scroll list whenever the dirty
 * flag is set. Popups raised by PostcardRow report back through onResult, where code 104 sends the
 * card and locks the screen so that the next input pass empties the screen stack.
 */
package app.game.postcard;

import app.core.state.CurrencyLedger;
import app.core.state.MusicSequencer;
import app.core.state.ServerConfig;
import app.cooking.view.BuffetManager;
import app.evtanex.StringTable;
import app.game.soap.Message2;
import app.game.soap.UserProfile;
import app.input3.KeyState;
import app.media.Sprite;
import app.screen.Screen;
import app.screen.ScreenManager;
import app.task.ObjectArrayTask;
import app.ui.screen4.ShopScreen;
import app.ui.widget2.AnimatedCard;
import app.ui.widget2.LabelButton;
import app.ui.widget2.ModelWidget;
import app.ui.widget2.ScrollBar;

public final class PostcardPanel extends Screen {

   private ModelWidget headerPanel;
   private AnimatedCard footerPanel;
   private ScrollBar listView;
   private AnimatedCard detailPanel;
   private LabelButton scrollBar;
   /**
    * The request fields work in pairs: primaryEntry and secondaryEntry hold running requests for
    * mode 0 and mode 1, while selectedPrimary and selectedSecondary keep the finished, successful
    * task; pendingEntry likewise keeps the successful result of loadingEntry.
    */
   private ObjectArrayTask pendingEntry;
   private ObjectArrayTask primaryEntry = null;
   private ObjectArrayTask secondaryEntry = null;
   private ObjectArrayTask selectedPrimary = null;
   private ObjectArrayTask selectedSecondary = null;
   /**
    * -1 at start, -2 once the screen closes, otherwise the recipient id taken from the confirm
    * popup.
    */
   private int pendingIndex = -1;
   /**
    * Index into gameData.messages; it is passed to each row so that the row's limit checks and the
    * send use the same message.
    */
   private int partyIndex = -1;
   private int slotIndex = -1;
   int mode = 0;
   /**
    * Set whenever the list must be rebuilt; handleInput clears it after rebuilding.
    */
   private boolean dirty = false;
   /**
    * Set after a send; from then on handleInput pops every screen and returns 0.
    */
   private boolean locked = false;
   private ObjectArrayTask loadingEntry;


   public PostcardPanel(int partyIndex, int slotIndex) {
      this.initLayoutWithTitle(StringTable.getString(1245195));
      this.partyIndex = partyIndex;
      this.slotIndex = slotIndex;
      this.primaryEntry = null;
      this.secondaryEntry = null;
      this.selectedPrimary = null;
      this.selectedSecondary = null;
      this.loadingEntry = null;
      AnimatedCard closeCard = new AnimatedCard(false, 4662, this.designWidth, 0);
      // handleInput treats result 99 as the close result.
      closeCard.setRange(1, 99);
      this.addElement(closeCard);
      // Mode 1 is requested first and mode 0 second, so both lists start loading up front and mode
      // 0 is left showing; only the first call starts the pending-list request, because
      // loadingEntry is set by the time of the second.
      this.rebuildList(1, false);
      this.rebuildList(0, false);
      this.pendingIndex = -1;
   }

   /**
    * Builds a message from the player's id to recipientId with both indices narrowed to short,
    * submits it, and logs the rank, priority and cost of messages[partyIndex]; partyIndex must be
    * a valid index into gameData.messages.
    */
   public static void sendPostcard(int recipientId, int partyIndex, int slotIndex) {
      CurrencyLedger.submitImmediate(ServerConfig.messageService.buildMessage(ServerConfig.gameData.userId, recipientId, (short)partyIndex, (short)slotIndex));
      Message2 message = ServerConfig.gameData.messages[partyIndex];
      BuffetManager.recordEvent(message.rank, message.priority, message.cost, "Sent postcard");
      MusicSequencer.switchTrack(43, 0, true, true);
      MusicSequencer.setCurrentVolume(0, 4);
      MusicSequencer.stopMusic();
   }

   private void rebuildList(int mode, boolean reload) {
      // Marking the list dirty makes the next handleInput rebuild it even if no request finishes.
      this.dirty = true;
      if(this.listView != null) {
         this.root.removeChild(this.listView);
         this.listView = null;
      }

      this.clearPanels();
      int centerX = this.designWidth / 2;
      int centerY = this.designHeight / 2;
      // The header sprite and label stand in the middle of the screen until handleInput builds the
      // list and clearPanels removes them.
      this.headerPanel = new ModelWidget(new Sprite((short)14572), centerX, centerY - 71, false);
      this.addElement(this.headerPanel);
      this.scrollBar = new LabelButton(this.designWidth / 8, centerY, this.designWidth - this.designWidth / 4, 288, 0, StringTable.getString(3670031), 0);
      this.scrollBar.filled = true;
      this.scrollBar.bordered = false;
      this.addElement(this.scrollBar);
      // A reload drops both running and kept results, so the requests below start fresh for the
      // current mode and for the pending list.
      if(reload) {
         this.primaryEntry = null;
         this.secondaryEntry = null;
         this.selectedPrimary = null;
         this.selectedSecondary = null;
         this.pendingEntry = null;
      }

      this.mode = mode;
      // A request starts only when none is running and no result is kept for this mode, so
      // switching back to a loaded mode reuses its list.
      if(mode == 0 && this.primaryEntry == null && this.selectedPrimary == null) {
         this.primaryEntry = ServerConfig.sbvService.requestEntries(ServerConfig.gameData.userId, mode);
         this.primaryEntry.start3();
      }

      if(mode == 1 && this.secondaryEntry == null && this.selectedSecondary == null) {
         this.secondaryEntry = ServerConfig.sbvService.requestEntries(ServerConfig.gameData.userId, mode);
         this.secondaryEntry.start3();
      }

      // Only one pending-list request runs at a time, and none starts after a success until a
      // reload clears pendingEntry.
      if(this.loadingEntry == null) {
         if(this.pendingEntry == null) {
            this.loadingEntry = ServerConfig.sbvService.requestLoading(ServerConfig.gameData.userId);
            this.loadingEntry.start3();
         }
      }
   }

   private void clearPanels() {
      if(this.headerPanel != null) {
         this.removeElement(this.headerPanel);
      }

      if(this.scrollBar != null) {
         this.removeElement(this.scrollBar);
      }

      this.headerPanel = null;
      this.scrollBar = null;
   }

   @Override
   public final int handleInput() {
      int result = super.handleInput();
      MusicSequencer.resetTiming();
      // After a send, every screen is popped, this one included, and 0 is returned, so the result
      // switch below never runs.
      if(this.locked) {
         while(!ScreenManager.isEmpty()) {
            ScreenManager.pop();
         }

         result = 0;
      } else {
         if(this.loadingEntry != null || this.secondaryEntry != null || this.primaryEntry != null) {
            // A finished task is dropped whether it succeeded or not; on failure nothing is kept,
            // so the next rebuildList for that mode requests again.
            if(this.loadingEntry != null && this.loadingEntry.isFinished()) {
               if(this.loadingEntry.isSucceeded()) {
                  this.pendingEntry = this.loadingEntry;
                  this.dirty = true;
               }

               this.loadingEntry = null;
            }

            if(this.secondaryEntry != null && this.secondaryEntry.isFinished()) {
               if(this.secondaryEntry.isSucceeded()) {
                  this.selectedSecondary = this.secondaryEntry;
                  this.dirty = true;
               }

               this.secondaryEntry = null;
            }

            if(this.primaryEntry != null && this.primaryEntry.isFinished()) {
               if(this.primaryEntry.isSucceeded()) {
                  this.selectedPrimary = this.primaryEntry;
                  this.dirty = true;
               }

               this.primaryEntry = null;
            }
         }

         // Only the current mode's result is copied, so codes 102 and 103 change which list is
         // shown without fetching again.
         if(this.selectedSecondary != null || this.selectedPrimary != null || this.pendingEntry != null) {
            if(this.mode == 0 && this.selectedPrimary != null) {
               ServerConfig.gameData.selectedProfiles = (UserProfile[])this.selectedPrimary.value;
            }

            if(this.mode == 1 && this.selectedSecondary != null) {
               ServerConfig.gameData.selectedProfiles = (UserProfile[])this.selectedSecondary.value;
            }

            if(this.pendingEntry != null) {
               ServerConfig.gameData.pendingProfiles = (UserProfile[])this.pendingEntry.value;
            }
         }

         if(this.dirty) {
            this.dirty = false;
            if(this.listView != null) {
               this.root.removeChild(this.listView);
               this.listView = null;
            }

            // Both arrays must be non-null here; a total of zero gives a single empty-state label
            // in place of rows.
            int count = ServerConfig.gameData.selectedProfiles.length + ServerConfig.gameData.pendingProfiles.length;
            if(count <= 0) {
               int x = this.designWidth / 20;
               int y = (int)((float)this.designHeight * 0.15F);
               int width = PostcardRow.getCardWidth();
               int height = (int)((float)this.designHeight * 0.75F);
               int contentHeight = this.designHeight * 6 / 10;
               this.listView = new ScrollBar(x, y, width, height, contentHeight, true);
               int listWidth = this.listView.getWidth();
               int listHeight = this.listView.getHeight();
               String text = StringTable.getString(1245200);
               LabelButton emptyLabel = new LabelButton(0, 0, listWidth, listHeight, 0, text, 1);
               this.listView.addChild(emptyLabel);
               this.removeElement(this.footerPanel);
               this.removeElement(this.detailPanel);
            } else {
               int x = this.designWidth / 20;
               int y = (int)((float)this.designHeight * 0.15F);
               int width = PostcardRow.getCardWidth();
               int height = (int)((float)this.designHeight * 0.75F);
               // One spare row is added for the player's own row; 3 pending and 4 selected
               // profiles at height 96 give (7+1)*96 = 768.
               int contentHeight = (count + 1) * PostcardRow.getCardHeight();
               this.listView = new ScrollBar(x, y, width, height, contentHeight, true);

               for(int i = 0; i < ServerConfig.gameData.pendingProfiles.length; ++i) {
                  UserProfile profile = ServerConfig.gameData.pendingProfiles[i];
                  // Pending rows come first, in order, at 0, 1, 2 and so on times the card height,
                  // each with style 1 so it has a send card.
                  PostcardRow row = new PostcardRow(0, PostcardRow.getCardHeight() * i, profile.userName, profile.score, profile.userId, this.partyIndex, 1);
                  this.listView.addChild(row);
               }

               // the own entry goes before the first lower-scored profile; raising the offset
               // widens the loop so that profile is added on the next pass
               int offset = ServerConfig.gameData.pendingProfiles.length;
               for(int row = offset; row < ServerConfig.gameData.selectedProfiles.length + offset; ++row) {
                  UserProfile profile = ServerConfig.gameData.selectedProfiles[row - offset];
                  PostcardRow entry;
                  // The own row goes after the pending profiles. It uses iconId -1 and style 0,
                  // which has no send card. Scores 900, 500 with own 700 give rows 900, own, 500.
                  if(offset == ServerConfig.gameData.pendingProfiles.length && profile.score < ServerConfig.gameData.profile.score) {
                     entry = new PostcardRow(0, PostcardRow.getCardHeight() * row, ServerConfig.gameData.profile.userName, ServerConfig.gameData.profile.score, -1, this.partyIndex, 0);
                     ++offset;
                  } else {
                     entry = new PostcardRow(0, PostcardRow.getCardHeight() * row, profile.userName, profile.score, profile.userId, this.partyIndex, 1);
                  }

                  this.listView.addChild(entry);
               }

               // With no lower score found, the own row is appended last.
               if(offset == ServerConfig.gameData.pendingProfiles.length) {
                  this.listView.addChild(new PostcardRow(0, (offset + ServerConfig.gameData.selectedProfiles.length) * PostcardRow.getCardHeight(), ServerConfig.gameData.profile.userName, ServerConfig.gameData.profile.score, -1, this.partyIndex, 0));
               }
            }

            // The list is attached and detached through root, as in rebuildList, and the loading
            // header and label are removed once it is shown.
            this.root.addChild(this.listView);
            this.clearPanels();
         }

         // Key 4 is ignored when the result is 99, since the switch below already pops for 99;
         // without this, two screens could be popped in one frame.
         if(result != 99 && KeyState.wasJustReleased(4)) {
            this.pendingIndex = -2;
            ScreenManager.pop();
         }

         switch(result) {
         case 99:
            this.pendingIndex = -2;
            ScreenManager.pop();
            break;
         // 100 reloads the current mode; 102 and 103 switch to mode 0 or mode 1 and reuse any list
         // already loaded.
         case 100:
            this.rebuildList(this.mode, true);
            break;
         case 102:
            this.rebuildList(0, false);
            break;
         case 103:
            this.rebuildList(1, false);
            break;
         default:
            break;
         }
      }

      return result;
   }

   @Override
   protected final void onResult(int result) {
      super.onResult(result);
      switch(result) {
      case 100:
         this.rebuildList(this.mode, true);
         break;
      case 104:
         // The confirm popup from PostcardRow carries that row's iconId as its choice, which is
         // the recipient's user id.
         this.pendingIndex = this.popup.getChoice();
         sendPostcard(this.pendingIndex, this.partyIndex, this.slotIndex);
         // Locking leaves the teardown to the next handleInput, which pops every screen.
         this.locked = true;
         break;
      case 105:
      case 106:
         // 105 and 106 come from the limit popups in PostcardRow; the shop opens only when
         // vibrationOn is false, otherwise this screen closes.
         if(!ServerConfig.vibrationOn) {
            ScreenManager.push(new ShopScreen());
         } else {
            ScreenManager.pop();
         }
         break;
      default:
         break;
      }

   }
}
