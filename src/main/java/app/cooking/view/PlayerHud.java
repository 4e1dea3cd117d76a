/*
 * Shows one level-dependent HUD sprite at a slot position, and keeps static tables that map an
 * index to a frame id or a localized label. setPosition fills the culling bounds from the view
 * origin and draws, and tick advances the animation only when those bounds overlap the sprite, so
 * tick relies on an earlier setPosition. margin and highlighted are static and reset by every
 * constructor call.
 */
package app.cooking.view;

import app.evtanex.StringTable;
import app.game.hud.panel2.HudLayout;
import app.geom2.Vector2i;
import b.a.a.d.p.geometry.Rect2;
import app.viewport.Viewport;

public final class PlayerHud {
   /**
    * Thirteen frame ids and thirteen string ids indexed alike; frameAt and labelAt need an index
    * in 0..12.
    */
   public static int[] frameIds;
   public static int[] labelIds;
   public static final int[] levelCodes;
   private Viewport sprite;
   private Rect2 bounds;
   private int originX;
   private int originY;
   private int level;
   private static int margin;
   private static boolean highlighted;

   /**
    * slot and initialLevel pick the screen position through HudLayout.slotPosition and are kept in
    * originX and originY; the level always starts at 0.
    */
   public PlayerHud(int type, int slot, short initialLevel) {
      margin = 160;
      this.bounds = new Rect2();
      this.level = 0;
      this.originX = slot;
      this.originY = initialLevel;
      this.sprite = new Viewport(frameIds);
      this.sprite.moveTo(HudLayout.slotPosition(slot, initialLevel));
      this.sprite.setFrame(this.level);
      highlighted = false;
   }

   public static int frameAt(int index) {
      return frameIds[index];
   }

   public static String labelAt(int index) {
      return StringTable.getString(labelIds[index]);
   }

   public final int getLevel() {
      return this.level;
   }

   public final void tick(int deltaTime) {
      if(this.sprite.intersects(this.bounds)) {
         this.sprite.advance();
      }
   }

   public final void setPosition(Vector2i pos) {
      // visible area of 1280x768 plus a margin on every side
      this.bounds.left = pos.x;
      // Example: pos (0, 0) gives x -160..1440 and y -160..928.
      this.bounds.left -= margin;
      this.bounds.top = pos.y;
      this.bounds.top -= margin;
      this.bounds.right = this.bounds.left;
      this.bounds.right += 1280;
      this.bounds.right += margin * 2;
      this.bounds.bottom = this.bounds.top;
      this.bounds.bottom += 768;
      this.bounds.bottom += margin * 2;
      if(this.sprite.intersects(this.bounds)) {
         this.sprite.draw(pos, 0);
      }
   }

   /**
    * highlighted is static, so the last call wins for every instance; only a highlighted sprite at
    * level 2 or more turns half transparent, alpha 128.
    */
   public final void setHighlighted(boolean flag) {
      highlighted = flag;
      if(!flag || this.level < 2) {
         this.sprite.alpha = 255;
         return;
      }

      this.sprite.alpha = 128;
   }

   public final boolean containsPoint(Vector2i pos) {
      return this.sprite.containsPoint(pos.x, pos.y);
   }

   /**
    * level also selects the sprite frame, so it must be a valid frame of the Viewport built from
    * frameIds.
    */
   public final void setLevel(int level) {
      this.level = level;
      this.sprite.setFrame(this.level);
   }

   static {
      int[] frames = new int[13];
      frames[0] = 1111;
      frames[1] = 1112;
      frames[2] = 1107;
      frames[3] = 1107;
      frames[4] = 1110;
      frames[5] = 1109;
      frames[6] = 1108;
      frames[7] = 466;
      frames[8] = 1114;
      frames[9] = 1115;
      frames[10] = 1116;
      frames[11] = 466;
      frames[12] = 1117;
      frameIds = frames;
      int[] labels = new int[13];
      labels[0] = 1507328;
      labels[1] = 1507328;
      labels[2] = 1507328;
      labels[3] = 1507329;
      labels[4] = 1507332;
      labels[5] = 1507331;
      labels[6] = 1507333;
      labels[7] = 1507328;
      labels[8] = 1507334;
      labels[9] = 1507335;
      labels[10] = 1507330;
      labels[11] = 1507328;
      labels[12] = 1507336;
      labelIds = labels;
      int[] codes = new int[]{2, 3, 4, 5, 6, 8, 9, 10, 12};

      levelCodes = codes;
   }
}
