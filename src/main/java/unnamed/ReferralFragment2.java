/*
 * Shows a referral screen. On view creation it asks the presenter to load referral data, wires the
 * share and referral buttons, and shows or hides the referral row according to isReferralEligible.
 * Tapping share asks the presenter for share content, and the share event observed here calls
 * shareReferral, which opens a plain-text send chooser. Tapping the referral button starts a
 * separate activity with request code 1001, and a RESULT_OK reply for that code hides the referral
 * row. Views are found through findViewCached, whose cache is emptied when the view is destroyed.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ralvalix.pegasus.ui.referral.ReferralActivity;
import com.mivitra.lib.ui.TextView;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.inject.Inject;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Lambda;

public final class ReferralFragment2 extends BaseFragment<ReferralPresenter> {

   /**
    * Maps view ids to views found under the current root view. findViewCached fills it lazily and
    * onDestroyView empties it.
    */
   public Map<Integer, View> viewCache = new LinkedHashMap();

   static {
      new Companion(null);
   }

   @Inject
   public ReferralFragment2() {
   }

   /**
    * Observer body for the share event: it passes each delivered SocialShareInfo, null included,
    * to shareReferral, which ignores null.
    */
   public static final void handleShareEvent$lambda$1(ReferralFragment2 fragment, SocialShareInfo info) {
      Checks.checkParameter(fragment, "this$0");
      fragment.shareReferral(info);
   }

   /**
    * Returns true only when the response is not expired, referral or referral-code is enabled, no
    * referral code is held and the referral count is 0. For example, not expired, enabled, no code
    * and count 0 gives true, while the same with count 2 gives false. A null response counts as
    * not expired.
    */
   public final boolean isReferralEligible() {
      ReferralPresenter presenter = (ReferralPresenter)this.getPresenter();
      Checks.checkNotNull(presenter);
      ReferralResponse response = presenter.getReferralResponse();
      boolean expired = false;
      if (response != null) {
         expired = response.isExpireDate();
      }

      boolean eligible;
      if (!expired) {
         presenter = (ReferralPresenter)this.getPresenter();
         Checks.checkNotNull(presenter);
         if (!presenter.isReferralEnabled()) {
            presenter = (ReferralPresenter)this.getPresenter();
            Checks.checkNotNull(presenter);
            if (!presenter.isReferralCodeEnabled()) {
               return false;
            }
         }

         presenter = (ReferralPresenter)this.getPresenter();
         Checks.checkNotNull(presenter);
         if (!presenter.hasReferralCode()) {
            presenter = (ReferralPresenter)this.getPresenter();
            Checks.checkNotNull(presenter);
            if (!presenter.isReferralEnabled()) {
               presenter = (ReferralPresenter)this.getPresenter();
               Checks.checkNotNull(presenter);
               if (!presenter.isReferralCodeEnabled()) {
                  eligible = true;
                  return eligible;
               }
            }

            presenter = (ReferralPresenter)this.getPresenter();
            Checks.checkNotNull(presenter);
            // expired is false on this path, so eligible starts false and only a zero count turns
            // it true.
            eligible = expired;
            if (presenter.getReferralCount() == 0) {
               eligible = true;
            }

            return eligible;
         }
      }

      eligible = false;
      return eligible;
   }

   public final void shareReferral(SocialShareInfo info) {
      // A null info does nothing. A non-null info has its social media read twice, each time
      // through Checks.checkNotNull.
      if (info != null) {
         SocialShareInfo.SocialMedia socialMedia = info.getSocialMedia();
         Checks.checkNotNull(socialMedia);
         String text = socialMedia.getSendReferFriends();
         socialMedia = info.getSocialMedia();
         Checks.checkNotNull(socialMedia);
         String subject = socialMedia.getSendReferFriendsSubject();
         // Builds a send intent with subject and text extras and type text/plain, then wraps it in
         // a chooser titled by the share_via string.
         Intent intent = new Intent();
         intent.setAction("android.intent.action.SEND");
         intent.putExtra("android.intent.extra.SUBJECT", subject);
         intent.putExtra("android.intent.extra.TEXT", text);
         intent.setType("text/plain");
         this.startActivity(Intent.createChooser(intent, this.getString(com.gojo.customer.R.string.share_via)));
      }
   }

   @Override
   public void clearViewCache() {
      this.viewCache.clear();
   }

   @Override
   public int getLayoutId() {
      return com.gojo.customer.R.layout.refer_frag;
   }

   /**
    * Returns the cached view for id, or else looks it up under getView() and caches a hit. A miss,
    * or a call with no root view, returns null without caching, so a later call tries again.
    */
   public View findViewCached(int id) {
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
   public void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      // 1001 is the request code ReferralClickHandler starts with, and -1 is Activity.RESULT_OK.
      // Any other pair leaves the views unchanged.
      if (requestCode == 1001 && resultCode == -1) {
         View line = this.findViewCached(ViewIds.line);
         Checks.checkExpression(line, "line");
         AppUtilsKt.hideView(line);
         TextView referText = (TextView)this.findViewCached(ViewIds.tvReferReferral);
         Checks.checkExpression(referText, "tvReferReferral");
         AppUtilsKt.hideView(referText);
         TextView referButton = (TextView)this.findViewCached(ViewIds.btnReferral);
         Checks.checkExpression(referButton, "btnReferral");
         AppUtilsKt.hideView(referButton);
      }

   }

   @Override
   public void onDestroyView() {
      super.onDestroyView();
      // Clearing after the view is destroyed stops the cache from returning views of the old
      // hierarchy once the view is created again.
      this.clearViewCache();
   }

   @Override
   public void onViewCreated(View view, Bundle savedInstanceState) {
      Checks.checkParameter(view, "view");
      super.onViewCreated(view, savedInstanceState);
      this.setHasOptionsMenu(true);
      ReferralPresenter presenter = (ReferralPresenter)this.getPresenter();
      Checks.checkNotNull(presenter);
      // Loading is requested before isReferralEligible reads presenter state at the end of this
      // method.
      presenter.loadReferralInfo();
      TextView button = (TextView)this.findViewCached(ViewIds.btnShare);
      Checks.checkExpression(button, "btnShare");
      final class ShareClickHandler extends Lambda implements Function1 {
         @Override
         public Object invoke(Object arg) {
            // Function1 bridge that casts the argument to View, so a non-View argument throws
            // ClassCastException, and then returns Unit.
            invoke((View) arg);
            return Unit.INSTANCE;
         }

         public final void invoke(View it) {
            Checks.checkParameter(it, "it");
            ReferralPresenter presenter = (ReferralPresenter)ReferralFragment2.this.getPresenter();
            Checks.checkNotNull(presenter);
            // Only asks for share content. The share event observed below is what reaches
            // shareReferral.
            presenter.requestShareContent();
         }

         public ShareClickHandler() {
            super(1);
         }
      }
      AppUtilsKt.setClickLogger(button, new ShareClickHandler());
      button = (TextView)this.findViewCached(ViewIds.btnReferral);
      Checks.checkExpression(button, "btnReferral");
      final class ReferralClickHandler extends Lambda implements Function1 {
         @Override
         public Object invoke(Object arg) {
            invoke((View) arg);
            return Unit.INSTANCE;
         }

         public final void invoke(View it) {
            Checks.checkParameter(it, "it");
            // Request code 1001 here must match the check in onActivityResult.
            ReferralFragment2.this.startActivityForResult(
               new Intent(ReferralFragment2.this.getActivity(), ReferralActivity.class).putExtra("isFromEditProfile", false), 1001
            );
         }

         public ReferralClickHandler() {
            super(1);
         }
      }
      AppUtilsKt.setClickLogger(button, new ReferralClickHandler());
      presenter = (ReferralPresenter)this.getPresenter();
      Checks.checkNotNull(presenter);
      LiveEvent shareEvent = presenter.getShareContent();
      LifecycleOwner owner = this.getViewLifecycleOwner();
      Checks.checkExpression(owner, "viewLifecycleOwner");
      // Observes with the view's lifecycle owner rather than the fragment itself.
      shareEvent.observe(owner, (Observer<SocialShareInfo>) info -> handleShareEvent$lambda$1(this, info));
      // An eligible user sees the line, the hint text set to the enter-code string, and the
      // referral button. Otherwise all three are hidden.
      if (this.isReferralEligible()) {
         button = (TextView)this.findViewCached(ViewIds.tvReferReferral);
         button.setText(this.getString(com.gojo.customer.R.string.enter_code_to_get_bonus));
         View line = this.findViewCached(ViewIds.line);
         Checks.checkExpression(line, "line");
         AppUtilsKt.showView(line);
         TextView referText = (TextView)this.findViewCached(ViewIds.tvReferReferral);
         Checks.checkExpression(referText, "tvReferReferral");
         AppUtilsKt.showView(referText);
         button = (TextView)this.findViewCached(ViewIds.btnReferral);
         Checks.checkExpression(button, "btnReferral");
         AppUtilsKt.showView(button);
      } else {
         View line = this.findViewCached(ViewIds.line);
         Checks.checkExpression(line, "line");
         AppUtilsKt.hideView(line);
         button = (TextView)this.findViewCached(ViewIds.tvReferReferral);
         Checks.checkExpression(button, "tvReferReferral");
         AppUtilsKt.hideView(button);
         button = (TextView)this.findViewCached(ViewIds.btnReferral);
         Checks.checkExpression(button, "btnReferral");
         AppUtilsKt.hideView(button);
      }

   }

   public static final class Companion {
      public Companion() {
      }

      public Companion(DefaultConstructorMarker marker) {
         this();
      }
   }
}
