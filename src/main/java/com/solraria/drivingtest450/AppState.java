/*
 * Answers two questions about the licence the user has chosen, its exam size and its stored code,
 * by asking AppSettings.shared on every call instead of keeping a copy. It holds no fields besides
 * its single instance, which callers reach through Companion.getInstance, and the private
 * constructors keep that instance the only one.
 */
package com.solraria.drivingtest450;

/**
 * Figures of the licence currently chosen in AppSettings, read afresh on every call, so a licence
 * change shows at once.
 */
public final class AppState {
    public static final Companion Companion = new Companion();
    private static final AppState instance = new AppState();

    private AppState() {
    }

    /**
     * Questions in one exam of the current licence, for example 20 for A1 and 30 for B2.
     */
    public final int getQuestionCount() {
        return AppSettings.shared.getLicenseType().getTotalQuestions();
    }

    /**
     * The current licence's code, the value AppSettings stores (-1 when none is chosen).
     */
    public final int getLicenseType() {
        return AppSettings.shared.getLicenseType().getCode();
    }

    public static final class Companion {
        private Companion() {
        }

        public final AppState getInstance() {
            return instance;
        }
    }
}
