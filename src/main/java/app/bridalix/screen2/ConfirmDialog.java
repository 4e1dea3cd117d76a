/*
 * Builds a confirmation screen for one progress type: a tile view of the item near the top, a
 * bordered prompt band at 65% of the height, and Cancel and Equip cards near the bottom.
 * handleInput pops the screen on id 99 or key 4, then passes every id to onResult, where id 10
 * buys through AccessoryScreen.
 */
package app.bridalix.screen2;

import app.core.state.ServerConfig;
import app.evtanex.StringTable;
import app.game.soap.ProgressData;
import app.input3.KeyState;
import app.bridalix.game.BridalixGame;
import app.screen.Screen;
import app.screen.ScreenManager;
import app.ui.screen4.TileView;
import app.ui.widget2.AnimatedCard;
import app.ui.widget2.LabelButton;

public final class ConfirmDialog extends Screen
{
	
    public static int   dialogWidth   = 110;
    
    /**
     * Static guard, so only the first dialog built checks ServerConfig.tutorialDone; dialogWidth
     * is halved at most once, and a later change of that flag has no effect.
     */
    private static boolean initialized7 = false;
    
	/**
	 * Create the confirmation dialog.
	 */
	public ConfirmDialog(final int type)
	{

		
		initLayoutWithTitle(StringTable.getString(3145728));

        if (!ConfirmDialog.initialized7)
        {
        	ConfirmDialog.initialized7 = true;
            if (ServerConfig.tutorialDone)
            {
            	ConfirmDialog.dialogWidth /= 2;
            }
        }
		
		
		ProgressData progress = BridalixGame.level.progress[type];

		int pp = progress.progressB;
		// progressB indexes AccessoryScreen.itemWidths, so it must be a valid index there; the
		// width is used only to centre the tile.
		int px = AccessoryScreen.itemWidths[pp];
		
		int vx = Screen.designWidth/2;

		// The two cards sit 123 units either side of the horizontal centre, at 7/8 of the design
		// height.
		AnimatedCard btnCancel = new AnimatedCard(false, 4677, vx-123, Screen.designHeight * 7 / 8);
		AnimatedCard btnEquip = new AnimatedCard(false, 4678, vx+123, Screen.designHeight * 7 / 8);

		// Cancel gets id 99 like the close card, so handleInput closes the dialog for either.
		btnCancel.setColor(1, 99);
		btnEquip.setStyle(1, 10, 1320);
				
		this.addElement(btnEquip);
		this.addElement(btnCancel);

        int left;
        int top;

        /* calculate position of model in viewport */
        left = (Screen.designWidth - px) / 2;
        top  = Screen.designHeight / 5;

		// left centres the tile: with a design width of 800 and an item width of 200 it is (800 -
		// 200) / 2 = 300, while top is one fifth of the height.
		this.addElement(new TileView(left, top, type, true)); 
		
		
		LabelButton text2 = new LabelButton(0, (int) ((float) Screen.designHeight * 0.65f),
				Screen.designWidth, (int) ((float) Screen.designHeight * 0.10f),
				0, StringTable.getString(3145729), 1);
		text2.bordered = true;
		text2.filled = true;	
		this.addElement(text2);
		
		
		// add close button
		final AnimatedCard close = new AnimatedCard(false, 4662, Screen.designWidth, 0);
		close.setColor(1, 99);
		this.addElement(close);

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
			/* close this screen */
			ScreenManager.pop();
		}

		// Runs even right after a pop; onResult reacts only to id 10.
		onResult(id);
		return id;
	}

	@Override
	protected final void onResult(final int id)
	{
		switch (id)
		{
            case 10:
            {
            	AccessoryScreen.buyAccessory();
                break;
            }
	    }
	}
}
