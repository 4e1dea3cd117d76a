/*
 * One board piece, drawn as a head sprite beside a vertical stack of two to four tile sprites
 * whose ids are fixed by initialize, which must run before any other call. Interpolators, advanced
 * once per update, carry its position, a small lift offset, a grow-in scale, a fade and a wait
 * timer. placeAt sets state 1. When the path reaches its target x, the wait timer is aimed at 0
 * and state 2 counts stepsLeft down before letting that timer move, which drives the crossfade in
 * draw.
 */
package game.board;

import app.core.state.ServerConfig;
import app.graphics.Effects;
import app.interpolation.Interpolator;
import app.interpolation.PointInterpolator;
import app.synth.table.TableStepper;
import game.fog.FogGrid;

public final class Pawn
{
	private static int []headSprites = new int[] {536,538,537};
	private static int []tailSprites = new int[] {532,530,528};
	private static int []bodySprites = new int[] {531,529,527};

	private int spriteKind;

	private TableStepper clock;
	private Interpolator frameTimer;
	private PointInterpolator path;
	private boolean holding;
	private int[] spriteIds;
	private int stepsLeft;
	private int state;
	private Interpolator waitTimer;
	private PointInterpolator offsetPath;
	private boolean faceUp;
	private Interpolator fade;
	private Interpolator scale;
	/**
	 * These three are static yet set through this in initialize, so every pawn shares whatever the
	 * last initialize chose from ServerConfig.retries.
	 */
	private static int headSprite;
	private static int tailSprite;
	private static int bodySprite;

	public static void setup()
	{
	}

	public final void placeAt(int xOfs, int yOfs, int vanishTimer)
	{
		this.moveTo(xOfs, yOfs);
		this.stepsLeft = vanishTimer;
		this.state = 1;
	}

	public final void initialize(int delayCounter, int x, int y, int first, int second, int third, int fourth)
	{
		this.frameTimer = new Interpolator(0, 15);
		this.waitTimer = new Interpolator(360, 30);
		this.scale = new Interpolator(0, 8);
		this.path = new PointInterpolator(x, y, 15);
		this.clock = new TableStepper(20);

		this.offsetPath = new PointInterpolator(0, 0, 10);
		this.fade = new Interpolator(0, 15);
		this.headSprite = headSprites[ServerConfig.retries];
		this.tailSprite = tailSprites[ServerConfig.retries];
		this.bodySprite = bodySprites[ServerConfig.retries];

		this.stepsLeft = delayCounter;
		this.scale.setTarget(255);
		this.holding = false;
		this.faceUp = false;
		this.state = 0;

		// Trailing -1 arguments shorten the stack: third and fourth both -1 gives two tiles and
		// kind 545, only the fourth -1 gives three tiles and 546, and anything else gives four
		// tiles and 547.
		if (fourth == -1 && third == -1)
		{
			this.spriteIds = new int[2];
			this.spriteIds[0] = first;
			this.spriteIds[1] = second;
			this.spriteKind = 545;
		}
		else if (fourth == -1)
		{
			this.spriteIds = new int[3];
			this.spriteIds[0] = first;
			this.spriteIds[1] = second;
			this.spriteIds[2] = third;
			this.spriteKind = 546;
		}
		else
		{
			this.spriteIds = new int[4];
			this.spriteIds[0] = first;
			this.spriteIds[1] = second;
			this.spriteIds[2] = third;
			this.spriteIds[3] = fourth;
			this.spriteKind = 547;
		}
	}

	public final void setFaceUp(boolean value)
	{
		if (value)
		{
			this.fade.setTarget(255);
		}
		else
		{
			this.fade.setTarget(0);
		}
		this.faceUp = value;
	}

	public final boolean isFaceUp()
	{
		return this.faceUp;
	}

	public final boolean isAnimating()
	{
		return this.holding || this.path.isMoving();
	}

	public final void setHeld(boolean value)
	{
		if (value)
		{
			this.offsetPath.setTargets(3, -3);
		}
		else
		{
			this.offsetPath.setTargets(0, 0);
		}
		this.holding = value;
	}

	public final void moveTo(int xOfs, int yOfs)
	{
		this.path.setTargets(xOfs, yOfs);
	}

	public final void update(int dt)
	{
		this.frameTimer.advance();
		this.scale.advance();
		this.path.advance();
		this.clock.advance(dt);

		this.offsetPath.advance();
		this.fade.advance();

		// Moving or held pieces lift to (3, -3). Since isAnimating also covers holding, the else
		// branch is reached only for a resting, unheld piece.
		if (this.isAnimating())
		{
			this.offsetPath.setTargets(3, -3);
		}
		else if ( !this.holding )
		{
			this.offsetPath.setTargets(0, 0);
		}


		switch ( this.state )
		{
		case 1:
			// Only x is compared, so state 1 ends once x arrives even while y may still be moving.
			if (this.path.target().x != this.path.current().x) break;
			if (this.waitTimer.target != 0)
			{
				this.waitTimer.setTarget(0);
			}
			state = 2;
			break;
		case 2:
			if (this.stepsLeft > 0)
			{
				this.stepsLeft--;
				break;
			}
			this.waitTimer.advance();
			break;
		default:
			break;
		}
	}

	public final void draw()
	{
		int alpha;
		int x = this.path.current().x + this.offsetPath.current().x;
		int y = this.path.current().y + this.offsetPath.current().y;
		int []spriteIds;

		int i = this.waitTimer.value;
		alpha = 0;
		spriteIds = this.spriteIds;

		// The wait timer runs from 360 towards 0. Above 180 the single kind sprite shows with
		// alpha 65536*(i-180)/180, so 270 gives 32768. At 180 or below the full stack shows with
		// alpha 65536 - 65536*i/180, reaching 65536 at 0.
		if (i <= 180)
		{
			alpha = 65536 - 65536 * i / 180;
		}
		else
		{
			i -= 180;
			spriteIds = new int[]{this.spriteKind};
			alpha = 65536 * i / 180;
		}

		i = alpha + this.clock.value;
		FogGrid.drawWithTwoSizes(this.headSprite, this.path.current().x + 64, this.path.current().y, false, 0, this.scale.value, i, 65536);

		// Every tile is offset by the first tile's height. The head uses the path point alone,
		// without the lift offset.
		int tileHeight = Effects.heightOf(spriteIds[0]);
		for (int tileIndex = 0; tileIndex < spriteIds.length; tileIndex++)
		{
			FogGrid.drawWithTwoSizes(spriteIds[tileIndex], x + 64, y, false, 0, this.scale.value, i, 65536);
			y += tileHeight;
		}
	}
}
