/*
 * Shows a confirmation panel with a sprite frame picked by the choice index, a cancel and an ok
 * button, and a corner close button. pollResult pops only this screen on result 99 or a release of
 * key 4. Result 10 records the choice in the static choiceMade flag and empties the whole scene
 * stack, so a caller reads choiceMade after the screens are gone.
 */
package app.ui.hotel;

import app.animation.SpritePlayer;
import app.ui.SceneManager;
import app.ui.Screen2;
import app.ui.widget3.StateButton;
import app.ui.widget3.TargetMarker;
import app.ui.widget3.Widget;
import c.a.a.a.d.KeyInput;

public final class ChoiceScreen2 extends Screen2
{
 public static boolean choiceMade = false;
 private static short[] labelIds = new short[] {12961,12960,12935,12936,12937,12938,12939,12940,12941,12942,12943,12958,12944};

 public ChoiceScreen2(String myDescription, int myChoiceIndex)
 {
 super();
 this.initTitledPanel(myDescription);
 // Reset here because the flag is static and would otherwise keep a true value left by an earlier
 // screen.
 choiceMade = false;

 StateButton okButton;
 StateButton cancelButton;

 StateButton closeButton;

 int centerX = (int)((float)screenWidth * 0.5f);
 int okY = (int)((float)screenHeight * 0.87f);
 // Cancel and ok sit 123 px either side of centre; on an 800-wide screen that puts them at x 277
 // and 523.
 int okXLeft = centerX - 123;
 int okXRight = centerX + 123;
 int closeX = screenWidth;
 int closeY = 0;

 SpritePlayer icon = new SpritePlayer(labelIds);
 // Frames are offset by one, so choice index 0 shows frame 1.
 icon.setFrame(myChoiceIndex + 1);
 Widget iconSprite = new TargetMarker(icon, screenWidth / 2, screenHeight / 2, false);
 iconSprite.scale = 49152;
 this.addElement(iconSprite);
        
 closeButton = new StateButton(false, 4662, closeX, closeY);
 cancelButton = new StateButton(false, 4677, okXLeft, okY);
 okButton = new StateButton(false, 4678, okXRight, okY);
 closeButton.setPressedColor(1, 99);
 cancelButton.setPressedColor(1, 99);
 okButton.setPressedColor(1, 10);
 this.addElement(okButton);
 this.addElement(cancelButton);
 this.addElement(closeButton);
 }

 @Override
 public int pollResult()
 {
 int result = super.pollResult();
 // Key 4 closes the screen once on release, as the other screens do.
 if (result == 99 || KeyInput.isReleased(4))
 {
  SceneManager.pop();
 }
 if (result == 10)
 {
 choiceMade = true;
 while (!SceneManager.isEmpty())
 {
  SceneManager.pop();
 }
 }
 return result;
 }

}
