/*
 * Lays dates out in a horizontal RecyclerView, sizing each item to a seventh of the width given to
 * setViewSize, and keeps the selection as a set of positions. The view manager supplies each
 * item's layout and binds it, the selection manager can veto a tap, and the changes observer hears
 * selections, deselections by tap and month changes. The setters and setDates come before
 * initialize, which installs the layout manager, the adapter and the scroll listener reporting the
 * month of the first visible date; the adapter needs viewManager to be set.
 */
package com.mivitra.lib.ui.single_row_calendar.calendar

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import unnamed.CalendarChangesObserver
import unnamed.CalendarItemHolder
import unnamed.CalendarSelectionManager
import unnamed.CalendarViewManager
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * One horizontal row of dates, DAYS_PER_VIEW of them across the view. Tapping a selectable date
 * selects it alone (tapping it again deselects it); the observer hears selections, and the month of
 * the first date shown as the row scrolls.
 */
class SingleRowCalendar(context: Context, attrs: AttributeSet?) : RecyclerView(context, attrs) {

    /**
     * Zero leaves item widths as the layout inflated them.
     */
    private var viewSize = 0
    private var viewManager: CalendarViewManager? = null
    private var changesObserver: CalendarChangesObserver? = null
    private var selectionManager: CalendarSelectionManager? = null
    private val dates = ArrayList<Date>()
    /**
     * Holds positions, not dates, so setDates clears it; a tap leaves at most one, but select can
     * add more.
     */
    private val selected = HashSet<Int>()
    /**
     * Start at -1 so the first showMonthOf always reports; after that only a change of month or
     * year does.
     */
    private var shownMonth = -1
    private var shownYear = -1

    /** The width the row of dates fills. */
    fun setViewSize(size: Int) {
        viewSize = size
    }

    fun setCalendarViewManager(manager: CalendarViewManager) {
        viewManager = manager
    }

    fun setCalendarChangesObserver(observer: CalendarChangesObserver) {
        changesObserver = observer
    }

    fun setCalendarSelectionManager(manager: CalendarSelectionManager) {
        selectionManager = manager
    }

    fun setDates(dates: List<Date>) {
        this.dates.clear()
        this.dates.addAll(dates)
        selected.clear()
        // Before initialize the adapter is null and this only stores the dates.
        adapter?.notifyDataSetChanged()
    }

    /** Shows the dates; call after the managers and dates are set. */
    fun initialize() {
        layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        adapter = DateAdapter()
        addOnScrollListener(object : OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                val first = (layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
                // findFirstVisibleItemPosition gives NO_POSITION (-1) when nothing is shown, which
                // the indices check filters out.
                if (first in dates.indices) showMonthOf(dates[first])
            }
        })
        // Reports the first date's month straight away rather than waiting for the scroll
        // listener.
        if (dates.isNotEmpty()) showMonthOf(dates[0])
        changesObserver?.onCalendarChanged()
    }

    /** Selects the date at position; notify tells the observer. */
    fun select(position: Int, notify: Boolean) {
        if (position !in dates.indices) return
        selected.add(position)
        adapter?.notifyItemChanged(position)
        // With notify false the host can preselect a date without hearing it back.
        if (notify) changesObserver?.onDateChanged(true, position, dates[position])
    }

    fun deselect(position: Int) {
        // Makes no observer call; the tap path reports the deselection itself.
        if (selected.remove(position)) adapter?.notifyItemChanged(position)
    }

    private fun onDateClicked(position: Int) {
        val date = dates[position]
        // A null selection manager lets every date through, since only an explicit false blocks.
        if (selectionManager?.isDateSelectable(position, date) == false) return
        if (position in selected) {
            deselect(position)
            changesObserver?.onDateChanged(false, position, date)
        } else {
            // Copied first because deselect removes from the set being iterated.
            selected.toList().forEach { deselect(it) }
            select(position, true)
        }
    }

    private fun showMonthOf(date: Date) {
        val calendar = Calendar.getInstance().apply { time = date }
        val month = calendar.get(Calendar.MONTH)
        val year = calendar.get(Calendar.YEAR)
        // Scrolling within one month reports nothing; only the first date in a new month or year
        // does.
        if (month == shownMonth && year == shownYear) return
        shownMonth = month
        shownYear = year
        // The observer gets the week of year, the two-digit month, the full month name in the
        // default locale, the year and the date itself.
        changesObserver?.onMonthChanged(
            calendar.get(Calendar.WEEK_OF_YEAR).toString(),
            SimpleDateFormat("MM", Locale.getDefault()).format(date),
            SimpleDateFormat("MMMM", Locale.getDefault()).format(date),
            year.toString(),
            date
        )
        // month here is Calendar's zero-based value, unlike the MM string above.
        changesObserver?.onPageChanged(month, year)
    }

    private inner class DateAdapter : Adapter<CalendarItemHolder>() {
        override fun getItemCount() = dates.size

        // The layout depends on the selection, so it is the view type.
        override fun getItemViewType(position: Int) =
            viewManager!!.getItemLayoutId(position, dates[position], position in selected)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CalendarItemHolder {
            // viewType is the layout resource id returned by getItemViewType, so it inflates
            // directly.
            val view = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
            // Integer division: a 1000px view gives items 142px wide.
            if (viewSize > 0) view.layoutParams.width = viewSize / DAYS_PER_VIEW
            return CalendarItemHolder(view)
        }

        override fun onBindViewHolder(holder: CalendarItemHolder, position: Int) {
            viewManager!!.bindView(holder, dates[position], position, position in selected)
            holder.itemView.setOnClickListener {
                // Reads the position at click time, since the holder may have moved since binding;
                // NO_POSITION while a change is pending is ignored.
                val current = holder.bindingAdapterPosition
                if (current != NO_POSITION) onDateClicked(current)
            }
        }
    }

    companion object {
        private const val DAYS_PER_VIEW = 7
    }
}
