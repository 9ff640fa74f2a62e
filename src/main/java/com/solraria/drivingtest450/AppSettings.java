/*
 * Holds app-wide settings in static fields behind the single shared instance, and keeps part of
 * them in the private SharedPreferences file AppSettingsFile. loadSettings has to run before the
 * stored values are read. For each key it copies the stored value into its field, or writes the
 * field's current value when the key is absent. The setters that take a Context write to the file
 * at once, while setNeedReviewCountDown and setNeedReviewNeverShowAgain change memory only until
 * saveReviewState writes both. updateNotificationId uses the same file to tell whether a
 * notification id is new.
 */
package com.solraria.drivingtest450;

import android.content.Context;
import android.content.SharedPreferences;

import kotlin.jvm.internal.Intrinsics;

public final class AppSettings {

    /**
     * Fifty question ids in a fixed order, with the trailing comments numbering positions 01 to
     * 50. getQuestionIds hands out this same array, so a caller that changes an element changes it
     * for every reader.
     */
    private static final int[] QuestionIds = new int[] {
            61, // 01
            301, // 02
            437, // 03
            323, // 04
            320, // 05
            136, // 06
            289, // 07
            376, // 08
            436, // 09
            403, // 10
            1, // 11
            358, // 12
            336, // 13
            91, // 14
            292, // 15
            322, // 16
            381, // 17
            310, // 18
            359, // 19
            447, // 20

            13, // 21
            291, // 22
            43, // 23
            19, // 24
            271, // 25
            257, // 26
            382, // 27
            113, // 28
            92, // 29
            16, // 30

            65, // 31
            96, // 32
            108, // 33
            402, // 34
            259, // 35
            2, // 36
            313, // 37
            390, // 38
            269, // 39
            303, // 40

            286, // 41
            304, // 42
            85, // 43
            162, // 44
            216, // 45
            14, // 46
            394, // 47
            356, // 48
            26, // 49
            167, // 50
    };
    /**
     * The only instance, since the constructor is private; every field is static, so all
     * references see one set of values.
     */
    public static final AppSettings shared = new AppSettings();
    /**
     * Stored under the key currentQuestionNoOnList, not under the field's own name.
     */
    private static int currentQuestionNo = 0; // current selection on question list
    /**
     * Kept in memory only and not written to AppSettingsFile; TrafficLawsApp replaces 235 from its
     * own preferences or from the package manager.
     */
    private static int appVersionCode = 235;
    /**
     * Stays Unknown until loadSettings or saveLicense resolves a stored code through
     * LicenseType.Companion.fromCode.
     */
    private static LicenseType licenseType = LicenseType.Unknown;
    private static int viewResultQuizAnswer = 1; // view result quiz is on when 1

    /**
     * Changed in memory by setNeedReviewCountDown and written, together with
     * needReviewNeverShowAgain, only by saveReviewState or when loadSettings finds the key
     * missing.
     */
    private static int needReviewCountDown = 5;
    private static boolean needReviewNeverShowAgain = false;
    private static boolean canSenWrongAnswers = false;
    private static boolean hasSeenIntro = false;
    private static String helpPageUrl = "file:///android_asset/data/mioto.html";
    private static boolean sessionActive = false;

    private AppSettings() {
    }

    // applies the default for omitted arguments of saveLicense
    public static void saveLicense$default(AppSettings settings, Context context, int licenseType,
                                           Integer viewResultQuizAnswer, int mask, Object marker) {
        // Bit value 4 in mask marks the third argument as omitted, so null is passed and
        // saveLicense leaves viewResultQuizAnswer untouched; for example, mask 4 with a value of 0
        // saves only the license.
        settings.saveLicense(context, licenseType, (mask & 4) != 0 ? null : viewResultQuizAnswer);
    }

    public final boolean isSessionActive() {
        return sessionActive;
    }

    public final LicenseType getLicenseType() {
        return licenseType;
    }

    public final int getNeedReviewCountDown() {
        return needReviewCountDown;
    }

    public final boolean isNeedReviewNeverShowAgain() {
        return needReviewNeverShowAgain;
    }

    public final boolean isHasSeenIntro() {
        return hasSeenIntro;
    }

    public final String getHelpPageUrl() {
        return helpPageUrl;
    }

    public final int getAppVersionCode() {
        return appVersionCode;
    }

    public final int getCurrentQuestionNo() {
        return currentQuestionNo;
    }

    public final int[] getQuestionIds() {
        return QuestionIds;
    }

    public final int getViewResultQuizAnswer() {
        return viewResultQuizAnswer;
    }

    public final boolean isCanSenWrongAnswers() {
        return canSenWrongAnswers;
    }

    /**
     * Only the exact value 1 counts as on; 0 or any other stored value turns the result view off.
     */
    public final boolean isViewResultQuizAnswerOn() {
        return viewResultQuizAnswer == 1;
    }

    /**
     * Every field ends up either read from the file or kept at its current in-memory value, and
     * that value is written as the stored default; one apply at the end commits all missing keys
     * together.
     */
    public final void loadSettings(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");

        SharedPreferences sharedPreferences = context.getSharedPreferences("AppSettingsFile", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        // Starts at the Unknown code, -1, so a first run stores -1 and leaves licenseType Unknown.
        int licenseCode = LicenseType.Unknown.getCode();
        if (!sharedPreferences.contains("licenseType")) {

            editor.putInt("licenseType", licenseCode);
        } else {
            licenseCode = sharedPreferences.getInt("licenseType", LicenseType.Unknown.getCode());
        }
        // Any stored code outside 0 to 9 also resolves to Unknown.
        licenseType = LicenseType.Companion.fromCode(licenseCode);

        if (!sharedPreferences.contains("viewResultQuizAnswer")) {
            editor.putInt("viewResultQuizAnswer", 1);
            viewResultQuizAnswer = 1;
        } else {
            viewResultQuizAnswer = sharedPreferences.getInt("viewResultQuizAnswer", 1);
        }

        // When the key is absent, the value written is the field's current value, which is 5
        // unless setNeedReviewCountDown ran before this load.
        if (!sharedPreferences.contains("needReviewCountDown")) {
            editor.putInt("needReviewCountDown", needReviewCountDown);
        } else {
            needReviewCountDown = sharedPreferences.getInt("needReviewCountDown", 5);
        }
        if (!sharedPreferences.contains("needReviewNeverShowAgain")) {
            editor.putBoolean("needReviewNeverShowAgain", needReviewNeverShowAgain);
        } else {
            needReviewNeverShowAgain = sharedPreferences.getBoolean("needReviewNeverShowAgain", false);
        }
        if (!sharedPreferences.contains("currentQuestionNoOnList")) {
            editor.putInt("currentQuestionNoOnList", currentQuestionNo);
        } else {
            currentQuestionNo = sharedPreferences.getInt("currentQuestionNoOnList", 0);
        }
        if (!sharedPreferences.contains("canSenWrongAnswers")) {
            editor.putBoolean("canSenWrongAnswers", canSenWrongAnswers);
        } else {
            canSenWrongAnswers = sharedPreferences.getBoolean("canSenWrongAnswers", false);
        }

        // apply writes to disk asynchronously, but later reads of these preferences in the same
        // process already see the new keys.
        editor.apply();
    }

    public final void setCurrentQuestionNo(Context context, int value) {
        Intrinsics.checkNotNullParameter(context, "context");
        // Writes only on a change, so setting the current selection again costs no disk write.
        if (value != currentQuestionNo) {
            currentQuestionNo = value;
            SharedPreferences.Editor editor = context.getSharedPreferences("AppSettingsFile", Context.MODE_PRIVATE).edit();
            editor.putInt("currentQuestionNoOnList", currentQuestionNo);
            editor.apply();
        }
    }

    public final void saveReviewState(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        SharedPreferences.Editor editor = context.getSharedPreferences("AppSettingsFile", Context.MODE_PRIVATE).edit();
        editor.putInt("needReviewCountDown", needReviewCountDown);
        editor.putBoolean("needReviewNeverShowAgain", needReviewNeverShowAgain);
        editor.apply();
    }

    /**
     * The raw code is stored even when fromCode does not know it; saving 42 stores 42 while
     * licenseType becomes Unknown, and loadSettings later maps the stored 42 to Unknown again. A
     * null viewResultQuizAnswer leaves both the stored and the in-memory value as they were.
     */
    public final void saveLicense(Context context, int licenseCode, Integer viewResultQuizAnswer) {
        Intrinsics.checkNotNullParameter(context, "context");
        SharedPreferences.Editor editor = context.getSharedPreferences("AppSettingsFile", Context.MODE_PRIVATE).edit();
        editor.putInt("licenseType", licenseCode);
        licenseType = LicenseType.Companion.fromCode(licenseCode);
        if (viewResultQuizAnswer != null) {
            editor.putInt("viewResultQuizAnswer", viewResultQuizAnswer);
            // The class name is needed here because the parameter of the same name hides the
            // static field.
            AppSettings.viewResultQuizAnswer = viewResultQuizAnswer;
        }
        editor.apply();
    }

    public final void setCanSenWrongAnswers(Context context, boolean value) {
        Intrinsics.checkNotNullParameter(context, "context");
        if (canSenWrongAnswers != value) {
            canSenWrongAnswers = value;
            SharedPreferences.Editor editor = context.getSharedPreferences("AppSettingsFile", Context.MODE_PRIVATE).edit();
            editor.putBoolean("canSenWrongAnswers", canSenWrongAnswers);
            editor.apply();
        }
    }

    public final void setSessionActive(boolean sessionActive) {
        AppSettings.sessionActive = sessionActive;
    }

    /**
     * Memory only; saveReviewState must follow for the value to survive a restart.
     */
    public final void setNeedReviewCountDown(int needReviewCountDown) {
        AppSettings.needReviewCountDown = needReviewCountDown;
    }

    public final void setNeedReviewNeverShowAgain(boolean needReviewNeverShowAgain) {
        AppSettings.needReviewNeverShowAgain = needReviewNeverShowAgain;
    }

    public final void setHasSeenIntro(boolean hasSeenIntro) {
        AppSettings.hasSeenIntro = hasSeenIntro;
    }

    public final void reserved(boolean isReserved) {
    }

    public final void setHelpPageUrl(String helpPageUrl) {
        Intrinsics.checkNotNullParameter(helpPageUrl, "<set-?>");
        AppSettings.helpPageUrl = helpPageUrl;
    }

    public final void setAppVersionCode(int appVersionCode) {
        AppSettings.appVersionCode = appVersionCode;
    }

    // get previous notification id, if current id is different then update and return true
    public final boolean updateNotificationId(Context context, String notificationId) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(notificationId, "notificationId");
        boolean result = true;
        SharedPreferences sharedPreferences = context.getSharedPreferences("AppSettingsFile", Context.MODE_PRIVATE);
        // With no id stored yet, result stays true, so the first id seen always counts as new and
        // is stored.
        if (sharedPreferences.contains("notificationId")) {
            // If "x" is stored, passing "x" gives false and writes nothing; passing "y" gives true
            // and "y" replaces it.
            result = !Intrinsics.areEqual(notificationId, sharedPreferences.getString("notificationId", ""));
        }

        if (result) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("notificationId", notificationId);
            editor.apply();
        }
        return result;
    }
}
