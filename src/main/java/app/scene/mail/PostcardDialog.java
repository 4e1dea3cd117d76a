/*
 * Builds one row of the mailbox list. Each row shows the user's name, a level derived from the
 * score, and the score. It has a send button unless style is 0, which marks the current user's own
 * row. When the button reports 1, update checks the entry at cardId against the table limits. It
 * then shows either a limit dialog (code 105 or 106) or a confirm dialog with code 104, whose mode
 * carries the user id to MailboxScene.
 */
package app.scene.mail;

import app.economy.CurrencyTracker;
import app.economy.MusicPlayer;
import app.economy.ServiceConfig;
import app.ui.Dialog;
import app.ui.SceneManager;
import app.mathutil.StringTable;
import app.ui.graphics.HudText;
import app.ui.widget3.Panel;
import app.ui.widget3.StateButton;
import app.ui.widget3.TextButton;
import app.ui.widget3.Widget;

public final class PostcardDialog extends Widget {
	private static int dialogWidth = 640;

	private static int dialogHeight = 96;

	public static int rowGap = 16;

	/**
	 * Sizes are halved at most once per process, and the paused flag at the first call decides.
	 * For example, 640x96 with gap 16 becomes 320x48 with gap 8.
	 */
	private static boolean scaleApplied = false;

	protected int cardIndex;

	protected String cardText;

	protected int cardId;

	public PostcardDialog(int x, int y, String userName, int score, int userId, int kind, int style) {
		// The x argument is ignored, so rows always start at x 0.
		super(0, y);
		applyScale();
		this.setWidth(dialogWidth);
		this.setHeight(dialogHeight);
		int level = CurrencyTracker.levelForExperience(score);
		this.cardIndex = userId;
		this.cardText = userName;
		this.cardId = kind;
		Panel frame = new Panel(1, 0, 0, dialogWidth, dialogHeight);
		if (style == 0) {
			frame.addChild(new Panel(1, 0, 0, dialogWidth, dialogHeight));
		}

		String shownName = HudText.truncate(userName, dialogWidth * 2 / 3, 1);
		TextButton nameLabel = new TextButton(10, 10, dialogWidth * 2 / 3, 35, 0, shownName, 1);
		nameLabel.shadow = false;
		frame.addChild(nameLabel);
		HudText.drawLabel(frame, 10, rowGap + 35, 4711, level);
		HudText.drawLabel(frame, dialogWidth * 2 / 10, rowGap + 35, 4707, score);
		// Own rows carry user id -1 and get no send button, so update never opens a confirm dialog
		// for -1.
		if (style != 0) {
			StateButton sendButton = new StateButton(false, 4675, -1, 4675, -1, (int) ((float) dialogWidth * 0.9F), dialogHeight / 2);
			sendButton.setActionCodes(1, 1);
			frame.addChild(sendButton);
		}

		this.addChild(frame);
	}

	private static void applyScale() {
		if (!scaleApplied) {
			scaleApplied = true;
			if (ServiceConfig.paused) {
				dialogWidth /= 2;
				dialogHeight /= 2;
				rowGap /= 2;
			}
		}
	}

	public static int getDialogWidth() {
		applyScale();
		return dialogWidth;
	}

	public static int getDialogHeight() {
		applyScale();
		return dialogHeight;
	}

	@Override
	public final int update() {
		int result = super.update();
		if (result == 1) {
			int level = ServiceConfig.serviceTable.entries[this.cardId].level;
			int rank = ServiceConfig.serviceTable.entries[this.cardId].rank;
			// The checks run in the order score, rank, level, so only the first exceeded limit is
			// reported. Score and rank both lead to code 105, and level leads to 106.
			if (ServiceConfig.serviceTable.entries[this.cardId].score > ServiceConfig.serviceTable.maxScore) {
				SceneManager.peek().showDialog(new Dialog(null,
						StringTable.getString(3604491), 4661, 105, -1, -1));
			} else if (rank > ServiceConfig.serviceTable.maxRank) {
				SceneManager.peek().showDialog(new Dialog(null,
						StringTable.getString(3604490), 4661, 105, -1, -1));
			} else if (level > ServiceConfig.serviceTable.maxLevel) {
				SceneManager.peek().showDialog(new Dialog(null,
						StringTable.getString(3604489), 4661, 106, -1, -1));
			} else {
				Dialog confirmDialog = new Dialog("", StringTable.getString(3801095)
						+ this.cardText + " ?", 4678, 104, 4677, 3);
				// The dialog mode carries the recipient user id to MailboxScene.onStep for code
				// 104.
				confirmDialog.setMode(this.cardIndex);
				SceneManager.peek().showDialog(confirmDialog);
				MusicPlayer.switchTrack(43, 0, true, true);
				MusicPlayer.setChannelParam(0, 3);
				MusicPlayer.rewind();
			}
		}

		return result;
	}
}
