/*
 * Shows a two-cell grid menu for tips and the driving test, and starts the matching screen when a
 * cell is tapped. Click positions map to screens through TIPS_INDEX and DRIVING_TEST_INDEX, so the
 * order of gridItems must match those constants.
 */
package com.solraria.drivingtest450.ui

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.GridView
import com.joanzapata.iconify.fonts.FontAwesomeIcons
import com.solraria.drivingtest450.R
import com.solraria.drivingtest450.base.BaseActivity

class TipTypesActivity : BaseActivity(), AdapterView.OnItemClickListener {
    companion object {
        private val TIPS_INDEX = 0
        private val DRIVING_TEST_INDEX = 1

        /**
         * An item's array index is its click position: 0 opens tips and 1 opens the driving test.
         * An entry added without a matching constant does nothing on click.
         */
        private val gridItems = arrayOf(
                MainMenuItem(R.string.home_tips_title, FontAwesomeIcons.fa_lightbulb_o, R.drawable.home_cell_bg_tips),
                MainMenuItem(R.string.home_driving_test, FontAwesomeIcons.fa_car, R.drawable.home_cell_bg_signs)
        )
    }

    override fun onBackPressed() {
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tip_types)

        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        // The launcher icon replaces the default Up arrow.
        supportActionBar!!.setHomeAsUpIndicator(R.drawable.ic_launcher)

        val gridTipsMain: GridView = findViewById(R.id.tips_type_grid_view)
        gridTipsMain.adapter = MenuMainAdapter(this, gridItems)
        gridTipsMain.onItemClickListener = this

        loadAdView(R.id.adView)
    }

    /**
     * Any position other than the two indices returns without starting an activity.
     */
    override fun onItemClick(parent: AdapterView<*>, v: View, position: Int, id: Long) {

        val intent = when (position) {
            TIPS_INDEX -> {
                TipQuizListActivity.createIntent(this@TipTypesActivity)
            }
            DRIVING_TEST_INDEX -> {
                DrivingTestInDiagramActivity.LAUNCHER.createIntent(this@TipTypesActivity)
            }
            else -> {
                return
            }
        }
        startActivity(intent)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        return when (id) {
            // Up finishes this screen instead of navigating to a declared parent.
            android.R.id.home -> {
                finish()
                true
            }
            else -> super.onOptionsItemSelected(item)

        }
    }
}
