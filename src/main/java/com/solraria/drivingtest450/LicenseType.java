/*
 * Lists the license classes, each with a stored code, a review limit, a pass score out of a
 * question total, a time limit in milliseconds and a display position. The Companion maps stored
 * codes back to constants and display positions to codes, falling back to Unknown for anything it
 * does not match. toString gives the bare class label. AppSettings stores the code and resolves it
 * through fromCode.
 */
package com.solraria.drivingtest450;

import kotlin.jvm.internal.DefaultConstructorMarker;

public enum LicenseType {
    /**
     * The arguments are code, reviewLimit, passScore, totalQuestions, timeLimitMillis and
     * sortOrder. B2, for example, has code 3, passes at 26 of 30 within 20 minutes (1,200,000 ms)
     * and sits at position 5. Unknown carries the same limits as B2, with code and position -1.
     */
    Unknown(-1, 4, 26, 30, 20L * 60L * 1000L, -1),
    A1(0, 1, 16, 20, 15L * 60L * 1000L, 0),
    A3(1, 2, 18, 20, 15L * 60L * 1000L, 2),
    B1(2, 3, 26, 30, 20L * 60L * 1000L, 4),
    B2(3, 4, 26, 30, 20L * 60L * 1000L, 5),
    C(4, 4, 28, 30, 20L * 60L * 1000L, 6),
    A2(5, 5, 18, 20, 15L * 60L * 1000L, 1),
    A4(6, 2, 18, 20, 15L * 60L * 1000L, 3),
    D(7, 4, 28, 30, 20L * 60L * 1000L, 7),
    E(8, 4, 28, 30, 20L * 60L * 1000L, 8),
    F(9, 4, 28, 30, 20L * 60L * 1000L, 9);

    private final int reviewLimit;
    private final int passScore;
    private final long timeLimitMillis;
    /**
     * Codes differ from both ordinal and sortOrder; A2, for example, is declared seventh, with
     * code 5 and position 1, so stored values must go through code.
     */
    private final int code;
    private final int totalQuestions;
    /**
     * Positions 0 to 9 put A1, A2, A3 and A4 first, then B1, B2, C, D, E and F; Unknown is -1.
     */
    private final int sortOrder;

    public static final Companion Companion = new Companion(null);

    LicenseType(int code, int reviewLimit, int passScore, int totalQuestions, long timeLimitMillis, int sortOrder) {
        this.code = code;
        this.reviewLimit = reviewLimit;
        this.passScore = passScore;
        this.totalQuestions = totalQuestions;
        this.timeLimitMillis = timeLimitMillis;
        this.sortOrder = sortOrder;
    }

    public final int getReviewLimit() {
        return this.reviewLimit;
    }

    public final int getPassScore() {
        return this.passScore;
    }

    public final int getSortOrder() {
        return this.sortOrder;
    }

    public final int getTotalQuestions() {
        return this.totalQuestions;
    }

    public final long getTimeLimitMillis() {
        return this.timeLimitMillis;
    }
    public final int getCode() {
        return code;
    }

    @Override
    public String toString() {
        // Gives the bare class letter, and an empty string for Unknown, while name() still returns
        // the constant name such as Unknown.
        String name;

        if(code == A1.code) {
            name = "A1";
        }
        else if(code == A2.code) {
            name = "A2";
        }
        else if(code == A3.code) {
            name = "A3";
        }
        else if(code == A4.code) {
            name = "A4";
        }
        else if(code == B1.code) {
            name = "B1";
        }
        else if(code == B2.code) {
            name = "B2";
        }
        else if(code == C.code) {
            name = "C";
        }
        else if(code == D.code) {
            name = "D";
        }
        else if(code == E.code) {
            name = "E";
        }
        else if(code == F.code) {
            name = "F";
        }
        else {
            name = "";
        }
        return name;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker mar) {
            this();
        }

        /**
         * Checks each named constant's code in turn; 6 gives A4, and -1 or any unmatched code such
         * as 10 gives Unknown.
         */
        public final LicenseType fromCode(int code) {
            if (code == A1.getCode()) {
                return A1;
            }
            if (code == A2.getCode()) {
                return A2;
            }
            if (code == A3.getCode()) {
                return A3;
            }
            if (code == A4.getCode()) {
                return A4;
            }
            if (code == B1.getCode()) {
                return B1;
            }
            if (code == B2.getCode()) {
                return B2;
            }
            if (code == C.getCode()) {
                return C;
            }
            if (code == D.getCode()) {
                return D;
            }
            if (code == E.getCode()) {
                return E;
            }
            if (code == F.getCode()) {
                return F;
            }

            return Unknown;
        }

        /**
         * Finds the constant at a display position and returns its code; position 1 gives A2 and
         * so 5. An unmatched position, including -1, ends at Unknown and returns -1.
         */
        public final int codeFromSortOrder(int sortOrder) {
            LicenseType licenseType;
            if (sortOrder == A1.getSortOrder()) {
                licenseType = A1;
            } else if (sortOrder == A2.getSortOrder()) {
                licenseType = A2;
            } else if (sortOrder == A3.getSortOrder()) {
                licenseType = A3;
            } else if (sortOrder == A4.getSortOrder()) {
                licenseType = A4;
            } else if (sortOrder == B1.getSortOrder()) {
                licenseType = B1;
            } else if (sortOrder == B2.getSortOrder()) {
                licenseType = B2;
            } else if (sortOrder == C.getSortOrder()) {
                licenseType = C;
            } else if (sortOrder == D.getSortOrder()) {
                licenseType = D;
            } else if (sortOrder == E.getSortOrder()) {
                licenseType = E;
            } else if (sortOrder == F.getSortOrder()) {
                licenseType = F;
            } else {
                licenseType = Unknown;
            }

            return licenseType.getCode();
        }

    }
}
