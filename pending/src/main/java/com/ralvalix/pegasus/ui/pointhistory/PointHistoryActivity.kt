package com.ralvalix.pegasus.ui.pointhistory

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.gojo.customer.R
import com.ralvalix.pegasus.AppActivity2
import unnamed.PointHistoryAdapter
import unnamed.PointViewModel

/** The points the user earned and spent, newest first. */
class PointHistoryActivity : AppActivity2<PointViewModel>() {

    override val layoutRes: Int
        get() = R.layout.point_history_act

    override fun getViewModelClass(): Class<PointViewModel> = PointViewModel::class.java

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val adapter = PointHistoryAdapter()
        val list = findViewById<RecyclerView>(R.id.rvPointHistory)
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = adapter
        viewModel!!.getPointHistory().observe(this) {
            adapter.clearItems()
            adapter.addItems(it)
        }
    }
}
