/*
 * Draws one row of the recipient list: a background panel with a truncated name, a level derived
 * from the score, and the score itself, plus a TowerSprite near the right edge for any mode but 0.
 * On result 1, update checks the costs of messageTable[unitIndex] against the current sapphires,
 * rubies and crowns, in that order, and shows a dialog for the first shortfall. If nothing is
 * short, it shows a confirmation dialog carrying cardId as its choice.
 */
package app.postcard.ui;

import app.currency.tracking.CurrencyTracker;
import app.currency.tracking.MusicPlayer;
import app.currency.tracking.ServiceConfig;
import app.ui.screen.Dialog;
import app.ui.screen.ScreenManager;
import app.ui.widget.Panel;
import app.ui.widget.TextButton;
import app.ui.widget.TowerSprite;
import app.ui.widget.Widget;
import app.ui.draw.TextDraw;
import app.util.StringTable;

public final class PostcardItem extends Widget
{

	public static int getItemWidth()
	{
		initScale();
		return s_wTilt;
	}

	public static int getItemHeight()
	{
		initScale();
		return s_hTilt;
	}
	/**
	 * The row is 640 by 96, or 320 by 48 after initScale.
	 */
	private static int s_wTilt = 640;
	private static int s_hTilt = 96;
	/**
	 * This field is public and is halved along with the sizes, so it is 16 or 8; it offsets the
	 * level and score icons below the name.
	 */
	public static int s_yspad = 16;
	private static boolean sw;

	// Halves the layout sizes once when the flag is set
	private static void initScale()
	{
		if (!sw)
		{
			sw = true;
			if (ServiceConfig.pendingSync)
			{
				s_wTilt /= 2;
				s_hTilt /= 2;
				s_yspad /= 2;
			}
		}
	}
	protected String recipientName;
	protected int unitIndex;
	protected int cardId;

	public PostcardItem(int i, int yOffset, String txt, int score, int attr, int itm, int mode)
	{
		super(0, yOffset);
		initScale();
		setWidth(s_wTilt);
		setHeight(s_hTilt);
		int level = CurrencyTracker.getLevelForXp(score);
		cardId = attr;
		recipientName = txt;
		unitIndex = itm;
		Panel slotBg = new Panel(1, 0, 0, s_wTilt, s_hTilt);
		if (mode == 0)
		{
			slotBg.addChild(new Panel(1, 0, 0, s_wTilt, s_hTilt));
		}
		// The name is cut to two thirds of the row, which is 426 px at full scale or 213 when
		// halved.
		String displayName = TextDraw.truncate(txt, s_wTilt * 2 / 3, 1);
		TextButton nameText = new TextButton(10, 10, s_wTilt * 2 / 3, 17, 0, displayName, 1);
		nameText.shadow = false;
		slotBg.addChild(nameText);
		TextDraw.addIconCountToElement(slotBg, 10, s_yspad + 17, 4711, level);
		// The score icon starts at two tenths of the width, which is x 128 at full scale.
		TextDraw.addIconCountToElement(slotBg, s_wTilt * 2 / 10, s_yspad + 17, 4707, score);
		if (mode != 0)
		{
			TowerSprite backBtn = new TowerSprite(false, 4675, -1, 4675, -1,
					(int) (s_wTilt * 0.9F), s_hTilt / 2);
			backBtn.setColor(1, 1);
			slotBg.addChild(backBtn);
		}
		addChild(slotBg);
	}

	@Override
	public final int update()
	{
		int selection = super.update();
		if (selection == 1)
		{
			// level, score and dateLimit hold the crown, ruby and sapphire costs respectively.
			int level = ServiceConfig.dataSet.messageTable[unitIndex].crownCost;
			int score = ServiceConfig.dataSet.messageTable[unitIndex].rubyCost;
			int dateLimit = ServiceConfig.dataSet.messageTable[unitIndex].sapphireCost;
			if (dateLimit > ServiceConfig.dataSet.currentSapphires)
			{
				ScreenManager.peek().showDialog(new Dialog(null, StringTable
						.getString(0x37000b), 0x1235, 105, -1, -1));
			} else if (score > ServiceConfig.dataSet.currentRubies)
			{
				ScreenManager.peek().showDialog(new Dialog(null, StringTable
						.getString(0x37000a), 0x1235, 105, -1, -1));
			} else if (level > ServiceConfig.dataSet.currentCrowns)
			{
				ScreenManager.peek().showDialog(new Dialog(null, StringTable
						.getString(0x370009), 0x1235, 106, -1, -1));
			} else
			{
				Dialog dialog = new Dialog("", StringTable
						.getString(0x3a0007)
						+ recipientName + " ?", 0x1246, 104, 0x1245, 3);
				// PostcardSendScene.onChoice reads this back with dialog.getChoice() on choice 104
				// and passes it to sendPostcard as the user id; the player's own row carries -1.
				dialog.setChoice(cardId);
				ScreenManager.peek().showDialog(dialog);
				MusicPlayer.switchTrack(43, 0, true, true);
				MusicPlayer.setChannelParam(0, 3);
				MusicPlayer.stopAll();
			}
		}
		return selection;
	}
}
