/*
 * Builds a titled panel holding a scrollable block of wrapped text with a link button under it,
 * and restarts background music on construction. Three corner buttons post 0x63 or 0x62. On each
 * poll, pollResult reseeds the music player, pops on either code or on a key-4 release, and opens
 * a URL from the string table for action 100. running is cleared when the menu closes, and
 * exitRequested is set only by 0x62.
 */
package app.ui.hotel;

import app.economy.MusicPlayer;
import app.economy.ServiceConfig;
import app.font.FontTable;
import c.a.a.a.http.UiHelper;
import c.a.a.a.d.KeyInput;
import app.mathutil.StringTable;
import app.ui.Screen2;
import app.ui.SceneManager;
import app.ui.widget3.ScrollBar;
import app.ui.widget3.StateButton;
import app.ui.widget3.TextButton;

public final class MainMenuScreen2 extends Screen2 {

	/**
	 * Static, so the halving below changes these values for every later instance as well.
	 */
	private static int rowHeight = 80;
	private static int margin = 30;
    /**
     * Passed whole, with its length, to MusicPlayer.restartWith on every construction.
     */
    private static short[] encodedBytes = {13137, 14577, 14578, 14579, 14580,
                                    14581, 14582, 14583, 14584, 14585, 14586,
                                    14587, 14588, 13136};
    private static boolean initialized = false;
	public boolean exitRequested;
    public boolean running;
    private PinEntryScreen dialog3;
    private ScrollBar list;

	public MainMenuScreen2() {
        // The guard makes the halving happen at most once per process. For example, 80 becomes 40
        // and stays 40 on a second menu.
        if (!initialized) {
            initialized = true;
            if (ServiceConfig.paused) {
                rowHeight /= 2;
                margin /= 2;
            }
        }

		this.exitRequested = false;
        this.running = true;

        this.dialog3 = null;

        // play bgm
        MusicPlayer.restartWith(encodedBytes.length, encodedBytes, 13, 0, 3);

        initTitledPanel(StringTable.getString(1245218));
        
		// The top-right and bottom-left buttons both post 0x63; the bottom-right one posts 0x62,
		// the only path that sets exitRequested.
		StateButton sb;
		sb = new StateButton(false, 0x1236, screenWidth, 0x0000);
        sb.setAction(1, 0x0063);
        addElement(sb);
		sb = new StateButton(false, 0x1236, 0x0000, screenHeight);
        sb.setAction(1, 0x0063);
        addElement(sb);
		sb = new StateButton(false, 0x1246, screenWidth, screenHeight);
        sb.setAction(1, 0x0062);
        addElement(sb);

        TextButton label;

        // Text is wrapped to the width less 32, matching the label's 16-pixel left inset.
        int cellw = screenWidth - 32;
		String fullText = StringTable.getString(1245221);
        int[] lines = FontTable.wrapLines(cellw, fullText, 1);
        // Allows 36 pixels per wrapped line; for example, 5 lines give 180.
        int cellh = lines.length * 36;

        // the scrolling area starts 72 pixels below the top
        list = new ScrollBar(0, 72, screenWidth, screenHeight - 72,
                        cellh * 1 + screenHeight/4, true);
        // The content height is the text height plus a quarter of the screen, which leaves room
        // for the button placed 36 pixels below the text. For example, 180 + 120 on a 480-high
        // screen.
        addElement(list);

        label = new TextButton(16, 0, cellw, cellh, 0, fullText, 1);
        list.addChild(label);

        // Placed at x = cellw/2, 36 pixels below the text; it posts action 100.
        StateButton btn = new StateButton(false, 0x124E, -1, 0x124E, -1,
                    cellw/2, cellh + 36);
        btn.setAction(1, 100);
		list.addChild(btn);
	}

    @Override
    public final int pollResult() {
        int action = super.pollResult();

        // Called on every poll, whatever the action.
        MusicPlayer.reseed();

        // Releasing key 4 closes the menu unless 0x63 or 0x62 already arrived, so the screen is
        // popped only once per poll.
        if (action != 0x0063 && action != 0x0062 && KeyInput.isReleased(4)) {
            SceneManager.pop();
            running = false;
        }

        switch (action) {
        case 0:
            break;
        // Both close codes pop here, which is why the key-4 check above skips them.
        case 0x0062:
            exitRequested = true;
            running = false;
            SceneManager.pop();
            break;
        case 0x0063:
            SceneManager.pop();
            running = false;
            break;
        case 100:
            // The menu stays open while the link opens on the UI thread.
            UiHelper.openUrlOnUiThread(StringTable.getString(1245222));
			break;
        }

		return action;
	}

}
