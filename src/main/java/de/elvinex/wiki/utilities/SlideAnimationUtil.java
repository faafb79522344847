package de.elvinex.wiki.utilities;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * Slides views in and out sideways. A view that slides in becomes VISIBLE, one that slides out
 * becomes GONE at once, so callers can read the visibility right after the call.
 */
public class SlideAnimationUtil {

	public static void slideInFromLeft(Context context, View view) {
		slide(view, -1, 0, View.VISIBLE);
	}

	public static void slideInFromRight(Context context, View view) {
		slide(view, 1, 0, View.VISIBLE);
	}

	public static void slideOutToLeft(Context context, View view) {
		slide(view, 0, -1, View.GONE);
	}

	public static void slideOutToRight(Context context, View view) {
		slide(view, 0, 1, View.GONE);
	}

	private static void slide(View view, float fromX, float toX, int visibility) {
		if (view == null) return;
		Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, fromX, Animation.RELATIVE_TO_PARENT, toX,
				Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0);
		animation.setDuration(300);
		view.setVisibility(visibility);
		view.startAnimation(animation);
	}
}
