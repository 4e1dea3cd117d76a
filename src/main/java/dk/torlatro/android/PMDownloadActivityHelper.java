package dk.torlatro.android;

import android.app.Activity;
import android.content.Intent;

/**
 * Puts a precondition Activity (the download screen) in front of the game's Activity and starts
 * the game's Activity again once the precondition is met. The original Activity's class travels
 * in the intent, so it survives the original being finished.
 */
public class PMDownloadActivityHelper {
    private static final String EXTRA_ORIGINAL_ACTIVITY = "PMDownloadActivityHelper_original_activity";

    /** An intent for preconditionClass that remembers activity's class. */
    public static Intent createPreconditionIntent(Activity activity, Class<?> preconditionClass) {
        Intent intent = new Intent(activity, preconditionClass);
        intent.putExtra(EXTRA_ORIGINAL_ACTIVITY, activity.getClass().getName());
        return intent;
    }

    public static void startPreconditionActivityAndFinish(Activity activity, Intent intent) {
        activity.startActivity(intent);
        activity.finish();
    }

    /** Starts the Activity that createPreconditionIntent remembered and finishes this one. */
    public static void startOriginalActivityAndFinish(Activity activity) {
        Intent intent = new Intent();
        intent.setClassName(activity, activity.getIntent().getStringExtra(EXTRA_ORIGINAL_ACTIVITY));
        activity.startActivity(intent);
        activity.finish();
    }
}
