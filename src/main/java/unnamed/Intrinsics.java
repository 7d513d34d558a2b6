package unnamed;

/** Kotlin's null and equality checks (kotlin.jvm.internal.Intrinsics) under the names the code calls: each hands on. */
public class Intrinsics {
    Intrinsics() {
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

    public static String p(String self, Object other) {
        return kotlin.jvm.internal.Intrinsics.stringPlus(self, other);
    }

    public static String stringPlus(String self, Object other) {
        return kotlin.jvm.internal.Intrinsics.stringPlus(self, other);
    }

    public static void x(String propertyName) {
        kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException(propertyName);
    }

    public static boolean areEqual(Object first, Object second) {
        return kotlin.jvm.internal.Intrinsics.areEqual(first, second);
    }

    public static void checkNotNull(Object object) {
        kotlin.jvm.internal.Intrinsics.checkNotNull(object);
    }

    public static void checkNotNullExpressionValue(Object value, String expression) {
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(value, expression);
    }

    public static void checkNotNullParameter(Object value, String paramName) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(value, paramName);
    }
}
