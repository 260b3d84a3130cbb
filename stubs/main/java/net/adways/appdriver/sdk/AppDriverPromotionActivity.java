/*
 * Stand-in for the AppDriver SDK's offer wall (not rebuilt): a plain screen that names the media
 * id and the user identifier it was opened with.
 */
package net.adways.appdriver.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class AppDriverPromotionActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setText("Offers for media " + getIntent().getStringExtra("MEDIA_ID") + ", user "
				+ getIntent().getStringExtra("IDENTIFIER"));
		setContentView(text);
	}
}
