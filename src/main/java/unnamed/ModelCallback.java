package unnamed;

/**
 * Single-argument function: invoke takes one P1 and returns R.
 */
public interface ModelCallback<P1, R> extends FunctionBase<R> {
    R invoke(P1 p1);
}
