/*
 * A scrolling quiz card that shows one question's text, an optional image and up to four checkbox
 * options. It reports the user's choices to a listener as a sum of answer bits. In answer-display
 * mode it locks the boxes, styles right and wrong options and shows a tip. setQuestionContent
 * resets the tip area, swaps the image and fills the options, then hands off to setViewResultOnly.
 * setViewResultOnly restores the checked state from the question's stored selection and either
 * marks the results or attaches the shared answer listener. The question field is read later by
 * that listener and by the image click handler, so it always refers to the question last passed
 * in.
 */
package com.solraria.drivingtest450.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Html;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;

import com.solraria.drivingtest450.R;
import com.solraria.drivingtest450.ViewIds;
import com.solraria.drivingtest450.database.QuestionTipsReader;
import com.solraria.drivingtest450.model.Question;
import com.solraria.drivingtest450.ui.TouchImageViewActivity;

import kotlin.text.StringsKt;

import java.util.HashMap;

public final class QuestionView extends ScrollView {
    /**
     * Receives the checked options as a sum of the flags in Question.CREATOR.getAnswerBits().
     */
    public interface OnAnswerValueChangedListener {
        void onAnswerValueChanged(int value);
    }

    /**
     * Created lazily by findCachedView and keyed by view id. A null lookup result is stored too,
     * and get then returns null again, so such an id is searched for on every call.
     */
    private HashMap viewCache;

    private Question question;
    private TextView questionView;
    private ImageView questionImage;
    private CheckBox[] answerOptions;
    private View[] dividers;

    private OnAnswerValueChangedListener listener;
    /**
     * One instance is shared by all four checkboxes. setViewResultOnly attaches it only when
     * answers are not being displayed, and detaches it before restoring checked state so that
     * restoring does not report back.
     */
    private final CompoundButton.OnCheckedChangeListener answerCheckedListener = new CompoundButton.OnCheckedChangeListener() {
        public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (question != null) {
                if (question.isNeedDisplayAnswer()) {
                    return;
                }

                // Combine the answer bit flags of all checked options
                int selectedValue = 0;
                // All four boxes are read whatever their visibility; hidden options were unchecked
                // in setQuestionContent, so they add nothing. For example, if the bits were 1, 2,
                // 4 and 8, checking options one and three reports 1 + 4 = 5.
                if (answerOptions[0].isChecked()) {
                    selectedValue += Question.CREATOR.getAnswerBits()[0];
                }
                if (answerOptions[1].isChecked()) {
                    selectedValue += Question.CREATOR.getAnswerBits()[1];
                }
                if (answerOptions[2].isChecked()) {
                    selectedValue += Question.CREATOR.getAnswerBits()[2];
                }
                if (answerOptions[3].isChecked()) {
                    selectedValue += Question.CREATOR.getAnswerBits()[3];
                }

                if (listener != null) {
                    listener.onAnswerValueChanged(selectedValue);
                }
            }

        }
    };

    public QuestionView(Context context) {
        super(context);
        this.initViews(context);
    }

    private void initViews(Context context) {
        // Inflates the quiz layout as this ScrollView's content; every id looked up below must
        // exist in that layout.
        inflate(context, R.layout.view_quiz_question, this);

        questionView = this.findViewById(R.id.questionContentTextView);

        questionImage = this.findViewById(R.id.questionContentImageView);

        // Index i here is the same index i used into getAnswerBits() by the answer listener and by
        // setViewResultOnly, so the order of these lookups fixes which bit each option stands for.
        CheckBox[] checkBoxes = new CheckBox[4];
        checkBoxes[0] = this.findViewById(R.id.answer1CheckBox);
        checkBoxes[1] = this.findViewById(R.id.answer2CheckBox);
        checkBoxes[2] = this.findViewById(R.id.answer3CheckBox);
        checkBoxes[3] = this.findViewById(R.id.answer4CheckBox);
        this.answerOptions = checkBoxes;

        View[] views = new View[4];
        views[0] = this.findViewById(R.id.answer1Divider);
        views[1] = this.findViewById(R.id.answer2Divider);
        views[2] = this.findViewById(R.id.answer3Divider);
        views[3] = this.findViewById(R.id.answer4Divider);
        this.dividers = views;
    }

    private void showSuggestion(int questionNo) {
        // Tips are looked up by question number; a number with no entry yields null.
        String tips = QuestionTipsReader.INSTANCE.getTips().get(questionNo);

        // A missing or blank tip leaves the tip views hidden and empty, as setQuestionContent left
        // them.
        if (tips != null && !StringsKt.isBlank(tips)) {
            LinearLayout suggestionsLayout = (LinearLayout) this.findCachedView(ViewIds.suggestionsLayout);
            if (suggestionsLayout != null) {
                suggestionsLayout.setVisibility(View.VISIBLE);
            }

            TextView suggestionsView = (TextView) this.findCachedView(ViewIds.suggestionTextView);
            if (suggestionsView != null) {
                suggestionsView.setVisibility(View.VISIBLE);
            }

            // The two-argument fromHtml with compact mode exists only from API 24; older devices
            // use the one-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                suggestionsView = (TextView) this.findCachedView(ViewIds.suggestionTextView);
                if (suggestionsView == null) {
                    return;
                }

                suggestionsView.setText(Html.fromHtml(tips, Html.FROM_HTML_MODE_COMPACT));
            } else {
                suggestionsView = (TextView) this.findCachedView(ViewIds.suggestionTextView);
                if (suggestionsView == null) {
                    return;
                }

                suggestionsView.setText(Html.fromHtml(tips));
            }
        }

    }

    /**
     * Frees the bitmap currently shown. It is called only after the next bitmap has been loaded,
     * and the image is then either given the new bitmap or hidden.
     */
    private void recycleQuestionBitmap() {
        Drawable drawable = this.questionImage.getDrawable();
        if (drawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable)drawable).getBitmap();
            bitmap.recycle();
        }
    }

    /**
     * Returns a view by id, searching the hierarchy only on a cache miss.
     */
    public View findCachedView(int id) {
        if(viewCache == null) {
            viewCache = new HashMap();
        }

        View view = (View) viewCache.get(id);

        if (view == null) {
            view = this.findViewById(id);
            viewCache.put(id, view);
        }

        return view;
    }

    public final void setOnAnswerValueChangedListener(final OnAnswerValueChangedListener listener) {
        this.listener = listener;
    }

    public final void setQuestionContent(final Question newQuestion) {
        // Tip views are hidden and the text cleared so a previous question's tip does not carry
        // over; showSuggestion reveals them again only in answer-display mode with a non-blank
        // tip.
        LinearLayout suggestionsLayout = (LinearLayout) this.findCachedView(ViewIds.suggestionsLayout);
        suggestionsLayout.setVisibility(View.GONE);

        TextView suggestionsView = (TextView) this.findCachedView(ViewIds.suggestionTextView);
        suggestionsView.setVisibility(View.GONE);

        suggestionsView = (TextView) this.findCachedView(ViewIds.suggestionTextView);
        if (suggestionsView != null) {
            suggestionsView.setText("");
        }

        // Stored before the click handler is set; the handler reads this field at click time to
        // get the image name.
        this.question = newQuestion;

        questionView.setText(newQuestion.getQuestionContent());

        Context context = this.getContext();
        // The new bitmap is loaded before the old one is recycled.
        Bitmap bitmap = newQuestion.loadImage(context);
        recycleQuestionBitmap();

        if (bitmap == null) {
            questionImage.setVisibility(View.GONE);
            questionImage.setOnClickListener(null);
        } else {
            questionImage.setImageBitmap(bitmap);
            questionImage.setVisibility(View.VISIBLE);
            questionImage.setOnClickListener(new OnClickListener() {
                public final void onClick(View it) {
                    Intent intent = TouchImageViewActivity.companion.createIntent(getContext(), question.getImageName());
                    getContext().startActivity(intent);
                }
            });
        }

        // Each shown option is unchecked and reset to the normal style, so right or wrong styling
        // from an earlier review does not remain.
        answerOptions[0].setText(newQuestion.getOptionOne());
        answerOptions[0].setChecked(false);
        TextViewCompat.setTextAppearance(answerOptions[0], R.style.question_content_normal_text);

        answerOptions[1].setText(newQuestion.getOptionTwo());
        answerOptions[1].setChecked(false);
        TextViewCompat.setTextAppearance(answerOptions[1], R.style.question_content_normal_text);

        // Options one and two are always shown. Three and four, with their dividers, are hidden
        // and unchecked when null or empty.
        CharSequence optionThree = newQuestion.getOptionThree();
        if (optionThree == null || optionThree.length() == 0) {
            answerOptions[2].setVisibility(View.GONE);
            answerOptions[2].setChecked(false);
            dividers[2].setVisibility(View.GONE);
        } else {
            dividers[2].setVisibility(View.VISIBLE);
            answerOptions[2].setVisibility(View.VISIBLE);
            answerOptions[2].setText(newQuestion.getOptionThree());
            answerOptions[2].setChecked(false);
            TextViewCompat.setTextAppearance(answerOptions[2], R.style.question_content_normal_text);
        }

        CharSequence optionFour = newQuestion.getOptionFour();
        if (optionFour == null || optionFour.length() == 0) {
            answerOptions[3].setVisibility(View.GONE);
            answerOptions[3].setChecked(false);
            dividers[3].setVisibility(View.GONE);
        } else {
            dividers[3].setVisibility(View.VISIBLE);
            answerOptions[3].setVisibility(View.VISIBLE);
            answerOptions[3].setText(newQuestion.getOptionFour());
            answerOptions[3].setChecked(false);
            TextViewCompat.setTextAppearance(answerOptions[3], R.style.question_content_normal_text);
        }

        // Final step: applies the stored selection and the display mode on top of the reset state
        // above.
        setViewResultOnly(newQuestion);

    }

    public final void setViewResultOnly(final Question question) {
        // Counts every checkbox, so option i uses getAnswerBits()[i] as the answer listener does,
        // even when option three is hidden.
        int rightValue;
        for(int i = 0; i < answerOptions.length; ++i) {
            CheckBox cb = answerOptions[i];
            // Hidden options are skipped entirely, so their listener and enabled state are left
            // unchanged.
            if (cb.getVisibility() == View.VISIBLE) {
                cb.setOnCheckedChangeListener(null);
                cb.setEnabled(!question.isNeedDisplayAnswer());
                // Masks the stored selection with this option's bit. For example, with a selection
                // of 5 and bits 1, 2, 4 and 8, options one and three come out checked.
                int value = question.getSelectedAnswer() & Question.CREATOR.getAnswerBits()[i];
                cb.setChecked(value > 0);
                if (question.isNeedDisplayAnswer()) {
                    rightValue = question.getRightAnswer() & Question.CREATOR.getAnswerBits()[i];
                    // A checked option whose bit is not in the right answer gets the wrong style.
                    if (rightValue != value && value > 0) {
                        TextViewCompat.setTextAppearance(cb, R.style.question_content_wrong_text);
                    }

                    // Applied after the wrong style, so any option in the right answer shows as
                    // right, whether or not it was chosen.
                    if (rightValue > 0) {
                        TextViewCompat.setTextAppearance(cb, R.style.question_content_right_text);
                    }

                    // Runs once for each visible option; every call sets the same tip for the same
                    // question number.
                    this.showSuggestion(question.getQuestionNo());
                } else {
                    // Attached only after setChecked, so restoring the state above does not
                    // trigger onAnswerValueChanged.
                    cb.setOnCheckedChangeListener(this.answerCheckedListener);
                }
            }
        }


    }


}
