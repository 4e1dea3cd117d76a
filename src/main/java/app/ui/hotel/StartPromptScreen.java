/*
 * Shows a titled prompt: the exit and later buttons (both 99) or a key 4 release pop this screen,
 * while the explore button (10) calls GameMain.onEvent(0) and then empties the whole scene stack.
 */
package app.ui.hotel;

import app.mathutil.StringTable;
import app.game2.GameMain;
import app.ui.SceneManager;
import app.ui.Screen2;
import app.ui.widget3.StateButton;
import app.ui.widget3.TextButton;
import c.a.a.a.d.KeyInput;

public final class StartPromptScreen extends Screen2 {

 public StartPromptScreen() {
 super();
 initTitledPanel(StringTable.getString(327685));

 int centerX = screenWidth / 2;

 // The description is inset 123 px on every side, the same offset the two lower buttons keep from
 // centre.
 TextButton descriptionText = new TextButton(123, 123, screenWidth - 246, screenHeight - 246, 0, StringTable.getString(327686), 1);
 descriptionText.shadow = true;
 descriptionText.centered = true;
 addElement(descriptionText);

 StateButton exitBtn = new StateButton(false, 4662, screenWidth, 0);
 StateButton laterBtn = new StateButton(false, 4677, centerX - 123, screenHeight * 7 / 8);
 StateButton exploreBtn = new StateButton(false, 4678, centerX + 123, screenHeight * 7 / 8);
 exitBtn.setPressedColor(1, 99);
 laterBtn.setPressedColor(1, 99);
 exploreBtn.setStateColor(1, 10, 0x052E);

 addElement(exploreBtn);
 addElement(laterBtn);
 addElement(exitBtn);
 }

 @Override
 public int pollResult() {
 int result = super.pollResult();

 if (result == 99 || KeyInput.isReleased(4)) {
 SceneManager.pop();
 }

 if (result == 10) {
 GameMain.onEvent(0);
 while (!SceneManager.isEmpty()) {
 SceneManager.pop();
 }
 }

 return result;
 }
}
