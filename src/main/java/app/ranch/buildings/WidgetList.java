/*
 * Manages a short list of AttractionState widgets. update adds at most one widget per refresh
 * interval, up to a cap that grows with the stage. It also repositions and advances every widget
 * and removes widgets whose sprite has left frame 0 and finished its animation. findWidgetAt
 * returns the first widget still in frame 0 that contains a point. placeWidgets draws the widgets
 * of one layer inside the camera view widened by a margin. initialize must run before the others.
 */
package app.ranch.buildings;

import app.core.game.AttractionState;
import app.core.game.GameContext;
import app.core.state.CurrencyLedger;
import app.core.state.ServerConfig;
import app.geom2.Vector2i;
import ItemList.ObjectList;

public final class WidgetList {
   private static final int REFILL_DELAY = 2;
   private static ObjectList widgets;
   private static int scale = 25;
   private static boolean initialized = false;
   /**
    * Starts at 0, so the first update with a positive elapsed time can add a widget.
    */
   private static long nextRefreshTime;

   /**
    * Only widgets whose sprite is in frame 0 can be picked, and the earliest one in list order
    * wins.
    */
   public static AttractionState findWidgetAt(Vector2i point) {
      int count = widgets.getSize();

      AttractionState widget;
      for(int index = 0; index < count; ++index) {
         widget = (AttractionState)widgets.get(index);
         if (widget != null && widget.sprite.containsPoint(point) && widget.sprite.currentIndex == 0) {
            return widget;
         }
      }

      widget = null;
      return widget;
   }

   public static void initialize() {
      if (!initialized) {
         initialized = true;
         if (ServerConfig.tutorialDone) {
            scale /= 2;
         }
      }

      widgets = new ObjectList();
   }

   public static void update(int delta) {
      long now = CurrencyLedger.getElapsedSeconds();
      // The test is strict, so a refresh at 5 sets the next time to 7, and the next refresh waits
      // until elapsed exceeds 7.
      if (now > nextRefreshTime) {
         nextRefreshTime = now + REFILL_DELAY;
         // The cap is (stage + 1) / 2 + 2 in integer division. Stage 0 gives 2, stage 3 gives 4
         // and stage 5 gives 5.
         int maxWidgets = (GameContext.level.timer.stage + 1) / 2 + 2;
         if (GameContext.running && widgets.getSize() < maxWidgets) {
            widgets.add(new AttractionState());
         }
      }

      for(int index = 0; index < widgets.getSize(); ++index) {
         AttractionState widget = (AttractionState)widgets.get(index);
         if (widget != null) {
            widget.sprite.setPosition(widget.wanderRange, widget.sizes[widget.variant]);
            widget.sprite.advance(delta);
         }

         if (widget.sprite.currentIndex != 0 && widget.sprite.animation.isFinished()) {
            // Removing at index and then decrementing it keeps the element that shifts down into
            // this slot from being skipped.
            widgets.removeAt(index--);
         }
      }
   }

   public static void placeWidgets(int layer, Vector2i camera) {
      int count = widgets.getSize();

      for(int index = 0; index < count; ++index) {
         AttractionState widget = (AttractionState)widgets.get(index);
         if (widget != null) {
            if (widget.variant == layer) {
               widget.bounds.left = camera.x - AttractionState.margin;
               widget.bounds.top = camera.y - AttractionState.margin;
               // The bounds cover the 1280 by 768 view around the camera, extended by the margin
               // on every side. The sprite's layers are drawn only when draw reports it within
               // those bounds.
               widget.bounds.right = widget.bounds.left + 1280 + AttractionState.margin * 2;
               widget.bounds.bottom = widget.bounds.top + 768 + AttractionState.margin * 2;
               if (widget.sprite.draw(widget.bounds)) {
                  widget.sprite.drawLayers(camera, 0);
               }
            }

            // Every non-null widget, on any layer, stores the camera reference itself, so later
            // changes to that object show through.
            widget.position = camera;
         }
      }

   }

   public static void release() {
      widgets = null;
   }
}
