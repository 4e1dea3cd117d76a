/*
 * Previews a band member's figure before it is built, shows what it costs, and builds it on
 * request. The constructor gathers the member's worn items into a FrameAnimator for the preview
 * and draws a label for each positive cost. When result 10 arrives and the balances cover all
 * three costs, onResult activates the member, charges the costs and empties the whole screen
 * stack. Otherwise it shows a popup for the first currency that falls short.
 */
package app.bridalix.screen2;

import app.core.state.MusicSequencer;
import app.core.state.ServerConfig;
import app.evtanex.StringTable;
import app.game.render.util.TextDrawer;
import app.game.soap.ProgressData;
import app.game.soap.PopstarsMember;
import app.geom2.Vector2i;
import app.input3.KeyState;
import app.core.state.ItemList.ObjectList;
import app.media.Sprite;
import app.bridalix.game.FrameAnimator;
import app.bridalix.game.BridalixGame;
import app.screen.Popup;
import app.screen.Screen;
import app.screen.ScreenManager;
import app.ui.screen4.ShopScreen;
import app.ui.widget2.AlignedTile;
import app.ui.widget2.AnimatedCard;
import app.ui.widget2.ImageButton;
import app.ui.widget2.ModelWidget;

public final class BandMemberScreen extends Screen {

   public static int cardWidth = 110;
   private static int panelWidth = 150;
   private static int panelHeight = 320;
   /**
    * Makes the in-place halving of the static panel size happen at most once per process, since
    * the halved values persist across screens.
    */
   private static boolean scalingApplied = false;
   /**
    * Index into BridalixGame.level.members of the previewed member, used by the constructor,
    * collectAccessories and onResult.
    */
   protected int memberIndex;


   public BandMemberScreen(int memberIndex) {
      if(!scalingApplied) {
         scalingApplied = true;
         if(ServerConfig.tutorialDone) {
            panelWidth /= 2;
            panelHeight /= 2;
         }
      }

      MusicSequencer.switchTrack(10, 0, true, true);
      MusicSequencer.stopMusic();
      this.memberIndex = memberIndex;
      this.initLayoutWithTitle(StringTable.getString(4521985));
      // Centres the preview panel horizontally, 13% of the way down the screen.
      AlignedTile previewTile = new AlignedTile(1, (designWidth - panelWidth) / 2, (int)((float)designHeight * 0.13F), panelWidth, panelHeight);
      FrameAnimator animator = new FrameAnimator(new Vector2i(), FrameAnimator.STATE_IDLE, this.collectAccessories(), true);
      Sprite sprite = animator.getMainSprite();
      ModelWidget modelWidget = new ModelWidget(sprite, panelWidth / 2, (int)((float)panelHeight * 0.95F));
      previewTile.addChild(modelWidget);
      super.addElement(previewTile);
      int crownCost = BridalixGame.level.members[memberIndex].costCrown;
      int rubyCost = BridalixGame.level.members[memberIndex].costRuby;
      int sapphireCost = BridalixGame.level.members[memberIndex].costSapphire;
      // Labels sit at the panel's right edge; a cost of zero or less gets no label.
      if(crownCost > 0) {
         TextDrawer.drawLabel(super.root, (designWidth + panelWidth) / 2, (int)((float)designHeight * 0.15F), 4603, "" + crownCost);
      }

      if(rubyCost > 0) {
         TextDrawer.drawLabel(super.root, (designWidth + panelWidth) / 2, (int)((float)designHeight * 0.15F), 4602, "" + rubyCost);
      }

      if(sapphireCost > 0) {
         TextDrawer.drawLabel(super.root, (designWidth + panelWidth) / 2, (int)((float)designHeight * 0.15F), 4601, "" + sapphireCost);
      }

      super.addElement(new ImageButton(4857, designWidth + designWidth / 16, designHeight / 2, false));
      int centerX = designWidth / 2;
      // The cancel and build buttons sit 123 units either side of the centre, seven eighths of the
      // way down.
      AnimatedCard cancelCard = new AnimatedCard(false, 4677, centerX - 123, designHeight * 7 / 8);
      AnimatedCard buildCard = new AnimatedCard(false, 4678, centerX + 123, designHeight * 7 / 8);
      cancelCard.setColor(1, 99);
      buildCard.setStyle(1, 10, 1320);
      super.addElement(buildCard);
      super.addElement(cancelCard);
      AnimatedCard backCard = new AnimatedCard(false, 4662, designWidth, 0);
      backCard.setColor(1, 99);
      super.addElement(backCard);
   }

   /**
    * Gathers the member's items in body, hat, shoe, hand, face, back order. A negative index marks
    * an empty slot and is skipped, so the array can hold fewer than six items or none.
    */
   private ProgressData[] collectAccessories() {
      ObjectList list = new ObjectList();
      PopstarsMember member = BridalixGame.level.members[this.memberIndex];
      if(member.bodyItem >= 0) {
         list.add(BridalixGame.level.items[member.bodyItem]);
      }

      if(member.hatItem >= 0) {
         list.add(BridalixGame.level.items[member.hatItem]);
      }

      if(member.shoeItem >= 0) {
         list.add(BridalixGame.level.items[member.shoeItem]);
      }

      if(member.handItem >= 0) {
         list.add(BridalixGame.level.items[member.handItem]);
      }

      if(member.faceItem >= 0) {
         list.add(BridalixGame.level.items[member.faceItem]);
      }

      if(member.backItem >= 0) {
         list.add(BridalixGame.level.items[member.backItem]);
      }

      ProgressData[] items = new ProgressData[list.getSize()];

      for(int i = 0; i < list.getSize(); ++i) {
         items[i] = (ProgressData)list.get(i);
      }

      return items;
   }

   @Override
   public final int handleInput() {
      int result = super.handleInput();
      // Result 99 or a release of key 4 pops this screen; onResult still runs afterwards with that
      // result.
      if(result == 99 || KeyState.wasJustReleased(4)) {
         ScreenManager.pop();
      }

      this.onResult(result);
      return result;
   }

   @Override
   protected final void onResult(int result) {
      int crownCost;
      int rubyCost;
      int sapphireCost;
      switch(result) {
      case 10:
         crownCost = BridalixGame.level.members[this.memberIndex].costCrown;
         rubyCost = BridalixGame.level.members[this.memberIndex].costRuby;
         sapphireCost = BridalixGame.level.members[this.memberIndex].costSapphire;
         // All three balances must cover the costs. On failure, the popup reports the first
         // shortfall, checking crowns, then rubies, then sapphires.
         if(ServerConfig.gameData.crowns >= crownCost && ServerConfig.gameData.rubies >= rubyCost && ServerConfig.gameData.sapphires >= sapphireCost) {
            BridalixGame.activateItem(this.memberIndex);
            BridalixGame.spendResources(crownCost, rubyCost, sapphireCost, "Build new bridalix band member");

            // Pops every screen on the stack, not just this one, once the member is built.
            while(!ScreenManager.isEmpty()) {
               ScreenManager.pop();
            }
         } else if(ServerConfig.gameData.crowns < crownCost) {
            ScreenManager.peek().showPopup(new Popup(null, StringTable.getString(3604489), 4661, 101, -1, -1));
         } else if(ServerConfig.gameData.rubies < rubyCost) {
            ScreenManager.peek().showPopup(new Popup(null, StringTable.getString(3604490), 4661, 101, -1, -1));
         } else {
            ScreenManager.peek().showPopup(new Popup(null, StringTable.getString(3604491), 4661, 101, -1, -1));
         }
         break;
      case 100:
      case 101:
         // Opens the shop when ServerConfig.vibrationOn is false; otherwise it closes the top
         // screen.
         if(!ServerConfig.vibrationOn) {
            ScreenManager.push(new ShopScreen());
         } else {
            ScreenManager.pop();
         }
      }

   }
}
