package navigation;

import android.app.Activity;
import android.content.Intent;

/**
 * Starts the screen that an intent names.
 */
public final class Navigator {
    private Navigator() {
    }

    public static void start(final Activity activity, final Intent intent) {
        activity.startActivity(intent);
    }
}
