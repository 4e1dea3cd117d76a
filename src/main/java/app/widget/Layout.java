package app.widget;

public final class Layout {
   /**
    * Shared static state set by each draw call before TextQueue.drawAll reads it.
    */
   static int spacing;
   static int baseGlyph;

   // The glyph base is always set to 444, whatever is passed.
   public static void setLayout(int spacingValue, int glyphBase) {
      spacing = spacingValue;
      baseGlyph = 444;
   }
}
