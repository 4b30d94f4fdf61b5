/*
 * Shows the guide layout, reports resume and pause to UMPostUtils, and on every resume posts a
 * DelayedNavigationTask to run two seconds later; onPause leaves pending tasks queued, so quick
 * pause-resume cycles can queue several, and onDestroy clears them all.
 */
package com.zalvabex.onelock;

import android.os.Bundle;
import android.os.Handler;
import androidx.appcompat.app.AppCompatActivity;

import com.zenvivel.umlibrary.UMPostUtils;

public final class GuideActivity extends AppCompatActivity {
    private final Handler handler = new Handler();

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
    }

    @Override
    protected final void onResume() {
        super.onResume();
        UMPostUtils.INSTANCE.onActivityResume(this);
        // Runs the follow-up task after the guide has been shown for two seconds.
        this.handler.postDelayed(new DelayedNavigationTask(this), 2000L);
    }

    @Override
    protected final void onPause() {
        super.onPause();
        UMPostUtils.INSTANCE.onActivityPause(this);
    }

    @Override
    protected final void onDestroy() {
        super.onDestroy();
        // A null token removes every pending callback, so no queued task runs after destruction.
        this.handler.removeCallbacksAndMessages(null);
    }
}
