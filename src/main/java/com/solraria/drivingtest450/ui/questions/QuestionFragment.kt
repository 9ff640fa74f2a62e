/*
 * Shows one question read-only, with its correct answers marked. The question index comes from the
 * fragment arguments. Once the view exists, four parallel arrays of answer widgets are looked up
 * and the hosting activity, acting as a GetQuestionContent, is asked for the question at that
 * index. showQuestion then fills in the content text and an optional image, draws each of up to
 * four options as correct or not, and reveals a tip when one is stored for the question number.
 */
package com.solraria.drivingtest450.ui.questions

import android.annotation.SuppressLint
import android.graphics.drawable.BitmapDrawable
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.widget.TextViewCompat
import com.evernote.android.state.State
import com.solraria.drivingtest450.R
import com.solraria.drivingtest450.ViewIds
import com.solraria.drivingtest450.base.BaseFragment
import com.solraria.drivingtest450.database.QuestionTipsReader
import com.solraria.drivingtest450.model.Question

class QuestionFragment : BaseFragment() {
    private lateinit var mAnswerOptionLayouts: Array<LinearLayout>
    private lateinit var mAnswerOptions: Array<TextView>
    private lateinit var mAnswerImageOptions: Array<ImageView>
    private lateinit var mDividers: Array<View>

    @State
    var position = 0

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val arguments: Bundle? = arguments
        if (arguments != null) {
            // getInt gives 0 when the key is absent, so a fragment made without newInstance shows
            // question 0.
            position = arguments.getInt(ARG_POSITION)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_question, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Index i in each of the four arrays belongs to answer option i, so the order of the ids
        // must match across all four arrays.
        mAnswerOptionLayouts = arrayOf(
            view.findViewById(ViewIds.answer1Layout),
            view.findViewById(ViewIds.answer2Layout),
            view.findViewById(ViewIds.answer3Layout),
            view.findViewById(ViewIds.answer4Layout)
        )
        mAnswerOptions = arrayOf(
            view.findViewById(ViewIds.answerOneTextView),
            view.findViewById(ViewIds.answerTwoTextView),
            view.findViewById(ViewIds.answerThreeTextView),
            view.findViewById(ViewIds.answerFourTextView)
        )
        mAnswerImageOptions = arrayOf(
            view.findViewById(ViewIds.answerOneImageView),
            view.findViewById(ViewIds.answerTwoImageView),
            view.findViewById(ViewIds.answerThreeImageView),
            view.findViewById(ViewIds.answerFourImageView)
        )
        mDividers = arrayOf(
            view.findViewById(ViewIds.answer1Divider),
            view.findViewById(ViewIds.answer2Divider),
            view.findViewById(ViewIds.answer3Divider),
            view.findViewById(ViewIds.answer4Divider)
        )
        // The host activity must implement GetQuestionContent or this cast throws.
        val provider = (activity as GetQuestionContent)
        val question = provider.getQuestion(position)
        showQuestion(question)
    }

    /**
     * When the question is null or lacks the option, the row and its divider are hidden. Otherwise
     * the text is set and the correct or normal style and checkbox icon are applied. Both branches
     * set the style and the icon.
     */
    private fun showAnswerOption(question: Question?, optionIndex: Int) {
        Log.d(
            TAG, "Cau " + question?.questionNo + ": Is Right Answer = " +
                    question?.isAnswerCorrect(optionIndex)
        )
        // optionIndex must be in 0..3, the size of the arrays.
        val textView = mAnswerOptions[optionIndex]
        val imageView = mAnswerImageOptions[optionIndex]
        if (question != null && question.hasOption(optionIndex)) {
            mDividers[optionIndex].visibility = View.VISIBLE
            mAnswerOptionLayouts[optionIndex].visibility = View.VISIBLE
            textView.text = question.getOption(optionIndex)
            if (question.isAnswerCorrect(optionIndex)) {
                TextViewCompat.setTextAppearance(
                    textView,
                    R.style.question_content_right_text
                )
                imageView.setImageResource(R.drawable.ic_checkbox_checked_24dp)
            } else {
                TextViewCompat.setTextAppearance(
                    textView,
                    R.style.question_content_normal_text
                )
                imageView.setImageResource(R.drawable.ic_checkbox_blank_24dp)
            }
        } else {
            mDividers[optionIndex].visibility = View.GONE
            mAnswerOptionLayouts[optionIndex].visibility = View.GONE
        }
    }

    private fun showSuggestion(questionNo: Int) {
        // questionNo is -1 when showQuestion had no question. A missing, null or blank tip changes
        // nothing, so the section stays hidden as showQuestion left it.
        val suggestion: String? = QuestionTipsReader.INSTANCE.tips[questionNo]
        if (!suggestion.isNullOrBlank()) {
            view?.findViewById<LinearLayout>(ViewIds.suggestionsLayout)?.visibility =
                View.VISIBLE
            view?.findViewById<TextView>(ViewIds.suggestionTextView)?.visibility =
                View.VISIBLE
            // From API 24 the compact mode flag is passed, and older versions use the one-argument
            // fromHtml.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                view?.findViewById<TextView>(ViewIds.suggestionTextView)?.text =
                    Html.fromHtml(suggestion, Html.FROM_HTML_MODE_COMPACT)
            } else {
                view?.findViewById<TextView>(ViewIds.suggestionTextView)?.text =
                    Html.fromHtml(suggestion)
            }
        }
    }
    /**
     * Frees the pixel memory of the bitmap currently held by the question image view. After this,
     * that bitmap can no longer be drawn.
     */
    private fun recycleQuestionBitmap() {
        val imageView = view?.findViewById<ImageView>(ViewIds.questionContentImageView)!!
        //release memory
        val drawable = imageView.drawable
        if (drawable is BitmapDrawable) {
            drawable.bitmap.recycle()
        }
    }
    /**
     * The order is: clear the tip, set the text, load the new image, recycle the old bitmap, show
     * or hide the image, draw the options, then the tip.
     */
    private fun showQuestion(question: Question?) {
        //reset suggestion
        view?.findViewById<LinearLayout>(ViewIds.suggestionsLayout)!!.visibility = View.GONE
        view?.findViewById<TextView>(ViewIds.suggestionTextView)!!.visibility = View.GONE
        view?.findViewById<TextView>(ViewIds.suggestionTextView)?.text = ""
        view?.findViewById<TextView>(ViewIds.questionContentTextView)!!.text =
            question?.questionContent ?: ""
        // A null result, including when the question is null, hides the image view below.
        @SuppressLint("SdCardPath") val bitmap = question?.loadImage(activity!!.baseContext)
        // This runs after the new bitmap is loaded and before setImageBitmap replaces the old one.
        recycleQuestionBitmap()
        val imageView = view?.findViewById<ImageView>(ViewIds.questionContentImageView)
        if (bitmap == null) {
            imageView!!.visibility = View.GONE
        } else {
            imageView!!.setImageBitmap(bitmap)
            view?.findViewById<ImageView>(ViewIds.questionContentImageView)!!.visibility =
                View.VISIBLE
        }
        // The options are enabled while they are filled, then disabled again, so they end up
        // disabled whatever their earlier state.
        for (option in mAnswerOptions) {
            option.isEnabled = true
        }
        // 0..3 is inclusive, covering the four answer rows.
        for (i in 0..3) showAnswerOption(question, i)
        for (option in mAnswerOptions) {
            option.isEnabled = false
        }
        val questionNo = question?.questionNo ?: -1
        showSuggestion(questionNo)
    }

    companion object {
        private const val TAG = "QuestionFragment"
        private const val ARG_POSITION = "POSITION"
        /**
         * The position travels in the arguments bundle, which onCreate reads back, including when
         * the framework recreates the fragment with its no-argument constructor.
         */
        fun newInstance(position: Int): QuestionFragment {
            val fragment = QuestionFragment()
            val args = Bundle()
            args.putInt(ARG_POSITION, position)
            fragment.arguments = args
            return fragment
        }
    }
}
