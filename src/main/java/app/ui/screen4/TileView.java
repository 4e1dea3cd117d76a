/*
 * Builds one selectable tile for an unlock entry of the current level. Its group and index pick
 * the icon, and AccessoryScreen's size tables set the tile size. Three flags are computed:
 * duplicate (some member holds an unlock with the same group and index), hasBadge (the unlock's
 * progressG exceeds a level derived from the stage time limit) and equipped (a member holds this
 * exact unlock). They decide which overlays and price labels are drawn, and update calls
 * AccessoryScreen.equipItem on action 256 unless the tile is badged. width4 and height4 are static
 * and are recomputed by each construction.
 */
package app.ui.screen4;

import app.core.state.CurrencyLedger;
import app.game.render.util.TextDrawer;
import app.game.soap.AccountMember;
import app.game.soap.FeatureUnlock;
import app.graphics.Effects;
import app.media.Sprite;
import app.bridalix.game.BridalixGame;
import app.bridalix.screen2.AccessoryScreen;
import app.ui.widget2.AlignedTile;
import app.ui.widget2.ImageButton;
import app.ui.widget2.ModelWidget;
import app.ui.widget2.SimpleButton;
import app.ui.widget2.Widget;

public final class TileView extends Widget
{
	private static boolean flag = false;
	private static int width4;
	private static int height4;
	private static boolean selected;

	private int kind;
	private int group;
	private int index;
	private boolean duplicate;
	private boolean hasBadge;
	private boolean compact;

	private static int[][] iconTable = new int[][]{new int[0], /*0*/
	{7560, 7561, 7562, 7563, 7564, 7565, 7566, 7567, 7568, 7573, 7577, 7578, 7579, 7574, 7575, 7569, 7580, 7570, 7581, 7582, 7583, 7571, 7572, 7584, 7576}, /*1*/
	{7585, 7588, 7589, 7590, 7591, 7600, 7601, 7602, 7603, 7624, 7645, 7646, 7647, 7611, 7612, 7613, 7614, 7627, 7654, 7655, 7656, 7630, 7631, 7639, 7640}, /*2*/
	{7664, 7660, 7661, 7662, 7663, 7665, 7666, 7672, 7673, 7667, 7674, 7675, 7676, 7668, 7677, 7678, 7679, 7669, 7680, 7681, 7682, 7670, 7683, 7684, 7671}, /*3*/
	{7687, 7694, 7695, 7696, 7697, 7722, 7723, 7724, 7725, 7705, 7706, 7707, 7704, 7716, 7717, 7749, 7750, 7746, 7755, 7756, 7757, 7734, 7735, 7736, 7737}, /*4*/
	{7764, 7765, 7780, 7781, 7782, 7777, 7774, 7775, 7776, 7771, 7772, 7773, 7770, 7778, 7779, 7784, 7785, 7783, 7786, 7787, 7788, 7766, 7768, 7769, 7767}, /*5*/
	{7789, 7790, 7791, 7792, 7793, 7795, 7801, 7802, 7803, 7794, 7804, 7805, 7806, 7796, 7797, 7807, 7808, 7798, 7809, 7810, 7811, 7799, 7812, 7813, 7800}, /*6*/
	{7435, 7436, 7442, 7443, 7444, 7437, 7445, 7446, 7447, 7438, 7448, 7449, 7450, 7439, 7451, 7452, 7453, 7440, 7454, 7455, 7456, 7441, 7457, 7458, 7459}, /*7*/
	{7460, 7462, 7467, 7468, 7469, 7463, 7470, 7471, 7472, 7464, 7473, 7474, 7475, 7461, 7476, 7477, 7478, 7465, 7479, 7480, 7481, 7466, 7482, 7483, 7484}, /*8*/
	{7485, 7486, 7502, 7503, 7504, 7487, 7505, 7506, 7507, 7488, 7508, 7509, 7492, 7489, 7493, 7494, 7495, 7490, 7496, 7497, 7498, 7491, 7499, 7500, 7501}, /*9*/
	{7510, 7511, 7517, 7518, 7519, 7512, 7520, 7521, 7522, 7513, 7523, 7524, 7525, 7514, 7526, 7527, 7528, 7515, 7529, 7530, 7531, 7516, 7532, 7533, 7534}, /*10*/
	{7535, 7536, 7542, 7543, 7544, 7537, 7545, 7546, 7547, 7538, 7548, 7549, 7550, 7539, 7551, 7552, 7553, 7540, 7554, 7555, 7556, 7541, 7557, 7558, 7559}/*11*/
	};

	public TileView(int x, int y, int kind, boolean compact)
	{
		super(x, y);

		// kind indexes level.unlocks; progressB selects the size entry and the iconTable row, and
		// progressC selects the icon within that row.
		FeatureUnlock unlock = BridalixGame.level.unlocks[kind];
		{
			int typeIdx = unlock.progressB;
			width4 = AccessoryScreen.itemWidths[typeIdx];
			height4 = AccessoryScreen.itemHeights[typeIdx];
		}
		this.compact = compact;

		// The tile is 1.5 times as wide and 1.25 times as high as the item, e.g. a 100x80 item
		// gives a 150x100 tile.
		setWidth((int)(width4 * 1.5f));
		setHeight((int)(height4 * 1.25f));

		this.kind = kind;
		selected = false;
		group = BridalixGame.level.unlocks[kind].progressB;
		index = BridalixGame.level.unlocks[kind].progressC;
		{
			// Check if already selected.
			boolean sel = false;
			for (int i = 0; i < BridalixGame.stage.members.length; ++i)
			{
				AccountMember member = BridalixGame.stage.members[i];
				// Only members with a negative memberId count; their accId names the unlock they
				// hold.
				if (member.memberId < 0)
				{
					FeatureUnlock chk = BridalixGame.level.unlocks[member.accId];
					if (chk.progressB == group && chk.progressC == index)
					{
						sel = true;
						break;
					}
				}
			}
			duplicate = sel;
		}
		// The badge condition compares progressG with the level CurrencyLedger derives from the
		// stage's timeLimit.
		if (unlock.progressG > CurrencyLedger.getLevelForTime((BridalixGame.stage.timeLimit)))
		{
			hasBadge = true;
		}
		else
		{
			hasBadge = false;
		}

		AlignedTile at = new AlignedTile(1, 0, 0, width4, height4);
		SimpleButton sb = new SimpleButton(0, 0, width4, height4);
		// The 256 set here is the action update reacts to; compact tiles leave this button out.
		sb.setColor(1, 256);
		if (!compact)
		{
			at.addChild(sb);
		}

		// The icon is centered in the item box: half the box size plus the icon's offset, minus
		// half the icon's size.
		ImageButton ib = new ImageButton(iconTable[group][index], width4 / 2 + Effects.getIconOffsetX(iconTable[group][index]) - Effects.getIconWidth(iconTable[group][index]) / 2, height4 / 2 + Effects.getIconOffsetY(iconTable[group][index]) - Effects.getIconHeight(iconTable[group][index]) / 2, false);
		at.addChild(ib);

		if (unlock.flagB)
		{
			ModelWidget mw = new ModelWidget(new Sprite((short) 14568), width4, height4, false);
			at.addChild(mw);
		}

		if (hasBadge)
		{
			at.addChild(new AlignedTile(1, 0, 0, width4, height4));
			int num = 4642;
			// The badge number is drawn 57 and 56 pixels in from the bottom-right corner of the
			// item box.
			int x0 = width4 - 57;
			int y0 = height4 - 56;
			TextDrawer.drawNumberLabelAt(at, x0, y0, num, unlock.progressG);
		}

		boolean equipped = false;
		for (int i = 0; i < BridalixGame.stage.members.length; ++i)
		{
			// Unlike duplicate, this matches the unlock entry itself by kind, not by group and
			// index.
			if (BridalixGame.stage.members[i].accId == this.kind && BridalixGame.stage.members[i].memberId < 0)
			{
				equipped = true;
			}
		}
		FeatureUnlock check = BridalixGame.level.unlocks[this.kind];
		// An equipped unlock always matches its own group and index, so every equipped tile is
		// also a duplicate; price labels appear only on tiles that no negative-id member holds.
		if (!duplicate)
		{
			{
				// The price labels are stacked downwards from (width4 - 12, 0).
				int x0_ = width4 - 12;
				int y0_ = 0;
				// Each positive price draws a label and moves the next label down by its icon's
				// height; the third label is last, so it does not advance.
				if (check.progressD > 0)
				{
					if (!equipped)
					{
						TextDrawer.drawNumberLabelAt(at, x0_, y0_, 4603, check.progressD);
						y0_ += Effects.getHeight(4603);
					}
				}
				if (check.progressE > 0)
				{
					if (!equipped)
					{
						TextDrawer.drawNumberLabelAt(at, x0_, y0_, 4602, check.progressE);
						y0_ += Effects.getHeight(4602);
					}
				}
				if (check.progressF > 0)
				{
					if (!equipped)
					{
						TextDrawer.drawNumberLabelAt(at, x0_, y0_, 4601, check.progressF);
					}
				}
			}
		}

		addChild(at);
	}

	@Override
	public final int update()
	{
		int action = super.update();

		switch (action)
		{
		case 256:
		{
			// Badged tiles ignore the tap, and equipItem receives the duplicate flag computed at
			// construction.
			if (!hasBadge)
			{
				AccessoryScreen.equipItem(kind, duplicate);
			}

			break;
		}
		}

		return action;
	}
}
