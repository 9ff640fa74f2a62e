// Stand-in for Bridge's SavedStateHandler (com.livefront:bridge), which no package registry here
// serves: the app's handler (SaveStateCallback) implements it and Bridge calls it.
package com.livefront.bridge;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface SavedStateHandler {
	void saveInstanceState(@NonNull Object target, @NonNull Bundle state);

	void restoreInstanceState(@NonNull Object target, @Nullable Bundle state);
}
