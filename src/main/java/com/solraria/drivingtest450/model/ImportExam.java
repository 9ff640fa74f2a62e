/*
 * Holds a license type, exam number and question number, with no setters, and compares and hashes
 * on all three so instances can be matched or used as keys. The nested Parser builds one from a
 * row of string fields.
 */
package com.solraria.drivingtest450.model;

import kotlin.jvm.internal.DefaultConstructorMarker;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ImportExam {
    public static final Parser parser = new Parser(null);
    private int licenseType;
    private int examNumber;
    private int questionNumber;

    public final int getLicenseType() {
        return this.licenseType;
    }

    public final int getExamNumber() {
        return this.examNumber;
    }

    public final int getQuestionNumber() {
        return this.questionNumber;
    }

    public ImportExam(int licenseType, int examNumber, int questionNumber) {
        this.licenseType = licenseType;
        this.examNumber = examNumber;
        this.questionNumber = questionNumber;
    }

    public String toString() {
        return "ImportExam(licenseType=" + this.licenseType + ", examNumber=" + this.examNumber + ", questionNumber=" + this.questionNumber + ")";
    }

    public int hashCode() {
        // For license 1, exam 2 and question 3 this gives (1*31+2)*31+3 = 1026.
        return (this.licenseType * 31 + this.examNumber) * 31 + this.questionNumber;
    }

    public boolean equals(@Nullable Object other) {
        if (this != other) {
            if (other instanceof ImportExam) {
                ImportExam exam = (ImportExam)other;

                if (this.licenseType == exam.licenseType &&
                        this.examNumber == exam.examNumber &&
                        this.questionNumber == exam.questionNumber) {
                    return true;
                }
            }
            return false;
        } else {
            return true;
        }
    }

    public static final class Parser {
        @NotNull
        public final ImportExam parse(@NotNull String[] line) {
            // Reads the first three entries as decimal ints and ignores any further ones. Fewer
            // than three entries throws ArrayIndexOutOfBoundsException, and text that parseInt
            // rejects, including text with surrounding spaces, throws NumberFormatException.
            return new ImportExam(Integer.parseInt(line[0]), Integer.parseInt(line[1]), Integer.parseInt(line[2]));
        }

        private Parser() {
        }

        public Parser(DefaultConstructorMarker marker) {
            this();
        }
    }
}
