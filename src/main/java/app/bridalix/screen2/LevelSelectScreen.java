/*
 * Shows a 50-row ranking list in a scroll area, highlights the row that matches the given power,
 * scrolls that row near the middle, and sets four music volume slots before stopping playback. The
 * highlighted row shows override where the other rows show their own index. Closing switches to
 * track 20, stops music, then pops the screen.
 */
package app.bridalix.screen2;

import app.core.state.ActionQueue;
import app.core.state.MusicSequencer;
import app.evtanex.StringTable;
import app.input3.KeyState;
import app.bridalix.game.BridalixGame;
import app.screen.Screen;
import app.screen.ScreenManager;
import app.ui.screen4.LevelEntryView;
import app.ui.screen4.StatPanel;
import app.ui.widget2.AnimatedCard;
import app.ui.widget2.ScrollBar;

public final class LevelSelectScreen extends Screen
{
	ScrollBar rankGrid;
	
    /**
     * Create a level-select screen.
     */
	public LevelSelectScreen(final int override, final int power, final boolean available, final boolean started)
	{
		initLayoutWithTitle(StringTable.getString(4915200));

        /* add close button */
        final AnimatedCard close = new AnimatedCard(false, 4662, Screen.designWidth, 0);
        close.setColor(1, 99);
        this.addElement(close);

        final int listWidth  = Screen.designWidth;
        final int listHeight = Screen.designHeight - (int) ((float) Screen.designHeight * 3.5f / 20.0f);
        final int listX      = Screen.designWidth / 50;
        final int listY      = Screen.designHeight * 3 / 20;

        rankGrid = new ScrollBar(listX, listY, StatPanel.getWidth6(), listHeight, LevelEntryView.getHeight6() * 50, true);
        this.addElement(rankGrid);
	        
	    var stageIndex = computeStageIndex(power);
	    
		// A stage index of 0, the top row, also registers default action 1336.
		if(stageIndex == 0) {
			ActionQueue.registerDefault(1336);
		}
		
		int lim = 50;
		
		for (int j = 0; j < lim; j++)
		{
			boolean highlight = false;
			if(stageIndex == j) {
				highlight = true;
			}
			
			// Only the highlighted row receives override as its value; every row still gets its
			// 1-based rank j + 1.
			int vindex = highlight ? override : j ;
            final StatPanel entry = new StatPanel(0, j * StatPanel.getHeight5(), vindex, j+1, power, available, started, highlight);
            rankGrid.addChild(entry);
		}
		
		
		// Centres the highlighted row: with row height 100, listHeight 800 and index 39 the offset
		// is 3900 - 400 + 100 = 3600.
		int ox = stageIndex * LevelEntryView.getHeight6() - (listHeight / 2) + LevelEntryView.getHeight6();
		rankGrid.scroller.setOffset(ox);
        LevelSelectScreen.inProgress = false;
        
        // imax counts stage members with memberId >= 0 whose progress has flagA, the same filter
        // as InventoryScreen without the own-type check.
        int imax = 0;
        for (int gg = 0; gg < BridalixGame.stage.members.length; gg++)
        {
            if (BridalixGame.stage.members[gg].memberId >= 0 && BridalixGame.level.progress[BridalixGame.stage.members[gg].accId].flagA)
            {
            	imax++;
            }
        }
        
        
        
        
        
        
        MusicSequencer.switchTrack(18, 0, true, true);
        MusicSequencer.setCurrentVolume(0, imax);
        MusicSequencer.setCurrentVolume(1, BridalixGame.getClearedCount());
        // Slot 2 gets the stage index as a 1-based number.
        MusicSequencer.setCurrentVolume(2, stageIndex+1);
        MusicSequencer.setCurrentVolume(3, override);
        MusicSequencer.stopMusic();

        
        
	}
	

    /**
     * Power 0 gives 50 - 1 = 49 and power 120 gives 50 - 11 = 39; each further 12 of power moves
     * one row up, and 588 or more clamps to 0. Any negative power gives 50 or more, which matches
     * no row, so nothing is highlighted.
     */
    public static int computeStageIndex(int a) {
    	
		int index = Math.max(0, 50 - ((a + 12) / 12));
    	return index;
	
    }
    
    /**
     * Handle input.
     */
    @Override
    public final int handleInput()
    {
        final int id = super.handleInput();

        /* if close button or android back button pressed */
        if (id == 99 || KeyState.wasJustReleased(4))
        {
            MusicSequencer.switchTrack(20, 0, true, true);
            MusicSequencer.stopMusic();

            /* close this screen */
            ScreenManager.pop();
        }

        onResult(id);
        return id;
    }

    private static boolean inProgress;
    
}
