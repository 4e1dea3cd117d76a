/*
 * Pairs a value tween with a point mover that PieceSet advances together.
 */
package app.game.board2;

import app.ease.Interpolator;
import app.ease.PointTween;

public final class SpriteTrack {
   Interpolator tween;
   PointTween mover;
}
