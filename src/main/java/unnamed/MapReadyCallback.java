/*
 * Map listener tied to one SenderRecipientFragment: when the map is ready and the fragment is
 * still attached, it flags the map as ready, turns off rotation and other gestures, and draws the
 * route marker for the address location if there is one. Any exception thrown during this work is
 * swallowed.
 */
package unnamed;

import com.mivitra.mapprovider.map.QUpMap;

public final class MapReadyCallback extends QUpMap.MapListener {
    public final SenderRecipientFragment fragment;

    public MapReadyCallback(SenderRecipientFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onMapReady() {
        if (!fragment.isAdded()) {
            return;
        }

        try {
            fragment.setMapReady(true);
            ((QUpMap) fragment.findCachedView(ViewIds.map)).setRotateGesturesEnabled(false);
            ((QUpMap) fragment.findCachedView(ViewIds.map)).setGestureEnable(false);

            DeliveryViewModel.ChangeLocation address = fragment.getAddress();
            Location2 location = address == null ? null : address.getLocation();

            if (location != null) {
                SenderRecipientFragment.drawRouteStatic(fragment, location);
            }
        } catch (Throwable e) {
            // Failures while preparing the map are ignored.
        }
    }
}
