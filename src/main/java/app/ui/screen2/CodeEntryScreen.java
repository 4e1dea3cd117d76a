/*
 * Handles input for a code prompt shown with a dialog. Once the code is submitted, the typed text
 * is compared with the sum of two stored integers and the outcome is kept in codeAccepted. The
 * screen then closes as soon as its dialog is gone.
 */
package app.ui.screen2;

import app.input.KeyInput;
import app.ui.screen.Screen;
import app.ui.screen.ScreenManager;
import app.ui.widget.TextButton;

@SuppressWarnings("unused")
public final class CodeEntryScreen extends Screen {
	private int expectedOffset;
	private int expectedBase;
	TextButton codeField;
	public boolean keepOpen;
	public boolean codeAccepted;
	private int state;

	@Override
	public final int handleInput() {
		boolean valid = true;
		int result = super.handleInput();
		// State 1 means the code has already been submitted, so the screen only waits for the
		// dialog to be dismissed and then pops itself.
		if (state == 1) {
			if (!isShowingDialog()) {
				keepOpen = false;
				ScreenManager.pop();
			}
		} else {
			if (result != 99 && KeyInput.isKeyReleased(4)) {
				keepOpen = false;
				ScreenManager.pop();
			}
			switch (result) {
			case 99:
				keepOpen = false;
				ScreenManager.pop();
				break;
			case 100:
				codeField.hovered = true;
				break;
			case 98:
				state = 1;
				codeAccepted = false;
				keepOpen = false;
				String displayText = codeField.getDisplayText();
				// Text of four or more characters, or text that does not parse, leaves
				// codeAccepted false. For example, with base 100 and offset 23, only the text
				// "123" is accepted.
				if (displayText.length() < 4) {
					try {
						int parsed = Integer.parseInt(displayText);
						if (parsed != expectedBase + expectedOffset) {
							valid = false;
						}
						codeAccepted = valid;
					} catch (Exception e) {
					}
				}
				break;
			}
		}
		return result;
	}

	@Override
	protected final void onChoice(int code) {
		// Choice 3 dismisses the dialog, which the state-1 branch of handleInput then detects, and
		// it closes the screen.
		if (code == 3) {
			dismissDialog();
		}
	}
}
