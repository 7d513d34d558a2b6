package unnamed;

import java.util.Collections;
import java.util.List;

public class ListUtilsKt extends CollectionsBaseKt {
    /**
     * Reverses in place, so the list must allow set().
     */
    public static final <T> void reverseList(List<T> list) {
        Intrinsics.h(list, "<this>");
        Collections.reverse(list);
    }

}
