/*
 * Builds a reward screen from a RewardSummary: the totals are drawn as text, and each giver with
 * its matching reward becomes a row in a scrolling list. Givers other than the current user show
 * as PetListRow cards, while the user's own entries show an event message looked up by reason id.
 * Dismissing the screen logs the summary totals as a "Reward" spend and pops it.
 */
package app.ui.screen2;

import app.currency.tracking.CurrencyTracker;
import app.currency.tracking.ServiceConfig;
import app.ellatec.soap.EventReward;
import app.ellatec.soap.Reward;
import app.ellatec.soap.RewardSummary;
import app.ellatec.soap.UserProfile;
import app.input.KeyInput;
import app.ui.screen.Screen;
import app.ui.screen.ScreenManager;
import app.ui.draw.TextDraw;
import app.ui.widget.Icon;
import app.ui.widget.ScrollPanel;
import app.ui.widget.TextButton;
import app.ui.widget.TowerSprite;
import app.util.StringTable;

public final class RewardScreen extends Screen {

	/**
	 * The summary given to this screen, which handleInput logs.
	 */
	private RewardSummary reward;
	/**
	 * This panel is created only when there is at least one giver, and addRewardRow draws into it,
	 * so that method is called only after the panel is set.
	 */
	ScrollPanel rewardList;

	public RewardScreen(String title, String productLabel, RewardSummary reward) {
		this.reward = reward;
		initWithTitle(title);

		addElement(new Icon(4870, contentWidth+contentWidth/16, contentHeight/2, false));
		TowerSprite towerSprite = new TowerSprite(false, 4662, contentWidth,0);
		towerSprite.setColor(1, 99);
		addElement(towerSprite);

		TextButton confoPopup = new TextButton(0, (int)(contentHeight*0.65f), contentWidth, 34, 0, productLabel, 1);
		addElement(confoPopup);

		// A positive sapphire total is drawn alone, crowns and rubies are drawn alone or side by
		// side, and nothing is drawn when no total is positive.
		int hMid = contentHeight*13/16;
		int crownRewardSum = reward.totalCrowns;
		int rubyRewardSum = reward.totalRubies;
		int sapphireRewardSum = reward.totalSapphires;
		if (sapphireRewardSum>0) {
			TextDraw.addTextToLayout(layout, contentWidth/2, hMid, 4601, sapphireRewardSum+"");
		} else if (crownRewardSum>0 && rubyRewardSum<=0) {
			TextDraw.addTextToLayout(layout, contentWidth/2, hMid, 4603, crownRewardSum+"");
		} else if (rubyRewardSum>0 && crownRewardSum<=0) {
			TextDraw.addTextToLayout(layout, contentWidth/2, hMid, 4602, rubyRewardSum+"");
		} else if (crownRewardSum>0 && rubyRewardSum>0) {
			TextDraw.addTextToLayout(layout, contentWidth*2/6, hMid, 4603, crownRewardSum+"");
			TextDraw.addTextToLayout(layout, contentWidth*4/6, hMid, 4602, rubyRewardSum+"");
		}

		addItemRows(reward.rewardGivers, reward.rewards);
	}

	/**
	 * addItemRows passes a reward's crowns, rubies and sapphires here as amount, crowns and
	 * rubies, so the last argument carries the sapphire count and gets the same 4601 id as the
	 * sapphire total. When two values are drawn they sit 12 pixels either side of the
	 * three-quarter mark, with the second one 4 pixels lower; with a width of 640 that puts them
	 * at x 468 and 492.
	 */
	private void addRewardRow(int y, int amount, int crowns, int rubies) {
		int xOff = contentWidth*6/8;
		int yOff = PetListRow.getCardHeight()/4;

		if (rubies>0) {
			TextDraw.addTextToElement(rewardList, xOff, y+yOff, 4601, rubies+"");
		} else if (amount>0 && crowns<=0) {
			TextDraw.addTextToElement(rewardList, xOff, y+yOff, 4603, amount+"");
		} else if (crowns>0 && amount<=0) {
			TextDraw.addTextToElement(rewardList, xOff, y+yOff, 4602, crowns+"");
		} else if (crowns>0 && amount>0) {
			xOff -=12;
			TextDraw.addTextToElement(rewardList, xOff, y+yOff, 4603, amount+"");
			xOff +=24;
			TextDraw.addTextToElement(rewardList, xOff, y+yOff+4, 4602, crowns+"");
		}
	}

	private void addItemRows(UserProfile[] givers, Reward[] rewards) {
		if (givers==null || givers.length==0) {
			TextButton confoNoItems = new TextButton(contentWidth/16, contentHeight*6/8, contentWidth-contentWidth/8, 36, 0, StringTable.getString(1245208), 1);
			confoNoItems.shadow = false;
			confoNoItems.multiline = true;
			addElement(confoNoItems);
		} else {
			// The content height allows one card per giver, even though skipped event entries add
			// no row.
			rewardList = new ScrollPanel(contentWidth/10, contentHeight/8, PetListRow.getCardWidth()+(contentWidth/5), contentHeight/2, PetListRow.getCardHeight()*givers.length, true);
			addElement(rewardList);

			int currentY = 0;
			for (int i=0 ; i<givers.length ; i++) {
				// rewards is read at the same index as givers, so it must be at least as long.
				if (givers[i].userId!=ServiceConfig.dataSet.userId) {			
					PetListRow listRow = new PetListRow(0, currentY, givers[i], i+1);
					rewardList.addChild(listRow);

					addRewardRow(currentY, rewards[i].rewardCrowns, rewards[i].rewardRubies, rewards[i].rewardSapphires);

					currentY += PetListRow.getCardHeight();
				} else {
					// Own entries with a negative reason id get no row and do not advance
					// currentY.
					if (rewards[i].rewardReasonId<0) continue;
					int eventRewardIndex = rewards[i].rewardReasonId;
					EventReward eventReward = null;
					EventReward[] eventRewards = ServiceConfig.dataSet.eventRewards;
					// The first event whose trigger value equals the reason id wins, and if none
					// matches the button shows an empty message.
					for (int j=0 ; j<eventRewards.length ; j++) {
						if (eventRewards[j].eventTriggerValue==eventRewardIndex) {
							eventReward = eventRewards[j];
							break;
						}
					}
					TextButton eventButton =  new TextButton(0, currentY, (int)(contentWidth*0.7f), contentHeight/8, 0, eventReward==null ? "" : eventReward.message, 2); 
					rewardList.addChild(eventButton);

					// Event rows sit slightly higher than giver rows
					addRewardRow(currentY - PetListRow.getCardHeight()/6, rewards[i].rewardCrowns, rewards[i].rewardRubies, rewards[i].rewardSapphires);

					currentY += PetListRow.getCardHeight();
				}
			}
		}
	}

	@Override
	public final int handleInput() {
		int cmd = super.handleInput();

		if (cmd == 99 || KeyInput.isKeyReleased(4)) {
			// This logs the summary totals rather than the per-row rewards.
			CurrencyTracker.logSpend(reward.totalCrowns, reward.totalRubies, reward.totalSapphires, "Reward");
			ScreenManager.pop();
		}

		return cmd;
	}
}
