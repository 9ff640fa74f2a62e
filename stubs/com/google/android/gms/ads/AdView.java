// Stand-in for Google Mobile Ads' AdView (com.google.android.gms:play-services-ads): an ad service
// has no place in this build, so this view loads nothing, shows no ad and takes no space unless a
// layout gives it an exact size.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public final class AdView extends View {

	public AdView(Context context) {
		super(context);
	}

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// wrap_content measures to nothing, since no ad is ever shown.
		setMeasuredDimension(resolveSize(0, widthMeasureSpec), resolveSize(0, heightMeasureSpec));
	}

	/**
	 * Makes no network request.
	 */
	public void loadAd(AdRequest adRequest) {
	}

	/**
	 * Nothing is released here, whereas the library's destroy tears down the loaded ad.
	 */
	public void destroy() {
	}

	public void pause() {
	}

	public void resume() {
	}
}
