package com.welvero.onekeylockscreen.old;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.os.Handler;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.zenvivel.umlibrary.UMPostUtils;
import com.welvero.onekeylockscreen.R;

public final class GuideActivity extends AppCompatActivity {
    public static final int DEFAULT_VALUE = 0;
    public final Handler handler = new Handler();

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        int sdkVersion = Build.VERSION.SDK_INT;
        // Exactly one text view is made visible. The eleven text is for HUAWEI on API 29 or later,
        // and the ten text for everything else.
        if (Build.MANUFACTURER.equalsIgnoreCase("HUAWEI") && sdkVersion >= Build.VERSION_CODES.Q) {
            this.findViewById(R.id.act_guide_tv_eleven).setVisibility(View.VISIBLE);
        } else {
            this.findViewById(R.id.act_guide_tv_ten).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Drops the delayed task queued in onResume so it cannot run after destroy.
        this.handler.removeCallbacksAndMessages(null);
    }

    @Override
    public final void onPause() {
        super.onPause();
        UMPostUtils.INSTANCE.onActivityPause(this);
    }

    @Override
    public final void onResume() {
        super.onResume();
        UMPostUtils.INSTANCE.onActivityResume(this);
        // Queued again on every resume and runs 2500 ms (2.5 s) later.
        this.handler.postDelayed(this::openNextStep, 2500L);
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
