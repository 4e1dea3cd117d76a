/*
 * Shows one building sprite for a zoo lot, with two frames picked from the frame tables by the
 * lot's catalog item type and variant. The constructor reads the catalog entry, builds the sprite
 * and places it relative to TileLayer's position for the lot index. update re-places and animates
 * the sprite only while it meets the box that draw last computed around the view, and hides it
 * while the lot's tile is walkable. Static sizes are set up by the first constructor call and
 * shared by every building.
 */
package app.zoo.attraction;

import app.animation.SpritePlayer;
import app.collision.Rect2;
import app.ease.Interpolator;
import app.economy.MersenneTwister;
import app.economy.ServiceConfig;
import app.font.Effects;
import app.geometry2.Point2D;
import app.scene.overlay.TileLayer;
import app.viewport2.Camera;
import app.webservice.ShopItem;

/** A building sprite placed on a zoo lot, chosen by the catalog item's type and variant. */
public final class ZooBuilding {
   /** First sprite frame, by item type and variant. */
    public static short[][] frameIdsA = new short[][]{
          { 15885 },
          { 16173, 16174, 16175, 16176, 16177, 16178, 16179, 16180, 16181, 16182 },
          { 16183, 16184, 16185, 16192, 16186, 16187, 16188, 16189, 16190, 16191 },
          { 16193, 16194, 16195, 16196, 16197, 16198, 16199, 16200, 16201, 16202 },
          { 16203, 16204, 16205, 16206, 16207, 16208, 16209, 16210, 16211, 16212 },
          { 16213, 16214, 16215, 16216, 16217, 16218, 16219, 16220, 16221, 16222, 16224, 16223 },
          { 16225, 16226, 16227, 16228, 16229, 16230, 16231, 16232 } };
    /** Second sprite frame, by item type and variant. */
    public static short[][] frameIdsB = new short[][]{
          { 15885 },
          { 16173, 16174, 16175, 16176, 16177, 16178, 16179, 16180, 16181, 16182 },
          { 16183, 16184, 16185, 16192, 16186, 16187, 16188, 16189, 16190, 16191 },
          { 16193, 16194, 16195, 16196, 16197, 16198, 16199, 16200, 16201, 16202 },
          { 16203, 16204, 16205, 16206, 16207, 16208, 16209, 16210, 16211, 16212 },
          { 16213, 16214, 16215, 16216, 16217, 16218, 16219, 16220, 16221, 16222, 16224, 16223 },
          { 16225, 16226, 16227, 16228, 16229, 16230, 16231, 16232 }};
    /** Maps the catalog item's type to {@link #frameIndex}. */
    private static int[] frameRemap = new int[]{ 1, 0, 2, 3, 4, 5, 6 };
    private Camera shadowSprite;
    private Camera sprite;
    private Interpolator fx;
    private Rect2 hitBox;
    private SpritePlayer mainSprite;
    /** Which side of the view the lot belongs to. */
    private int column;
    /**
     * Derived from the catalog type through frameRemap: type 0 maps to 1, type 1 to 0, and types 2
     * to 6 to themselves.
     */
    public int frameIndex;
    /**
     * True for lot indices whose remainder mod 4 is 0 or 1 (0, 1, 4, 5, ...); draw shows only
     * these lots.
     */
    private boolean isFrontRow;

   /** The lot's zoo index and its position. */
   private int zooIndex;
   private int slot;
   private Point2D position;
   private Point2D area;
   private boolean done;
   public ZooBuilding(int zooIndex, int slot) {
      // On the first construction only, hitMargin is fixed at 640, and the area is halved to 256
      // by 128 when ServiceConfig.paused is set.
      if (!scaled) {
         scaled = true;
         hitMargin = 40 * 16;
         if (ServiceConfig.paused) {
            areaWidth /= 2;
            areaHeight /= 2;
         }
      }

      this.isFrontRow = zooIndex % 4 == 0 || zooIndex % 4 == 1;
      // column is the index parity, so even and odd lots are drawn on different sides.
      this.column = zooIndex % 2;
      // slot indexes the shop layout. The item's type and variant index both frame tables, so the
      // variant must fit within the type's row, e.g. only 0 for type 0.
      ShopItem catalogEntry = GameWorld.shopLayout.items[slot];
      this.frameIndex = frameRemap[catalogEntry.zooIndex];
      this.hitBox = new Rect2();
      this.zooIndex = zooIndex;
      if (this.area == null) {
         this.area = new Point2D(areaWidth, areaHeight);
      }

      this.slot = slot;
      this.done = false;

      // Each building gets two frames, one from each table at the same type and variant.
      short[] frameIds = new short[] { frameIdsA[catalogEntry.zooIndex][catalogEntry.variantIndex], frameIdsB[catalogEntry.zooIndex][catalogEntry.variantIndex]};
      this.mainSprite = new SpritePlayer(frameIds);
      this.mainSprite.setFrame(0);
       this.mainSprite.setFromPacked(0x1c9d);
       // Each building gets its own random value from 0 to 1000 from MersenneTwister.
       this.mainSprite.setOpacity(MersenneTwister.nextIntInRange(0, 1000));
       this.mainSprite.setScale(0x8000);
      spriteWidth = Effects.widthOf(0x1c9d);
      spriteHeight = Effects.heightOf(0x1c9d);
      this.updatePosition();
   }
   private void updatePosition() {
      Point2D origin = TileLayer.positionOf(this.zooIndex);
      this.position = new Point2D(origin);
       // The position is a copy of the tile origin, and the sprite sits at 76% and 87% of the area
       // from it. For example, an area of 512 by 256 gives offsets of 389 and 222 after
       // truncation.
       this.mainSprite.setPosition(origin.x + (int)((float)this.area.x * 0.76F), origin.y + (int)((float)this.area.y * 0.87F));
   }
    private int spriteWidth, spriteHeight;
    public final int getZooIndex() {
      return this.zooIndex;
   }
   public final void update(int dt) {
      // hitBox is the view box from the last draw call, so buildings outside it are neither moved
      // nor animated.
      if (this.mainSprite.intersects(this.hitBox)) {
         this.updatePosition();
         this.mainSprite.advance(dt);
         // Once the animation ends on the second frame, it is set back to the first.
         if (this.mainSprite.frames.isFinished() && this.mainSprite.currentFrame == 1) {
            this.mainSprite.setFrame(0);
         }

      if (this.sprite != null) {
          this.shadowSprite.finishTransition();
         this.sprite.finishTransition();
         this.fx.advance();
      }

      // Hidden while the lot's tile is walkable.
      this.mainSprite.visible = !TileLayer.isWalkable(this.zooIndex);
      }

   }

   /** Draws the building when the lot lies on the given side and in the front rows. */
    public final void draw(int side, Point2D view) {
        if (this.isFrontRow && this.column == side) {
            // The box is the 1280 by 768 view widened by hitMargin on each side: a view at 0,0
            // gives a box from -640,-640 to 1920,1408.
            this.hitBox.left = view.x - hitMargin;
            this.hitBox.top = view.y - hitMargin;
            this.hitBox.right = this.hitBox.left + 1280 + hitMargin * 2;
            this.hitBox.bottom = this.hitBox.top + 768 + hitMargin * 2;
            if (this.mainSprite.intersects(this.hitBox)) {
                this.mainSprite.draw(view, 0);
            }

        }
    }

    /**
     * Guards the one-time static setup in the constructor.
     */
    private static boolean scaled = false;
    /**
     * Area size before any halving; updatePosition scales it to place the sprite.
     */
    private static int areaWidth = 32 * 16;
    private static int areaHeight = 16 * 16;
    /**
     * Margin around the view box, set to 640 by the first constructor call.
     */
    private static int hitMargin;
}
