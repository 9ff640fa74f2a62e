package com.solraria.drivingtest450.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.ProgressBar
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.solraria.drivingtest450.R
import com.solraria.drivingtest450.ViewIds
import com.solraria.drivingtest450.base.BaseActivity
import com.solraria.drivingtest450.database.TrafficSignReader
import com.solraria.drivingtest450.model.TrafficSign
import com.solraria.drivingtest450.views.recyclerview.HighlightDecoration
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Lists traffic signs loaded off the main thread. The lateinit fields are assigned only after
 * loading finishes, so nothing may read them earlier.
 */
class TrafficSignActivity : BaseActivity() {
    private lateinit var viewManager: RecyclerView.LayoutManager
    private lateinit var viewAdapter: TrafficSignAdapter
    private lateinit var recyclerView: RecyclerView
    private lateinit var trafficSignItems: List<TrafficSign>
    private val job = Job()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_traffic_signs)
        val toolbar = findViewById<Toolbar>(ViewIds.toolbar)
        setSupportActionBar(toolbar)

        // Show the up button in the action bar.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        title = resources.getString(R.string.title_traffic_signs_activity)
        val progressBar = findViewById<ProgressBar>(ViewIds.progressBar)
        // Shown before the load starts and hidden on the main thread once the list is attached.
        // The safe call tolerates a layout without this view.
        progressBar?.visibility = View.VISIBLE
        // The reader runs on the IO dispatcher. All view work is moved back to Main inside
        // withContext, because views may only be touched on the main thread. Runs under job, so
        // onDestroy cancels it.
        GlobalScope.launch(Dispatchers.IO + job) {
            // Loading starts at least 50 ms after launch, while the progress bar is already set
            // visible.
            delay(50L)
            trafficSignItems = TrafficSignReader.instance.loadTrafficSigns(applicationContext)
            withContext(Dispatchers.Main) {
                viewManager = LinearLayoutManager(this@TrafficSignActivity)
                // Built once from the full list. HighlightDecoration below receives this same
                // adapter instance.
                viewAdapter = TrafficSignAdapter(trafficSignItems)
                recyclerView = findViewById<RecyclerView>(R.id.trafficSignRecyclerView).apply {
                    // use this setting to improve performance if you know that changes
                    // in content do not change the layout size of the RecyclerView
                    setHasFixedSize(true)

                    // use a linear layout manager
                    layoutManager = viewManager

                    // specify an viewAdapter
                    adapter = viewAdapter

                    itemAnimator = DefaultItemAnimator()

                    addItemDecoration(
                        DividerItemDecoration(
                            context,
                            DividerItemDecoration.VERTICAL
                        )
                    )
                    // Added after the divider, so it is drawn after it, since decorations draw in
                    // the order added.
                    addItemDecoration(HighlightDecoration(viewAdapter))
                }
                findViewById<ProgressBar>(ViewIds.progressBar)?.visibility = View.GONE
            }
        }
        // Runs right away, without waiting for the sign list to load.
        buildAdRequest()
    }

    override fun onDestroy() {
        job.cancel()
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                // The up button only finishes this activity, returning to whatever started it.
                finish()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    companion object {
        fun createIntent(context: Context): Intent {
            return Intent(context, TrafficSignActivity::class.java)
        }
    }
}
