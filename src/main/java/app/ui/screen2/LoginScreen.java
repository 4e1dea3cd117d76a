/*
 * Lets the user enter a code and redeem it through a server request. Command 98 checks the
 * characters, then starts ServiceConfig.sbvService.openSafe with the session id and the text. A
 * non-null pendingRequest marks a request in flight: while it is set, input commands are ignored
 * and each handleInput polls it until it finishes. Once it finishes, the status or reward becomes
 * a dialog message or a pushed LevelScreen, and the field is cleared. onChoice dismisses the
 * dialog on choice 3.
 */
package app.ui.screen2;

import app.currency.tracking.CurrencyTracker;
import app.currency.tracking.ServiceConfig;
import app.game.battle.EventLog;
import app.ellatec.soap.ItemRewardData;
import app.input.KeyInput;
import app.tasks.QueuedObjectTask;
import app.ui.screen.Dialog;
import app.ui.screen.Screen;
import app.ui.screen.ScreenManager;
import app.ui.widget.Icon;
import app.ui.widget.Panel;
import app.ui.widget.SimpleButton;
import app.ui.widget.TextButton;
import app.ui.widget.TowerSprite;
import app.util.StringTable;

public final class LoginScreen extends Screen {
	QueuedObjectTask pendingRequest;
	TextButton inputField;

	public LoginScreen() {
		super.initWithTitle(StringTable.getString(1572864));

		pendingRequest = null;

		// Set up internal layout coordinates.
		int width = (contentWidth * 6 / 8) / 16;
		// Width is counted in 16-pixel units, floored, and then one unit is added back. With
		// contentWidth 320: 240 / 16 = 15, so innerWidth is 256 and innerLeft is 32.
		int innerWidth = (width + 1) * 16; // Return back to size, after
		// rounding.
		int innerLeft = (contentWidth - innerWidth) / 2;
		// The 32 pixels at the top and 8 at the bottom are excluded. Half of the rest becomes both
		// the label's height and the input field's vertical offset.
		int innerHeight = contentHeight - 32 - 8;
		int innerTop = innerHeight / 2;

		int height = innerTop;

		TowerSprite wrapper = new TowerSprite(false, 4682, contentWidth, contentHeight);
		wrapper.setColor(1, 98);
		super.addElement(wrapper);

		TowerSprite titlebar = new TowerSprite(false, 4662, contentWidth, 0);
		titlebar.setColor(1, 99);
		super.addElement(titlebar);

		// The dialog button takes 80% of the layout and is centred; a width of 400 gives 320,
		// placed at x 40.
		int dialogWidth = layout.getWidth() * 8 / 10;
		int dialogHeight = (layout.getHeight()) * 8 / 10;
		int dialogX = (layout.getWidth() - dialogWidth) / 2;
		int dialogY = (layout.getHeight() - dialogHeight) / 2;

		SimpleButton dialog = new SimpleButton(dialogX, dialogY, dialogWidth, dialogHeight);
		dialog.setColor(1, 100);
		super.addElement(dialog);

		String commandText = StringTable.getString(1572865);
		TextButton statusLabel = new TextButton(innerLeft, 32, innerWidth, height, 0, commandText, 1);
		statusLabel.multiline = true;
		statusLabel.shadow = true;
		super.addElement(statusLabel);

		// The 16-pixel field is centred within the lower half, at 32 + innerTop + (innerTop - 16)
		// / 2.
		Panel field = new Panel(2, innerLeft, (32 + innerTop) + (height - 16) / 2, innerWidth, 16);

		// innerWidth is reassigned to the panel's own width so the text field fills it.
		innerWidth = field.getWidth();
		inputField = new TextButton(0, 0, innerWidth, 17, 0, "", 1);
		inputField.shadow = true;
		inputField.multiline = true;
		inputField.setCallback(true, "", commandText);

		field.addChild(inputField);
		super.addElement(field);

		Icon mapIcon = new Icon(4884, contentWidth + (contentWidth / 16), contentHeight / 2, false);
		super.addElement(mapIcon);
	}

		@Override
		public final int handleInput() {
			int command = super.handleInput();
			// Allow our event handler to trigger commands.
			if (pendingRequest == null) {
				// Leave when Back is pressed.
				if (command != 99 && KeyInput.isKeyReleased(4)) {
					ScreenManager.pop();
				}

				switch (command) {
				case 98: // Send the user's text to the server.
					String text = inputField.getDisplayText();
					boolean isValid = true;

					// Validate the input to make sure it has no invalid
					// characters.
					for (int i = 0; i < text.length(); i++) {
						// The loop stops at the first rejected character. Empty text skips the
						// loop and is sent.
						char c = text.charAt(i);
						// Allowed characters: Space to number 9, A to Z, a
						// to z,
						// and ANSI accents from 160 to 255 (includes
						// Spanish ñ).
						if (c < ' ' || c > '9' && c < 'A' || c > 'Z' && c < 'a' || c > 'z' && c < '\u00a0' || c > '\u00ff') {
							isValid = false;
							break;
						}
					}

					if (isValid) {
						// From here on, handleInput takes the polling branch until this request
						// finishes.
						pendingRequest = ServiceConfig.sbvService.openSafe(ServiceConfig.dataSet.sessionId, text);
						pendingRequest.start();
					} else {
						showDialog(new Dialog("", StringTable.getString(1572867), 4661, -1));
						// pendingRequest stays null, so the user can edit the text and send it
						// again.
						inputField.label = "";
						pendingRequest = null;
					}
				break;
				case 99:
					ScreenManager.pop(); // User cancelled.
				break;
				case 100:
					// Command 100 comes from the large dialog button's setColor.
					inputField.hovered = true;
				break;
				}
			} else {
				// Only process the results of the query when it's finished
				// running.
				if (pendingRequest.isFinished()) {
					ItemRewardData result = (ItemRewardData) pendingRequest.value;

					String text = null;
					boolean showDialog = true;
					// When the request finished but is not ready, a generic message is shown and
					// the result is never inspected.
					if (!pendingRequest.isReady()) {
						text = StringTable.getString(131077);
					} else if (result.responseData.status < 0) {
						switch (result.responseData.status) {
						// Status -4 also pushes a ConfirmScreen when not logged in, while the
						// dialog is still shown on this screen.
						case -4:
							text = StringTable.getString(1572875);

							if (!ServiceConfig.loggedIn) {
								ScreenManager.push(new ConfirmScreen(false));
							}

							break;
						case -3:
							text = StringTable.getString(1572874);

							break;
						case -2:
							text = StringTable.getString(1572867);

							break;
						default:
							text = StringTable.getString(1572867);
						break;
						}
					} else {
						int money = result.rewardCrowns;
						int rubies = result.rewardRubies;
						int sapphires = result.rewardSapphires;
						int classId = result.itemSegment;

						// Only one currency is reported, with sapphires first, then rubies, then
						// crowns. With 5 rubies and 2 sapphires, only the sapphire text and
						// logSapphiresEarned run.
						if (sapphires > 0) {
							CurrencyTracker.logSapphiresEarned(sapphires, "Safecode");
							text = StringTable.getString(1572868) + sapphires + StringTable.getString(1572871) + result.supplierName + ". " + StringTable.getString(1572872);
						} else if (rubies > 0) {
							CurrencyTracker.logRubiesEarned(rubies, "Safecode");
							text = StringTable.getString(1572868) + rubies + StringTable.getString(1572869) + result.supplierName + ". " + StringTable.getString(1572872);
						} else if (money > 0) {
							text = StringTable.getString(1572868) + money + StringTable.getString(1572870) + result.supplierName + ". " + StringTable.getString(1572872);
						} else if (classId == 1) {
							// No text; the item's screen is pushed below
							// instead.
							showDialog = false;
							text = null;
						} else {
							text = StringTable.getString(1572867);
						}

						inputField.label = "";
						// logSpend runs for every non-negative status and receives all three
						// amounts, including zeros.
						CurrencyTracker.logSpend(result.rewardCrowns, result.rewardRubies, result.rewardSapphires, "Safecode");
					}

					if (showDialog) {
						showDialog(new Dialog("", text, 4661, -1));
					} else {
						EventLog.addTask(result.itemType, result.itemId);
						// itemType becomes LevelScreen's level index and itemId its variant, so
						// itemType must fall within that screen's 26-entry tables.
						ScreenManager.push(new LevelScreen(result.itemType, result.itemId));
					}

					// Clearing the request here lets the next handleInput accept commands again.
					pendingRequest = null;
				}
			}

			return command;
		}

		@Override
		protected final void onChoice(final int choiceId) {
			switch (choiceId) {
			case 3:
				dismissDialog();
			break;
			}
		}
	}
