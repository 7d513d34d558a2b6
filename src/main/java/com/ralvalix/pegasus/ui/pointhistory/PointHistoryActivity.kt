/*
 * Lists the user's point history: onCreate wires a RecyclerView to PointHistoryAdapter, then loads
 * one page from the view model's repository in the lifecycle scope and puts it into the adapter.
 */
package com.ralvalix.pegasus.ui.pointhistory

import android.os.Bundle
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.gojo.customer.R
import com.ralvalix.pegasus.AppActivity2
import unnamed.PointHistoryAdapter
import unnamed.PointViewModel
import unnamed.launchTask

/** The points the user earned and spent (/api/points/history, first page, every kind). */
class PointHistoryActivity : AppActivity2<PointViewModel>() {

    companion object {
        /**
         * Only this many entries are asked for, and no further pages are loaded.
         */
        private const val PAGE_SIZE = 50
    }

    override val layoutRes: Int
        get() = R.layout.point_history_act

    override fun getViewModelClass(): Class<PointViewModel> = PointViewModel::class.java

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val adapter = PointHistoryAdapter()
        val list = findViewById<RecyclerView>(R.id.rvPointHistory)
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = adapter
        val repository = viewModel!!.repository
        // Asks for page 0 of PAGE_SIZE rows; on success the adapter is cleared before it.res is
        // added, so a repeated result replaces the rows instead of doubling them.
        lifecycleScope.launchTask({ repository.getPointHistory(0, PAGE_SIZE, "") }, {
            adapter.clearItems()
            adapter.addItems(it.res)
        })
    }
}
