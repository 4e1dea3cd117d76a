/*
 * Lists the items a member of the given type can pick, as a scrolling three-column grid of
 * IconButtons, with a live preview of that type's animated model in the right third of the screen.
 * Frames 1 to 6 of FrameAnimator are always offered; a higher frame is left out when another
 * flagged stage member already uses it as progressB. markDirty sets a static flag that the next
 * handleInput uses to reload the preview frames and clear the type's ViewRegistry view. Ids 100
 * and 101 either pop the screen or open a StoreScreen, depending on ServerConfig.vibrationOn.
 */
package app.bridalix.screen2;

import app.core.state.MusicSequencer;
import app.core.state.ServerConfig;
import ItemList.ObjectList;
import app.evtanex.StringTable;
import app.game.soap.AccountMember;
import app.game.soap.ProgressData;
import app.game.tray.ViewRegistry;
import app.geom2.Vector2i;
import app.input3.KeyState;
import app.media.Sprite;
import app.bridalix.game.FrameAnimator;
import app.bridalix.game.BridalixGame;
import app.screen.Screen;
import app.screen.ScreenManager;
import app.ui.screen4.IconButton;
import app.ui.screen4.StoreScreen;
import app.ui.widget2.AlignedTile;
import app.ui.widget2.AnimatedCard;
import app.ui.widget2.ImageButton;
import app.ui.widget2.ModelWidget;
import app.ui.widget2.ScrollBar;

public final class InventoryScreen extends Screen
{
	private static IconButton[] tiles;
	
	/**
	 * Static, so a markDirty call reaches whichever InventoryScreen next handles input; the
	 * constructor clears it, which drops any request made before the screen existed.
	 */
	private static boolean needsRefresh;
	
	public static int listOffset   = 110;
	public static int tileSize = 128;

	/**
	 * Only the first constructor call checks ServerConfig.tutorialDone, so listOffset and tileSize
	 * are halved at most once per process.
	 */
	private static boolean initialized6 = false;

	protected int itemType;
	
	ScrollBar tileGrid;
	FrameAnimator previewModel;
	ModelWidget previewView;
	
	/**
	 * Create item grid.
	 */
	public InventoryScreen(final int type)
	{
        if (!InventoryScreen.initialized6)
        {
        	InventoryScreen.initialized6 = true;
            if (ServerConfig.tutorialDone)
            {
            	InventoryScreen.listOffset /= 2;
            	InventoryScreen.tileSize /= 2;
            }
        }

        // Switches the track, then calls stopMusic, in that order; LevelSelectScreen and
        // ShopScreen do the same with their own track numbers.
        MusicSequencer.switchTrack(9, 0, true, true);
        MusicSequencer.stopMusic();
		initLayoutWithTitle(StringTable.getString(3145728));
		
		itemType = type;
		
		InventoryScreen.needsRefresh = false;

		final ImageButton shopButton = new ImageButton(4857, Screen.designWidth + (Screen.designWidth / 16), Screen.designHeight / 2, false);
		this.addElement(shopButton);

		
        ObjectList collectedItems = new ObjectList();

		
		/* for each member in stage */
        for (int m = 0; m < BridalixGame.stage.members.length; m++)
        {
        	// Skipped: members with a negative memberId, those whose memberId equals the screen's
        	// type, and those whose progress, looked up by accId, lacks flagA.
        	final AccountMember user = BridalixGame.stage.members[m];

            /* collect progress of other members whose flag is set */
            if (user.memberId >= 0 && 
            	user.memberId != type && 
            	BridalixGame.level.progress[user.accId].flagA)
            {
            	collectedItems.add(BridalixGame.level.progress[user.accId]);
            }

        }
        
        // collectedIds holds the progressB of each collected progress, the frames other members
        // already use.
        int[] collectedIds = new int[collectedItems.getSize()];
        for(int j = 0; j < collectedIds.length; j++) {
        	
            ProgressData id = ((ProgressData)collectedItems.get(j)); 
            collectedIds[j] = id.progressB;
            
        }
        
        
        ObjectList tileVec = new ObjectList();
        
        int lim6 = FrameAnimator.frameCount();
        
        // Frame 0 is never listed. Example: with frameCount 10 and collectedIds {8}, the grid gets
        // frames 1 to 7 and 9.
        for(int j = 1; j < lim6; j++) {
        	
        	if(j < 7) {
	        	tileVec.add(new IconButton(InventoryScreen.tileSize / 2,
		                InventoryScreen.tileSize / 2,
		                j,
		                type));
        	}
        	else {
        		
        		boolean flag = false;
        		
        		// Scans the whole array without stopping; any match, duplicates included, only
        		// sets flag.
        		for(int q = 0; q < collectedIds.length; q++) {
		        	if(collectedIds[q] == j) {
			        	flag = true;
		        	}
        		}
        		
        		if(!flag) {
        			tileVec.add(new IconButton(InventoryScreen.tileSize / 2,
        	                InventoryScreen.tileSize / 2,
        	                j,
        	                type));
        		}
        	}
        	
        	
        }
        
        
        tiles = new IconButton[tileVec.getSize()];
        for(int j = 0; j < tiles.length; j++) {
        	tiles[j] = (IconButton) tileVec.get(j);
        }
        
        
        
        // Each grid step is tileSize plus 5%: 128 gives (int) 134.4 = 134, or 67 after halving.
        int tilePlusPad = (int) ((float) InventoryScreen.tileSize * 1.05f);

        int pad = Screen.designWidth / 50;
        int tileScroll    = (int) ((float) pad * 3.5f);
        
        // The viewport is three steps plus one pad wide; the content length is tiles.length *
        // tileSize / 2, for example 9 tiles of 128 give 576.
        tileGrid = new ScrollBar(pad, tileScroll, tilePlusPad * 3 + pad, Screen.designHeight - (pad * 4), tiles.length * InventoryScreen.tileSize / 2, true);
        
        this.addElement(tileGrid);
        
        for(int j = 0; j < tiles.length; j++) {
        	
        	
        	
        	
        	// Tiles fill row by row, three per row: index 4 lands in column 1, row 1, at (pad +
        	// 134, pad + 134) with the default size.
        	int tileX = pad + j%3 * tilePlusPad;
        	int tileY = pad + j/3 * tilePlusPad;
        	
            final AlignedTile tile = new AlignedTile(1, tileX, tileY, InventoryScreen.tileSize, InventoryScreen.tileSize);
            tile.addChild(tiles[j]);
            tileGrid.addChild(tile);
        }
        
        
        
        // The preview panel starts at 66% of the width and spans the remaining third minus one
        // pad.
        AlignedTile modelTile = new AlignedTile((int)(Screen.designWidth*.66f), 
        		pad, 
        		(int)(Screen.designWidth*.33) -pad, 
        		Screen.designHeight - (pad * 2));
        previewModel = new FrameAnimator(new Vector2i(), FrameAnimator.STATE_IDLE, FrameAnimator.framesFor(type), true);
        
        Sprite previewSprite = previewModel.getMainSprite();
        // The model widget gets a third of the panel's width and 85% of its height.
        previewView = new ModelWidget(previewSprite, modelTile.getWidth()/3, (int) (modelTile.getHeight() * .85f));
		
        modelTile.addChild(previewView);
        this.addElement(modelTile);

		
		// add close button
		final AnimatedCard close = new AnimatedCard(false, 4662, Screen.designWidth, 0);
		close.setColor(1, 99);
		this.addElement(close);


	}
	

	/**
	 * Tag this inventory to be refreshed.
	 */
	public static void markDirty() {
		InventoryScreen.needsRefresh = true;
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
			MusicSequencer.returnToMain();
		}
		
		// Runs before onResult, even in the call that closed the screen; getMainSprite is read
		// only after applyFrames and advance(0), so previewView gets the sprite of the new frames.
		if(InventoryScreen.needsRefresh) {
			
			// reset model
			previewModel.applyFrames(FrameAnimator.framesFor(this.itemType));
			previewModel.advance(0);
			
			previewView.model = previewModel.getMainSprite();
			
			ViewRegistry.clearView(this.itemType);
			
			
			InventoryScreen.needsRefresh = false;
		}
		
		onResult(id);
		
		return id;
	}

	@Override
	protected final void onResult(final int id)
	{
		switch (id)
		{
            case 100:
            case 101:
            {
                // Both ids act the same: with ServerConfig.vibrationOn set this screen is popped,
                // otherwise a StoreScreen is pushed over it.
                if (ServerConfig.vibrationOn)
                {
                	ScreenManager.pop();
                }
                else
                {
                	ScreenManager.push(new StoreScreen());
                }
                break;
            }
	    }
	}
}
