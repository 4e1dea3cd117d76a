/*
 * Keeps a fixed ring of 16 reusable text entries. enqueue fills the next slot, and drawAll renders
 * each entry not yet done, glyph by glyph. Spacing and glyph base are read from TextLayout when
 * drawAll runs, not when text is queued.
 */
package b.a.a.d.p.banner;

import app.graphics.Effects;
import game.fog.FogGrid;

public final class TextQueue {
   private int nextSlot = 0;
   private QueuedText[] entries = new QueuedText[16];

   public final void drawAll() {
      for(int slot = 0; slot < this.entries.length; ++slot) {
         QueuedText entry;
         if ((entry = this.entries[slot]) != null && !entry.done) {
            int x = entry.x;
            int y = entry.y;
            String text = entry.text;
            int scale = entry.scale;
            int color = entry.color;
            int style = entry.style;
            // Scale is fixed point with 65536 as 1.0, so 98304 draws glyphs at 1.5 times their
            // size.
            float scaleFactor = (float)scale / 65536.0F;

            for(int index = 0; index < text.length(); ++index) {
               char ch = text.charAt(index);
               // digits map to glyphs 0-9, '+' to glyph 10, anything else to glyph 0
               byte digit;
               if (ch <= 57 && ch >= 48) {
                  digit = (byte)(ch - 48);
               } else if (ch == 43) {
                  digit = 10;
               } else {
                  digit = 0;
               }

               int glyph = TextLayout.baseIndex;
               if (digit <= 10) {
                  glyph = TextLayout.baseIndex + digit;
               }

               int glyphWidth = (int)((float)Effects.width(glyph) * scaleFactor);
               // Each glyph is centred on the pen position by subtracting half its scaled width
               // and half its scaled height.
               FogGrid.drawWithSizeEffect(
                  glyph, x - (glyphWidth >> 1), y - ((int)((float)Effects.height(glyph) * scaleFactor) >> 1), false, style, color, scale
               );
               // The pen moves by the scaled width plus the scaled spacing. At scale 1.0, a
               // 20-wide glyph with spacing 5 advances x by 25.
               x = (int)(x + (glyphWidth + TextLayout.spacing * scaleFactor));
            }

            // Done entries are skipped until enqueue reuses their slot.
            entry.done = true;
         }
      }
   }

   public final void enqueue(int x, int y, String text, int scale, int color, int style) {
      // Slots are allocated once and then overwritten in place. After slot 15 the index wraps to
      // 0, so a seventeenth string replaces the first.
      if (this.entries[this.nextSlot] == null) {
         this.entries[this.nextSlot] = new QueuedText(x, y, text, scale, color, style);
      } else {
         QueuedText entry;
         (entry = this.entries[this.nextSlot]).x = x;
         entry.y = y;
         entry.text = text;
         entry.scale = scale;
         entry.color = color;
         entry.style = style;
         entry.done = false;
      }

      ++this.nextSlot;
      if (this.nextSlot >= this.entries.length) {
         this.nextSlot = 0;
      }
   }
}
