/*
 * Shows a reward given as explicit crown, ruby and sapphire amounts: a title, a close card, the
 * chest name and one or two amount labels. handleInput waits for the close card (result 99) or a
 * release of key 4, logs the three amounts under the "Reward" reason and pops the screen.
 */
package app.ui.screen4;

import app.core.state.CurrencyLedger;
import app.input3.KeyState;
import app.screen.Screen;
import app.screen.ScreenManager;
import app.ui.widget2.AnimatedCard;
import app.ui.widget2.ImageButton;
import app.ui.widget2.LabelButton;
import app.game.render.util.TextDrawer;

public final class SimpleRewardScreen extends Screen {
	private int rubyAmount;
	private int crownAmount;
	private int sapphireAmount;

	public SimpleRewardScreen(String title, String chestName, int crowns,
			int rubies, int sapphires) {
		crownAmount = crowns;
		rubyAmount = rubies;
		sapphireAmount = sapphires;
		initLayoutWithTitle(title);
		addElement(new ImageButton(4870, designWidth + designWidth / 16,
				designHeight / 2, false));
		AnimatedCard card = new AnimatedCard(false, 4662, designWidth, 0);
		card.setButtonResult(1, 99);
		addElement(card);

		addElement(new LabelButton(0,
				(int) (designHeight * 0.37f),
				designWidth, 70, 0, chestName, 1));

		int labelY = (int) (designHeight * 0.65f);
		// Any sapphires hide crowns and rubies, and a single currency is centred. Crowns with
		// rubies split to 2/6 and 4/6 of the width, as in the chest reward totals. With all three
		// at zero nothing is drawn.
		if (sapphireAmount > 0)
			TextDrawer.drawLabel(root,
					designWidth / 2, labelY, 4601,
					"" + sapphireAmount);
		else if (crownAmount > 0 && rubyAmount <= 0)
			TextDrawer.drawLabel(root,
					designWidth / 2, labelY, 4603,
					"" + crownAmount);
		else if (rubyAmount > 0 && crownAmount <= 0)
			TextDrawer.drawLabel(root,
					designWidth / 2, labelY, 4602, "" + rubyAmount);
		else if (crownAmount > 0 && rubyAmount > 0) {
			TextDrawer.drawLabel(root,
					designWidth * 2 / 6, labelY, 4603,
					"" + crownAmount);
			TextDrawer.drawLabel(root,
					designWidth * 4 / 6, labelY, 4602, ""
							+ rubyAmount);
		}
	}

	@Override
	public final int handleInput() {
		int buttonResult = super.handleInput();

		if (buttonResult == 99 || KeyState.wasJustReleased(4)) {
			CurrencyLedger.logCurrencyChange(crownAmount, rubyAmount,
					sapphireAmount, "Reward");
			ScreenManager.pop();
		}
		return buttonResult;
	}
}
