/*
 * Runs a timed quiz, or a review of a finished one, over a list of questions shown as swipeable
 * pages with a three-column grid of question numbers in a side drawer. Questions come from saved
 * state, the intent, or the exam repository on a background coroutine, and setupPagerAndGrid must
 * run before the pager adapter and grid adapter are used. Answer selections arrive through
 * onSelectionChanged, which stores them in the pager adapter and recounts answered and right
 * answers, prompting to finish once every question is answered. A Handler-posted ticker adds one
 * second to elapsedTime while the screen is resumed and finishes the quiz when the license time
 * limit runs out. Finishing builds a new ExamResult from the questions, stores it through
 * ExamRepository, then opens QuizResultActivity; in review mode (isViewResult) the timer is hidden
 * and finishing opens the result screen directly.
 */
package com.solraria.drivingtest450.ui.quiz

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerTabStrip
import androidx.viewpager.widget.ViewPager
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton
import com.google.firebase.analytics.FirebaseAnalytics
import com.solraria.drivingtest450.AppSettings
import com.solraria.drivingtest450.R
import com.solraria.drivingtest450.base.BaseActivity
import com.solraria.drivingtest450.database.ExamRepository
import com.solraria.drivingtest450.database.QuestionTipsReader
import com.solraria.drivingtest450.e.AnalyticsLogger
import com.solraria.drivingtest450.e.QuestionSelectorFactory
import com.solraria.drivingtest450.e.TimeFormatter
import com.solraria.drivingtest450.model.ExamResult
import com.solraria.drivingtest450.model.Question
import com.solraria.drivingtest450.model.ResultType
import com.solraria.drivingtest450.ui.SelectionListener
import com.solraria.drivingtest450.views.QuizStatusSummaryView
import com.solraria.drivingtest450.views.recyclerview.GridSpacingDecoration
import com.solraria.drivingtest450.views.recyclerview.RecyclerClickListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.lang.ref.WeakReference

/**
 * Receives answer choices through SelectionListener.onSelectionChanged(position, selection), where
 * a selection above zero counts as answered.
 */
class QuizActivity : BaseActivity(), SelectionListener {

    /**
     * Passed to getExamQuestions when questions are loaded for a numbered exam;
     * onSaveInstanceState always stores it as false, so a recreated screen never passes true
     * again.
     */
    private var isRestart = false
    /**
     * Index of the page on screen. It is seeded from the intent or saved state, and
     * setupPagerAndGrid uses it as the pager's starting page.
     */
    private var currentPageIndex = 0
    private var isRandomExam = false

    /**
     * Both counts are reset and rebuilt from the whole list on every updateAnswerCount call;
     * rightCount feeds the menu badge.
     */
    private var rightCount = 0
    private var answeredCount = 0

    /**
     * Null until it is restored, passed in, or loaded from the repository; setupPagerAndGrid and
     * finishAndViewQuizResult dereference it with !!.
     */
    private var questions: List<Question>? = null
    private var pagerAdapter: QuizPagerAdapter? = null
    private var questionRecyclerView: RecyclerView? = null
    private lateinit var mQuestionNoAdapter: QuestionNoAdapter
    private lateinit var viewManager: GridLayoutManager
    private lateinit var progressBar: ProgressBar

    /**
     * Milliseconds used so far. The ticker adds 1000 per second, and it is saved under
     * KEY_REMAIN_TIME.
     */
    private var elapsedTime: Long = 0

    /**
     * The no-argument Handler binds to the looper of the creating thread, which is the main thread
     * for an activity, so ticks run on the UI thread.
     */
    private val handler = Handler()
    /**
     * A single shared instance, so handler.removeCallbacks in onPause and finishAndViewQuizResult
     * can cancel the pending tick.
     */
    private val remainTimeTicker: Runnable = RemainTimeTicker(this)

    private val pagerChangeListener = object : ViewPager.OnPageChangeListener {
        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        }

        override fun onPageSelected(i: Int) {
            // Page changes only move the page index unless answer viewing is turned on in settings.
            if (!AppSettings.shared.isViewResultQuizAnswerOn) {
                currentPageIndex = i
                return
            }
            if (pagerAdapter == null) {
                return
            }
            findViewById<ExtendedFloatingActionButton>(R.id.quizCheckAnswerFloatButton).visibility = View.GONE

            // When the user leaves an answered page, that page is flagged to show its answer
            // before the index moves. Example: answer page 2, swipe to page 3, and page 2 gets
            // isNeedDisplayAnswer set and the summary refreshed.
            if (currentPageIndex != i) {
                val question = pagerAdapter!!.getQuestion(currentPageIndex)
                updateSummaryForQuestion(question)
                currentPageIndex = i
                // The grid cell is not notified here; onSummaryClicked rebinds the whole grid when
                // it opens the drawer.
                mQuestionNoAdapter.selectedPosition = i
            }

            // check fragment
            val fragment = pagerAdapter?.getFragment(i)
            // check question
            val question = pagerAdapter?.getQuestion(i)
            // The newly shown page reveals or hides results according to its own question's flag.
            if (question != null && fragment != null) {
                fragment.showResults(question.isNeedDisplayAnswer)
            }
        }

        override fun onPageScrollStateChanged(state: Int) {
        }
    }

    private val gridItemClickListener = object : RecyclerClickListener.ItemClickCallback {
        override fun onItemClick(view: View, position: Int) {
            val currentSelectedPos = mQuestionNoAdapter.selectedPosition
            // Only the old and new cells are rebound. The old index is bounds-checked before
            // notifyItemChanged.
            if (currentSelectedPos != position) {
                mQuestionNoAdapter.selectedPosition = position
                if (currentSelectedPos >= 0 && currentSelectedPos < mQuestionNoAdapter.itemCount) {
                    mQuestionNoAdapter.notifyItemChanged(currentSelectedPos)
                }
                mQuestionNoAdapter.notifyItemChanged(position)
                // Setting currentItem makes the ViewPager call onPageSelected, which brings
                // currentPageIndex into line.
                findViewById<ViewPager>(R.id.questionQuizPager).currentItem = position
            }
            // The drawer closes even when the tapped cell was already selected.
            findViewById<DrawerLayout>(R.id.quizDrawerLayout).closeDrawers()
        }

        override fun onItemLongClick(view: View, position: Int) {
        }
    }
    private lateinit var firebaseAnalytics: FirebaseAnalytics

    private var examResult: ExamResult? = null
    private var isViewResult = false

    companion object {

        /**
         * Builds the launch intent. initDataOrRestore reads each value back under the same extra
         * keys. The question list is sent only when it is non-null, and it must be an ArrayList at
         * runtime for the cast to succeed.
         */
        fun createIntent(context: Context,
                         examResult: ExamResult,
                         isViewResult: Boolean,
                         isRestart: Boolean,
                         isRandomExam: Boolean,
                         currentPageIndex: Int,
                         questions: List<Question>?): Intent {
            val quizIntent = Intent(context, QuizActivity::class.java)
            quizIntent.putExtra("com.solraria.trafficlaws.EXTRA_EXAM_RESULT", examResult)
            quizIntent.putExtra("com.solraria.trafficlaws.EXTRA_IS_VIEW_RESULT", isViewResult)
            quizIntent.putExtra("com.solraria.trafficlaws.EXTRA_IS_RESTART", isRestart)
            quizIntent.putExtra("com.solraria.trafficlaws.EXTRA_IS_RANDOM_EXAM", isRandomExam)
            quizIntent.putExtra("com.solraria.trafficlaws.EXTRA_SELECTED_PAGE_INDEX", currentPageIndex)
            if (questions != null) {
                quizIntent.putExtra("com.solraria.trafficlaws.EXTRA_QUESTION_STORED_LIST", questions as ArrayList<Question>)
            }
            return quizIntent
        }
    }

    /**
     * Holds the activity weakly so a pending tick does not keep it alive; once the activity is
     * collected, run does nothing and stops rescheduling.
     */
    private class RemainTimeTicker(parent: QuizActivity) : Runnable {
        private val ref: WeakReference<QuizActivity> = WeakReference(parent)
        override fun run() {
            val parent = ref.get()
            if (parent != null) {
                // The limit less the elapsed milliseconds is the time left. With a
                // 1,200,000 ms exam and elapsedTime at 1,195,000 it shows 5,000 ms; at 1,200,000 it
                // shows zero and finishes.
                val timeMilliSecond = AppSettings.shared.licenseType.timeLimitMillis - parent.elapsedTime

                parent.findViewById<TextView>(R.id.remainTimeText).text = TimeFormatter.INSTANCE.formatTime(timeMilliSecond)
                // The check comes after the text update, so zero is shown before finishing. The
                // return stops any further posting.
                if (timeMilliSecond <= 0L) {
                    // do finish
                    parent.finishAndViewQuizResult()
                    return
                }
                // Time advances only after each display. On resume, updateRemainTime shows the
                // current value, and the first tick one second later shows that same value again
                // before adding 1000.
                parent.elapsedTime += 1000
                parent.handler.postDelayed(this, 1000)
            }
        }
    }


    /**
     * The home icon is replaced with a menu drawable; pressing it opens the question drawer
     * through onOptionsItemSelected.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_quiz)

        // toolbar
        val toolbar = findViewById<Toolbar>(R.id.quiz_toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.let {
            it.setDisplayHomeAsUpEnabled(true)
        }
        supportActionBar?.let {
            it.setDisplayShowHomeEnabled(true)
            it.setHomeAsUpIndicator(R.drawable.ic_menu_24dp)
        }
        progressBar = findViewById(R.id.progressBar)
        // Must be set before showFeedbackDialog, which logs through it.
        firebaseAnalytics = FirebaseAnalytics.getInstance(this)
        //view data
        initDataOrRestore(savedInstanceState)
    }

    /**
     * Called from onResume. Outside review mode it shows the remaining time and starts the ticker
     * one second later; in review mode it only hides the text.
     */
    private fun updateRemainTime() {
        if (!isViewResult) {
            val timeMilliSecond = AppSettings.shared.licenseType.timeLimitMillis - elapsedTime
            findViewById<TextView>(R.id.remainTimeText).text = TimeFormatter.INSTANCE.formatTime(timeMilliSecond)
            findViewById<TextView>(R.id.remainTimeText).visibility = View.VISIBLE
            handler.postDelayed(remainTimeTicker, 1000)
        } else {
            findViewById<TextView>(R.id.remainTimeText).visibility = View.INVISIBLE
        }
    }

    /**
     * Flags an answered question so its answer is shown. The flag only ever goes from false to
     * true, so a second call for the same question does nothing. invalidateOptionsMenu rebuilds
     * the menu so the right-answer badge refreshes. pagerAdapter must already exist.
     */
    private fun updateSummaryForQuestion(question: Question?) {
        if (question != null && question.selectedAnswer > 0 && !question.isNeedDisplayAnswer) {
            question.isNeedDisplayAnswer = true
            val summary = findViewById<QuizStatusSummaryView>(R.id.questionSummaryView)
            summary.setAnswerChanges(pagerAdapter!!.questions)
            if (!isViewResult) {
                invalidateOptionsMenu()
            }
        }
    }

    /**
     * The question list goes to the result screen only for random exams. finish removes this
     * screen from the back stack.
     */
    private fun openResultScreen() {
        startActivity(QuizResultActivity.createIntent(this, examResult!!, isRandomExam, if (isRandomExam) questions else null))
        finish()
    }

    /**
     * Review mode skips the confirmation dialog. A quiz in progress asks first and finishes only
     * on the positive button.
     */
    private fun confirmFinishQuiz(isViewResultScreen: Boolean) {
        if (isViewResultScreen) {
            finishAndViewQuizResult()
        } else {
            createDialogBuilder()
                    .setTitle(R.string.alert_title_finish_quiz)
                    .setMessage(R.string.alert_message_finish_quiz)
                    .setPositiveButton(R.string.alert_yes_finish_quiz) { _, _ ->
                        finishAndViewQuizResult()
                    }
                    .setNegativeButton(R.string.alert_no_finish_quiz, null)
                    .show()
        }
    }

    /**
     * In review mode nothing is saved. Otherwise the ticker is cancelled first so it cannot fire
     * during the save. The result is built and stored on the IO dispatcher, then examResult is
     * replaced and the result screen opened on the main thread.
     */
    private fun finishAndViewQuizResult() {
        if (isViewResult) {
            openResultScreen()
        } else  {
            handler.removeCallbacks(remainTimeTicker)
            progressBar.visibility = View.VISIBLE
            progressBar.invalidate()
            GlobalScope.launch(Dispatchers.IO) {
                val questionList: List<Question> = questions!!
                // The result records the elapsed time.
                val newExamResult = ExamResult.CREATOR.fromQuestions(questionList,
                        examResult!!.licenseType,
                        examResult!!.examNumber,
                        elapsedTime,
                        ResultType.Finished)

                // The repository is obtained with the application context because this code runs
                // on the IO dispatcher.
                val repository = (ExamRepository.Companion as ExamRepository.Companion).get(applicationContext)
                repository.updateExamResult(newExamResult, questions!!, isRandomExam)
                withContext(Dispatchers.Main) {
                    examResult = newExamResult
                    openResultScreen()
                    progressBar.visibility = View.GONE
                }
            }
        }
    }

    /**
     * Saved state takes precedence over intent extras. examResult must end up non-null because the
     * title line dereferences it. If KEY_REMAIN_TIME is absent from saved state, elapsedTime
     * starts at the full limit, so the first display shows zero.
     */
    private fun initDataOrRestore(savedInstanceState: Bundle?) {
        progressBar.visibility = View.VISIBLE
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("KEY_EXAM_RESULT_CONTENT")) {
                examResult = savedInstanceState.getParcelable("KEY_EXAM_RESULT_CONTENT")
            }
            isViewResult = savedInstanceState.getBoolean("KEY_IS_VIEW_RESULT", false)
            isRestart = savedInstanceState.getBoolean("KEY_IS_RESTART", false)
            elapsedTime = savedInstanceState.getLong("KEY_REMAIN_TIME", AppSettings.shared.licenseType.timeLimitMillis)
            currentPageIndex = savedInstanceState.getInt("KEY_CURRENT_VIEW_PAGE_INDEX", 0)
            isRandomExam = savedInstanceState.getBoolean("KEY_IS_RANDOM_EXAM", false)

            if (savedInstanceState.containsKey("KEY_LIST_QUESTION_CONTENT")) {
                questions = savedInstanceState.getParcelableArrayList("KEY_LIST_QUESTION_CONTENT")
            }
        } else {
            examResult = intent.getParcelableExtra("com.solraria.trafficlaws.EXTRA_EXAM_RESULT")
            isViewResult = intent.getBooleanExtra("com.solraria.trafficlaws.EXTRA_IS_VIEW_RESULT", false)
            isRestart = intent.getBooleanExtra("com.solraria.trafficlaws.EXTRA_IS_RESTART", false)
            isRandomExam = intent.getBooleanExtra("com.solraria.trafficlaws.EXTRA_IS_RANDOM_EXAM", false)
            currentPageIndex = intent.getIntExtra("com.solraria.trafficlaws.EXTRA_SELECTED_PAGE_INDEX", 0)
            if (intent.hasExtra("com.solraria.trafficlaws.EXTRA_QUESTION_STORED_LIST")) {
                questions = intent.getParcelableArrayListExtra("com.solraria.trafficlaws.EXTRA_QUESTION_STORED_LIST")
            }
        }
        // Passed true only when this is not a review of results.
        AppSettings.shared.setCanSenWrongAnswers(this, !isViewResult)

        // set title
        supportActionBar!!.title = examResult!!.getExamLabel(this)

        // Loads questions on the IO dispatcher only when neither saved state nor the intent
        // supplied them. Random exams fetch question numbers chosen for the current license type;
        // otherwise the exam is looked up by license type and exam number. Tips are loaded before
        // the UI is built, and the progress bar stays visible until setupPagerAndGrid hides it.
        if (null == questions) {
            GlobalScope.launch(Dispatchers.IO) {
                val repository = (ExamRepository.Companion as ExamRepository.Companion).get(applicationContext)
                val list: List<Question> = if (isRandomExam) {
                    val questionNumbers = QuestionSelectorFactory.INSTANCE.selectQuestions(AppSettings.shared.licenseType)
                    repository.getQuestionsByNumbers(questionNumbers)
                } else {
                    repository.getExamQuestions(examResult!!.licenseType, examResult!!.examNumber, isRestart)
                }
                questions = list
                QuestionTipsReader.INSTANCE.loadTips(applicationContext)
                withContext(Dispatchers.Main) {
                    setupPagerAndGrid()
                }
            }
        } else {
            setupPagerAndGrid()
        }
    }

    /**
     * Counts answered and right questions, treating selectedAnswer above zero as answered.
     * Example: selections [2, 0, 3] with right answers [2, 1, 1] give answeredCount 2 and
     * rightCount 1. The list must be non-null because the summary call dereferences it.
     */
    private fun updateAnswerCount(list: List<Question>?) {
        val summary = findViewById<QuizStatusSummaryView>(R.id.questionSummaryView)
        summary?.setAnswerChanges(list!!)

        answeredCount = 0
        rightCount = 0

        var question: Question
        if (list != null) {
            for (i in list.indices) {
                question = list[i]
                if (question.selectedAnswer > 0) {
                    answeredCount++
                    if (question.selectedAnswer == question.rightAnswer) {
                        rightCount++
                    }
                }
            }
        }

        // The denominator is the license type's totalQuestions, not the list size, and the same
        // number triggers the finish prompt below.
        findViewById<TextView>(R.id.countNumberAnswerText)?.text = "$answeredCount/${AppSettings.shared.licenseType.totalQuestions}"
        if (!isViewResult
                && answeredCount == AppSettings.shared.licenseType.totalQuestions) {
            confirmFinishQuiz(false)
        }
    }

    /**
     * If the pager adapter does not exist yet, the elvis return skips counting. The check-answer
     * button is shown only for a real selection.
     */
    override fun onSelectionChanged(position: Int, selection: Int) {
        pagerAdapter?.setAnswer(position, selection) ?: return
        updateAnswerCount(pagerAdapter!!.questions)

        findViewById<ExtendedFloatingActionButton>(R.id.quizCheckAnswerFloatButton)
                .visibility = if (selection > 0) View.VISIBLE else View.GONE
    }

    /**
     * Starts with no choice checked (-1). The OK button logs only when a valid index was picked,
     * tagged with the current question's number.
     */
    private fun showFeedbackDialog() {
        val question = pagerAdapter!!.getQuestion(currentPageIndex) ?: return
        var selectedAnswer = -1
        val feedbackChoises = resources.getStringArray(R.array.feedback_about_questions)
        val dialog = AlertDialog.Builder(this)
        dialog.setTitle(R.string.alert_feedback_title)
        dialog.setSingleChoiceItems(R.array.feedback_about_questions, selectedAnswer) { _, newPos -> selectedAnswer = newPos }
        dialog.setPositiveButton(R.string.alert_feedback_ok) { _, _ ->
            if (selectedAnswer >= 0 && selectedAnswer < feedbackChoises.size) {
                AnalyticsLogger.INSTANCE.logFeedback(firebaseAnalytics, question.questionNo, feedbackChoises[selectedAnswer])
            }
        }
        dialog.setNegativeButton(R.string.alert_feedback_cancel) { _, _ -> }
        dialog.create()?.show()
    }

    /**
     * Back never leaves directly. A quiz in progress asks first, and review mode goes straight to
     * the result screen.
     */
    override fun onBackPressed() {
        confirmFinishQuiz(isViewResult)
    }

    /**
     * The right-answer badge appears only when answer viewing is on and this is not a review. It
     * shows rightCount from the last recount, refreshed when invalidateOptionsMenu rebuilds the
     * menu.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.quiz, menu)
        if (AppSettings.shared.isViewResultQuizAnswerOn
                && !isViewResult) {
            val menuRightCount = menu.findItem(R.id.menu_action_right_count)
            menuRightCount.isVisible = true
            (menuRightCount.actionView as TextView).text = rightCount.toString()
        }
        return true
    }

    /**
     * The question list, with its answers, is saved only once the pager adapter exists; before
     * loading finishes, a recreated screen loads from the repository again.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        if (null != examResult) {
            outState.putParcelable("KEY_EXAM_RESULT_CONTENT", examResult!!)
        }
        outState.putBoolean("KEY_IS_VIEW_RESULT", isViewResult)
        outState.putBoolean("KEY_IS_RESTART", false)
        outState.putBoolean("KEY_IS_RANDOM_EXAM", isRandomExam)
        outState.putLong("KEY_REMAIN_TIME", elapsedTime)
        outState.putInt("KEY_CURRENT_VIEW_PAGE_INDEX", currentPageIndex)

        pagerAdapter?.let {
            val questions: ArrayList<Question> = ArrayList(pagerAdapter!!.questions)
            outState.putParcelableArrayList("KEY_LIST_QUESTION_CONTENT", questions)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.menu_action_quiz_finish -> {
                confirmFinishQuiz(isViewResult)
                true
            }
            R.id.menu_action_feedback -> {
                showFeedbackDialog()
                true
            }
            // The home button opens the question-number drawer rather than navigating up.
            android.R.id.home -> {
                onSummaryClicked(null)
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onDestroy() {
        findViewById<ViewPager>(R.id.questionQuizPager).removeOnPageChangeListener(pagerChangeListener)
        super.onDestroy()
    }

    /**
     * Stopping the ticker here and restarting it in onResume means elapsedTime does not advance
     * while the screen is paused.
     */
    override fun onPause() {
        handler.removeCallbacks(remainTimeTicker)
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        updateRemainTime()
    }

    /**
     * Rebinds every grid cell so colours reflect current answers and selection. mQuestionNoAdapter
     * is lateinit, so setupPagerAndGrid must have run first.
     */
    fun onSummaryClicked(view: View?) {
        findViewById<DrawerLayout>(R.id.quizDrawerLayout).openDrawer(GravityCompat.START)
        mQuestionNoAdapter.notifyDataSetChanged()
    }

    /**
     * Does nothing in review mode. Otherwise it reveals the current question's answer, hides the
     * button and, if every question is answered, asks whether to finish.
     */
    fun onCheckAnswerClick(v: View) {
        if (!isViewResult) {
            val question: Question? = pagerAdapter!!.getQuestion(currentPageIndex)
            updateSummaryForQuestion(question)

            // check fragment
            val fragment = pagerAdapter?.getFragment(currentPageIndex)

            if (question != null && fragment != null) {
                fragment.showResults(question.isNeedDisplayAnswer)
            }

            findViewById<ExtendedFloatingActionButton>(R.id.quizCheckAnswerFloatButton)
                    .visibility = View.GONE
            if (answeredCount == AppSettings.shared.licenseType.totalQuestions) {
                confirmFinishQuiz(false)
            }
        }
    }

    /**
     * Must run on the main thread after questions is non-null. It creates both adapters, attaches
     * the page listener and the grid touch listener, and hides the progress bar.
     */
    private fun setupPagerAndGrid() {
        val prefix = resources.getString(R.string.question_prefix)
        pagerAdapter = QuizPagerAdapter(supportFragmentManager, questions!!, isViewResult, prefix)
        findViewById<PagerTabStrip>(R.id.quizIndicator).setTabIndicatorColorResource(R.color.quiz_tab_indicator)

        findViewById<ViewPager>(R.id.questionQuizPager).adapter = pagerAdapter
        findViewById<ViewPager>(R.id.questionQuizPager).currentItem = currentPageIndex
        findViewById<ViewPager>(R.id.questionQuizPager).addOnPageChangeListener(pagerChangeListener)
        viewManager = GridLayoutManager(this, 3)

        mQuestionNoAdapter = QuestionNoAdapter(this, questions!!)
        val recyclerView = findViewById<RecyclerView>(R.id.quiz_question_no_recycler_view)
        recyclerView.setHasFixedSize(true)
        recyclerView.layoutManager = viewManager
        recyclerView.adapter = mQuestionNoAdapter
        recyclerView.itemAnimator = DefaultItemAnimator()
        recyclerView.addOnItemTouchListener(RecyclerClickListener(this, recyclerView, gridItemClickListener))

        // Matches the three columns of the GridLayoutManager above so the spacing decoration lines
        // up with the grid.
        val spanCount = 3
        val spanSpacing = recyclerView.resources.getDimensionPixelSize(R.dimen.quiz_question_no_grid_space)
        recyclerView.addItemDecoration(GridSpacingDecoration(spanCount, spanSpacing, true, 0))
        questionRecyclerView = recyclerView

        // Counts are first computed 50 ms after setup on a Handler bound to the main looper, which
        // also fills the answered-count text.
        Handler().postDelayed({ updateAnswerCount(pagerAdapter!!.questions) }, 50)
        progressBar.visibility = View.GONE
    }

    /**
     * Colours are resolved once from the context at construction; selectedPosition is set by the
     * activity.
     */
    class QuestionNoAdapter(context: Context,
                            private val mDataset: List<Question>)
        : RecyclerView.Adapter<QuestionNoAdapter.QuestionNoViewHolder>() {

        var selectedPosition = 0

        private val selectedBgColor = ContextCompat.getColor(context, R.color.question_no_selected_bg)
        private val notAnsweredColor = ContextCompat.getColor(context, R.color.quiz_status_not_answer)
        private val answeredSelectedColor = ContextCompat.getColor(context, R.color.quiz_status_answered_selected)
        private val rightColor = ContextCompat.getColor(context, R.color.quiz_status_answered_right)
        private val wrongColor = ContextCompat.getColor(context, R.color.quiz_status_answered_wrong)

        override fun onBindViewHolder(holder: QuestionNoViewHolder, position: Int) {
            val question = mDataset[position]
            // Cells show 1-based numbers.
            holder.numberText.text = (position + 1).toString()

            // Before an answer is revealed, any answered cell uses the answered colour even when
            // selected, and only an unanswered selected cell uses the selection colour. After
            // reveal, colour shows right, wrong or unanswered. Example: selected 2 with right
            // answer 2 shows rightColor once revealed and answeredSelectedColor before.
            val fillColor = when {
                !question.isNeedDisplayAnswer -> {
                    when {
                        question.selectedAnswer > 0 -> answeredSelectedColor
                        selectedPosition == position -> selectedBgColor
                        else -> notAnsweredColor
                    }
                }
                question.selectedAnswer > 0 && question.rightAnswer == question.selectedAnswer -> rightColor
                question.selectedAnswer > 0 -> wrongColor
                else -> notAnsweredColor
            }
            holder.view.setBackgroundColor(fillColor)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): QuestionNoViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            val itemView = inflater.inflate(R.layout.view_quiz_question_no_cell, parent, false)
            return QuestionNoViewHolder(itemView)
        }

        override fun getItemCount(): Int {
            return mDataset.size
        }

        class QuestionNoViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
            val numberText: TextView = view.findViewById(R.id.quiz_no_select_text_view)
        }
    }
}
