package com.vallelia.dlmgr.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.http.HttpHandler.State;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.vallelia.dlmgr.R;
import com.vallelia.dlmgr.bean.DownloadInfo;

/** One download row: icon, name, progress, and a control whose text follows the state. */
public class DlListItemLayout extends RelativeLayout implements View.OnClickListener, View.OnLongClickListener {
	private ImageView mIcon;
	private TextView mName;
	private Button mControl;
	private ProgressBar mProgress;
	private EventListener mEventListener;

	public interface EventListener {
		void onControlClick();

		boolean onItemLongClick();
	}

	public DlListItemLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mIcon = findViewById(R.id.dlg_item_icon);
		mName = findViewById(R.id.dlg_item_name);
		mControl = findViewById(R.id.dlg_item_control);
		mProgress = findViewById(R.id.dlg_item_progress);
	}

	public void setDownloadInfo(DownloadInfo downloadInfo, ImageLoader imageLoader, DisplayImageOptions options) {
		imageLoader.displayImage(downloadInfo.getIcon(), mIcon, options);
		mName.setText(downloadInfo.getFileName());
		State state = downloadInfo.getState();
		if (downloadInfo.getFileLength() != 0) {
			mProgress.setProgress((int) Math.ceil(downloadInfo.getProgress() / (float) downloadInfo.getFileLength() * 100));
		} else {
			mProgress.setProgress(0);
		}
		if (state == State.CANCELLED || state == State.FAILURE) {
			mControl.setText(R.string.dlg_continue);
		} else if (state == State.SUCCESS) {
			mControl.setText(R.string.dlg_install);
			mProgress.setProgress(100);
		} else if (state == State.WAITING) {
			mControl.setText(R.string.dlg_waiting);
		} else {
			mControl.setText(R.string.dlg_pause);
		}
	}

	@Override
	public void onClick(View v) {
		mEventListener.onControlClick();
	}

	@Override
	public boolean onLongClick(View v) {
		return mEventListener.onItemLongClick();
	}

	public void setEventListener(EventListener listener) {
		mEventListener = listener;
		mControl.setOnClickListener(this);
		setOnLongClickListener(this);
	}
}
