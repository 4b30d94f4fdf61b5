/*
 * Gives other modules a feedback entry point. getInstance returns null on every call, so callers
 * must check for null before calling open.
 */
package api.feedback;

import android.content.Context;

/** The app's feedback module. None is built into this app, so there is no instance. */
public abstract class FeedbackApi {
    public static FeedbackApi getInstance(Context context) {
        return null;
    }

    public abstract void open(Context context);
}
