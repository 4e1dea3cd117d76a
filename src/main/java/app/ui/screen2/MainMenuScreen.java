/*
 * Builds the main menu as a grid of image buttons, each tagged through setColor with an action
 * code that handleInput dispatches on. Two rows of three buttons sit at 25% and 55% of the height,
 * and a bottom row at 85% holds one to three buttons depending on ServiceConfig.paused and
 * loggedIn. Actions 100, 101, 104 and 105 first run showErrorIfIncomplete, which opens
 * CreateAccountScreen instead when profile details are missing. The back button or key 4 pops the
 * screen, and close saves SaveData.
 */
package app.ui.screen2;

import app.currency.tracking.MusicPlayer;
import app.currency.tracking.SaveData;
import app.currency.tracking.ServiceConfig;
import app.game.battle.EventLog;
import app.input.KeyInput;
import app.ui.screen.Dialog;
import app.ui.screen.Screen;
import app.ui.screen.ScreenManager;
import app.ui.widget.TowerSprite;
import app.util.StringTable;

public final class MainMenuScreen extends Screen {
   private TowerSprite challengeButton;
   private TowerSprite upgradeButton;
   private TowerSprite statsButton;
   private TowerSprite modesButton;
   private TowerSprite playButton;
   private TowerSprite optionsButton;
   private TowerSprite aboutButton;
   private TowerSprite shopButton;
   private TowerSprite creditsButton;

   public MainMenuScreen() {
      this.initWithTitle(StringTable.getString(983040));
      MusicPlayer.switchTrack(30, 0, true, true);
      MusicPlayer.stopAll();
      int colWidth = 30;
      int[] colX = new int[3];

      // Column centres as percentages of contentWidth: 20, 50 and 80.
      for (int i = 0; i < 3; i++) {
         colX[i] = colWidth - 10;
         colWidth += 30;
      }

      int arcadeX = this.contentWidth * colX[0] / 100;
      int arcadeY = (int)(this.contentHeight * 0.25F);
      this.playButton = this.addButton(4699, 100, arcadeX, arcadeY);
      this.challengeButton = this.addButton(4698, 101, this.contentWidth * colX[1] / 100, arcadeY);
      this.statsButton = this.addButton(4697, 104, this.contentWidth * colX[2] / 100, arcadeY);
      colWidth = 30;

      for (int i = 0; i < 3; i++) {
         colX[i] = colWidth - 10;
         colWidth += 30;
      }

      int eventsX = this.contentWidth * colX[0] / 100;
      int eventsY = (int)(this.contentHeight * 0.55F);
      this.modesButton = this.addButton(4701, 103, eventsX, eventsY);
      this.upgradeButton = this.addButton(4704, 107, this.contentWidth * colX[1] / 100, eventsY);
      this.creditsButton = this.addButton(4700, 106, this.contentWidth * colX[2] / 100, eventsY);
      // Options is always present; about is added when paused and shop when not logged in, giving
      // one to three buttons.
      int bottomButtons = 2;
      if (!ServiceConfig.paused) {
         bottomButtons = 1;
      }

      if (!ServiceConfig.loggedIn) {
         bottomButtons++;
      }

      // Spreads n buttons at multiples of 120 / (n + 1) minus 10: one button sits at 50%, two at
      // 30% and 70%, three at 20%, 50% and 80%.
      int step = 120 / (bottomButtons + 1);
      colWidth = step;
      colX = new int[bottomButtons];

      for (int i = 0; i < bottomButtons; i++) {
         colX[i] = colWidth - 10;
         colWidth += step;
      }

      int optionsX = this.contentWidth * colX[0] / 100;
      int optionsY = (int)(this.contentHeight * 0.85F);
      this.optionsButton = this.addButton(4703, 105, optionsX, optionsY);
      // bottomIndex counts the columns already used, so shop lands in column 1 without an about
      // button and in column 2 with one.
      int bottomIndex = 0;
      if (ServiceConfig.paused) {
         this.aboutButton = this.addButton(4730, 108, this.contentWidth * colX[1] / 100, optionsY);
         bottomIndex++;
      }

      if (!ServiceConfig.loggedIn) {
         this.shopButton = this.addButton(4702, 102, this.contentWidth * colX[++bottomIndex] / 100, optionsY);
      }

      TowerSprite back = new TowerSprite(false, 4662, this.contentWidth, 0);
      back.setColor(1, 99);
      this.addElement(back);
   }

   private TowerSprite addButton(int imageId, int action, int x, int y) {
      TowerSprite button = new TowerSprite(false, imageId, 4674, 4674, 4674, x, y);
      button.setColor(1, action);
      // Every menu button gets the same scale and secondary image ids; only the main image, action
      // code and position differ.
      button.scale = 52428;
      this.addElement(button);
      return button;
   }

   /**
    * Returns true after pushing CreateAccountScreen when any of user name, email or phone is null
    * or empty, passing the current values with nulls turned into empty strings; returns false when
    * all three are filled, letting the caller go on.
    */
   private boolean showErrorIfIncomplete() {
      boolean hasName = ServiceConfig.dataSet.user.userName != null
         && ServiceConfig.dataSet.user.email != null
         && ServiceConfig.dataSet.user.phone != null;
      boolean isValid = hasName
         && ServiceConfig.dataSet.user.userName.length() > 0
         && ServiceConfig.dataSet.user.email.length() > 0
         && ServiceConfig.dataSet.user.phone.length() > 0;
      if (!isValid) {
         String name = ServiceConfig.dataSet.user.userName == null ? "" : ServiceConfig.dataSet.user.userName;
         String email = ServiceConfig.dataSet.user.email == null ? "" : ServiceConfig.dataSet.user.email;
         String phone = ServiceConfig.dataSet.user.phone == null ? "" : ServiceConfig.dataSet.user.phone;
         ScreenManager.push(new CreateAccountScreen(name, email, phone, true));
         return true;
      } else {
         return false;
      }
   }

   @Override
   public final int handleInput() {
      int action = super.handleInput();
      // Gated actions push their screen only when showErrorIfIncomplete returns false; otherwise
      // the account screen it pushed is shown instead.
      if (action == 100 && !this.showErrorIfIncomplete()) {
         ScreenManager.push(new RecordListScreen());
      }

      if (action == 104 && !this.showErrorIfIncomplete()) {
         ScreenManager.push(new PetListScreen());
      }

      if (action == 101 && !this.showErrorIfIncomplete()) {
         ScreenManager.push(new LevelSelectScreen());
      }

      if (action == 102) {
         ScreenManager.push(new ShopScreen());
      }

      if (action == 103) {
         ScreenManager.push(new CafeMenuScreen());
      }

      if (action == 105 && !this.showErrorIfIncomplete()) {
         ScreenManager.push(new PetListScreen2());
      }

      if (action == 106) {
         ScreenManager.push(new SettingsScreen());
      }

      if (action == 107) {
         // Upgrade is refused with a dialog while a level is started, and also when visiting staff
         // equal or exceed the occupied slots; only otherwise does GuestListScreen open.
         if (EventLog.isLevelStarted()) {
            String msg = StringTable.getString(3276805);
            ScreenManager.peek()
               .showDialog(new Dialog(null, msg, 4661, 99, -1, -1));
         } else if (EventLog.countVisitingStaff() >= EventLog.countOccupiedSlots()) {
            // This second refusal also switches the music track before its dialog is shown on the
            // topmost screen.
            MusicPlayer.switchTrack(32, 0, true, true);
            MusicPlayer.setChannelParam(0, 1);
            MusicPlayer.stopAll();
            String msg = StringTable.getString(3276802);
            ScreenManager.peek()
               .showDialog(new Dialog(null, msg, 4661, 99, -1, -1));
         } else {
            ScreenManager.push(new GuestListScreen());
         }
      }

      if (action == 108) {
         ScreenManager.push(new ServerListScreen2());
      }

      if (action == 99 || KeyInput.isKeyReleased(4)) {
         ScreenManager.pop();
      }

      return action;
   }

   @Override
   public final void close() {
      SaveData.save();
   }
}
