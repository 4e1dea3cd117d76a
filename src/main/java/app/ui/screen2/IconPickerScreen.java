/*
 * Builds a screen that shows the image ids from one row of buttonImageIds as animated sprites in a
 * horizontal scroll strip. The strip sits above a text block inside a vertical scroll panel, next
 * to a close button. Code 99 or key 4 pops the screen. Code 100 pops it, and code 101 pops it when
 * logged in or pushes a ShopScreen when not.
 */
package app.ui.screen2;

import app.currency.tracking.ServiceConfig;
import app.input.KeyInput;
import app.sprite.AnimatedActor;
import app.ui.screen.Screen;
import app.ui.screen.ScreenManager;
import app.ui.widget.ObjectSprite;
import app.ui.widget.ScrollPanel;
import app.ui.widget.TextButton;
import app.ui.widget.TowerSprite;
import app.util.StringTable;

@SuppressWarnings("unused")
public final class IconPickerScreen extends Screen {
	private static ScrollPanel mainPanel;
	private static ScrollPanel buttonList;
	protected int index;
	public static int buttonWidth;
	public static int listHeight;
	/**
	 * Row 0 is empty, so index 0 produces no sprites; every other row holds two image ids.
	 */
	public static short[][] buttonImageIds = new short[][] { { }, { 16497, 16496 }, { 16499, 16498 },
			{ 16477, 16476 }, { 16479, 16478 }, { 16489, 16488 }, { 16485, 16484 }, { 16481, 16480 }, { 16491, 16490 },
			{ 16495, 16494 }, { 16487, 16486 }, { 16503, 16502 }, { 16493, 16492 }, { 16483, 16482 },
			{ 16501, 16500 } };

	public IconPickerScreen(int idx) {
		initWithTitle(StringTable.getString(1376270));
		index = idx;
		buttonWidth = 188;
		listHeight = 120;
		// The panel fills the content height below its 24-pixel top offset, minus a further
		// 4-pixel margin.
		int panelTop = contentHeight - 24 - 4;
		int numButtons = buttonImageIds[index].length;
		int spacing = buttonWidth / 10;
		String label = StringTable.getString(1376271);
		// The text block grows by one 18-pixel line per 40 characters, plus two extra lines. For
		// example, a 90-character label gives (2 + 2) * 18 = 72.
		int textHeight = (label.length() / 40 + 2) * 18;
		mainPanel = new ScrollPanel(4, 24, contentWidth - 8, panelTop, panelTop + textHeight, true);
		int listContentWidth = numButtons * (buttonWidth + spacing);
		buttonList = new ScrollPanel(0, 4, contentWidth - 8, listHeight + 4, listContentWidth + 8, false);
		for (int i = 0; i < numButtons; i++) {
			// Each sprite sits at the centre of a slot that is buttonWidth plus spacing wide (188
			// + 18 = 206), offset by 4. The first sprite lands at 103 + 4 = 107 and the second at
			// 309 + 4 = 313.
			int btnX = (int) ((buttonWidth + spacing) * (i + 0.5F)) + 4;
			AnimatedActor actor = new AnimatedActor(buttonImageIds[index][i]);
			actor.setTransform(8621);
			ObjectSprite btn = new ObjectSprite(actor, btnX, listHeight / 2, false);
			buttonList.addChild(btn);
		}
		mainPanel.addChild(buttonList);
		mainPanel.addChild(new TextButton(0, listHeight, contentWidth - 8, textHeight, 4, label, 1));
		addElement(mainPanel);
		TowerSprite closeBtn = new TowerSprite(false, 4662, contentWidth, 0);
		closeBtn.setColor(1, 99);
		addElement(closeBtn);
	}

	@Override
	public final int handleInput() {
		int result = super.handleInput();
		if (result == 99 || KeyInput.isKeyReleased(4)) {
			ScreenManager.pop();
		}
		// Every result from the widgets is passed on to onChoice, so codes 100 and 101 are acted
		// on from here as well as the close check above.
		onChoice(result);
		return result;
	}

	@Override
	protected final void onChoice(int code) {
		switch (code) {
		case 100:
			ScreenManager.pop();
			break;
		case 101:
			if (!ServiceConfig.loggedIn) {
				ScreenManager.push(new ShopScreen());
			} else {
				ScreenManager.pop();
			}
			break;
		}
	}
}
