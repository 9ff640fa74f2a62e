/*
 * Shows a read-only, swipeable list of questions that the intent selects. onCreate sets the title,
 * drops any pages the system restored, and starts loadQuestions. loadQuestions reads the list and
 * the tips on the IO dispatcher, then builds the pager adapter back on the main thread. Each page
 * is a QuestionFragment that calls getQuestion with its position, so the questions field is the
 * state the pages share with the activity. The page the user swipes to is stored in AppSettings as
 * a 1-based number.
 */
package com.solraria.drivingtest450.ui.questions

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.MenuItem
import android.view.View
import android.widget.ProgressBar
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.PagerTabStrip
import androidx.viewpager.widget.ViewPager
import com.solraria.drivingtest450.AppSettings
import com.solraria.drivingtest450.R
import com.solraria.drivingtest450.base.BaseActivity
import com.solraria.drivingtest450.database.ExamRepository
import com.solraria.drivingtest450.database.QuestionTipsReader
import com.solraria.drivingtest450.model.Question
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Pages through a list of questions, read-only with the right answers and tips shown: the
 * current licence's wrongly answered questions, the top questions, or one question type (all
 * questions when none is given).
 */
class QuestionListActivity : BaseActivity(), GetQuestionContent {

    companion object {
        private const val EXTRA_WRONG = "com.solraria.trafficlaws.EXTRA_WRONG_QUESTIONS"
        private const val EXTRA_TOP = "com.solraria.trafficlaws.EXTRA_TOP_QUESTIONS"

        /**
         * The question_type to list; QuestionTypeActivity adds it to createIntent(context, false).
         * An Intent.EXTRA_TITLE string, when present, replaces the screen title.
         */
        const val EXTRA_QUESTION_TYPE = "com.solraria.trafficlaws.EXTRA_QUESTION_TYPE"

        /**
         * Question type 99 selects the ids listed in AppSettings.getQuestionIds.
         */
        private const val TOP_QUESTIONS_TYPE = 99

        /**
         * In onCreate and loadQuestions, wrong wins over top, and when both are false the
         * EXTRA_QUESTION_TYPE value decides, which is 0 when the extra is absent.
         */
        fun createIntent(context: Context, wrong: Boolean, top: Boolean = false): Intent {
            return Intent(context, QuestionListActivity::class.java)
                .putExtra(EXTRA_WRONG, wrong)
                .putExtra(EXTRA_TOP, top)
        }
    }

    /**
     * Builds a QuestionFragment per page; the fragment asks this activity for its question.
     */
    private class QuestionPagerAdapter(fm: FragmentManager, private val count: Int, private val prefix: String) :
        FragmentStatePagerAdapter(fm, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

        /**
         * Fixed when the adapter is built, which is why loadQuestions creates the adapter only
         * once the list is known.
         */
        override fun getCount(): Int = count

        override fun getItem(position: Int): Fragment = QuestionFragment.newInstance(position)

        // Numbering is 1-based, as on the quiz screen.
        override fun getPageTitle(position: Int): CharSequence = prefix + (position + 1)

        // Pages are never brought back from saved state: onCreate drops them, and they are built
        // anew once the list is loaded again. The pager still keeps its current page.
        override fun saveState(): Parcelable? = null
    }

    /**
     * Parent of the loading coroutine; cancelling it in onDestroy ends a load that has not
     * finished.
     */
    private val job = Job()
    /**
     * Empty until loadQuestions finishes, so getQuestion answers null for every position before
     * then; it is assigned only on the main thread.
     */
    private var questions: List<Question> = emptyList()

    private val pageChangeListener = object : ViewPager.SimpleOnPageChangeListener() {
        override fun onPageSelected(position: Int) {
            // ViewPager positions start at 0, so swiping to the first page stores 1 and to the
            // tenth page stores 10.
            AppSettings.shared.setCurrentQuestionNo(this@QuestionListActivity, position + 1)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_question_list)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        val wrong = intent.getBooleanExtra(EXTRA_WRONG, false)
        val top = intent.getBooleanExtra(EXTRA_TOP, false)
        // A title passed in the intent wins; otherwise wrong is checked before top, so an intent
        // with both flags set gets the wrong-questions title.
        title = intent.getStringExtra(Intent.EXTRA_TITLE) ?: getString(
            when {
                wrong -> R.string.home_wrong_title
                top -> R.string.home_top_question_title
                else -> R.string.home_review_title
            }
        )
        findViewById<PagerTabStrip>(R.id.question_list_indicator).setTabIndicatorColorResource(R.color.quiz_tab_indicator)
        if (savedInstanceState != null) {
            // The pages the system restored would ask for their questions before the list is
            // loaded again, so they are dropped here.
            val restoredPages = supportFragmentManager.fragments.filterIsInstance<QuestionFragment>()
            if (restoredPages.isNotEmpty()) {
                val transaction = supportFragmentManager.beginTransaction()
                restoredPages.forEach { transaction.remove(it) }
                // commitNow removes the fragments at once instead of queuing the removal, so they
                // are gone before loadQuestions attaches a new adapter.
                transaction.commitNow()
            }
        }
        loadQuestions(wrong, top)
    }

    /**
     * Reads the questions and the tips off the main thread, then shows the pages. Runs under
     * job, so a screen closed meanwhile is left alone.
     */
    private fun loadQuestions(wrong: Boolean, top: Boolean) = GlobalScope.launch(Dispatchers.Main + job) {
        val progressBar = findViewById<ProgressBar>(R.id.progressBarQuestionList)
        // Stays visible until the last step of this coroutine, even when the list comes back
        // empty.
        progressBar.visibility = View.VISIBLE
        val questionType = intent.getIntExtra(EXTRA_QUESTION_TYPE, 0)
        // withContext runs the reads on the IO dispatcher and resumes on Main, so the assignment
        // to questions and all the view work below run on the main thread.
        questions = withContext(Dispatchers.IO) {
            val repository = (ExamRepository.Companion as ExamRepository.Companion).get(applicationContext)
            val list = when {
                wrong -> repository.getWrongQuestions(AppSettings.shared.licenseType.code)
                top -> repository.queryQuestions(TOP_QUESTIONS_TYPE, "")
                else -> repository.queryQuestions(questionType, "")
            }
            // QuestionFragment shows the tips from the reader's table, so it is filled first.
            QuestionTipsReader.INSTANCE.loadTips(applicationContext)
            list
        }

        val pager = findViewById<ViewPager>(R.id.question_list_view_paper)
        // Built after questions is assigned, so its page count equals the list size and every
        // page's getQuestion call finds a question; an empty list gives zero pages and shows the
        // empty-text view.
        pager.adapter = QuestionPagerAdapter(supportFragmentManager, questions.size, getString(R.string.question_prefix))
        pager.addOnPageChangeListener(pageChangeListener)
        findViewById<View>(R.id.question_empty_text_view).visibility = if (questions.isEmpty()) View.VISIBLE else View.GONE
        progressBar.visibility = View.GONE
    }

    /**
     * getOrNull returns null instead of throwing for a position outside the list, for example
     * position 3 while the list is still empty.
     */
    override fun getQuestion(position: Int): Question? = questions.getOrNull(position)

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onDestroy() {
        // If the load is still reading, cancelling ends it at withContext, so the adapter and view
        // steps after that never run.
        job.cancel()
        findViewById<ViewPager>(R.id.question_list_view_paper).removeOnPageChangeListener(pageChangeListener)
        super.onDestroy()
    }
}
