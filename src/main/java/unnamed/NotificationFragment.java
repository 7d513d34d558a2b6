/*
 * Shows an inbox of notifications in a paged, searchable list where items can be opened,
 * multi-selected by long press and deleted. The view model publishes lists through live data that
 * showNotifications either appends, while the loading flag set by a user drag is on, or uses to
 * replace the whole list. A busy flag from the same view model ends selection and refreshes the
 * empty view. Paging state in offset, pageSize and loading is shared by the scroll listener, the
 * reload paths and saved state. Views are fetched through a per-id cache that is emptied when the
 * view is destroyed.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Filter;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.gojo.customer.R;
import com.google.gson.Gson;
import com.ralvalix.pegasus.ui.home.tab_inbox.inbox_detail.InboxDetailActivity;
import com.mivitra.lib.ui.CustomLayoutManager;
import com.mivitra.lib.ui.TextView;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import androidx.core.text.HtmlCompat;
import androidx.lifecycle.Observer;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class NotificationFragment extends BaseFragment<HomeViewModel> implements RecyclerItemTouchListener.OnItemClickListener{
   /**
    * Start index of the most recently requested page: 0 at first, grows by pageSize for each
    * scrolled page, and goes back to 0 on every reload.
    */
   public int offset;
   /**
    * Items asked for per page by the initial load and by scrolling; the reload paths pass a
    * literal 20 instead, so the two agree only while this stays 20.
    */
   public int pageSize = 20;
   /**
    * JSON copy of the list written on save and read back in onViewCreated; if the adapter is null
    * at save time, the previous value is saved again.
    */
   public String savedJson;
   /**
    * Turned on when the user starts dragging the list; while on, the next delivered list is
    * appended instead of replacing the current one, and it is turned off after that append or by a
    * reload.
    */
   public boolean loading;
   public boolean refreshing;
   /**
    * Last item opened in the detail screen by a normal tap.
    */
   public InboxItem selectedItem;
   /**
    * Delete action from the options menu, null until onCreateOptionsMenu runs, so every use checks
    * for null; it is shown only while items are selected.
    */
   public MenuItem deleteMenuItem;
   /**
    * Created in setupRecyclerView; before that it is null, and most methods then skip their list
    * work.
    */
   public NotificationAdapter adapter;
   public final int layoutId;
   /**
    * Views found by id, filled lazily by findViewCached and emptied in onDestroyView.
    */
   public Map<Integer, View> $$_hilt_synthesized_sapientia_viewCacheById;

   static {
      new Companion((DefaultConstructorMarker)null);
   }

   @Inject
   public NotificationFragment() {
      this.layoutId = R.layout.notification_frag;
      this.$$_hilt_synthesized_sapientia_viewCacheById = (Map)(new LinkedHashMap());
   }

   /**
    * Gives false when there is no view model; otherwise the view model's refreshIfReady result is
    * the answer.
    */
   public boolean hasNextPage() {
      HomeViewModel viewModel = (HomeViewModel)this.getViewModel();
      return viewModel == null?false:viewModel.refreshIfReady();
   }

   @Override
   public int getLayoutId() {
      return this.layoutId;
   }

   /**
    * Position -1 is RecyclerView.NO_POSITION and is ignored. In selection mode a tap toggles the
    * item; otherwise the item is stored in selectedItem and its detail screen is started.
    */
   @Override
   public void onItemClick(View view, int position) {
      Intrinsics.checkNotNullParameter(view, "view");
      if(position != -1) {
         NotificationAdapter currentAdapter = this.adapter;
         if(currentAdapter != null && currentAdapter.isSelectionMode()) {
            this.toggleSelection(position);
         } else {
            // This branch is also taken when the adapter is null, and the check below then throws.
            NotificationAdapter clickedAdapter = this.adapter;
            Intrinsics.checkNotNull(clickedAdapter);
            InboxItem item = this.selectedItem = clickedAdapter.getItem(position);
            this.startActivity(InboxDetailActivity.Companion.newIntent(this.requireActivity(), item));
         }
      }
   }

   /**
    * Collects the id of every selected item, marks each one read in the adapter and asks the view
    * model to delete them all in one call, then hides the delete action. Deleting any unread item
    * clears the view model's unread flag without looking at the items that remain. Throws if the
    * adapter or view model is null, or if a selected item has no id.
    */
   public final void deleteSelected() {
      ArrayList<String> ids = new ArrayList<>();
      NotificationAdapter currentAdapter = this.adapter;
      Intrinsics.checkNotNull(currentAdapter);
      Iterator<InboxItem> iterator = currentAdapter.getSelectedItems().iterator();

      while(iterator.hasNext()) {
         InboxItem item = iterator.next();
         if(!item.isRead()) {
            HomeViewModel unreadViewModel = (HomeViewModel)this.getViewModel();
            Intrinsics.checkNotNull(unreadViewModel);
            unreadViewModel.setHasUnread(false);
         }

         NotificationAdapter itemAdapter = this.adapter;
         if(itemAdapter != null) {
            itemAdapter.markRead(item);
         }

         String id = item.get_id();
         Intrinsics.checkNotNull(id);
         ids.add(id);
      }

      NotificationAdapter listAdapter = this.adapter;
      if(listAdapter != null) {
         // Redraws before the delete request so the read marks show at once.
         listAdapter.notifyDataSetChanged();
      }

      HomeViewModel viewModel = (HomeViewModel)this.getViewModel();
      if(viewModel != null) {
         viewModel.deleteNotifications(ids, null);
      }

      MenuItem menuItem = this.deleteMenuItem;
      if(menuItem != null) {
         menuItem.setVisible(false);
      }

   }

   /**
    * Receives each list the view model publishes; the refresh spinner is stopped first, even for a
    * null list, which is otherwise ignored.
    */
   public final void showNotifications(ArrayList<InboxItem> items) {
      ((SwipeRefreshLayout)this.findViewCached(ViewIds.swipeRefreshNotification)).setRefreshing(false);
      if(items == null) {
         return;
      } else {
         // Tell listeners whether any of the loaded notifications is still unread
         InboxItem firstUnread = null;
         Iterator<InboxItem> iterator = items.iterator();
         while(iterator.hasNext()) {
            InboxItem candidate = iterator.next();
            if(!candidate.isRead()) {
               firstUnread = candidate;
               break;
            }
         }
         this.getBus().post(new UnreadStateEvent(firstUnread != null));

         // With no adapter the unread event has already been posted, but the list itself is
         // dropped.
         NotificationAdapter currentAdapter = this.adapter;
         if(currentAdapter != null) {
            // A drag-started load appends and clears loading; any other delivery replaces the list
            // and shows or hides the empty view by emptiness. Example: with 20 items shown, a
            // 20-item page gives 40 items when loading is on and 20 when it is off.
            if(this.loading) {
               currentAdapter.addItems(items);
               this.loading = false;
            } else {
               if(items.isEmpty()) {
                  this.showEmptyState();
               } else {
                  View emptyView = this.findViewCached(ViewIds.viewEmpty);
                  Intrinsics.checkNotNullExpressionValue(emptyView, "viewEmpty");
                  AppUtilsKt.hideView(emptyView);
               }

               currentAdapter.setItems(items);
            }

            currentAdapter.notifyDataSetChanged();
         }
      }
   }

   /**
    * Wires pull-to-refresh to reloadNotifications, live filtering as the search text changes, and
    * the clear button. Needs the inflated view, because findViewCached returns null before the
    * view exists.
    */
   public final void setupSearch() {
      ((SwipeRefreshLayout)this.findViewCached(ViewIds.swipeRefreshNotification)).setOnRefreshListener(() -> reloadNotifications(this));

      AppCompatEditText searchField = (AppCompatEditText)this.findViewCached(ViewIds.edtSearch);
      Intrinsics.checkNotNullExpressionValue(searchField, "edtSearch");
      AppUtilsKt.addAfterTextChangedListener(searchField, (Function1) text -> {
         String query = (String) text;
         Intrinsics.checkNotNullParameter(query, "it");
         ((ImageView)this.findViewCached(ViewIds.imgClear)).setVisibility(query.length() > 0 ? 0 : 8);
         NotificationAdapter currentAdapter = this.adapter;
         if(currentAdapter != null) {
            Filter filter = currentAdapter.getFilter();
            if(filter != null) {
               // Filtering runs asynchronously, and its completion callback ignores the resulting
               // count.
               filter.filter(query, count -> { });
            }
         }
         return Unit.INSTANCE;
      });
      ImageView clearButton = (ImageView)this.findViewCached(ViewIds.imgClear);
      Intrinsics.checkNotNullExpressionValue(clearButton, "imgClear");
      AppUtilsKt.setClickLogger(clearButton, (Function1) clicked -> {
         Intrinsics.checkNotNullParameter(clicked, "it");
         ((AppCompatEditText)this.findViewCached(ViewIds.edtSearch)).setText(null);
         return Unit.INSTANCE;
      });
   }

   /**
    * Builds the adapter from the view model's pending-payment flag and attaches it with a layout
    * manager, a touch listener that has this fragment as its click listener, and a paging scroll
    * listener. Throws if the view model is null.
    */
   public final void setupRecyclerView() {
      Context context = this.requireContext();
      Intrinsics.checkNotNullExpressionValue(context, "requireContext()");
      final CustomLayoutManager layoutManager = new CustomLayoutManager(context);
      HomeViewModel viewModel = (HomeViewModel)this.getViewModel();
      Intrinsics.checkNotNull(viewModel);
      boolean hasPending = viewModel.hasPendingPayment();
      this.adapter = new NotificationAdapter(hasPending);
      RecyclerView rv = (RecyclerView)this.findViewCached(ViewIds.rvNotifications);
      rv.setAdapter(this.adapter);
      rv.setLayoutManager(layoutManager);
      Context rvContext = rv.getContext();
      Intrinsics.checkNotNullExpressionValue(rvContext, "context");
      Intrinsics.checkNotNullExpressionValue(rv, "this");
      rv.addOnItemTouchListener((RecyclerView.OnItemTouchListener)(new RecyclerItemTouchListener(rvContext, (RecyclerItemTouchListener.OnItemClickListener)this, rv)));
      // Loads the next page once the list is scrolled to its end
      rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
         @Override
         public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            Intrinsics.checkNotNullParameter(recyclerView, "recyclerView");
            super.onScrolled(recyclerView, dx, dy);
            int visibleItemCount = layoutManager.getChildCount();
            int totalItemCount = layoutManager.getItemCount();
            int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
           // A page is requested only while a drag has set loading, the last item is in view and
           // the adapter holds exactly offset + pageSize items. Example: offset 0, 20 items, first
           // visible 12 and 8 visible gives 12 + 8 = 20, so offset becomes 20 and items 20 to 39
           // are requested. If that page brings 15 items, the count is 35 rather than 40, so no
           // further page is requested.
           if (NotificationFragment.this.loading && totalItemCount == visibleItemCount + firstVisibleItem && NotificationFragment.this.adapter!=null && NotificationFragment.this.adapter.getItemCount() == NotificationFragment.this.offset + NotificationFragment.this.pageSize) {
              NotificationFragment.this.offset += NotificationFragment.this.pageSize;
              HomeViewModel pageViewModel = (HomeViewModel)NotificationFragment.this.getViewModel();
              if (pageViewModel != null) {
                 pageViewModel.loadNotifications(NotificationFragment.this.offset, NotificationFragment.this.pageSize, true);
              }
           }

         }

         @Override
         public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            Intrinsics.checkNotNullParameter(recyclerView, "recyclerView");
            super.onScrollStateChanged(recyclerView, newState);
            // 1 is RecyclerView.SCROLL_STATE_DRAGGING, so only a user drag sets loading.
            if(newState == 1) {
              NotificationFragment.this.loading = true;
            }

         }
      });
   }

   /**
    * Flips the item's checked state and shows the delete action while at least one item is
    * checked. When none is left it ends selection mode, so the next tap opens an item again.
    */
   public final void toggleSelection(int position) {
      NotificationAdapter currentAdapter = this.adapter;
      if(currentAdapter != null) {
         InboxItem item = currentAdapter.getItem(position);
         item.setChecked(item.isChecked() ^ true);
         List<InboxItem> selectedItems = currentAdapter.getSelectedItems();
         MenuItem menuItem = this.deleteMenuItem;
         if(menuItem != null) {
            menuItem.setVisible(selectedItems.isEmpty() ^ true);
         }

         if(selectedItems.isEmpty()) {
            currentAdapter.setSelectionMode(false);
         }

         currentAdapter.notifyDataSetChanged();
      }

   }

   /**
    * Shows the empty view with the inbox image and a message read from a string resource as HTML.
    */
   public final void showEmptyState() {
      View emptyView = this.findViewCached(ViewIds.viewEmpty);
      Intrinsics.checkNotNullExpressionValue(emptyView, "viewEmpty");
      AppUtilsKt.showView(emptyView);
      com.mivitra.lib.ui.ImageView imageView = (com.mivitra.lib.ui.ImageView)this.findViewCached(ViewIds.imvEmpty);
      imageView.setBackgroundResource(R.drawable.bg_empty_inbox);
      TextView tvNoTransaction = (TextView)this.findViewCached(ViewIds.tvNoTransaction);
      String msg = getString(R.string.text_empty_inbox);
      tvNoTransaction.setText(HtmlCompat.fromHtml(msg, 0));
   }

   /**
    * Ends selection mode and hides the delete action. The empty view is shown only when an adapter
    * exists and holds zero items; with no adapter it is hidden.
    */
   public final void updateEmptyState() {
      NotificationAdapter currentAdapter = this.adapter;
      if(currentAdapter != null) {
         currentAdapter.setSelectionMode(false);
      }

      currentAdapter = this.adapter;
      boolean isEmpty = true;
      if(currentAdapter == null || currentAdapter.getItemCount() != 0) {
         isEmpty = false;
      }

      if(isEmpty) {
         this.showEmptyState();
      } else {
         View emptyView = this.findViewCached(ViewIds.viewEmpty);
         Intrinsics.checkNotNullExpressionValue(emptyView, "viewEmpty");
         AppUtilsKt.hideView(emptyView);
      }

      MenuItem menuItem = this.deleteMenuItem;
      if(menuItem != null) {
         menuItem.setVisible(false);
      }

      currentAdapter = this.adapter;
      if(currentAdapter != null) {
         currentAdapter.notifyDataSetChanged();
      }

   }

    /**
     * Pull-to-refresh handler that returns paging to the first page. Clearing loading makes the
     * result replace the list instead of being appended, and the delete action is hidden. It then
     * asks for 20 items from offset 0.
     */
    public static final void reloadNotifications(NotificationFragment it) {
       Intrinsics.checkNotNullParameter(it, "this$0");
       it.refreshing = false;
       it.offset = 0;
       it.loading = false;
       MenuItem menuItem = it.deleteMenuItem;
       if (menuItem != null) {
          menuItem.setVisible(false);
       }

       SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout) it.findViewCached(ViewIds.swipeRefreshNotification);

       HomeViewModel viewModel;
       refreshLayout.setColorSchemeResources(com.gojo.customer.R.color.colorPrimary);


      viewModel = (HomeViewModel) it.getViewModel();
      if (viewModel != null) {
         viewModel.loadNotifications(0, 20, false);
      }

   }

    /**
     * Bus handler that puts the pushed items at the top of the list and hides the empty view, even
     * when the event carries no items.
     */
    @Subscribe
   public final void onNotificationEvent(InboxEvent event) {
        Intrinsics.checkNotNullParameter(event, "event");
        if (adapter != null) {
            adapter.insertItems(0, event.getItems());
        }

        NotificationAdapter adapter1 = adapter;
        if (adapter1 != null) {
            adapter1.notifyDataSetChanged();
        }

        View viewEmpty = findViewCached(ViewIds.viewEmpty);
        Intrinsics.checkNotNullExpressionValue(viewEmpty, "viewEmpty");
        AppUtilsKt.hideView(viewEmpty);
   }

   /**
    * Any model update resets paging and reloads the first page.
    */
   @Subscribe
   public final void onModelUpdated(ModelUpdatedEvent model) {
      Intrinsics.checkNotNullParameter(model, "model");
      this.offset = 0;
      this.loading = false;
      HomeViewModel viewModel = (HomeViewModel)this.getViewModel();
      if(viewModel != null) {
         // Unlike the first load in onViewCreated, this passes a literal 20 and false as the last
         // argument.
         viewModel.loadNotifications(0, 20, false);
      }

   }

   /**
    * Observer for the view model's busy flag: true runs updateEmptyState, false does nothing, and
    * null throws.
    */
   public static final void handleRefreshState(NotificationFragment fragment, Boolean busy) {
      Intrinsics.checkNotNullParameter(fragment, "this$0");
      Intrinsics.checkNotNull(busy);
      if(busy) {
         fragment.updateEmptyState();
      }

   }

   /**
    * Observer for the notification list that forwards every emitted value, including null, to
    * showNotifications.
    */
   public static final void updateList(NotificationFragment fragment, ArrayList<InboxItem> items) {
      Intrinsics.checkNotNullParameter(fragment, "this$0");
      fragment.showNotifications(items);
   }

   /**
    * setupRecyclerView runs before restoring state, because restoring writes into the adapter it
    * creates.
    */
   @Override
   public void onViewCreated(View view, Bundle savedInstanceState) {
      Intrinsics.checkNotNullParameter(view, "view");
      super.onViewCreated(view, savedInstanceState);
      this.setHasOptionsMenu(true);
      this.setupSearch();
      this.setupRecyclerView();
      HomeViewModel viewModel = (HomeViewModel)this.getViewModel();
      Intrinsics.checkNotNull(viewModel);
      viewModel.getNotificationLive().observe(this.getViewLifecycleOwner(), (Observer<? super ArrayList> ) (it) -> {
                 updateList(this, (ArrayList)it);
              });
      viewModel = (HomeViewModel)this.getViewModel();
      Intrinsics.checkNotNull(viewModel);
      viewModel.getBusy().observe(this.getViewLifecycleOwner(), (Observer<? super Boolean> ) (it) -> {
                 handleRefreshState(this, (Boolean)it);
              });
      // A saved, non-empty JSON list is restored together with its offset, and no request is made;
      // otherwise the page at offset is requested, which is 0 for a new fragment.
      if(savedInstanceState != null) {
         String data = savedInstanceState.getString("data");
         if(data != null && data.length() != 0) {
            this.savedJson = savedInstanceState.getString("data");
            this.offset = savedInstanceState.getInt("start");
            Gson gson = new Gson();
            // NotificationListType carries the full generic type, so Gson builds InboxItem objects
            // rather than plain maps.
            ArrayList<InboxItem> inbox = (ArrayList)gson.fromJson(this.savedJson, (new NotificationListType()).getType());
            NotificationAdapter currentAdapter = this.adapter;
            if(currentAdapter != null) {
               Intrinsics.checkNotNullExpressionValue(inbox, "inbox");
               currentAdapter.setItems(inbox);
               currentAdapter.notifyDataSetChanged();
            }
            return;
         }
      }

      viewModel = (HomeViewModel)this.getViewModel();
      if(viewModel != null) {
         viewModel.loadNotifications(this.offset, this.pageSize, true);
      }
   }

   /**
    * Inflates the delete action and keeps it hidden until a long press starts selection.
    */
   @Override
   public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
      Intrinsics.checkNotNullParameter(menu, "menu");
      Intrinsics.checkNotNullParameter(inflater, "inflater");
      inflater.inflate(R.menu.action_delete_2, menu);
      this.deleteMenuItem = menu.findItem(R.id.actionDelete2);
      MenuItem menuItem = this.deleteMenuItem;
      if(menuItem != null) {
         menuItem.setVisible(false);
      }

      super.onCreateOptionsMenu(menu, inflater);
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      Intrinsics.checkNotNullParameter(item, "item");
      if(item.getItemId() == R.id.actionDelete2) {
         this.deleteSelected();
         return true;
      } else {
         return super.onOptionsItemSelected(item);
      }
   }

   /**
    * Enters selection mode with the pressed item checked and shows the delete action; later taps
    * toggle items through onItemClick.
    */
   @Override
   public void onItemLongClick(View view, int position) {
      MenuItem menuItem = this.deleteMenuItem;
      if(menuItem != null) {
         menuItem.setVisible(true);
      }

      NotificationAdapter currentAdapter = this.adapter;
      if(currentAdapter != null) {
         currentAdapter.setSelectionMode(true);
         currentAdapter.getItem(position).setChecked(true);
         currentAdapter.notifyDataSetChanged();
      }

   }

   /**
    * Saves every adapter item as JSON under "data" and the offset under "start", the keys that
    * onViewCreated reads back.
    */
   @Override
   public void onSaveInstanceState(Bundle outState) {
      Intrinsics.checkNotNullParameter(outState, "outState");
      NotificationAdapter currentAdapter = this.adapter;
      if(currentAdapter != null) {
         ArrayList<InboxItem> items = new ArrayList<>();
         for(int i = 0; i < currentAdapter.getItemCount(); i++) {
            items.add(currentAdapter.getItem(i));
         }
         this.savedJson = new Gson().toJson(items, (new NotificationListType()).getType());
      }
      outState.putInt("start", this.offset);
      outState.putString("data", this.savedJson);
      super.onSaveInstanceState(outState);
   }

   @Override
   public void clearViewCache() {
      this.$$_hilt_synthesized_sapientia_viewCacheById.clear();
   }

   /**
    * Returns the cached view for an id, or looks it up in the fragment's root view and caches it.
    * Returns null when there is no root view or no view with that id; misses are not cached, so a
    * later call looks again.
    */
   public View findViewCached(int id) {
      Map<Integer, View> cache = this.$$_hilt_synthesized_sapientia_viewCacheById;
      View view = cache.get(id);
      if(view == null) {
         View root = this.getView();
         if(root != null) {
            view = root.findViewById(id);
            if(view != null) {
               cache.put(id, view);
               return view;
            }
         }
         view = null;
      }
      return view;
   }

   /**
    * Emptying the cache here keeps views from the destroyed hierarchy from being returned once the
    * view is recreated.
    */
   @Override
   public void onDestroyView() {
      super.onDestroyView();
      this.clearViewCache();
   }

   public static final class Companion {
      public Companion() {
      }

      public Companion(DefaultConstructorMarker $constructor_marker) {
         this();
      }
   }
}
