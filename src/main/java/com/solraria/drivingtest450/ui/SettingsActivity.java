/*
 * Edits two settings, the license class and when quiz answers are revealed, and writes both to
 * AppSettings in onPause whenever the screen is left. Two check boxes act as a pair of mutually
 * exclusive options that keep resultMode in step. A spinner maps its position to a license code
 * through the LicenseType sort order. The choices live only in selectedLicenseType and resultMode
 * until onPause saves them, and OK and Back simply finish.
 */
package com.solraria.drivingtest450.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.solraria.drivingtest450.AppSettings;
import com.solraria.drivingtest450.LicenseType;
import com.solraria.drivingtest450.R;
import com.solraria.drivingtest450.ViewIds;

import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;

public final class SettingsActivity extends AppCompatActivity {
    private CheckBox resultAfterFinishCheckBox;
    private CheckBox resultAfterAnswerCheckBox;
    private int selectedLicenseType;
    private int resultMode;
    private Spinner licenseTypeSpinner;
    private HashMap viewCache;

    /**
     * These static accessors and setters let the anonymous listeners reach the private fields.
     */
    public static final Spinner getLicenseTypeSpinner(SettingsActivity activity) {
        return activity.licenseTypeSpinner;
    }

    public static final void setResultMode(SettingsActivity activity, int mode) {
        activity.resultMode = mode;
    }

    public static final CheckBox getResultAfterAnswerCheckBox(SettingsActivity activity) {
        return activity.resultAfterAnswerCheckBox;
    }

    public static final CheckBox getResultAfterFinishCheckBox(SettingsActivity activity) {
        return activity.resultAfterFinishCheckBox;
    }

    public static final void setLicenseType(SettingsActivity activity, int value) {
        activity.selectedLicenseType = value;
    }

    public View findViewCached(int viewId) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        // A missing view is cached as null, and the lookup is repeated on the next call.
        View view = (View) this.viewCache.get(viewId);
        if (view == null) {
            view = this.findViewById(viewId);
            this.viewCache.put(viewId, view);
        }

        return view;
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_setting);
        setSupportActionBar((Toolbar) this.findViewCached(ViewIds.toolbar));
        ActionBar supportActionBar = getSupportActionBar();
        Intrinsics.checkNotNull(supportActionBar);
        // No up arrow is shown, so the screen is left through OK or Back, both of which simply
        // finish.
        supportActionBar.setDisplayHomeAsUpEnabled(false);

        // Load data to controls
        selectedLicenseType = AppSettings.shared.getLicenseType().getCode();
        // An unset license is shown, and later saved, as B2, so opening and leaving this screen
        // stores B2 even when nothing is changed.
        if (selectedLicenseType == LicenseType.Unknown.getCode()) selectedLicenseType = LicenseType.B2.getCode();
        // The listener writes 1 for the after-answer box and 0 for the after-finish box; this
        // starting value comes straight from storage.
        resultMode = AppSettings.shared.getViewResultQuizAnswer();

        resultAfterFinishCheckBox = this.findViewById(R.id.view_result_after_finish_radio);

        this.resultAfterAnswerCheckBox = this.findViewById(R.id.view_result_after_answer_radio);

        this.licenseTypeSpinner = this.findViewById(R.id.license_type_spinner);

        // Set before the listener is attached, so these calls neither run it nor change
        // resultMode.
        resultAfterAnswerCheckBox.setChecked(AppSettings.shared.isViewResultQuizAnswerOn());
        resultAfterFinishCheckBox.setChecked(!AppSettings.shared.isViewResultQuizAnswerOn());

        // Set up listeners
        CompoundButton.OnCheckedChangeListener resultCheckListener =
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
                        // Every change forces the other box to the opposite state, so exactly one
                        // stays checked. Example: checking the answer box sets resultMode 1 and
                        // unchecks the finish box. That re-enters here as an uncheck of the finish
                        // box, sets 1 again and re-checks the answer box, which is already
                        // checked. CompoundButton fires no event for an unchanged state, so the
                        // chain stops.
                        if (isChecked) {
                            if (button == resultAfterAnswerCheckBox) {
                                resultMode = 1;
                                resultAfterFinishCheckBox.setChecked(false);
                            } else {
                                // Ignores any button other than the two check boxes, which are the
                                // only ones registered.
                                if (button != resultAfterFinishCheckBox) {
                                    return;
                                }
                                resultMode = 0;
                                resultAfterAnswerCheckBox.setChecked(false);
                            }
                        } else {
                            if (button == resultAfterAnswerCheckBox) {
                                resultMode = 0;
                                resultAfterFinishCheckBox.setChecked(true);
                            } else {
                                if (button != resultAfterFinishCheckBox) {
                                    return;
                                }
                                resultMode = 1;
                                resultAfterAnswerCheckBox.setChecked(true);
                            }
                        }
                    }
                };

        this.resultAfterFinishCheckBox.setOnCheckedChangeListener(resultCheckListener);
        this.resultAfterAnswerCheckBox.setOnCheckedChangeListener(resultCheckListener);

        // License types Spinner setup

        var adapter = ArrayAdapter.createFromResource(
                this,
                R.array.license_name_arrays,
                R.layout.spinner_item_text
        );

        // The spinner position equals LicenseType sort order. The array resource must list names
        // in that order, and codeFromSortOrder must map positions back to codes.
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        this.licenseTypeSpinner.setAdapter(adapter);
        var licenseType = LicenseType.Companion.fromCode(selectedLicenseType);
        // The selection is set before the listener is attached, but Spinner may still report the
        // initial selection once laid out, which maps back to the same code.
        this.licenseTypeSpinner.setSelection(licenseType.getSortOrder());
        this.licenseTypeSpinner.setOnItemSelectedListener(
                new Spinner.OnItemSelectedListener() {
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        setLicenseType(SettingsActivity.this, LicenseType.Companion.codeFromSortOrder(position));
                    }

                    public void onNothingSelected(AdapterView<?> parent) {
                        // With nothing selected, falls back to B2 in both the field and the
                        // spinner so they stay consistent.
                        setLicenseType(SettingsActivity.this, LicenseType.B2.getCode());
                        getLicenseTypeSpinner(SettingsActivity.this).setSelection(LicenseType.B2.getSortOrder());
                    }
                }
        );
    }

    public final void onOKClicked(View view) {
        finish();
    }

    @Override
    protected void onPause() {
        // Saving in onPause stores the choices on every exit, including configuration changes and
        // the app moving to the background.
        AppSettings.shared.saveLicense(this, selectedLicenseType, resultMode);
        Log.d("SettingsActivity", "onPause");
        super.onPause();
    }

}
