package com.solraria.drivingtest450.base;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import h.s.c.i_2;

public class BaseFragment extends Fragment {

    @Override
    public void b0(Bundle savedInstanceState) {

        super.b0(savedInstanceState);
        e.b.a.b.d(this, savedInstanceState);
    }

    @Override
    public void g0() {
        super.g0();
        e.b.a.b.b(this);
    }

    @Override
    public void i0() {
        super.i0();
        // Every subclass must override setupViews, because the base body throws. It runs only
        // after super.i0 returns.
        setupViews();

    }

    // expected to be overridden by subclasses
    public void setupViews() {
        throw null;
    }

    @Override
    public void x0(Bundle outState) {
        i_2.e(outState, "outState");
        super.x0(outState);
        e.b.a.b.e(this, outState);
    }
}
