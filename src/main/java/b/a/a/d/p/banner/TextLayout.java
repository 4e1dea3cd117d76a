package b.a.a.d.p.banner;

/**
 * Glyph settings are static and shared by every banner, so the last setSpacing call wins.
 */
public final class TextLayout {
   static int spacing;
   static int baseIndex;

   // the glyph base index is always reset to 444, whatever is passed in
   public static void setSpacing(int value, int base) {
      spacing = value;
      baseIndex = 444;
   }
}
