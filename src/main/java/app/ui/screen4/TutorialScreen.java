/*
 * Shows a paged tutorial in which each page pairs a text string with a sprite, chosen by a
 * tutorial index and a page index. The three tables are indexed by tutorialIndex. pageTextIds and
 * pageImageIds hold one row per tutorial, matched by page position, and trackIds gives the music
 * track to switch to. Code 100 moves to the next page, refreshes the text and picture, removes the
 * next card on the last page and restarts the track. Code 99 or a release of key 4 pops the
 * screen, and dispose saves and returns the music to main.
 */
package app.ui.screen4;

import app.core.state.MusicSequencer;
import app.core.state.SaveStorage;
import app.evtanex.StringTable;
import app.input3.KeyState;
import app.media.Sprite;
import app.screen.Screen;
import app.screen.ScreenManager;
import app.ui.widget2.AnimatedCard;
import app.ui.widget2.LabelButton;
import app.ui.widget2.ModelWidget;

public final class TutorialScreen extends Screen
{
/**
 * Static, set to 704 by 448 in every constructor and used for this screen's layout in place of the
 * design size.
 */
protected static int layoutWidth;
protected static int layoutHeight;
/**
 * The page count comes from this row, so the matching pageImageIds row must be at least as long.
 * Each table has 16 rows, so a tutorialIndex outside 0..15 throws ArrayIndexOutOfBoundsException
 * in the constructor.
 */
private int[][] pageTextIds = {
  {4128768, 4128769, 4128770, 4128771, 4128772, 4128773, 4128774, 4128775, 4128776, 4128777, 4128778, 4128779},
  {4194304, 4194305, 4194306, 4194307, 4194308, 4194309, 4194310, 4194311, 4194312},
  {4259840, 4259841, 4259842, 4259844, 4259845, 4259846, 4259847, 4259848, 4259849, 4259850, 4259851, 4259852,
    4259853, 4259855, 4259856, 4259857, 4259858, 4259859, 4259854},
  {4259851, 4259852, 4259853, 4259854},
  {4259855, 4259856, 4259857, 4259858, 4259859, 4259860},
  {4784128, 4784129, 4784132, 4784133, 4784136, 4784137, 4784142, 4784144, 4784145, 4784148, 4784149, 4784150,
    4784134},
  {4784128, 4784129, 4784130, 4784131, 4784132, 4784133, 4784134},
  {4784136, 4784137},
  {4784142, 4784144, 4784145},
  {4784148, 4784149, 4784150, 4784151, 4784152},
  {3932161, 3932162, 3932163, 3932164, 3932165, 3932166, 3932167},
  {4063232, 4063233, 4063234, 4063235},
  {3997696, 3997697, 3997698, 3997699, 3997700, 3997701},
  {4325376, 4325377, 4325378, 4325380, 4325381, 4325382, 4325383, 4325384, 4325385, 4325386, 4325387, 4325388,
    4325389, 4325391, 4325392, 4325393, 4325394, 4325395, 4325390},
  {4325387, 4325388, 4325389, 4325390},
  {4325391, 4325392, 4325393, 4325394, 4325395, 4325396}
};

private short[][] pageImageIds = {
  {15586, 15587, 15588, 15589, 15590, 15591, 15592, 15593, 15594, 15595, 15596, 15597},
  {15650, 15651, 15652, 15653, 15654, 15655, 15656, 15657, 15658},
  {12944, 15888, 15889, 15654, 15890, 15891, 15892, 15893, 15894, 15895, 15896, 15897, 15898, 15900, 15901,
    15902, 15903, 15901, 15899},
  {15896, 15897, 15898, 15899},
  {15900, 15901, 15902, 15903, 15901, 15904},
  {16112, 16113, 16116, 16117, 16105, 16106, 16119, 16120, 16121, 16107, 16108, 16109, 16118},
  {16112, 16113, 16114, 16115, 16116, 16117, 16118},
  {16105, 16106},
  {16119, 16120, 16121},
  {16107, 16108, 16109, 16110, 16111},
  {16401, 16403, 16402, 15597, 16404, 16405, 16406, 16399},
  {16396, 16397, 16398, 16399},
  {12961, 12960, 12944, 12962, 16408, 16409},
  {12969, 16569, 16570, 15654, 16571, 16572, 16573, 16574, 16575, 16576, 16577, 16578, 16579, 16581, 16582,
    16583, 16584, 16582, 16580},
  {16577, 16578, 16579, 16580},
  {16581, 16582, 16583, 16584, 16582, 16585}
};

private int[] trackIds = {
  36,
  42,
  0,
  11,
  13,
  0,
  1,
  2,
  3,
  4,
  1,
  45,
  1,
  0,
  11,
  13
};

private int tutorialIndex;
private int pageIndex;
private AnimatedCard nextButton;
private LabelButton textLabel;
private ModelWidget pictureWidget;

public TutorialScreen(int tutorialIndex)
{
  layoutWidth = 704;
  layoutHeight = 448;
  // Switches track, calls setCurrentVolume with page 0, then stops the music; handleInput repeats
  // this sequence with the current page.
  MusicSequencer.switchTrack(this.trackIds[tutorialIndex], 0, true, true);
  MusicSequencer.setCurrentVolume(0, 0);
  MusicSequencer.stopMusic();
  initLayout(0, layoutWidth, layoutHeight, StringTable.getString(3932160));
  this.tutorialIndex = tutorialIndex;
  this.pageIndex = 0;
  // With the 704 width, margin is 7 and the next card sits at (682, 425); the close card goes at
  // (682, 22).
  int margin = layoutWidth / 100;
  int nextX = layoutWidth * 97 / 100;
  int nextY = layoutHeight * 95 / 100;

  AnimatedCard card;
(card = new AnimatedCard(false, 4723, 4658, 4658, 4658, nextX, nextY)).setColor(1, 100);
addElement(card);
this.nextButton = card;
(card = new AnimatedCard(false, 4662, layoutWidth * 97 / 100, layoutHeight * 5 / 100)).setColor(1, 99);
addElement(card);
String text = StringTable.getString(this.pageTextIds[this.tutorialIndex][this.pageIndex]);
// The text box covers the lower part from y 246 (0.55 × 448 truncated), 690 wide and 201 high.
this.textLabel = new LabelButton(margin, (int)(layoutHeight * 0.55F), layoutWidth - margin * 2, (int)(layoutHeight * 0.45F), 4,
text, 1);
addElement(this.textLabel);
// The picture is centered at (352, 179).
this.pictureWidget = new ModelWidget(new Sprite(this.pageImageIds[this.tutorialIndex][this.pageIndex]), layoutWidth / 2, layoutHeight * 40 / 100);
this.pictureWidget.opacity = 49152;
addElement(this.pictureWidget);
}

@Override
public final int handleInput()
{
  int result = super.handleInput();
  if(result == 100) {
    // advance to the next page and restart the tutorial track at that position
    this.pageIndex = Math.min(this.pageTextIds[this.tutorialIndex].length - 1, this.pageIndex + 1);
    this.textLabel.label = StringTable.getString(this.pageTextIds[this.tutorialIndex][this.pageIndex]);
    this.pictureWidget.model = new Sprite(this.pageImageIds[this.tutorialIndex][this.pageIndex]);
    // Disposing the next card removes the card set up with 100, so no further advance comes from
    // it.
    if(this.pageIndex == this.pageTextIds[this.tutorialIndex].length - 1)
      this.nextButton.dispose(true);
    // returnToMain runs before the switch, so the track restarts with the new pageIndex passed to
    // setCurrentVolume.
    MusicSequencer.returnToMain();
    MusicSequencer.switchTrack(this.trackIds[this.tutorialIndex], 0, true, true);
    MusicSequencer.setCurrentVolume(0, this.pageIndex);
    MusicSequencer.stopMusic();
  }
  // Paging is handled first, so a key 4 release in the same pass closes the screen after the page
  // update.
  if(result != 99)
    if(!KeyState.wasJustReleased(4))
      return result;
  ScreenManager.pop();
  return result;
}
@Override
public final void dispose()
{
  // Saves when the screen is disposed, then returns the music to main, leaving the tutorial track.
  SaveStorage.save();
  MusicSequencer.returnToMain();
}
}
