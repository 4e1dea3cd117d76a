/*
 * Presents a reward summary: a titled panel with two sprites, two text lines and the ruby or
 * sapphire count drawn onto the panel. Its single close button posts 0x63. On 0x63 or a key-4
 * release, pollResult logs the summary's crowns, rubies and sapphires through
 * CurrencyTracker.logCurrencyChange and then pops, so the log happens on the poll that closes the
 * screen.
 */
package app.ui.hotel;

import app.economy.CurrencyTracker;
import c.a.a.a.d.KeyInput;
import app.mathutil.StringTable;
import app.ui.Screen2;
import app.ui.SceneManager;
import app.ui.graphics.HudText;
import app.ui.widget3.SpriteButton;
import app.ui.widget3.StateButton;
import app.ui.widget3.TextButton;
import app.webservice.RewardSummary;

public final class RewardScreen2 extends Screen2 {

    /**
     * The summary this screen shows and logs when it closes.
     */
    private RewardSummary summary;

	public RewardScreen2(String screenTitle, RewardSummary summary) {
        this.summary = summary;
        initTitledPanel(screenTitle);

        addElement(new SpriteButton(0x1306, screenWidth + screenWidth / 16,
									   screenHeight / 2, false));
		StateButton sb;
		sb = new StateButton(false, 0x1236, screenWidth, 0x0000);
        sb.setAction(1, 0x0063);
        addElement(sb);
       	
        // Centred sprite at 35% of the height; the text lines follow at 60% and 90%.
        addElement(new SpriteButton(482, screenWidth/2, (int)(screenHeight*0.35f), false));

        TextButton b1 = new TextButton(0, (int)(screenHeight*0.60f),
                screenWidth, screenHeight, 0,
                StringTable.getString(0x160001), 1);
        TextButton b2 = new TextButton(0, (int)(screenHeight*0.9f),
                screenWidth, screenHeight, 0,
                StringTable.getString(0x160002), 1);
        b1.shadow = true;
        b1.centered = false;
        b2.shadow = true;
        b2.centered = false;
        addElement(b1);

        // Counts are drawn onto the panel once at construction rather than added as elements, and
        // only when above zero.
        if (summary.totalRubies > 0) {
            HudText.drawText(panel, (int)(screenWidth*0.48f),
                    (int)(screenHeight*0.77f), 0x11FA, "" + summary.totalRubies);
        }
        if (summary.totalSapphires > 0) {
            HudText.drawText(panel, (int)(screenWidth*0.48f),
                    (int)(screenHeight*0.77f), 0x11F9, "" + summary.totalSapphires);
        }

        addElement(b2);
    }

    @Override
    public final int pollResult() {
		// Without 0x63 or a key-4 release, this returns before logging, so nothing is logged while
		// the screen stays open.
		int result = super.pollResult();
		if (!(result == 0x0063)) {
			if (!KeyInput.isReleased(4)) {
                return result;
			}
		}
        CurrencyTracker.logCurrencyChange(summary.totalCrowns, summary.totalRubies,
                summary.totalSapphires, "Support reward");
        SceneManager.pop();
        return result;
	}
}
