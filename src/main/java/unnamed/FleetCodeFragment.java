/*
 * Runs the fleet-code step of sign-in: it asks the view model for the fleet list and then either
 * lets the user type a code or pick a fleet from a dialog. Three LiveData observers, registered in
 * onViewCreated on the view lifecycle, feed handleStatus, handleFleetList and handleErrorFlag. A
 * non-empty list switches the screen to picker mode, where a pick writes the fleet id into the
 * hidden code field. The Continue button sends that field's text to checkFleetCode, and a status
 * of 0 then opens SignInActivity. Views are looked up through findViewCached, whose cache is
 * cleared when the view is destroyed.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.ralvalix.pegasus.ui.sign.SignInActivity;
import com.mivitra.lib.ui.CustomLayoutManager;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.inject.Inject;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.comparisons.ComparisonsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import kotlin.text.StringsKt;

public final class FleetCodeFragment extends BaseFragment<FleetCodeViewModel> {
    /**
     * The fleet picker dialog from the latest showFleetDialog call. FleetSelected and CancelClick
     * read it through getFleetDialog when clicked, not when they are built.
     */
    public AlertDialog dialog;
    /**
     * Reassigned on each showFleetDialog call to the list inside the newly inflated dialog.
     */
    public RecyclerView recyclerView;
    /**
     * Holds the sorted copy of the last non-empty fleet list. handleFleetList refills this one
     * list object in place, and showFleetDialog passes it to FleetAdapter.
     */
    public final List<FleetInfo> fleets = new ArrayList<>();
    /**
     * Maps a view id to its found view. Cleared in onDestroyView so lookups never return views
     * from a destroyed layout.
     */
    public Map<Integer, View> viewCache = new LinkedHashMap<>();

    @Inject
    public FleetCodeFragment() {
    }

    /**
     * Static accessors like this let the local click classes reach fragment members.
     */
    public static final AlertDialog getFleetDialog(FleetCodeFragment fragment) {
        return fragment.dialog;
    }

    public static final void onContinueClicked(FleetCodeFragment fragment) {
        fragment.submitFleetCode();
    }

    public static final void onSelectFleetClicked(FleetCodeFragment fragment) {
        fragment.showFleetDialog();
    }

    // A status of 0 sends the user to sign-in; any other value is shown as a message resource.
    public static final void handleStatus(FleetCodeFragment fragment, Integer status) {
        if (status == null || status.intValue() != 0) {
            fragment.showMessage(status);
        } else {
            fragment.navigateToSignIn();
        }
    }

    /**
     * Chooses one of three modes. A null list shows the server error dialog. A non-empty list
     * switches to picker mode. An empty list switches back to manual entry with the keyboard
     * shown.
     */
    public static final void handleFleetList(FleetCodeFragment fragment, List fleetList) {
        if (fleetList == null) {
            fragment.showServerErrorDialog();
        } else if (!fleetList.isEmpty()) {
            // Sorts the fleets by name, ignoring case.
            List sortedFleets = CollectionsKt.sortedWith(fleetList, new Comparator() {
                @Override
                public final int compare(Object first, Object second) {
                    // Lowercasing with Locale.US keeps the order the same on every device locale.
                    // For example, "bravo" and "Alpha" compare as "alpha" < "bravo", so Alpha
                    // comes first.
                    String name = ((FleetInfo) first).getName();
                    String lowerName = name.toLowerCase(Locale.US);
                    String otherName = ((FleetInfo) second).getName();
                    String otherLowerName = otherName.toLowerCase(Locale.US);
                    return ComparisonsKt.compareValues(lowerName, otherLowerName);
                }
            });
            List currentFleets = fragment.fleets;
            // Clear then addAll replaces the contents but keeps the same list object.
            currentFleets.clear();
            currentFleets.addAll(sortedFleets);
            // In picker mode the code field is disabled and hidden, and the select label is shown
            // instead. submitFleetCode still reads the hidden field, which a pick fills with the
            // fleet id.
            ImageView imvNext = (ImageView) fragment.findViewCached(ViewIds.imvNext);
            AppUtilsKt.showView(imvNext);
            ((AppCompatEditText) fragment.findViewCached(ViewIds.edtFleetCode)).setEnabled(false);
            fragment.hideKeyboard();
            AppCompatEditText edtFleetCode = (AppCompatEditText) fragment.findViewCached(ViewIds.edtFleetCode);
            AppUtilsKt.hideView(edtFleetCode);
            AppCompatTextView tvSelectFleet = (AppCompatTextView) fragment.findViewCached(ViewIds.tvSelectFleet);
            AppUtilsKt.showView(tvSelectFleet);
            AppCompatTextView tvSelectFleet2 = (AppCompatTextView) fragment.findViewCached(ViewIds.tvSelectFleet);
            // Tapping the label goes through SelectFleetClick and onSelectFleetClicked to
            // showFleetDialog.
            AppUtilsKt.setClickLogger(tvSelectFleet2, new SelectFleetClick(fragment));
        } else {
            ((AppCompatEditText) fragment.findViewCached(ViewIds.edtFleetCode)).setEnabled(true);
            AppCompatEditText edtFleetCode2 = (AppCompatEditText) fragment.findViewCached(ViewIds.edtFleetCode);
            fragment.showKeyboard(edtFleetCode2);
            ImageView imvNext2 = (ImageView) fragment.findViewCached(ViewIds.imvNext);
            AppUtilsKt.hideView(imvNext2);
            AppCompatEditText edtFleetCode3 = (AppCompatEditText) fragment.findViewCached(ViewIds.edtFleetCode);
            AppUtilsKt.showView(edtFleetCode3);
            AppCompatTextView tvSelectFleet3 = (AppCompatTextView) fragment.findViewCached(ViewIds.tvSelectFleet);
            AppUtilsKt.hideView(tvSelectFleet3);
        }
    }

    public static final void handleErrorFlag(FleetCodeFragment fragment, Boolean reloadFleet) {
        fragment.showServerErrorDialog();
    }

    /**
     * Does nothing while detached from an activity. Finishing the activity after starting sign-in
     * takes this screen off the back stack.
     */
    public final void navigateToSignIn() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            startActivity(SignInActivity.Companion.createIntent(activity, null, null));
            activity.finish();
        }
    }

    public final void submitFleetCode() {
        // Sends the current text of the code field, whether typed or filled by a fleet pick. The
        // answer comes back through the status LiveData.
        FleetCodeViewModel fvm = (FleetCodeViewModel) getViewModel();
        fvm.checkFleetCode(String.valueOf(((AppCompatEditText) findViewCached(ViewIds.edtFleetCode)).getText()));
    }

    @SuppressLint("InflateParams")
    public final void showServerErrorDialog() {
        // Each call builds and shows a new dialog. Nothing stores it in a field.
        FragmentActivity activity = getActivity();
        if (activity != null) {
            AlertDialog.Builder errorDialogBuilder = AppUtilsKt.createLoadingDialogBuilder(activity);
            View dialogView = getLayoutInflater().inflate(com.gojo.customer.R.layout.dialog_server_error, null);
            TextView tvTryAgain = (TextView) dialogView.findViewById(com.gojo.customer.R.id.tvTryAgain);
            errorDialogBuilder.setView(dialogView);
            AlertDialog alertDialog = errorDialogBuilder.create();
            final class RetryClick extends Lambda implements Function1 {
                /**
                 * Holds the exact dialog this handler belongs to, so Try again closes that
                 * instance and not the fleet picker in the dialog field.
                 */
                public final AlertDialog errorDialog;

                @Override
                public Object invoke(Object o) {
                    invoke((View) o);
                    return Unit.INSTANCE;
                }

                public final void invoke(View it) {
                    FleetCodeViewModel viewModel = (FleetCodeViewModel) FleetCodeFragment.this.getViewModel();
                    // Starts a reload and closes the dialog. The new list arrives later through
                    // the fleets observer.
                    viewModel.loadFleets();
                    errorDialog.cancel();
                }

                public RetryClick(AlertDialog errorDialog) {
                    super(1);
                    this.errorDialog = errorDialog;
                }
            }
            AppUtilsKt.setClickLogger(tvTryAgain, new RetryClick(alertDialog));
            alertDialog.show();
        }
    }

    @SuppressLint("InflateParams")
    public final void showFleetDialog() {
        // Builds a new picker dialog on every call, stores it in the dialog field and shows it.
        // Only Cancel or a fleet pick closes it, because it is not cancelable.
        FragmentActivity activity = getActivity();
        if (activity != null) {
            AlertDialog.Builder fleetDialogBuilder = AppUtilsKt.createLoadingDialogBuilder(activity);
            View dialogView = getLayoutInflater().inflate(com.gojo.customer.R.layout.group_dialog, null);
            Button btnCancel = (Button) dialogView.findViewById(com.gojo.customer.R.id.btnCancel);
            this.recyclerView = (RecyclerView) dialogView.findViewById(com.gojo.customer.R.id.rvGroups);
            RecyclerView recyclerView2 = this.recyclerView;
            // Stops here if the inflated layout has no view with that id. The dialog is still
            // shown, just without a list.
            if (recyclerView2 != null) {
                Context context = recyclerView2.getContext();
                recyclerView2.setLayoutManager(new CustomLayoutManager(context));
                List<FleetInfo> list = this.fleets;
                final class FleetSelected extends Lambda implements Function1 {
                    @Override
                    public Object invoke(Object o) {
                        invoke((FleetInfo) o);
                        return Unit.INSTANCE;
                    }

                    /**
                     * A pick puts the fleet id into the code field that submitFleetCode reads,
                     * shows the fleet name on the select label, and closes the dialog.
                     */
                    public final void invoke(FleetInfo it) {
                        ((AppCompatEditText) FleetCodeFragment.this.findViewCached(ViewIds.edtFleetCode)).setText(it.getFleetId());
                        ((AppCompatTextView) FleetCodeFragment.this.findViewCached(ViewIds.tvSelectFleet)).setText(it.getName());
                        Dialog fleetDialog = FleetCodeFragment.getFleetDialog(FleetCodeFragment.this);
                        if (fleetDialog != null) {
                            fleetDialog.cancel();
                        }
                    }

                    public FleetSelected() {
                        super(1);
                    }
                }
                recyclerView2.setAdapter(new FleetAdapter(list, new FleetSelected()));
            }
            fleetDialogBuilder.setView(dialogView);
            fleetDialogBuilder.setCancelable(false);
            // Must be set before show and before any click. Both click classes look it up at click
            // time, so they close this newest dialog.
            this.dialog = fleetDialogBuilder.create();
            final class CancelClick extends Lambda implements Function1 {
                @Override
                public Object invoke(Object o) {
                    invoke((View) o);
                    return Unit.INSTANCE;
                }

                public final void invoke(View it) {
                    Dialog fleetDialog = FleetCodeFragment.getFleetDialog(FleetCodeFragment.this);
                    if (fleetDialog != null) {
                        fleetDialog.cancel();
                    }
                }

                public CancelClick() {
                    super(1);
                }
            }
            AppUtilsKt.setClickLogger(btnCancel, new CancelClick());
            Dialog dialog2 = this.dialog;
            if (dialog2 != null) {
                dialog2.show();
            }
        }
    }

    @Override
    public void clearViewCache() {
        this.viewCache.clear();
    }

    @Override
    public int getLayoutId() {
        return com.gojo.customer.R.layout.fleetcode_frag;
    }

    // Finds a view of the fragment's layout by id, caching each one found.
    public View findViewCached(int i) {
        Map<Integer, View> map = this.viewCache;
        Integer key = Integer.valueOf(i);
        View view = map.get(key);
        if (view == null) {
            // Returns null without caching when the fragment has no view yet or any more, or when
            // the id is not in the layout, so a later call can find the view then.
            View view2 = getView();
            if (view2 == null) {
                return null;
            }
            View findViewById = view2.findViewById(i);
            if (findViewById == null) {
                return null;
            }
            map.put(key, findViewById);
            return findViewById;
        } else {
            return view;
        }
    }

    @Override
    public void onDestroyView() {
        // The cache is cleared after the view is torn down, so a recreated view fills the cache
        // with its new views.
        super.onDestroyView();
        clearViewCache();
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        setHomeEnabled(false);
        FloatingActionButton btnContinueFleet = (FloatingActionButton) findViewCached(ViewIds.btnContinueFleet);
        final class ContinueClick extends Lambda implements Function1 {
            @Override
            public Object invoke(Object o) {
                invoke((View) o);
                return Unit.INSTANCE;
            }

            public final void invoke(View it) {
                FleetCodeFragment.onContinueClicked(FleetCodeFragment.this);
            }

            public ContinueClick() {
                super(1);
            }
        }
        AppUtilsKt.setClickLogger(btnContinueFleet, new ContinueClick());
        ((FloatingActionButton) findViewCached(ViewIds.btnContinueFleet)).setEnabled(false);
        AppCompatEditText edtFleetCode = (AppCompatEditText) findViewCached(ViewIds.edtFleetCode);
        final class FleetCodeChanged extends Lambda implements Function1 {
            @Override
            public Object invoke(Object o) {
                invoke((String) o);
                return Unit.INSTANCE;
            }

            public final void invoke(String it) {
                ((FloatingActionButton) FleetCodeFragment.this.findViewCached(ViewIds.btnContinueFleet))
                        .setEnabled(StringsKt.trim((CharSequence) it).toString().length() > 0);
            }

            public FleetCodeChanged() {
                super(1);
            }
        }
        AppUtilsKt.addTextWatcher(edtFleetCode, new FleetCodeChanged());
        LiveData2 statusData = ((FleetCodeViewModel) getViewModel()).getStatus();
        LifecycleOwner viewLifecycleOwner = getViewLifecycleOwner();
        statusData.observe(viewLifecycleOwner, (Observer<Integer>) status -> handleStatus(this, status));
        LiveData2 fleetsData = ((FleetCodeViewModel) getViewModel()).getFleets();
        LifecycleOwner viewLifecycleOwner2 = getViewLifecycleOwner();
        fleetsData.observe(viewLifecycleOwner2, (Observer<List>) fleetList -> handleFleetList(this, fleetList));
        LiveData2 errorData = ((FleetCodeViewModel) getViewModel()).getServerError();
        LifecycleOwner viewLifecycleOwner3 = getViewLifecycleOwner();
        errorData.observe(viewLifecycleOwner3, (Observer<Boolean>) reload -> handleErrorFlag(this, reload));
        ((FleetCodeViewModel) getViewModel()).loadFleets();
    }

    /**
     * The int is a string resource id, passed to showErrorToastRes. Nothing happens while
     * detached.
     */
    public final void showMessage(int message) {
        FragmentActivity it = getActivity();
        if (it != null) {
            AppUtilsKt.showErrorToastRes(it, message, false);
        }
    }
}
