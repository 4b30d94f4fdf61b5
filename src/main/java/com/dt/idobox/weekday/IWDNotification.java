/*
 * Builds and posts an ongoing notification whose custom RemoteViews show seven days centred on
 * today. Each day shows a weekday, a day and a third day string, today is drawn in red, and a tap
 * opens ZhwnlActivity. showWeekDayNoti is the entry point: it stores the NotificationManager and
 * checks isShowLogic, then either cancels the notification or fills the shared static remoteView
 * through setDateTime and setOnclick before posting it. setDateTime and setOnclick rely on
 * remoteView already existing, and cancelWeekDay and closeWeekDay rely on showWeekDayNoti having
 * assigned mWeekDayNotiManager.
 */
package com.dt.idobox.weekday;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import androidx.core.app.NotificationCompat;
import android.widget.RemoteViews;

import com.dt.idobox.R;
import com.dt.idobox.global.Constants;
import com.dt.idobox.body.WeekNotifcationMgr;
import com.dt.idobox.noti.INotifiMgr;
import com.dt.idobox.noti.INotification;
import com.dt.idobox.utils.CalendarUtils;

import java.util.Date;

public class IWDNotification extends AppWidgetProvider {
	public static final String ZHOULI = "zhouli";
	/**
	 * A fixed notification id, so every post replaces the previous notification and cancel removes
	 * it.
	 */
	private static final int NOTIFI_FLAG = 1000;
	private static RemoteViews remoteView;
	public static NotificationManager mWeekDayNotiManager;
	private static CalendarUtils sCalendarUtils;
	/**
	 * Each of the three id arrays holds seven slots, ordered left to right and indexed 0 to 6 by
	 * setDateTime.
	 */
	private static int[] WEEK_NAME_IDS = { R.id.week_1_name, R.id.week_2_name,
			R.id.week_3_name, R.id.week_4_name, R.id.week_5_name,
			R.id.week_6_name, R.id.week_7_name };

	private static int[] DAY_NAME_IDS = { R.id.day_1_name, R.id.day_2_name,
			R.id.day_3_name, R.id.day_4_name, R.id.day_5_name, R.id.day_6_name,
			R.id.day_7_name };

	private static int[] CDAY_NAME_IDS = { R.id.cday_1_name, R.id.cday_2_name,
			R.id.cday_3_name, R.id.cday_4_name, R.id.cday_5_name,
			R.id.cday_6_name, R.id.cday_7_name };

	/** 显示系统日期通知 */
	public static void showWeekDayNoti(Context context) {
		try {
			mWeekDayNotiManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			// When the conditions fail, any notification already posted is removed rather than
			// left showing stale dates.
			if (!isShowLogic(context)) {
				setWeekDaySwitch(false);
				cancelWeekDay(context);
				return;
			}
			remoteView = new RemoteViews(context.getPackageName(),
					R.layout.ido_customize_weekdate_layout);
			setDateTime(context);
			setOnclick(context);

			INotification.createChannel(context);
			NotificationCompat.Builder builderCompat = new NotificationCompat.Builder(
					context, INotification.CHANNEL_ID);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				builderCompat.setContent(remoteView);
			}
			builderCompat.setAutoCancel(true);
			builderCompat.setOngoing(true);
			builderCompat.setSmallIcon(R.drawable.ido_noti_cal);
			Notification notification = builderCompat.build();
			// Assigning rather than or-ing replaces whatever flags the builder set with this fixed
			// set.
			notification.flags = Notification.FLAG_NO_CLEAR
					| Notification.FLAG_AUTO_CANCEL
					| Notification.FLAG_ONGOING_EVENT;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				notification.priority = Notification.PRIORITY_DEFAULT;
			}
			mWeekDayNotiManager.notify(NOTIFI_FLAG, notification);
		} catch (Exception e) {
			// Failures are only printed, so the caller returns normally and no notification is
			// posted.
			e.printStackTrace();
		}
	}

	/**
	 * 通知显示逻辑
	 */
	public static boolean isShowLogic(Context context) {
		return Constants.isHaveWeekDayNotifi && !Constants.isGPVersion
				&& Constants.POSTION == 1 && WeekNotifcationMgr.isWeekDayOn(context);
	}

	/** 点击事件 */
	public static void setOnclick(Context context) {
		Intent intent = new Intent(context, ZhwnlActivity.class);
		remoteView.setOnClickPendingIntent(R.id.remoteview, PendingIntent
				.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
	}

	/** 设置日期 */
	public static void setDateTime(Context context) {
		// Offsets -3 to 3 map to slots 3+i, which run 0 to 6, so today lands in the middle slot 3;
		// for example, i = -3 is three days back in slot 0.
		for (int i = -3; i < 4; i++) {
			long time = System.currentTimeMillis();
			// One day is 86,400,000 ms. The largest offset, three days, is 259,200,000, which fits
			// in an int before it is added to the long.
			long newtime = time + i * 60 * 60 * 24 * 1000;
			Date date = new Date(newtime);
			sCalendarUtils = new CalendarUtils(date);
			// The CalendarUtils helpers take seconds, hence the division by 1000.
			remoteView.setTextViewText(WEEK_NAME_IDS[3 + i],
					CalendarUtils.getWeekTime(newtime / 1000));
			remoteView.setTextViewText(DAY_NAME_IDS[3 + i],
					CalendarUtils.getDayTime(newtime / 1000));
			remoteView.setTextViewText(CDAY_NAME_IDS[3 + i],
					sCalendarUtils.getChinaDayString());
			if (i == 0) {
				remoteView.setTextColor(WEEK_NAME_IDS[3 + i],
						Color.parseColor("#ff2b1b"));
				remoteView.setTextColor(DAY_NAME_IDS[3 + i],
						Color.parseColor("#ff2b1b"));
				remoteView.setTextColor(CDAY_NAME_IDS[3 + i],
						Color.parseColor("#ff2b1b"));
			}
		}
	}

	// 刷新
	public static void refresh(Context context) {
		showWeekDayNoti(context);
	}

	/**
	 * 设置开关状态（当前为空实现）
	 * 
	 * @param isSwitch
	 */
	public static void setWeekDaySwitch(boolean isSwitch) {
	}

	/**
	 * 打开工具
	 * 
	 * @param isOpenBroadcast
	 */
	public static void openWeekDay(Context context, boolean isOpenBroadcast) {
		setWeekDaySwitch(true);

		if (isOpenBroadcast) {
			INotifiMgr.updateNotifiBroadcast(context);
		}
	}

	/**
	 * 关闭工具
	 */
	public static void closeWeekDay(Context context) {
		setWeekDaySwitch(false);
		WeekNotifcationMgr.saveWeekDayNotificationAppIds(null, false, context);
		mWeekDayNotiManager.cancel(NOTIFI_FLAG);
	}

	/**
	 * 删除通知
	 */
	public static void cancelWeekDay(Context context) {
		mWeekDayNotiManager.cancel(NOTIFI_FLAG);
	}
}
