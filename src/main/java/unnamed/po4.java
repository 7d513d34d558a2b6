package unnamed;

/** Kotlin's null and equality checks (kotlin.jvm.internal.Intrinsics) under their short names: each hands on. */
public final class po4 {
    private po4() {
    }

    public static boolean d(Object first, Object second) {
        return kotlin.jvm.internal.Intrinsics.areEqual(first, second);
    }

    public static void f(Object object) {
        kotlin.jvm.internal.Intrinsics.checkNotNull(object);
    }

    public static void g(Object value, String expression) {
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(value, expression);
    }

    public static void h(Object value, String paramName) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(value, paramName);
    }
}
