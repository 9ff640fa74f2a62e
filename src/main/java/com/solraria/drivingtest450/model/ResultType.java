/*
 * Lists the three states of an exam attempt, each with a fixed int code that ExamResult writes to
 * a Parcel; Companion.fromValue maps a code back to its state.
 */
package com.solraria.drivingtest450.model;

import kotlin.jvm.internal.DefaultConstructorMarker;

import org.jetbrains.annotations.NotNull;

public enum ResultType {
    NotStart(0),
    Paused(1),
    Finished(2);
    public static final ResultType.Companion Companion = new ResultType.Companion(null);
    private final int value;

    public final int getValue() {
        return this.value;
    }

    private ResultType(int value) {
        this.value = value;
    }

    public static final class Companion {

        @NotNull
        public final ResultType fromValue(int value) {
            switch(value) {
                case 0:
                    return ResultType.NotStart;
                case 1:
                    return ResultType.Paused;
                // Any code other than 0 or 1 maps to Finished, so 2, 7 and -1 all give Finished.
                default:
                    return ResultType.Finished;
            }
        }

        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
