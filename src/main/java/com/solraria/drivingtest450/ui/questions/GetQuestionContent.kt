package com.solraria.drivingtest450.ui.questions

import com.solraria.drivingtest450.model.Question

/**
 * Implemented by the activity that hosts QuestionFragment pages: gives the question shown at a
 * page position.
 */
interface GetQuestionContent {
    /**
     * Null when there is no question at that position (for example while the list still loads).
     */
    fun getQuestion(position: Int): Question?
}
