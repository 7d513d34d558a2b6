/*
 * Lets the user enter a company id, submits the trimmed text to CorporateViewModel from the
 * toolbar's next action, and reacts to the view model's results. The next item is created disabled
 * in onCreateOptionsMenu and toggled by a text watcher set up in onViewCreated; both reach it
 * through the nextItem field. A loaded company opens CorporateInfoActivity and finishes the host
 * activity, while an error code shows a snackbar for 404 or a server-unavailable toast otherwise.
 * Views are looked up through a cache that is emptied when the view is destroyed.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.gojo.customer.R;
import com.ralvalix.pegasus.ui.corporate.info.CorporateInfoActivity;
import com.mivitra.lib.ui.EditText;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.inject.Inject;

import androidx.fragment.app.FragmentActivity;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class CorporateCodeFragment extends BaseFragment<CorporateViewModel> {
    /**
     * Views by resource id for the current view hierarchy, filled by getCachedView and cleared in
     * onDestroyView.
     */
    public Map<Integer, View> viewCache = new LinkedHashMap();
    /**
     * Null until onCreateOptionsMenu runs; each user checks for null, so text typed before the
     * menu exists enables nothing.
     */
    public MenuItem nextItem;

    @Inject
    public CorporateCodeFragment() {
    }

    /**
     * Static reader for nextItem, used by the text watcher's inner class.
     */
    public static final MenuItem access$getNextItem$p(CorporateCodeFragment corporateCodeFragment) {
        return corporateCodeFragment.nextItem;
    }

    /**
     * Observer body for the company LiveData; a null value is ignored.
     */
    public static final void onCorporateLoaded(CorporateCodeFragment corporateCodeFragment, CompanyResponse corporate) {
        Intrinsics.checkNotNullParameter(corporateCodeFragment, "this$0");
        if (corporate != null) {
            CorporateInfoActivity.Companion corporateInfoIntentFactory = CorporateInfoActivity.Companion;
            Context requireContext = corporateCodeFragment.requireContext();
            Intrinsics.checkNotNullExpressionValue(requireContext, "requireContext()");
            // The host activity is finished right after starting the info screen, so this screen
            // does not stay behind it.
            corporateCodeFragment.startActivity(corporateInfoIntentFactory.createIntent(requireContext, null, corporate));
            Activity activity = corporateCodeFragment.getActivity();
            if (activity != null) {
                activity.finish();
            }
        }
    }

    /**
     * Null does nothing, 404 shows the invalid-company snackbar, and any other code, e.g. 500,
     * shows the server-unavailable toast only while an activity is attached.
     */
    public static final void onCorporateError(CorporateCodeFragment corporateCodeFragment, Integer num) {
        Intrinsics.checkNotNullParameter(corporateCodeFragment, "this$0");
        if (num == null) {
            return;
        }
        if (num.intValue() == 404) {
            FragmentActivity requireActivity = corporateCodeFragment.requireActivity();
            Intrinsics.checkNotNullExpressionValue(requireActivity, "requireActivity()");
            AppUtilsKt.showSnackbar(requireActivity, R.string.error_corporate_invalid, 0, () -> Unit.INSTANCE);
            return;
        }
        FragmentActivity activity = corporateCodeFragment.getActivity();
        if (activity == null) {
            return;
        }
        AppUtilsKt.showErrorToastRes(activity, R.string.error_server_unavailable, false);
    }

    @Override
    public int getLayoutId() {
        return R.layout.corporate_frag;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        Intrinsics.checkNotNullParameter(menu, "menu");
        Intrinsics.checkNotNullParameter(menuInflater, "inflater");
        menuInflater.inflate(R.menu.action_next, menu);
        MenuItem findItem = menu.findItem(R.id.actionNext);
        // The item starts disabled and only the text watcher enables it, on a later text change.
        this.nextItem = findItem;
        if (findItem != null) {
            findItem.setEnabled(false);
        }
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        Intrinsics.checkNotNullParameter(menuItem, "item");
        // Submits the edit text's content trimmed at both ends, e.g. "  AB12 " becomes "AB12";
        // super's result is returned for every item.
        if (menuItem.getItemId() == R.id.actionNext) {
            AppViewModel viewModel = getViewModel();
            Intrinsics.checkNotNull(viewModel);
            ((CorporateViewModel) viewModel).submitCompanyId(StringsKt.trim(String.valueOf(((EditText) getCachedView(ViewIds.edtCompanyID)).getText())).toString());
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, bundle);
        // Needed for the fragment to receive onCreateOptionsMenu and onOptionsItemSelected.
        setHasOptionsMenu(true);
        String string = getString(R.string.corporate_info);
        Intrinsics.checkNotNullExpressionValue(string, "getString(R.string.corporate_info)");
        setToolbarTitle(string);
        EditText editText = (EditText) getCachedView(ViewIds.edtCompanyID);
        Intrinsics.checkNotNullExpressionValue(editText, "edtCompanyID");
        // The next action is only enabled while a company id is entered
        AppUtilsKt.addTextWatcher(editText, new Function1() {
            @Override
            public Object invoke(Object o) {
                invoke((String) o);
                return Unit.INSTANCE;
            }

            public final void invoke(String str) {
                Intrinsics.checkNotNullParameter(str, "it");
                MenuItem access$getNextItem$p = CorporateCodeFragment.access$getNextItem$p(CorporateCodeFragment.this);
                if (access$getNextItem$p != null) {
                    // Enabled for any non-empty text, even one character, and disabled again when
                    // the field is cleared.
                    access$getNextItem$p.setEnabled(str.length() > 0);
                }
            }
        });
        // Observers are bound to the view lifecycle owner, so they stop with the view; nothing is
        // observed when the view model is null.
        CorporateViewModel viewModel = getViewModel();
        if (viewModel != null) {
            viewModel.getCorporate().observe(getViewLifecycleOwner(), corporate -> onCorporateLoaded(this, corporate));
            viewModel.getError().observe(getViewLifecycleOwner(), code -> onCorporateError(this, code));
        }
    }

    @Override
    public void clearViewCache() {
        this.viewCache.clear();
    }

    /**
     * Returns the cached view or finds it in the root view and caches it; null results are not
     * cached, so a later call retries.
     */
    public View getCachedView(int i) {
        Map<Integer, View> map = this.viewCache;
        View view = map.get(Integer.valueOf(i));
        if (view == null) {
            View view2 = getView();
            if (view2 == null) {
                view = null;
            } else {
                view = view2.findViewById(i);
                if (view != null) {
                    map.put(Integer.valueOf(i), view);
                }
            }
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so views from the destroyed hierarchy are not returned once a new view is
        // created.
        clearViewCache();
    }
}
