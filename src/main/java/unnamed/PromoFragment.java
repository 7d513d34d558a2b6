/*
 * Shows the user's promo codes in a searchable list and a detail pane for one promo, and lets the
 * user add a code, apply one to a booking, or set a preset promo aside for later. onViewCreated
 * observes the view model's list, search, add-result, selected-promo and message streams and sends
 * each one to displayPromos, updatePromoList, handlePromoResponse or the finish-or-toast handlers.
 * Each promo's action string ("use", "add", "use_later" or empty) is set here from
 * promoArgs.getFrom(), and it decides which button the row and the detail pane offer. The fields
 * promos, promoApplied and isPresetPromo carry state between these callbacks and onBackPressed.
 * Every view lookup goes through getCachedView, whose cache is emptied in onDestroyView.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.request.target.SimpleTarget;
import com.gojo.customer.R;
import com.ralvalix.pegasus.ui.home.HomeActivity;
import com.mivitra.lib.ui.ImageView;
import com.squareup.otto.Subscribe;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class PromoFragment extends BaseFragment<PromoViewModel> {
   /**
    * Last full list delivered by the list stream. It is restored when the search box is emptied
    * and checked in updatePromoList to see whether a search hit is already in the user's list. It
    * is null until the first load.
    */
   public List<Promo> promos;
   /**
    * Injected request that says where the screen was opened from. Every read checks it for null,
    * and getFrom() equal to "new_book" switches promos to the apply flow.
    */
   @Inject
   public PromoRequest promoArgs;
   public PromoAdapter promoAdapter;
   /**
    * Set only in onResume when the request carries a promo. It makes back from the detail pane
    * cancel and finish the activity instead of returning to the list.
    */
   public boolean isPresetPromo;
   /**
    * Set by onPromoEvent just before it applies a promo, so the selected-promo observer also shows
    * the reward-applied toast.
    */
   public boolean promoApplied;
   /**
    * Makes onResume do its initial load or preset detail once per instance, not on every return to
    * the screen.
    */
   public boolean firstResume = true;
   /**
    * Pending one-second search timer. It is disposed on each keystroke, so only the last text is
    * searched.
    */
   public Disposable searchDisposable;
   /**
    * Views found by id. getCachedView fills it lazily and onDestroyView empties it.
    */
   public Map<Integer, View> viewCache = new LinkedHashMap<>();

   @Inject
   public PromoFragment() {
   }

   /**
    * Renders a full list. It tags each promo's action, stops the refresh spinner, then either
    * replaces the adapter contents or shows the empty state when the list is null or empty.
    */
   public final void displayPromos(List<Promo> list) {
      this.dismissLoading();
      if (list != null) {
         // Every promo gets "use" when the screen serves a new booking, so the row offers applying
         // it; otherwise the action is reset to an empty string.
         for (Promo promo : list) {
            PromoRequest request = this.promoArgs;
            String action;
            if (Intrinsics.areEqual(request == null ? null : request.getFrom(), "new_book")) {
               action = "use";
            } else {
               action = "";
            }

            promo.setAction(action);
         }
      }

      // Stored even when null, so a later empty search box restores exactly this list.
      this.promos = list;
      SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout)this.getCachedView(ViewIds.swipe_refresh_list);
      // Stops the swipe spinner, whether a pull or reloadPromos started it.
      refreshLayout.setRefreshing(false);
      List<Promo> current = this.promos;
      boolean empty;
      if (current != null && !current.isEmpty()) {
         empty = false;
      } else {
         empty = true;
      }

      if (!empty) {
         PromoAdapter adapter = this.promoAdapter;
         if (adapter != null) {
            adapter.clear();
         }

         adapter = this.promoAdapter;
         if (adapter != null) {
            // The adapter gets a sorted copy in ascending validTo order while promos keeps the
            // order it was delivered in.
            adapter.addAll(CollectionsKt.sortedWith(this.promos, new ValidToComparator<>()));
         }

         ListView listView = (ListView)this.getCachedView(ViewIds.lvPromos);
         AppUtilsKt.showView(listView);
         com.mivitra.lib.ui.TextView noPromoView = (com.mivitra.lib.ui.TextView)this.getCachedView(ViewIds.tvNoPromoCode);
         AppUtilsKt.hideView(noPromoView);
         ImageView emptyImage = (ImageView)this.getCachedView(ViewIds.imvEmpty);
         // Null-checked because getCachedView returns null when the id is not found under the
         // current view.
         if (emptyImage != null) {
            AppUtilsKt.hideView(emptyImage);
         }
      } else {
         this.showEmptyState();
      }

   }

   /**
    * Hides the list and shows the empty image and the no-promo text; showPromoList does the exact
    * reverse.
    */
   public final void showEmptyState() {
      ListView listView = (ListView)this.getCachedView(ViewIds.lvPromos);
      AppUtilsKt.hideView(listView);
      ImageView emptyImage = (ImageView)this.getCachedView(ViewIds.imvEmpty);
      if (emptyImage != null) {
         AppUtilsKt.showView(emptyImage);
      }

      com.mivitra.lib.ui.TextView noPromoView = (com.mivitra.lib.ui.TextView)this.getCachedView(ViewIds.tvNoPromoCode);
      AppUtilsKt.showView(noPromoView);
   }

   public final void showPromoList() {
      ListView listView = (ListView)this.getCachedView(ViewIds.lvPromos);
      AppUtilsKt.showView(listView);
      ImageView emptyImage = (ImageView)this.getCachedView(ViewIds.imvEmpty);
      if (emptyImage != null) {
         AppUtilsKt.hideView(emptyImage);
      }

      com.mivitra.lib.ui.TextView noPromoView = (com.mivitra.lib.ui.TextView)this.getCachedView(ViewIds.tvNoPromoCode);
      AppUtilsKt.hideView(noPromoView);
   }

   /**
    * Returns from the detail pane to the list pane and shows the bottom navigation again (0 is
    * View.VISIBLE).
    */
   public final void showPromoListView() {
      ConstraintLayout listLayout = (ConstraintLayout)this.getCachedView(ViewIds.viewList);
      AppUtilsKt.showView(listLayout);
      View detailView = this.getCachedView(ViewIds.viewDetail);
      AppUtilsKt.hideView(detailView);
      this.setBottomNavVisibility(0);
   }

   /**
    * The Add label is enabled and blue only while the code field holds text; null or empty text
    * disables it and uses the hint colour. It is called on every text change, once at setup, and
    * after a successful add clears the field.
    */
   public final void updateAddButton() {
      CharSequence text = ((AppCompatEditText)this.getCachedView(ViewIds.edtPromoCode)).getText();
      boolean empty;
      if (text != null && text.length() != 0) {
         empty = false;
      } else {
         empty = true;
      }

      int colorRes;
      TextView addView;
      if (!empty) {
         addView = (com.mivitra.lib.ui.TextView)this.getCachedView(ViewIds.tvAdd);
         if (addView != null) {
            addView.setEnabled(true);
         }

         colorRes = R.color.txt_color_blue;
      } else {
         addView = (com.mivitra.lib.ui.TextView)this.getCachedView(ViewIds.tvAdd);
         if (addView != null) {
            addView.setEnabled(false);
         }

         colorRes = R.color.text_hint;
      }

      addView = (com.mivitra.lib.ui.TextView)this.getCachedView(ViewIds.tvAdd);
      if (addView != null) {
         // The theme colour is resolved against the activity, so requireActivity throws if the
         // fragment is detached.
         Context context = this.requireActivity();
         addView.setTextColor(AppUtilsKt.getThemeColor(context, colorRes));
      }

   }

   /**
    * Swipe-to-refresh handler. It empties the adapter and asks the view model for the list again;
    * the result returns through the list observer to displayPromos, which stops the spinner.
    */
   public static final void reloadPromos$lambda$20(PromoFragment fragment) {
      PromoAdapter adapter = fragment.promoAdapter;
      if (adapter != null) {
         adapter.clear();
      }

      SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout)fragment.getCachedView(ViewIds.swipe_refresh_list);
      refreshLayout.setColorSchemeResources(R.color.colorPrimary);
      PromoViewModel viewModel = fragment.getViewModel();
      viewModel.getListPromoCode();
   }

   /**
    * These static helpers are the bodies of the observers registered in onViewCreated; each one
    * forwards one emitted value to the fragment.
    */
   public static final void onPromosLoaded$lambda$23(PromoFragment fragment, List<Promo> list) {
      fragment.displayPromos(list);
   }

   public static final void onPromoListUpdated$lambda$24(PromoFragment fragment, List<Promo> list) {
      fragment.updatePromoList(list);
   }

   public static final void onPromoResponse$lambda$25(PromoFragment fragment, PromoResponse response) {
      fragment.handlePromoResponse(response);
   }

   /**
    * Runs when the view model reports the promo chosen for the booking, and ignores null. The
    * toast appears only if onPromoEvent started this apply. The promo is posted on the bus for
    * other subscribers, and then the activity closes.
    */
   public static final void onPromoApplied$lambda$28(PromoFragment fragment, Promo promo) {
      if (promo != null) {
         if (fragment.promoApplied) {
            FragmentActivity activity = fragment.getActivity();
            if (activity != null) {
               AppUtilsKt.showToastRes(activity, R.string.reward_applied, false);
            }
         }

         fragment.getBus().post(promo);
         Activity activity = fragment.getActivity();
         if (activity != null) {
            activity.finish();
         }

      }
   }

   /**
    * Shows any non-null message from the view model as an error toast. Nothing is shown once the
    * fragment is detached.
    */
   public static final void onPromoError$lambda$31(PromoFragment fragment, String message) {
      if (message != null) {
         FragmentActivity activity = fragment.getActivity();
         if (activity != null) {
            AppUtilsKt.showErrorToast(activity, message, false);
         }
      }

   }

   /**
    * Whole days left before validTo, counting a started day as a full one by adding one to the
    * truncated count, or -1 once expired. Example: 5 hours left gives toDays 0, plus 1, so 1; 30
    * hours gives 1 plus 1, so 2; exactly now gives 1.
    */
   public final long daysUntilExpiry(Promo promo) {
      long now = System.currentTimeMillis();
      DateFormatter formatter = DateFormatter.INSTANCE;
      String validTo = promo.getValidTo();
      long remaining = formatter.parse(validTo).getTime() - now;
      if (remaining < 0L) {
         return -1L;
      } else {
         return TimeUnit.MILLISECONDS.toDays(remaining) + 1L;
      }
   }

   /**
    * Switches to the detail pane and fills it with the bottom button, expiry note, title, validity
    * range, terms and banner. Setting promoEnabled to false and hiding the bottom nav (8 is
    * View.GONE) are undone by onBackPressed through showPromoListView.
    */
   @SuppressLint("SetJavaScriptEnabled")
   public final void showPromoDetailView(Promo promo) {
      this.dismissLoading();
      ConstraintLayout listLayout = (ConstraintLayout)this.getCachedView(ViewIds.viewList);
      AppUtilsKt.hideView(listLayout);
      PromoViewModel viewModel = this.getViewModel();
      viewModel.getPromoEnabled().setValue(Boolean.FALSE);
      this.setBottomNavVisibility(8);
      View detailView = this.getCachedView(ViewIds.viewDetail);
      AppUtilsKt.showView(detailView);
      ConstraintLayout bottomLayout;
      String action = promo.getAction();
      // The action picks the bottom button. A null action, or any value other than the three
      // handled cases, hides the bar.
      if (action != null) {
         switch(action) {
         // Preset promo: the button gets the cancel tint and, when pressed, posts UseLaterEvent on
         // the bus and closes the activity without applying anything.
         case "use_later": {
            bottomLayout = (ConstraintLayout)this.getCachedView(ViewIds.viewBottom);
            AppUtilsKt.showView(bottomLayout);
            ((Button)this.getCachedView(ViewIds.btnUse)).setBackgroundTintList(ContextCompat.getColorStateList(this.requireActivity(), R.color.tint_button_cancel));
            ((Button)this.getCachedView(ViewIds.btnUse)).setText(this.getString(R.string.use_later));
            Button useButton = (Button)this.getCachedView(ViewIds.btnUse);

            final class UseLaterClick extends Lambda<Unit> implements Function1<View, Unit> {
               UseLaterClick() {
                  super(1);
               }

               @Override
               public Unit invoke(View it) {
                  PromoFragment.this.getBus().post(new UseLaterEvent());
                  Activity activity = PromoFragment.this.getActivity();
                  if (activity != null) {
                     activity.finish();
                  }

                  return Unit.INSTANCE;
               }
            }

            AppUtilsKt.setClickLogger(useButton, new UseLaterClick());
            break;
         }
         // Adds this promo's code to the account, sending a null code as an empty string. The
         // outcome comes back through handlePromoResponse.
         case "add": {
            bottomLayout = (ConstraintLayout)this.getCachedView(ViewIds.viewBottom);
            AppUtilsKt.showView(bottomLayout);
            ((Button)this.getCachedView(ViewIds.btnUse)).setText(this.getString(R.string.add));
            Button useButton = (Button)this.getCachedView(ViewIds.btnUse);

            final class AddPromoClick extends Lambda<Unit> implements Function1<View, Unit> {
               private final Promo promo;

               AddPromoClick(Promo promo) {
                  super(1);
                  this.promo = promo;
               }

               @Override
               public Unit invoke(View it) {
                  PromoViewModel viewModel = PromoFragment.this.getViewModel();
                  String promotionCode = this.promo.getPromotionCode();
                  viewModel.addPromo(promotionCode == null ? "" : promotionCode);
                  return Unit.INSTANCE;
               }
            }

            AppUtilsKt.setClickLogger(useButton, new AddPromoClick(promo));
            break;
         }
         // Applies the promo to the booking using the request's params and card.
         case "use": {
            bottomLayout = (ConstraintLayout)this.getCachedView(ViewIds.viewBottom);
            AppUtilsKt.showView(bottomLayout);
            ((Button)this.getCachedView(ViewIds.btnUse)).setText(this.getString(R.string.use));
            Button useButton = (Button)this.getCachedView(ViewIds.btnUse);

            final class UsePromoClick extends Lambda<Unit> implements Function1<View, Unit> {
               private final Promo promo;

               UsePromoClick(Promo promo) {
                  super(1);
                  this.promo = promo;
               }

               @Override
               public Unit invoke(View it) {
                  PromoRequest request = PromoFragment.this.promoArgs;
                  // Applying needs booking params. With no request or empty params, the press does
                  // nothing.
                  if (request != null && request.getParams().length() > 0) {
                     PromoViewModel viewModel = PromoFragment.this.getViewModel();
                     FragmentActivity activity = PromoFragment.this.getActivity();
                     String params = PromoFragment.this.promoArgs.getParams();
                     viewModel.applyPromo(this.promo, activity, params, PromoFragment.this.promoArgs.getCard());
                  }

                  return Unit.INSTANCE;
               }
            }

            AppUtilsKt.setClickLogger(useButton, new UsePromoClick(promo));
            break;
         }
         default:
            bottomLayout = (ConstraintLayout)this.getCachedView(ViewIds.viewBottom);
            AppUtilsKt.hideView(bottomLayout);
         }
      } else {
         bottomLayout = (ConstraintLayout)this.getCachedView(ViewIds.viewBottom);
         AppUtilsKt.hideView(bottomLayout);
      }

      // The valid-until line appears only when daysUntilExpiry returns 1, that is, while 0 ≤
      // remaining < 86,400,000 ms. Expired promos (-1) and longer-lived ones (2 or more) hide it.
      int days = (int)this.daysUntilExpiry(promo);
      if (days == 1) {
         TextView remainingView = (TextView)this.getCachedView(ViewIds.tvRemaining);
         AppUtilsKt.showView(remainingView);
         DateFormatter formatter = DateFormatter.INSTANCE;
         String validTo = promo.getValidTo();
         // The time is formatted in the view model's time zone.
         String validUntil = formatter.format(validTo, this.getViewModel().getTimeZone());
         remainingView = (TextView)this.getCachedView(ViewIds.tvRemaining);
         String format = this.getString(R.string.valid_until);
         String remainingText = String.format(format, Arrays.copyOf(new Object[]{validUntil}, 1));
         remainingView.setText(remainingText);
      } else {
         TextView remainingView = (TextView)this.getCachedView(ViewIds.tvRemaining);
         AppUtilsKt.hideView(remainingView);
      }

      TextView nameView = (TextView)this.getCachedView(ViewIds.tvPromoNameValue);
      // The title is the promo code plus allValue(context), filled into the promo_format string.
      Object[] nameArgs = new Object[2];
      nameArgs[0] = promo.getPromotionCode();
      Context context = this.requireContext();
      nameArgs[1] = promo.allValue(context);
      nameView.setText(this.getString(R.string.promo_format, nameArgs));
      String validToRaw = promo.getValidTo();
      // Null dates are passed to formatDisplay as empty strings.
      String validTo = DateFormatter.INSTANCE.formatDisplay(validToRaw == null ? "" : validToRaw);
      String validFromRaw = promo.getValidFrom();
      String validRange = this.getString(R.string.x_to_x, DateFormatter.INSTANCE.formatDisplay(validFromRaw == null ? "" : validFromRaw), validTo);
      TextView validDetailView = (TextView)this.getCachedView(ViewIds.tvValidDetail);
      // The label goes on the first line and the from-to range on the second.
      String validDetail = String.format("%s\n%s", Arrays.copyOf(new Object[]{this.getString(R.string.valid_date), validRange}, 2));
      validDetailView.setText(validDetail);
      CharSequence termAndCondition = promo.getTermAndCondition();
      // With no terms, the empty-detail image takes the WebView's place.
      if (termAndCondition == null || termAndCondition.length() == 0) {
         ImageView emptyDetailImage = (ImageView)this.getCachedView(ViewIds.imvEmptyDetail);
         AppUtilsKt.showView(emptyDetailImage);
         WebView termView = (WebView)this.getCachedView(ViewIds.tvTerm);
         AppUtilsKt.hideView(termView);
      } else {
         ImageView emptyDetailImage = (ImageView)this.getCachedView(ViewIds.imvEmptyDetail);
         AppUtilsKt.hideView(emptyDetailImage);
         WebView termView = (WebView)this.getCachedView(ViewIds.tvTerm);
         AppUtilsKt.showView(termView);
         termView.getSettings().setDefaultTextEncodingName("utf-8");
         // The terms string itself is loaded as HTML with no base URL. Background 0 is
         // transparent, so the pane colour shows through.
         termView.getSettings().setJavaScriptEnabled(true);
         String termHtml = promo.getTermAndCondition();
         termView.loadDataWithBaseURL(null, termHtml, "text/html", "utf-8", null);
         termView.setBackgroundColor(0);
      }

      CharSequence bannerImage = promo.getBannerImage();
      boolean noBanner;
      if (bannerImage != null && bannerImage.length() != 0) {
         noBanner = false;
      } else {
         noBanner = true;
      }

      if (!noBanner) {
         // The banner path is appended to the view model's image base URL.
         String bannerUrl = this.getViewModel().getImageBaseUrl() + promo.getBannerImage();
         RequestBuilder<Bitmap> bannerRequest = Glide.with(this.getContext()).asBitmap().load(bannerUrl);
         // The default banner shows while loading and also when the load fails.
         bannerRequest.placeholder(R.drawable.vt_promo_banner_default);
         bannerRequest.error(R.drawable.vt_promo_banner_default);
         bannerRequest.into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> animation) {
               if (bitmap == null) {
                  return;
               }

               // Looked up only when the bitmap arrives. If the view was destroyed meanwhile, the
               // lookup yields null and the bitmap is dropped.
               android.widget.ImageView bannerView = (android.widget.ImageView)PromoFragment.this.getCachedView(ViewIds.imvBanner);
               if (bannerView != null) {
                  bannerView.setImageBitmap(bitmap);
               }
            }
         });
      } else {
         android.widget.ImageView bannerView = (android.widget.ImageView)this.getCachedView(ViewIds.imvBanner);
         if (bannerView != null) {
            bannerView.setImageResource(R.drawable.vt_promo_banner_default);
         }
      }

      ImageView backButton = (ImageView)this.getCachedView(ViewIds.btnBack);

      final class PromoBackClick extends Lambda<Unit> implements Function1<View, Unit> {
         PromoBackClick() {
            super(1);
         }

         @Override
         public Unit invoke(View it) {
            PromoFragment.this.onBackPressed();
            return Unit.INSTANCE;
         }
      }

      // The pane's back arrow takes the same path as the system back key.
      AppUtilsKt.setClickLogger(backButton, new PromoBackClick());
   }

   /**
    * Handles the result of adding a code and ignores null. Return code 1 means success: back to
    * the list, cleared field, success toast and a fresh list load. Any other code passes
    * getMessageCode() to the error toast.
    */
   public final void handlePromoResponse(PromoResponse response) {
      if (response != null) {
         if (response.getReturnCode() == 1) {
            this.showPromoListView();
            AppCompatEditText promoCodeEdit = (AppCompatEditText)this.getCachedView(ViewIds.edtPromoCode);
            promoCodeEdit.setText(null);
            // Called after clearing the field so the Add label switches to its disabled,
            // hint-coloured state.
            this.updateAddButton();
            FragmentActivity activity = this.getActivity();
            if (activity != null) {
               AppUtilsKt.showToastRes(activity, R.string.add_promo_success, false);
            }

            PromoViewModel viewModel = this.getViewModel();
            viewModel.getListPromoCode();
         } else {
            FragmentActivity activity = this.getActivity();
            if (activity != null) {
               AppUtilsKt.showErrorToastRes(activity, response.getMessageCode(), false);
            }
         }
      }

   }

   /**
    * Shows search results and tags only the first one. With getFrom() equal to "new_book", that
    * hit gets "" if promos already contains it and "use" if not; elsewhere it gets "add". Null or
    * empty results show the empty state.
    */
   public final void updatePromoList(List<Promo> list) {
      boolean empty;
      if (list != null && !list.isEmpty()) {
         empty = false;
      } else {
         empty = true;
      }

      if (!empty) {
         Promo promo = list.get(0);
         this.showPromoList();
         PromoRequest request = this.promoArgs;
         String action;
         if (Intrinsics.areEqual(request == null ? null : request.getFrom(), "new_book")) {
            List<Promo> current = this.promos;
            if (current != null && !current.isEmpty()) {
               // contains relies on Promo equality to match the hit against the loaded list.
               if (this.promos.contains(promo)) {
                  action = "";
               } else {
                  action = "use";
               }
            } else {
               action = "use";
            }
         } else {
            action = "add";
         }

         promo.setAction(action);
         PromoAdapter adapter = this.promoAdapter;
         if (adapter != null) {
            adapter.clear();
         }

         adapter = this.promoAdapter;
         if (adapter != null) {
            adapter.addAll(list);
         }

         adapter = this.promoAdapter;
         if (adapter != null) {
            adapter.notifyDataSetChanged();
         }
      } else {
         this.showEmptyState();
      }

   }

   /**
    * Bus subscriber for add-code results. For a new booking, a returned promo is applied at once,
    * with promoApplied set first so the selected-promo handler adds its toast; otherwise the
    * result goes through handlePromoResponse.
    */
   @Subscribe
   public final void onPromoEvent(PromoResponse promo) {
      PromoRequest request = this.promoArgs;
      if (Intrinsics.areEqual(request == null ? null : request.getFrom(), "new_book")) {
         Promo response = promo.getResponse();
         if (response != null) {
            this.promoApplied = true;
            PromoViewModel viewModel = this.getViewModel();
            FragmentActivity activity = this.getActivity();
            String params = this.promoArgs.getParams();
            viewModel.applyPromo(response, activity, params, this.promoArgs.getCard());
         }
      } else {
         this.handlePromoResponse(promo);
      }

   }

   @Override
   public void clearViewCache() {
      this.viewCache.clear();
   }

   @Override
   public int getLayoutId() {
      return R.layout.promo_frag;
   }

   /**
    * Finds the view with this id under getView() once and caches it. It returns null when the
    * fragment has no view or the id is absent; null is never cached, so a later call tries again.
    */
   public View getCachedView(int id) {
      Map<Integer, View> cache = this.viewCache;
      View view = cache.get(id);
      if (view == null) {
         View root = this.getView();
         if (root != null) {
            view = root.findViewById(id);
            if (view != null) {
               cache.put(id, view);
               return view;
            }
         }

         view = null;
      }

      return view;
   }

   @Override
   public void onDestroyView() {
      super.onDestroyView();
      // Emptied together with the view hierarchy, otherwise a recreated view would be served the
      // old, detached views.
      this.clearViewCache();
   }

   /**
    * Its body runs once per instance. A preset promo opens straight into the detail pane tagged
    * "use_later"; otherwise the list is requested and arrives through the list observer.
    */
   @Override
   public void onResume() {
      super.onResume();
      if (this.firstResume) {
         this.firstResume = false;
         PromoRequest request = this.promoArgs;
         Promo promo;
         if (request == null) {
            promo = null;
         } else {
            promo = request.getPromo();
         }

         if (promo != null) {
            promo.setAction("use_later");
            this.isPresetPromo = true;
            this.showPromoDetailView(promo);
         } else {
            PromoViewModel viewModel = this.getViewModel();
            viewModel.getListPromoCode();
         }
      }

   }

   /**
    * Returns true when the press is consumed here.
    */
   @Override
   public boolean onBackPressed() {
      boolean handled = true;
      if (this.getCachedView(ViewIds.viewDetail).isShown()) {
         // A preset promo has no list to return to: result 0 (Activity.RESULT_CANCELED), finish,
         // and false is returned. Otherwise promos are re-enabled and the list pane comes back.
         if (this.isPresetPromo) {
            Activity activity = this.getActivity();
            if (activity != null) {
               activity.setResult(0);
            }

            activity = this.getActivity();
            if (activity != null) {
               activity.finish();
            }

            handled = false;
         } else {
            PromoViewModel viewModel = this.getViewModel();
            viewModel.getPromoEnabled().setValue(Boolean.TRUE);
            this.showPromoListView();
         }

         return handled;
      } else {
         // From the list pane, the press is consumed only when the activity's intent has
         // is_from_notification set; HomeActivity is then opened.
         Activity activity = this.getActivity();
         Intent intent;
         if (activity == null || (intent = activity.getIntent()) == null
               || !intent.getBooleanExtra("is_from_notification", false)) {
            handled = false;
         }

         if (handled) {
            this.startActivity(new Intent(this.requireActivity(), HomeActivity.class));
         }

         return handled;
      }
   }

   /**
    * Builds the adapter, swipe refresh, the five view-model observers and the code-field watchers.
    * The observers use the view lifecycle owner, so they stop when this view is destroyed.
    */
   @Override
   public void onViewCreated(View view, Bundle bundle) {
      super.onViewCreated(view, bundle);
      this.setHasOptionsMenu(true);
      FragmentActivity activity = this.requireActivity();
      PromoViewModel viewModel = this.getViewModel();

      // Tapping a row opens that promo in the detail pane.
      final class PromoSelectedCallback extends Lambda<Unit> implements Function1<Promo, Unit> {
         PromoSelectedCallback() {
            super(1);
         }

         @Override
         public Unit invoke(Promo it) {
            PromoFragment.this.showPromoDetailView(it);
            return Unit.INSTANCE;
         }
      }

      // Handles a row's button. "use" applies only when the request has non-empty params, "add"
      // adds the code (null sent as an empty string), and any other action does nothing.
      final class PromoActionCallback extends Lambda<Unit> implements Function1<Promo, Unit> {
         PromoActionCallback() {
            super(1);
         }

         @Override
         public Unit invoke(Promo it) {
            String action = it.getAction();
            if (Intrinsics.areEqual(action, "use")) {
               PromoRequest request = PromoFragment.this.promoArgs;
               if (request != null && request.getParams().length() > 0) {
                  PromoViewModel viewModel = PromoFragment.this.getViewModel();
                  FragmentActivity activity = PromoFragment.this.getActivity();
                  String params = PromoFragment.this.promoArgs.getParams();
                  viewModel.applyPromo(it, activity, params, PromoFragment.this.promoArgs.getCard());
               }
            } else if (Intrinsics.areEqual(action, "add")) {
               PromoViewModel viewModel = PromoFragment.this.getViewModel();
               String promotionCode = it.getPromotionCode();
               viewModel.addPromo(promotionCode == null ? "" : promotionCode);
            }

            return Unit.INSTANCE;
         }
      }

      PromoSelectedCallback selectedCallback = new PromoSelectedCallback();
      PromoActionCallback actionCallback = new PromoActionCallback();
      this.promoAdapter = new PromoAdapter(activity, viewModel, selectedCallback, actionCallback);
      ListView listView = (ListView)this.getCachedView(ViewIds.lvPromos);
      listView.setAdapter(this.promoAdapter);
      SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout)this.getCachedView(ViewIds.swipe_refresh_list);
      refreshLayout.setOnRefreshListener(() -> reloadPromos$lambda$20(this));
      this.getViewModel().getPromoList().observe(this.getViewLifecycleOwner(),
            (Observer<List<Promo>>) list -> onPromosLoaded$lambda$23(this, list));
      this.getViewModel().getSearchResult().observe(this.getViewLifecycleOwner(),
            (Observer<List<Promo>>) list -> onPromoListUpdated$lambda$24(this, list));
      this.getViewModel().getPromoResult().observe(this.getViewLifecycleOwner(),
            (Observer<PromoResponse>) response -> onPromoResponse$lambda$25(this, response));
      this.getViewModel().getSelectedPromo().observe(this.getViewLifecycleOwner(),
            (Observer<Promo>) promo -> onPromoApplied$lambda$28(this, promo));
      this.getViewModel().getPromoMessage().observe(this.getViewLifecycleOwner(),
            (Observer<String>) message -> onPromoError$lambda$31(this, message));
      AppCompatEditText promoCodeEdit = (AppCompatEditText)this.getCachedView(ViewIds.edtPromoCode);

      // Runs on each text change. It cancels any pending search, then either schedules a new one
      // or, for empty text, redisplays the cached full list.
      final class SearchTextCallback extends Lambda<Unit> implements Function1<String, Unit> {
         SearchTextCallback() {
            super(1);
         }

         @Override
         public Unit invoke(String it) {
            if (PromoFragment.this.searchDisposable != null) {
               Disposable disposable = PromoFragment.this.searchDisposable;
               if (!disposable.isDisposed()) {
                  disposable.dispose();
               }
            }

            if (it.length() > 0) {
               // search only after the text has been unchanged for a second
               PromoFragment.this.searchDisposable = Observable.timer(1000L, TimeUnit.MILLISECONDS)
                     .observeOn(SchedulerProvider.INSTANCE.ui())
                     .subscribe(tick -> {
                        PromoViewModel viewModel = PromoFragment.this.getViewModel();
                        if (viewModel != null) {
                           viewModel.searchPromo(it);
                        }
                     }, error -> {
                     });
            } else {
               // Restores the unfiltered list from promos, which re-tags and re-sorts it.
               PromoFragment.this.displayPromos(PromoFragment.this.promos);
            }

            return Unit.INSTANCE;
         }
      }

      // Two watchers go on the same field: this one searches, the next keeps the Add label in step
      // with the text.
      AppUtilsKt.addTextWatcher(promoCodeEdit, new SearchTextCallback());
      // Add takes the code typed (enabled once there is one): the server adds it, or says why not.
      AppUtilsKt.addTextWatcher(promoCodeEdit, text -> {
         updateAddButton();
         return Unit.INSTANCE;
      });
      // Sets the initial Add state before any typing.
      updateAddButton();
      AppUtilsKt.setClickLogger(this.getCachedView(ViewIds.tvAdd), it -> {
         // The typed code is trimmed of surrounding whitespace before it is sent; the outcome
         // arrives through the add-result observer.
         getViewModel().addPromo(String.valueOf(promoCodeEdit.getText()).trim());
         return Unit.INSTANCE;
      });
   }
}
