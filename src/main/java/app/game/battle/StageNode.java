/*
 * Places and animates one stage actor whose definition comes from the data set's consumables by
 * index. The constructor picks the sprite from spriteTable by the definition's petGroup and id,
 * then builds its world position from the HUD slot point for (level, variant), shifted by the grid
 * cell chosen by the route's kind and by a per-petGroup x offset. drawAt rebuilds the visible-area
 * rectangle each call, and update only advances the animation while the sprite overlaps that
 * rectangle. So drawAt must run before update has any effect. Expiry is checked against the
 * tracker's elapsed-seconds clock.
 */
package app.game.battle;

import app.currency.tracking.CurrencyTracker;
import app.currency.tracking.ServiceConfig;
import app.game.world.view.HudLayout;
import app.game.world.view.ProjectileManager;
import app.geom.Rect2;
import app.geometry.Point;
import app.ellatec.soap.ActorDef;
import app.ellatec.soap.ZooGridCell;
import app.render.TextureManager;
import app.sprite.AnimatedActor;

public final class StageNode {
   /**
    * Extra pixels added on every side of the 640x384 view when culling, so sprites just off screen
    * still draw and animate.
    */
   private static int margin;
   private LapTimerWidget route;
   /**
    * Extra x shift per petGroup; only group 1 moves, 25 pixels left.
    */
   private int[] xOffsets = new int[]{0, -25, 0};
   private ActorDef definition;
   private int level;
   /**
    * Indexed by definition.petGroup (0 to 2) and id (0 to 29).
    */
   public static short[][] spriteTable = new short[][]{{(short)15253, (short)15254, (short)15255, (short)15256, (short)15257, (short)15258, (short)15259, (short)15260, (short)15261, (short)15262, (short)15263, (short)15264, (short)15265, (short)15266, (short)15267, (short)15268, (short)15269, (short)15270, (short)15271, (short)15272, (short)15274, (short)15275, (short)15276, (short)15277, (short)15278, (short)15279, (short)15280, (short)15281, (short)15282, (short)15273}, {(short)15193, (short)15194, (short)15195, (short)15196, (short)15197, (short)15198, (short)15199, (short)15200, (short)15201, (short)15202, (short)15203, (short)15204, (short)15205, (short)15206, (short)15207, (short)15208, (short)15209, (short)15210, (short)15211, (short)15212, (short)15214, (short)15215, (short)15216, (short)15217, (short)15218, (short)15219, (short)15220, (short)15221, (short)15222, (short)15213}, {(short)15223, (short)15224, (short)15225, (short)15226, (short)15227, (short)15228, (short)15229, (short)15230, (short)15231, (short)15232, (short)15233, (short)15234, (short)15235, (short)15236, (short)15237, (short)15238, (short)15239, (short)15240, (short)15241, (short)15242, (short)15244, (short)15245, (short)15246, (short)15247, (short)15248, (short)15249, (short)15250, (short)15251, (short)15252, (short)15243}};
   private AnimatedActor sprite;
   private Rect2 bounds;
   /**
    * Deadline in the same units as CurrencyTracker.getElapsedSeconds(), compared in isExpired.
    */
   private long expiresAt;
   private short variant;

   public StageNode(int actorIndex, short variant, int level, long expiresAt) {
      this.bounds = new Rect2();
      // actorIndex must be a valid index into dataSet.consumables.
      this.definition = ServiceConfig.dataSet.consumables[actorIndex];
      int row = this.definition.petGroup;
      int column = this.definition.id;
      this.variant = variant;
      this.level = level;
      this.sprite = new AnimatedActor(spriteTable[row][column]);
      Point position = HudLayout.getSlotPoint(this.level, this.variant);
      // The route is looked up before the cell lookup below, which needs its kind; a null route
      // would fail there.
      this.route = ProjectileManager.findProjectile(this.definition.typeId, this.variant, this.level);
      // The route's kind picks a grid cell whose posX and floorId offset the slot point.
      ZooGridCell cell = ServiceConfig.dataSet.vendors[this.route.getKind()];
      position.x += cell.posX;
      int y = position.y;
      position.y = cell.floorId + y;
      position.x += this.xOffsets[this.definition.petGroup];
      // The same texture id sets the transform, target size and origin, so the sprite is anchored
      // at horizontal centre and that texture's y offset.
      this.sprite.setTransform(5370);
      this.sprite.setTarget(TextureManager.getWidth(5370), TextureManager.getHeight(5370));
      this.sprite.setOrigin(TextureManager.getWidth(5370) / 2, TextureManager.getOffsetY(5370));
      this.sprite.setWorldPos(position);
      this.expiresAt = expiresAt;
   }

   public final int getLevel() {
      return this.level;
   }

   public final long getExpiry() {
      return this.expiresAt;
   }

   public final Point getPosition() {
      return this.sprite.getWorldPos();
   }

   public final ActorDef getDefinition() {
      return this.definition;
   }

   public final short getVariant() {
      return this.variant;
   }

   /**
    * Animation only advances while the sprite overlaps the bounds left by the last drawAt call, so
    * off-screen nodes do not spend time animating.
    */
   public final void update(int delta) {
      if(this.sprite.intersects(this.bounds)) {
         this.sprite.advance(delta);
      }

   }

   /**
    * Builds the culling rectangle from the view corner: for view (100, 50) with margin 80 it spans
    * 20..820 by -30..514, an 800x544 area.
    */
   public final void drawAt(Point view) {
      this.bounds.left = view.x - margin;
      this.bounds.top = view.y - margin;
      this.bounds.right = this.bounds.left + 640 + margin * 2;
      this.bounds.bottom = this.bounds.top + 384 + margin * 2;
      if(this.sprite.intersects(this.bounds)) {
         this.sprite.drawRotated(view, 0);
      }

   }

   /**
    * Passing true makes the sprite invisible, and false makes it visible.
    */
   public final void setVisible(boolean hidden) {
      boolean visible = true;
      if(hidden) {
         visible = false;
      }

      this.sprite.visible = visible;
   }

   /**
    * Expiry is inclusive: with expiresAt 100 and a clock of 100 the difference is 0, so the node
    * already counts as expired.
    */
   public final boolean isExpired() {
      long now = CurrencyTracker.getElapsedSeconds();
      boolean expired;
      if(this.expiresAt - now <= 0L) {
         expired = true;
      } else {
         expired = false;
      }

      return expired;
   }

   public final boolean contains(Rect2 area) {
      return this.sprite.intersects(area);
   }

   public final int getCost() {
      return this.definition.costCrown;
   }

   public final long getReward() {
      // Returns the definition's lifeTime field.
      return this.definition.lifeTime;
   }

   public final int getUnlockLevel() {
      // Returns the definition's petGroup, the same value that picks the spriteTable row and the x
      // offset.
      return this.definition.petGroup;
   }

   static {
      margin = 80;
   }
}
