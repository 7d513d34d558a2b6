package unnamed;

import java.util.Set;

public interface lk extends dk {
    void a(Function2<? super ak, ? super Integer, Unit> content);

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
