/*
 * Places one animated building sprite on a ranch tile chosen by index. The sprite's two frames
 * come from the same group and slot cell of two parallel id tables. Static sizing is fixed by the
 * first constructor call and shared by every instance. render builds a view rectangle around the
 * camera and stores it in touchArea, and update tests against that same stored rectangle, so
 * update only acts after a render call has framed the building.
 */
package app.core.game;

import app.core.state.MersenneRandom;
import app.core.state.ServerConfig;
import app.game.soap.EllaTecShopItem;
import app.graphics.Effects;
import app.interpolation.Interpolator;
import app.media.Sprite;
import app.ranch.buildings.TileLayer;
import app.viewport.Viewport;
import b.a.a.d.p.geometry.Rect2;
import app.geom2.Vector2i;

public final class RanchBuilding {
   public static short[][] spriteIdsByStage = new short[][]{{16566}, {16613, 16614, 16615, 16616}, {16617, 16618, 16619, 16620, 16621, 16622, 16623, 16624, 16625}, {16225, 16226, 16227, 16228, 16229, 16230, 16231, 16232}};
   public static short[][] spriteIdsByStageCopy;
   private static int[] stageOrder;
   private static int baseWidth;
   private static int baseHeight;
   private static boolean initialized;
   private static int margin;
   private int index;
   private int buildingType;
   private int rowParity;
   private int spriteWidth;
   private int spriteHeight;
   public int stage;
   private boolean leftSide;
   private boolean mirrored;
   private Vector2i size;
   private Sprite buildingSprite;
   private Viewport frontSprite;
   private Viewport backSprite;
   private Interpolator timer;
   private Vector2i position;
   private Rect2 touchArea;

   public RanchBuilding(int index, int buildingType) {
      // Runs once per process: the first building fixes margin and, if the tutorial is done,
      // halves the base size from 512x256 to 256x128 for every later building.
      if (!initialized) {
         initialized = true;
         margin = 640;
         if (ServerConfig.tutorialDone) {
            baseWidth /= 2;
            baseHeight /= 2;
         }
      }

      // render draws only indices whose remainder by 4 is 0 or 1; for example index 5 gives 1 and
      // is drawn, while index 6 gives 2 and is not.
      this.leftSide = index % 4 == 0 || index % 4 == 1;
      this.rowParity = index % 2;
      EllaTecShopItem item = GameContext.itemData.items[buildingType];
      // stageOrder swaps groups 0 and 1, so group 0 yields stage 1 and group 1 yields stage 0;
      // groups 2 and 3 keep their own number.
      this.stage = stageOrder[item.group];
      this.touchArea = new Rect2();
      this.index = index;
      if (this.size == null) {
         this.size = new Vector2i(baseWidth, baseHeight);
      }

      this.buildingType = buildingType;
      this.mirrored = false;
      short[] spriteIds = new short[]{spriteIdsByStage[item.group][item.slot], spriteIdsByStageCopy[item.group][item.slot]};
      this.buildingSprite = new Sprite(spriteIds);
      this.buildingSprite.setFrame(0);
      this.buildingSprite.setTransform(9290);
      this.buildingSprite.setAnimationSpeed(MersenneRandom.nextRange(0, 1000));
      this.buildingSprite.setZoom(32768);
      this.spriteWidth = Effects.getWidth(9290);
      this.spriteHeight = Effects.getHeight(9290);
      this.updatePosition();
   }

   private void updatePosition() {
      Vector2i origin = TileLayer.indexToPoint(this.index);
      this.position = new Vector2i(origin);
      // The anchor is offset by 76% of the width and 87% of the height, truncated: 512x256 adds
      // (389, 222), and the halved 256x128 adds (194, 111).
      this.buildingSprite.setPosition(origin.x + (int)((float)this.size.x * 0.76F), origin.y + (int)((float)this.size.y * 0.87F));
   }

   public final int getIndex() {
      return this.index;
   }

   public final void update(int delta) {
      // The boolean from draw(touchArea) gates all per-frame work, using whatever rectangle the
      // last render call wrote.
      if (this.buildingSprite.draw(this.touchArea)) {
         this.updatePosition();
         this.buildingSprite.advance(delta);
         // When the animation reaches its target while the second frame is showing, the sprite
         // returns to frame 0.
         if (this.buildingSprite.animation.getTargetPosition() && this.buildingSprite.currentIndex == 1) {
            this.buildingSprite.setFrame(0);
         }

         if (this.frontSprite != null) {
            this.backSprite.advance();
            this.frontSprite.advance();
            this.timer.advance();
         }

         this.buildingSprite.visible = !TileLayer.isCellBlocked(this.index);
      }

   }

   public final void render(int parity, Vector2i camera) {
      if (this.leftSide && this.rowParity == parity) {
         // margin is added on every side of a 1280x768 area at the camera; with margin 640, x
         // spans camera.x-640 to camera.x+1920 and y spans camera.y-640 to camera.y+1408.
         this.touchArea.left = camera.x - margin;
         this.touchArea.top = camera.y - margin;
         this.touchArea.right = this.touchArea.left + 1280 + margin * 2;
         this.touchArea.bottom = this.touchArea.top + 768 + margin * 2;
         if (this.buildingSprite.draw(this.touchArea)) {
            this.buildingSprite.drawLayers(camera, 0);
         }
      }

   }

   static {
      spriteIdsByStageCopy = new short[][]{{16566}, {16613, 16614, 16615, 16616}, {16617, 16618, 16619, 16620, 16621, 16622, 16623, 16624, 16625}, {16225, 16226, 16227, 16228, 16229, 16230, 16231, 16232}};
      stageOrder = new int[]{1, 0, 2, 3};
      baseWidth = 512;
      baseHeight = 256;
      initialized = false;
   }
}
