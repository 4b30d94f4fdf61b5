/*
 * Builds a settings-style about panel as a LinearLayout. Each constructor calls initView, which
 * inflates one row layout, looks up every row, shows or hides rows by package name, channel
 * metadata and a static flag, applies stored switch states and gives each row a listener object
 * holding this view. initView also starts an OkGo request to platformBaseUrl plus the package
 * name, handled by AdRequestCallback. The user-project choice lives in the private "user_project"
 * preferences under "accept": initView reads it, and onClick and setUserProject change it. The
 * colour and text fields are read once during initView, so setters only affect later reads.
 */
package com.pelverix.body;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Handler;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import api.download.API_DownloadMgr;
import api.feedback.FeedbackApi;
import api.global.X5WebViewActivity;

import com.dt.idobox.body.UserProjectActivity;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.cmic.sso.sdk.auth.AuthnHelper;

import com.zenvivel.umlibrary.UMPostUtils;

import java.util.Date;

/**
 * The view is its own OnClickListener only for the user-project check button and text. Every other
 * row gets a separate listener object.
 */
public class IAboutView extends LinearLayout implements View.OnClickListener {
    /**
     * Static, so every instance shares it. It must be set before construction, because initView
     * reads it once to show or hide the user-project row.
     */
    public static boolean showUserProject = false;
    AdInfo adItem;

    /**
     * Returns the calculator URL only for one exact package name and the default URL for any
     * other. A null packageName throws NullPointerException, since equals is called on it.
     */
    public static String getPlatformUrl(String packageName) {
        if (packageName.equals("com.ibox.calculators")) {
            return PlatformConstants.CALCULATORS_URL;
        }
        return PlatformConstants.DEFAULT_URL;
    }
    public static String getPlatformTitle(String packageName){
        if(packageName.equals("com.ibox.calculators")){
            return PlatformConstants.CALCULATORS_TITLE;
        }
        return PlatformConstants.DEFAULT_TITLE;
    }
    private TextView appNameView;

    private ImageView appIconView;

    private RelativeLayout updateLayout;

    private RelativeLayout dlmgrLayout;

    private RelativeLayout aboutInfoLayout;

    private LinearLayout qqGroupLayout;
    private LinearLayout weixinGroupLayout;
    private RelativeLayout soundSwitchLayout;
    private RelativeLayout shockSwitchLayout;

    private RelativeLayout feedbackLayout;

    private RelativeLayout wifiAutodlLayout;

    private TextView dlmgrInfoText;

    private TextView aboutInfoText;

    private TextView aboutName;



    private LayoutInflater layoutInflater;

    private PackageManager packageManager;

    private ApplicationInfo applicationInfo;

    private RelativeLayout userProjectLayout;

    private Button userProjectCheck;

    private TextView userProjectText;
    ImageView updateShockImg;

    ImageView shockImg;
    ImageView soundImg;

    private RelativeLayout aboutContainer;

    /**
     * These defaults stay in use until a setter replaces them. Color.parseColor turns a six-digit
     * string into an ARGB int with full alpha.
     */
    private int layoutColor = Color.parseColor("#ffffff");
    private int aboutLayoutColor = Color.parseColor("#eaeaf4");
    private int subTextColor = Color.parseColor("#aaaaaa");

    private float appNameTextSize = 18;
    private int appNameTextColor = Color.parseColor("#333333");


    private PackageManager labelPackageManager;
    /**
     * Cache filled by getAppName on first use.
     */
    private String appName;
    private ApplicationInfo appInfo;

    ClipboardManager clipboardManager = null;

    String downloadUrl;
    TextView weChatNumText;
    TextView qqNumText;
    TextView bianminText;
    RelativeLayout bianminLayout;


    Handler handler = new AboutHandler(this);

    /**
     * Used when the view is inflated from XML. It builds the rows but neither creates authHelper
     * nor reads the stored phone time, so shouldPrompt stays false.
     */
    public IAboutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        layoutInflater = LayoutInflater.from(context);
        // context must be assigned before initView, which uses it for every lookup.
        this.context = context;
        initView();
    }

    Context context;

    AuthnHelper authHelper;

    /**
     * Used for creation in code, as AboutActivity does. Besides building the rows, it checks
     * whether the stored phone time is old enough to set shouldPrompt.
     */
    public IAboutView(Context context) {
        super(context);
        layoutInflater = LayoutInflater.from(context);
        this.context = context;

        // authHelper is fetched before initView, and debug mode is switched off through the static
        // setter.
        authHelper = AuthnHelper.getInstance(this.context);
        AuthnHelper.setDebugMode(false);
        initView();
        PrefsUtils.init();
        // The elapsed-time check runs only when the stored "isSuccessed" flag is true.
        boolean isSuccessed = PrefsUtils.getBoolean(this.context, "isSuccessed");
        if (isSuccessed) {
            Date now = new Date(System.currentTimeMillis());
            PrefsUtils.init();
            long phoneTimes = PrefsUtils.getLong(this.context, "phonetimes");
            Date stored = new Date(phoneTimes);
            // hours between the stored time and now
            long hours = (stored.getTime() - now.getTime()) / (60 * 60 * 1000);
            // hours is stored minus now, so it is negative for a past time. A time stored 30 hours
            // ago gives -30 and sets shouldPrompt. One stored 23.5 hours ago truncates toward zero
            // to -23 and leaves it false.
            if (hours <= -24) {
                shouldPrompt = true;
            }

        }

    }

    // set when the stored phone time is at least 24 hours old
    boolean shouldPrompt = false;
    private RelativeLayout movemmLayout;

    /**
     * Runs once from each constructor. It builds everything from R.layout.ido_about_more and, near
     * the end, adds that tree as a child of this view.
     */
    private void initView() {
        packageManager = context.getPackageManager();
        applicationInfo = context.getApplicationInfo();
        // Inflated with a null parent, so layout params declared on the XML root are dropped and
        // addView gives the default ones.
        View aboutView = layoutInflater.inflate(R.layout.ido_about_more, null);
        dlmgrInfoText = aboutView
                .findViewById(R.id.more_info_dlmgr_info_text);

        // When there is no download manager instance, the counter keeps the text from the layout.
        if (API_DownloadMgr.getInstance() != null) {
            int nofinishcount = API_DownloadMgr.getInstance().getDownloadNoFinishCount(context);
            dlmgrInfoText.setText(String.valueOf(nofinishcount));
        }
        userProjectCheck = aboutView.findViewById(R.id.ido_user_project_check);
        userProjectLayout = aboutView.findViewById(R.id.user_project_layout);
        wifiAutodlLayout = aboutView.findViewById(R.id.update_wifi_autodl);
        bianminLayout = aboutView.findViewById(R.id.more_bianmin_layout);
        movemmLayout = aboutView.findViewById(R.id.more_movemm_lyt);
        bianminText = aboutView.findViewById(R.id.more_bianmin_txt);

        String packageName = context.getApplicationInfo().packageName;
        // Appends to the field, which still holds portalUrl because field initialisers run before
        // the constructor body. The result is portalUrl followed by the package name.
        platformBaseUrl = platformBaseUrl + packageName;
        // NO_CACHE makes every new view send a fresh request. AdRequestCallback, which holds this
        // view, handles the reply asynchronously.
        OkGo.<String>get(platformBaseUrl)
                .cacheMode(CacheMode.NO_CACHE).execute(new AdRequestCallback(this));
        aboutContainer = aboutView.findViewById(R.id.about_layout);
        userProjectText = aboutView.findViewById(R.id.ido_user_project_text);
        // fromHtml renders the markup in the string resource, so the text can show formatting.
        userProjectText.setText(Html.fromHtml(context.getString(R.string.ido_user_project_join)));

        updateShockImg = aboutView.findViewById(R.id.update_shock_img);

        // The drawable changes only when the switch is on. When it is off, the image from the
        // layout stays.
        if (SwitchUtils.isUpdateShockOn(context)) {
            updateShockImg.setImageDrawable(context.getResources().getDrawable(R.drawable.switchopen_bg));
        }

        updateShockImg.setOnClickListener(new UpdateShockClickListener(this));

        qqGroupLayout = aboutView.findViewById(R.id.QQgroup_Layout);
        weixinGroupLayout = aboutView.findViewById(R.id.weixingroup_Layout);
        soundSwitchLayout = aboutView.findViewById(R.id.sound_switch_layout);
        soundImg = aboutView.findViewById(R.id.sound_img);
        shockSwitchLayout = aboutView.findViewById(R.id.shock_switch_layout);
        shockImg = aboutView.findViewById(R.id.shock_img);

        // The movemm row shows for two package names and hides for every other. Its listener is
        // attached either way.
        if (context.getPackageName().equals("com.ibox.calculators") || context.getPackageName().equals("com.ibox.flashlight")) {
            movemmLayout.setVisibility(View.VISIBLE);
        } else {
            movemmLayout.setVisibility(View.GONE);
        }

        movemmLayout.setOnClickListener(new MovemmClickListener(this));


        // Only two package names get the number-text listeners and the sound and shock switches.
        // For any other package those views get no listeners and their rows are hidden.
        if (context.getPackageName().equals("com.ibox.calculators") || context.getPackageName().equals("com.readily.calculators")) {
            qqNumText = aboutView.findViewById(R.id.QQNumText);
            weChatNumText = aboutView.findViewById(R.id.weChatNumText);
            qqNumText.setOnClickListener(new QqNumClickListener(this));
            weChatNumText.setOnClickListener(new WeChatClickListener(this));


            // Inside this branch the group rows become visible only for this one package. For the
            // other package they keep the layout's default visibility.
            if (context.getPackageName().equals("com.ibox.calculators")) {
                qqGroupLayout.setVisibility(View.VISIBLE);
                weixinGroupLayout.setVisibility(View.VISIBLE);
            }

            soundSwitchLayout.setVisibility(View.VISIBLE);
            shockSwitchLayout.setVisibility(View.VISIBLE);

            if (SwitchUtils.isShockOn(context)) {
                shockImg.setImageDrawable(context.getResources().getDrawable(R.drawable.switchopen_bg));
            }

            if (SwitchUtils.isSoundOn(context)) {
                soundImg.setImageDrawable(context.getResources().getDrawable(R.drawable.switchopen_bg));
            }

            shockImg.setOnClickListener(new ShockClickListener(this));
            soundImg.setOnClickListener(new SoundClickListener(this));


        } else {
            qqGroupLayout.setVisibility(View.GONE);
            weixinGroupLayout.setVisibility(View.GONE);

            soundSwitchLayout.setVisibility(View.GONE);
            shockSwitchLayout.setVisibility(View.GONE);

        }


        feedbackLayout = aboutView.findViewById(R.id.more_info_fb_ry);

        // The feedback row shows only when FeedbackApi returns an instance for this context.
        if (FeedbackApi.getInstance(context) == null) {
            feedbackLayout.setVisibility(View.GONE);
        } else {
            feedbackLayout.setVisibility(View.VISIBLE);
        }

        // The drawable shows the stored choice; setUserProject changes it.
        userProjectCheck.setBackgroundResource(context.getSharedPreferences("user_project", Context.MODE_PRIVATE)
                .getBoolean("accept", false) ? R.drawable.ido_btn_join : R.drawable.ido_btn_not_join);

        if (showUserProject) {
            userProjectLayout.setVisibility(View.VISIBLE);
        } else {
            userProjectLayout.setVisibility(View.GONE);
        }
        userProjectCheck.setOnClickListener(this);
        userProjectText.setOnClickListener(this);

        appNameView = aboutView.findViewById(R.id.more_name);
        appIconView = aboutView.findViewById(R.id.more_icon);

        updateLayout = aboutView
                .findViewById(R.id.more_info_updata_ry);
        dlmgrLayout = aboutView.findViewById(R.id.more_info_dlmgr_ry);
        aboutInfoLayout = aboutView.findViewById(R.id.more_info_about_ry);
        aboutName = aboutView.findViewById(R.id.more_info_about_name);
        aboutInfoText = aboutView.findViewById(R.id.more_info_about_info_text);

        // The update row is always hidden, though it still gets a background colour below.
        updateLayout.setVisibility(View.GONE);
        dlmgrLayout.setOnClickListener(new DlmgrClickListener(this));

        // Each row takes layoutColor as it stands during construction, and aboutContainer takes
        // aboutLayoutColor.
        dlmgrLayout.setBackgroundColor(getLayoutColor());
        updateLayout.setBackgroundColor(getLayoutColor());
        aboutInfoLayout.setBackgroundColor(getLayoutColor());
        feedbackLayout.setBackgroundColor(getLayoutColor());
        shockSwitchLayout.setBackgroundColor(getLayoutColor());
        soundSwitchLayout.setBackgroundColor(getLayoutColor());
        wifiAutodlLayout.setBackgroundColor(getLayoutColor());
        qqGroupLayout.setBackgroundColor(getLayoutColor());
        aboutContainer.setBackgroundColor(getAboutlayout());
        weixinGroupLayout.setBackgroundColor(getLayoutColor());

        aboutInfoLayout.setOnClickListener(new AboutInfoClickListener(this));

        feedbackLayout.setOnClickListener(new FeedbackClickListener(this));



        // The label shown here is read directly, not through the appName cache.
        appNameView.setText(packageManager.getApplicationLabel(applicationInfo));
        appNameView.setTextColor(getAppNameTextColor());
        appNameView.setTextSize(getAppNameTextSize());

        // Shows the version name and the channel separated by two spaces. Either part can be empty
        // when its lookup fails, for example "1.2  " with no channel.
        aboutInfoText.setText(getVersionName(context, context.getPackageName()) + "  " + getUmengChannel(context));

        // applicationInfo.icon is a drawable resource id, applied as the background rather than
        // the image source.
        appIconView.setBackgroundResource(applicationInfo.icon);

        aboutName.setText(R.string.ido_versionname);

        this.addView(aboutView);
        // A channel equal to "googleplay", ignoring case, also hides the Wi-Fi auto-download and
        // download-manager rows. This runs after the view has been added.
        if (getUmengChannel(this.context).equalsIgnoreCase("googleplay")) {
            wifiAutodlLayout.setVisibility(View.GONE);
            dlmgrLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Dispatches by identity on the two views registered in initView. A click from any other view
     * does nothing.
     */
    @Override
    public void onClick(View v) {
        if (v == userProjectCheck) {
            SharedPreferences sp = context.getSharedPreferences("user_project", Context.MODE_PRIVATE);
            boolean accept = sp.getBoolean("accept", false);
            // Leaving needs confirmation and joining does not. When "accept" is already true, a
            // dialog opens whose buttons get listeners holding this view and the dialog. When it
            // is false, a single click accepts at once.
            if (accept) {
                AlertDialog dialog = new AlertDialog.Builder(context).create();
                // setContentView comes after show so that it replaces the content an AlertDialog
                // installs when first shown. The dialog's buttons can only be found after that.
                dialog.show();
                dialog.setContentView(R.layout.ido_user_project_dialog);
                Button denyButton = dialog.findViewById(R.id.ido_user_project_deny);
                Button confirmButton = dialog.findViewById(R.id.ido_user_project_confirm);
                confirmButton.setOnClickListener(new ConfirmClickListener(this, dialog));
                denyButton.setOnClickListener(new DenyClickListener(this, dialog));
            } else {
                setUserProject(true);
            }
        } else if (v == userProjectText) {
            Intent intent = new Intent(context, UserProjectActivity.class);
            context.startActivity(intent);
        }
    }

    /**
     * Returns "" when the package is not found or any other exception occurs. versionName itself
     * can be null when the manifest declares none.
     */
    private static String getVersionName(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        String versionName = "";
        try {
            versionName = packageManager.getPackageInfo(packageName, 0).versionName;
        } catch (Exception e) {
        }
        return versionName;
    }


    /**
     * Writes the choice with apply, which updates memory at once and disk asynchronously. It then
     * sets the button drawable to the one initView would pick for that value.
     */
    final void setUserProject(boolean accept) {
        SharedPreferences shared = context.getSharedPreferences("user_project", Context.MODE_PRIVATE);
        shared.edit().putBoolean("accept", accept).apply();
        if (accept) {
            userProjectCheck.setBackgroundResource(R.drawable.ido_btn_join);
        } else {
            userProjectCheck.setBackgroundResource(R.drawable.ido_btn_not_join);
        }
    }

    public float getAppNameTextSize() {
        return appNameTextSize;
    }

    public void setAppNameTextSize(float appNameTextSize) {
        this.appNameTextSize = appNameTextSize;
    }

    public int getAppNameTextColor() {
        return appNameTextColor;
    }

    public void setAppNameTextColor(int appNameTextColor) {
        this.appNameTextColor = appNameTextColor;
    }

    /**
     * Loads the label when the cache is empty, on the first call or after an empty label, and
     * reuses it otherwise.
     */
    public String getAppName() {
        if (StringUtils.isEmpty(this.appName)) {
            appName = packageManager.getApplicationLabel(applicationInfo).toString();
        }
        return appName;
    }

    public int getLayoutColor() {
        return layoutColor;
    }

    /**
     * initView has already used this value during construction, so a later call only changes what
     * getLayoutColor returns from then on.
     */
    public void setLayoutColor(int layoutColor) {
        this.layoutColor = layoutColor;
    }

    public int getAboutlayout() {
        return aboutLayoutColor;
    }

    public void setAboutlayout(int aboutLayout) {
        this.aboutLayoutColor = aboutLayout;
    }

    /**
     * Reads the UMENG_CHANNEL manifest metadata, which can be an Integer or a String. An integer
     * value such as 1001 becomes "1001".
     */
    private static String getUmengChannel(Context ctx) {
        try {
            PackageManager pm = ctx.getPackageManager();
            ApplicationInfo appInfo = pm.getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
            // A missing key gives null, which fails both instanceof checks and falls through to
            // "". Null metaData throws NullPointerException, which the catch prints before the
            // same "" is returned.
            Object obj = appInfo.metaData.get("UMENG_CHANNEL");

            if (obj instanceof Integer) {
                return "" + appInfo.metaData.getInt("UMENG_CHANNEL");
            } else if (obj instanceof String) {
                return appInfo.metaData.getString("UMENG_CHANNEL");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Static and mutable. Changing it affects only instances created afterwards, because each
     * instance copies it into platformBaseUrl during field initialisation.
     */
    public static String portalUrl = "https://portal.example/url?apk=";

    public String platformBaseUrl = portalUrl;


    /**
     * Does nothing for a null adinfo. Otherwise it opens the ad URL in X5WebViewActivity and posts
     * a "setting_ad_click" event. context must be an Activity, or the cast throws
     * ClassCastException.
     */
    public static void openAd(AdInfo adinfo, Context context) {
        if (adinfo != null) {
            X5WebViewActivity.startX5WebViewActivity((Activity) context, adinfo.getUrl());
            UMPostUtils.INSTANCE.onEvent(context.getApplicationContext(), "setting_ad_click");
        }
    }
}
