/*
 * Shows the ido_user_project layout with a back button that acts like the system back key by
 * calling onBackPressed.
 */
package com.dt.idobox.body;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.dt.idobox.R;

public class UserProjectActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ido_user_project);
		
		Button backBtn = findViewById(R.id.ido_user_project_back);
		
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}
}
