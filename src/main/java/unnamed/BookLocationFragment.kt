/*
 * Shows the location entries of one book inside a bottom sheet pinned open. The book is looked up
 * through the view model by the id in the host activity's intent.
 */
package unnamed

import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.LinearLayoutCompat
import com.gojo.customer.R
import com.google.android.material.bottomsheet.BottomSheetBehavior
import unnamed.MyBookDetailViewModel as BookViewModel

class BookLocationFragment :BaseFragment<BookViewModel>() {
    private var bookId : String? = null
    override fun getLayoutId(): Int = R.layout.book_location_frag

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setHasOptionsMenu(true)
        bookId = activity?.intent?.getStringExtra("bookId")
        // findBook is called even when the intent has no bookId extra. A null result finishes the
        // activity and returns early, so nothing below runs and the sheet is never bound.
        val book = viewModel!!.findBook(bookId) ?:run {
            activity?.finish()
            return
        }
        book.listLocationItems(true).bindItems(requireView().findViewById(ViewIds.ll_location), true, 1, true)

        // The location sheet stays fully expanded and cannot be dragged
        val behavior = BottomSheetBehavior.from(requireView().findViewById<LinearLayoutCompat>(ViewIds.ll_location))
        behavior.isDraggable =false
        behavior.state = BottomSheetBehavior.STATE_EXPANDED
    }

}
