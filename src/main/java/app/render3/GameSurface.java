/*
 * Hosts the game's GL rendering and drives its lifecycle. The constructor fixes the surface to a
 * virtual size based on 960x540. onDrawFrame advances a small state machine one step per drawable
 * frame and then runs game ticks. onPause, onResume and the focus and visibility callbacks move
 * that machine and decide when the renderer restarts. State, screen size and the
 * renderer-initialised flag are static, so they carry over when the activity rebuilds this view.
 * stateLock serialises state changes made by the lifecycle callbacks against those made while
 * drawing.
 */
package app.render3;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import app.audio2.AudioManager;
import app.audio2.SoundEffectPool;
import app.evtanex.SineTable;
import app.game.core.GameController;
import app.graphics.Effects;
import app.graphics.TextRenderer;
import app.input3.KeyState;
import app.input3.TouchDispatcher;
import app.render.gl2.GlRenderState;
import app.storage.BfcArchive;
import app.timing.FrameLimiter;
import app.timing.FrameTimer;
import app.timing.SceneSwitcher;

import dk.torlatro.android.PMActivity;
import dk.torlatro.android.PMGLSurface;
import dk.torlatro.android.PMOS;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public final class GameSurface extends PMGLSurface {
    static final int             STATE_INIT = 0;
    static final int             STATE_LOADING = 1;
    static final int             STATE_ACTIVE = 3;
    static final int             STATE_TRANSITION = -2;
    static final int             STATE_SUSPENDED = 4;
    static final int             STATE_RESUMING = -1;

    /**
     * Static so a view rebuilt by makeGLView keeps the virtual size and state computed earlier.
     */
    private static int           screenWidth,
                                screenHeight,
                                state = STATE_INIT;
    private     boolean         suspended;
    private     boolean         paused;
    private     boolean         layoutPending;
    private     boolean         needsRedraw;
    private     boolean         frameWaiting;
    private     boolean         fixedSize;
    /**
     * Set by onPause and by a portrait onSurfaceChanged. It asks the next drawable frame to
     * schedule a view rebuild.
     */
    private     boolean         restoreHint = false;
    private     Object          stateLock = new Object();
    
    /**
     * Static, so TextRenderer.initRenderer runs once per process even though surfaces are
     * recreated.
     */
    private static boolean       initialized;
    
    public GameSurface(Context mContext) {
        super(mContext);
        // A memory class above 24 requests 8 bits per RGBA channel with a 16-bit depth buffer. If
        // that throws, it falls back to the boolean chooser and an opaque format; smaller devices
        // use the boolean chooser directly.
        if(PMActivity.instance.getMemoryClass() > 24) {
            try {
                setEGLConfigChooser(8, 8, 8, 8, 16, 0);
                getHolder().setFormat(PixelFormat.RGBA_8888);
            }
            catch(Exception ex) {
                setEGLConfigChooser(true);
                getHolder().setFormat(PixelFormat.OPAQUE);
            }
        }
        else {
            setEGLConfigChooser(true);
        }
        setRenderer(this);
        PMActivity.instance.getMemoryClass();
        fixedSize = false;
        fixedSize = true;
        if(fixedSize) {
            // The virtual size is computed only while state is still INIT; later instances reuse
            // the static values.
            if(state == STATE_INIT) {
                DisplayMetrics metrics = new DisplayMetrics();
                PMActivity.instance.getWindowManager().getDefaultDisplay().getMetrics(metrics);
                // The smaller ratio is used so 960x540 fits entirely, and the other axis widens.
                // For 1280x800: scaleX 1.333 and scaleY 1.481 give scale 1.333, so the surface is
                // 960x600 with offsets 0 and 30 and a touch scale of 0.75.
                float scaleX = (float)metrics.widthPixels / 960.0f;
                float scaleY = (float)metrics.heightPixels / 540.0f;
                float scale = scaleX > scaleY ? scaleY : scaleX;
                screenWidth = Math.round((float)metrics.widthPixels / scale);
                screenHeight = Math.round((float)metrics.heightPixels / scale);
                TouchDispatcher.offsetX = (screenWidth - 960) / 2;
                TouchDispatcher.offsetY = (screenHeight - 540) / 2;
                TouchDispatcher.scale = 1.0f / scale;
            }
            getHolder().setFixedSize(screenWidth, screenHeight);
        }
        int initialState = state;
    }

    /**
     * Restarts the renderer only from SUSPENDED or INIT, and only while canRender holds. onResume,
     * focus gain and visibility gain all call this, so a restart blocked by one condition is
     * retried by the later callbacks.
     */
    private void resumeIfReady() {
        if(canRender() && (state == STATE_SUSPENDED || state == STATE_INIT)) {
            super.onResume();
        }
    }

    private boolean canRender() {
        // Window focus is not required once ACTIVE, so an active game keeps drawing while another
        // window has focus.
        return !suspended && getWindowVisibility() == View.VISIBLE && (PMActivity.instance.hasWindowFocus() || state == STATE_ACTIVE);
    }

    private boolean isLandscape() {
        return getWidth() >= getHeight();
    }

    public final boolean isPaused() {
        return paused;
    }

    public final void onActivityDestroy() {
        AudioManager.destroy();
        BfcArchive.close();
    }

    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public final void onDrawFrame(GL10 gl10) {
        if(!paused) {
            GlRenderState.clearScreen();
        }
        // A black frame replaces the game when rendering is not allowed, the view is portrait, a
        // surface change or layout is pending, the scene state is -1, or a rebuild is pending.
        // needsRedraw lasts for one such frame only.
        if(!canRender() || TextRenderer.viewWidth < TextRenderer.viewHeight || needsRedraw || layoutPending || SceneSwitcher.currentState == -1 || frameWaiting) {
            TextRenderer.setBlack(0, 0, 0);
            TextRenderer.clearFrame();
            if(needsRedraw) {
                needsRedraw = false;
            }
        }
        else {
            // After a pause or a portrait surface change, the activity rebuilds the GL view 500 ms
            // later. frameWaiting stays set, so this surface only draws black from then on, unless
            // the app is suspended by then; the runnable then clears it.
            if(fixedSize && (!isLandscape() || restoreHint)) {
                PMActivity.instance.mHandler.postDelayed(new Runnable() {
                    public void run() {
                        // Skipped if the app was paused again during the delay; the rebuild is then
                        // scheduled again on the next drawable frame.
                        if(!suspended) {
                            PMActivity.instance.makeGLView(true);
                        }
                        else {
                            restoreHint = true;
                            frameWaiting = false;
                        }
                    }
                }, 500L);
                // Set right after posting, so later frames take the black branch and no second
                // rebuild is posted.
                frameWaiting = true;
                restoreHint = false;
            }
            else {
                // Each drawable frame moves one step: INIT to LOADING, SUSPENDED to TRANSITION
                // with the ticker shown, TRANSITION to RESUMING, and RESUMING to ACTIVE with
                // effects, timer and sound restored. These steps return after a black frame, so
                // the game loop and ticker hiding wait for LOADING or ACTIVE.
                switch(state) {
                    default:
                        break;

                    case GameSurface.STATE_INIT:
                    case GameSurface.STATE_SUSPENDED:
                    case GameSurface.STATE_TRANSITION:
                        TextRenderer.setBlack(0, 0, 0);
                        TextRenderer.clearFrame();
                        if (state == GameSurface.STATE_SUSPENDED) {
                            state = GameSurface.STATE_TRANSITION;
                            if (!PMActivity.instance.isTickerShown()) {
                                PMActivity.instance.runOnUiThread(new Runnable() {
                                    public void run() {
                                        PMActivity.instance.showTicker();
                                    }
                                });
                            }
                            return;
                        }
                        // Rechecked under stateLock so a SUSPENDED set by a concurrent onPause is
                        // not overwritten.
                        if(state == STATE_TRANSITION) {
                            synchronized (stateLock) {
                                if(state == STATE_TRANSITION) {
                                    state = STATE_RESUMING;
                                }
                            }
                            return;
                        }
                        if(state == STATE_INIT) {
                            state = STATE_LOADING;
                        }
                        return;

                    case GameSurface.STATE_RESUMING:
                        TextRenderer.setBlack(0, 0, 0);
                        TextRenderer.clearFrame();
                        Effects.restore();
                        // Under stateLock, a pause that arrives first wins. Only the players that
                        // the last pause flagged as playing are restarted.
                        synchronized (stateLock) {
                            if (!suspended) {
                                state = STATE_ACTIVE;
                                FrameTimer.resume();
                                if (SoundEffectPool.players != null) {
                                    for (int i = 0; i < 7; i++) {
                                        if (SoundEffectPool.players[i] != null && SoundEffectPool.prepared[i]) {
                                            SoundEffectPool.players[i].start();
                                        }
                                    }
                                }
                                AudioManager.resume();
                            }
                            return;
                        }

                    case GameSurface.STATE_LOADING:
                        // Subsystems start here, then the state becomes ACTIVE unless a pause
                        // arrived, and the same frame goes on into the game loop.
                        AudioManager.init();
                        TouchDispatcher.init();
                        SceneSwitcher.init();
                        SineTable.init();
                        FrameLimiter.enabled = false;
                        synchronized (stateLock) {
                            if(!suspended) {
                                state = STATE_ACTIVE;
                            }
                        }
                        break;

                    case GameSurface.STATE_ACTIVE:
                        break;
                }
                // Run game ticks until a frame is done or the game pauses; exit once the scene ends.
                gameLoop:
                if(state == STATE_ACTIVE) {
                    boolean frameDone = false;
                    do {
                        if(frameDone || paused) {
                            break gameLoop;
                        }
                        TouchDispatcher.updateRegions();
                        // After each update the scene state is tested before frameDone, so a scene
                        // that ends on the tick finishing a frame still takes the exit path.
                        frameDone = SceneSwitcher.update();
                    }
                    while(SceneSwitcher.currentState != -1);
                    // Reached only when the scene state becomes -1: one black frame is drawn, then
                    // the activity exits.
                    TextRenderer.setBlack(0, 0, 0);
                    TextRenderer.clearFrame();
                    PMActivity.exit();
                }
                // Hides the ticker shown on suspension; only frames that get past the state switch
                // reach this.
                if(PMActivity.instance.isTickerShown()) {
                    PMActivity.instance.runOnUiThread(new Runnable() {
                        public void run() {
                            PMActivity.instance.hideTicker();
                        }

                    });
                }
            }
        }
    }

    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // Keys are consumed without dispatch until the state is above LOADING, and key code 84 is
        // consumed in every state.
        return state <= STATE_LOADING || keyCode == 84 ? true : KeyState.onKeyDown(event);
    }

    public final boolean onKeyUp(int keyCode, KeyEvent event) {
        return state <= STATE_LOADING ? true : KeyState.onKeyUp(event);
    }

    protected final void onLayout(boolean changed, int l, int t, int r, int b) {
        // layoutPending is true only while a changed layout runs, so frames drawn in that window
        // come out black.
        layoutPending = changed;
        super.onLayout(changed, l, t, r, b);
        layoutPending = false;
    }

    @Override
    public final void onPause() {
        // From INIT or SUSPENDED only suspended is set and the renderer paused. Otherwise the game
        // fades, audio and timer pause, and state becomes SUSPENDED.
        if (state != STATE_SUSPENDED && state != STATE_INIT) {
            synchronized (stateLock) {
                suspended = true;
                GameController.beginFade();
                AudioManager.pause();
                // Flags are not re-recorded in TRANSITION or RESUMING, where the players have not
                // been restarted yet, so the flags from the earlier pause survive for RESUMING.
                if (SoundEffectPool.players != null && state != STATE_TRANSITION && state != STATE_RESUMING) {
                    for (int i = 0; i < 7; i++) {
                        if (SoundEffectPool.players[i] != null) {
                            SoundEffectPool.prepared[i] = SoundEffectPool.isPlaying(i);
                            if (SoundEffectPool.prepared[i]) {
                                SoundEffectPool.players[i].pause();
                            }
                        }
                    }
                }
                FrameTimer.pause();
                state = STATE_SUSPENDED;
                restoreHint = true;
            }
        }
        suspended = true;
        super.onPause();
    }

    @Override
    public final void onResume() {
        // Clearing suspended alone does not resume. The renderer restarts only through
        // resumeIfReady, and the state machine then advances in onDrawFrame.
        suspended = false;

        if (state == STATE_SUSPENDED || state == STATE_INIT) {
            resumeIfReady();
        }

    }

    public final void onSurfaceChanged(GL10 gl10, int width, int height) {
        // The stored size feeds the portrait check in onDrawFrame. needsRedraw forces one black
        // frame after every change, and a portrait view also sets restoreHint.
        TextRenderer.viewWidth = width;
        TextRenderer.viewHeight = height;
        GlRenderState.resetState();
        TextRenderer.setRenderTarget(-1, true);
        GlRenderState.beginFrame();
        needsRedraw = true;
        if(!isLandscape()) {
            restoreHint = true;
        }
        PMActivity.instance.runOnUiThread(new Runnable() {
            public void run() {
                GameSurface.this.setFocusable(true);
                GameSurface.this.setFocusableInTouchMode(true);
                GameSurface.this.requestFocus();
            }

        });
    }

    public final void onSurfaceCreated(GL10 gl10, EGLConfig eglConfig) {
        GlRenderState.resetState();
        if(!initialized) {
            TextRenderer.initRenderer();
            initialized = true;
        }
    }

    public final boolean onTouchEvent(MotionEvent event) {
        // Touches reach the dispatcher only in ACTIVE and SUSPENDED, yet every event is reported
        // as handled. On API level below 5, each dispatched event is followed by a 10 ms sleep.
        if(state > STATE_LOADING) {
            TouchDispatcher.onTouchEvent(event);
            if(PMOS.API_LEVEL < 5) {
                try {
                    Thread.sleep(10L);
                }
                catch(InterruptedException interruptedexception) {
                }
            }
        }
        return true;
    }

    public final void onWindowFocusChanged(boolean hasFocus) {
        if(hasFocus) {
            resumeIfReady();
        }
    }

    public final void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if(visibility == View.VISIBLE) {
            resumeIfReady();
        }
    }

    public final void setPaused(boolean paused) {
        // paused stops the game loop at its next check and suppresses the per-frame clear.
        this.paused = paused;
    }
}
