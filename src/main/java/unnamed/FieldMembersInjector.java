/*
 * Dagger members injector for ConnectivityReceiver; its static injectField stores the given
 * EventBus straight into the receiver's mBus field.
 */
package unnamed;

import dagger.MembersInjector;

public final class FieldMembersInjector implements MembersInjector<ConnectivityReceiver> {

    @Override
    public void injectMembers(ConnectivityReceiver instance) {
    }

    public static void injectField(ConnectivityReceiver instance, EventBus field) {
        instance.mBus = field;
    }
}
