/*
 * Widget that wraps a SpritePlayer. draw advances, positions, scales and draws the player, and
 * update turns a touch or a release inside the player's bounds into colors[0] or colors[1],
 * releasing the matching sprites slot. The bounds are in world space, so both methods shift by
 * TileCache's offsets to move between world and screen coordinates.
 */
package app.ui.widget3;

import app.animation.SpritePlayer;
import app.collision.Rect2;
import app.economy.CommandQueue;
import app.render.tiles.TileCache;
import app.ui.TouchInput;

public final class TargetMarker extends Widget {
   public SpritePlayer target;
   private boolean highlighted;

   public TargetMarker(SpritePlayer player, int x, int y) {
      super(x, y, player.getTarget().x, player.getTarget().y);
      this.target = player;
      this.highlighted = true;
   }

   public TargetMarker(SpritePlayer player, int x, int y, boolean noHighlight) {
      super(x, y, player.getTarget().x, player.getTarget().y);
      this.target = player;
      this.highlighted = false;
   }

   @Override
   public final int update() {
      int result = super.update();
      // Touch is tested before release, so when the touch test passes, the release test is not
      // made.
      if(result == 16777214) {
         Rect2 bounds = this.target.bounds;
         if(TouchInput.isTouchedIn(bounds.left - TileCache.offsetX, bounds.top - TileCache.offsetY, bounds.right - TileCache.offsetX, bounds.bottom - TileCache.offsetY)) {
            if(this.sprites[0] != -1) {
               CommandQueue.releaseSlot(this.sprites[0]);
            }

            result = this.colors[0];
         } else if(TouchInput.isReleasedIn(bounds.left - TileCache.offsetX, bounds.top - TileCache.offsetY, bounds.right - TileCache.offsetX, bounds.bottom - TileCache.offsetY)) {
            if(this.sprites[1] != -1) {
               CommandQueue.releaseSlot(this.sprites[1]);
            }

            result = this.colors[1];
         }
      }

      return result;
   }

   @Override
   protected final void draw() {
      this.target.update();
      // Adding the tile offset back places the player at this widget's screen position in world
      // terms.
      this.target.setPosition(TileCache.offsetX + this.getScreenX(), TileCache.offsetY + this.getScreenY());
      this.target.setScale(this.getScale());
      this.target.drawAtStart();
      super.draw();
   }

   @Override
   public final int getSpriteWidth() {
      // Reported size comes from the player's origin here, while the constructor sizes the widget
      // from getTarget.
      return this.target.getOrigin().x;
   }

   @Override
   public final int getSpriteHeight() {
      return this.target.getOrigin().y;
   }
}
