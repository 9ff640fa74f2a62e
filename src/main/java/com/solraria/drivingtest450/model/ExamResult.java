/*
 * Records the outcome of one exam attempt: license type, exam number, right and wrong counts, a
 * ResultType state and total time. It implements Parcelable so these six fields can travel between
 * Android components; writeToParcel writes them and the Parcel constructor reads them back in the
 * same order. The nested Creator also builds a default result for the current license type, or
 * tallies a result from a list of answered Questions. The unanswered count that the getter reports
 * is derived from the app-wide question count rather than read from storage.
 */
package com.solraria.drivingtest450.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.solraria.drivingtest450.AppState;
import com.solraria.drivingtest450.R;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

public final class ExamResult implements Parcelable {
    public static final Creator CREATOR = new Creator(null);
    /**
     * Written only through its static setter, as is score; neither field is parcelled, compared in
     * equals, hashed or printed.
     */
    private int unansweredCount;
    private int score;
    private int licenseType;
    private int examNumber;
    private int rightCount;
    private int wrongCount;
    private ResultType resultType;
    private long totalTime;

    public final int getLicenseType() {
        return this.licenseType;
    }

    public final int getExamNumber() {
        return this.examNumber;
    }

    public final int getRightCount() {
        return this.rightCount;
    }

    public final int getRightAnswers() {
        return this.rightCount;
    }

    public final int getWrongCount() {
        return this.wrongCount;
    }

    /**
     * Derived rather than read from the unansweredCount field: with 35 questions in AppState, 20
     * right and 5 wrong, this returns 10. It goes negative if the tallies exceed the app-wide
     * question count.
     */
    public final int getUnansweredCount() {
        return AppState.Companion.getInstance().getQuestionCount() - this.rightCount - this.wrongCount;
    }

    public final ResultType getResultType() {
        return this.resultType;
    }

    public final long getTotalTime() {
        return this.totalTime;
    }

    public final void setRightCount(int rightCount) {
        this.rightCount = rightCount;
    }

    public final void setWrongCount(int wrongCount) {
        this.wrongCount = wrongCount;
    }

    public static final void setUnansweredCount(ExamResult exam, int unansweredCount) {
        exam.unansweredCount = unansweredCount;
    }

    public static final void setScore(ExamResult exam, int score) {
        exam.score = score;
    }

    /**
     * Clears the tallies and returns to NotStart, but keeps the license type, exam number and
     * total time.
     */
    public final void reset() {
        this.rightCount = 0;
        this.wrongCount = 0;
        this.resultType = ResultType.NotStart;
    }

    @NotNull
    public final String getExamLabel(@NotNull Context context) {
        // Exam number 0 stands for a random exam and gets its own label; any other number is
        // appended to the prefix string, so 3 gives the prefix followed by 3.
        return this.examNumber == 0 ?
                context.getResources().getString(R.string.exam_random) :
                context.getResources().getString(R.string.exam_number_prefix) + this.examNumber;
    }

    public ExamResult(int licenseType, int examNumber, int rightCount, int wrongCount, @NotNull ResultType resultType, long totalTime) {
        this.licenseType = licenseType;
        this.examNumber = examNumber;
        this.rightCount = rightCount;
        this.wrongCount = wrongCount;
        this.resultType = resultType;
        this.totalTime = totalTime;
    }

    public int describeContents() {
        return 0;
    }

    /**
     * The write order is the read order of the Parcel constructor, and changing one without the
     * other shifts every later field. The result type is written as its int code.
     */
    public void writeToParcel(@NotNull Parcel parcel, int flags) {
        parcel.writeInt(this.licenseType);
        parcel.writeInt(this.examNumber);
        parcel.writeInt(this.rightCount);
        parcel.writeInt(this.wrongCount);
        parcel.writeInt(this.resultType.getValue());
        parcel.writeLong(this.totalTime);
    }

    public static final class Creator implements Parcelable.Creator<ExamResult> {
        @Nullable
        public ExamResult createFromParcel(@NotNull Parcel parcel) {
            return new ExamResult(parcel);
        }

        @Nullable
        public ExamResult[] newArray(int size) {
            return new ExamResult[size];
        }

        @NotNull
        public final ExamResult createDefault() {
            // Uses exam number 0, so getExamLabel shows the random-exam label, and takes the
            // license type from the current AppState.
            return new ExamResult(AppState.Companion.getInstance().getLicenseType(), 0, 0, 0, ResultType.NotStart, 0L);
        }

        @NotNull
        public final ExamResult fromQuestions(@NotNull List<Question> questions, int licenseType, int examNumber, long totalTime, @NotNull ResultType resultType) {
            ExamResult exam = new ExamResult(licenseType, examNumber, 0, 0, resultType, totalTime);

            for (Question question : questions) {
                // An answer counts as right only when the selected value equals rightAnswer
                // exactly; any other positive selection is wrong, and zero or a negative value is
                // unanswered. With rightAnswer 3 (options one and two), selecting 1 counts as
                // wrong.
                if (question.getRightAnswer() == question.getSelectedAnswer()) {
                    exam.setRightCount(exam.getRightCount() + 1);
                } else if (question.getSelectedAnswer() > 0) {
                    exam.setWrongCount(exam.getWrongCount() + 1);
                } else {
                    // The base for this increment comes from getUnansweredCount, which computes
                    // from the app-wide question count and the tallies so far, not from the stored
                    // field.
                    setUnansweredCount(exam, exam.getUnansweredCount() + 1);
                }
            }

            // The score is the number of right answers, so wrong and unanswered ones cost nothing.
            setScore(exam, exam.getRightCount());
            return exam;
        }

        private Creator() {
        }

        public Creator(DefaultConstructorMarker marker) {
            this();
        }
    }

    public String toString() {
        return "ExamResult(licenseType=" + this.licenseType + ", examNumber=" + this.examNumber + ", countAnswerRight=" + this.rightCount + ", countAnswerWrong=" + this.wrongCount + ", resultType=" + this.resultType + ", totalTime=" + this.totalTime + ")";
    }

    public int hashCode() {
        int result = this.licenseType;
        result = result * 31 + this.examNumber;
        result = result * 31 + this.rightCount;
        result = result * 31 + this.wrongCount;
        result = result * 31 + (resultType != null ? this.resultType.hashCode() : 0);
        result = result * 31 + (int) (totalTime ^ totalTime >>> 32);
        return result;
    }

    public boolean equals(@Nullable Object other) {
        if (this != other) {
            if (other instanceof ExamResult) {
                ExamResult exam = (ExamResult) other;


                // Equality covers the same six parcelled fields that hashCode combines.
                if (this.licenseType == exam.licenseType &&
                        this.examNumber == exam.examNumber &&
                        this.rightCount == exam.rightCount &&
                        this.wrongCount == exam.wrongCount &&
                        Intrinsics.areEqual(this.resultType, exam.resultType) &&
                        this.totalTime == exam.totalTime) {
                    return true;
                }

                return false;
            }
            return false;
        } else {
            return true;
        }
    }

    public ExamResult(@NotNull Parcel parcel) {
        // Arguments are evaluated left to right, so the reads follow the order writeToParcel used;
        // fromValue turns any code other than 0 or 1 into Finished.
        this(parcel.readInt(), parcel.readInt(), parcel.readInt(), parcel.readInt(), ResultType.Companion.fromValue(parcel.readInt()), parcel.readLong());
    }
}
