/*
 * Collects a username, an e-mail address and a code, plus an e-mail opt-in toggle, and registers
 * them in two service requests. When OK is pressed and allCollected is false, only the username is
 * sent through setPlayerName. Once that succeeds, allCollected is set and setPlayerData is sent,
 * either at once if the other two fields are valid or on the next OK. While submitResult_ holds a
 * request, handleInput ignores form results and polls it until it finishes. When it succeeds, the
 * values are stored on the user record and the screen is closed. Turning the toggle on for the
 * first time pushes a MenuScreen, and a later frame reads whether it was accepted.
 */
package app.ui.screen2;

import app.currency.tracking.CurrencyTracker;
import app.currency.tracking.MusicPlayer;
import app.currency.tracking.ServiceConfig;
import app.input.KeyInput;
import app.tasks.QueuedIntTask;
import app.ui.screen.Dialog;
import app.ui.screen.Screen;
import app.ui.screen.ScreenManager;
import app.ui.widget.CannonSprite;
import app.ui.widget.Panel;
import app.ui.widget.SimpleButton;
import app.ui.widget.TextButton;
import app.ui.widget.TowerSprite;
import app.util.StringTable;

public final class CreateAccountScreen extends Screen {

  public CreateAccountScreen(String existingUsername, String existingEmail, String existingCode, boolean linkAccount) {
    // The static row sizes are halved at most once per run, on the first construction while
    // pendingSync is set, and every later instance uses the halved values.
    if (!scaleApplied) {
      scaleApplied = true;
      if (ServiceConfig.pendingSync) {
        rowSpacing /= 2;
        labelHeight /= 2;
      }
    }
    dialog2 = null;
    legalScreen = null;
    state = 1;
    dialog2 = null;

    MusicPlayer.restoreAndStart(filterOptions_.length, filterOptions_, 13, 0, 3);
    MusicPlayer.switchTrack(1, 0, true, true);
    MusicPlayer.stopAll();

    initWithTitle(StringTable.getString(1245184));
    submitResult_ = null;
    allCollected = false;
    returnToMain = linkAccount;

    // OK returns 98, which starts a submission, and close returns 99.
    TowerSprite okButton = new TowerSprite(false, 4678, -1, 4658, -1, contentWidth, contentHeight);
    okButton.setColor(1, 98);
    addElement(okButton);
    TowerSprite closeButton = new TowerSprite(false, 4662, contentWidth, 0);
    closeButton.setColor(1, 99);
    addElement(closeButton);

    // Each row gets a button before its label and field; results 100, 101 and 102 set hovered on
    // the username, e-mail and code fields.
    addSubmitButton(36, 100);
    usernameField_ = addLabeledField(StringTable.getString(1245187), StringTable.getString(1245187), 36);
    // A known username locks the field and sets allCollected, so OK sends only the e-mail and
    // code.
    if (existingUsername != null && existingUsername.length() > 0) {
      usernameField_.setCallback(false, "", "");
      usernameField_.label = existingUsername;
      allCollected = true;
    }

    // Rows start at 36 and step by rowSpacing: 36, 116 and 196 by default, or 36, 76 and 116 after
    // halving.
    int currentY = rowSpacing + 36;
    addSubmitButton(currentY, 101);
    emailField_ = addLabeledField(StringTable.getString(1245189), StringTable.getString(1245189), currentY);
    if (existingEmail != null && existingEmail.length() > 0) {
      emailField_.label = existingEmail;
    }
    // The e-mail field is locked for a player who is already logged in, whether or not it was
    // prefilled.
    if (ServiceConfig.loggedIn) {
      emailField_.setCallback(false, "", "");
    }

    currentY += rowSpacing;
    addSubmitButton(currentY, 102);
    passwordField_ = addLabeledField(StringTable.getString(1245188), StringTable.getString(1245188), currentY);
    if (existingCode != null && existingCode.length() > 0) {
      passwordField_.label = existingCode;
    }

    currentY += rowSpacing;
    TextButton optInLabel = new TextButton(contentWidth / 6, currentY, contentWidth * 8 / 10, contentHeight - currentY, 0, StringTable.getString(327688), 1);
    addElement(optInLabel);
    // The toggle is centred vertically in the space between the last row and the bottom of the
    // content.
    int checkboxY = currentY + (contentHeight - currentY) / 2;
    boolean optedIn = ServiceConfig.dataSet.user.emailAllowed;
    optInToggle_ = new CannonSprite(false, 4659, 4660, optedIn, contentWidth / 10, checkboxY);
    optInToggle_.setColor(1, 103);
    addElement(optInToggle_);
    CurrencyTracker.logEvent("Create account menu open");
  }

  /**
   * Adds a label at yStart and, labelHeight below it, a panel that holds the text field, then
   * returns that field. The panel width is three quarters of the content width, divided by 16 and
   * rounded down, then one step of 16 added: at width 640 that gives 30 steps plus one, so 496,
   * centred at x 72. The field is inset 10 px on each side.
   */
  private TextButton addLabeledField(String labelText, String placeholder, int yStart) {
    TextButton label = new TextButton(0, yStart, contentWidth, 17, 0, labelText, 1);
    addElement(label);
    yStart = yStart + labelHeight;
    int panelWidth = (contentWidth * 6 / 8 / 16 + 1) * 16;
    int panelX = (contentWidth - panelWidth) / 2;
    Panel fieldPanel = new Panel(2, panelX, yStart, panelWidth, 16);
    TextButton field = new TextButton(10, 0, fieldPanel.getWidth() - 20, 17, 0, "", 1);
    field.shadow = true;
    field.multiline = false;
    field.setCallback(true, "", placeholder);
    fieldPanel.addChild(field);
    addElement(fieldPanel);
    return field;
  }

  /**
   * Adds a button 80% of the layout width and 20% of its height, centred horizontally at yStart,
   * that returns the given action code.
   */
  private void addSubmitButton(int yStart, int action) {
    int buttonWidth = layout.getWidth() * 8 / 10;
    int buttonHeight = layout.getHeight() * 2 / 10;
    SimpleButton button = new SimpleButton((layout.getWidth() - buttonWidth) / 2, yStart, buttonWidth, buttonHeight);
    button.setColor(1, action);
    addElement(button);
  }

  /**
   * A service call is queued only when the toggle differs from the stored flag, but the stored
   * flag is set in both cases, so closing twice sends at most one change.
   */
  private void saveSubscription() {
    boolean optIn = optInToggle_.isFlipped();
    if (optIn != ServiceConfig.dataSet.user.emailAllowed) {
      CurrencyTracker.enqueue(ServiceConfig.sbvService.setEmailAllowed(ServiceConfig.dataSet.sessionId, optIn));
    }
    ServiceConfig.dataSet.user.emailAllowed = optIn;
  }

  @Override
  public final int handleInput() {
    int result = super.handleInput();
    // The legal screen is checked once it is no longer active; paused means it was accepted, and
    // then the toggle is turned on and the text is not shown again. Clearing the reference makes
    // sure this runs only once.
    if (legalScreen != null && !legalScreen.active3) {
      if (legalScreen.paused) {
        CurrencyTracker.logEvent("Email subscription accepted");
        optInToggle_.setFlipped(true);
        ServiceConfig.dataSet.user.wasEmailEverAllowed = true;
      }
      legalScreen = null;
    }

    MusicPlayer.initRandom();
    if (submitResult_ == null) {
      // Result 99 is left out because case 99 below already closes the screen.
      if (result != 99 && KeyInput.isKeyReleased(4)) {
        saveSubscription();
        ScreenManager.pop();
        MusicPlayer.playPrevious();
        MusicPlayer.restart();
      }

      switch (result) {
        case 98:
          String username = CurrencyTracker.sanitize(usernameField_.getDisplayText());
          String email = CurrencyTracker.sanitize(emailField_.getDisplayText());
          String code = CurrencyTracker.sanitize(passwordField_.getDisplayText());

          // The first step needs only a non-empty username. Once the username is fixed, both the
          // e-mail and the code must pass validation.
          if (!allCollected) {
            if (username == null || username.length() <= 0) {
              showDialog(new Dialog("", StringTable.getString(1245194), 4661, -1));
              break;
            }
          } else if (!CurrencyTracker.isValidEmail(email) || !CurrencyTracker.isValidCode(code)) {
            showDialog(new Dialog("", StringTable.getString(1245194), 4661, -1));
            break;
          }

          // The username is sent first; e-mail and code follow once it is accepted.
          if (!allCollected) {
            submitResult_ = ServiceConfig.sbvService.setPlayerName(ServiceConfig.dataSet.sessionId, username);
          } else {
            submitResult_ = ServiceConfig.sbvService.setPlayerData(ServiceConfig.dataSet.sessionId, email, code);
          }

          // The request is started here and polled by the isFinished branch on later calls.
          submitResult_.start();
          break;
        case 103:
          // Turning the toggle on before the legal text was ever accepted pushes the legal screen
          // and switches the toggle back off until it is accepted.
          if (optInToggle_.isFlipped()) {
            if (!ServiceConfig.dataSet.user.wasEmailEverAllowed) {
              CurrencyTracker.logEvent("Reading email subscription legal text");
              legalScreen = new MenuScreen();
              ScreenManager.push(legalScreen);
              optInToggle_.setFlipped(false);
            }
            CurrencyTracker.logEvent("Email subscribe clicked");
          } else {
            CurrencyTracker.logEvent("Email unsubscribed");
          }
          break;
        case 99:
          saveSubscription();
          ScreenManager.pop();
          MusicPlayer.playPrevious();
          MusicPlayer.restart();
          break;
        case 100:
          usernameField_.hovered = true;
          break;
        case 101:
          emailField_.hovered = true;
          break;
        case 102:
          passwordField_.hovered = true;
          break;
        default:
      }
    } else if (submitResult_.isFinished()) {
      int registrationStatus = submitResult_.value;
      // A request that finished without being ready counts as failed; clearing submitResult_ lets
      // the form take input again.
      if (!submitResult_.isReady()) {
        showDialog(new Dialog("", StringTable.getString(1245191), 4661, -1));
        submitResult_ = null;
        MusicPlayer.switchTrack(2, 0, true, true);
        MusicPlayer.stopAll();
      } else if (!allCollected) {
        // On username success, the second request is chained at once if both other fields are
        // valid. Otherwise the player is asked to fill them, and allCollected stays true.
        if (registrationStatus >= 0 && usernameField_.getDisplayText() != null && usernameField_.getDisplayText().length() > 0) {
          usernameField_.setCallback(false, "", "");
          allCollected = true;
          ServiceConfig.dataSet.user.userName = usernameField_.getDisplayText();

          String email = CurrencyTracker.sanitize(emailField_.getDisplayText());
          String code = CurrencyTracker.sanitize(passwordField_.getDisplayText());
          if (!CurrencyTracker.isValidEmail(email) || !CurrencyTracker.isValidCode(code)) {
            showDialog(new Dialog("", StringTable.getString(1245194), 4661, -1));
            submitResult_ = null;
          } else {
            submitResult_ = ServiceConfig.sbvService.setPlayerData(ServiceConfig.dataSet.sessionId, email, code);
            submitResult_.start();
          }
        } else {
          showDialog(new Dialog("", StringTable.getString(1245192), 4661, -1));
          submitResult_ = null;
        }
      } else if (registrationStatus >= 0 && emailField_.getDisplayText() != null && emailField_.getDisplayText().length() > 0 && passwordField_.getDisplayText() != null && passwordField_.getDisplayText().length() > 0) {
        // This must be computed before the e-mail is overwritten below; it is true when no e-mail
        // was stored, and only then is the reward screen pushed.
        boolean wasOffline = ServiceConfig.dataSet.user.email == null || ServiceConfig.dataSet.user.email.length() == 0;
        ServiceConfig.dataSet.user.email = emailField_.getDisplayText();
        // The code is stored in the user's phone field.
        ServiceConfig.dataSet.user.phone = passwordField_.getDisplayText();
        submitResult_ = null;
        saveSubscription();
        // This screen is popped first, then LevelSelectScreen is pushed if requested, and the
        // reward screen goes on top of it, so the reward screen is shown first.
        ScreenManager.pop();
        if (returnToMain) {
          ScreenManager.push(new LevelSelectScreen());
        }
        if (wasOffline) {
          ScreenManager.push(new ResourceRewardScreen(
              StringTable.getString(1572872),
              StringTable.getString(1245223),
              ServiceConfig.dataSet.currentCrowns,
              ServiceConfig.dataSet.currentRubies,
              ServiceConfig.dataSet.currentSapphires));
        }
      } else {
        showDialog(new Dialog("", StringTable.getString(1245194), 4661, -1));
        submitResult_ = null;
      }
    }

    return result;
  }

  /**
   * These are static and shared by all instances, and the constructor may halve them.
   */
  private static int rowSpacing = 80;
  private static int labelHeight = 30;

  TextButton usernameField_;
  TextButton emailField_;
  TextButton passwordField_;
  CannonSprite optInToggle_;
  private CodeEntryScreen dialog2;
  QueuedIntTask submitResult_;
  boolean allCollected;
  private boolean returnToMain = false;
  private MenuScreen legalScreen;

  private static short[] filterOptions_ = new short[] {
      13137,
      14577,
      14578,
      14579,
      14580,
      14581,
      14582,
      14583,
      14584,
      14585,
      14586,
      14587,
      14588,
      13136
  };

  /**
   * Set to 1 by each construction.
   */
  public static int state;
  private static boolean scaleApplied = false;
}
