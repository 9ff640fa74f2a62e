/*
 * Models one multiple-choice exam question with up to four option texts, a right answer stored as
 * a bit mask over the options, the user's current selection and a flag for showing the answer.
 * Instances come from a CSV row through Creator.fromCsvRow or from a Parcel, and the twelve fields
 * are written and read back in one fixed order. The four options are also kept in an array in
 * option order, so hasOption, getOption and isAnswerCorrect can work by index 0 to 3;
 * isAnswerCorrect pairs that index with the matching bit in answerBits. loadImage reads an
 * optional picture from the app's assets.
 */
package com.solraria.drivingtest450.model;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.IOException;
import java.io.InputStream;

public final class Question implements Parcelable {
    public static final Creator CREATOR;
    // One bit per option; rightAnswer is a combination of these bits.
    private static final int[] answerBits;
    private int questionNo;
    private String questionContent;
    private int questionType;
    private String imageName;
    private String optionOne;
    private String optionTwo;
    private String optionThree;
    private String optionFour;
    private int rightAnswer;
    private String hintDescription;
    /**
     * ExamResult.fromQuestions treats 0 here as unanswered and checks this value against
     * rightAnswer for equality.
     */
    private int selectedAnswer;
    private boolean needDisplayAnswer;

    public final int getQuestionNo() {
        return this.questionNo;
    }

    public final int getQuestionType() {
        return this.questionType;
    }

    /**
     * Takes an index from 0 to 3 in option order. The array is built once in the constructor and
     * the class has no option setters, so it always matches the four fields.
     */
    public final String getOption(int index) {
        return options[index];
    }

    @Nullable
    public final String getImageName() {
        return this.imageName;
    }

    @NotNull
    public final String getHintDescription() {
        return this.hintDescription;
    }

    public final int getSelectedAnswer() {
        return this.selectedAnswer;
    }

    public final boolean isNeedDisplayAnswer() {
        return this.needDisplayAnswer;
    }

    public final void setSelectedAnswer(int selectedAnswer) {
        this.selectedAnswer = selectedAnswer;
    }

    public final void setNeedDisplayAnswer(boolean needDisplayAnswer) {
        this.needDisplayAnswer = needDisplayAnswer;
    }

    /**
     * Holds the four option strings in order, captured once at construction.
     */
    private final String[] options;


    static {
        CREATOR = new Creator(null);
        // Bit n belongs to option index n, from 1 for option one through 8 for option four.
        answerBits = new int[]{1, 2, 4, 8};
    }

    /**
     * Hands out the shared static array itself, not a copy.
     */
    public static final int[] getAnswerBits() {
        return answerBits;
    }

    @Nullable
    public final String getQuestionContent() {
        return this.questionContent;
    }

    @NotNull
    public final String getOptionOne() {
        return this.optionOne;
    }

    @NotNull
    public final String getOptionTwo() {
        return this.optionTwo;
    }

    @Nullable
    public final String getOptionThree() {
        return this.optionThree;
    }

    @Nullable
    public final String getOptionFour() {
        return this.optionFour;
    }

    public final int getRightAnswer() {
        return this.rightAnswer;
    }

    public Question() {
        // Mask 4095 sets all twelve low bits, so every argument takes its default: zeros, nulls,
        // false, and empty strings for options one and two and for the hint.
        this(0, null, 0, null, null, null, null, null, 0, null, 0, false, 4095, null);
    }

    public Question(int questionNo, @Nullable String questionContent, int questionType, @Nullable String imageName, @NotNull String optionOne, @NotNull String optionTwo, @Nullable String optionThree, @Nullable String optionFour, int rightAnswer, @NotNull String hintDescription, int selectedAnswer, boolean needDisplayAnswer) {
        this.questionNo = questionNo;
        this.questionContent = questionContent;
        this.questionType = questionType;
        this.imageName = imageName;
        this.optionOne = optionOne;
        this.optionTwo = optionTwo;
        this.optionThree = optionThree;
        this.optionFour = optionFour;
        this.rightAnswer = rightAnswer;
        this.hintDescription = hintDescription;
        this.selectedAnswer = selectedAnswer;
        this.needDisplayAnswer = needDisplayAnswer;
        this.options = new String[]{this.optionOne, this.optionTwo, this.optionThree, this.optionFour};
    }

    public int describeContents() {
        return 0;
    }

    /**
     * This order must match the Parcel constructor exactly, and the boolean is written as 1 or 0.
     */
    public void writeToParcel(@NotNull Parcel parcel, int flag) {
        parcel.writeInt(this.questionNo);
        parcel.writeString(this.questionContent);
        parcel.writeInt(this.questionType);
        parcel.writeString(this.imageName);
        parcel.writeString(this.optionOne);
        parcel.writeString(this.optionTwo);
        parcel.writeString(this.optionThree);
        parcel.writeString(this.optionFour);
        parcel.writeInt(this.rightAnswer);
        parcel.writeString(this.hintDescription);
        parcel.writeInt(this.selectedAnswer);
        parcel.writeInt(this.needDisplayAnswer ? 1 : 0);
    }

    public static final class Creator implements Parcelable.Creator<Question> {
        @Nullable
        public Question createFromParcel(@NotNull Parcel parcel) {
            return new Question(parcel);
        }

        @Nullable
        public Question[] newArray(int size) {
            return new Question[size];
        }

        @Nullable
        public final Question fromCsvRow(int index, @NotNull String[] row) {
            // An empty row yields null. A non-empty row needs at least eight fields or indexing
            // throws, and a non-numeric type or answer column throws NumberFormatException.
            if (row.length == 0) {
                return null;            }
            // Question numbers are 1-based, so row index 0 becomes question 1.
            int questionId = index + 1;
            String questionContent = row[0].trim();
            // The column layout is: 0 for the text, 1 to 4 for the options, 5 for the image base
            // name, 6 for the right-answer mask and 7 for the question type.
            int questionType = Integer.parseInt(row[7].trim());
            String optionOne = row[1].trim();
            String optionTwo = row[2].trim();
            String optionThree = row[3].trim();
            String optionFour = row[4].trim();
            // The image name is not trimmed. A non-blank name gains .png, so img becomes img.png,
            // while a blank one is kept unchanged.
            String imageName = row[5];

            if (imageName != null && !kotlin.text.StringsKt.isBlank(imageName)) {
                imageName = imageName + ".png";
            }
            int rightAnswer = Integer.parseInt(row[6].trim());
            // Mask 3584 is 512 plus 1024 plus 2048, so the hint becomes an empty string, the
            // selection 0 and the display flag false, whatever is passed for them.
            return new Question(questionId, questionContent, questionType, imageName, optionOne, optionTwo, optionThree, optionFour, rightAnswer, null, 0, false, 3584, null);
        }

        public final int[] getAnswerBits() {
            return Question.getAnswerBits();
        }

        private Creator() {
        }

        public Creator(DefaultConstructorMarker marker) {
            this();
        }
    }

    private static String orEmpty(String value) {
        // Turns a null string read from a Parcel into an empty one for the fields that require
        // text.
        return value != null ? value : "";
    }

    @Nullable
    public final Bitmap loadImage(@NotNull Context context) {
        // No asset is opened when there is no image name or the name is only whitespace.
        if (this.imageName == null || kotlin.text.StringsKt.isBlank(this.imageName))
            return null;
            InputStream inputStream = null;
        try {
            AssetManager assetManager = context.getAssets();

            inputStream = assetManager.open("images/" + imageName);

            // decodeStream gives null when the data is not a decodable image, and the finally
            // block still closes the stream before this value is returned.
            return BitmapFactory.decodeStream(inputStream);
        } catch (IOException e) {
            e.printStackTrace();

        } finally {
            // Runs after both the return and the catch, so the stream is closed on every path once
            // it has been opened.
            if (inputStream != null)
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    // a stream that fails to close discards the result
                    return null;
                }
        }
        // Reached when opening or decoding the asset threw an IOException.
        return null;
    }

    public final boolean hasOption(int index) {
        // An option exists when its text is non-null and non-empty, so whitespace-only text still
        // counts. An index outside 0 to 3 throws.
        return (this.options[index] != null && this.options[index].length() > 0);
    }

    public final boolean isAnswerCorrect(int index) {
        // With rightAnswer 5 (binary 101), index 0 gives 5&1=1 and is correct, index 1 gives 5&2=0
        // and is not, and index 2 gives 5&4=4 and is correct.
        return ((this.rightAnswer & answerBits[index]) > 0);
    }

    // Each bit set in mask replaces the matching argument with its default value.
    public Question(int questionNo, String questionContent, int questionType, String imageName, String optionOne, String optionTwo, String optionThree, String optionFour, int rightAnswer, String hintDescription, int selectedAnswer, boolean needDisplayAnswer, int mask, DefaultConstructorMarker marker) {
        // Bits run in argument order, from bit 0 (value 1) for questionNo up to bit 11 (value
        // 2048) for needDisplayAnswer; a mask of 0 passes every argument through.
        this((mask & 1) != 0 ? 0 : questionNo, (mask & 2) != 0 ? null : questionContent, (mask & 4) != 0 ? 0 : questionType, (mask & 8) != 0 ? null : imageName, (mask & 16) != 0 ? "" : optionOne, (mask & 32) != 0 ? "" : optionTwo, (mask & 64) != 0 ? null : optionThree, (mask & 128) != 0 ? null : optionFour, (mask & 256) != 0 ? 0 : rightAnswer, (mask & 512) != 0 ? "" : hintDescription, (mask & 1024) != 0 ? 0 : selectedAnswer, (mask & 2048) != 0 ? false : needDisplayAnswer);
    }
    public boolean equals(@Nullable Object obj) {
        if (this != obj) {
            if (obj instanceof Question) {
                Question question = (Question) obj;
                // All twelve fields take part, including the mutable selection and display flag,
                // so answering a question changes its equality and hash code; those must not
                // change while it sits in a hash-based collection.
                if (this.questionNo != question.questionNo || !Intrinsics.areEqual(this.questionContent, question.questionContent) || this.questionType != question.questionType || !Intrinsics.areEqual(this.imageName, question.imageName) || !Intrinsics.areEqual(this.optionOne, question.optionOne) || !Intrinsics.areEqual(this.optionTwo, question.optionTwo) || !Intrinsics.areEqual(this.optionThree, question.optionThree) || !Intrinsics.areEqual(this.optionFour, question.optionFour) || this.rightAnswer != question.rightAnswer || !Intrinsics.areEqual(this.hintDescription, question.hintDescription) || this.selectedAnswer != question.selectedAnswer || this.needDisplayAnswer != question.needDisplayAnswer) {
                    return false;
                }
            } else {
                return false;
            }
        }
        return true;
    }

    public int hashCode() {
        int result = this.questionNo;
        result = result * 31 + (questionContent != null ? this.questionContent.hashCode() : 0);
        result = result * 31 + this.questionType;
        result = result * 31 + (imageName != null ? this.imageName.hashCode() : 0);
        result = result * 31 + (optionOne != null ? this.optionOne.hashCode() : 0);
        result = result * 31 + (optionTwo != null ? this.optionTwo.hashCode() : 0);
        result = result * 31 + (optionThree != null ? this.optionThree.hashCode() : 0);
        result = result * 31 + (optionFour != null ? this.optionFour.hashCode() : 0);
        result = result * 31 + this.rightAnswer;
        result = result * 31 + (hintDescription != null ? this.hintDescription.hashCode() : 0);
        result = result * 31 + this.selectedAnswer;
        result = result * 31 + (this.needDisplayAnswer?1:0);
        return result;
    }

    public String toString() {
        return "Question(questionNo=" + this.questionNo + ", questionContent=" + this.questionContent + ", questionType=" + this.questionType + ", imageName=" + this.imageName + ", optionOne=" + this.optionOne + ", optionTwo=" + this.optionTwo + ", optionThree=" + this.optionThree + ", optionFour=" + this.optionFour + ", rightAnswer=" + this.rightAnswer + ", hintDescription=" + this.hintDescription + ", selectedAnswer=" + this.selectedAnswer + ", needDisplayAnswer=" + this.needDisplayAnswer + ")";
    }


    public Question(@NotNull Parcel parcel) {
        // Arguments are evaluated left to right in the order writeToParcel wrote them. Option one,
        // option two and the hint are forced non-null with orEmpty, while the content, image name
        // and options three and four may come back null.
        this(parcel.readInt(), parcel.readString(), parcel.readInt(), parcel.readString(), orEmpty(parcel.readString()), orEmpty(parcel.readString()), parcel.readString(), parcel.readString(), parcel.readInt(), orEmpty(parcel.readString()), parcel.readInt(), parcel.readInt() == 1);
    }
}
