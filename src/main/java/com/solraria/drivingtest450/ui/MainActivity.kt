/*
 * Home screen: onCreate runs a one-time question data migration, loads the ad view, binds two
 * banners that open outside pages, and opens a further activity when
 * AppSettings.shared.isSessionActive was set by SplashActivity. The home tiles all call
 * onHomeItemClick, which saves review progress to AppSettings before starting the matching screen.
 * onResume may show a rating prompt and sets the title from the license type. The migration runs
 * on a GlobalScope coroutine and shares progressDialog with onDestroy through synchronized
 * helpers, so whichever dismisses it first leaves the field null and the other does nothing.
 */
package com.solraria.drivingtest450.ui

import android.app.ProgressDialog
import android.content.ActivityNotFoundException
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.widget.Toolbar
import com.google.firebase.analytics.FirebaseAnalytics
import com.solraria.drivingtest450.AppSettings
import com.solraria.drivingtest450.R
import com.solraria.drivingtest450.ViewIds
import com.solraria.drivingtest450.e.AnalyticsLogger
import com.solraria.drivingtest450.base.BaseActivity
import com.solraria.drivingtest450.database.ExamRepository
import com.solraria.drivingtest450.model.ExamResult
import com.solraria.drivingtest450.ui.questions.QuestionListActivity
import com.solraria.drivingtest450.ui.questions.QuestionTypeActivity
import com.solraria.drivingtest450.ui.quiz.QuizActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MainActivity : BaseActivity() {
    private lateinit var firebaseAnalytics: FirebaseAnalytics
    /**
     * Guards against stacking a second rating dialog when onResume runs again while one is open;
     * it is set after show() and cleared by each of the three buttons.
     */
    private var reviewDialogShown = false
    /**
     * Non-null only while the migration spinner may be on screen; dismissProgressDialog resets it
     * to null in every case.
     */
    private var progressDialog: ProgressDialog? = null

    /**
     * Finishes directly instead of delegating to the default back handling.
     */
    override fun onBackPressed() {
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        val toolbar = findViewById<Toolbar>(ViewIds.toolbar)
        setSupportActionBar(toolbar)


        // Check for the version code and upgrade the questions if needed
        upgradeQuestionsToFixWrongVietnamese()

        loadAdView(R.id.adView)

        //region Obtain the FirebaseAnalytics instance
        firebaseAnalytics = FirebaseAnalytics.getInstance(this)
        //endregion

        //region Advertisement

        bindGplx600Banner()

        bindPartnerBanner()

        //endregion

        if (AppSettings.shared.isSessionActive) {

            // The flag is cleared before the activity is started, so it opens once per time
            // SplashActivity sets the flag from updateNotificationId.
            AppSettings.shared.isSessionActive = false

            val intent = Intent(this, MiotoActivity::class.java)
            startActivity(intent)
        }
    }

    /**
     * Opens the promoted app's store page through a browsable ACTION_VIEW intent.
     */
    private fun bindGplx600Banner() {

        val promotedBanner: LinearLayout = findViewById(ViewIds.mainGPLX600Banner)
        promotedBanner.setOnClickListener {
            val intent = Intent()
            intent.action = Intent.ACTION_VIEW
            intent.addCategory(Intent.CATEGORY_BROWSABLE)
            intent.data = Uri.parse("https://play.google.com/store/apps/details?id=com.example.drivingtest600")
            startActivity(intent)
        }
    }

    /**
     * Open the partner's app link when the banner is clicked
     */
    private fun bindPartnerBanner() {

        val partnerBanner: ImageView = findViewById(ViewIds.mioto_banner)
        partnerBanner.setOnClickListener {
            val intent = Intent()
            intent.action = Intent.ACTION_VIEW
            intent.addCategory(Intent.CATEGORY_BROWSABLE)
            intent.data = Uri.parse("https://partner.example/app")
            startActivity(intent)

            // Records the banner click through AnalyticsLogger with the firebaseAnalytics instance
            // assigned in onCreate, after the view intent has been started.
            AnalyticsLogger.`logBannerClick$default`(AnalyticsLogger.INSTANCE, firebaseAnalytics, null, 2, null)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.main, menu)
        // Returning true makes the inflated menu visible.
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId


        return when (id) {
            // The settings item opens the license chooser rather than a settings screen.
            R.id.action_settings -> {
                openLicenseSelection()
                true
            }
            android.R.id.home -> {
                finish()
                true
            }
            else -> super.onOptionsItemSelected(item)

        }
    }

    /**
     * Open the license chooser screen
     */
    private fun openLicenseSelection() {
        val nextIntent = SelectLicenseActivity.LAUNCHER.createIntent(this)
        // Started for a result with request code 999.
        startActivityForResult(nextIntent, 999)
    }

    /**
     * Shared click handler for the home tiles that dispatches on the clicked view's id. An id not
     * in the list returns before startActivity, but the review state has already been saved by
     * then.
     */
    fun onHomeItemClick(view: View) {

        //region Set the last question param
        if (AppSettings.shared.currentQuestionNo > 0) {
            // Stores one less than the current question number, so question 5 gives a countdown of
            // 4. When the number is 0, the countdown keeps its old value.
            AppSettings.shared.needReviewCountDown = AppSettings.shared.currentQuestionNo - 1
        }
        // Runs on every tile click, even when no screen is then opened.
        AppSettings.shared.saveReviewState(this)
        //endregion Set the last question param

        val intent = when (view.id) {
            R.id.tip_layout -> {
                TipQuizListActivity.createIntent(this)
            }
            R.id.sign_layout -> {
                TrafficSignActivity.createIntent(this)
            }
            R.id.wrong_layout -> {
                // The wrong-answer tile and the top-question tile both open QuestionListActivity
                // and differ only in the boolean arguments.
                QuestionListActivity.createIntent(this, true)
            }
            R.id.review_layout -> {
                QuestionTypeActivity.createIntent(this)
            }
            R.id.top_question_layout -> {
                QuestionListActivity.createIntent(this, false, true)
            }
            R.id.random_layout -> {
                // A random quiz always starts from a fresh ExamResult.CREATOR.createDefault().
                QuizActivity.createIntent(this, ExamResult.CREATOR.createDefault(), false, false, true, 0, null)
            }
            R.id.driving_layout -> {
                // Launch the driving test
                DrivingTestInDiagramActivity.LAUNCHER.createIntent(this)
            }
            R.id.exam_layout -> {
                ExamListActivity.createIntent(this)
            }
            else -> {
                return
            }
        }

        startActivity(intent)
    }

    override fun onDestroy() {
        // The progress dialog's window belongs to this activity.
        dismissProgressDialog()
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()

        //see if we can show it .
        if (!AppSettings.shared.isNeedReviewNeverShowAgain
                && !AppSettings.shared.isHasSeenIntro
                && AppSettings.shared.currentQuestionNo == 0) {
            showReviewDialog()
        }

        val stringFormat = resources.getString(R.string.title_activity_main)
        // The license type's string form fills the title format. Because this runs on each resume,
        // a license picked in the chooser shows on return.
        title = String.format(stringFormat, AppSettings.shared.licenseType.toString())
    }

    private fun showReviewDialog() {
        if (reviewDialogShown) {
            return
        }
        createDialogBuilder()
                .setTitle(R.string.need_review_dialog_title)
                .setMessage(R.string.need_review_dialog_message)
                .setPositiveButton(R.string.need_review_dialog_rate_it, DialogInterface.OnClickListener { dialog, which ->
                    run {
                        // Rate it turns off future prompts and saves that, then opens this
                        // package's store page; a missing store app is caught and ignored.
                        AppSettings.shared.isNeedReviewNeverShowAgain = true
                        AppSettings.shared.saveReviewState(applicationContext)
                        reviewDialogShown = false

                        val uri = Uri.parse("market://details?id=" + applicationContext.packageName)
                        val goToMarket = Intent(Intent.ACTION_VIEW, uri)

                        try {
                            startActivity(goToMarket)
                        } catch (e: ActivityNotFoundException) {

                        }
                    }
                })
                .setNeutralButton(R.string.need_review_dialog_never_show_again, DialogInterface.OnClickListener { dialog, which ->
                    AppSettings.shared.isNeedReviewNeverShowAgain = true
                    AppSettings.shared.saveReviewState(applicationContext)
                    reviewDialogShown = false
                })
                .setNegativeButton(R.string.need_review_dialog_next_time, DialogInterface.OnClickListener { dialog, which -> run {
                    // Next time sets only isHasSeenIntro and, unlike the other two buttons, does
                    // not call saveReviewState.
                    AppSettings.shared.isHasSeenIntro = true
                    reviewDialogShown = false
                }
                })
                .show()

        // Set only after show(), so the early return above blocks re-entry while this dialog is
        // open.
        reviewDialogShown = true
    }

    /**
     * Dismiss the dialog without failing
     */
    @Synchronized
    private fun dismissProgressDialog() {
        // @Synchronized locks on the activity, as showUpdateProgressDialog does, so showing and
        // dismissing cannot interleave. Any exception from dismiss is swallowed, and finally
        // clears the field.
        try {
            progressDialog?.let {
                if (it.isShowing) {
                    it.dismiss()
                }
            }
        } catch (e: Exception) {

        } finally {
            progressDialog = null
        }
    }

    /**
     * Show update dialog with no button, disable both back
     */
    @Synchronized
    private fun showUpdateProgressDialog () {

        // Replaces any earlier reference. The spinner is non-cancelable and indeterminate, so the
        // user cannot back out of it while questions migrate.
        progressDialog = ProgressDialog(this)
        progressDialog?.let { progress ->
            progress.setMessage("Đang cập nhật dữ liệu...")
            progress.setProgressStyle(ProgressDialog.STYLE_SPINNER)
            progress.setCancelable(false)
            progress.isIndeterminate = true
            progress.show()
        }
    }

    /**
     * Check the current saved version code and from newer version of app, check if its needs to upgrade to new batch of data
     */
    private fun upgradeQuestionsToFixWrongVietnamese () {
        // 235 is set in memory at once, so this process starts the fix only once; it is stored
        // only after the migration completes, so a launch after a failed or killed run retries it.
        if (235 > AppSettings.shared.appVersionCode) {
            AppSettings.shared.appVersionCode = 235
            showUpdateProgressDialog()
            // GlobalScope is not tied to this activity, so the work continues after the activity
            // is destroyed; it waits 5000 ms before touching the repository.
            GlobalScope.launch (Dispatchers.Default) {
                delay(5000)
                val repository = (ExamRepository.Companion as ExamRepository.Companion).get(applicationContext)
                repository.migrateQuestions(applicationContext)
                PreferenceManager.getDefaultSharedPreferences(applicationContext).edit().putInt("appVersionCode", 235).apply()
                withContext(Dispatchers.Main) {
                    // Dismissal switches to Main because the dialog is a UI object. If onDestroy
                    // already ran, progressDialog is null and this call does nothing.
                    dismissProgressDialog()
                }
            }
        }
    }
}
