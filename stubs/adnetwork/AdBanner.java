package adnetwork;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * STAND-IN for the ad network, which cannot be had here. It loads no ads and calls no server: it
 * shows a plain grey placeholder strip, the height of a banner, at the bottom of the screen.
 */
public class AdBanner {
	private TextView mView;

	public AdBanner(Context context) {
		mView = new TextView(context);
		mView.setText("Ad");
		mView.setGravity(Gravity.CENTER);
		mView.setTextColor(Color.WHITE);
		mView.setBackgroundColor(Color.DKGRAY);
	}

	/**
	 * A banner is 50 dp high on a phone and 90 dp on a tablet.
	 */
	public static int getHeight(Context context, boolean phone) {
		float density = (context != null) ? context.getResources().getDisplayMetrics().density : 1.0f;
		return Math.round((phone ? 50 : 90) * density);
	}

	public void show(ViewGroup parent, int height, Animation animation) {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		parent.addView(mView, params);
		if (animation != null) {
			mView.startAnimation(animation);
		}
	}
}
