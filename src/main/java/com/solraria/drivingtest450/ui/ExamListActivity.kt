/*
 * Shows a grid of exam results for the current license type, and lets the user open an exam or
 * clear all results. Each onResume runs getExamResults, which empties the adapter, reads results
 * from ExamRepository on the IO dispatcher and fills the grid on the main thread. Loads and resets
 * are launched on GlobalScope with the activity's job, so cancelling it in onDestroy stops any
 * that are still running; job is set in onCreate before either can start. The clear-all menu item
 * asks for confirmation, then resets the database and every item in the list.
 */
package com.solraria.drivingtest450.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.GridView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.ActionBar
import com.solraria.drivingtest450.AppSettings
import com.solraria.drivingtest450.R
import com.solraria.drivingtest450.ViewIds
import com.solraria.drivingtest450.base.BaseActivity
import com.solraria.drivingtest450.database.ExamRepository
import com.solraria.drivingtest450.model.ExamResult
import com.solraria.drivingtest450.model.ResultType
import com.solraria.drivingtest450.ui.quiz.QuizActivity
import com.solraria.drivingtest450.ui.quiz.QuizResultActivity
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ExamListActivity : BaseActivity()
{
   companion object
   {
      fun createIntent(context: Context): Intent
      {
         return Intent(context, ExamListActivity::class.java)
      }
   }

   /**
    * Wraps a list that this adapter and the activity share; getView recycles cells through a
    * holder kept in the view's tag, and resetResults changes the same ExamResult objects in place.
    */
   class ExamListAdapter(private val mContext: Context, private val layoutResId: Int, private val mExamResultList: MutableList<ExamResult>) :
      ArrayAdapter<ExamResult>(mContext, layoutResId, mExamResultList)
   {
      /**
       * Looks up the cell's views once, when the cell is inflated, so recycled cells skip
       * findViewById.
       */
      class ExamResultListItemView(view: View)
      {
         private val prefixView: TextView = view.findViewById(R.id.examNumberPrefixView)
         private val numberView: TextView = view.findViewById(R.id.exam_number_id)
         private val rightCountView: TextView = view.findViewById(R.id.exam_result_count_right)
         private val wrongCountView: TextView = view.findViewById(R.id.exam_result_count_wrong)
         private val resultLayout: LinearLayout = view.findViewById(R.id.exam_result_layout)
         private val rowLayout: LinearLayout = view.findViewById(R.id.exam_item_grid_view_row_layout)

         private fun bindDetails(result: ExamResult)
         {
            prefixView.setText(R.string.exam_number_text)
            numberView.visibility = View.VISIBLE
            numberView.text = "${result.examNumber}"
            numberView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 26.0f)
            // Finished exams show their counts and are colored pass or fail, where pass needs
            // rightAnswers at least the current license's passScore: with a passScore of 45, 45
            // passes and 44 fails. Other exams use the plain cell background.
            val bgResId =
               if(result.resultType == ResultType.Finished)
               {
                  wrongCountView.text = "${result.wrongCount}"
                  rightCountView.text = "${result.rightCount}"
                  resultLayout.visibility = View.VISIBLE
                  if(result.rightAnswers >= AppSettings.shared.licenseType.passScore)
                     R.drawable.exam_cell_background_pass
                  else
                     R.drawable.exam_cell_background_fail
               }
               else
               {
                  // Both branches set the result layout's visibility because a recycled cell may
                  // still show the previous exam's counts; INVISIBLE keeps the layout's space, so
                  // cells stay the same size.
                  resultLayout.visibility = View.INVISIBLE
                  R.drawable.exam_cell_background
               }
            rowLayout.setBackgroundResource(bgResId)
         }

         fun bind(examResult: ExamResult)
         {
            bindDetails(examResult)
         }
      }

      /**
       * Resets only the in-memory items and redraws the grid; clearAllExamResults resets the
       * database first, and this call makes the list match it.
       */
      fun resetResults()
      {
         for(result in mExamResultList)
         {
            result.reset()
         }
         notifyDataSetChanged()
      }

      override fun getView(position: Int, cachedGridItem: View?, parent: ViewGroup): View
      {
         val gridCellView: View
         val listItemHandler: ExamResultListItemView
         if(cachedGridItem != null)
         {
            gridCellView = cachedGridItem
            // A recycled cell always carries its holder, because the tag is set below when the
            // cell is first inflated.
            listItemHandler = cachedGridItem.tag as ExamResultListItemView
         }
         else
         {
            // The cast requires the adapter to be built with an Activity as its context, as
            // onCreate does.
            val inflater: LayoutInflater = (mContext as Activity).layoutInflater
            gridCellView = inflater.inflate(layoutResId, parent, false)
            listItemHandler = ExamResultListItemView(gridCellView)
            gridCellView.tag = listItemHandler
            // A clickable cell would take the touch itself, and the grid's item click listener
            // would not fire.
            gridCellView.isClickable = false
         }
         listItemHandler.bind(mExamResultList[position])
         return gridCellView
      }
   }

   private lateinit var job: Job
   private val mainContext: CoroutineDispatcher = Dispatchers.Main
   private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO

   private lateinit var mAdapter: ExamListAdapter

   private val itemClickListener = AdapterView.OnItemClickListener { parent, view, position, id ->
      val examResult: ExamResult = mAdapter.getItem(position)!!
      val intent =
         if(examResult.examNumber == 0)
         {
            QuizActivity.createIntent(parent.context, ExamResult.CREATOR.createDefault(), false, false, true, 0, null)
         }
         else if(examResult.resultType == ResultType.Finished)
         {
            QuizResultActivity.createIntent(this, examResult, false, null)
         }
         else
         {
            QuizActivity.createIntent(this, examResult, false, false, false, 0, null)
         }
      startActivity(intent)
   }

   private fun showClearAllConfirmDialog()
   {
      val dialogBuilder = createDialogBuilder()
         .setIcon(android.R.drawable.ic_dialog_alert)
         .setTitle(R.string.alert_title_exam_clear)
         .setMessage(R.string.alert_message_exam_clear)
         .setPositiveButton(R.string.alert_yes_exam_clear) { dialog, whichButton ->
            clearAllExamResults()
         }
         .setNegativeButton(R.string.alert_no_exam_clear, null)
      dialogBuilder.show()
   }

   /**
    * Runs on the main dispatcher under job. The spinner shows, the repository resets progress on
    * the IO thread, then the list is reset to match and the spinner hides. If job is cancelled
    * during the IO step, the UI steps after it are skipped.
    */
   private fun clearAllExamResults() = GlobalScope.launch(mainContext + job) {
      showProgressBar()
      // Run background task to reset the results in the database
      withContext(ioDispatcher){
         (ExamRepository.Companion as ExamRepository.Companion).get(applicationContext).resetProgress()
      }
      // Update UI
      mAdapter.resetResults()
      // Stop the loading spinner
      hideProgressBar()
   }

   private fun getExamResults() = GlobalScope.launch(mainContext + job) {
      // Clearing first leaves the grid empty while loading, and keeps repeated onResume calls from
      // adding the same results twice.
      mAdapter.clear()
      showProgressBar()
      // Run background task to read from database
      val examResults: ArrayList<ExamResult> = withContext(ioDispatcher){
         delay(50)
         (ExamRepository.Companion as ExamRepository.Companion).get(applicationContext).getExamResults(AppSettings.shared.licenseType.code)
      }
      // Update UI
      mAdapter.addAll(examResults)
      mAdapter.notifyDataSetChanged()
      // Stop the loading spinner
      hideProgressBar()
   }

   /**
    * The safe calls mean these do nothing, instead of throwing, when the progress bar is not in
    * the current layout.
    */
   private fun hideProgressBar()
   {
      findViewById<ProgressBar>(ViewIds.progressBarExamList)?.isIndeterminate = false
      findViewById<ProgressBar>(ViewIds.progressBarExamList)?.visibility = View.GONE
   }

   private fun showProgressBar()
   {
      findViewById<ProgressBar>(ViewIds.progressBarExamList)?.visibility = View.VISIBLE
      findViewById<ProgressBar>(ViewIds.progressBarExamList)?.isIndeterminate = true
   }

   override fun onBackPressed()
   {
      finish()
   }

   override fun onCreate(savedInstanceState: Bundle?)
   {
      super.onCreate(savedInstanceState)
      setContentView(R.layout.activity_exam_list)
      val actionBar: ActionBar? = supportActionBar
      // Throws if the theme provides no action bar. The up button reaches onOptionsItemSelected as
      // android.R.id.home.
      actionBar!!.setDisplayHomeAsUpEnabled(true)
      // job must exist before onResume calls getExamResults, which adds it to its coroutine
      // context.
      job = Job()

      // The adapter starts empty; getExamResults fills it on each resume.
      mAdapter = ExamListAdapter(this, R.layout.exam_gridview_cell, mutableListOf())
      // The spinner starts hidden and not animating; showProgressBar turns it on only while a load
      // or reset runs.
      findViewById<ProgressBar>(ViewIds.progressBarExamList).isIndeterminate = false
      findViewById<ProgressBar>(ViewIds.progressBarExamList).visibility = View.GONE
      findViewById<GridView>(ViewIds.examResultGridView).adapter = mAdapter
      findViewById<GridView>(ViewIds.examResultGridView).onItemClickListener = itemClickListener

      loadAdView(R.id.adView)
   }

   override fun onCreateOptionsMenu(menu: Menu): Boolean
   {
      // Inflate the menu; this adds items to the action bar if it is present.
      menuInflater.inflate(R.menu.exam_list, menu)
      return super.onCreateOptionsMenu(menu)
   }

   override fun onDestroy()
   {
      // Cancelling job cancels every coroutine launched with it, so no load or reset touches the
      // adapter after the activity is gone.
      job.cancel()
      super.onDestroy()
   }

   override fun onOptionsItemSelected(item: MenuItem): Boolean
   {
      return when(item.itemId)
      {
         android.R.id.home ->
         {
            finish()
            true
         }
         R.id.menu_action_clear_all ->
         {
            showClearAllConfirmDialog()
            true
         }
         else -> super.onOptionsItemSelected(item)
      }
   }

   override fun onResume()
   {
      super.onResume()
      // Reloading on every resume shows the results as they are stored when the user comes back
      // from a quiz or result screen opened here.
      getExamResults()
   }
}
