/*
 * Asks the player to confirm submitting a score under a name. The constructor stores the score and
 * name and clears saved; ok posts 10, while close and back post 0x63. On 10, onStep sends the
 * score through ServiceConfig.sbvService, finishes achievement group 17 if it is still incomplete,
 * shows a dialog and sets saved. pollResult pops on 0x63, or on a key-4 release while this screen
 * is on top.
 */
package app.ui.hotel;

import app.economy.ServiceConfig;
import c.a.a.a.d.KeyInput;
import app.loader.Achievement;
import app.loader.TaskRunner;
import app.mathutil.StringTable;
import app.ui.Dialog;
import app.ui.Screen2;
import app.ui.SceneManager;
import app.ui.widget3.StateButton;
import app.ui.widget3.TextButton;

public final class NameEntryScreen extends Screen2 {

    /**
     * Static fields, so each construction overwrites the values shared by all instances.
     */
    public static int score;
    public static boolean saved;
    public static String playerName;

	public NameEntryScreen(int score, String playerName) {
		initTitledPanel(StringTable.getString(0x13000D));
        int halfw = screenWidth/2;
        int h = screenHeight;

        saved = false;
        this.score = score;
        this.playerName = playerName;

		StateButton closeButton = new StateButton(false, 0x1236, screenWidth, 0x0000);
		StateButton backButton = new StateButton(false, 0x1245, halfw-82, h*6/8);
		StateButton okButton = new StateButton(false, 0x1246, halfw+80, h*6/8);
        closeButton.setAction(1, 0x0063);
        backButton.setAction(1, 0x0063);
        okButton.setActionWithDelay(1, 10, 30*44);
        addElement(okButton);
        addElement(backButton);
        addElement(closeButton);

        TextButton label;
        // One eighth of the screen height, used as both the x and the y inset of the message.
        int mx = screenHeight/8;
        label = new TextButton(mx, mx, screenWidth-mx*2, h/2, 0,
                        StringTable.getString(0x13000F), 1);
        label.shadow = true;
        label.centered = true;
        addElement(label);
    }

    @Override
    public final int pollResult() {
		int action = super.pollResult();
		if (!(action == 0x0063)) {
			// A key-4 release closes this screen only while it is on top, so a release while a
			// dialog or another screen is above it is ignored here.
			if (SceneManager.peek() != this || !KeyInput.isReleased(4)) {
				onStep(action);
				return action;
			}
		}
		SceneManager.pop();
		onStep(action);
		return action;
	}

    @Override
    protected final void onStep(int action) {
        switch (action) {
		case 0:
			break;
		case 10:
            ServiceConfig.sbvService.submitScore(playerName, score).send();
            Achievement[] groups = TaskRunner.getGroups();
            // Group 17 is looked up by class name and finished only when it is not complete, so
            // resubmitting does not finish it again.
            if (!TaskRunner.findGroup(groups[17].className).isComplete()) {
                TaskRunner.finishGroup(groups[17].className);
            }
            // The dialog carries 100, the code case 100 below answers by popping.
            SceneManager.peek().showDialog(new Dialog(null,
                            StringTable.getString(0x130013), 0x1235, 100, -1, -1));
            saved = true;
			break;
		case 100: // close
			SceneManager.pop();
            break;
		}
	}
	
}
