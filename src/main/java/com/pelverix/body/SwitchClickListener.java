/*
 * Base listener for switch rows. Each subclass fixes the preference key, and each tap flips that
 * key in SwitchUtils and swaps the row's image.
 */
package com.pelverix.body;

import android.view.View;
import android.widget.ImageView;

/** A switch row's image: flips its stored switch and shows the new state. */
class SwitchClickListener implements View.OnClickListener {
    private final IAboutView view;
    private final String key;

    SwitchClickListener(IAboutView view, String key) {
        this.view = view;
        this.key = key;
    }

    @Override
    public void onClick(View v) {
        // The tapped view must be an ImageView. The state that toggle returns picks the open or
        // the closed drawable.
        boolean on = SwitchUtils.toggle(view.context, key);
        ((ImageView) v).setImageResource(on ? R.drawable.switchopen_bg : R.drawable.switchclose_bg);
    }
}
