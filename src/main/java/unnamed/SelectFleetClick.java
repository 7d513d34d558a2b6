/*
 * Click callback that ignores the clicked view and calls FleetCodeFragment.onSelectFleetClicked on
 * the fragment it was built with, which opens the fleet picker.
 */
package unnamed;

import android.view.View;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class SelectFleetClick extends Lambda implements Function1 {
    public final FleetCodeFragment fragment;

    @Override
    public Object invoke(Object o) {
        invoke((View) o);
        return Unit.INSTANCE;
    }

    public final void invoke(View it) {
        FleetCodeFragment.onSelectFleetClicked(fragment);
    }

    public SelectFleetClick(FleetCodeFragment fragment) {
        super(1);
        this.fragment = fragment;
    }
}
