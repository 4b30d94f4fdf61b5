/*
 * Hosts an IAboutView in an activity. onCreate sets the content layout, paints the back bar and
 * the container, builds the about view with its own colours, adds it to the container and gives
 * the back button a BackClickListener that holds this activity.
 */
package com.pelverix.body;

import android.graphics.Color;
import android.os.Bundle;
import androidx.fragment.app.FragmentActivity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class AboutActivity extends FragmentActivity {

    private LinearLayout aboutLayoutView;

    private RelativeLayout backLayout;
    private ImageView backButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.ido_toolbox_about);


        backLayout = this.findViewById(R.id.back_layout);
        backLayout.setBackgroundColor(Color.parseColor("#ffffff"));

        aboutLayoutView = this.findViewById(R.id.about_layout_view);
        // The view builds all its rows inside this constructor. So setLayoutColor and
        // setAppNameTextColor below only store values for later reads, while setBackgroundColor
        // takes effect at once.
        IAboutView aboutView = new IAboutView(this);
        aboutLayoutView.setBackgroundColor(Color.parseColor("#eaeaf4"));
        aboutView.setLayoutColor(Color.parseColor("#000000"));
        aboutView.setBackgroundColor(Color.parseColor("#eaeaf4"));
        aboutView.setAppNameTextColor(Color.parseColor("#a5a5a5"));
        aboutLayoutView.addView(aboutView);

        backButton = this.findViewById(R.id.back);
        backButton.setOnClickListener(new BackClickListener(this));

    }

}
