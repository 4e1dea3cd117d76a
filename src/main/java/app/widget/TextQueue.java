/*
 * Ring of 16 text-draw slots shared by all widgets. enqueue writes into the slot at head, reusing
 * its PendingText, and advances head with wraparound, so a seventeenth request overwrites the
 * oldest. drawAll renders every slot not yet drawn, one glyph sprite per character, and then marks
 * it drawn.
 */
package app.widget;

import app.render.TextureManager;
import app.render.cache.SpriteCache;

public final class TextQueue {
   private int head = 0;
   private PendingText[] entries = new PendingText[16];

   public final void drawAll() {
      for(int i = 0; i < 16; ++i) {
         if (this.entries[i] != null && !this.entries[i].drawn) {
            int x = this.entries[i].x;
            int y = this.entries[i].y;
            String text = this.entries[i].text;
            int scale = this.entries[i].scale;
            int color = this.entries[i].color;
            int shadow = this.entries[i].shadow;
            // scale is fixed point with 65536 meaning 1.0, so 32768 gives 0.5.
            float factor = scale / 65536.0F;

            for(int j = 0; j < text.length(); ++j) {
               // Digits map to glyphs 0-9, '+' to 10, anything else to 0
               int glyph = text.charAt(j);
               if (glyph <= 57 && glyph >= 48) {
                  glyph -= 48;
               } else if (glyph == 43) {
                  glyph = 10;
               } else {
                  glyph = 0;
               }

               int sprite = Layout.baseGlyph;
               if (glyph <= 10) {
                  sprite = glyph + Layout.baseGlyph;
               }

               // Glyph sizes come from the texture and are scaled by factor before centering.
               int width = (int)(TextureManager.getWidth(sprite) * factor);
               int height = (int)(TextureManager.getHeight(sprite) * factor);
               // Each glyph is centered on the pen position by subtracting half its scaled size.
               SpriteCache.drawSpriteFlipped(sprite, x - (width >> 1), y - (height >> 1), false, shadow, color, scale);
               // The pen advances by the scaled width plus the spacing times factor; e.g. width
               // 20, spacing 5 and factor 1 move it by 25.
               x = (int)(x + (width + Layout.spacing * factor));
            }

            this.entries[i].drawn = true;
         }
      }

   }

   public final void enqueue(int x, int y, String text, int scale, int color, int shadow) {
      // A slot is allocated the first time it is used and reused after that.
      if (this.entries[this.head] == null) {
         this.entries[this.head] = new PendingText(x, y, text, scale, color, shadow);
      } else {
         this.entries[this.head].x = x;
         this.entries[this.head].y = y;
         this.entries[this.head].text = text;
         this.entries[this.head].scale = scale;
         this.entries[this.head].color = color;
         this.entries[this.head].shadow = shadow;
         this.entries[this.head].drawn = false;
      }

      ++this.head;
      if (this.head >= 16) {
         this.head = 0;
      }

   }
}
