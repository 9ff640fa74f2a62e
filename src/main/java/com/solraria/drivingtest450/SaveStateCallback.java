package com.solraria.drivingtest450;

import android.os.Bundle;

import com.evernote.android.state.StateSaver;

import com.livefront.bridge.SavedStateHandler;

import kotlin.jvm.internal.Intrinsics;

/**
 * Passes a target's state to StateSaver: saveInstanceState saves it into the bundle,
 * restoreInstanceState restores it from the bundle.
 */
public final class SaveStateCallback implements SavedStateHandler {

    SaveStateCallback() {
    }

    @Override
    public void saveInstanceState(Object target, Bundle state) {
        Intrinsics.checkNotNullParameter(target, "target");
        Intrinsics.checkNotNullParameter(state, "state");
        StateSaver.saveInstanceState(target, state);
    }

    @Override
    public void restoreInstanceState(Object target, Bundle state) {
        Intrinsics.checkNotNullParameter(target, "target");
        StateSaver.restoreInstanceState(target, state);
    }
}
