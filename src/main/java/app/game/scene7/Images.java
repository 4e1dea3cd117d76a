/*
 * Holds two shared Camera references for this scene.
 */
package app.game.scene7;

import app.viewport2.Camera;

public final class Images {
   public static Camera titleImage;
   public static Camera bannerImage;
}
