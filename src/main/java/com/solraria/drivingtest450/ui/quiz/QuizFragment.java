/*
 * Shows one quiz question in a QuestionView and reports each answer the user picks. The answer is
 * written to the fragment's Question and sent, with the page position, to the host activity when
 * that activity implements SelectionListener. The question and position come from the arguments
 * bundle, or from saved state when there are no arguments. onSaveInstanceState writes both back
 * under the same keys. showResults switches the view to show the result for this question.
 */
package com.solraria.drivingtest450.ui.quiz;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.solraria.drivingtest450.base.BaseFragment;
import com.solraria.drivingtest450.model.Question;
import com.solraria.drivingtest450.ui.SelectionListener;
import com.solraria.drivingtest450.views.QuestionView;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

import java.util.HashMap;
import java.util.Objects;

public final class QuizFragment extends BaseFragment {
    private QuestionView questionView;
    private Question question;
    private int position;

    private SelectionListener listener;
    private HashMap viewCache;
    /**
     * Stores the chosen value on this page's question first, then reports the position and value
     * to the host listener that onAttach set.
     */
    private QuestionView.OnAnswerValueChangedListener answerListener = new QuestionView.OnAnswerValueChangedListener() {
        @Override
        public void onAnswerValueChanged(int value) {
            question.setSelectedAnswer(value);
            listener.onSelectionChanged(position, value);
        }
    };

    public static final Companion companion = new Companion(null);


    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Stores the question under "questionContent" and the position under "position", the keys
         * that onCreate and onSaveInstanceState also use. Retaining the instance keeps these
         * fields across configuration changes.
         */
        public final QuizFragment newInstance(int position, @NotNull Question question) {
            Intrinsics.checkNotNullParameter(question, "question");

            QuizFragment f = new QuizFragment();
            f.setRetainInstance(true);
            Bundle args = new Bundle();
            args.putParcelable("questionContent", question);
            args.putInt("position", position);
            f.setArguments(args);
            return f;
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        super.onAttach(context);

        // The listener is set only when the host implements SelectionListener; otherwise it stays
        // null.
        if (context instanceof SelectionListener) {
            this.listener = (SelectionListener) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Arguments win over saved state, which is read only when no arguments exist. A missing
        // "position" key reads as 0.
        if (args != null) {
            if (args.containsKey("questionContent")) {
                this.question = args.getParcelable("questionContent");
            }

            this.position = args.getInt("position");
        } else if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("questionContent")) {
                this.question = savedInstanceState.getParcelable("questionContent");
            }

            this.position = savedInstanceState.getInt("position");
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        // requireNonNull throws if the fragment has no activity at this point.
        questionView = new QuestionView(Objects.requireNonNull(getActivity()));

        questionView.setOnAnswerValueChangedListener(answerListener);

        // The question stays null when neither bundle held "questionContent", and then the view is
        // left without content.
        if (question != null) {
            questionView.setQuestionContent(question);
        }

        return this.questionView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearViewCache();
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Cleared so that a detached fragment keeps no reference to the activity.
        listener = null;
    }

    @Override
    public void clearViewCache() {
        if (viewCache != null) viewCache.clear();
    }

    /**
     * Needs question and questionView to be set, so it must be called after onCreateView. The flag
     * goes on the question before the view redraws from it.
     */
    public final void showResults(boolean value) {
        question.setNeedDisplayAnswer(value);
        questionView.setViewResultOnly(question);
        questionView.invalidate();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        Intrinsics.checkNotNullParameter(outState, "outState");
        super.onSaveInstanceState(outState);
        // Same keys as the arguments, so onCreate can read either bundle the same way.
        outState.putParcelable("questionContent", question);
        outState.putInt("position", position);
    }

}
