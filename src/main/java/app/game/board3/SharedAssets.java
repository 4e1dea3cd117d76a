/*
 * Holds static sprite, interpolator and camera slots with their flags, shared across the package;
 * it has no methods of its own.
 */
package app.game.board3;

import app.animation.SpritePlayer;
import app.ease.Interpolator;
import app.viewport2.Camera;

public final class SharedAssets {

   static int stage;
   public static SpritePlayer fontA;
   static Camera textureA;
   public static Interpolator viewportA;
   static String label;
   public static boolean flagA;
   public static SpritePlayer fontB;
   static Camera textureB;
   public static Interpolator viewportB;
   public static boolean flagB;
   public static SpritePlayer fontC;
   public static Camera textureC;
   public static Camera textureD;

}
