package app.render.gl;

import game.engine.runtime.app.math.Matrix;
import game.engine.runtime.app.math.Vector3;
import app.render.RenderFlags;

import android.opengl.GLES11;

import dk.torlatro.android.PMGraphics;
import dk.torlatro.android.PMOS;

/**
 * Cached copy of the fixed-function GL state. Setters compare against the cached field and skip
 * the GL call when nothing changed, so a cached field must always match what GL really holds.
 */
public final class GlRenderState {
	public static Matrix projectionMatrix;
	public static Matrix viewMatrix;
	public static Matrix textureMatrix;

	public static Matrix scaleMatrix;

	public static boolean perspectiveEnabled;

	public static int clearColor = 0xFFff00ff;
	public static boolean clearEnabled = true;

	public static int viewportX;
	public static int viewportY;
	public static int viewportWidth;
	public static int viewportHeight;

	public static boolean scissorEnabled;

	public static int boundBuffer;

	public static int currentColor;

	public static int orientation;

	public static void initialize() {
		projectionMatrix = new Matrix();
		viewMatrix = new Matrix();
		textureMatrix = new Matrix();

		// Texture coordinates are given in 1/4096 units: 4096 maps to 1.0. The texture matrix is
		// only loaded in perspective mode; ortho mode loads identity.
		scaleMatrix = Matrix.createScale(new Vector3(1.0F / 4096.0F, 1.0F / 4096.0F, 1.0F / 4096.0F));

		textureMatrix.set(scaleMatrix);

		// Needs a current GL context, so this must run on the GL thread after the surface exists.
		final String gl_extensions = GLES11.glGetString(GLES11.GL_EXTENSIONS);
		// Both flags come from plain substring matches on the extension list.
		RenderFlags.enabled = gl_extensions.indexOf("GL_EXT_discard_framebuffer") != -1;
		RenderFlags.ready = gl_extensions.indexOf("GL_OES_framebuffer_object") != -1;

		// Runs after the matrices exist, and pushes every cached value to GL once.
		resetState();
	}

	/**
	 * Color is ARGB; 0xFF000000 gives (0, 0, 0, 1).
	 */
	public static void setClearColor(final int color) {
		if (color != clearColor) {
			clearColor = color;
			GLES11.glClearColor(((color >> 16) & 0xFF) / 255.0F, ((color >> 8) & 0xFF) / 255.0F,
					((color) & 0xFF) / 255.0F, ((color >> 24) & 0xFF) / 255.0F);
		}
	}

	public static void setViewport(final int x, final int y, final int width, final int height) {
		viewportX = x;
		viewportY = y;
		viewportWidth = width;
		viewportHeight = height;

		GLES11.glViewport(x, y, width, height);
	}

	/**
	 * glClear leaves the depth buffer alone while the depth mask is off, so ortho mode turns it on
	 * just for the clear.
	 */
	private static void clearBuffers(final boolean useScissorTest) {
		if (!perspectiveEnabled)
			GLES11.glDepthMask(true);

		if (viewportX != 0 || viewportY != 0) {
			// The viewport is NOT positioned in the top-left corner, which means
			// that parts of the active 2d area might not be cleared.
			// To deal with this we fill the entire screen with the same color to
			// make sure there are no left over pixels from the previous frame.

			if (useScissorTest) {
				// The scissor test is switched off while the whole screen is cleared.
				setScissorEnabled(false);
				// This also replaces the cached clear color, so black stays the clear color
				// afterwards.
				setClearColor(0xFF000000);
				GLES11.glClear(GLES11.GL_COLOR_BUFFER_BIT | GLES11.GL_DEPTH_BUFFER_BIT);
				// Scissor is left enabled after this clear, whatever it was before.
				setScissorEnabled(true);
			}
			else {
				// Only the depth buffer is cleared.
				GLES11.glClear(GLES11.GL_DEPTH_BUFFER_BIT);
			}
		}
		else {
			// Viewport at the origin: only the depth buffer is cleared.
			GLES11.glClear(GLES11.GL_DEPTH_BUFFER_BIT);
		}

		if (!perspectiveEnabled)
			GLES11.glDepthMask(false);
	}

	public static void clearIfEnabled() {
		clearBuffers(clearEnabled);
	}

	private static void setScissorEnabled(final boolean enabled) {
		if (scissorEnabled != enabled) {
			scissorEnabled = enabled;
			if (enabled)
				GLES11.glEnable(GLES11.GL_SCISSOR_TEST);
			else
				GLES11.glDisable(GLES11.GL_SCISSOR_TEST);
		}
	}

	/**
	 * 0.003921569 is 1/255. Alpha is masked after the shift because >> sign-extends: 0x80FFFFFF >>
	 * 24 is 0xFFFFFF80, and & 0xFF gives 128.
	 */
	private static void setColor(final int color) {
		if (currentColor != color) {
			currentColor = color;
			final float redComp = ((color & 0x00FF0000) >> 16) * 0.003921569F;
			final float greenComp = ((color & 0x0000FF00) >> 8) * 0.003921569F;
			final float blueComp = (color & 0x000000FF) * 0.003921569F;
			final float alphaComp = (((color & 0xFF000000) >> 24) & 0xFF) * 0.003921569F;
			GLES11.glColor4f(redComp, greenComp, blueComp, alphaComp);
		}
	}

	/**
	 * Drawing queued before this call keeps the old scissor only because of the flush.
	 */
	public static void setScissor(final int x, final int y, final int width, final int height) {
		// Make sure anything that has been drawn BEFORE the scissor call is being rendered.
		PMGraphics.flushBuffer();

		// A rectangle covering the whole viewport at the origin turns scissoring off instead.
		if (viewportX != 0 || viewportY != 0 || x > 0 || y > 0 || width < viewportWidth || height < viewportHeight) {
			// Only part of the viewport is clipped; the rectangle is mapped
			// according to the current orientation.

			setScissorEnabled(true);
			// GL's scissor origin is bottom-left, so y is flipped. For a 480x320 viewport at the
			// origin, y=10 and height=50 gives 320-50-10 = 260. An orientation outside 0..3
			// enables scissoring without setting a rectangle.
			switch (orientation) {
				case 0:
					GLES11.glScissor(viewportX + x, viewportHeight - height - (y - viewportY), width, height);
					break;
				case 1:
					GLES11.glScissor(viewportWidth - width - (viewportX + x), viewportHeight - height - (y - viewportY),
							width, height);
					break;
				case 2:
					GLES11.glScissor(viewportWidth - width - (viewportX + x), y - viewportY, width, height);
					break;
				case 3:
					GLES11.glScissor(viewportX + x, y - viewportY, width, height);
					break;
			}
		}
		else {
			setScissorEnabled(false);
		}
	}

	public static void beginFrame() {
		// Prepare the state for a new frame by clearing the buffers used by the PM 2D-API.
		clearBuffers(true);
		PMGraphics.reset2DBuffers();

		if (perspectiveEnabled) {
			// render in perspective

			// Set the texture matrix
			GLES11.glMatrixMode(GLES11.GL_TEXTURE);
			GLES11.glLoadMatrixf(textureMatrix.values, 0);

			if (viewMatrix != GlRenderState.viewMatrix)
				GlRenderState.viewMatrix.set(viewMatrix);

			// Load the view matrix as the projection
			if (perspectiveEnabled) {
				GLES11.glMatrixMode(GLES11.GL_PROJECTION);
				// The view matrix goes into the projection slot. MODELVIEW is left current for
				// later drawing.
				GLES11.glLoadMatrixf(viewMatrix.values, 0);
				GLES11.glMatrixMode(GLES11.GL_MODELVIEW);
			}
			GLES11.glDepthMask(true);

			// Depth parameters
			GLES11.glEnable(GLES11.GL_DEPTH_TEST);

			// Face culling
			GLES11.glEnable(GLES11.GL_CULL_FACE);

			// Force the current color to be applied again
			PMGraphics.setColorArrayEnabled(false);
			// The post-decrement makes the cache differ from the argument, so setColor re-issues
			// glColor4f and ends with the cache restored.
			setColor(currentColor--);
		}
		else {
			// render in ortho

			// Load the ortho projection
			GLES11.glMatrixMode(GLES11.GL_PROJECTION);
			GLES11.glLoadMatrixf(projectionMatrix.values, 0);

			// Reset the rest to identities
			GLES11.glMatrixMode(GLES11.GL_TEXTURE);
			GLES11.glLoadIdentity();
			GLES11.glMatrixMode(GLES11.GL_MODELVIEW);
			GLES11.glLoadIdentity();

			// Depth parameters
			GLES11.glDepthMask(false);
			GLES11.glDisable(GLES11.GL_DEPTH_TEST);

			// Face culling
			GLES11.glDisable(GLES11.GL_CULL_FACE);

			// Disable any previous used vertex buffer
			GLES11.glBindBuffer(GLES11.GL_ARRAY_BUFFER, 0);
			// Kept in step with the unbind so later binds of buffer 0 are not skipped.
			boundBuffer = 0;
		}

	}

	/**
	 * Only right and bottom are used. The origin is top-left with y growing down, and depth runs
	 * from 0 to -1024.
	 */
	public static void setOrthoProjection(final int left, final int top, final int right, final int bottom) {
		projectionMatrix.set(Matrix.createOrtho(0, right, bottom, 0, 0, -1024));
	}

	public static void resetState() {
		// Reset buffer settings
		PMGraphics.reset2DBuffers();

		// Reset texture unit
		PMGraphics.setTexture(0);

		// Depth function and front face
		GLES11.glDepthFunc(GLES11.GL_LEQUAL);
		GLES11.glFrontFace(GLES11.GL_CCW);
		// Flat shading on older API levels
		if (PMOS.API_LEVEL < 8) GLES11.glShadeModel(GLES11.GL_FLAT);
		// 16.16 fixed point: 0x10000 is a clear depth of 1.0.
		GLES11.glClearDepthx(0x10000);

		// Nicest perspective correction
		GLES11.glHint(GLES11.GL_PERSPECTIVE_CORRECTION_HINT, GLES11.GL_NICEST);

		// Reset other render states
		scissorEnabled = true;
		// scissorEnabled was forced true above, so this really calls glDisable.
		setScissorEnabled(false);

		GLES11.glDisable(GLES11.GL_DITHER);
		GLES11.glDisable(GLES11.GL_LIGHTING);

		PMGraphics.resetStates();

		// The cache is first set to a different value so setClearColor's guard passes and GL
		// receives the color.
		if (clearColor == 0x00000000) {
			clearColor = 0x00000001;
			setClearColor(0x00000000);
		}
		else {
			final int tmpColor = clearColor;
			clearColor = 0x00000000;
			setClearColor(tmpColor);
		}

		// Same trick: 0 differs from opaque white, so glColor4f is issued.
		currentColor = 0;
		setColor(0xFFFFFFFF);

		// Expects premultiplied-alpha source colors.
		GLES11.glBlendFunc(GLES11.GL_ONE, GLES11.GL_ONE_MINUS_SRC_ALPHA);
	}
}
