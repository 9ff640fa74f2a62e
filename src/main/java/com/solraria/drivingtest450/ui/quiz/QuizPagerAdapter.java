/*
 * Gives a ViewPager one page per question, titled with the prefix and a 1-based number. Pages are
 * created lazily through getItem. instantiateItem and destroyItem keep a position-to-fragment map
 * of the pages that are live right now. Callers read and change the shared question list through
 * getQuestion, getQuestions and setAnswer.
 */
package com.solraria.drivingtest450.ui.quiz;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.solraria.drivingtest450.model.Question;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

/**
 * Builds one QuizFragment per question and keeps a map from position to each QuizFragment
 * instantiated through instantiateItem.
 */
public final class QuizPagerAdapter extends FragmentStatePagerAdapter {
    private final List<Question> questions;
    private final String questionPrefix;

    /**
     * Holds only the pages that exist at the moment. Entries are added in instantiateItem and
     * removed in destroyItem.
     */
    private final SparseArray<QuizFragment> fragments;

    public QuizPagerAdapter(@NonNull FragmentManager fm, @NonNull List<Question> questions,
                            boolean needDisplayAnswer, @NonNull String mQuestionPrefix) {

        super(fm);
        Intrinsics.checkNotNullParameter(fm, "fm");
        Intrinsics.checkNotNullParameter(questions, "questions");
        Intrinsics.checkNotNullParameter(mQuestionPrefix, "mQuestionPrefix");
        this.questions = questions;
        this.questionPrefix = mQuestionPrefix;
        this.fragments = new SparseArray<>();

        // When true, every question is flagged to show its answer. When false, the existing flags
        // are left as they are.
        if (needDisplayAnswer) {
            for (int index = 0, len = this.questions.size(); index < len; index++) {
                questions.get(index).setNeedDisplayAnswer(needDisplayAnswer);
            }
        }
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        Intrinsics.checkNotNullParameter(container, "container");
        Intrinsics.checkNotNullParameter(object, "object");
        // Removed before the superclass destroys the page, so getFragment no longer returns it.
        this.fragments.remove(position);
        super.destroyItem(container, position, object);
    }

    @Override
    public int getCount() {
        return questions.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // For example, prefix "Q" at position 0 gives "Q1".
        return questionPrefix + (position + 1);
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup viewGroup, int position) {
        Intrinsics.checkNotNullParameter(viewGroup, "viewGroup");
        // The superclass may hand back a fragment it already holds instead of calling getItem.
        // Recording the result here covers both cases.
        Object obj = super.instantiateItem(viewGroup, position);
        Intrinsics.checkNotNullExpressionValue(obj, "super.instantiateItem(viewGroup, position)");
        if (obj instanceof QuizFragment) {
            QuizFragment fragment = (QuizFragment) obj;
            fragments.put(position, fragment);
        }

        return obj;
    }

    @Override
    public Fragment getItem(int position) {
        return QuizFragment.companion.newInstance(position, questions.get(position));
    }

    /**
     * Returns null for any position that is not currently instantiated.
     */
    public final QuizFragment getFragment(int position) {
        return fragments.get(position);
    }

    public final Question getQuestion(int position) {
        if (position >= 0 && position < questions.size()) {
            return questions.get(position);
        }
        return null;
    }

    @NonNull
    public final List<Question> getQuestions() {
        return questions;
    }

    /**
     * Positions out of range are ignored without any error.
     */
    public final void setAnswer(int position, int answer) {
        if (position >= 0 && position < questions.size()) {
            this.questions.get(position).setSelectedAnswer(answer);
        }
    }


}
