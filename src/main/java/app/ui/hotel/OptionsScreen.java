/*
 * Shows a titled panel with a message, a sprite and an ok button, plus back and close unless
 * dismissOnly is set. ok posts 10, which makes onStep set ready and pop. pollResult pops on 0x63
 * or a key-4 release and then always calls onStep. isReady lets a caller tell a confirmation apart
 * from a plain dismissal, because only action 10 sets the flag.
 */
package app.ui.hotel;

import c.a.a.a.d.KeyInput;
import app.mathutil.StringTable;
import app.ui.Screen2;
import app.ui.SceneManager;
import app.ui.widget3.SpriteButton;
import app.ui.widget3.StateButton;
import app.ui.widget3.TextButton;

public final class OptionsScreen extends Screen2 {

    private static int[] scales = {65536, 50000, 50000, 50000, 50000, 65536, 50000, 14000, 65536, 48000, 50000, 50000,
            50000, 50000, 65536, 65536, 65536, 65536, 65536, 65536, 65536, 40000, 65536, 40000, 48000, 48000};
    private static int[] sizes = {128, 200, 140, 200, 200, 128, 200, 250, 128, 150, 128, 200, 200, 200, 128, 128, 128,
            128, 200, 200, 200, 128, 128, 128, 150, 150};
    private static int[] limits = {192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192,
            192, 192, 192, 192, 192, 192, 192, 192, 192};
    private static int[] firstPercents = {50, 50, 50, 50, 55, 50, 65, 5, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50,
            50, 50, 50, 50, 50, 50};
    private static int[] secondPercents = {90, 90, 20, 90, 95, 90, 65, 50, 80, 95, 90, 90, 50, 40, 90, 90, 90, 90, 80,
            50, 50, 95, 95, 95, 95, 95};

    /**
     * Stays false when the screen is closed by 0x63 or key 4.
     */
    boolean ready;

	public OptionsScreen(boolean dismissOnly) {
		initTitledPanel(StringTable.getString(0x20009));
		// mx insets the label by a sixteenth of the width; mx2 places back and ok an eighth of the
		// width in from the bottom corners.
		int mx = screenWidth / 16;
		int mx2 = screenWidth / 8;
        ready = false;
		addElement(new SpriteButton(0x1308, screenWidth + screenWidth / 16, screenHeight / 2, false));

		StateButton closeButton = new StateButton(false, 0x1236, screenWidth, 0x0000);
        StateButton backButton = new StateButton(false, 0x1245, mx2, screenHeight-mx2);
        StateButton okButton = new StateButton(false, 0x1246, screenWidth-mx2, screenHeight-mx2);
        closeButton.setAction(1, 0x0063);
        backButton.setAction(1, 0x0063);
        okButton.setActionWithDelay(1, 10, 30*44);

        TextButton label;
        // The label is three margins narrower than the screen but starts one margin in. For
        // example, on a 480-wide screen mx is 30 and the label spans x 30 to 420.
        label = new TextButton(mx, mx, screenWidth-mx*3, screenHeight-mx*2, 0,
                StringTable.getString(0x20008), 1);
        addElement(label);

		addElement(okButton);

        // With dismissOnly, the player can leave only through ok or a key-4 release.
        if (!dismissOnly) {
            addElement(backButton);
            addElement(closeButton);
        }
    }

	@Override
	public final int pollResult() {
		// onStep runs after any pop here, so action 10 is still handled on the poll that closes
		// the screen.
		int action = super.pollResult();
		if (action == 0x0063 || KeyInput.isReleased(4)) {
            SceneManager.pop();
        }
        onStep(action);
        return action;
	}

	@Override
	protected final void onStep(int action) {
		switch (action) {
		case 0:
			break;
		case 10:
			ready = true;
            SceneManager.pop();
			break;
		}
	}

    public final boolean isReady() {
        return ready;
    }
}
