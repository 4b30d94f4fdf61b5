/*
 * Renders one download entry as a row with an icon, file name, progress bar and a control button
 * whose label and background follow the download's state. The caller builds the row once, then
 * calls setDownloadInfo on each bind, passing the image loader and options used to fetch the icon.
 * Clicks on the button and long presses on the row are forwarded to an EventListener, but only
 * after setEventListener has wired them up.
 */
package com.dt.idobox.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dt.idobox.R;
import com.dt.idobox.download.DownloadInfo;
import com.lidroid.xutils.http.HttpHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class DownloadManagerListItemLayout extends RelativeLayout implements View.OnClickListener, View.OnLongClickListener
{
    private ImageView mIcon;

    private TextView mName;

    private Button mControl;

    private ProgressBar mProgress;

    private DownloadInfo mDownloadInfo;

    private EventListener mEventListener;

    /**
     * Callbacks the row forwards to. The value returned by onItemLongClick is handed back to the
     * view system, so returning true marks the long press as consumed.
     */
    public interface EventListener {
        public void onControlClick();

        public boolean onItemLongClick();
    }

    public DownloadManagerListItemLayout(Context context)
    {
        this(context, null);
    }

    public DownloadManagerListItemLayout(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public DownloadManagerListItemLayout(Context context, AttributeSet attrs,
                                         int defStyle)
    {
        super(context, attrs, defStyle);
        // Inflating with attachToRoot set to true places the layout's children directly inside
        // this RelativeLayout, which is why the findViewById lookups below find them.
        LayoutInflater.from(context).inflate(R.layout.ido_toolbox_dlmgr_list_item_childs,
                this, true);
        mIcon = findViewById(R.id.ido_toolbox_dlmgr_item_icon);

        mName = findViewById(R.id.ido_toolbox_dlmgr_item_name);

        mControl = findViewById(R.id.ido_toolbox_dlmgr_item_control);

        mProgress = findViewById(R.id.ido_toolbox_dlmgr_item_progress);
    }

    public void setDownloadInfo(DownloadInfo downloadInfo, ImageLoader imageLoader, DisplayImageOptions options)
    {
        mDownloadInfo = downloadInfo;
        imageLoader.displayImage(mDownloadInfo.getIcon(), mIcon, options);
        mName.setText(mDownloadInfo.getFileName());

        HttpHandler.State state = mDownloadInfo.getState();

        // The percentage is rounded up: 512 of 2048 bytes gives 25, while 1 of 3 gives 33.3 and
        // shows 34. A zero length has no ratio, so the bar shows 0 instead.
        if (downloadInfo.getFileLength() != 0)
            mProgress.setProgress((int) Math.ceil(downloadInfo.getProgress() / (float) downloadInfo.getFileLength() * 100));
        else
            mProgress.setProgress(0);

        if (state == HttpHandler.State.CANCELLED
                || state == HttpHandler.State.FAILURE)
        {
            mControl.setText("继续");
            mControl.setBackgroundResource(R.drawable.ido_ic_continue);
        } else if (state == HttpHandler.State.SUCCESS)
        {
            mControl.setText("安装");
            mControl.setBackgroundResource(R.drawable.ido_ic_install);
            // A finished download always shows a full bar, overriding the rounded value set above.
            mProgress.setProgress(100);
        } else
        {
            // Every state other than cancelled, failure or success lands here. Only WAITING gets
            // its own label; every other state shows the pause label with the same icon.
            if (state == HttpHandler.State.WAITING)
            {
                mControl.setText("等待");
                mControl.setBackgroundResource(R.drawable.ido_ic_pause);
            } else
            {
                mControl.setText("暂停");
                mControl.setBackgroundResource(R.drawable.ido_ic_pause);
            }
        }
    }

    @Override
    public void onClick(View v)
    {
        mEventListener.onControlClick();
    }

    @Override
    public boolean onLongClick(View v)
    {
        return mEventListener.onItemLongClick();
    }

    /**
     * The click and long-click listeners are registered only here, so onClick and onLongClick
     * never run before this has been called.
     */
    public void setEventListener(EventListener listener)
    {
        mEventListener = listener;
        mControl.setOnClickListener(this);
        setOnLongClickListener(this);
    }
}
