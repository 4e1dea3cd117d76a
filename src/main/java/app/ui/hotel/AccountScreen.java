/*
 * Runs a three-field account form (email, password, repeat) with an email-subscription toggle, and
 * drives a two-stage registration with the server. The widgets report their presses as result
 * codes, and pollResult acts on those codes. The first field is sent alone through
 * ServiceConfig.sbvService; once the server accepts it, the other two fields are sent.
 * pendingRequest holds the request in flight and blocks all input until it finishes. Accepted
 * values are stored in ServiceConfig.serviceTable.settings. Every way of leaving the screen first
 * calls saveSubscription, which sends a request only if the toggle changed.
 */
package app.ui.hotel;

import app.economy.CurrencyTracker;
import app.economy.MusicPlayer;
import app.economy.ServiceConfig;
import c.a.a.a.d.KeyInput;
import app.mathutil.StringTable;
import app.ui.Dialog;
import app.ui.SceneManager;
import app.ui.Screen2;
import app.ui.widget3.HoverZone;
import app.ui.widget3.Panel;
import app.ui.widget3.StateButton;
import app.ui.widget3.TextButton;
import app.ui.widget3.ToggleButton;
import app.worker.IntResult;

public final class AccountScreen extends Screen2 {
   public static int selectedTab;
   /**
    * buttonWidth is the vertical step between form rows as well as a size. It and rowHeight are
    * static and are halved at most once per process. The halving happens at the first
    * construction, guarded by scaleApplied, and only when ServiceConfig.paused is set then.
    */
   private static int buttonWidth = 80;
   private static int rowHeight = 30;
   private static short[] labelIds = new short[]{13137, 14577, 14578, 14579, 14580, 14581, 14582, 14583, 14584, 14585, 14586, 14587, 14588, 13136};
   private static boolean scaleApplied = false;
   private boolean showPrompt = false;
   private PinEntryScreen pinEntryScreen = null;
   private MainMenuScreen2 legalDialog = null;
   /**
    * Non-null only while a server request is in flight. pollResult skips every button code and the
    * back key until isDone, then clears it or replaces it with the follow-up request.
    */
   IntResult pendingRequest;
   /**
    * Becomes true once the first field's value counts as accepted, either prefilled or confirmed
    * by the server. It chooses which stage a confirm press sends.
    */
   boolean hasEmailField;
   TextButton emailField;
   TextButton passwordField;
   TextButton repeatField;
   ToggleButton subscribeCheckbox;

   public AccountScreen(String email, String password, String repeatPassword, boolean showPrompt) {
      if (!scaleApplied) {
         scaleApplied = true;
         if (ServiceConfig.paused) {
            buttonWidth /= 2;
            rowHeight /= 2;
         }
      }

      this.pinEntryScreen = null;
      this.legalDialog = null;
      selectedTab = 1;
      this.pinEntryScreen = null;
      MusicPlayer.restartWith(labelIds.length, labelIds, 13, 0, 3);
      MusicPlayer.switchTrack(1, 0, true, true);
      MusicPlayer.rewind();
      this.initTitledPanel(StringTable.getString(1245184));
      this.pendingRequest = null;
      this.hasEmailField = false;
      this.showPrompt = showPrompt;
      // Each widget is tagged through setPressedColor(1, code) with the code pollResult switches
      // on: 98 confirm, 99 close, 100 to 102 the field zones, 103 the checkbox.
      StateButton confirmButton = new StateButton(false, 4678, -1, 4658, -1, screenWidth, screenHeight);
      confirmButton.setPressedColor(1, 98);
      this.addElement(confirmButton);
      StateButton closeButton = new StateButton(false, 4662, screenWidth, 0);
      closeButton.setPressedColor(1, 99);
      this.addElement(closeButton);
      this.addTitleBar(72, 100);
      this.emailField = this.addField(StringTable.getString(1245187), StringTable.getString(1245187), 72);
      // With a prefilled email, the hint is removed and hasEmailField is set, so a confirm press
      // goes straight to the second stage.
      if (email != null && email.length() > 0) {
         this.emailField.setHint(false, "", "");
         this.emailField.label = email;
         this.hasEmailField = true;
      }

      // Rows are spaced by buttonWidth from 72. With the default of 80 this gives 72, 152 and 232;
      // with the halved 40 it gives 72, 112 and 152.
      int passwordY = buttonWidth + 72;
      this.addTitleBar(passwordY, 101);
      this.passwordField = this.addField(StringTable.getString(1245189), StringTable.getString(1245189), passwordY);
      if (password != null && password.length() > 0) {
         this.passwordField.label = password;
      }

      if (ServiceConfig.guest) {
         this.passwordField.setHint(false, "", "");
      }

      int y = passwordY + buttonWidth;
      this.addTitleBar(y, 102);
      this.repeatField = this.addField(StringTable.getString(1245188), StringTable.getString(1245188), y);
      if (repeatPassword != null && repeatPassword.length() > 0) {
         this.repeatField.label = repeatPassword;
      }

      y += buttonWidth;
      // The text block spans from one sixth of the width across 80% of it, down to the bottom of
      // the screen. The checkbox then sits halfway through that leftover space: with screenHeight
      // 800 and y 312, it lands at 312 + 244 = 556.
      this.addElement(new TextButton(screenWidth / 6, y, screenWidth * 8 / 10, screenHeight - y, 0, StringTable.getString(327688), 1));
      y += (screenHeight - y) / 2;
      // The toggle starts from the stored setting; a change is only sent to the server by
      // saveSubscription.
      boolean subscribed = ServiceConfig.serviceTable.settings.subscribed;
      this.subscribeCheckbox = new ToggleButton(false, 4659, 4660, subscribed, screenWidth / 10, y);
      this.subscribeCheckbox.setPressedColor(1, 103);
      this.addElement(this.subscribeCheckbox);
      CurrencyTracker.logEvent("Create account menu open");
   }

   /**
    * Adds a caption row at y and, rowHeight below it, a framed input TextButton that shows hint
    * while empty. The returned field is what pollResult reads labels from and what the 100 to 102
    * zones mark as hovered.
    */
   private TextButton addField(String caption, String hint, int y) {
      this.addElement(new TextButton(0, y, screenWidth, 35, 0, caption, 1));
      int fieldY = y + rowHeight;
      // The width is 75% of the screen rounded up to the next multiple of 32, and it grows by 32
      // even when already exact. For 480 this is 360 → 11 → 12 × 32 = 384; for 512 it is 384 →
      // 416.
      int fieldWidth = (screenWidth * 6 / 8 / 32 + 1) * 32;
      Panel frame = new Panel(2, (screenWidth - fieldWidth) / 2, fieldY, fieldWidth, 32);
      TextButton field = new TextButton(10, 0, frame.getWidth() - 20, 35, 0, "", 1);
      field.shadow = true;
      field.centered = false;
      field.setHint(true, "", hint);
      frame.addChild(field);
      this.addElement(frame);
      return field;
   }

   /**
    * Places an invisible HoverZone, 80% of the panel wide and 20% tall, centred at y. Pressing it
    * yields resultCode, which pollResult maps to marking the matching field as hovered.
    */
   private void addTitleBar(int y, int resultCode) {
      int zoneWidth = this.panel.getWidth() * 8 / 10;
      int zoneHeight = this.panel.getHeight() * 2 / 10;
      HoverZone zone = new HoverZone((this.panel.getWidth() - zoneWidth) / 2, y, zoneWidth, zoneHeight);
      zone.setPressedColor(1, resultCode);
      this.addElement(zone);
   }

   private void saveSubscription() {
      boolean subscribed = this.subscribeCheckbox.isToggled();
      // A request goes out only when the toggle differs from the stored value, so closing without
      // a change costs no server call. The stored value is updated in either case.
      if (subscribed != ServiceConfig.serviceTable.settings.subscribed) {
         CurrencyTracker.submitUrgentRequest(ServiceConfig.sbvService.buildRequest(ServiceConfig.serviceTable.session, subscribed));
      }

      ServiceConfig.serviceTable.settings.subscribed = subscribed;
   }

   @Override
   public final int pollResult() {
      // The legal dialog is checked before any input, so its outcome is applied in the same frame
      // it stops running.
      int result = super.pollResult();
      if (this.legalDialog != null && !this.legalDialog.running) {
         // Accepting the legal text turns the subscription on and records legalAccepted, so later
         // toggles skip the dialog.
         if (this.legalDialog.exitRequested) {
            CurrencyTracker.logEvent("Email subscription accepted");
            this.subscribeCheckbox.setToggled(true);
            ServiceConfig.serviceTable.settings.legalAccepted = true;
         }

         this.legalDialog = null;
      }

      MusicPlayer.reseed();
      if (this.pendingRequest == null) {
         // The back key is skipped when close (99) fired this frame, because case 99 below pops
         // and saves as well.
         if (result != 99 && KeyInput.isReleased(4)) {
            this.saveSubscription();
            SceneManager.pop();
            MusicPlayer.skipTrack();
            MusicPlayer.restart();
         }

         switch (result) {
            case 98:
               String email = CurrencyTracker.sanitize(this.emailField.getLabel());
               String password = CurrencyTracker.sanitize(this.passwordField.getLabel());
               String repeatPassword = CurrencyTracker.sanitize(this.repeatField.getLabel());
               // In the first stage only a non-empty email is required. In the second stage the
               // password passes CurrencyTracker.isValidEmail and the repeat passes
               // isValidPhoneNumber. A failure shows the error dialog and returns before any
               // request is built.
               if (!this.hasEmailField) {
                  if (email == null || email.length() <= 0) {
                     this.showDialog(new Dialog("", StringTable.getString(1245194), 4661, -1));
                     return result;
                  }
               } else if (!CurrencyTracker.isValidEmail(password) || !CurrencyTracker.isValidPhoneNumber(repeatPassword)) {
                  this.showDialog(new Dialog("", StringTable.getString(1245194), 4661, -1));
                  return result;
               }

               if (!this.hasEmailField) {
                  this.pendingRequest = ServiceConfig.sbvService.buildRequest(ServiceConfig.serviceTable.session, email);
               } else {
                  this.pendingRequest = ServiceConfig.sbvService.buildRequest(ServiceConfig.serviceTable.session, password, repeatPassword);
               }

               this.pendingRequest.start();
               break;
            case 99:
               this.saveSubscription();
               SceneManager.pop();
               MusicPlayer.skipTrack();
               MusicPlayer.restart();
               break;
            case 100:
               this.emailField.hovered = true;
               break;
            case 101:
               this.passwordField.hovered = true;
               break;
            case 102:
               this.repeatField.hovered = true;
               break;
            case 103:
               // Switching on without accepted legal text pushes the legal screen and turns the
               // toggle back off. It is switched on again only if that screen ends with
               // exitRequested.
               if (this.subscribeCheckbox.isToggled()) {
                  if (!ServiceConfig.serviceTable.settings.legalAccepted) {
                     CurrencyTracker.logEvent("Reading email subscription legal text");
                     this.legalDialog = new MainMenuScreen2();
                     SceneManager.push(this.legalDialog);
                     this.subscribeCheckbox.setToggled(false);
                  }

                  CurrencyTracker.logEvent("Email subscribe clicked");
               } else {
                  CurrencyTracker.logEvent("Email unsubscribed");
               }
               break;
            default:
         }
      } else if (this.pendingRequest.isDone()) {
         boolean firstRegistration = false;
         int status = this.pendingRequest.value;
         // A failed request clears pendingRequest so input works again. It also switches the music
         // to track 2.
         if (!this.pendingRequest.isSuccess()) {
            this.showDialog(new Dialog("", StringTable.getString(1245191), 4661, -1));
            this.pendingRequest = null;
            MusicPlayer.switchTrack(2, 0, true, true);
            MusicPlayer.rewind();
         } else if (!this.hasEmailField) {
            // The first field is sent on its own; once accepted, the other two follow
            if (status >= 0 && this.emailField.getLabel() != null && this.emailField.getLabel().length() > 0) {
               this.emailField.setHint(false, "", "");
               this.hasEmailField = true;
               ServiceConfig.serviceTable.settings.email = this.emailField.getLabel();
               String password = CurrencyTracker.sanitize(this.passwordField.getLabel());
               String repeatPassword = CurrencyTracker.sanitize(this.repeatField.getLabel());
               if (CurrencyTracker.isValidEmail(password) && CurrencyTracker.isValidPhoneNumber(repeatPassword)) {
                  this.pendingRequest = ServiceConfig.sbvService.buildRequest(ServiceConfig.serviceTable.session, password, repeatPassword);
                  this.pendingRequest.start();
               } else {
                  this.showDialog(new Dialog("", StringTable.getString(1245194), 4661, -1));
                  this.pendingRequest = null;
               }
            } else {
               this.showDialog(new Dialog("", StringTable.getString(1245192), 4661, -1));
               this.pendingRequest = null;
            }
         } else if (status >= 0 && this.passwordField.getLabel() != null && this.passwordField.getLabel().length() > 0 && this.repeatField.getLabel() != null && this.repeatField.getLabel().length() > 0) {
            // A registration counts as the first when no password was stored before. Only then is
            // the reward screen shown.
            if (ServiceConfig.serviceTable.settings.password == null || ServiceConfig.serviceTable.settings.password.length() == 0) {
               firstRegistration = true;
            }

            ServiceConfig.serviceTable.settings.password = this.passwordField.getLabel();
            ServiceConfig.serviceTable.settings.repeatPassword = this.repeatField.getLabel();
            this.pendingRequest = null;
            this.saveSubscription();
            // The order matters: this screen is popped, then the optional MenuScreen is pushed,
            // and the reward screen last, so the reward screen ends on top.
            SceneManager.pop();
            if (this.showPrompt) {
               SceneManager.push(new MenuScreen());
            }

            if (firstRegistration) {
               SceneManager.push(new SimpleRewardScreen(StringTable.getString(1572872), StringTable.getString(1245223), ServiceConfig.serviceTable.lastCash, ServiceConfig.serviceTable.lastFood, ServiceConfig.serviceTable.lastBonus));
            }
         } else {
            this.showDialog(new Dialog("", StringTable.getString(1245194), 4661, -1));
            this.pendingRequest = null;
         }
      }

      return result;
   }
}
