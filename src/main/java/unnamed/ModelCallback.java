/*
 * The Kotlin one-argument function type, redeclared with an explicit generic invoke.
 */
package unnamed;

import kotlin.jvm.functions.Function1;

public interface ModelCallback<P1, R> extends Function1<P1, R> {
    R invoke(P1 p1);
}
