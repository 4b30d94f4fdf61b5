package com.welvero.onekeylockscreen.old;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.os.Handler;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.zenvivel.umlibrary.UMPostUtils;
import com.welvero.onekeylockscreen.R;

public final class GuideActivity extends AppCompatActivity {
    public static final int DEFAULT_VALUE;
    public final Handler handler = new Handler();

    static {
        DEFAULT_VALUE = 0;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        int sdkVersion = Build.VERSION.SDK_INT;
        // Exactly one text view is made visible (0 is View.VISIBLE). The eleven text is for HUAWEI
        // on API 29 or later, and the ten text for everything else.
        if (Build.MANUFACTURER.equalsIgnoreCase("HUAWEI") && sdkVersion >= 29) {
            ((TextView) this.findViewById(R.id.act_guide_tv_eleven)).setVisibility(0);
        } else {
            ((TextView) this.findViewById(R.id.act_guide_tv_ten)).setVisibility(0);
        }
        return;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Drops the delayed task queued in onResume so it cannot run after destroy.
        this.handler.removeCallbacksAndMessages(null);
        return;
    }

    @Override
    public final void onPause() {
        super.onPause();
        UMPostUtils.INSTANCE.onActivityPause(this);
        return;
    }

    @Override
    public final void onResume() {
        super.onResume();
        UMPostUtils.INSTANCE.onActivityResume(this);
        // Queued again on every resume and runs 2500 ms (2.5 s) later.
        this.handler.postDelayed(this::openNextStep, 2500L);
        return;
    }

    /** After the guide text: opened for the write-settings grant, it goes on to that screen. */
    private void openNextStep() {
        if (getIntent().getBooleanExtra("isSetSetting", false)) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + getPackageName()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
        finish();
    }
}
