/*
 * Lets the user pick a driving-license class from a fixed list of ten entries shown in a
 * RecyclerView, with the currently saved class highlighted. Tapping a row saves that class's code
 * through AppSettings and shows a confirmation toast. It then opens MainActivity unless
 * MainActivity started this screen for a result, and finishes. Row positions index straight into
 * licenseTypes, so the adapter, the click handler and the highlight all depend on the order of
 * that array.
 */
package com.solraria.drivingtest450.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solraria.drivingtest450.AppSettings;
import com.solraria.drivingtest450.LicenseType;
import com.solraria.drivingtest450.R;
import com.solraria.drivingtest450.ViewIds;
import com.solraria.drivingtest450.base.BaseActivity;
import com.solraria.drivingtest450.views.recyclerview.RecyclerClickListener;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;

public final class SelectLicenseActivity extends BaseActivity {
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private LicenseTypeAdapter viewAdapter;

    /**
     * Order matters: a row's position is both the index read on click and the number compared with
     * the LicenseType sort order for the highlight. The highlight therefore lands on the saved
     * type only when entry i is the type whose sort order is i.
     */
    private static final LicenseItem[] licenseTypes = new LicenseItem[] {
            new LicenseItem("BẰNG A1", "Xe mô tô 2 bánh có dung tích xy lanh dưới 175 cm3", LicenseType.A1),
            new LicenseItem("BẰNG A2", "Xe mô tô 2 bánh có dung tích xy lanh từ 175 cm3 trở lên", LicenseType.A2),
            new LicenseItem("BẰNG A3", "Xe mô tô 3 bánh", LicenseType.A3),
            new LicenseItem("BẰNG A4", "Xe máy kéo nhỏ có trọng tải đến 1000kg", LicenseType.A4),
            new LicenseItem("BẰNG B1", "Không hành nghề lái xe, xe đến 9 chỗ ngồi, xe trọng tải dưới 3.500kg", LicenseType.B1),
            new LicenseItem("BẰNG B2", "Hành nghề lái xe, xe đến 9 chỗ ngồi, xe trọng tải dưới 3.500kg", LicenseType.B2),
            new LicenseItem("BẰNG C", "Xe ô tô đến 9 chỗ ngồi, xe trọng tải trên 3.500kg", LicenseType.C),
            new LicenseItem("BẰNG D", "Xe ô tô chở từ 10 đến 30 người", LicenseType.D),
            new LicenseItem("BẰNG E", "Xe ô tô chở trên 30 người", LicenseType.E),
            new LicenseItem("BẰNG F", "Xe rơ móc", LicenseType.F)
    };

    public static final LicenseItem[] getLicenseTypes() {
        return licenseTypes;
    }

    private final RecyclerClickListener.ItemClickCallback itemClickListener = new RecyclerClickListener.ItemClickCallback() {

        @Override
        public void onItemClick(final View view, final int position) {
            // The position comes from the RecyclerView and indexes the array directly; for
            // example, a tap on the third row (position 2) selects the A3 entry.
            LicenseItem licenseItem = getLicenseTypes()[position];
            selectLicense(SelectLicenseActivity.this, licenseItem);
        }

        @Override
        public void onItemLongClick(final View view, final int position) {
        }
    };

    public static final void selectLicense(SelectLicenseActivity activity, LicenseItem licenseItem){
        activity.applyLicense(licenseItem);
    }

    private HashMap viewCache;
    /**
     * Saves first, then shows the toast, optionally navigates and finally finishes. This order
     * stores the new license before any other screen is started.
     */
    private final void applyLicense(LicenseItem selectedLicense) {
        // Save the selected license
        AppSettings.saveLicense$default(AppSettings.shared, this, selectedLicense.getLicenseType().getCode(), null, 4, null);
        // Uses the application context because this activity finishes right after the toast is
        // shown.
        Toast.makeText(getApplicationContext(), "Bạn đã chọn `" + selectedLicense.getLicenseName() + "`. Bạn ó thể thay đổi trong mục Thiết lập.", Toast.LENGTH_SHORT).show();

        // getCallingActivity is non-null only when this screen was started with
        // startActivityForResult. A plain startActivity launch leaves it null, so MainActivity is
        // started in that case as well.
        ComponentName callingActivity = getCallingActivity();
        String callerName = callingActivity != null ? callingActivity.getClassName() : null;
        if (!Intrinsics.areEqual(callerName, MainActivity.class.getName())) {
            startActivity(new Intent(getApplicationContext(), MainActivity.class));
        }

        // Finishing returns to MainActivity when it was the caller, or otherwise leaves the newly
        // started MainActivity on top.
        finish();
    }


    public View findViewCached(int viewId) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View)this.viewCache.get(viewId);
        if (view == null) {
            view = this.findViewById(viewId);
            this.viewCache.put(viewId, view);
        }

        return view;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_license);
        setSupportActionBar((Toolbar) this.findViewCached(ViewIds.toolbar));

        // layout manager
        layoutManager = new LinearLayoutManager(this);
        viewAdapter = new LicenseTypeAdapter(getLicenseTypes());
        // The highlight uses the saved type's sort order as a row index; for example, a type with
        // sort order 1 marks the second row.
        viewAdapter.setSelectedPosition(AppSettings.shared.getLicenseType().getSortOrder());

        recyclerView = this.findViewById(R.id.licence_type_recycler_view);
        // Fixed size holds because the ten-entry list never changes after creation.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(viewAdapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // VERTICAL matches the default orientation of LinearLayoutManager.
        recyclerView.addItemDecoration(new DividerItemDecoration(recyclerView.getContext(), DividerItemDecoration.VERTICAL));

        // Taps are detected by one touch listener on the whole list rather than by handlers on
        // each row, and it reports the tapped position to itemClickListener.
        RecyclerClickListener recyclerClickListener = new RecyclerClickListener(this, recyclerView, itemClickListener);
        recyclerView.addOnItemTouchListener(recyclerClickListener);
        // Loads the ad view using the default argument for its view id.
        BaseActivity.loadAdView$default(this, 0, 1, null);
    }

    public static final Launcher LAUNCHER = new Launcher(null);

    public static final class Launcher {
        private Launcher() {
        }

        public Launcher(DefaultConstructorMarker marker) {
            this();
        }

        public final Intent createIntent(Context context) {
            return new Intent(context, SelectLicenseActivity.class);
        }
    }
}
