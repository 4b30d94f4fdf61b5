/*
 * Settings screen for the toolbox, with a back button and two checkboxes. One checkbox is bound to
 * INotifiMgr's notification switch. The other saves a weekday-notification choice through
 * WeekNotifcationMgr, using the locally stored notification app configuration. Each checkbox gets
 * its initial state from storage before its listener is attached, so that first setChecked does
 * not trigger a save. The weekday row is shown only when Constants.isHaveWeekDayNotifi is set.
 */
package com.dt.idobox.body;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.dt.idobox.R;
import com.dt.idobox.bean.NotificationAppConfigVO;
import com.dt.idobox.global.Constants;
import com.dt.idobox.noti.INotifiMgr;
import com.dt.idobox.utils.SerializableUtils;

public class ISettingActivity extends Activity {
    private Button mBackBtn;
    private CheckBox mNotifiSwitchBtn;
	private CheckBox mWeekDaySwitchBtn;
	private LinearLayout mWeekdayLayout;
    Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ido_toolbox_setting_layout);
        mContext = this;
        mBackBtn = findViewById(R.id.previousBtn);
        mBackBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mNotifiSwitchBtn = findViewById(R.id.notifcation_switch);
        mNotifiSwitchBtn.setChecked(INotifiMgr.getNotifiSwitch());
        mNotifiSwitchBtn
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        INotifiMgr.setNotifiSwitch(isChecked);
                    }

                });
        mWeekDaySwitchBtn = findViewById(R.id.weekday_switch);
        mWeekDaySwitchBtn.setChecked(WeekNotifcationMgr.isWeekDayOn(this));
        mWeekDaySwitchBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// The config is read from disk on every toggle; with no config or an empty app
				// list nothing is saved or logged, though the checkbox stays toggled.
				NotificationAppConfigVO orderApp = getOrderAppConfig();
				if (orderApp == null
						|| orderApp.getNotification_apps() == null
						|| orderApp.getNotification_apps().size() == 0) {
					return;
				}
				// Saves the app IDs first, then logs the statistic with the same checked state.
				WeekNotifcationMgr.saveWeekDayNotificationAppIds(orderApp, isChecked, mContext);
				WeekNotifcationMgr.weekNotifcationStatistic(mContext, isChecked);
			}
		});
        mWeekdayLayout = findViewById(R.id.weekday_layout);
        if(Constants.isHaveWeekDayNotifi){
        	mWeekdayLayout.setVisibility(View.VISIBLE);
        }else{
        	mWeekdayLayout.setVisibility(View.GONE);
        	
        }
    }

	/**
	 * Returns whatever SerializableUtils reads from the local NotificationAppConfig file under
	 * IBOXDIR; the listener treats null as no config.
	 */
	private NotificationAppConfigVO getOrderAppConfig(){
		return (NotificationAppConfigVO) SerializableUtils.readSerializableFile(Constants.IBOXDIR,"NotificationAppConfig_Local", NotificationAppConfigVO.class);
	}
	private int defaultImgResId = 0;
	/**
	 * Nothing else writes this field, so the result is always default_small_app_icon.
	 */
	public int getDefaultImgResId() {
		if (defaultImgResId == 0) {
			defaultImgResId = R.drawable.default_small_app_icon;
		}
		return defaultImgResId;
	}

}
