/*
 * Routes Kotlin's runtime equality, null-check and string-join helpers in
 * kotlin.jvm.internal.Intrinsics through static methods that Java code can call. The class keeps
 * no state.
 */
package unnamed;

/** Kotlin's null and equality checks (kotlin.jvm.internal.Intrinsics) under the names the code calls: each hands on. */
public final class RuntimeChecks {
    /**
     * The private constructor stops anyone creating an instance, because the class only has static
     * members.
     */
    private RuntimeChecks() {
    }

    public static boolean areEqual(Object first, Object second) {
        return kotlin.jvm.internal.Intrinsics.areEqual(first, second);
    }

    /**
     * A null first value never equals the number, so it returns false.
     */
    public static boolean equalsDouble(Double first, double second) {
        return kotlin.jvm.internal.Intrinsics.areEqual(first, second);
    }

    /**
     * Throws when value is null, and the exception names the expression that gave the null.
     */
    public static void checkExpressionNotNull(Object value, String expression) {
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(value, expression);
    }

    public static void checkParameterNotNull(Object value, String paramName) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(value, paramName);
    }

    public static void checkNotNull(Object object) {
        kotlin.jvm.internal.Intrinsics.checkNotNull(object);
    }

    /**
     * Works like Kotlin's string plus: a null on either side shows as "null" in the result.
     */
    public static String concat(String self, Object other) {
        return kotlin.jvm.internal.Intrinsics.stringPlus(self, other);
    }
}
