/*
 * Lists ItemDetailPanels in a ScrollPanel, one for each HudSlot.zoomLevels entry that is a valid
 * index into the loaded items. The first eight slots are visited in the sequence held in order.
 * Result 99 or key 4 closes the screen. onChoice handles result 10 by passing the dialog's choice
 * to EventLog, either selling a room or removing a floor depending on showInfo, and then pops.
 */
package app.ui.screen2;

import app.currency.tracking.ServiceConfig;
import app.game.battle.EventLog;
import app.game.battle.HudSlot;
import app.input.KeyInput;
import app.ui.screen.Screen;
import app.ui.screen.ScreenManager;
import app.ui.widget.Icon;
import app.ui.widget.ScrollPanel;
import app.ui.widget.TowerSprite;
import app.util.StringTable;

public final class ItemTypeScreen extends Screen {
   ScrollPanel list;
   int itemType;
   short level;
   /**
    * Slots 0 to 7 are read in this sequence, and slots from 8 onward keep their own index. Because
    * order reaches index 7, zoomLevels needs at least eight entries.
    */
   int[] order = new int[]{6, 5, 7, 0, 1, 2, 3, 4};
   private boolean showInfo;

   public ItemTypeScreen(int itemType, short arena, boolean showInfo) {
      this.initWithTitle(StringTable.getString(3342336));
      this.itemType = itemType;
      // The arena argument is stored here and later passed to EventLog as the level.
      this.level = arena;
      this.showInfo = showInfo;
      int count = HudSlot.zoomLevels.length;
      // The list starts at y = 24, below the title, and leaves 4 px at the bottom.
      int listHeight = this.contentHeight - 24 - 4;
      // The height left after two panels is split into three gaps. With listHeight 300 and a panel
      // height of 80, rowGap = (300 - 160) / 3 = 46.
      int rowGap = (listHeight - ItemDetailPanel.getBaseHeight() * 2) / 3;
      int columnInset = ItemDetailPanel.getBaseWidth() / 5;
      // The scroll extent uses count + 1 rows of panel height plus gap. It counts every zoomLevels
      // entry, not just the panels actually added.
      this.list = new ScrollPanel(4, 24, this.contentWidth - 8, listHeight, (count + 1) * (ItemDetailPanel.getBaseHeight() + rowGap), true);
      int row = 0;

      for(int i = 0; i < HudSlot.zoomLevels.length; ++i) {
         int slot = i < this.order.length ? this.order[i] : i;
         int itemIndex = HudSlot.zoomLevels[slot];
         // Entries beyond items are skipped. row advances only for added panels, so the list
         // has no gaps.
         if (itemIndex < ServiceConfig.dataSet.items.length) {
            ItemDetailPanel panel = new ItemDetailPanel(columnInset, rowGap + (ItemDetailPanel.getBaseHeight() + rowGap) * row, itemIndex, this.itemType, arena, this.showInfo);
            this.list.addChild(panel);
            ++row;
         }
      }

      // There is one snap point per row step, count - 1 of them, but never fewer than one.
      float[] snaps = new float[Math.max(1, count - 1)];

      // The loop header stores the value and then advances i through i++. With a row step of 126
      // the snaps are 0, 126, 252 and so on.
      for(int i = 0; i < snaps.length; snaps[i] = (ItemDetailPanel.getBaseHeight() + rowGap) * i++) {
      }

      this.list.setSnapPoints(snaps);
      this.addElement(this.list);
      Icon icon = new Icon(4859, this.contentWidth + this.contentWidth / 16, this.contentHeight / 2, false);
      this.addElement(icon);
      TowerSprite closeButton = new TowerSprite(false, 4662, this.contentWidth, 0);
      closeButton.setColor(1, 99);
      this.addElement(closeButton);
   }

   @Override
   public final int handleInput() {
      int result = super.handleInput();
      if (result == 99 || KeyInput.isKeyReleased(4)) {
         ScreenManager.pop();
      }

      return result;
   }

   @Override
   protected final void onChoice(int choice) {
      switch(choice) {
      case 10:
         // The dialog's choice picks the entry. showInfo decides whether that entry is sold as a
         // room or removed as a floor.
         if (this.showInfo) {
            EventLog.sellRoom(this.level, this.dialog.getChoice());
         } else {
            EventLog.removeFloorAt(this.itemType, this.level, this.dialog.getChoice());
         }

         ScreenManager.pop();
         break;
      default:
      }
   }
}
