/*
 * Lets the player pick a tier for the selected class. It gathers the board cells of the other
 * members and builds an EmblemButton for each tier on offer. The buttons are laid out in a
 * three-column scroll grid, and an EffectController preview sprite is shown in a panel on the
 * right. requestRefresh sets a static flag that the next handleInput consumes: it reapplies items,
 * rebuilds the preview and refreshes cells for teamIndex. Codes 100 and 101 push a ShopScreen when
 * not logged in and pop this screen otherwise.
 */
package app.bridalix.screen;

import app.currency.tracking.MusicPlayer;
import app.currency.tracking.ServiceConfig;
import app.game.view.effect.EffectController;
import app.game.view.effect.BridalixGame;
import app.game.view3.CellRegistry;
import app.geometry.Point;
import app.collections.ObjectList;
import app.ellatec.soap.AccountMember;
import app.ellatec.soap.MinigameResult;
import app.input.KeyInput;
import app.ui.screen.Screen;
import app.ui.screen.ScreenManager;
import app.ui.screen2.EmblemButton;
import app.ui.screen2.ShopScreen;
import app.ui.widget.Icon;
import app.ui.widget.ObjectSprite;
import app.ui.widget.Panel;
import app.ui.widget.ScrollPanel;
import app.ui.widget.TowerSprite;
import app.sprite.AnimatedActor;
import app.util.StringTable;

public final class UnitSelectScreen extends Screen {

   /**
    * Static, so it is replaced each time the screen is constructed and shared with any other
    * instance.
    */
   private static EmblemButton[] unitList;
   private static boolean refreshPending;
   /**
    * Both sizes are halved at most once per process, on the first construction while
    * ServiceConfig.pendingSync is set.
    */
   public static int baseWidth = 110;
   public static int cellSize = 128;
   private static boolean configApplied = false;
   protected int teamIndex;
   ScrollPanel unitGrid;
   EffectController teamView;
   ObjectSprite teamPreview;


   public UnitSelectScreen(int selectedClass) {
      if(!configApplied) {
         configApplied = true;
         if(ServiceConfig.pendingSync) {
            baseWidth /= 2;
            cellSize /= 2;
         }
      }

      MusicPlayer.switchTrack(9, 0, true, true);
      MusicPlayer.stopAll();
      this.initWithTitle(StringTable.getString(0x300000));
      this.teamIndex = selectedClass;
      // Cleared here so that a request made before this screen existed does not trigger a refresh
      // on its first input.
      refreshPending = false;
      Icon background = new Icon(4857, this.contentWidth + this.contentWidth / 16, this.contentHeight / 2, false);
      this.addElement(background);
      ObjectList unlocked = new ObjectList();

      for(int i = 0; i < BridalixGame.level.accounts.length; ++i) {
         AccountMember member = BridalixGame.level.accounts[i];
         // Collects the instrument cells of every other member with a non-negative memberId. The selected
         // class is left out.
         if(member.memberId >= 0 && member.memberId != selectedClass && BridalixGame.board.accounts[member.accId].isInstrument) {
            unlocked.add(BridalixGame.board.accounts[member.accId]);
         }
      }

      // The cell types of the collected members, used below to hide tiers of 7 and above that are
      // already in use.
      int[] difficulties = new int[unlocked.getSize()];

      for(int i = 0; i < difficulties.length; ++i) {
         difficulties[i] = ((MinigameResult)unlocked.get(i)).type;
      }

      ObjectList buttons = new ObjectList();
      int tierCount = EffectController.getTierCount();

      // The first six tiers are always offered; later ones only when no unlocked member uses them.
      for(int tier = 1; tier < tierCount; ++tier) {
         if(tier < 7) {
            buttons.add(new EmblemButton(cellSize / 2, cellSize / 2, tier, selectedClass));
         } else {
            boolean taken = false;

            for(int j = 0; j < difficulties.length; ++j) {
               if(difficulties[j] == tier) {
                  taken = true;
               }
            }

            if(!taken) {
               buttons.add(new EmblemButton(cellSize / 2, cellSize / 2, tier, selectedClass));
            }
         }
      }

      unitList = new EmblemButton[buttons.getSize()];

      for(int i = 0; i < unitList.length; ++i) {
         unitList[i] = (EmblemButton)buttons.get(i);
      }

      // Each grid step is 5% larger than a cell, so 128 gives 134, or 64 gives 67 after halving.
      int cellStride = (int)(cellSize * 1.05F);
      int margin = this.contentWidth / 50;
      // The grid is three steps plus one margin wide. Its scroll extent is half a cell per button.
      this.unitGrid = new ScrollPanel(margin, (int)(margin * 3.5F), cellStride * 3 + margin, this.contentHeight - margin * 4, unitList.length * cellSize / 2, true);
      this.addElement(this.unitGrid);

      for(int i = 0; i < unitList.length; ++i) {
         // Button i goes to column i % 3 and row i / 3. For example, i = 4 is column 1, row 1, at
         // x = margin + 134.
         int cellX = margin + i % 3 * cellStride;
         int cellY = margin + i / 3 * cellStride;
         Panel entry = new Panel(1, cellX, cellY, cellSize, cellSize);
         entry.addChild(unitList[i]);
         this.unitGrid.addChild(entry);
      }

      // The preview panel takes the right third of the screen, starting at 66% of the width.
      Panel panel = new Panel((int)(this.contentWidth * 0.66F), margin, (int)(this.contentWidth * 0.33) - margin, this.contentHeight - margin * 2);
      this.teamView = new EffectController(new Point(), EffectController.MODE_OFF, EffectController.findItemsOfType(selectedClass), true);
      AnimatedActor mainSprite = this.teamView.getMainSprite();
      // The preview sprite is anchored at a third of the panel's width and 85% of its height.
      this.teamPreview = new ObjectSprite(mainSprite, panel.getWidth() / 3, (int)(panel.getHeight() * 0.85F));
      panel.addChild(this.teamPreview);
      this.addElement(panel);
      TowerSprite closeButton = new TowerSprite(false, 4662, this.contentWidth, 0);
      closeButton.setColor(1, 99);
      this.addElement(closeButton);
   }

   public static void requestRefresh() {
      refreshPending = true;
   }

   @Override
   public final int handleInput() {
      int result = super.handleInput();
      if(result == 99 || KeyInput.isKeyReleased(4)) {
         ScreenManager.pop();
         MusicPlayer.playPrevious();
      }

      if(refreshPending) {
         // The order matters: items are applied and the controller is advanced by 0 before the
         // main sprite is read again. The preview then shows the controller's current sprite, and
         // only after that are the cells refreshed.
         this.teamView.applyItems(EffectController.findItemsOfType(this.teamIndex));
         this.teamView.advance(0);
         this.teamPreview.model = this.teamView.getMainSprite();
         CellRegistry.refreshCells(this.teamIndex);
         refreshPending = false;
      }

      this.onChoice(result);
      return result;
   }

   @Override
   protected final void onChoice(int choice) {
      switch(choice) {
      case 100:
      case 101:
         // Not logged in opens the shop on top of this screen; logged in closes this screen.
         if(!ServiceConfig.loggedIn) {
            ScreenManager.push(new ShopScreen());
         } else {
            ScreenManager.pop();
         }
      default:
      }
   }
}
