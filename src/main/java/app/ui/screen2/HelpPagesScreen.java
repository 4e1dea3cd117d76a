/*
 * Shows a message as pages of help text, using the message's per-page titles, texts and image
 * indices. buildPage builds one scrolling panel for the current page. handleInput moves to the
 * next page on the next button's action, wrapping to the first, and swaps the old panel for a
 * fresh one. The title, text and image arrays all share pageIndex, so there must be at least one
 * page, and the titles and image indices need at least as many entries as the texts.
 */
package app.ui.screen2;

import app.currency.tracking.SaveData;
import app.ellatec.soap.MailMessage;
import app.input.KeyInput;
import app.render.TextLayout;
import app.sprite.AnimatedActor;
import app.ui.screen.Screen;
import app.ui.screen.ScreenManager;
import app.ui.widget.Icon;
import app.ui.widget.ObjectSprite;
import app.ui.widget.ScrollPanel;
import app.ui.widget.TextButton;
import app.ui.widget.TowerSprite;

public final class HelpPagesScreen extends Screen {
   private TextButton pageCounter;
   private int[] pageFontIndices;
   private TextButton textLabel;
   private String[] pageTexts;
   private int pageIndex;
   private String[] pageTitles;
   /**
    * Frame-set list for the page image actor; a page's image index is clamped against its length,
    * and index 0 shows no image.
    */
   public static short[] encodedKeys = new short[]{12904, 12981, 12982, 12983, 12984, 12986, 12985};
   private AnimatedActor font;
   private ScrollPanel textList;
   private TowerSprite nextButton;

   public HelpPagesScreen(MailMessage message) {
      this.pageTitles = message.subject;
      this.pageTexts = message.content;
      this.pageFontIndices = message.imageIds;
      this.pageIndex = 0;
      this.font = new AnimatedActor(encodedKeys);
      // pageIndex is set to 0 first because the initial title is read from pageTitles at that
      // index.
      this.initWithTitle(this.pageTitles[this.pageIndex]);
      Icon head = new Icon(4872, this.contentWidth + this.contentWidth / 16, this.contentHeight / 2, false);
      this.addElement(head);
      int pageButtonWidth = this.contentWidth / 14;
      int pageHeight = this.pageTexts.length == 1 ? this.contentHeight : this.contentHeight;
      int pageWidth = this.contentWidth - pageButtonWidth * 3;
      this.buildPage();
      this.addElement(this.textList);
      this.nextButton = new TowerSprite(false, 4661, 4658, 4658, 4658, this.contentWidth * 7 / 8, this.contentHeight * 7 / 8);
      this.nextButton.setColor(1, 101);
      this.pageCounter = new TextButton(pageButtonWidth, this.contentHeight * 7 / 8, pageWidth, this.contentHeight / 8, 0, "", 1);
      // Page number over page count, e.g. "1/3" on the first of three pages.
      this.pageCounter.label = this.pageIndex + 1 + "/" + this.pageTexts.length;
      // A single page gets neither the counter nor the next button, so it has no way to turn
      // pages.
      if (this.pageTexts.length > 1) {
         this.addElement(this.pageCounter);
         this.addElement(this.nextButton);
      }

      TowerSprite back = new TowerSprite(false, 4662, this.contentWidth, 0);
      back.setColor(1, 99);
      this.addElement(back);
   }

   private void buildPage() {
      // A single page has no counter row, so the panel leaves a twelfth of the height free instead
      // of a quarter.
      int panelHeight = this.contentHeight / 4;
      if (this.pageTexts.length == 1) {
         panelHeight = this.contentHeight / 12;
      }

      int pageButtonWidth = this.contentWidth / 14;
      // Example: contentWidth 280 gives a button width of 20 and a page width of 280 - 50 = 230.
      int pageWidth = this.contentWidth - (int)(2.5F * pageButtonWidth);
      String[] lines = TextLayout.splitLines(pageWidth, this.pageTexts[this.pageIndex], 1);
      // The split lines only size the text area: the larger of the height minus two button widths
      // and 17 per line, e.g. 30 lines need 510.
      int textHeight = Math.max(this.contentHeight - pageButtonWidth * 2, lines.length * 17);
      // Example: an image index of 9 becomes 6 and -3 becomes 0.
      int fontIndex = Math.max(0, Math.min(encodedKeys.length - 1, this.pageFontIndices[this.pageIndex]));
      this.font.switchFrameSet(fontIndex);
      this.font.setTransform(1018);
      this.font.tick();
      // A nonzero image index reserves half the content height at the top of the scroll area, and
      // the text label starts below it.
      int fontHeight = fontIndex > 0 ? this.contentHeight / 2 : 0;
      this.textList = new ScrollPanel(pageButtonWidth, pageButtonWidth, pageWidth, this.contentHeight - panelHeight - pageButtonWidth / 2, textHeight + fontHeight, true);
      if (fontIndex > 0) {
         ObjectSprite fontSprite = new ObjectSprite(this.font, pageWidth / 2, this.contentHeight / 4, false);
         this.textList.addChild(fontSprite);
      }

      this.textLabel = new TextButton(0, fontHeight, pageWidth, textHeight, 0, this.pageTexts[this.pageIndex], 1);
      this.textLabel.shadow = true;
      this.textLabel.multiline = false;
      this.textList.addChild(this.textLabel);
   }

   @Override
   public final int handleInput() {
      int action = super.handleInput();
      if (action == 101) {
         this.pageIndex++;
         if (this.pageIndex >= this.pageTexts.length) {
            this.pageIndex = 0;
         }

         this.setTitle(this.pageTitles[this.pageIndex]);
         this.pageCounter.label = this.pageIndex + 1 + "/" + this.pageTexts.length;
         // The old panel is removed before buildPage overwrites the textList field, since
         // afterwards no reference to it would remain.
         this.removeElement(this.textList);
         this.buildPage();
         this.addElement(this.textList);
      }

      if (action == 99 || KeyInput.isKeyReleased(4)) {
         ScreenManager.pop();
      }

      return action;
   }

   @Override
   public final void close() {
      SaveData.save();
   }
}
