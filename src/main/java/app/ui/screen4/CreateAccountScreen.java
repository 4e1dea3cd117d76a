/*
 * Runs the account form: a username field, two further fields that the code stores as password and
 * confirmation, and an email opt-in toggle, each wired to a result code that handleInput
 * dispatches on. A submission is sent as an IntTask held in pendingRequest, and while that is set,
 * handleInput ignores form results and polls the task each frame instead. Without an existing
 * username, the first task registers the username, and on success it chains a second task for the
 * other two fields. Only after that second task succeeds are the values stored, the email
 * preference saved, the screen closed and follow-up screens possibly pushed.
 */
package app.ui.screen4;

import app.core.state.CurrencyLedger;
import app.core.state.MusicSequencer;
import app.core.state.ServerConfig;
import app.evtanex.StringTable;
import app.input3.KeyState;
import app.screen.Popup;
import app.screen.Screen;
import app.screen.ScreenManager;
import app.task.IntTask;
import app.ui.widget2.AlignedTile;
import app.ui.widget2.AnimatedCard;
import app.ui.widget2.LabelButton;
import app.ui.widget2.SimpleButton;
import app.ui.widget2.ToggleCard;

/** Screen used for handling account creation and modification. */
public final class CreateAccountScreen extends Screen {
	public static int mode;
	/**
	 * Shared layout sizes: rowHeight spaces the three form rows, and labelHeight offsets each
	 * input below its caption. Both are halved only on the first construction, and only if
	 * tutorialDone is true at that moment; sizesScaled stops later constructions from halving them
	 * again.
	 */
	private static int rowHeight;
	private static int labelHeight;
	private static short[] soundIds;
	private static boolean sizesScaled;
	private boolean emailOptIn;
	private PinEntryScreen dialogHandler;
	private OptionsScreen legalScreen;
	/**
	 * Non-null while a server request is in flight, or finished but not yet handled; it switches
	 * handleInput from form mode to polling mode.
	 */
	IntTask pendingRequest;
	/**
	 * True once the username is fixed, either passed in or accepted by the server; it decides
	 * which request a submit sends and keeps the username field locked.
	 */
	boolean hasUsername;
	LabelButton usernameField;
	LabelButton passwordField;
	LabelButton confirmField;
	ToggleCard emailCheckbox;

	static {
		CreateAccountScreen.rowHeight = 80;
		CreateAccountScreen.labelHeight = 30;
		CreateAccountScreen.soundIds = new short[] { 13137, 14577, 14578,
				14579, 14580, 14581, 14582, 14583, 14584, 14585, 14586, 14587,
				14588, 13136 };
		CreateAccountScreen.sizesScaled = false;
	}

	public CreateAccountScreen(String username, String password,
			String confirmPassword, boolean emailOptIn) {
		this.emailOptIn = false;
		this.dialogHandler = null;
		this.legalScreen = null;
		if (!CreateAccountScreen.sizesScaled) {
			CreateAccountScreen.sizesScaled = true;
			if (ServerConfig.tutorialDone) {
				CreateAccountScreen.rowHeight /= 2;
				CreateAccountScreen.labelHeight /= 2;
			}
		}
		CreateAccountScreen.mode = 1;
		this.dialogHandler = null;
		MusicSequencer.rememberAndStart(CreateAccountScreen.soundIds.length,
				CreateAccountScreen.soundIds, 13, 0, 3);
		MusicSequencer.switchTrack(1, 0, true, true);
		MusicSequencer.stopMusic();
		super.initLayoutWithTitle(StringTable
				.getString(1245184));
		this.pendingRequest = null;
		this.hasUsername = false;
		this.emailOptIn = emailOptIn;

		AnimatedCard card = new AnimatedCard(false,
				4678, -1, 4658, -1,
				this.designWidth, this.designHeight);
		card.setColor(1, 98);
		this.addElement(card);

		AnimatedCard card2 = new AnimatedCard(false,
				4662, this.designWidth, 0);
		card2.setColor(1, 99);
		this.addElement(card2);

		// Running y position of the form, where each row adds rowHeight; for example, with
		// rowHeight 80 the three rows start at 72, 152 and 232.
		int transform = 72;
		this.addScrollBox(transform, 100);
		this.usernameField = this.addLabeledField(
				StringTable.getString(1245187),
				StringTable.getString(1245187), transform);
		// A non-empty username passed in is locked for editing, and the username request is
		// skipped on submit.
		if (username != null && username.length() > 0) {
			this.usernameField.setAction(false, "", "");
			this.usernameField.label = username;
			this.hasUsername = true;
		}

		transform += CreateAccountScreen.rowHeight;
		this.addScrollBox(transform, 101);
		this.passwordField = this.addLabeledField(
				StringTable.getString(1245189),
				StringTable.getString(1245189),
				transform);
		if (password != null && password.length() > 0) {
			this.passwordField.label = password;
		}
		// setAction(false, ...) is the same call used to lock the username field, here applied to
		// the second field when vibrationOn is set.
		if (ServerConfig.vibrationOn) {
			this.passwordField.setAction(false, "", "");
		}

		transform += CreateAccountScreen.rowHeight;
		this.addScrollBox(transform, 102);
		this.confirmField = this.addLabeledField(
				StringTable.getString(1245188),
				StringTable.getString(1245188),
				transform);
		if (confirmPassword != null && confirmPassword.length() > 0) {
			this.confirmField.label = confirmPassword;
		}

		transform += CreateAccountScreen.rowHeight;
		this.addElement(
						new LabelButton(
								this.designWidth / 6,
								transform,
								this.designWidth * 8 / 10,
								this.designHeight - transform,
								0,
								StringTable.getString(327688),
								1));
		// The toggle is placed halfway down the space left below the caption.
		transform += (this.designHeight - transform) / 2;

		// The toggle starts from the stored opt-in value, not from the emailOptIn constructor
		// argument, which only decides whether a menu screen is pushed after success.
		boolean subscribed = ServerConfig.gameData.account.emailOptIn;
		this.emailCheckbox = new ToggleCard(
				false,
				4659,
				4660,
				subscribed, this.designWidth / 10, transform);
		this.emailCheckbox.setColor(1, 103);
		this.addElement(this.emailCheckbox);
		CurrencyLedger.logEvent("Create account menu open");
	}

	/**
	 * Adds a caption row and, labelHeight below it, an input row whose width is 3/4 of the design
	 * width rounded up to the next multiple of 32 above it; for example, 720 gives 540/32 = 16, so
	 * 17 × 32 = 544. It returns the input so the caller can read and lock it.
	 */
	private LabelButton addLabeledField(String label, String hint,
			int transform) {
		this.addElement(new LabelButton(0, transform, this.designWidth, 35,
				0, label, 1));

		transform += CreateAccountScreen.labelHeight;
		int tileWidth = (this.designWidth * 6 / 8 / 32 + 1) * 32;
		AlignedTile row = new AlignedTile(2,
				(this.designWidth - tileWidth) / 2, transform, tileWidth, 32);
		LabelButton rowEntry = new LabelButton(10, 0, row.getWidth() - 20, 35,
				0, "", 1);
		rowEntry.filled = true;
		rowEntry.bordered = false;
		rowEntry.setAction(true, "", hint);
		row.addChild(rowEntry);
		this.addElement(row);
		return rowEntry;
	}

	/**
	 * Adds a button 80% of the root width wide and 20% of its height tall, centred horizontally at
	 * y, that reports the given result; cases 100 to 102 use these buttons to mark the matching
	 * field pressed.
	 */
	private void addScrollBox(int y, int result) {
		int boxWidth = this.root.getWidth() * 8 / 10;
		int boxHeight = this.root.getHeight() * 2 / 10;
		SimpleButton button = new SimpleButton((this.root.getWidth() - boxWidth) / 2,
				y, boxWidth, boxHeight);
		button.setColor(1, result);
		this.addElement(button);
	}

	/**
	 * Sends a request only when the toggle differs from the stored value, and stores the toggle
	 * value either way; this request goes through submitImmediate and is not tracked in
	 * pendingRequest.
	 */
	private void saveEmailPref() {
		boolean subscribed = this.emailCheckbox.isFlippedState();
		if (subscribed != ServerConfig.gameData.account.emailOptIn) {
			CurrencyLedger.submitImmediate(ServerConfig.sbvService.createRequest(
                ServerConfig.gameData.session, subscribed));
		}
		ServerConfig.gameData.account.emailOptIn = subscribed;
	}

	@Override
	public final int handleInput() {
		int res = super.handleInput();
		// The legal-text screen is checked every frame. Once it stops running, acceptance turns
		// the toggle on and records the subscription, and the reference is dropped in either case.
		if (this.legalScreen != null && !this.legalScreen.running) {
			if (this.legalScreen.accepted) {
				CurrencyLedger.logEvent("Email subscription accepted");
				this.emailCheckbox.setFlipped(true);
				ServerConfig.gameData.account.subscribed = true;
			}
			this.legalScreen = null;
		}
		MusicSequencer.resetTiming();
		if (this.pendingRequest == null) {
			// Key 4 closes the screen only when the result is not 99, because result 99 already
			// closes it through its own case, so one frame never closes twice.
			if (res != 99 && KeyState.wasJustReleased(4)) {
				this.saveEmailPref();
				ScreenManager.pop();
				MusicSequencer.returnToMain();
				MusicSequencer.reset();
			}
			switch (res) {
			case 98: {
				String username = CurrencyLedger
						.stripInvalidChars(this.usernameField.getLabel());
				String password = CurrencyLedger
						.stripInvalidChars(this.passwordField.getLabel());
				String confirm = CurrencyLedger
						.stripInvalidChars(this.confirmField.getLabel());
				// Validation depends on the stage, after stripInvalidChars has cleaned each value.
				// Before a username exists, only a non-empty username is required; after that, the
				// other two fields must pass isValidEmail and isValidPhone respectively.
				if (!this.hasUsername) {
					if (username == null || username.length() <= 0) {
						this.showPopup(new Popup(
								"",
								StringTable
										.getString(1245194),
								4661, -1));
						break;
					}
				} else if (!CurrencyLedger.isValidEmail(password)
						|| !CurrencyLedger.isValidPhone(confirm)) {
					this.showPopup(new Popup("",
							StringTable
									.getString(1245194),
							4661, -1));
					break;
				}
				// Only one request starts per submit; the second one is chained from the polling
				// branch once the first succeeds.
				if (!this.hasUsername) {
					this.pendingRequest = ServerConfig.sbvService.createRequest(
                        ServerConfig.gameData.session, username);
				} else {
					this.pendingRequest = ServerConfig.sbvService.createRequest(
                        ServerConfig.gameData.session, password, confirm);
				}
				this.pendingRequest.start();
				break;
			}
			case 99: {
				this.saveEmailPref();
				ScreenManager.pop();
				MusicSequencer.returnToMain();
				MusicSequencer.reset();
				break;
			}
			case 100: {
				this.usernameField.pressed = true;
				break;
			}
			case 101: {
				this.passwordField.pressed = true;
				break;
			}
			case 102: {
				this.confirmField.pressed = true;
				break;
			}
			case 103: {
				if (this.emailCheckbox.isFlippedState()) {
					if (!ServerConfig.gameData.account.subscribed) {
						CurrencyLedger
								.logEvent("Reading email subscription legal text");
						this.legalScreen = new OptionsScreen();
						ScreenManager.push(this.legalScreen);
						// The toggle is set back off until the legal screen reports acceptance,
						// which the check at the top of handleInput handles.
						this.emailCheckbox.setFlipped(false);
					}
					CurrencyLedger.logEvent("Email subscribe clicked");
					break;
				}
				CurrencyLedger.logEvent("Email unsubscribed");
				break;
			}
			}
		} else if (this.pendingRequest.isFinished()) {
			// A value below zero counts as a rejection even when the task itself succeeded.
			int value = this.pendingRequest.value;
			// A failed task shows a popup and clears pendingRequest, which returns the screen to
			// form mode so the user can submit again.
			if (!this.pendingRequest.isSucceeded()) {
				this.showPopup(new Popup("", StringTable
						.getString(1245191),
						4661, -1));
				this.pendingRequest = null;
				MusicSequencer.switchTrack(2, 0, true, true);
				MusicSequencer.stopMusic();
			} else if (!this.hasUsername) {
				if (value >= 0 && this.usernameField.getLabel() != null
						&& this.usernameField.getLabel().length() > 0) {
					this.usernameField.setAction(false, "", "");
					this.hasUsername = true;
					// The username is stored before the second request goes out, so if that
					// request later fails, hasUsername stays true and the next submit sends only
					// the second request.
					ServerConfig.gameData.account.username = this.usernameField
                        .getLabel();
					String password = CurrencyLedger
							.stripInvalidChars(this.passwordField.getLabel());
					String confirm = CurrencyLedger
							.stripInvalidChars(this.confirmField.getLabel());
					if (CurrencyLedger.isValidEmail(password)
							&& CurrencyLedger.isValidPhone(confirm)) {
						this.pendingRequest = ServerConfig.sbvService
								.createRequest(ServerConfig.gameData.session, password,
										confirm);
						this.pendingRequest.start();
					} else {
						this.showPopup(new Popup("",
								StringTable
										.getString(1245194),
								4661, -1));
						this.pendingRequest = null;
					}
				} else {
					this.showPopup(new Popup(
							"",
							StringTable.getString(1245192),
							4661, -1));
					this.pendingRequest = null;
				}
			} else if (value >= 0
					&& this.passwordField.getLabel() != null
					&& this.passwordField.getLabel().length() > 0
					&& this.confirmField.getLabel() != null
					&& this.confirmField.getLabel().length() > 0) {
				// The reward screen is pushed only when the stored password goes from null or
				// empty to set, so changing an existing password gives no reward.
				boolean pushReward = ServerConfig.gameData.account.password == null
						|| ServerConfig.gameData.account.password.length() == 0;
				ServerConfig.gameData.account.password = this.passwordField
						.getLabel();
				ServerConfig.gameData.account.confirmPassword = this.confirmField
						.getLabel();
				this.pendingRequest = null;
				this.saveEmailPref();
				// This screen is popped before any follow-up screen is pushed; when both are
				// pushed, the reward screen ends up above the menu screen.
				ScreenManager.pop();
				if (this.emailOptIn) {
					ScreenManager.push(new MenuScreen());
				}
				if (pushReward) {
					ScreenManager.push(new SimpleRewardScreen(StringTable
							.getString(1572872),
							StringTable.getString(1245223),
							ServerConfig.gameData.crowns,
							ServerConfig.gameData.rubies,
							ServerConfig.gameData.sapphires));
				}
			} else {
				this.showPopup(new Popup("", StringTable
						.getString(1245194),
						4661, -1));
				this.pendingRequest = null;
			}
		}
		return res;
	}
}
