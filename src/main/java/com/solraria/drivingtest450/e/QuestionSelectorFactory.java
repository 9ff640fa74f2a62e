/*
 * Routes a licence to its question-selection strategy: A1 to the fixed lists, A2 to plain ranges,
 * A3 and A4 to ranges with exclusions, and any other licence to the per-licence ranges.
 */
package com.solraria.drivingtest450.e;

import com.solraria.drivingtest450.LicenseType;

import kotlin.jvm.internal.Intrinsics;

public final class QuestionSelectorFactory {
    public static final QuestionSelectorFactory INSTANCE = new QuestionSelectorFactory();

    private QuestionSelectorFactory() {
    }

    public final int[] selectQuestions(LicenseType license) {
        Intrinsics.checkNotNullParameter(license, "license");
        if (license == LicenseType.A1) {
            // A new selector on each call still shares draw history, since the pools are static in
            // each selector class.
            return new QuestionSelector().selectQuestions(license);
        }
        if (license == LicenseType.A2) {
            return new RangeSelector().selectQuestions(license);
        }
        if (license == LicenseType.A3 || license == LicenseType.A4) {
            return new ExcludingRangeSelector().selectQuestions(license);
        }
        return new ModeRangeSelector().selectQuestions(license);
    }
}
