/*
 * Shows a grid of the six question types, built from gridItems through MenuMainAdapter, and
 * handles taps on its cells itself. A tap turns the cell's position into a question type number.
 * It then starts QuestionListActivity with that type and the cell's title, so the list screen
 * shows the type's name instead of its default title. Nothing is loaded or stored on this screen.
 */
package com.solraria.drivingtest450.ui.questions

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.GridView
import androidx.appcompat.widget.Toolbar
import com.joanzapata.iconify.fonts.FontAwesomeIcons
import com.solraria.drivingtest450.R
import com.solraria.drivingtest450.base.BaseActivity
import com.solraria.drivingtest450.ui.MainMenuItem
import com.solraria.drivingtest450.ui.MenuMainAdapter

/**
 * Grid of the question types; a cell opens the list of that type's questions.
 */
class QuestionTypeActivity : BaseActivity(), AdapterView.OnItemClickListener {

    companion object {
        /**
         * Cell i stands for question_type i + 1 of data/questions.csv, so the order must follow
         * the type numbers.
         */
        private val gridItems = arrayOf(
            MainMenuItem(R.string.question_type_1, FontAwesomeIcons.fa_gavel, R.drawable.home_cell_bg_tips),
            MainMenuItem(R.string.question_type_2, FontAwesomeIcons.fa_truck, R.drawable.home_cell_bg_signs),
            MainMenuItem(R.string.question_type_3, FontAwesomeIcons.fa_heart, R.drawable.home_cell_bg_signs),
            MainMenuItem(R.string.question_type_4, FontAwesomeIcons.fa_car, R.drawable.home_cell_bg_tips),
            MainMenuItem(R.string.question_type_5, FontAwesomeIcons.fa_exclamation_triangle, R.drawable.home_cell_bg_tips),
            MainMenuItem(R.string.question_type_6, FontAwesomeIcons.fa_road, R.drawable.home_cell_bg_signs)
        )

        fun createIntent(context: Context): Intent {
            return Intent(context, QuestionTypeActivity::class.java)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_question_type)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        // The same title QuestionListActivity falls back to when it gets no title and neither
        // flag.
        setTitle(R.string.home_review_title)

        val grid: GridView = findViewById(R.id.tips_type_grid_view)
        grid.adapter = MenuMainAdapter(this, gridItems)
        grid.onItemClickListener = this
    }

    override fun onItemClick(parent: AdapterView<*>, v: View, position: Int, id: Long) {
        // Position 0 becomes question type 1 and position 5 becomes type 6; wrong is false, so the
        // list is read by type and not from the wrong answers.
        val intent = QuestionListActivity.createIntent(this, false)
            .putExtra(QuestionListActivity.EXTRA_QUESTION_TYPE, position + 1)
            .putExtra(Intent.EXTRA_TITLE, getString(gridItems[position].titleId))
        startActivity(intent)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
