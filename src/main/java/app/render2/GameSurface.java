/*
 * An OpenGL surface that acts as its own renderer and drives the game from onDrawFrame through a
 * state machine kept in the static field state. The states are 0 for a fresh start, 1 for one-time
 * setup, 3 for running and 4 after a pause, with -2 and -1 as the frame-by-frame steps back to
 * running. Lifecycle callbacks set flags that the GL thread reads on its next frame. Changes that
 * must agree with inBackground happen inside synchronized(lock). Frames that are not ready, or a
 * portrait surface, are drawn solid black.
 */
package app.render2;

import app.audio.AudioEngine;
import app.audio.SoundEffectPlayer;
import app.bits.AssetReader;
import app.display.GameState;
import app.frame.FrameLimiter;
import app.frame.FrameTimer;
import app.frame.StateController;
import app.input.KeyInput;
import app.input.TouchInput;
import app.render.ScreenRenderer;
import app.render.TextureManager;
import app.render.gl.GlRenderState;
import app.util.TrigTable;

import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;

import dk.torlatro.android.PMActivity;
import dk.torlatro.android.PMGLSurface;
import dk.torlatro.android.PMOS;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public final class GameSurface extends PMGLSurface
{

    public GameSurface(Context context)
    {
        super(context);
        paused = false;
        needsRelayout = false;
        lock = new Object();
        // Above a memory class of 24 it asks for an 8-8-8-8 colour config with a 16-bit depth
        // buffer. If that throws, or on smaller devices, it uses the default chooser with a depth
        // buffer.
        if(PMActivity.instance.getMemoryClass() > 24)
            try
            {
                setEGLConfigChooser(8, 8, 8, 8, 16, 0);
                getHolder().setFormat(1);
            }
            catch(Exception exception)
            {
                setEGLConfigChooser(true);
                getHolder().setFormat(-1);
            }
        else
            setEGLConfigChooser(true);
        setRenderer(this);
        PMActivity.instance.getMemoryClass();
        
        useFixedSize = false;
        useFixedSize = true;
        if(useFixedSize)
        {
            // Only runs while state is still 0; later surfaces reuse the static viewWidth and
            // viewHeight.
            if(state == 0)
            {
                // Fit the 480x320 layout into the display using the smaller scale factor
                DisplayMetrics displaymetrics = new DisplayMetrics();
                PMActivity.instance.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
                float widthScale = displaymetrics.widthPixels / 480F;
                float scale = displaymetrics.heightPixels / 320F;
                // Example for an 800x480 display: widthScale is 1.667 and scale is 1.5, so scale
                // stays 1.5. The view becomes 533x320, offsetX is (533-480)/2 = 26, offsetY is 0
                // and the touch scale is 0.667.
                if(!(widthScale > scale))
                    scale = widthScale;
                viewWidth = Math.round(displaymetrics.widthPixels / scale);
                viewHeight = Math.round(displaymetrics.heightPixels / scale);
                // The offsets centre the 480x320 area inside the larger view; integer division
                // drops the half pixel of an odd margin.
                TouchInput.offsetX = (viewWidth - 480) / 2;
                TouchInput.offsetY = (viewHeight - 320) / 2;
                TouchInput.scale = 1.0F / scale;
            }
            getHolder().setFixedSize(viewWidth, viewHeight);
        }
    }

    /**
     * Restarts GL rendering only from state 4 or 0, and only while canRun holds. Resume therefore
     * waits until whichever callback finds the window visible, focused and in the foreground.
     */
    private void resumeIfVisible()
    {
        if(canRun() && (state == 4 || state == 0))
            super.onResume();
    }

    private boolean canRun()
    {
        // State 3 waives the focus requirement, so a running game keeps drawing without window
        // focus, while earlier states wait for focus.
        return !inBackground && getWindowVisibility() == VISIBLE && (PMActivity.instance.hasWindowFocus() || state == 3);
    }

    private boolean isLandscape()
    {
        return getWidth() >= getHeight();
    }

    public final boolean isPaused()
    {
        return paused;
    }

    public final void onActivityDestroy()
    {
        AudioEngine.shutdown();
        AssetReader.closeStream();
    }

    public final void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
    }

    public final void onDrawFrame(GL10 gl10)
    {
        if(!paused)
            GlRenderState.clearIfEnabled();
        // Draws black when the view cannot run, the surface is portrait, a surface change just
        // happened, a changed layout is in progress, the game has asked to quit, or a rebuild is
        // pending.
        if(!canRun() || ScreenRenderer.corigw < ScreenRenderer.corigh || needsRedraw || inLayout || StateController.state == -1 || frameDelayed) {
            ScreenRenderer.setDefaultColor(0, 0, 0);
            ScreenRenderer.clearScreen();
            if(needsRedraw)
                needsRedraw = false;
        } else if(!useFixedSize || isLandscape() && !needsRelayout) {
        switch(state)
        {
        default:
            break;

        // Breaks instead of returning, so when state becomes 3 the game loop below runs in this
        // same frame. The lock check keeps a pause that set state 4 in the meantime from being
        // overwritten.
        case 1: // '\001'
            AudioEngine.init();
            TouchInput.resetPointers();
            StateController.resetDisplay();
            TrigTable.init();
            FrameLimiter.paused = false;
            synchronized(lock)
            {
                if(!inBackground && state == 1)
                    state = 3;
            }
            break;

        case 0: // '\0'
            // A fresh surface only records state 1 and falls into the black clear. State is then
            // neither 4 nor -2, so it returns and setup waits for the next frame.
            state = 1;
        case 4: // '\004'
        case -2: // '\376'
            ScreenRenderer.setDefaultColor(0, 0, 0);
            ScreenRenderer.clearScreen();
            // Resuming from 4 takes three frames. This one shows the ticker and moves to -2, the
            // next moves to -1, and the one after reloads textures and returns to 3.
            if(state == 4)
            {
                state = -2;
                if(!PMActivity.instance.isTickerShown())
                    PMActivity.instance.runOnUiThread(new Runnable() {
                        public final void run()
                        {
                            PMActivity.instance.showTicker();
                        }
                    });
                return;
            }
            if(state == -2)
            {
                synchronized(lock)
                {
                    // Checked again under the lock so that a pause arriving between frames, which
                    // puts state back to 4, is not undone.
                    if(state == -2)
                        state = -1;
                }
                return;
            }
			return;

        case -1: // '\377'
            ScreenRenderer.setDefaultColor(0, 0, 0);
            ScreenRenderer.clearScreen();
            // Textures are reloaded on every return to running, since onSurfaceCreated runs
            // ScreenRenderer.init only once per process.
            TextureManager.reloadAllTextures();
            synchronized(lock)
            {
                // If the app went to the background again, state stays -1 and the next drawn frame
                // repeats the reload.
                if(!inBackground)
                {
                    state = 3;
                    FrameTimer.resume();
                    if(SoundEffectPlayer.players != null)
                    {
                        // Restarts only the players whose ready flag onPause set because they were
                        // playing; seven slots are assumed.
                        for(int i = 0; i < 7; i++)
                            if(SoundEffectPlayer.players[i] != null && SoundEffectPlayer.ready[i])
                                SoundEffectPlayer.players[i].start();

                    }
                    AudioEngine.resume();
                }
            }
            return;
        }

        if(state == 3)
        {
            // Step the game until the update reports done; quit once the state turns -1
            boolean done = false;
            while(!done && !paused)
            {
                TouchInput.dispatchPointers();
                done = StateController.update();
                if(StateController.state == -1)
                {
                    ScreenRenderer.setDefaultColor(0, 0, 0);
                    ScreenRenderer.clearScreen();
                    PMActivity.exit();
                    break;
                }
            }
        }

        // Each frame that reaches this point hides the ticker shown during the resume from state
        // 4.
        if(PMActivity.instance.isTickerShown())
            PMActivity.instance.runOnUiThread(new Runnable() {
                    public final void run()
                    {
                        PMActivity.instance.hideTicker();
                    }
                });
        } else {
        // After 500 ms the GL view is rebuilt, and this surface only draws black from then on. If
        // backgrounded by then, frameDelayed is cleared and the rebuild is scheduled again on the
        // next drawable frame.
        PMActivity.instance.mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if(!inBackground)
					PMActivity.instance.makeGLView(true);
				else
				{
					needsRelayout = true;
					frameDelayed = false;
				}
			}
        }, 500);
        // Once set, the black-frame test above catches the following frames, so no second rebuild
        // is posted while this one is pending.
        frameDelayed = true;
        needsRelayout = false;
    }
    }

    public final boolean onKeyDown(int keyCode, KeyEvent keyevent)
    {
        // Keys are consumed unused until state is above 1, which includes the -2 and -1 resume
        // steps; the search key is always consumed.
        if(state > 1 && keyCode != KeyEvent.KEYCODE_SEARCH)
            return KeyInput.onKeyDown(keyevent);
        else
            return true;
    }

    public final boolean onKeyUp(int keyCode, KeyEvent keyevent)
    {
        // Unlike onKeyDown, the search key's release is forwarded once state is above 1.
        if(state > 1)
            return KeyInput.onKeyUp(keyevent);
        else
            return true;
    }

    protected final void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        // A frame drawn while a changed layout is being applied comes out black.
        inLayout = changed;
        super.onLayout(changed, left, top, right, bottom);
        inLayout = false;
    }

    public final void onPause()
    {
        // Skips the bookkeeping when already paused (4) or never started (0), so a repeated pause
        // cannot overwrite the record of which sounds were playing. inBackground is still set and
        // rendering paused in every case.
        if(state != 4 && state != 0)
        {
            // Done under the lock so the GL thread's checks of state and inBackground in
            // onDrawFrame see a consistent pair.
            synchronized(lock)
            {
                inBackground = true;
                GameState.onResume();
                AudioEngine.pause();
                // In -2 and -1 the players are still paused from the last pause, whose record
                // stays.
                if(SoundEffectPlayer.players != null && state != -2 && state != -1)
                {
                    for(int i = 0; i < 7; i++)
                        if(SoundEffectPlayer.players[i] != null)
                        {
                            // ready[i] records whether player i was playing; the -1 step restarts
                            // exactly those players.
                            SoundEffectPlayer.ready[i] = SoundEffectPlayer.isPlaying(i);
                            if(SoundEffectPlayer.ready[i])
                                SoundEffectPlayer.players[i].pause();
                        }

                }
                FrameTimer.pause();
                // State 4 sends the next resume through the -2 and -1 steps. needsRelayout makes
                // the first drawable frame afterwards take the rebuild branch.
                state = 4;
                needsRelayout = true;
            }
        }
        inBackground = true;
        super.onPause();
    }

    /**
     * Does not restart rendering by itself. resumeIfVisible waits for canRun, and the focus and
     * visibility callbacks below try again when the window gains focus or becomes visible.
     */
    public final void onResume()
    {
        inBackground = false;
        if(state == 4 || state == 0)
            resumeIfVisible();
    }

    public final void onSurfaceChanged(GL10 gl10, int width, int height)
    {
        // Stores the new size for ScreenRenderer, resets GL state and asks for one black frame; a
        // portrait size also flags a relayout.
        ScreenRenderer.corigw = width;
        ScreenRenderer.corigh = height;
        GlRenderState.resetState();
        ScreenRenderer.setRenderTarget(-1, true);
        GlRenderState.beginFrame();
        needsRedraw = true;
        if(!isLandscape())
            needsRelayout = true;
        // Focus is requested on the UI thread because this renderer callback runs on the GL
        // thread; the view needs focus to receive key events.
        PMActivity.instance.runOnUiThread(new Runnable() {
                    public final void run()
                    {
                        setFocusable(true);
                        setFocusableInTouchMode(true);
                        requestFocus();
                    }

        });
    }

    public final void onSurfaceCreated(GL10 gl10, EGLConfig eglconfig)
    {
        GlRenderState.resetState();
        // contentLoaded is static, so ScreenRenderer.init runs once per process even when a new
        // surface or GL context is created.
        if(!contentLoaded)
        {
            ScreenRenderer.init();
            contentLoaded = true;
        }
    }

    public final boolean onTouchEvent(MotionEvent motionevent)
    {
        // Touches are ignored until state is above 1, but true is always returned so the view
        // keeps receiving the gesture. Below API level 5 the calling thread sleeps 10 ms after
        // each forwarded event.
        if(state > 1)
        {
            TouchInput.onTouchEvent(motionevent);
            if(PMOS.API_LEVEL < 5)
                try
                {
                    Thread.sleep(10L);
                }
                catch(InterruptedException interruptedexception) { }
        }
        return true;
    }

    public final void onWindowFocusChanged(boolean hasFocus)
    {
        if(hasFocus)
            resumeIfVisible();
    }

    public final void onWindowVisibilityChanged(int visibility)
    {
        super.onWindowVisibilityChanged(visibility);
        if(visibility == VISIBLE)
            resumeIfVisible();
    }

    public final void setPaused(boolean paused)
    {
        this.paused = paused;
    }

    private static boolean contentLoaded = false;
    /**
     * Static so later surfaces reuse the size computed by the first one.
     */
    private static int viewWidth;
    private static int viewHeight;
    /**
     * Static so a rebuilt surface continues from the previous one's state, for example 4 after a
     * pause, and skips the first-time size calculation.
     */
    private static int state = 0;
    /**
     * Set through setPaused; it stops the game loop and skips the clearIfEnabled call.
     */
    private boolean paused;
    /**
     * Set by onPause before rendering is paused, and cleared by onResume.
     */
    boolean inBackground;
    private boolean inLayout;
    /**
     * Set by onSurfaceChanged and cleared by the black frame it causes, giving exactly one black
     * frame after each change.
     */
    private boolean needsRedraw;
    /**
     * True from scheduling a rebuild until the posted task finds the app in the background.
     */
    private boolean frameDelayed;
    /**
     * Set by a pause, a portrait surface or a rebuild that found the app in the background;
     * cleared when a rebuild is scheduled.
     */
    private boolean needsRelayout;
    /**
     * Guards the state changes that depend on inBackground, shared between the UI and GL threads.
     */
    private Object lock;
    private boolean useFixedSize;

}
