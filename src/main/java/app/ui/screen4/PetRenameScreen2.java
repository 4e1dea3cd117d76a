/*
 * Lets the player rename a pet item. The screen shows the pet's tower sprite, a name field
 * prefilled with the current name, a rename button, and an icon for each of the tower's three
 * rewards that is above zero. handleInput has three paths. While no request is pending, it handles
 * back, rename and enter-name codes. A rename with a name over 10 characters shows a popup and
 * changes the music. A changed name is passed to a PetRenameScreen pushed on top. When
 * renameRequest finishes, the screen records the change or shows a failure popup, then moves to
 * waiting. In the waiting state, once onResult closes the popup on code 3, every screen is popped.
 */
package app.ui.screen4;

import app.cooking.view.BuffetManager;
import app.cooking.view.ProgressMeter;
import app.core.state.MusicSequencer;
import app.core.state.ServerConfig;
import app.evtanex.StringTable;
import app.game.render.util.TextDrawer;
import app.game.soap.ItemInfo2;
import app.input3.KeyState;
import app.media.Sprite;
import app.screen.Popup;
import app.screen.Screen;
import app.screen.ScreenManager;
import app.task.ObjectTask;
import app.ui.widget2.AlignedTile;
import app.ui.widget2.AnimatedCard;
import app.ui.widget2.ImageButton;
import app.ui.widget2.LabelButton;
import app.ui.widget2.ModelWidget;
import app.ui.widget2.SimpleButton;

public final class PetRenameScreen2 extends Screen {
   /**
    * Action codes returned by handleInput. The buttons below are given them through setColor.
    */
   static final int BACK = 99;
   static final int RENAME = 98;
   static final int ENTER_NAME = 100;
   private static final int STATE_ENTERING = 0;
   private static final int STATE_WAITING = 1;
   LabelButton nameField;
   /**
    * The entered name that is handed to the PetRenameScreen pushed on top.
    */
   String pendingName;
   ProgressMeter pet;
   ItemInfo2 petRecord;
   /**
    * While non-null, the entering-state switch is skipped. The result is read once isFinished
    * reports true.
    */
   ObjectTask renameRequest;
   private int state;

   public PetRenameScreen2(ProgressMeter pet) {
      super.initLayoutWithTitle(StringTable.getString(1114112));
      this.state = STATE_ENTERING;
      this.renameRequest = null;
      this.pet = pet;
      this.petRecord = pet.getInfo();

      // Rounds three quarters of the width down to a multiple of 32, then adds one more 32. For
      // example, 480 gives 360/32 = 11, so (11+1)×32 = 384, and fieldX centres it at 48.
      int fieldWidth = (super.designWidth * 6 / 8 / 32 + 1) * 32;
      int fieldX = (super.designWidth - fieldWidth) / 2;
      AnimatedCard closeButton = new AnimatedCard(false, 4678, super.designWidth, super.designHeight);
      closeButton.setColor(1, 98);
      super.addElement(closeButton);
      AnimatedCard backButton = new AnimatedCard(false, 4662, super.designWidth, 0);
      backButton.setColor(1, 99);
      super.addElement(backButton);
      int modelY = (int)((float)super.designHeight * 0.4F);
      // The tower's spriteIndex picks the sprite id from ProgressMeter.buttonIds.
      int spriteIndex = ServerConfig.gameData.towers[this.petRecord.itemId].spriteIndex;
      Sprite spriteModel = new Sprite(ProgressMeter.buttonIds[spriteIndex]);
      ModelWidget model = new ModelWidget(spriteModel, super.designWidth / 2, modelY);
      super.addElement(model);
      int areaWidth = super.root.getWidth() * 8 / 10;
      int areaHeight = super.root.getHeight() * 8 / 10;
      // Covers the middle 80% of the root. Its code 100 presses the name field again.
      SimpleButton nameArea = new SimpleButton((super.root.getWidth() - areaWidth) / 2, (super.root.getHeight() - areaHeight) / 2, areaWidth, areaHeight);
      nameArea.setColor(1, 100);
      super.addElement(nameArea);
      String renameLabel = StringTable.getString(1114113);
      AlignedTile fieldTile = new AlignedTile(-1, fieldX, modelY + 38, fieldWidth, 32);
      this.nameField = new LabelButton(0, 0, fieldTile.getWidth(), 25, 0, this.petRecord.itemName, 2);
      this.nameField.filled = true;
      this.nameField.bordered = true;
      this.nameField.setAction(true, "", renameLabel);
      fieldTile.addChild(this.nameField);
      super.addElement(fieldTile);
      int renameY = (int)((float)super.designHeight * 0.6F);
      LabelButton renameButton = new LabelButton(0, renameY, super.designWidth, 26, 0, renameLabel, 2);
      renameButton.bordered = true;
      renameButton.filled = true;
      super.addElement(renameButton);
      int firstReward = ServerConfig.gameData.towers[this.petRecord.itemId].firstReward;
      int secondReward = ServerConfig.gameData.towers[this.petRecord.itemId].secondReward;
      int thirdReward = ServerConfig.gameData.towers[this.petRecord.itemId].thirdReward;
      int iconX = (int)((float)super.designWidth * 0.48F);
      int iconY = (int)((float)super.designHeight * 0.75F);
      // Icons start at 48% of the width and move 10% left when both the first and second rewards
      // exist. Each drawn icon then advances 20%. With width 480 this gives 230, shifted to 182,
      // then 278 and 374.
      if(firstReward > 0) {
         if(secondReward > 0) {
            iconX -= (int)((float)super.designWidth * 0.1F);
         }

         TextDrawer.drawIconLabel(this, iconX, iconY, 4603, firstReward);
         iconX += (int)((float)super.designWidth * 0.2F);
      }

      if(secondReward > 0) {
         TextDrawer.drawIconLabel(this, iconX, iconY, 4602, secondReward);
         iconX += (int)((float)super.designWidth * 0.2F);
      }

      if(thirdReward > 0) {
         TextDrawer.drawIconLabel(this, iconX, iconY, 4601, thirdReward);
      }

      ImageButton sideImage = new ImageButton(4869, super.designWidth + super.designWidth / 16, super.designHeight / 2, false);
      super.addElement(sideImage);
      // The field starts pressed, so the screen opens with the name field active.
      this.nameField.pressed = true;
   }

   @Override
   public final int handleInput() {
      int result = super.handleInput();
      // While a popup is still showing, the call just returns the result. Once the popup is gone,
      // the whole stack is popped.
      if(this.state == STATE_WAITING) {
         if(!this.hasPopup()) {
            while(!ScreenManager.isEmpty()) {
               ScreenManager.pop();
            }

            return result;
         }
      } else if(this.renameRequest == null) {
         // BACK is left to the switch so one press pops only one screen.
         if(result != BACK && KeyState.wasJustReleased(4)) {
            ScreenManager.pop();
            return result;
         }

         switch(result) {
         case BACK:
            ScreenManager.pop();
            break;
         case RENAME:
            String enteredName = this.nameField.getLabel();
            // Names over 10 characters are rejected; exactly 10 are allowed.
            if(enteredName.length() > 10) {
               this.showPopup(new Popup("", StringTable.getString(1114114), 4661, -1));
               MusicSequencer.switchTrack(48, 0, true, true);
               MusicSequencer.setCurrentVolume(0, 2);
               MusicSequencer.stopMusic();
            } else if(enteredName.compareTo(this.petRecord.itemName) != 0) {
               this.pendingName = enteredName;
               ScreenManager.push(new PetRenameScreen(this, this.pendingName));
            }
            break;
         case ENTER_NAME:
            this.nameField.pressed = true;
         }
      } else if(this.renameRequest.isFinished()) {
         String message;
         if(!this.renameRequest.isSucceeded()) {
            message = StringTable.getString(131077);
         } else {
            String newName = this.nameField.getLabel();
            int itemId = this.petRecord.itemId;
            // The tower's three reward values are passed to BuffetManager together with the label
            // before the stored name is updated. The popup text then ends with the new name.
            int firstReward = ServerConfig.gameData.towers[itemId].firstReward;
            int secondReward = ServerConfig.gameData.towers[itemId].secondReward;
            int thirdReward = ServerConfig.gameData.towers[itemId].thirdReward;
            BuffetManager.recordTowerChange(firstReward, secondReward, thirdReward, "Renamed pet");
            this.petRecord.itemName = newName;
            message = StringTable.getString(1114115) + newName;
         }

         this.showPopup(new Popup("", message, 4661, -1));
         // Clearing the request and entering STATE_WAITING hands control to the waiting branch on
         // the next call.
         this.renameRequest = null;
         this.state = STATE_WAITING;
      }

      return result;
   }

   @Override
   protected final void onResult(int result) {
      // Closing the popup on result 3 is what the waiting branch waits for before clearing the
      // stack.
      if(result == 3) {
         this.closePopup();
      }

   }
}
