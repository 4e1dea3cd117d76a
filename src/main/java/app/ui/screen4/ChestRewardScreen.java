/*
 * Shows what a reward chest gave. It draws a title, a close card, the chest name and the total
 * crowns, rubies or sapphires from a RewardSummary. When there are givers, it also builds a
 * scrolling list with one row per giver, showing that row's own amounts. The constructor builds
 * the whole layout once. handleInput then waits for the close card (result 99) or a release of key
 * 4, records the summary totals in the currency ledger and pops the screen.
 */
package app.ui.screen4;

import app.core.state.CurrencyLedger;
import app.core.state.ServerConfig;
import app.game.render.util.TextDrawer;
import app.game.soap.EventReward;
import app.game.soap.Reward;
import app.game.soap.RewardSummary;
import app.game.soap.UserProfile;
import app.input3.KeyState;
import app.evtanex.StringTable;
import app.screen.Screen;
import app.screen.ScreenManager;
import app.ui.widget2.AnimatedCard;
import app.ui.widget2.ImageButton;
import app.ui.widget2.LabelButton;
import app.ui.widget2.ScrollBar;

public final class ChestRewardScreen extends Screen {
	/**
	 * Kept for handleInput, which logs its totals when the screen closes.
	 */
	private RewardSummary reward;
	/**
	 * Stays null when there are no reward givers, because addRewards returns before creating it;
	 * addRewardRow draws into it.
	 */
	ScrollBar rewardList;

	public ChestRewardScreen(String title, String chestName, RewardSummary data) {
		reward = data;
		initLayoutWithTitle(title);
		addElement(new ImageButton(4870, ChestRewardScreen.designWidth
				+ ChestRewardScreen.designWidth / 16,
				ChestRewardScreen.designHeight / 2, false));
		AnimatedCard card = new AnimatedCard(false, 4662,
				ChestRewardScreen.designWidth, 0);
		card.setButtonResult(1, 99);
		addElement(card);

		addElement(new LabelButton(
				0,
				(int) (ChestRewardScreen.designHeight * 0.65F),
				ChestRewardScreen.designWidth, 70, 0, chestName, 1));

		int labelY = ChestRewardScreen.designHeight * 13 / 16;
		int crownCount = reward.totalCrowns;
		int rubyCount = reward.totalRubies;
		int sapphireCount = reward.totalSapphires;
		// Sapphires take precedence: with any sapphires only their label is drawn, and crowns and
		// rubies are not shown. Otherwise a single currency is centred, and crowns with rubies
		// split to 2/6 and 4/6 of the width (5 crowns and 2 rubies give two labels). With all
		// three at zero nothing is drawn.
		if (sapphireCount > 0)
			TextDrawer.drawLabel(root,
					ChestRewardScreen.designWidth / 2, labelY, 4601,
					"" + sapphireCount);
		else if (crownCount > 0 && rubyCount <= 0)
			TextDrawer.drawLabel(root,
					ChestRewardScreen.designWidth / 2, labelY, 4603,
					"" + crownCount);
		else if (rubyCount > 0 && crownCount <= 0)
			TextDrawer.drawLabel(root,
					ChestRewardScreen.designWidth / 2, labelY, 4602,
					"" + rubyCount);
		else if (crownCount > 0 && rubyCount > 0) {
			TextDrawer.drawLabel(root,
					ChestRewardScreen.designWidth * 2 / 6, labelY,
					4603, "" + crownCount);
			TextDrawer.drawLabel(root,
					ChestRewardScreen.designWidth * 4 / 6, labelY,
					4602, "" + rubyCount);
		}
		// Givers and rewards are read as parallel arrays by the same index, so rewards needs at
		// least as many entries as rewardGivers.
		addRewards(reward.rewardGivers, reward.rewards);
	}

	/**
	 * Draws one row's amounts at three quarters of the width, a quarter cell below yOffset, with
	 * the same precedence as the totals. When both crowns and rubies show, they sit 24 units
	 * either side of that point, and the ruby label is 4 units lower.
	 */
	private void addRewardRow(int yOffset, int crowns, int rubies,
			int sapphires) {
		int labelX = designWidth * 6 / 8;
		int labelY = PetListItem.getCellHeight() / 4 + yOffset;
		if (sapphires > 0)
			TextDrawer.drawLabel(rewardList, labelX, labelY,
					4601, "" + sapphires);
		else if (crowns > 0 && rubies <= 0)
			TextDrawer.drawLabel(rewardList, labelX, labelY,
					4603, "" + crowns);
		else if (rubies > 0 && crowns <= 0)
			TextDrawer.drawLabel(rewardList, labelX, labelY,
					4602, "" + rubies);
		else if (rubies > 0 && crowns > 0) {
			TextDrawer.drawLabel(rewardList, labelX - 24, labelY,
					4603, "" + crowns);
			TextDrawer.drawLabel(rewardList, labelX + 24, labelY + 4,
					4602, "" + rubies);
		}

	}

	private void addRewards(UserProfile[] rewardGivers, Reward[] rewards) {
		// With no givers, a bordered, unfilled notice label takes the list's place and nothing
		// else is built.
		if (rewardGivers == null || rewardGivers.length == 0) {
			LabelButton noRewardsLabel = new LabelButton(
					designWidth / 16,
					designHeight * 6 / 8,
					designWidth - designWidth / 8,
					72,
					0,
					StringTable.getString(1245208),
					1);
			noRewardsLabel.filled = false;
			noRewardsLabel.bordered = true;
			addElement(noRewardsLabel);
			return;
		}
		// The scroll content height reserves one cell per giver, including rows that the loop
		// below leaves out.
		rewardList = new ScrollBar(designWidth / 10, designHeight / 8,
				PetListItem.getCellWidth() + designWidth / 5, designHeight / 2,
				rewardGivers.length * PetListItem.getCellHeight(), true);
		addElement(rewardList);

		int yPos = 0;
		// yPos advances only for rows actually added, so a dropped owner row leaves no gap.
		for (int i = 0; i < rewardGivers.length; i++) {
			// Other users get a list item numbered from 1 by array position, so the numbers skip
			// where an owner row is dropped.
			if (rewardGivers[i].userId != ServerConfig.gameData.ownerId) {
				rewardList.addChild(new PetListItem(0, yPos, rewardGivers[i],
						i + 1));
				addRewardRow(yPos, rewards[i].rewardCrowns, rewards[i].rewardRubies,
						rewards[i].rewardSapphires);
				yPos += PetListItem.getCellHeight();
			} else if (rewards[i].rewardReasonId >= 0) {
				// the owner's own row shows the name of the matching event reward
				int eventIndex;
				// A linear search over the configured event rewards by id; if none matches, the
				// label falls back to an empty name. Owner rows with a negative reason id are left
				// out entirely.
				EventReward event = null;
				for (eventIndex = 0; eventIndex < ServerConfig.gameData.eventRewards.length; eventIndex++)
					if (ServerConfig.gameData.eventRewards[eventIndex].id == rewards[i].rewardReasonId) {
						event = ServerConfig.gameData.eventRewards[eventIndex];
						break;
					}

				rewardList.addChild(new LabelButton(0, yPos,
						(int) (designWidth * 0.7f), designHeight / 8, 0,
						event != null ? event.name : "", 2));
				// The amounts are drawn a sixth of a cell higher than on other users' rows.
				addRewardRow(yPos
						- PetListItem.getCellHeight() / 6,
						rewards[i].rewardCrowns, rewards[i].rewardRubies,
						rewards[i].rewardSapphires);
				yPos += PetListItem.getCellHeight();
			}
		}
	}

	@Override
	public final int handleInput() {
		int buttonResult = super.handleInput();

		// Closing logs the summary totals, not the per-row amounts, under the "Reward" reason.
		if (buttonResult == 99 || KeyState.wasJustReleased(4)) {
			CurrencyLedger.logCurrencyChange(reward.totalCrowns,
					reward.totalRubies, reward.totalSapphires, "Reward");
			ScreenManager.pop();
		}
		return buttonResult;
	}
}
