package com.solraria.drivingtest450;

import android.os.Bundle;

import com.evernote.android.state.StateSaver;

import e.b.a.d_2;

import h.s.c.i_2;

/**
 * Passes a target's state to StateSaver: a saves it into the bundle, b restores it from the
 * bundle.
 */
public final class SaveStateCallback implements d_2 {

    SaveStateCallback() {
    }

    @Override
    public void a(Object target, Bundle state) {
        i_2.e(target, "target");
        i_2.e(state, "state");
        StateSaver.saveInstanceState(target, state);
    }

    @Override
    public void b(Object target, Bundle _bundle) {
        i_2.e(target, "target");
        StateSaver.restoreInstanceState(target, _bundle);
    }
}
