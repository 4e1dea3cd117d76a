/*
 * Builds the animated map marker for one avatar index. The marker sits at that avatar's board
 * coordinates shifted by the world view offset, and its frames are picked by the same index. Along
 * the way it checks every level minimap entry against the board's memberFlags table.
 */
package app.hud;

import app.game.mapview.WorldRenderer;
import app.geometry2.Point2D;
import app.webservice.AvatarDef;
import app.webservice.MemberFlags;

public final class Minimap {
   public AnimatedSprite view;
   public int index;

   public Minimap(int index, boolean alert) {
      this.index = index;
      AvatarDef avatar = BridalixGame.board.avatarDefs[index];
      Point2D position = new Point2D(avatar.x + WorldRenderer.viewOffsetX, avatar.y + WorldRenderer.viewOffsetY);
      MemberFlags[] flags = new MemberFlags[BridalixGame.level.minimaps.length];
      int i = 0;

      while(i < flags.length) {
         // out-of-range entries fall back to the first flag set
         if (BridalixGame.level.minimaps[i].index >= BridalixGame.board.memberFlags.length) {
            // This rewrites the shared level data, so the reset persists for later readers of that
            // entry.
            BridalixGame.level.minimaps[i].index = 0;
         }

         flags[i] = BridalixGame.board.memberFlags[BridalixGame.level.minimaps[i].index];
         ++i;
      }

      this.view = new AnimatedSprite(position, AnimatedSprite.STATE_IDLE, AnimatedSprite.getFramesOfType(index), alert);
   }

   public final void setVisible(boolean visible) {
      // Visibility is expressed through the sprite's alert flag.
      this.view.setAlert(visible);
   }
}
