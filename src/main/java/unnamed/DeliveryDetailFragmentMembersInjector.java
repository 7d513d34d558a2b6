/*
 * Dagger members injector for TopUpFragment that sets its initialWalletInfo field to null on every
 * injection.
 */
package unnamed;

import dagger.MembersInjector;

public final class DeliveryDetailFragmentMembersInjector implements MembersInjector<TopUpFragment> {

  @Override
  public void injectMembers(TopUpFragment instance) {
    injectInitialWalletInfo(instance, null);
  }

  public static void injectInitialWalletInfo(TopUpFragment instance, WalletInfo initialWalletInfo) {
    instance.initialWalletInfo = initialWalletInfo;
  }
}
