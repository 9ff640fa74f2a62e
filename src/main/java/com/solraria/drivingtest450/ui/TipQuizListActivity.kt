/*
 * Shows the bundled tips page from the app's assets in a WebView, under a toolbar with an Up
 * button and an ad view; the companion builds the intent that starts it.
 */
package com.solraria.drivingtest450.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.webkit.WebView
import androidx.appcompat.widget.Toolbar
import com.solraria.drivingtest450.R
import com.solraria.drivingtest450.base.BaseActivity

class TipQuizListActivity : BaseActivity() {

    private var webView: WebView? = null

    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }

    companion object IntentFactory {
        /**
         * Carries no extras, so every launch shows the same page.
         */
        fun createIntent(context: Context): Intent {
            val intent = Intent(context, TipQuizListActivity::class.java)
            return intent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tip_quiz_list)

        // Find and set up the toolbar.
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)

        // Show the Up button in the action bar.
        val actionBar = supportActionBar
                actionBar!!.setDisplayHomeAsUpEnabled(true)

        loadAdView(R.id.adView)
        setTitle(R.string.title_tip_quiz_fragment)

        webView = findViewById(R.id.content_web_view)
        // The page loads from the local asset path, so opening it needs no network request.
        webView!!.loadUrl("file:///android_asset/data/tips.html")
    }

    override fun onDestroy() {
        super.onDestroy()
        // Destroys the WebView after the activity's own teardown. It relies on onCreate having
        // assigned webView.
        webView!!.destroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        return when (id) {
            android.R.id.home -> {
                finish()
                true
            }
            R.id.action_search -> {
                // The search item hands off to the platform's search request.
                onSearchRequested()
                true
            }
            else -> super.onOptionsItemSelected(item)

        }
    }
}
