/*
 * Tracks up to five touch pointers in static state and reduces them to one gesture state: 0 idle,
 * 1 pressed, 2 moved, 3 all pointers lifted. Raw coordinates in 1/65536 of the screen are scaled
 * to 480x320, so 32768 maps to 240 on x and 160 on y. The event methods write per-slot point
 * arrays where -1 marks an empty slot; the query methods read them and return false while
 * inputBlocked is set.
 */
package app.ui.screen;

import app.frame.FrameTimer;
import app.ui.draw.PointF;

/**
 * Static state machine that interprets raw multi-touch pointer events
 * (up to 5 pointers) and turns them into higher-level states: pressed,
 * held or dragged, released, plus quick repeated taps. Screens query
 * TouchTracker in their update loops rather than handling raw device
 * events directly.
 */
public final class TouchTracker
{
	/**
	 * Per slot: where the pointer went down, where it is now, and where it was before the latest
	 * update.
	 */
	private static PointF[] downPoints;
	private static PointF[] currentPoints;
	private static PointF[] lastPoints;
	private static int       maxPointers = 5;
	private static int       gestureState;
	public static int       activeCount;
	private static long     downTime;
	private static long     swipeTime;
	/**
	 * While the first press is pending, its latest move is parked in pendingSlot, pendingX and
	 * pendingY instead of being applied.
	 */
	private static boolean  pendingDown;
	private static boolean  pendingMove;
	private static int      pendingSlot;
	private static int      pendingX;
	private static int      pendingY;
	/**
	 * swipeStart and swipeTime hold the previous quick lift; closeSwipe is set when a second one
	 * lands near it.
	 */
	private static boolean  swiping;
	private static PointF   swipeStart;
	private static boolean  closeSwipe;
	public static boolean  overlayActive;
	public static boolean  inputBlocked;

	// Returns the first current point that has both coordinates set, or null if all are empty.
	public static PointF firstCurrentPoint()
	{
		for (int i = 0; i < maxPointers; i++)
		{
			if (currentPoints[i].posX != -1.0F && currentPoints[i].posY != -1.0F)
			{
				return currentPoints[i];
			}
		}

		return null;
	}

	public static void initialize()
	{
		activeCount = 0;
		downPoints = new PointF[maxPointers];
		currentPoints = new PointF[maxPointers];
		lastPoints = new PointF[maxPointers];

		for (int i = 0; i < maxPointers; ++i)
		{
			downPoints[i] = new PointF(-1.0F, -1.0F);
			currentPoints[i] = new PointF(-1.0F, -1.0F);
			lastPoints[i] = new PointF(-1.0F, -1.0F);
		}
	}

	public static void onPointerDown(int pixelX, int pixelY, int slot)
	{
		downPoints[slot].posX = pixelX * 480 >> 16;
		downPoints[slot].posY = pixelY * 320 >> 16;
		currentPoints[slot].copyFrom(downPoints[slot]);
		lastPoints[slot].copyFrom(downPoints[slot]);
		++activeCount;
		// Only the first pointer of a gesture resets the state to pressed and stamps downTime;
		// later pointers just fill their slot and raise the count.
		if (activeCount == 1)
		{
			pendingDown = true;
			pendingMove = false;
			gestureState = 1;
			downTime = FrameTimer.getActiveTime();
		}
	}

	public static boolean isPressing()
	{
		boolean result;
		if (inputBlocked)
		{
			result = false;
		}
		else if (gestureState != 1)
		{
			result = false;
		}
		else
		{
			result = true;
		}

		return result;
	}

	public static boolean isPressedIn(int minX, int minY, int maxX, int maxY)
	{
		boolean result;
		if (inputBlocked)
		{
			result = false;
		}
		else if (gestureState != 1)
		{
			result = false;
		}
		else
		{
			// Bounds are inclusive and tested against where the first pointer went down.
			PointF point = firstDownPoint();
			if (point == null)
			{
				result = false;
			}
			else if (point.posX >= minX && point.posX <= maxX && point.posY >= minY && point.posY <= maxY)
			{
				result = true;
			}
			else
			{
				result = false;
			}
		}

		return result;
	}

	// Returns the first down point that still has both coordinates set, or null if all are empty.
	public static PointF firstDownPoint()
	{
		for (int i = 0; i < maxPointers; i++)
		{
			if (downPoints[i].posX != -1.0F && downPoints[i].posY != -1.0F)
			{
				return downPoints[i];
			}
		}

		return null;
	}

	public static void commitRelease()
	{
		// A move that arrived during the pending press is applied only here, switching to the
		// moved state; with no move the state stays 1.
		if (pendingDown && pendingMove)
		{
			lastPoints[pendingSlot].copyFrom(currentPoints[pendingSlot]);
			currentPoints[pendingSlot].posX = pendingX;
			currentPoints[pendingSlot].posY = pendingY;
			gestureState = 2;
		}

		pendingDown = false;
		pendingMove = false;
	}

	public static void onPointerMove(int pixelX, int pixelY, int slot)
	{
		// Only the newest move is kept while pending, overwriting any earlier slot.
		if (pendingDown)
		{
			pendingMove = true;
			TouchTracker.pendingSlot = slot;
			pendingX = pixelX * 480 >> 16;
			pendingY = pixelY * 320 >> 16;
		}
		else
		{
			lastPoints[slot].copyFrom(currentPoints[slot]);
			currentPoints[slot].posX = pixelX * 480 >> 16;
			currentPoints[slot].posY = pixelY * 320 >> 16;
			gestureState = 2;
		}
	}

	public static boolean isHeldIn(int minX, int minY, int maxX, int maxY)
	{
		boolean result;
		if (inputBlocked)
		{
			result = false;
		}
		else if (gestureState != 2 && gestureState != 1)
		{
			result = false;
		}
		else
		{
			// Unlike isPressedIn, this tests the current position and also accepts the moved
			// state.
			PointF point = firstCurrentPoint();
			if (point == null)
			{
				result = false;
			}
			else if (point.posX >= minX && point.posX <= maxX && point.posY >= minY && point.posY <= maxY)
			{
				result = true;
			}
			else
			{
				result = false;
			}
		}

		return result;
	}

	public static boolean isTouching()
	{
		boolean result;
		if (inputBlocked)
		{
			result = false;
		}
		else if (gestureState != 1 && gestureState != 2)
		{
			result = false;
		}
		else
		{
			result = true;
		}

		return result;
	}

	// Resets all tracked pointers and returns the state machine to idle, ready for a fresh gesture.
	public static void clearAll()
	{
		int i = 0;

		while (true)
		{
			if (i >= maxPointers)
			{
				gestureState = 0;
				activeCount = 0;
				if (closeSwipe)
				{
					closeSwipe = false;
					swiping = false;
				}
				break;
			}

			// Slots with no current point lose their down and last points; slots still holding a
			// pointer keep them, and current points are left as they are.
			if (currentPoints[i].posX == -1.0F && currentPoints[i].posY == -1.0F)
			{
				downPoints[i].reset(-1.0F, -1.0F);
				lastPoints[i].reset(-1.0F, -1.0F);
			}

			lastPoints[i].copyFrom(currentPoints[i]);
			++i;
		}
	}

	// Lifts a pointer; two quick taps close to each other set the closeSwipe flag.
	public static void onPointerDrag(int pixelX, int pixelY, int slot)
	{
		// A lift with no active pointers is ignored, keeping activeCount from going below zero.
		if (activeCount > 0)
		{
			if (currentPoints[slot].posX != -1.0F && currentPoints[slot].posY != -1.0F)
			{
				lastPoints[slot].copyFrom(currentPoints[slot]);
				currentPoints[slot].posX = pixelX * 480 >> 16;
				currentPoints[slot].posY = pixelY * 320 >> 16;
			}

			--activeCount;
			if (activeCount == 0)
			{
				gestureState = 3;
			}

			// A lift counts as a tap only within 300 time units of downTime; a second tap within
			// 400 of the previous one and under 64 away (squared distance below 4096) sets
			// closeSwipe, otherwise the lift becomes the new reference.
			if (FrameTimer.getActiveTime() - downTime < 300L)
			{
				if (swiping)
				{
					if (FrameTimer.getActiveTime() - swipeTime < 400L)
					{
						// swipeStart becomes the offset between the two lifts: lifts at (100,100)
						// then (130,140) give (-30,-40), squared length 2500, under 4096.
						swipeStart.posX -= currentPoints[slot].posX;
						swipeStart.posY -= currentPoints[slot].posY;
						if (swipeStart.posX * swipeStart.posX + swipeStart.posY * swipeStart.posY < 4096.0F)
						{
							closeSwipe = true;
						}
						else
						{
							swipeStart = new PointF();
							swipeStart.posX = pixelX * 480 >> 16;
							swipeStart.posY = pixelY * 320 >> 16;
							swipeTime = FrameTimer.getActiveTime();
						}
					}
					else
					{
						swipeStart = new PointF();
						swipeStart.posX = pixelX * 480 >> 16;
						swipeStart.posY = pixelY * 320 >> 16;
						swipeTime = FrameTimer.getActiveTime();
					}
				}
				else
				{
					swiping = true;
					swipeStart = new PointF();
					swipeStart.posX = pixelX * 480 >> 16;
					swipeStart.posY = pixelY * 320 >> 16;
					swipeTime = FrameTimer.getActiveTime();
				}
			}
			else
			{
				swiping = false;
			}
		}
	}

	public static boolean isSwipeIn(int minX, int minY, int maxX, int maxY)
	{
		boolean result;
		if (inputBlocked)
		{
			result = false;
		}
		else if (gestureState != 3)
		{
			result = false;
		}
		else
		{
			PointF releasedPoint;
			// Takes the current point of the first slot whose last point is set as the lift
			// position.
			if (gestureState == 3)
			{
				int i = 0;

				while (true)
				{
					if (i >= maxPointers)
					{
						releasedPoint = null;
						break;
					}

					if (lastPoints[i].posX != -1.0F && lastPoints[i].posY != -1.0F)
					{
						releasedPoint = currentPoints[i];
						break;
					}

					++i;
				}
			}
			else
			{
				releasedPoint = null;
			}

			// Both the lift point and the first down point must fall inside the inclusive box, so
			// a press that starts outside and slides in does not count.
			PointF downPoint = firstDownPoint();
			if (releasedPoint == null)
			{
				result = false;
			}
			else if (downPoint == null)
			{
				result = false;
			}
			else if (releasedPoint.posX >= minX && releasedPoint.posX <= maxX && releasedPoint.posY >= minY && releasedPoint.posY <= maxY && downPoint.posX >= minX && downPoint.posX <= maxX && downPoint.posY >= minY && downPoint.posY <= maxY)
			{
				result = true;
			}
			else
			{
				result = false;
			}
		}

		return result;
	}

	// True once the last pointer has been lifted.
	public static boolean isReleased()
	{
		return !inputBlocked && gestureState == 3;
	}

	static
	{
		swiping = false;
		overlayActive = false;
		inputBlocked = false;
	}
}
