// Stand-in for Bridge (com.livefront:bridge), which no package registry here serves: a small
// working replacement with the four calls the app makes. The original keeps each target's state
// outside the system bundle; this one has the handler write straight into the bundle, so it keeps
// nothing per target.
package com.livefront.bridge;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class Bridge {

	private static SavedStateHandler handler;

	private Bridge() {
	}

	/**
	 * Until this is called, saving and restoring do nothing.
	 */
	public static void initialize(@NonNull Context context, @NonNull SavedStateHandler savedStateHandler) {
		// The context is ignored; the library uses it to reach its own store outside the bundle.
		handler = savedStateHandler;
	}

	public static void saveInstanceState(@NonNull Object target, @NonNull Bundle state) {
		if (handler != null) {
			handler.saveInstanceState(target, state);
		}
	}

	/**
	 * A null bundle (a first start) restores nothing.
	 */
	public static void restoreInstanceState(@NonNull Object target, @Nullable Bundle state) {
		if (handler != null && state != null) {
			handler.restoreInstanceState(target, state);
		}
	}

	/**
	 * The state lives only in the target's own bundle, so nothing is kept here to forget.
	 */
	public static void clear(@NonNull Object target) {
	}
}
