/*
 * Lays out a main menu of AnimatedCard buttons in three rows, where the second setColor argument
 * of each button is the event code handleInput reacts to, mostly by pushing another screen. Four
 * destinations first demand a complete account and, through needsAccountSetup, push account
 * creation instead. The bottom row holds one to three buttons depending on the update and
 * vibration flags, and disposing the screen saves storage.
 */
package app.ui.screen4;

import app.core.state.MusicSequencer;
import app.screen.Popup;
import app.screen.Screen;
import app.ui.widget2.AnimatedCard;

public final class MainMenuScreen2 extends Screen {
  private AnimatedCard shopButton;
  private AnimatedCard settingsButton;
  private AnimatedCard rankingButton;
  private AnimatedCard startButton;
  private AnimatedCard achievementsButton;
  private AnimatedCard profileButton;
  private AnimatedCard friendsButton;
  private AnimatedCard exitButton;
  private AnimatedCard storeButton;

  public MainMenuScreen2() {
   this.initLayoutWithTitle(app.evtanex.StringTable.getString(983040));
   MusicSequencer.switchTrack(30, 0, true, true);
   MusicSequencer.stopMusic();
   // The loop turns the start of 30 into column percentages 20, 50 and 80.
   char col = '\u001e';
   int[] columns1 = new int[3];
   int colPos = col;

   int shopX;
   int extraCount;
   for(shopX = 0; shopX < 3; ++shopX) {
    columns1[shopX] = colPos + -10;
    colPos += 30;
   }

   // Horizontal positions are percentages of designWidth; the three rows sit at 25%, 55% and 85%
   // of designHeight.
   shopX = this.designWidth * columns1[0] / 100;
   extraCount = (int)((float)this.designHeight * 0.25F);
   this.startButton = this.createButton(4699, 100, shopX, extraCount);
   this.settingsButton = this.createButton(4698, 101, this.designWidth * columns1[1] / 100, extraCount);
   this.rankingButton = this.createButton(4697, 104, this.designWidth * columns1[2] / 100, extraCount);
   col = '\u001e';
   int[] columns2 = new int[3];
   int startX = col;

   for(shopX = 0; shopX < 3; ++shopX) {
    columns2[shopX] = startX + -10;
    startX += 30;
   }

   shopX = this.designWidth * columns2[0] / 100;
   extraCount = (int)((float)this.designHeight * 0.55F);
   this.shopButton = this.createButton(4701, 103, shopX, extraCount);
   this.profileButton = this.createButton(4704, 107, this.designWidth * columns2[1] / 100, extraCount);
   this.achievementsButton = this.createButton(4700, 106, this.designWidth * columns2[2] / 100, extraCount);
   // 2 buttons with an update, 1 without, plus one more when vibration is off, so 1 to 3.
   int bottomCount = 2;
   if(!app.core.state.ServerConfig.hasUpdate) {
    bottomCount = 1;
   }

   if(!app.core.state.ServerConfig.vibrationOn) {
    ++bottomCount;
   }

   int[] columns3 = new int[bottomCount];
   // Spacing is 120/(count+1) minus 10: 3 buttons give 20, 50, 80; 2 give 30, 70; 1 gives 50.
   int buttonWidth = 120 / (bottomCount + 1);
   int totalWidth = buttonWidth;

   for(shopX = 0; shopX < bottomCount; ++shopX) {
    columns3[shopX] = totalWidth + -10;
    totalWidth += buttonWidth;
   }

   shopX = this.designWidth * columns3[0] / 100;
   extraCount = (int)((float)this.designHeight * 0.85F);
   this.storeButton = this.createButton(4703, 105, shopX, extraCount);
   // colPos now indexes columns3: the store takes slot 0, friends slot 1 when present, and exit
   // the next free slot.
   colPos = 0;
   if(app.core.state.ServerConfig.hasUpdate) {
    this.friendsButton = this.createButton(4730, 108, this.designWidth * columns3[1] / 100, extraCount);
    colPos = 1;
   }

   if(!app.core.state.ServerConfig.vibrationOn) {
    ++colPos;
    this.exitButton = this.createButton(4702, 102, this.designWidth * columns3[colPos] / 100, extraCount);
   }

   AnimatedCard backButton = new AnimatedCard(false, 4662, this.designWidth, 0);
   backButton.setColor(1, 99);
   this.addElement(backButton);
  }

  /**
   * Adds the button to the screen; colorMask becomes the event code it reports.
   */
  private AnimatedCard createButton(int imageId, int colorMask, int x, int y) {
   AnimatedCard button = new AnimatedCard(false, imageId, 4674, 4674, 4674, x, y);
   button.setColor(1, colorMask);
   button.opacity = 52428;
   this.addElement(button);
   return button;
  }

  // Opens account creation when name, email or phone is missing; returns whether it did
  private boolean needsAccountSetup() {
   // Complete only if all three fields are non-null and non-empty; null ones are passed on as
   // empty strings.
   boolean complete = app.core.state.ServerConfig.gameData.currentUser.userName != null && app.core.state.ServerConfig.gameData.currentUser.email != null && app.core.state.ServerConfig.gameData.currentUser.phone != null && app.core.state.ServerConfig.gameData.currentUser.userName.length() > 0 && app.core.state.ServerConfig.gameData.currentUser.email.length() > 0 && app.core.state.ServerConfig.gameData.currentUser.phone.length() > 0;
   boolean result = false;
   String name = "";
   String email = "";
   String phone = "";
   if(!complete) {
    if(app.core.state.ServerConfig.gameData.currentUser.userName != null) {
     name = app.core.state.ServerConfig.gameData.currentUser.userName;
    }

    if(app.core.state.ServerConfig.gameData.currentUser.email != null) {
     email = app.core.state.ServerConfig.gameData.currentUser.email;
    }

    if(app.core.state.ServerConfig.gameData.currentUser.phone != null) {
     phone = app.core.state.ServerConfig.gameData.currentUser.phone;
    }

    result = true;
    app.screen.ScreenManager.push(new CreateAccountScreen(name, email, phone, true));
   }

   return result;
  }

  @Override
  public final int handleInput() {
   int event = super.handleInput();
   // Events 100, 104, 101 and 105 are gated on the account; 102, 103, 106 and 108 open their
   // screens directly.
   if(event == 100 && !this.needsAccountSetup()) {
    app.screen.ScreenManager.push(new LevelSelectScreen());
   }

   if(event == 104 && !this.needsAccountSetup()) {
    app.screen.ScreenManager.push(new RemoteListScreen());
   }

   if(event == 101 && !this.needsAccountSetup()) {
    app.screen.ScreenManager.push(new MenuScreen());
   }

   if(event == 102) {
    app.screen.ScreenManager.push(new ShopScreen());
   }

   if(event == 103) {
    app.screen.ScreenManager.push(new CookbookScreen());
   }

   if(event == 105 && !this.needsAccountSetup()) {
    app.screen.ScreenManager.push(new PetListScreen());
   }

   if(event == 106) {
    app.screen.ScreenManager.push(new MainMenuScreen());
   }

   if(event == 107) {
    // A pending buffet takes priority over the capacity check; only when neither applies does the
    // guest list open.
    if(app.cooking.view.BuffetManager.hasPendingBuffet()) {
     Popup pendingPopup = new Popup(null, app.evtanex.StringTable.getString(3276805), 4661, 99, -1, -1);
     // The popup goes on whatever screen is on top of the stack.
     app.screen.ScreenManager.peek().showPopup(pendingPopup);
    } else if(app.cooking.view.BuffetManager.getUsed() >= app.cooking.view.BuffetManager.getCapacity()) {
     MusicSequencer.switchTrack(32, 0, true, true);
     MusicSequencer.setCurrentVolume(0, 1);
     MusicSequencer.stopMusic();
     Popup fullPopup = new Popup(null, app.evtanex.StringTable.getString(3276802), 4661, 99, -1, -1);
     app.screen.ScreenManager.peek().showPopup(fullPopup);
    } else {
     app.screen.ScreenManager.push(new GuestListScreen());
    }
   }

   if(event == 108) {
    app.screen.ScreenManager.push(new PromoScreen());
   }

   // Pops this screen on event 99 or the back key.
   if(event == 99 || app.input3.KeyState.wasJustReleased(4)) {
    app.screen.ScreenManager.pop();
   }

   return event;
  }

  @Override
  public final void dispose() {
   // Storage is saved each time the menu is disposed.
   app.core.state.SaveStorage.save();
  }
}
