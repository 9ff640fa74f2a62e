/*
 * Supplies grid cells for an array of MainMenuItem, each drawn as a single TextView showing the
 * item's title, an icon above the text and the item's own background. Cells are reused through a
 * ViewHolder kept in the view's tag, so a layout is inflated only when no convertView is passed
 * in. The icon pixel size is read once from a dimension resource when the adapter is built and
 * applied to every icon.
 */
package com.solraria.drivingtest450.ui

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.joanzapata.iconify.IconDrawable
import com.solraria.drivingtest450.R

class MenuMainAdapter(private val mContext: Context, private val values: Array<MainMenuItem>) : BaseAdapter() {
    /**
     * The starting value 36 is always replaced in init by the dimension resource.
     */
    private var iconSize = 36

    init {
        iconSize = mContext.resources.getDimensionPixelSize(R.dimen.main_grid_cell_icon_size)
    }

    override fun getCount(): Int {
        return values.size
    }

    override fun getItem(position: Int): Any? {
        return null
    }

    override fun getItemId(position: Int): Long {
        return 0
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val view: View
        val holder: ViewHolder
        if (convertView == null) {
            // The context must be an Activity for this cast to succeed.
            view = (mContext as Activity).layoutInflater.inflate(R.layout.main_grid_cell, parent, false)
            holder = ViewHolder()
            // The root of the cell layout must itself be a TextView, or this cast throws.
            holder.textView = view as TextView
            view.tag = holder
        } else {
            view = convertView
            holder = convertView.tag as ViewHolder
        }
        val textView = holder.textView!!
        textView.setText(values[position].titleId)
        // The icon goes in the top slot and the other three slots are cleared.
        textView.setCompoundDrawablesWithIntrinsicBounds(null, IconDrawable(mContext, values[position].iconValue)
                .colorRes(R.color.white_color).sizePx(iconSize), null, null)
        textView.setBackgroundDrawable(mContext.resources.getDrawable(values[position].backgroundId))
        return view
    }

    class ViewHolder {
        var textView: TextView? = null
    }
}
