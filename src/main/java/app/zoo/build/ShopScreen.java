/*
 * Offers to finish a building item at once, for a price computed from its remaining build time,
 * and sends the finish request when the player accepts. The constructor computes the price and
 * lays out three stacked labels, an icon and three wall sprites. It then stores itself in the
 * static instance field. handleInput closes the screen on code 99, on key 4 or after a purchase,
 * and passes each code to onChoice. onChoice handles the purchase (10) and the follow-up (101) to
 * the dialog shown when the price exceeds currentRubies.
 */
package app.zoo.build;

import app.currency.tracking.CurrencyTracker;
import app.currency.tracking.MusicPlayer;
import app.currency.tracking.ServiceConfig;
import app.input.KeyInput;
import app.render.TextLayout;
import app.render.TextureManager;
import app.ui.screen.Dialog;
import app.ui.screen.Screen;
import app.ui.screen.ScreenManager;
import app.ui.widget.Icon;
import app.ui.widget.TextButton;
import app.ui.widget.TowerSprite;
import app.util.StringTable;
import app.zoo.building.Config;
import app.zoo.building.DrawItem;

public final class ShopScreen extends Screen
{	
	private static ShopScreen instance;

	private boolean ready;
	private boolean refreshNeeded;	
	private DrawItem player;
	private int gold;
	
	public ShopScreen(DrawItem player)
	{
		this.ready = false;
		this.refreshNeeded = false;
		
		this.player = player;
		
		MusicPlayer.switchTrack(12, 0, true, true);
		MusicPlayer.stopAll();
		
		// The price comes from the item's remaining time and the template's itemsBuildTime. It is
		// shown in the second label and recomputed on purchase.
		gold = CurrencyTracker.computeDailyReward((int) player.getRemainingTime(), Config.zooTemplate.settings.itemsBuildTime);
		
		initLayout();
		endTransition(false);
		
		String te = StringTable.getString(3604482);
		String co = "" + gold;
		String ho = StringTable.getString(3604483);
		
		int tw = TextLayout.measureWidth(te, 1);
		int hw = TextLayout.measureWidth(ho, 1);
		
		// Rows fall at h, 2h and 3h with h = contentHeight / 5, e.g. 60, 120 and 180 for a height
		// of 300.
		int tx = (contentWidth / 2) - (tw / 2);
		
		int h = contentHeight / 5;
		int v = 0;
		
		int w = (contentWidth * 80) / 100;
		int x = (contentWidth * 10) / 100;
		
		addLabel(tx, h + v, w, 23, 0, -1, te);
		v += h;
		addLabel((contentWidth / 2) - 12, h + v, w, 23, 0, 4602, co);
		v += h;
		// Centres the third label but clamps its x to at least 10% of the width, so long text
		// starts no further left than that margin.
		addLabel(Math.max(x, (contentWidth/2) - (hw/2)), h+v, w, (1<<16), 0, -1, ho);
		
		// Placed past the content's right edge: a width of 320 gives x 340.
		int imgX = (contentWidth) + (contentWidth / 16);
		addElement(new Icon(4857, imgX, contentHeight / 2, false));
		
		TowerSprite vwall = new TowerSprite(false, 4662, contentWidth, 0);
		TowerSprite hwall = new TowerSprite(false, 4677, 0, contentHeight);
		TowerSprite twall = new TowerSprite(false, 4678, contentWidth, contentHeight);
		vwall.setColor(1, 99);
		hwall.setColor(1, 99);
		twall.setStateColor(1, 10, 1320);
		addElement(twall);
		addElement(hwall);		
		addElement(vwall);		
		
		ready = true;
		refreshNeeded = false;
		instance = this;
	}
	
	/**
	 * When an icon is given, it is drawn at (cx, cy) and the text is shifted by that texture's
	 * offsets. An icon of -1 means text only.
	 */
	private void addLabel(int cx, int cy, int w, int h, int halign, int icon, String text)
	{
		int xOffset, yOffset;
		
		if(icon != -1)
		{
			addElement(new Icon(icon, cx, cy));
			xOffset = TextureManager.getOffsetX(icon);
			yOffset = TextureManager.getOffsetY(icon);
		}
		else
		{
			xOffset = yOffset = 0;
		}
		
		TextButton l = new TextButton(cx + xOffset, cy + yOffset, w, h, 0, text, 1);
		l.shadow = false;
		l.multiline = false;
		addElement(l);
	}
	
	@Override
	public final int handleInput()
	{
		int code = super.handleInput();
		
		// A purchase sets refreshNeeded, so the screen closes on the next input pass.
		if(code == 99 || refreshNeeded || KeyInput.isKeyReleased(4))
			ScreenManager.pop();
		
		// Runs even after a pop above, so the code is still handled.
		onChoice(code);		
		return code;
	}
	
	@Override
	protected final void onChoice(final int mode)
	{
		switch(mode)
		{
			case 10:
			{
				int reward;
				// Buying is allowed only while gold is at most ServiceConfig.dataSet.currentRubies.
				// Otherwise a dialog carrying code 101 is shown.
				if(gold <= ServiceConfig.dataSet.currentRubies)
				{					
					// Recomputed at purchase time, since the remaining time may have dropped after
					// the screen opened. This value is sent and kept in gold.
					reward = CurrencyTracker.computeDailyReward((int) player.getRemainingTime(), Config.zooTemplate.settings.itemsBuildTime);
					gold = reward;
					
					// Queues the finish request with the session id, item type, slot and price,
					// then marks the item as skipped locally.
					CurrencyTracker.enqueue(ServiceConfig.zooService.finishItem(ServiceConfig.dataSet.sessionId, (short) player.getType(), (short) player.getSpec().slotId, reward));
					Config.skipBuildingItem(player);
					refreshNeeded = true;
				}
				else
				{
					ScreenManager.peek().showDialog(new Dialog(null, StringTable.getString(3604490), 4661, 101, -1, -1));
				}
				break;
			}
			case 101:
			{
				if(!ServiceConfig.loggedIn)
				{
					// Fully qualified because it names a different ShopScreen class from this one.
					ScreenManager.push(new app.ui.screen2.ShopScreen());
				}
				else
				{
					ScreenManager.pop();
				}
				break;
			}
		}
	}
}
