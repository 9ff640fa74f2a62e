/*
 * Logs three kinds of Firebase Analytics events from one shared instance: a feedback answer, a
 * banner click with the screen it came from, and a wrongly answered question. Each method rejects
 * null arguments, puts its values as strings in a new Bundle and passes that Bundle to the
 * caller's FirebaseAnalytics.
 */
package com.solraria.drivingtest450.e;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import kotlin.jvm.internal.Intrinsics;

public final class AnalyticsLogger {
    public static final AnalyticsLogger INSTANCE = new AnalyticsLogger();

    private AnalyticsLogger() {
    }

    /**
     * Static entry for calls that leave out the screen name: when bit value 2 of mask is set,
     * "Home Screen" replaces screenName, and marker is never read.
     */
    public static void logBannerClick$default(AnalyticsLogger analyticsLogger, FirebaseAnalytics firebaseAnalytics, String screenName, int mask, Object marker) {
        String resolvedScreenName = (mask & 2) != 0 ? "Home Screen" : screenName;
        analyticsLogger.logBannerClick(firebaseAnalytics, resolvedScreenName);
    }

    public final void logFeedback(FirebaseAnalytics firebaseAnalytics, int questionNo, String answer) {
        Intrinsics.checkNotNullParameter(firebaseAnalytics, "firebaseAnalytics");
        Intrinsics.checkNotNullParameter(answer, "answer");
        Bundle bundle = new Bundle();
        // The question number and the answer share one parameter, e.g. 12 and "Yes" become "12:
        // Yes".
        bundle.putString("feebback_content", questionNo + ": " + answer);
        firebaseAnalytics.logEvent("feedback_question", bundle);
    }

    public final void logBannerClick(FirebaseAnalytics firebaseAnalytics, String screenName) {
        Intrinsics.checkNotNullParameter(firebaseAnalytics, "firebaseAnalytics");
        Intrinsics.checkNotNullParameter(screenName, "screenName");
        Bundle bundle = new Bundle();
        bundle.putString("screen_name", screenName);
        firebaseAnalytics.logEvent("mioto_banner_click", bundle);
    }

    public final void logWrongQuestion(FirebaseAnalytics firebaseAnalytics, int questionNo) {
        Intrinsics.checkNotNullParameter(firebaseAnalytics, "firebaseAnalytics");
        Bundle bundle = new Bundle();
        bundle.putString("question_no", String.valueOf(questionNo));
        firebaseAnalytics.logEvent("wrong_questions", bundle);
    }
}
