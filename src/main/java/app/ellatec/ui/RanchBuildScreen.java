/*
 * Drives the ranch construction step in one of two modes, fixed when the screen is built. While
 * buildEndTime is still ahead of play time, it offers to skip the wait for a sapphire price from
 * CurrencyTracker. Once that time has passed, it shows the resource and duration cost of the next
 * level and lets the player finish. The constructor stores the mode and the costs in static fields
 * that onStep reads when the confirm button sends 10. Both successful paths empty the whole scene
 * stack, and shortfalls raise dialogs whose answers may open the shop.
 */
package app.ellatec.ui;

import app.animation.SpritePlayer;
import app.economy.CurrencyTracker;
import app.economy.MusicPlayer;
import app.economy.ServiceConfig;
import app.farm.ranch.GameState;
import app.font.Effects;
import app.font.FontTable;
import app.geometry2.Point2D;
import c.a.a.a.d.KeyInput;
import app.mathutil.StringTable;
import app.ui.Dialog;
import app.ui.Screen2;
import app.ui.SceneManager;
import app.ui.graphics.HudText;
import app.ui.hotel.ShopScreen;
import app.ui.widget3.SpriteButton;
import app.ui.widget3.StateButton;
import app.ui.widget3.TargetMarker;
import app.ui.widget3.TextButton;

public final class RanchBuildScreen extends Screen2 {
	/**
	 * Static, so it reflects the most recently built instance; onStep chooses between finishing
	 * and skipping from this flag rather than re-reading the clock.
	 */
	private static boolean isConstructed; // true once the build time has run out
	/**
	 * These three hold the costs of level+1 and are filled only in the constructed mode; onStep
	 * reads them only when isConstructed is true.
	 */
	private static int foodCost;
	private static int waterCost;
	private static int powerCost;
	
	public RanchBuildScreen() { 
		// Seconds remaining; zero or negative means the build is due.
		int timeLeft = (int)(GameState.ranch.state.buildEndTime-CurrencyTracker.playTimeSeconds());
		isConstructed = timeLeft <= 0;			// are we "ready" for finalization?
		
		initTitledPanel(StringTable.getString(3080192));
			
		MusicPlayer.switchTrack(9, 0, true,true);	
		MusicPlayer.rewind();
		
		int w = screenWidth;
		int h = screenHeight;
		
		if (isConstructed) {
			int y = (int)(h * .63f);
			TextButton text = new TextButton(0, y, w, h-y,	0,StringTable.getString(3080193), 1);
			text.shadow = true;
			text.centered = false;
			addElement(text);
		} else {
			// The price for the remaining time at the configured rate; it is only displayed here,
			// because onStep recomputes it when the player confirms.
			int sapphires = CurrencyTracker.sapphiresForMinutes(timeLeft, GameState.config.timing.rate);
			String topLabel = StringTable.getString(3604482);
			String middle = "" + sapphires;
			String bottom = StringTable.getString(3604483);

			int labelYes = (w / 2)- (FontTable.measureText(topLabel, 1) / 2) ;
			int labelMiddle = (w / 2) - 24;
			// Starts the label at its centring position but never closer to the edge than 10% of
			// the width; with w=800 and a 700-wide label the centred x would be 50, so 80 is used.
			int labelNo = Math.max( ((w * 10)/100), (w/2) - (FontTable.measureText(bottom, 1) / 2));
			
			int p1 = (h / 5); 
			// All three label boxes are 80% of the screen wide; only the middle one gets an icon.
			int sw = (w * 80) / 100;

			addButton(labelYes,    	1*p1, sw, 46, 0, -1, topLabel);
			addButton(labelMiddle, 	2*p1, sw, 46, 0, 4602, middle);
			addButton(labelNo,    	3*p1, sw, 65536, 0, -1, bottom);
		}
		
		int w2 = w / 2;
		int h2 = h;

		StateButton left =  new StateButton(false, 4662, screenWidth, 0);
		StateButton cancel =	new StateButton(false,4677,  w2 -123, (int)((screenHeight * 7)/8));
		StateButton checker =	new StateButton(false,4678, w2 +123, (int)((screenHeight * 7) / 8));		
		
		left.setCommand(1,99);	
		cancel.setCommand(1,99);	
		// 99 from left and cancel is popped in onStep; 10 enters either the finish path or the
		// skip path.
		checker.setCommand(1,10);		
		
		Point2D pt = new Point2D((int)(.45f * screenWidth), (int)(h*.40f));
	
		addElement(checker);			
		addElement(cancel);			
		addElement(left);	
		
		if (isConstructed) {
			addElement(new TargetMarker(new SpritePlayer((short) 16513), pt.x, pt.y, false));
						
			// Costs are for the next level, so levelCosts must hold an entry at state.level+1.
			int level = GameState.ranch.state.level + 1;
			foodCost = GameState.config.levelCosts[level].food;
			waterCost = GameState.config.levelCosts[level].water;
			powerCost = GameState.config.levelCosts[level].power;
			int gemCost = GameState.config.levelCosts[level].duration;

			int cx = (int)(.65f * screenWidth);
			int cy = (int)(.20f * screenHeight);			
			
			// Each nonzero cost takes a row 15% of the screen height lower, and zero costs are
			// skipped so no gap is left; the duration is always drawn last, in the next free row.
			if (foodCost > 0) {
				HudText.drawText(panel, cx,cy, 4603,""+foodCost);
				cy += (int)(.15f * screenHeight);
			}
			if (waterCost > 0) {
				HudText.drawText(panel, cx,cy, 4602,""+waterCost);
				cy += (int)(.15f * screenHeight);
			}			
			if (powerCost > 0) {
				HudText.drawText(panel, cx,cy, 4601,""+powerCost);
				cy += (int)(.15f * screenHeight);
			}
			HudText.drawStatus(panel, cx, cy, 4606, gemCost);
		}
		
	}	
	
	private void addButton(int x, int y, int width, int height, int style, int cost, String text) {
		int dx = 0;
		int dy = 0;
		// -1 means text only; any other value is drawn as a sprite at (x, y), and the text is
		// shifted by that sprite's offsets.
		if (cost != -1) {
			addElement(new SpriteButton(cost, x, y));
			dx = Effects.offsetX(cost);
			dy = Effects.offsetY(cost);
		}
		TextButton button =	new TextButton(x+dx,y+dy,width, height,	0,text, 1);
		button.shadow = false;
		button.centered = false;
		addElement(button);		
	}
		
	@Override
	protected final void onStep(int event) {
		switch (event) {
			case 10:	// payment "yes!"
					if (isConstructed) {
						// All three balances must cover the stored costs before
						// GameState.completeBuild runs and the stack is emptied.
						if (foodCost <= ServiceConfig.serviceTable.food && waterCost <= ServiceConfig.serviceTable.water && powerCost <= ServiceConfig.serviceTable.power) {
							GameState.completeBuild();
							while (!SceneManager.isEmpty()) { SceneManager.pop(); }	
						} else {
							// Only the first shortfall is shown, checked in the order food, water,
							// power; the food dialog answers 100 and the others answer 101.
							if (foodCost > ServiceConfig.serviceTable.food) {
								SceneManager.peek().showDialog( new Dialog(null, StringTable.getString(3604489), 4661, 100, -1, -1));
							} else  {
								if (waterCost > ServiceConfig.serviceTable.water) {
									SceneManager.peek().showDialog( new Dialog(null, StringTable.getString(3604490), 4661, 101, -1, -1));
								} else {
									SceneManager.peek().showDialog( new Dialog(null, StringTable.getString(3604491), 4661, 101, -1, -1));
								}
							}
						}
						
					} else {	// player wants to Skip Countdown early
						// Recomputed here so the price matches the moment of confirming, which can
						// be lower than the figure shown when the screen opened.
						int timeLeft = (int)(GameState.ranch.state.buildEndTime - CurrencyTracker.playTimeSeconds());
						int sappRequired =  CurrencyTracker.sapphiresForMinutes(timeLeft, GameState.config.timing.rate);
						// The sapphire price is compared with serviceTable.water and recorded in
						// recordAction's second argument.
						if (sappRequired <= ServiceConfig.serviceTable.water) {
							CurrencyTracker.submitUrgentRequest(ServiceConfig.ellaTecService.skipRequest(ServiceConfig.serviceTable.ranchKey));
							
							GameState.recordAction(0, sappRequired, 0, "Skip ellaTec lot construction time");
							// Zeroed after the skip request, so a later RanchBuildScreen finds
							// timeLeft at or below zero and opens in the finish mode.
							GameState.ranch.state.buildEndTime = 0;
							GameState.finishBuild();
							while (!SceneManager.isEmpty()) { SceneManager.pop(); }							
						} else {
							SceneManager.peek().showDialog( new Dialog(null, StringTable.getString(3604490), 4661, 101, -1, -1));
						}
					}
				break;
			case 99:	// no-payment exit
				SceneManager.pop();						
				break;
			case 100:
			case 101:
				if (!ServiceConfig.guest) { SceneManager.push(new ShopScreen());} else { SceneManager.pop(); }
				break;			
		}
	}	
	
	@Override
	public final int pollResult() {
		int result  = super.pollResult();
		// Excludes 99 because onStep already pops for it; without this check, key 4 on the same
		// frame as cancel would pop twice.
		if (result != 99 && KeyInput.isReleased(4)) {
			SceneManager.pop();
		}
		
		onStep(result);	
		
		return result;
	}	
}
