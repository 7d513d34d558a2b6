/*
 * Exposes a Location2's address through a static helper that throws on a null receiver.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

public final class AddressUtilsKt {
   public static final String address(Location2 $this$address) {
      Intrinsics.checkNotNullParameter($this$address, "<this>");
      return $this$address.getAddress();
   }
}
