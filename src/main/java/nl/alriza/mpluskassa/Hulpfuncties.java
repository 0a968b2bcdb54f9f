/*
 * Static helpers used by activities: picking a black-or-white text shade for a background color,
 * darkening a color, wiring a button click, toggling visibility, and painting a gradient behind
 * the window's title bar.
 */
package nl.alriza.mpluskassa;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.Button;

import androidx.core.math.MathUtils;

public class Hulpfuncties {
	public static int getContrastingColor(int color) {
		return getContrastingColor(color, 0.0f);
	}
	/**
	 * Weights the channels 0.299/0.587/0.114. Luminance above 0.5 gives a dark gray, otherwise a
	 * light gray, and the result is always opaque. The strength, clamped to 0..1 and scaled to
	 * 0..127, lifts black or lowers white. Example: yellow (255,255,0) has luminance about 0.886,
	 * so strength 0.5 gives rgb(63,63,63). Dark blue (0,0,128) has luminance about 0.057, so it
	 * gives rgb(192,192,192).
	 */
	public static int getContrastingColor(int color, float minimumBlackWhiteComponentStrength) {
		double r = Color.red(color);
		double g = Color.green(color);
		double b = Color.blue(color);
		int iMinBlackWhiteComponent = (int)(MathUtils.clamp(minimumBlackWhiteComponentStrength, 0.0f, 1.0f) * 127.0f);

		// Perceived brightness in the range 0..1.
		double dLuminance = (0.299 * r + 0.587 * g + 0.114 * b) / 255.0;
		if (1.0 - dLuminance < 0.5) return Color.rgb(iMinBlackWhiteComponent, iMinBlackWhiteComponent, iMinBlackWhiteComponent);
		else return Color.rgb(255 - iMinBlackWhiteComponent, 255 - iMinBlackWhiteComponent, 255 - iMinBlackWhiteComponent);
	}
	public static int getDarkerColor(int color) {
		return getDarkerColor(color, 0.7f);
	}
	/**
	 * Keeps alpha and scales each channel by the clamped factor, truncating. Example: red 200 with
	 * the default 0.7 becomes 140; a factor of 0 gives black, and a factor of 1 leaves the color
	 * unchanged.
	 */
	public static int getDarkerColor(int color, float factor) {
		int a = Color.alpha(color);
		int r = Color.red(color);
		int g = Color.green(color);
		int b = Color.blue(color);
		factor = MathUtils.clamp(factor, 0.0f, 1.0f);

		return Color.argb(a,
				Math.max( (int)( r * factor ), 0 ),
				Math.max( (int)( g * factor ), 0 ),
				Math.max( (int)( b * factor ), 0 )
		);
	}
	/**
	 * Looks the button up in the activity's current layout, so it must be called after
	 * setContentView.
	 */
	public static Button setButtonOnClick(Activity a, int buttonResId, View.OnClickListener onClickListener) {
		Button btn = a.findViewById(buttonResId);
		btn.setOnClickListener(onClickListener);
		return btn;
	}
	public static boolean isViewVisible(View view) {
		return view.getVisibility() == View.VISIBLE;
	}
	/**
	 * Hiding uses INVISIBLE, not GONE, so the view keeps its space in the layout.
	 */
	public static void setVisible(View view, boolean bVisible) {
		if (bVisible) view.setVisibility(View.VISIBLE);
		else view.setVisibility(View.INVISIBLE);
	}

	public static void setTitleDesign(Activity activity) {
		//creating gradient drawable
		final GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{Color.parseColor("#4d5aba"), Color.parseColor("#27349C")});

		//find the title view
		View t;
		// Finds the system title text view and paints its parent; if the window has no such view,
		// nothing changes.
		t = activity.getWindow().findViewById(android.R.id.title);
		if (t != null) {
			//default title bar of this level
			t = (View) t.getParent();
			if (t != null) t.setBackground(gd);
		}
	}
}
