package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import java.io.IOException;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import app.banner.BannerRotator;
import app.frame.StateController;
import app.ui.screen.ScreenManager;
import dk.torlatro.android.PMActivity;
import dk.torlatro.android.PMGLSurface;

/**
 * Runs the game's Activity under Robolectric and does the GL thread's part that Robolectric
 * leaves undone: each frame it brings a new GL view's surface up, then runs the view's queued
 * events and draws one frame. Touches and keys go through the Activity, as on a device; typed text
 * goes into the game's text prompt. After each frame it prints what changed: the game's state
 * (StateController.state) and the top screen (ScreenManager.peek()), and each Intent the game
 * started (a page in the browser, a mail), which it keeps for nextIntent().
 */
public final class Host {
    /** A 480x320 landscape screen. */
    public static final String QUALIFIERS = "w480dp-h320dp-land";
    /** Time the UI thread's clock moves on each frame. */
    public static final long FRAME_MS = 34;

    private final PrintStream out;
    private final ActivityController<PMActivity> controller;
    private final PMActivity activity;
    /** Input by frame: each entry is {frame, kind, x, y, label}, with a key's code in x, a text's string in its label. */
    private final ArrayList<Object[]> input = new ArrayList<Object[]>();
    private final ArrayList<Intent> intents = new ArrayList<Intent>();
    private PMGLSurface surface;
    /** Paused, the GL thread draws nothing; resumed, it makes the surface anew. */
    private boolean paused;
    private int frame;
    private int state = Integer.MIN_VALUE;
    private Object screen;
    private long downTime;
    /** System.nanoTime() when the last frame began. */
    private long frameStart;

    public Host(PrintStream out) {
        this.out = out;
        // The songs are raw resources that MediaPlayer plays; Robolectric's MediaPlayer prepares
        // only data sources it has been told about, so every one counts as a minute of sound.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        // Robolectric makes the app's data folder (its files, its shared preferences) new each run;
        // the game.data setting names a folder that keeps it across runs, as a device does: the
        // new one gives way to a link to that folder, which is made if it does not exist.
        if (System.getProperty("game.data") != null) {
            try {
                Path folder = RuntimeEnvironment.getApplication().getDataDir().toPath();
                Files.delete(folder);
                Files.createSymbolicLink(folder, Files.createDirectories(Paths.get(System.getProperty("game.data"))).toAbsolutePath());
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        // The resources count as downloaded unless the game.download setting names a server.
        if (System.getProperty("game.download") == null)
            Downloads.markPresent(RuntimeEnvironment.getApplication());
        ActivityController<PMActivity> game = Robolectric.buildActivity(PMActivity.class).setup();
        Intent next = shadowOf(game.get()).getNextStartedActivity();
        if (next != null) {
            // The download screen took the game's place; it starts the game again when done.
            game.pause().stop().destroy();
            next = Downloads.run(out, next);
            if (next == null)
                throw new IllegalStateException("the download screen quit");
            game = Robolectric.buildActivity(PMActivity.class, next).setup();
        }
        controller = game;
        activity = controller.get();
        // Robolectric's window manager never reports the window as shown, which leaves the views'
        // window visibility at GONE; a device shows it, then gives it focus.
        activity.getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true);
        shadowOf(Looper.getMainLooper()).idle();
        controller.windowFocusChanged(true);
    }

    public PMActivity activity() {
        return activity;
    }

    /** True once the game has asked to exit. */
    public boolean exited() {
        return PMActivity.exited || activity.isFinishing();
    }

    /**
     * Adds input, given as items "FRAME:what" separated by spaces or ';': FRAME:tap:X,Y (press,
     * released two frames later), FRAME:down:X,Y, FRAME:move:X,Y, FRAME:up:X,Y (screen pixels),
     * FRAME:key:NAME (KeyEvent.KEYCODE_NAME or a number, released two frames later),
     * FRAME:pause and FRAME:resume (the Activity's lifecycle), FRAME:text:STRING (types STRING, the
     * rest of the item, into the open text prompt and presses its OK; empty, it sends an empty
     * entry) and FRAME:cancel (presses the prompt's cancel).
     */
    public void schedule(String items) {
        for (String item : items.trim().split("[;\\s]+")) {
            if (item.isEmpty())
                continue;
            String[] part = item.split(":", 3);
            int at = Integer.parseInt(part[0]);
            String kind = part[1];
            int x = 0;
            int y = 0;
            if (kind.equals("key")) {
                x = Character.isDigit(part[2].charAt(0)) ? Integer.parseInt(part[2]) : KeyEvent.keyCodeFromString("KEYCODE_" + part[2]);
                if (x == KeyEvent.KEYCODE_UNKNOWN)
                    throw new IllegalArgumentException("unknown key in " + item);
            } else if (part.length > 2 && !kind.equals("text")) {
                String[] xy = part[2].split(",");
                x = Integer.parseInt(xy[0]);
                y = Integer.parseInt(xy[1]);
            }
            if (kind.equals("tap")) {
                input.add(new Object[] {at, "down", x, y, "down " + x + "," + y});
                input.add(new Object[] {at + 2, "up", x, y, "up " + x + "," + y});
            } else if (kind.equals("key")) {
                input.add(new Object[] {at, "keydown", x, y, "key " + part[2] + " down"});
                input.add(new Object[] {at + 2, "keyup", x, y, "key " + part[2] + " up"});
            } else if (kind.matches("down|move|up"))
                input.add(new Object[] {at, kind, x, y, kind + " " + x + "," + y});
            else if (kind.matches("pause|resume|cancel"))
                input.add(new Object[] {at, kind, x, y, kind});
            else if (kind.equals("text") && part.length > 2)
                input.add(new Object[] {at, kind, x, y, "text " + part[2]});
            else
                throw new IllegalArgumentException("unknown input " + item);
        }
    }

    /**
     * Delivers this frame's input, runs one frame and reports what changed. The game's clock is
     * Robolectric's (app.frame.Clock is instrumented, see robolectric.properties), which each frame
     * moves by FRAME_MS; no frame takes less real time than that, so the game's clock keeps pace
     * with the server's. The server calls that the frame starts start once it is over (see
     * ShadowQueuedTask) and the next frame waits for them, so their answers come in at the same
     * frame on each run.
     */
    public void frame() {
        pace();
        ShadowQueuedTask.framing = true;
        for (Object[] event : input)
            if ((Integer) event[0] == frame)
                deliver((String) event[1], (Integer) event[2], (Integer) event[3], (String) event[4]);
        PMGLSurface current = findSurface(activity.getWindow().getDecorView());
        if (current != null && !paused) {
            if (current != surface) {
                surface = current;
                int width = surface.getWidth() > 0 ? surface.getWidth() : 480;
                int height = surface.getHeight() > 0 ? surface.getHeight() : 320;
                out.println("frame " + frame + ": surface " + width + "x" + height);
                surface.surfaceUp(width, height);
            }
            surface.frame();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(FRAME_MS));
        report();
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; intents.add(next))
            out.println("frame " + frame + ": intent " + next.getAction() + " " + next.getDataString());
        frame++;
        ShadowQueuedTask.startDeferred();
    }

    /**
     * Sleeps out the rest of the last frame's step, then waits (10 s at most) while a call to the
     * server is in flight: its listener runs on a thread of its own (app.tasks).
     */
    private void pace() {
        try {
            long rest = FRAME_MS - (System.nanoTime() - frameStart) / 1000000;
            if (rest > 0)
                Thread.sleep(rest);
            for (int i = 0; i < 10000 && callsInFlight(); i++)
                Thread.sleep(1);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        frameStart = System.nanoTime();
    }

    /** True while another thread runs an app.tasks listener or has just started. */
    private static boolean callsInFlight() {
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            StackTraceElement[] stack = thread.getValue();
            boolean busy = stack.length == 0 && !thread.getKey().isDaemon();
            int i = 0;
            while (i < stack.length && !stack[i].getClassName().startsWith("app.tasks."))
                i++;
            if (i < stack.length)
                busy = !stack[i].getMethodName().equals("take");
            if (busy && thread.getKey() != Thread.currentThread())
                return true;
        }
        return false;
    }

    /** The Activity goes to the background. */
    public void pause() {
        controller.pause();
        controller.windowFocusChanged(false);
        paused = true;
    }

    /** The Activity comes back; its GL view gets a new surface. */
    public void resume() {
        controller.resume();
        controller.windowFocusChanged(true);
        paused = false;
        surface = null;
    }

    /** The first Intent the game started that no one has taken yet, or null. */
    public Intent nextIntent() {
        return intents.isEmpty() ? null : intents.remove(0);
    }

    /** The GL view that the last frame drew. */
    public PMGLSurface surface() {
        return surface;
    }

    /** Pauses and destroys the Activity, as leaving the game does. */
    public void finish() {
        controller.pause().stop().destroy();
    }

    private void deliver(String kind, int x, int y, String label) {
        out.println("frame " + frame + ": " + label);
        long now = SystemClock.uptimeMillis();
        if (kind.equals("keydown") || kind.equals("keyup")) {
            activity.dispatchKeyEvent(new KeyEvent(now, now, kind.equals("keydown") ? KeyEvent.ACTION_DOWN : KeyEvent.ACTION_UP, x, 0));
        } else if (kind.equals("pause")) {
            pause();
        } else if (kind.equals("resume")) {
            resume();
        } else if (kind.equals("text") || kind.equals("cancel")) {
            AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
            if (prompt == null || !prompt.isShowing() || !(shadowOf(prompt).getView() instanceof EditText))
                throw new IllegalStateException("frame " + frame + ": no text prompt open");
            if (kind.equals("text"))
                ((EditText) shadowOf(prompt).getView()).setText(label.substring("text ".length()));
            prompt.getButton(kind.equals("text") ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
        } else {
            int action = kind.equals("down") ? MotionEvent.ACTION_DOWN : kind.equals("move") ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP;
            if (action == MotionEvent.ACTION_DOWN)
                downTime = now;
            MotionEvent event = MotionEvent.obtain(downTime, now, action, x, y, 0);
            activity.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    private void report() {
        if (StateController.state != state) {
            state = StateController.state;
            out.println("frame " + frame + ": state " + state);
        }
        Object top = ScreenManager.peek();
        if (top != screen) {
            screen = top;
            out.println("frame " + frame + ": screen " + (top == null ? "none" : top.getClass().getSimpleName()));
        }
        if (exited())
            out.println("frame " + frame + ": exit");
    }

    /**
     * The point that closes the banner the game shows at its start (state 5, BannerRotator) once its
     * picture is drawn; null while no banner waits for a tap.
     */
    public static int[] bannerClose() {
        if (StateController.state != StateController.STATE_BANNER || !(Boolean) banner("imageReady")
                || (Boolean) banner("bannerClicked") || (Boolean) banner("ready"))
            return null;
        return new int[] {(Integer) banner("closeX") + (Integer) banner("closeOffsetX"),
                (Integer) banner("closeY") + (Integer) banner("closeOffsetY")};
    }

    private static Object banner(String name) {
        try {
            java.lang.reflect.Field f = BannerRotator.class.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static PMGLSurface findSurface(View view) {
        if (view instanceof PMGLSurface)
            return (PMGLSurface) view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                PMGLSurface found = findSurface(group.getChildAt(i));
                if (found != null)
                    return found;
            }
        }
        return null;
    }
}
