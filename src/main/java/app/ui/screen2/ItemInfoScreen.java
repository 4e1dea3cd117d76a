/*
 * Lays out a fixed-size widget whose panel holds a one-line title, a one-line body and, when
 * rarity is non-negative, a rarity icon at the right edge. Its sizes are shared statics that
 * initConstants halves once if ServiceConfig.pendingSync is set on first use. The static getters
 * also call initConstants, so callers see the same sizes before or after any instance exists.
 */
package app.ui.screen2;

import app.currency.tracking.ServiceConfig;
import app.ui.widget.Icon;
import app.ui.widget.Panel;
import app.ui.widget.TextButton;
import app.ui.widget.Widget;

@SuppressWarnings("unused")
public final class ItemInfoScreen extends Widget {
	private static int dialogWidth = 260;
	private static int dialogHeight = 100;
	private static int rowWidth = 576;
	private static int rowHeight = 96;
	private static boolean initialized = false;
	protected boolean highlighted = false;
	protected String title;
	protected String body;
	protected int rarity;

	public ItemInfoScreen(int x, int y, String title, String body, int rarity) {
		super(x, y);
		// Must run before the sizes are read below. After the first call, later changes to
		// pendingSync no longer affect the sizes.
		initConstants();
		setWidth(dialogWidth);
		setHeight(dialogHeight);
		this.title = title;
		this.body = body;
		this.rarity = rarity;
		Panel panel = new Panel(1, 0, 0, rowWidth, rowHeight);
		TextButton titleBtn = new TextButton(4, 2, rowWidth - 24, 22, 2, this.title, 1);
		titleBtn.shadow = false;
		titleBtn.multiline = false;
		panel.addChild(titleBtn);
		TextButton bodyBtn = new TextButton(4, 18, rowWidth - 24, 39, 2, this.body, 2);
		bodyBtn.shadow = false;
		bodyBtn.multiline = false;
		panel.addChild(bodyBtn);
		// rarity picks one of three icons, so it must be 0 to 2; a negative value leaves the icon
		// out.
		if (rarity >= 0) {
			int[] rarityIcons = new int[] { 4679, 4680, 4681 };
			panel.addChild(new Icon(rarityIcons[this.rarity], rowWidth - 12, rowHeight / 2, false));
		}
		addChild(panel);
	}

	@Override
	public final int update() {
		return super.update();
	}

	public static int getDialogWidth() {
		initConstants();
		return dialogWidth;
	}

	public static int getDialogHeight() {
		initConstants();
		return dialogHeight;
	}

	// Halves the layout sizes once when the flag is set.
	private static void initConstants() {
		if (!initialized) {
			initialized = true;
			if (ServiceConfig.pendingSync) {
				dialogWidth /= 2;
				dialogHeight /= 2;
				rowWidth /= 2;
				rowHeight /= 2;
			}
		}
	}
}
