/*
 * Pages through items from an ItemListParser one at a time, reading its title, text and image id
 * arrays at one shared index. buildChoices puts the wrapped text in a scroll panel, with a sprite
 * above it when the clamped image id is nonzero. Event 101 from the next button advances the index
 * with wraparound and rebuilds the panel; the counter and next button are added only when there is
 * more than one item.
 */
package app.ui.screen4;

import app.media.Sprite;
import app.screen.Screen;
import app.ui.widget2.AnimatedCard;
import app.ui.widget2.ImageButton;
import app.ui.widget2.LabelButton;
import app.ui.widget2.ModelWidget;
import app.ui.widget2.ScrollBar;

public final class OptionPickerScreen extends Screen {
  /**
   * Frames for the value sprite; image ids are clamped to its index range.
   */
  public static short[] messageCodes = new short[]{12904, 12981, 12982, 12983, 12984, 12986, 12985};
  private int optionValues[];
  private int index;
  private LabelButton counterLabel;
  private ScrollBar choicePanel;
  private String[] optionTitles;
  private String[] optionTexts;
  private Sprite valueBar;
  private AnimatedCard nextButton;
  private LabelButton choiceLabel;

   /**
    * The parser arrays must be non-empty, since index 0 is read for the title.
    */
   public OptionPickerScreen(app.game.soap.ItemListParser parse) {
   this.optionTitles = parse.subjects;
   this.optionTexts = parse.contents;
   this.optionValues = parse.imageIds;
   this.index = 0;
   this.valueBar = new Sprite(messageCodes);
   this.initLayoutWithTitle(this.optionTitles[this.index]);
   ImageButton pauseButton = new ImageButton(4872, this.designWidth + this.designWidth / 16, this.designHeight / 2, false);
   this.addElement(pauseButton);
   int margin = this.designWidth / 14;
   int height = this.designHeight;
   if(this.optionTexts.length == 1) {
    int singleHeight = this.designHeight;
   }

   int w = this.designWidth - margin * 3;
   this.buildChoices();
   this.addElement(this.choicePanel);
   this.nextButton = new AnimatedCard(false, 4661, 4658, 4658, 4658, this.designWidth * 7 / 8, this.designHeight * 7 / 8);
   this.nextButton.setColor(1, 101);
   this.counterLabel = new LabelButton(margin, this.designHeight * 7 / 8, w, this.designHeight / 8, 0, "", 1);
   // Reads, for example, "1/3" on the first of three items.
   this.counterLabel.label = this.index + 1 + "/" + this.optionTexts.length;
   if(this.optionTexts.length > 1) {
    this.addElement(this.counterLabel);
    this.addElement(this.nextButton);
   }

   AnimatedCard buttonCard1 = new AnimatedCard(false, 4662, this.designWidth, 0);
   buttonCard1.setColor(1, 99);
   this.addElement(buttonCard1);
  }

  private void buildChoices() {
   // A single item starts its panel at 1/12 instead of 1/4 of the height, giving a taller panel.
   int sY = this.designHeight / 4;
   if(this.optionTexts.length == 1) {
    sY = this.designHeight / 12;
   }

   int width = this.designWidth / 14;
   int w = this.designWidth - (int)((float)width * 2.5F);
   int[] lines = app.graphics.TextLayout.wrapLines(w, this.optionTexts[this.index], 1);
   // Content is at least 35 per wrapped line, so long text scrolls.
   int h = Math.max(this.designHeight - width * 2, lines.length * 35);
   int max = messageCodes.length - 1;
   // Clamped to 0..6: an id of 9 shows frame 6, and -2 shows frame 0.
   int palette = Math.max(0, Math.min(max, this.optionValues[this.index]));
   this.valueBar.setFrame(palette);
   this.valueBar.setTransform(1018);
   this.valueBar.updateTime();
   // Frame 0 shows no sprite and the text starts at the top; any other frame pushes the text down
   // half a screen.
   int offset = palette > 0?this.designHeight / 2:0;
   int totalHeight = this.designHeight - sY - width / 2;
   this.choicePanel = new ScrollBar(width, width, w, totalHeight, h + offset, true);
   if(palette > 0) {
    ModelWidget sprite = new ModelWidget(this.valueBar, w / 2, this.designHeight / 4, false);
    this.choicePanel.addChild(sprite);
   }

   this.choiceLabel = new LabelButton(0, offset, w, h, 0, this.optionTexts[this.index], 1);
   this.choiceLabel.filled = true;
   this.choiceLabel.bordered = false;
   this.choicePanel.addChild(this.choiceLabel);
  }

  @Override
  public final int handleInput() {
   int event = super.handleInput();
   switch(event) {
   case 101:
    // Wraps to the first item: with three items, index 2 goes to 0.
    ++this.index;
    if(this.index >= this.optionTexts.length) {
     this.index = 0;
    }

    this.setTitle(this.optionTitles[this.index]);
    this.counterLabel.label = this.index + 1 + "/" + this.optionTexts.length;
    // The old panel is removed before buildChoices replaces the field, or it would stay on screen.
    this.removeElement(this.choicePanel);
    this.buildChoices();
    this.addElement(this.choicePanel);
   }

   if(event == 99 || app.input3.KeyState.wasJustReleased(4)) {
    app.screen.ScreenManager.pop();
   }

   return event;
  }

  @Override
  public final void dispose() {
   // Storage is saved whenever this screen is disposed.
   app.core.state.SaveStorage.save();
  }
}
