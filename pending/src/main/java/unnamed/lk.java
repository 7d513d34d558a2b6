/*
 * Adds ten methods to the Compose Composition contract. They take Function2 content of Composer
 * and Integer, sets of values, single values or a block, and some return boolean results.
 */
package unnamed;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.Composition;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import java.util.Set;

public interface lk extends Composition {
    void a(Function2<? super Composer, ? super Integer, Unit> content);

    boolean d();

    boolean e(Set<? extends Object> values);

    void f(Object value);

    void g(Function0<Unit> block);

    void h(Set<? extends Object> values);

    void i();

    void invalidateAll();

    boolean j();

    void k(Object value);
}
