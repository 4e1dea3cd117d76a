/*
 * Shows a reward summary: a title, two fixed text blocks, and the ruby and sapphire totals drawn
 * into the layout only when they are positive. Closing through action 99 or the released key 4
 * logs the crown, ruby and sapphire totals with CurrencyTracker.logSpend under the label "Support
 * reward" and then pops, so each close taken through handleInput writes one entry.
 */
package app.ui.screen2;

import app.currency.tracking.CurrencyTracker;
import app.ui.draw.TextDraw;
import app.ellatec.soap.RewardSummary;
import app.input.KeyInput;
import app.ui.screen.Screen;
import app.ui.screen.ScreenManager;
import app.ui.widget.Icon;
import app.ui.widget.TextButton;
import app.ui.widget.TowerSprite;
import app.util.StringTable;

public final class RewardScreen2 extends Screen {
    public RewardScreen2(String title, RewardSummary data) {
        // rewardData belongs to this instance, so each screen logs its own data on close.
        rewardData = data;
        initWithTitle(title);
        addElement(new Icon(4870, contentWidth + contentWidth / 16, contentHeight / 2, false));
        TowerSprite closeSprite = new TowerSprite(false, 4662, contentWidth, 0);
        closeSprite.setColor(1, 99);
        addElement(closeSprite);
        addElement(new Icon(482, contentWidth / 2, (int) (contentHeight * 0.35F), false));
        // Both blocks span the full content width and height and differ only in where they start,
        // 60% and 90% of the way down.
        TextButton textBlock2 = new TextButton(0, (int) (contentHeight * 0.6F), contentWidth, contentHeight, 0, StringTable.getString(1441793), 1);
        TextButton textBlock3 = new TextButton(0, (int) (contentHeight * 0.9F), contentWidth, contentHeight, 0, StringTable.getString(1441794), 1);
        textBlock2.shadow = true;
        textBlock2.multiline = false;
        textBlock3.shadow = true;
        textBlock3.multiline = false;
        addElement(textBlock2);
        // A zero or negative total draws nothing. With totalRubies 3, the text "3" goes 48% across
        // and 77% down, next to the id 4602.
        if (rewardData.totalRubies > 0)
            TextDraw.addTextToLayout(layout, (int) (contentWidth * 0.48F), (int) (contentHeight * 0.77F), 4602, "" + rewardData.totalRubies);
        if (rewardData.totalSapphires > 0)
            TextDraw.addTextToLayout(layout, (int) (contentWidth * 0.48F), (int) (contentHeight * 0.77F), 4601, "" + rewardData.totalSapphires);
        addElement(textBlock3);
    }

    @Override
    public final int handleInput() {
        int action = super.handleInput();
        if (action == 99 || KeyInput.isKeyReleased(4)) {
            // Logging comes before the pop and uses the totals as given, even when all three are
            // zero.
            CurrencyTracker.logSpend(rewardData.totalCrowns, rewardData.totalRubies, rewardData.totalSapphires, "Support reward");
            ScreenManager.pop();
        }
        return action;
    }

    private RewardSummary rewardData;
}
