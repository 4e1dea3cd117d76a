/*
 * Builds a grid cell that shows the icon chosen by its row and, when its card reports action 256,
 * opens an AccessoryScreen for that column and row. The cell size is shared by all cells and may
 * be halved once, on the first construction.
 */
package app.ui.screen4;

import app.core.state.ActionQueue;
import app.core.state.ServerConfig;
import app.bridalix.screen2.AccessoryScreen;
import app.screen.ScreenManager;
import app.ui.widget2.AnimatedCard;
import app.ui.widget2.Widget;

public final class IconButton extends Widget
{
	private int row;
	private int column;

	private static int cellWidth = 128;
	private static int cellHeight = cellWidth;

	public IconButton(int x, int y, int row, int column)
	{
		super(x, y);

		// The scaled flag is static, so the halving runs at most once per class load; if the
		// tutorial is done, 128 becomes 64 and stays 64 for every later cell.
		if (!scaled)
		{
			scaled = true;
			if (ServerConfig.tutorialDone)
			{
				cellWidth /= 2;
				cellHeight /= 2;
			}
		}

		initialized = false;

		this.row = row;
		this.column = column;

		// iconIds is indexed by row, so row must be 0..11 or this throws.
		AnimatedCard card = new AnimatedCard(false, 466, -1, iconIds[row], -1, 0, 0);
		card.setColor(1, 256);
		addChild(card);
	}

	@Override
	public final int update()
	{
		int action = super.update();

		switch (action)
		{
		// 256 matches the value given to the card's setColor above.
		case 256:
		{
			ActionQueue.registerDefault(1332);
			ScreenManager.push(new AccessoryScreen(column, row));

			break;
		}
		}

		return action;
	}

	private static int[] iconIds = new int[]{0, 7986, 7987, 7991, 7989, 7988, 7990, 7995, 7994, 7992, 7996, 7993};
	private static boolean initialized;
	private static boolean scaled = false;
}
