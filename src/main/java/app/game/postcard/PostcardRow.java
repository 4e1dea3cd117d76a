/*
 * Draws one profile row in the postcard list: the name, a level derived from the score, the score
 * itself and, for any style other than 0, a send card. When update reports result 1, the row
 * checks the message at index against the cost, priority and rank limits in game data. It then
 * shows either a limit popup reporting 105 or 106, or a confirm popup reporting 104 with the
 * recipient id as its choice.
 */
package app.game.postcard;

import app.core.state.CurrencyLedger;
import app.core.state.MusicSequencer;
import app.core.state.ServerConfig;
import app.evtanex.StringTable;
import app.game.render.util.TextDrawer;
import app.screen.Popup;
import app.screen.ScreenManager;
import app.ui.widget2.AlignedTile;
import app.ui.widget2.AnimatedCard;
import app.ui.widget2.LabelButton;
import app.ui.widget2.Widget;

public final class PostcardRow extends Widget {

   /**
    * Every row shares these sizes, and they are halved once, the first time any is needed, if the
    * tutorial is done: 640 x 96 becomes 320 x 48 and rowSpacing 16 becomes 8.
    */
   private static int cardWidth = 640;
   private static int cardHeight = 96;
   public static int rowSpacing = 16;
   private static boolean initialized = false;
   /**
    * User id of the recipient; -1 marks the player's own row.
    */
   protected int iconId;
   protected String label;
   /**
    * Index into gameData.messages; that message's limits are checked when the row is tapped.
    */
   protected int index;


   public PostcardRow(int x, int y, String label, int score, int iconId, int index, int style) {
      super(x, y);
      applyScale();
      this.setWidth(cardWidth);
      this.setHeight(cardHeight);
      int level = CurrencyLedger.getLevelForXp(score);
      this.iconId = iconId;
      this.label = label;
      this.index = index;
      AlignedTile frame = new AlignedTile(1, 0, 0, cardWidth, cardHeight);
      // Style 0, used for the player's own row, gets an extra tile laid over the frame.
      if(style == 0) {
         frame.addChild(new AlignedTile(1, 0, 0, cardWidth, cardHeight));
      }

      // The name is cut to two thirds of the card width; at width 640 that is 426.
      String text = TextDrawer.truncate(label, cardWidth * 2 / 3, 1);
      LabelButton nameLabel = new LabelButton(10, 10, cardWidth * 2 / 3, 35, 0, text, 1);
      nameLabel.filled = false;
      frame.addChild(nameLabel);
      // The level and score labels share one line below the name, at x 10 and at one fifth of the
      // card width.
      TextDrawer.drawNumberLabel(frame, 10, rowSpacing + 35, 4711, level);
      TextDrawer.drawNumberLabel(frame, cardWidth * 2 / 10, rowSpacing + 35, 4707, score);
      if(style != 0) {
         // The send card sits at 90% of the width and half the height; update reacts to result 1.
         AnimatedCard sendCard = new AnimatedCard(false, 4675, -1, 4675, -1, (int)((float)cardWidth * 0.9F), cardHeight / 2);
         sendCard.setRange(1, 1);
         frame.addChild(sendCard);
      }

      this.addChild(frame);
   }

   public static int getCardWidth() {
      applyScale();
      return cardWidth;
   }

   public static int getCardHeight() {
      applyScale();
      return cardHeight;
   }

   private static void applyScale() {
      // Halving happens at most once, so later calls cannot shrink the sizes again; tutorialDone
      // is read only on that first call.
      if(!initialized) {
         initialized = true;
         if(ServerConfig.tutorialDone) {
            cardWidth /= 2;
            cardHeight /= 2;
            rowSpacing /= 2;
         }
      }

   }

   @Override
   public final int update() {
      int result = super.update();
      if(result == 1) {
         int rank = ServerConfig.gameData.messages[this.index].rank;
         int priority = ServerConfig.gameData.messages[this.index].priority;
         int cost = ServerConfig.gameData.messages[this.index].cost;
         String text;
         // Cost is checked first, then priority, then rank; only the rank popup reports 106.
         if(cost > ServerConfig.gameData.maxCost) {
            text = StringTable.getString(3604491);
            ScreenManager.peek().showPopup(new Popup((String)null, text, 4661, 105, -1, -1));
         } else if(priority > ServerConfig.gameData.maxPriority) {
            text = StringTable.getString(3604490);
            ScreenManager.peek().showPopup(new Popup((String)null, text, 4661, 105, -1, -1));
         } else if(rank > ServerConfig.gameData.maxRank) {
            text = StringTable.getString(3604489);
            ScreenManager.peek().showPopup(new Popup((String)null, text, 4661, 106, -1, -1));
         } else {
            text = StringTable.getString(3801095) + this.label + " ?";
            Popup confirm = new Popup("", text, 4678, 104, 4677, 3);
            confirm.setChoice(this.iconId);
            ScreenManager.peek().showPopup(confirm);
            MusicSequencer.switchTrack(43, 0, true, true);
            MusicSequencer.setCurrentVolume(0, 3);
            MusicSequencer.stopMusic();
         }
      }

      return result;
   }
}
