/*
 * Holds one image chosen from a list of frame ids, with a focus position, scale, rotation and
 * alpha, and keeps a bounds rectangle for hit tests. Frame changes take two steps. selectFrame
 * locks the new id and marks it pending; the next finishTransition, called by updateTime, makes it
 * current. When releasing is enabled, the replaced id is released one call later. setFocus,
 * setFocusPosition, setFrameSize and finishTransition recompute bounds. draw culls by the focus
 * position and hands the frame to TileCache.
 */
package app.viewport2;

import app.collision.Rect2;
import app.font.Effects;
import app.zenrivel.FrameTimer;
import app.geometry2.Point2D;
import app.render.tiles.TileCache;

public final class Camera {
	public int currentIndex;
	private long lastTime;
	private Point2D focus;
	public Rect2 bounds;
	public boolean enabled;
	public int mode;
	private Point2D frameSize;
	private boolean mirrored;
	public int rotation;
	private Point2D origin;
	private boolean releaseOnChange;
	public int alpha;
	private boolean customSize;
	public int scale;
	private int count;
	private int targetIndex;
	private int currentId;
	private int pendingId;
	private int queuedId;
	private int state;
	private int firstIndex = 0;
	private int viewWidth = 1280;
	private int[] ids;
	/**
	 * The single-argument constructors enable releasing of replaced frames; the two-argument ones
	 * always disable it.
	 */
	public Camera(int frameId) {
		ids = new int[1];
		
		ids[0] = frameId;
		
		initialize(ids, true);
	}
	
	public Camera(int frameId, boolean releaseOnChange) {
		ids = new int[1];
		
		ids[0] = frameId;
		
		initialize(ids, false);
	}
	
	public Camera(int[] frameIds) {
		initialize(frameIds, true);
	}
	
	public Camera(int[] frameIds, boolean releaseOnChange) {
		initialize(frameIds, false);
	}

	private void initialize(int[] frameList, boolean flag) {
		state = 0;
		releaseOnChange = flag;
		mode = 0;
		focus = new Point2D();
		frameSize = new Point2D();
		bounds = new Rect2();
		setFrameSize(Effects.frameWidth(frameList[0]), Effects.frameHeight(frameList[0]));
		enabled = true;
		mirrored = false;
		// Cleared after setFrameSize, which sets it, so bounds start from the frame's own size.
		// The list must hold at least one id.
		customSize = false;
		rotation = 0;
		currentIndex = -1;
		ids = frameList;
		count = frameList.length;
		currentIndex = firstIndex;
		currentId = ids[currentIndex];
		pendingId = -1;
		queuedId = -1;
		alpha = 255;
		scale = 65536;
		origin = new Point2D();
		lastTime = FrameTimer.getActiveTime();
	}

	// Recomputes the bounds from the frame size, its crop anchor (16.16 fixed point) and the focus.
	private void updateBounds() {
		int frameId = currentId;
		int offsetX = Effects.frameWidth(frameId);
		int offsetY = Effects.frameHeight(frameId);
		int cropLeft = Effects.cropLeft(frameId);
		int cropTop = Effects.cropTop(frameId);
		
		// The anchor is a 16.16 fraction of the frame. Width 100 with cropLeft 25 at scale 65536
		// gives focusX 16384, sizeX 100 and calcX 25, so the bounds span -25 to 75 around the
		// focus.
		int focusX = cropLeft * 65536 / offsetX;
		int focusY = cropTop * 65536 / offsetY;
		int sizeX = offsetX * scale / 65536;
		int sizeY = offsetY * scale / 65536;

		if (customSize) {
			sizeX = frameSize.x * scale / 65536;
			sizeY = frameSize.y * scale / 65536;
		}
		
		int calcX = sizeX * focusX / 65536;
		int calcY = sizeY * focusY / 65536;

		if (mirrored) {
			int mirrorOffset = sizeX - calcX;
			bounds.left = sizeX + -mirrorOffset;
			bounds.top = -calcY;
			bounds.right = -mirrorOffset;
			bounds.bottom = sizeY + -calcY;
		} else {
			bounds.left = -calcX;
			bounds.top = -calcY;
			bounds.right = sizeX + -calcX;
			bounds.bottom = sizeY + -calcY;
		}
		
		bounds.left += focus.x;
		bounds.top += focus.y;
		bounds.right += focus.x;
		bounds.bottom += focus.y;
	}

	public final Point2D getFrameSize() {
		return new Point2D(frameSize);
	}

	public final void updateTime() {
		long t = (FrameTimer.getActiveTime() - lastTime);
		finishTransition();
	}

	public final void selectFrame(int index) {
		if (index >= 0 && index < count && index != currentIndex) {
			// Replacing a pending frame that was never shown releases it when releasing is
			// enabled.
			if (state == 1 && releaseOnChange) {
				Effects.release(pendingId);
			}

			pendingId = ids[index];
			TileCache.lock(pendingId);
			targetIndex = index;
			// Until finishTransition runs, bounds pair the old frame's anchor with the new frame's
			// size.
			setFrameSize(Effects.frameWidth(pendingId), Effects.frameHeight(pendingId));
			state = 1;
		}
	}

	public final void setFrameSize(int width, int height) {
		frameSize.x = width;
		frameSize.y = height;
		updateBounds();
		customSize = true;
	}

	public final void setFocus(Point2D position) {
		focus.copyFrom(position);
		updateBounds();
	}


	public final void draw(Point2D offset, int elapsed) {
		if (enabled) {
			int drawX = focus.x - offset.x;
			int drawY = focus.y - offset.y;
			int angle = rotation + 0;

			// Normalizes to whole turns: -90 becomes 270 and 450 becomes 90.
			if (angle < 0) {
				angle = 360 - -angle % 360;
			} else {
				angle = angle % 360;
			}

			// Draws only when the position lies within 1280 beyond the view edges: x in (-1280,
			// 2560) and y in (-1280, 2048).
			if (drawY < viewWidth + 768 && drawY > -viewWidth && drawX < viewWidth + 1280 && drawX > -viewWidth) {
				TileCache.drawSizedFlip(currentId, drawX, drawY, mirrored, angle, alpha, scale);
			}
		}
	}

	public final boolean contains(int willX, int willY){

		// Strict comparisons, so points on an edge count as outside.
		return bounds.left < willX && bounds.right > willX && bounds.top < willY && bounds.bottom > willY;

	}
	public final boolean intersects(Rect2 other) {
		return bounds.intersects(other);
	}

	public final Point2D getFocus() {
		return new Point2D(focus);
	}

	public final void finishTransition() {
		// The id replaced by the previous swap is released here, one call after it stopped being
		// current.
		if (queuedId != -1) {
			if (releaseOnChange) {
				Effects.release(queuedId);
			}

			queuedId = -1;
		}

		switch (state) {
		case 1:
			queuedId = currentId;
			currentId = pendingId;
			currentIndex = targetIndex;
			setFrameSize(Effects.frameWidth(currentId), Effects.frameHeight(currentId));
			// Reset after setFrameSize so later bounds use the new frame's own size.
			customSize = false;
			state = 0;
		default:
			break;
		}
		
		updateBounds();
		lastTime = FrameTimer.getActiveTime();
	}

	public final void setFocusPosition(int x, int y) {
		focus.x = x;
		focus.y = y;
		updateBounds();
	}

	public final void drawAtOrigin() {
		draw(origin, 0);
	}


}
