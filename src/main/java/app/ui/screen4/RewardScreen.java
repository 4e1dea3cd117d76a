/*
 * Shows a reward summary with two text labels and the ruby and sapphire totals. The constructor
 * keeps the RewardSummary and builds the layout. On code 99 or a release of key 4, handleInput
 * passes the crowns, rubies and sapphires from the summary to CurrencyLedger.logCurrencyChange and
 * then pops the screen.
 */
package app.ui.screen4;

import app.core.state.CurrencyLedger;
import app.evtanex.StringTable;
import app.game.render.util.TextDrawer;
import app.game.soap.RewardSummary;
import app.input3.KeyState;
import app.screen.Screen;
import app.screen.ScreenManager;
import app.ui.widget2.AnimatedCard;
import app.ui.widget2.ImageButton;
import app.ui.widget2.LabelButton;

public final class RewardScreen extends Screen
{
/**
 * The summary this screen shows and logs when it closes.
 */
private RewardSummary summary;
public RewardScreen(String title, RewardSummary rewards)
{
  summary = rewards;
  initLayoutWithTitle(title);
  
addElement(new ImageButton(4870, designWidth + designWidth / 16, designHeight / 2, false));
AnimatedCard closeCard = new AnimatedCard(false, 4662, designWidth, 0);
closeCard.setColor(1, 99);
addElement(closeCard);
// Positions are fractions of designHeight: with 480, the image sits at 168, the labels at 288 and
// 432, and the totals at 369.
addElement(new ImageButton(482, designWidth / 2, (int)(0.35F * designHeight), false));
LabelButton topLabel = new LabelButton(0, (int)(0.6F * designHeight), designWidth,
designHeight, 0, StringTable.getString(1441793), 1);
LabelButton bottomLabel = new LabelButton(0, (int)(0.9F * designHeight), designWidth,
designHeight, 0, StringTable.getString(1441794), 1);
topLabel.filled = true;
topLabel.bordered = false;
bottomLabel.filled = true;
bottomLabel.bordered = false;
addElement(topLabel);
// Each total is drawn only when it is positive, so a zero total leaves no label.
if(summary.totalRubies > 0)
TextDrawer.drawLabel(root, (int)(0.48F * designWidth), (int)(0.77F * designHeight),
4602, "" + summary.totalRubies);
if(summary.totalSapphires > 0)
TextDrawer.drawLabel(root, (int)(0.48F * designWidth), (int)(0.77F * designHeight),
4601, "" + summary.totalSapphires);
addElement(bottomLabel);
}
@Override
public final int handleInput()
{
int result = super.handleInput();
// Crowns are logged along with the drawn totals, and logging happens in the same branch as the
// pop, before it.
if(result == 99 || KeyState.wasJustReleased(4))
{
CurrencyLedger.logCurrencyChange(summary.totalCrowns, summary.totalRubies,
summary.totalSapphires, "Support reward");
ScreenManager.pop();
}
return result;
}
}
