/*
 * Drives an AnimatedActor built from frame id 13570 as an Actor. Each move advances its frames
 * and, while the actor is alive, copies the projected pose, the shade and the 1/depth scale onto
 * it.
 */
package game.actor;

import app.geom.Rect2;
import app.geometry.Point;
import app.sprite.AnimatedActor;

/**
 * Actor drawn with an AnimatedActor built from a fixed frame id.
 */
 public final class SpriteActor
 extends Actor
 {
	 private AnimatedActor body;

	 public SpriteActor (short id, int xMax)
	 {
		 this.setup(xMax);

		 this.body = new AnimatedActor((short) 13570);
		 this.body.opacity = 0;
		 // The draw range, target and origin are fixed values set once here; resize later replaces
		 // the target with 640 by 16.
		 this.body.drawRange = 384;
		 this.body.setTarget(102, 165);
		 this.body.setOrigin(51, 247);
	 }

	 @Override
	 public final Point createSprite ()
	 {
		 return (this.body.getWorldPos());
	 }

	 @Override
	 public final Rect2 createBounds ()
	 {
		 return (this.body.bounds);
	 }

	 @Override
	 public final void update ()
	 {
		 this.body.drawAtOrigin();
	 }

	 @Override
	 public final void move (int frameMs, int speed)
	 {
		 // The frames advance even after death; only the placement below stops.
		 this.body.advance(frameMs);
		 if (this.dead == false)
		 {
			 super.move(frameMs, speed);
			 this.body.setWorldPos(this.pose);
			 this.body.opacity = this.shade;
			 this.body.setScale(this.brightness);
		 }
	 }

	 @Override
	 public final void deactivate (boolean strayKill)
	 {
		 this.body.visible = false;
	 }

	 @Override
	 public final void resize (int screenW, int screenH)
	 {
		 this.body.setTarget(640, 16);
	 }
 }
