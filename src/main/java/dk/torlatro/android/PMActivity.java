package dk.torlatro.android;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import app.render2.GameSurface;

/**
 * The game's Activity: holds the GL view (app.render2.GameSurface) under a busy ticker, hands
 * the view the activity's lifecycle, and opens the game's assets. Part of the platform layer that
 * the first commit lacks; written from its callers.
 */
public class PMActivity extends Activity {
    /** The version of the downloaded resources that this build needs (PMDownloadActivity). */
    public static final String DATA_VERSION = "1";
    /** The download config's URL; the game.download setting points it at a server on this machine. */
    private static final String CONFIG_URL = "http://download.example/normal/config";

    public static PMActivity instance;

    /** Set once exit() has asked this activity to finish. */
    public static boolean exited;

    /** Runs on the UI thread. */
    public Handler mHandler;

    private FrameLayout layout;
    private PMGLSurface glView;
    private View ticker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Static initialisers of the game read instance, so it is set first.
        instance = this;
        exited = false;
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        mHandler = new Handler();

        // Until the resources are downloaded, the download screen takes this activity's place and
        // starts it again when done.
        if (!PMDownloadActivity.ensureDownloaded(this, null, System.getProperty("game.download", CONFIG_URL), DATA_VERSION, dataFolder(this).getAbsolutePath(), null))
            return;

        layout = new FrameLayout(this);
        ticker = new ProgressBar(this);
        ticker.setVisibility(View.GONE);
        layout.addView(ticker, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setContentView(layout);
        makeGLView(false);
    }

    /**
     * Installs a new GameSurface under the ticker. With recreate, an existing surface is dropped
     * first; without it, an existing surface stays.
     */
    public void makeGLView(boolean recreate) {
        if (glView != null) {
            if (!recreate)
                return;
            layout.removeView(glView);
        }
        glView = new GameSurface(this);
        layout.addView(glView, 0, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** The memory class of the device, in MB. */
    public int getMemoryClass() {
        return ((ActivityManager) getSystemService(ACTIVITY_SERVICE)).getMemoryClass();
    }

    /** The folder the resources are downloaded into, on external storage. */
    public static File dataFolder(Context context) {
        return new File(context.getExternalFilesDir(null), "data");
    }

    /** A downloaded resource, else the one in the APK's assets. */
    public InputStream openReadAsset(String name) throws IOException {
        File downloaded = new File(dataFolder(this), name);
        if (downloaded.isFile())
            return new FileInputStream(downloaded);
        return getAssets().open(name);
    }

    public boolean isTickerShown() {
        return ticker.getVisibility() == View.VISIBLE;
    }

    public void showTicker() {
        ticker.setVisibility(View.VISIBLE);
    }

    public void hideTicker() {
        ticker.setVisibility(View.GONE);
    }

    /** Runs event on the GL thread. */
    public void queueEventOnGL(Runnable event) {
        glView.queueEvent(event);
    }

    /** Finishes the activity on the UI thread; callable from any thread. */
    public static void exit() {
        exited = true;
        final PMActivity activity = instance;
        if (activity != null)
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    activity.finish();
                }
            });
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (glView != null)
            glView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (glView != null)
            glView.onResume();
    }

    @Override
    protected void onDestroy() {
        if (glView != null)
            glView.onActivityDestroy();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (glView != null)
            glView.onActivityResult(requestCode, resultCode, data);
    }
}
