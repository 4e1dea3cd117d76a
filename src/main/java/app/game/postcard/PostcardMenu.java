/*
 * Shows a scrolling two-row grid of slot entries, one per message in the shared game data, and
 * sends a tapped entry either to a limit popup or to a room menu screen. setup copies each
 * message's id, priority and rank into the static arrays, sorts a copy of the messages and lays
 * out the entries in sorted order. handleInput treats result codes from 1000 up as message indices
 * and closes the screen on 999 or on key 4. The static arrays are rebuilt on every construction,
 * so they reflect the most recently built menu.
 */
package app.game.postcard;

import ItemList.ObjectList;
import app.core.state.CurrencyLedger;
import app.core.state.MusicSequencer;
import app.core.state.ServerConfig;
import app.evtanex.StringTable;
import app.game.soap.Message2;
import app.geom2.Vector2i;
import app.input3.KeyState;
import app.screen.Popup;
import app.screen.Screen;
import app.screen.ScreenManager;
import app.ui.screen4.ShopScreen;
import app.ui.widget2.AnimatedCard;
import app.ui.widget2.ImageButton;
import app.ui.widget2.ScrollBar;

public final class PostcardMenu extends Screen {

   /**
    * Parallel to ServerConfig.gameData.messages: position i holds message i's id here, its
    * priority in itemCounts and its rank in itemLevels.
    */
   public static int[] itemIds;
   public static int[] itemLevels;
   public static int[] itemCounts;
   /**
    * Only the length of this array is read here; with 22 entries it limits the codes handleInput
    * accepts to 1000 through 1021.
    */
   public static short[] itemBaseCodes = new short[]{
      14545,
      14546,
      14547,
      14548,
      14549,
      14550,
      14551,
      14552,
      14553,
      14554,
      14555,
      14556,
      14557,
      14558,
      14559,
      14560,
      14561,
      14562,
      14563,
      14564,
      14565,
      14566
   };
   private ScrollBar grid;
   private String title;
   /**
    * Set to -1 once setup has finished the layout and to -2 when the screen closes.
    */
   private int state;
   /**
    * Passed unchanged to every SlotEntry and to RoomMenuScreen; the no-argument constructor uses
    * -1 with a null title.
    */
   private int mode;


   public PostcardMenu() {
      this.setup(-1, (String)null);
   }

   public PostcardMenu(int mode, String title) {
      this.setup(mode, title);
   }

   private void setup(int mode, String title) {
      this.mode = mode;
      this.title = title;
      this.initLayoutWithTitle(StringTable.getString(3801092));
      MusicSequencer.switchTrack(43, 0, true, true);
      MusicSequencer.setCurrentVolume(0, 1);
      MusicSequencer.stopMusic();
      // The arrays are sized to the message count, so an empty message list gives empty arrays and
      // an empty grid.
      itemIds = new int[ServerConfig.gameData.messages.length];
      itemCounts = new int[ServerConfig.gameData.messages.length];
      itemLevels = new int[ServerConfig.gameData.messages.length];

      for(int i = 0; i < ServerConfig.gameData.messages.length; ++i) {
         itemIds[i] = ServerConfig.gameData.messages[i].id;
         itemCounts[i] = ServerConfig.gameData.messages[i].priority;
         itemLevels[i] = ServerConfig.gameData.messages[i].rank;
      }

      int margin = this.designWidth / 16;
      Vector2i topLeft = new Vector2i((int)((float)this.designWidth * 0.02F), (int)((float)this.designHeight * 0.17F));
      Vector2i size = new Vector2i((int)((float)this.designWidth * 0.96F), (int)((float)this.designHeight * 0.85F));
      // Content height grows by 281 per pair of messages, plus two spare rows and five margins;
      // with 10 messages and designWidth 480 (margin 30) it is (5+2)*281+150 = 2117.
      int contentHeight = (ServerConfig.gameData.messages.length / 2 + 2) * 281 + margin * 5;
      this.grid = new ScrollBar(topLeft.x, topLeft.y, size.x, size.y, contentHeight, false);
      // Sorting works on a copy, so gameData.messages keeps its order, which handleInput relies on
      // when it turns a code into an index.
      ObjectList sorted = new ObjectList(ServerConfig.gameData.messages.length);

      for(int i = 0; i < ServerConfig.gameData.messages.length; ++i) {
         sorted.add(ServerConfig.gameData.messages[i]);
      }

      CurrencyLedger.getLevelForXp(ServerConfig.gameData.profile.score);
      int end = sorted.getSize();

      // bubble sort: flagged first, then by priority, then by rank
      while(true) {
         // Holds the position of the last swap in this pass; everything from there up to end is
         // already in final order, so the next pass stops there.
         int lastSwap = 0;

         for(int i = 1; i < end; ++i) {
            Message2 previous = (Message2)sorted.get(i - 1);
            Message2 current = (Message2)sorted.get(i);
            boolean swap = false;
            if(current.flagged && !previous.flagged) {
               swap = true;
            } else if(previous.flagged && !current.flagged) {
               swap = false;
            } else if(previous.priority > 0 || current.priority > 0) {
               swap = previous.priority > current.priority;
            } else if(previous.rank != current.rank) {
               swap = previous.rank > current.rank;
            }

            if(swap) {
               sorted.set(i - 1, current);
               sorted.set(i, previous);
               lastSwap = i;
            }
         }

         // A pass with no swaps means the list is sorted; only then is the layout built, and setup
         // returns from inside the loop.
         if(lastSwap <= 0) {
            for(int i = ServerConfig.gameData.messages.length - 1; i >= 0; --i) {
               // Entries fill two rows column by column: index 5 lands in column 2, row 1, so x =
               // 2*351+14 = 716 and y = 175+14 = 189.
               int x = i / 2 * 351 + 14;
               int y = i % 2 * 175 + 14;
               this.grid.addChild(new SlotEntry(x, y, this.mode, this.title, ((Message2)sorted.get(i)).id, false));
            }

            this.addElement(this.grid);
            ImageButton backButton = new ImageButton(4872, this.designWidth + this.designWidth / 16, this.designHeight / 2, false);
            this.addElement(backButton);
            AnimatedCard closeCard = new AnimatedCard(false, 4662, this.designWidth, 0);
            closeCard.setRange(1, 999);
            this.addElement(closeCard);
            this.state = -1;
            return;
         }

         end = lastSwap;
      }
   }

   @Override
   public final int handleInput() {
      int result = super.handleInput();
      MusicSequencer.resetTiming();
      // A code in this range names a message by its index in gameData.messages, e.g. 1003 selects
      // messages[3].
      if(result >= 1000 && result < itemBaseCodes.length + 1000) {
         int index = result - 1000;
         int rank = ServerConfig.gameData.messages[index].rank;
         int priority = ServerConfig.gameData.messages[index].priority;
         // Rank is checked before priority; the popups report 100 and 101, and onResult opens the
         // shop only for 101.
         if(rank > ServerConfig.gameData.maxRank) {
            ScreenManager.peek().showPopup(new Popup(StringTable.getString(3473408), StringTable.getString(1376257), 4678, 100, 4677, 3));
         } else if(priority > ServerConfig.gameData.maxPriority) {
            ScreenManager.peek().showPopup(new Popup(StringTable.getString(3473408), StringTable.getString(3473411), 4678, 101, 4677, 3));
         } else {
            ScreenManager.push(new RoomMenuScreen(this.mode, this.title, index));
         }
      }

      // Result 999 or the release of key 4 closes the screen.
      if(result == 999 || KeyState.wasJustReleased(4)) {
         this.state = -2;
         ScreenManager.pop();
      }

      return result;
   }

   @Override
   protected final void onResult(int result) {
      super.onResult(result);
      switch(result) {
      case 101:
         ScreenManager.push(new ShopScreen());
         break;
      default:
         break;
      }
   }
}
