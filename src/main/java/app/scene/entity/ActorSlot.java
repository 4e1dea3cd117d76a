/*
 * Holds a value tween and a point tween that ActorPool steps together.
 */
package app.scene.entity;

import app.anim.curve.EasedPoint;
import app.anim.curve.EasedValue;

public final class ActorSlot
{
    EasedValue tween;
    EasedPoint animator;
}
