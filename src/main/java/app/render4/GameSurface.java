/*
 * Runs the game on an OpenGL surface and drives it through a static state machine. State 0 clears
 * once, 1 initialises audio, touch, modes and trig tables, and 3 runs the update loop; a pause
 * moves it to 4, and later frames step it through -2 and -1 back to 3. Because state, screen size
 * and the init flag are static, they survive when the activity builds a new surface through
 * makeGLView. The UI thread sets stopped and state in the pause and resume callbacks while
 * onDrawFrame advances state on the render thread, so transitions that can race a pause recheck
 * state under mutex.
 */
package app.render4;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import app.audio3.AudioEngine;
import app.audio3.SoundPlayer;
import app.font.Effects;
import app.font.Screen;
import c.a.a.a.c.a.RenderState;
import app.zenrivel.FramePacer;
import app.zenrivel.FrameTimer;
import app.zenrivel.ModeSwitcher;
import app.game2.GameMain;
import c.a.a.a.d.KeyInput;
import c.a.a.a.d.TouchDispatcher;
import app.mathutil.TrigTable;
import app.storage2.AssetArchive;

import dk.torlatro.android.PMActivity;
import dk.torlatro.android.PMGLSurface;
import dk.torlatro.android.PMOS;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public final class GameSurface extends PMGLSurface {
    private static int state = 0;
    private static int screenWidth;
    private static int screenHeight;
    private static boolean initialized = false;
    boolean stopped = false;
    private boolean inLayout;
    private boolean surfaceDirty = false;
    private boolean delayedStartPending = false;
    private boolean useFixedSize;
    private boolean needsRestart = false;
    private boolean paused;
    private Object mutex = new Object();

    public GameSurface(Context context) {
        super(context);
        
		// Devices reporting a memory class above 24 ask for 8-bit RGBA with a 16-bit depth buffer
		// and no stencil; if that throws, and on smaller devices, the default chooser with a depth
		// buffer is used.
		if (PMActivity.instance.getMemoryClass() > 24)
           	try {
           		this.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
           		this.getHolder().setFormat(PixelFormat.RGBA_8888);
           	} catch (Exception e) {
           		this.setEGLConfigChooser(true);
           		this.getHolder().setFormat(PixelFormat.OPAQUE);
           	}
		else
			this.setEGLConfigChooser(true);
		
        setRenderer(this);

        // get estimate of available memory
        PMActivity.instance.getMemoryClass();

        useFixedSize = false;
        useFixedSize = true;
        if (useFixedSize) {
            // The scale is computed only while state is 0, so a surface rebuilt after a pause
            // reuses the static size. On 1920x1080, scY = min(1.5, 1.4362) = 1.4362, the touch
            // scale is 0.696, the virtual size is 1337x752 and the offsets are 28 and 0.
            if (state == 0) {
                DisplayMetrics metrics = new DisplayMetrics();
                PMActivity.instance.getWindowManager().getDefaultDisplay().getMetrics(metrics);

                // fit the 1280x752 layout into the display
                float scY = (float) metrics.widthPixels / 1280.0F;
                scY = Math.min(scY, (float) metrics.heightPixels / 752.0F);
                TouchDispatcher.scale = 1.0f / scY;
                screenWidth = Math.round((float)metrics.widthPixels / scY);
                screenHeight = Math.round((float)metrics.heightPixels / scY);
                TouchDispatcher.offsetX = (screenWidth - 1280) / 2;
                TouchDispatcher.offsetY = (screenHeight - 752) / 2;
            }
            getHolder().setFixedSize(screenWidth, screenHeight);
        }
    }
    
    @Override
	public final void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		if (visibility == View.VISIBLE) {
			tryResume();
		}
	}
    
    /**
     * After onPause, state is always 0 or 4, so any other state means the render thread was never
     * paused and needs no resume.
     */
    private void tryResume() {
    	if (!isVisibleAndFocused())
    		return;
    	if (state == 4 || state == 0)
    		super.onResume();
    }
    
    @Override
    public final void onResume() {
    	// stopped is cleared first so that isVisibleAndFocused and a pending delayed restart see
    	// the view as live.
    	stopped = false;
        if (state != 4 && state != 0)
        	return;
        tryResume();
	}
    
    private boolean isVisibleAndFocused() {
    	if (stopped)
    		return false;
    	if (getWindowVisibility() != View.VISIBLE)
    		return false;
		// A running game in state 3 keeps drawing without window focus; earlier states wait for
		// focus.
		return PMActivity.instance.hasWindowFocus() || state == 3;
	}
    
    @Override
    public final void onActivityDestroy() {
    	AudioEngine.destroy();
    	AssetArchive.closeStream();
    }

	@Override
	public final void onActivityResult(int arg0, int arg1, Intent arg2) { }
	
	private boolean isLandscape() {
		return getWidth() >= getHeight();
	}
	
	
	@Override
    public final void onDrawFrame(GL10 gl) {
        // The paused flag skips this clear and, further down, stops the update loop.
        if (!paused)
        	RenderState.clearScreen();
		// Frames are blanked while the view is hidden, unfocused outside state 3, on a portrait
		// surface, right after a surface change or a layout, once the mode is -1, or while a
		// restart is pending; surfaceDirty blanks exactly one frame.
		if (!(isVisibleAndFocused() && Screen.screenWidth >= Screen.screenHeight) || surfaceDirty || inLayout || ModeSwitcher.currentMode == -1 || delayedStartPending) {
			Screen.setBlack(0, 0, 0);
			Screen.clear();
			if (surfaceDirty) {
				surfaceDirty = false;
			}
			return;
		}
		// A portrait surface, or the first frame after a pause, schedules a new GL view in 500 ms.
		// This surface then draws only black frames; if stopped by then, delayedStartPending is
		// cleared and the next drawable frame schedules it again.
		if (useFixedSize && (!isLandscape() || needsRestart)) {
			PMActivity.instance.mHandler.postDelayed(new Runnable() {
				public void run() {
					if (!GameSurface.this.stopped)
						PMActivity.instance.makeGLView(true);
					else {
						needsRestart = true;
						delayedStartPending = false;
					}
				}
			}, 500L);
			delayedStartPending = true;
			needsRestart = false;
			return;
		}
		switch (state) {
		// This is reached only when needsRestart and delayedStartPending are both false, which
		// after a pause happens on the surface built by makeGLView, whose instance flags start
		// false.
		case 4:
			Screen.setBlack(0, 0, 0);
			Screen.clear();
			state = -2;
			
			if (!PMActivity.instance.isTickerShown()) {
				PMActivity.instance.runOnUiThread(new Runnable() {
					public void run() {
						PMActivity.instance.showTicker();
					}
				});
			}
			return;
		case -2:
			Screen.setBlack(0, 0, 0);
			Screen.clear();
			// The state is rechecked under mutex because onPause may have set 4 in the meantime,
			// and writing -1 unconditionally would lose that pause.
			synchronized (mutex) {
				if (state == -2)
					state = -1;
			}
			return;
			
		// The very first frame only blanks the screen; setup runs on the next frame as state 1.
		case 0 :
			Screen.setBlack(0, 0, 0);
			Screen.clear();
			state = 1;
			return;
			
		// Setup breaks instead of returning, so the update loop runs in this same frame once state
		// reaches 3; if a pause intervened, state is no longer 1 and keeps the value onPause left.
		case 1:
			AudioEngine.initialize();
			TouchDispatcher.init();
			ModeSwitcher.reset();
			TrigTable.buildTables();
			FramePacer.throttled = false;
			synchronized (mutex) {
				if (!this.stopped && state == 1)
					state = 3;
			}
			break;
		default:
			break;
		// If the view is still not stopped and state is still -1, this resumes timing, restarts
		// the first seven players that onPause recorded as playing in loaded, and resumes the
		// engine; otherwise state stays as the pause set it.
		case -1:
			Screen.setBlack(0, 0, 0);
			Screen.clear();
			Effects.reload();
			synchronized(mutex) {
				if (!this.stopped && state == -1) {
					state = 3;
					FrameTimer.resume();
					
					if (SoundPlayer.players != null)
						for (int i = 0; i < 7; i++)
							if (SoundPlayer.players[i] != null && SoundPlayer.loaded[i])
								SoundPlayer.players[i].start();
					AudioEngine.resumeAll();
				}
			}
			return;
		}

		boolean u;
		// Updates repeat until ModeSwitcher.update returns true or paused is set, so one frame can
		// run several updates; mode -1 blanks the screen and exits the activity.
		if (state == 3) {
			u = false;
			while ((!(u)) && (!(this.paused))) {
				TouchDispatcher.dispatchTouches();
				u = ModeSwitcher.update();
				if (ModeSwitcher.currentMode == -1) {
					Screen.setBlack(0, 0, 0);
					Screen.clear();
					PMActivity.exit();
					break;
				}
			}
		}
		
		// Frames that reach this point hide the ticker that state 4 showed.
		if (PMActivity.instance.isTickerShown()) {
			PMActivity.instance.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					PMActivity.instance.hideTicker();
				}
			});
		}
	}
	
	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent event) {
		// Until state exceeds 1, including the -2 and -1 resume steps, keys are consumed without
		// effect; the search key is always consumed.
		if (state > 1 && keyCode != KeyEvent.KEYCODE_SEARCH) {
	        return KeyInput.onKeyDown(event);
		} else
			return true;
	}
	
	@Override
	public final boolean onKeyUp(int keyCode, KeyEvent event) {
		// Key releases use the same state gate, without the search-key exception.
		if (state > 1) {
	        return KeyInput.onKeyUp(event);
		} else
			return true;
	}

	@Override
	protected final void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// inLayout is true only during a changed layout, so a frame drawn meanwhile is blanked.
		inLayout = changed;
        super.onLayout(changed, left, top, right, bottom);
        inLayout = false;
	}
	
	@Override
	public final void onPause() {
		// Only a started game is paused here, so a repeated onPause in state 4 does not overwrite
		// the recorded player states.
		if (state != 4 && state != 0) {
			synchronized (mutex) {
				GameMain.onHide();
				AudioEngine.pauseAll();
				
				// In -2 and -1 the players are still paused from the last pause, whose record stays.
				if (SoundPlayer.players != null && state != -2 && state != -1)
					for (int i = 0; i < 7; i++)
						if (SoundPlayer.players[i] != null) {
							// loaded[i] now records whether player i was playing, and state -1
							// restarts exactly those players.
							SoundPlayer.loaded[i] = SoundPlayer.isPlaying(i);
							if (SoundPlayer.loaded[i])
								SoundPlayer.players[i].pause();
						}
				
				FrameTimer.pause();
				state = 4;
				// needsRestart makes the next drawable frame schedule a new GL view.
				needsRestart = true;
			}
		}
		// stopped is set even when the game was already paused, which makes isVisibleAndFocused
		// false and lets a pending delayed restart give up.
		stopped = true;
		super.onPause();
	}

	@Override
	public final void onSurfaceChanged(GL10 gl, int width, int height) {
		// The new size goes to Screen and the GL state and matrices are rebuilt for the default
		// target; surfaceDirty blanks the following frame.
		Screen.screenWidth = width;
		Screen.screenHeight = height;
		RenderState.resetState();
		Screen.setTarget(-1, true);
		RenderState.applyMatrices();

        surfaceDirty = true;

		// A portrait view sets needsRestart, so a later drawable frame schedules a new GL view.
		if (!isLandscape())
			needsRestart = true;

        // Focus calls are posted to the UI thread because this callback runs on the render thread.
        PMActivity.instance.runOnUiThread(new Runnable() {
			public void run() {
		        setFocusable(true);
		        setFocusableInTouchMode(true);
		        requestFocus();
			}
		});
	}

	@Override
	public final void onSurfaceCreated(GL10 gl, EGLConfig config) {
		RenderState.resetState();
		// GL state is reset for every new context, but Screen.init runs once per process because
		// initialized is static.
		if (!initialized) {
			Screen.init();
			initialized = true;
		}
	}

	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		// Touches are dropped until state exceeds 1; on API levels below 5 each forwarded event
		// sleeps 10 ms on the calling thread.
		if (state > 1) {
			TouchDispatcher.onTouchEvent(event);
			if (PMOS.API_LEVEL < 5) {
				try {
					Thread.sleep(10L);
				} catch (InterruptedException e) { }
			}
		}
		return true;
	}

	@Override
	public final void onWindowFocusChanged(boolean hasWindowFocus) {
		if (hasWindowFocus)
			tryResume();
	}

	@Override
	public final boolean isPaused() {
		// paused only gates the frame clear and the update loop; it is separate from stopped,
		// which tracks the activity pause.
		return paused;
	}

	@Override
	public final void setPaused(boolean paused) {
		this.paused = paused;
	}
}
