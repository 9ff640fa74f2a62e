/*
 * Shows the outcome of a finished exam: a pass or fail title, the time taken, the mark, the right,
 * wrong and unanswered counts, and a grid with one cell per question. The questions come from a
 * list passed in the intent or saved state, or are loaded from ExamRepository on a background
 * thread, and are then handed to QuizResultDetailAdapter. The four count buttons work as a tab
 * bar: touching one sets filterIndex and runs the adapter's filter, which narrows the grid while
 * each cell keeps its original question number. Tapping a cell or a menu item opens QuizActivity
 * and closes this screen. The filter, the random-exam flag and the list are saved across
 * recreation and must be restored before bindViews runs.
 */
package com.solraria.drivingtest450.ui.quiz

import android.annotation.TargetApi
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.SparseIntArray
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.Filter
import android.widget.Filterable
import android.widget.GridView
import android.widget.ImageView
import android.widget.TextView
import androidx.core.widget.TextViewCompat
import com.google.android.material.button.MaterialButton
import com.google.firebase.analytics.FirebaseAnalytics
import com.solraria.drivingtest450.AppSettings
import com.solraria.drivingtest450.R
import com.solraria.drivingtest450.ViewIds
import com.solraria.drivingtest450.base.BaseActivity
import com.solraria.drivingtest450.database.ExamRepository
import com.solraria.drivingtest450.model.ExamResult
import com.solraria.drivingtest450.model.Question
import com.solraria.drivingtest450.e.AnalyticsLogger
import com.solraria.drivingtest450.e.TimeFormatter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.ArrayList

class QuizResultActivity : BaseActivity() {

    private lateinit var mExamResult: ExamResult

    private var isRandomExam = false

    /**
     * Only set when a list arrived in the intent or saved state. When it is null, the grid is
     * filled from the repository instead, and no list is passed on to QuizActivity.
     */
    private var questionList: List<Question>? = null

    private lateinit var mResultTextView: TextView
    private lateinit var mResultTotalButton: MaterialButton
    private lateinit var mResultRightButton: MaterialButton
    private lateinit var mResultWrongButton: MaterialButton
    private lateinit var mResultUnansweredButton: MaterialButton

    /**
     * Manages the pressed state of the four filter buttons by hand. Returning true consumes every
     * touch, so the chosen button stays pressed instead of springing back as a normal click would.
     */
    private val touchListener = View.OnTouchListener { v, _ ->
        val view = when (filterIndex) {
            0 -> mResultTotalButton
            1 -> mResultRightButton
            2 -> mResultWrongButton
            else -> mResultUnansweredButton
        }

        // Touching the button that is already selected changes nothing and does not filter again.
        if (view === v)
            return@OnTouchListener true

        view.isPressed = false

        val newView = v as Button

        newView.isPressed = true

        // Each button's tag holds its filter index (0 to 3), which bindViews sets.
        filterIndex = newView.tag as Int

        // The adapter is null until setupGrid has run. A touch before the grid loads only records
        // filterIndex, and setupGrid applies it later.
        adapter?.filter?.filter(filterIndex.toString())
        return@OnTouchListener true
    }

    /**
     * 0 means all questions, 1 right, 2 wrong and 3 unanswered. The value is sent to the filter as
     * a string.
     */
    private var filterIndex = 0

    private lateinit var mTotalTimeView: TextView
    private lateinit var mMarkView: TextView

    private var adapter: QuizResultDetailAdapter? = null

    private lateinit var firebaseAnalytics: FirebaseAnalytics

    /**
     * Loads the exam's questions for the current license type on the IO dispatcher. It then
     * switches to the main thread, because setupGrid touches views.
     */
    private fun loadExamResultDetails(examNo: Int) {
        // Questions are read off the main thread, the grid is built on the main thread
        GlobalScope.launch(Dispatchers.IO) {
            val repository = (ExamRepository.Companion as ExamRepository.Companion).get(this@QuizResultActivity.applicationContext)

            val exams = repository.getExamQuestions(
                AppSettings.shared.getLicenseType().code,
                examNo,
                false
            )

            withContext(Dispatchers.Main) {
                setupGrid(exams)
            }
        }
    }

    /**
     * Tags each button with its filter index, attaches the shared touch listener and presses the
     * button that matches the restored filterIndex. It then fills the grid, either from the stored
     * list or by loading from the repository.
     */
    private fun bindViews() {
        mTotalTimeView = findViewById(R.id.quiz_result_total_time)
        mMarkView = findViewById(R.id.quiz_result_mark)

        mResultTextView = findViewById(R.id.quiz_result_title)
        mResultTotalButton = findViewById(R.id.quiz_result_total_button)
        mResultRightButton = findViewById(R.id.quiz_result_right_button)
        mResultWrongButton = findViewById(R.id.quiz_result_wrong_button)
        mResultUnansweredButton = findViewById(R.id.quiz_result_unanswered_button)

        mResultTotalButton.tag = 0
        mResultTotalButton.setOnTouchListener(touchListener)
        if (filterIndex == 0) {
            mResultTotalButton.isPressed = true
        }

        mResultRightButton.tag = 1
        mResultRightButton.setOnTouchListener(touchListener)

        if (filterIndex == 1) {
            mResultRightButton.isPressed = true
        }

        mResultWrongButton.tag = 2
        mResultWrongButton.setOnTouchListener(touchListener)
        if (filterIndex == 2) {
            mResultWrongButton.isPressed = true
        }

        mResultUnansweredButton.tag = 3

        mResultUnansweredButton.setOnTouchListener(touchListener)

        if (filterIndex == 3) {
            mResultUnansweredButton.isPressed = true
        }

        if (questionList != null) {
            setupGrid(questionList!!)
        } else {
            loadExamResultDetails(mExamResult.examNumber)
        }
    }

    /**
     * Builds a new adapter every time it is called. The adapter starts unfiltered, so a restored
     * non-zero filterIndex has to be applied again here.
     */
    private fun setupGrid(questionItems: List<Question>) {
        val gridView: GridView = findViewById(R.id.quiz_result_detail_grid)

        val gridAdapter = QuizResultDetailAdapter(
            this,
            R.layout.quiz_result_grid_cell,
            questionItems
        )

        adapter = gridAdapter

        gridView.adapter = gridAdapter

        if (filterIndex != 0) {
            gridAdapter.filter.filter(filterIndex.toString())
        }

        // The click position indexes the filtered list, so it is mapped back to the question's
        // index in the full list. For example, with only wrong answers shown at original indices 3
        // and 7, tapping the second cell opens index 7. QuizActivity is started with true and
        // false, the same flags the view-result menu item uses.
        gridView.onItemClickListener = AdapterView.OnItemClickListener { _, _, position, _ ->
            val newIntent = QuizActivity.createIntent(
                this, mExamResult, true, false, isRandomExam,
                adapter!!.getOriginalPosition(position),
                if (isRandomExam) questionList else null
            )
            startActivity(newIntent)
            this@QuizResultActivity.finish()
        }

        // Runs on every grid setup, but the flag check inside lets it log only once.
        reportWrongQuestions(questionItems)
    }

    private fun setupBannerLink() {
        val bannerImage: ImageView = findViewById(ViewIds.mioto_banner)

        // Opens the fixed link in a browser and logs the click with this screen's name.
        bannerImage.setOnClickListener {
            val intent = Intent()
            intent.action = Intent.ACTION_VIEW
            intent.addCategory(Intent.CATEGORY_BROWSABLE)
            intent.data = Uri.parse("https://promo-link.example/banner")
            startActivity(intent)

            AnalyticsLogger.INSTANCE.logBannerClick(firebaseAnalytics, "Quiz Result Screen")
        }
    }

    /**
     * Logs each question that was answered wrongly. An answer of 0 means unanswered and is
     * skipped.
     */
    private fun reportWrongQuestions(questionItems: List<Question>) {
        if (AppSettings.shared.isCanSenWrongAnswers()) {
            // The flag is cleared before the loop, so later calls, such as after a rotation, log
            // nothing.
            AppSettings.shared.setCanSenWrongAnswers(this, false)

            for (questionItem in questionItems) {
                if (questionItem.selectedAnswer > 0 && questionItem.selectedAnswer != questionItem.rightAnswer) {
                    AnalyticsLogger.INSTANCE.logWrongQuestion(firebaseAnalytics, questionItem.questionNo)
                }
            }
        }
    }

    /**
     * The right, wrong and unanswered buttons show counts from the exam result. The total button
     * and the mark's denominator show the license type's question count.
     */
    private fun populateResults() {
        mTotalTimeView.text = TimeFormatter.INSTANCE.formatTime(mExamResult.totalTime)
        mResultRightButton.text = mExamResult.rightCount.toString()
        mResultWrongButton.text = mExamResult.wrongCount.toString()
        mResultUnansweredButton.text = mExamResult.unansweredCount.toString()
        // The mark uses rightAnswers, and that field also decides the pass or fail branch below.
        mResultTotalButton.text = AppSettings.shared.getLicenseType().totalQuestions.toString()
        mMarkView.text = String.format(
            "%d/%d",
            mExamResult.rightAnswers,
            AppSettings.shared.getLicenseType().totalQuestions
        )

        // Passing needs at least passScore right answers. With 27 right out of 30, the mark
        // reads "27/30".
        if (mExamResult.rightAnswers >= AppSettings.shared.getLicenseType().passScore) {
            mResultTextView.setText(R.string.exam_result_pass_text)
            TextViewCompat.setTextAppearance(mResultTextView, R.style.QuizResultPassText)
            mResultTextView.setBackgroundResource(R.drawable.result_text_pass_background)
        } else {
            mResultTextView.setText(R.string.exam_result_fail_text)
            TextViewCompat.setTextAppearance(mResultTextView, R.style.QuizResultFailText)
            mResultTextView.setBackgroundResource(R.drawable.result_text_fail_background)
        }
    }

    override fun onBackPressed() {
        finish()
    }

    /**
     * The title is set from the intent's random flag before the saved state is read. bindViews has
     * to come after the restore, because it reads filterIndex and questionList.
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_quiz_result)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        // The exam result extra is required; if it is missing, the not-null assertion throws.
        mExamResult = intent.getParcelableExtra(EXTRA_EXAM_RESULT)!!
        isRandomExam = intent.getBooleanExtra(EXTRA_IS_RANDOM_EXAM, false)

        if (intent.hasExtra(EXTRA_QUESTION_STORED_LIST)) {
            questionList = intent.getParcelableArrayListExtra(EXTRA_QUESTION_STORED_LIST)
        }

        if (isRandomExam) {
            setTitle(R.string.title_activity_quiz_result_random)
        } else {
            val resultTitle = String.format(
                resources.getString(R.string.title_activity_quiz_result),
                mExamResult.examNumber
            )

            setTitle(resultTitle)
        }

        // The saved state overrides the filter index, the random flag and the list that came from
        // the intent.
        if (savedInstanceState != null) {
            filterIndex = savedInstanceState.getInt(KEY_FILTER_RESULT_INDEX, 0)
            isRandomExam = savedInstanceState.getBoolean(KEY_IS_RANDOM_EXAM, false)

            if (savedInstanceState.containsKey(KEY_QUESTIONS)) {
                questionList = savedInstanceState.getParcelableArrayList(KEY_QUESTIONS)
            }
        }

        firebaseAnalytics = FirebaseAnalytics.getInstance(this)

        bindViews()
        populateResults()
        loadAdView(R.id.adView)
        setupBannerLink()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.quiz_result_menu, menu)
        return true
    }

    /**
     * Restart asks for confirmation and then starts a fresh quiz at question 0. View-result
     * reopens QuizActivity at question 0 with the same flags as a grid tap. Both close this
     * screen.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                finish()
                return true
            }
            R.id.quiz_result_menu_restart -> {
                createDialogBuilder()
                    .setTitle(R.string.alert_title_quiz_result_restart)
                    .setMessage(R.string.alert_message_quiz_result_restart)
                    .setPositiveButton(R.string.alert_yes_quiz_result_restart) { _, _ ->

                        questionList?.let {
                            // The stored answers are cleared in place, so a random exam is
                            // restarted with the same questions and nothing selected.
                            for (question in it) {
                                question.selectedAnswer = 0
                                question.isNeedDisplayAnswer = false
                            }
                        }

                        // Passes false then true and position 0, the reverse of the flags used for
                        // review. The list is forwarded only for random exams.
                        val intent =
                            QuizActivity.createIntent(
                                this@QuizResultActivity,
                                mExamResult,
                                false,
                                true,
                                isRandomExam,
                                0,
                                if (isRandomExam) questionList else null
                            )
                        startActivity(intent)
                        finish()
                    }
                    .setNegativeButton(R.string.alert_no_quiz_result_restart, null)
                    .show()

                return true
            }
            R.id.quiz_result_menu_view_result -> {
                val intent =
                    QuizActivity.createIntent(
                        this@QuizResultActivity,
                        mExamResult,
                        true, false, isRandomExam, 0,
                        if (isRandomExam) questionList else null
                    )
                startActivity(intent)
                finish()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }

    }

    /**
     * questionList is only ever read from a parcelable array list extra or bundle entry, so the
     * ArrayList cast matches what was stored.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putInt(KEY_FILTER_RESULT_INDEX, filterIndex)
        outState.putBoolean(KEY_IS_RANDOM_EXAM, isRandomExam)

        questionList?.let {
            outState.putParcelableArrayList(KEY_QUESTIONS, it as ArrayList<Question>)
        }

        super.onSaveInstanceState(outState)
    }

    /**
     * A grid adapter that keeps its own questions list in place of ArrayAdapter's storage.
     * getCount, getItem and getView all read that field, and the filter swaps it.
     */
    class QuizResultDetailAdapter(
        private val mContext: Context,
        private val layoutResId: Int,
        mExamResultDetails: List<Question>
    ) : ArrayAdapter<Question>(mContext, layoutResId, mExamResultDetails), Filterable {

        /**
         * Holds the currently shown, possibly filtered, questions. ResultFilter.publishResults
         * replaces it.
         */
        internal var questions: List<Question> = mExamResultDetails

        /**
         * Maps each questionNo to its index in the unfiltered list. It is built once and never
         * changes, so filtered cells keep their original numbers.
         */
        internal var indexMap = SparseIntArray()

        init {
            var index = 0
            for (question in questions) {
                indexMap.append(question.questionNo, index++)
            }
        }

        /**
         * Converts a position in the filtered list to the index in the full list through indexMap.
         */
        fun getOriginalPosition(position: Int): Int {
            val item = getItem(position)

            return indexMap.get(item.questionNo)
        }

        override fun getCount(): Int {
            return questions.size
        }

        override fun getFilter(): Filter {
            if (resultFilter == null)
                resultFilter = ResultFilter()

            return resultFilter as ResultFilter
        }

        override fun getItem(position: Int): Question {
            return questions[position]
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        /**
         * Reuses convertView and its ViewHolder when one is given; otherwise it inflates the cell
         * layout, which must have a TextView as its root.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val view: View
            val viewHolder: ViewHolder

            if (convertView == null) {
                val inflater = (mContext as Activity).layoutInflater
                view = inflater.inflate(layoutResId, null)

                viewHolder = ViewHolder()

                viewHolder.textView = view as TextView
                view.tag = viewHolder
            } else {
                view = convertView
                viewHolder = view.tag as ViewHolder
            }

            val question = questions[position]

            // The exclamation icon stays for unanswered questions (selectedAnswer 0). A matching
            // answer gets the right mark, and any other positive answer gets the wrong mark.
            var drawableRight = R.drawable.ic_exclamation_mark_24dp

            if (question.selectedAnswer == question.rightAnswer) {
                drawableRight = R.drawable.ic_right_mark_24dp
            } else if (question.selectedAnswer > 0) {
                drawableRight = R.drawable.ic_wrong_mark_24dp
            }

            // The only non-zero drawable argument is the fourth, so the icon is drawn below the
            // text.
            viewHolder.textView!!.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, drawableRight)

            // The label number is 1-based and comes from the original index, so question index 7
            // reads as 8 even when it is the second cell of a filtered grid.
            viewHolder.textView!!.text = "Câu ${indexMap.get(question.questionNo) + 1}"

            return view
        }

        private var resultFilter: ResultFilter? = null

        /**
         * A snapshot of the full list, taken on the first filter run. Every later filter starts
         * from it rather than from the already filtered questions.
         */
        private var filteredQuestions: ArrayList<Question>? = null

        /**
         * Guards filteredQuestions, because performFiltering runs on the Filter's worker thread.
         */
        internal val lock = Any()

        internal class ViewHolder {
            var textView: TextView? = null
        }

        // Filter index: 0 = all, 1 = right, 2 = wrong, 3 = unanswered
        private inner class ResultFilter : Filter() {
            /**
             * An empty, blank or "0" prefix returns a copy of the full snapshot. Any other prefix
             * must parse as an integer, or toInt throws.
             */
            override fun performFiltering(prefix: CharSequence?): FilterResults {
                val results = FilterResults()

                // Taking the snapshot on the first run, before questions has ever been replaced,
                // makes the snapshot the full list.
                if (filteredQuestions == null) {
                    synchronized(lock) {
                        filteredQuestions = ArrayList(questions)
                    }
                }

                if (prefix == null || prefix.isBlank() || prefix.toString().toInt() == 0) {
                    synchronized(lock) {
                        val list = ArrayList<Question>(filteredQuestions!!)
                        results.values = list
                        results.count = list.size
                    }
                } else {
                    synchronized(lock) {

                        val filter = prefix.toString().toInt()

                        val reference = filteredQuestions!!

                        val values = ArrayList<Question>(reference.size)

                        // Filter 1 keeps answers equal to rightAnswer, filter 2 keeps positive
                        // answers that differ from it, and filter 3 keeps questions with answer 0.
                        // Any other number gives an empty list.
                        for (question in reference) {
                            if (filter == 1 && question.rightAnswer == question.selectedAnswer ||
                                filter == 2 && question.rightAnswer != question.selectedAnswer && question.selectedAnswer > 0 ||
                                filter == 3 && question.selectedAnswer == 0
                            ) {
                                values.add(question)
                            }

                        }

                        results.values = values
                        results.count = values.size
                    }
                }

                return results
            }

            /**
             * Runs on the main thread and swaps in the filtered list. An empty result invalidates
             * the data set instead of just notifying a change.
             */
            override fun publishResults(constraint: CharSequence, results: FilterResults?) {
                if (results != null && results.values != null) {
                    questions = results.values as List<Question>

                    if (results.count > 0) {
                        notifyDataSetChanged()
                    } else {
                        notifyDataSetInvalidated()
                    }
                }
            }
        }
    }

    companion object {

        private const val EXTRA_EXAM_RESULT = "com.solraria.trafficlaws.EXTRA_EXAM_RESULT"
        private const val EXTRA_IS_RANDOM_EXAM = "com.solraria.trafficlaws.EXTRA_IS_RANDOM_EXAM"
        private const val EXTRA_QUESTION_STORED_LIST = "com.solraria.trafficlaws.EXTRA_QUESTION_STORED_LIST"

        private const val KEY_FILTER_RESULT_INDEX = "KEY_FILTER_RESULT_INDEX"
        private const val KEY_QUESTIONS = "KEY_QUESTIONS"
        private const val KEY_IS_RANDOM_EXAM = "KEY_IS_RANDOM_EXAM"

        /**
         * Builds the intent that opens this screen. The question list is optional, and bindViews
         * loads from the repository when it is absent.
         */
        fun createIntent(
            context: Context,
            examResult: ExamResult,
            isRandomExam: Boolean,
            questionList: List<Question>?
        ): Intent {
            val intent = Intent(context, QuizResultActivity::class.java)

            intent.putExtra(EXTRA_EXAM_RESULT, examResult)
            intent.putExtra(EXTRA_IS_RANDOM_EXAM, isRandomExam)

            // The list is copied into an ArrayList because putParcelableArrayListExtra only
            // accepts that type.
            if (questionList != null) {
                intent.putParcelableArrayListExtra(
                    EXTRA_QUESTION_STORED_LIST,
                    ArrayList<Question>(questionList)
                )
            }

            return intent
        }
    }
}
