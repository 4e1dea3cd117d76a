/*
 * Builds icon-plus-text labels from a sprite frame and a string or number, adding an ImageButton
 * for the icon and an unfilled LabelButton for the text to a widget or screen. Text position comes
 * from the frame's offsets in Effects, or from the frame width for the centered variant. Text
 * width comes from TextLayout.measureText and line height from getCharWidth for the font size.
 * Most public methods format their value and delegate to drawTextLabel.
 */
package app.game.render.util;

import app.core.state.CurrencyLedger;
import app.graphics.Effects;
import app.graphics.TextLayout;
import app.screen.Screen;
import app.ui.widget2.AlignedTile;
import app.ui.widget2.ImageButton;
import app.ui.widget2.LabelButton;
import app.ui.widget2.Widget;

public final class TextDrawer {
   private static int[] charWidths;

   /**
    * Fills the table on first use; slots 0 and 6 stay 0, and an index outside 0 to 6 throws
    * ArrayIndexOutOfBoundsException.
    */
   public static int getCharWidth(int index) {
      if (charWidths == null) {
         charWidths = new int[7];
         charWidths[1] = 35;
         charWidths[2] = 25;
         charWidths[3] = 55;
         charWidths[4] = 55;
         charWidths[5] = 27;
      }

      return charWidths[index];
   }

   /**
    * Measures the stripped text at font 1 and, when it is wider than maxWidth, keeps only the
    * leading characters that TextLayout.countFit reports as fitting; narrower text is returned
    * whole.
    */
   public static String truncate(String text, int maxWidth, int extra) {
      String clean = CurrencyLedger.stripInvalidChars(text);
      int w = TextLayout.measureText(clean, 1);
      return w > maxWidth ? clean.substring(0, TextLayout.countFit(maxWidth, 1, clean, 0)) : clean;
   }

   /**
    * Unlike the Widget overloads, adds both elements straight to the screen, with the text at the
    * frame's offsets from x, y.
    */
   public static void drawIconLabel(Screen screen, int x, int y, int frame, int value) {
      int offsetX = Effects.getOffsetX(frame);
      int offsetY = Effects.getOffsetY(frame);
      String text = value + "";
      int textWidth = TextLayout.measureText(text, 1);
      int charWidth = getCharWidth(1);
      screen.addElement(new ImageButton(frame, x, y));
      LabelButton labelButton = new LabelButton(offsetX + x, offsetY + y, textWidth, charWidth, 0, text, 1);
      labelButton.filled = false;
      labelButton.bordered = false;
      screen.addElement(labelButton);
   }

   public static void drawNumberLabel(Widget widget, int x, int y, int frame, int value) {
      int offsetX = Effects.getOffsetX(frame);
      int offsetY = Effects.getOffsetY(frame);
      drawTextLabel(widget, x, y, frame, value + "", offsetX, offsetY, false, 1);
   }

   public static void drawLabel(Widget widget, int x, int y, int frame, String text) {
      int offsetX = Effects.getOffsetX(frame);
      int offsetY = Effects.getOffsetY(frame);
      drawTextLabel(widget, x, y, frame, text, offsetX, offsetY, false, 1);
   }

   /**
    * Every label is an icon at x, y followed by text sized to its measured width and the font's
    * height, shifted by offsetX and labelY.
    */
   private static void drawTextLabel(Widget widget, int x, int y, int frame, String text, int offsetX, int offsetY, boolean bordered, int fontSize) {
      int textWidth = TextLayout.measureText(text, fontSize);
      int charHeight = getCharWidth(fontSize);
      int labelY = offsetY;
      // Only the bordered path recenters; for example, a frame 40 high with font 5 (height 27)
      // adds (40-27)/2 = 6 to offsetY.
      if (bordered) {
         // Center the text vertically against the icon
         labelY = offsetY + (Effects.getHeight(frame) - charHeight) / 2;
      }

      widget.addChild(new ImageButton(frame, x, y));
      LabelButton labelButton = new LabelButton(x + offsetX, y + labelY, textWidth, charHeight, 0, text, fontSize);
      labelButton.filled = false;
      labelButton.bordered = bordered;
      widget.addChild(labelButton);
   }

   /**
    * Puts the text 4 pixels past the icon's width with no offsetY, in font 5 with a border, so
    * drawTextLabel centers it vertically.
    */
   public static void drawNumberLabelCentered(AlignedTile root, int x, int y, int frame, int value) {
      int offsetX = Effects.getWidth(frame) + 4;
      drawTextLabel(root, x, y, frame, value + "", offsetX, 0, true, 5);
   }

   public static void drawLabel(AlignedTile root, int x, int y, int frame, String text) {
      int offsetX = Effects.getOffsetX(frame);
      int offsetY = Effects.getOffsetY(frame);
      drawTextLabel(root, x, y, frame, text, offsetX, offsetY, false, 1);
   }

   public static void drawPercentLabel(Widget widget, int x, int y, int frame, int value) {
      int offsetX = Effects.getOffsetX(frame);
      int offsetY = Effects.getOffsetY(frame);
      // The value is formatted by formatHoursMinutes before drawing.
      drawTextLabel(widget, x, y, frame, CurrencyLedger.formatHoursMinutes(value), offsetX, offsetY, false, 1);
   }

   public static void drawNumberLabelAt(AlignedTile root, int x, int y, int frame, int value) {
      int offsetX = Effects.getOffsetX(frame);
      int offsetY = Effects.getOffsetY(frame);
      drawTextLabel(root, x, y, frame, value + "", offsetX, offsetY, false, 1);
   }

   public static void drawSideLabel(AlignedTile root, int x, int y, int frame, int value) {
      // Draws with frame 4606 for both the icon and its offsets, and formats value with
      // formatHoursMinutes.
      int offsetX = Effects.getOffsetX(4606);
      int offsetY = Effects.getOffsetY(4606);
      drawTextLabel(root, x, y, 4606, CurrencyLedger.formatHoursMinutes(value), offsetX, offsetY, false, 1);
   }
}
