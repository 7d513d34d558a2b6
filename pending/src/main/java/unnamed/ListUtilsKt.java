/*
 * Reverses a list in place with Collections.reverse after a null check on the receiver.
 */
package unnamed;

import java.util.Collections;
import java.util.List;
import kotlin.jvm.internal.Intrinsics;

public class ListUtilsKt extends CollectionsBaseKt {
    public static final <T> void reverseList(List<T> list) {
        Intrinsics.checkNotNullParameter(list, "<this>");
        Collections.reverse(list);
    }

}
