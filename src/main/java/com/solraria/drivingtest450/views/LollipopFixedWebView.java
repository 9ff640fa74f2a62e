/*
 * A WebView whose constructor passes a context that may be rebuilt from an empty Configuration
 * before it reaches WebView. Whether it is rebuilt depends on the platform version, as decided by
 * wrapContext.
 */
package com.solraria.drivingtest450.views;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebView;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

public final class LollipopFixedWebView extends WebView {

	public LollipopFixedWebView(@NotNull Context context, AttributeSet attrs) {
		// The context is wrapped inside the super call, because Java allows no statement before
		// it. This means the checks below run only after the super constructor.
		super(companion.wrapContext(context), attrs);
		Intrinsics.checkNotNullParameter(context, "context");
		Intrinsics.checkNotNullParameter(attrs, "attrs");
	}

	public static final Companion companion = new Companion(null);

	public static final class Companion {
		private Companion() {
		}

		public Companion(DefaultConstructorMarker marker) {
			this();
		}

		public final Context wrapContext(Context context) {
			Intrinsics.checkNotNullParameter(context, "context");
			// Only Lollipop (API 21 and 22) gets a context rebuilt from an empty Configuration;
			// every other version keeps the context passed in.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) context = context
					.createConfigurationContext(new Configuration());

			return context;
		}

	}
}
