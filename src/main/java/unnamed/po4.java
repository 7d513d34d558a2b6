package unnamed;

/** Kotlin's null and equality checks under their short names: the same as unnamed.Intrinsics. */
public final class po4 extends Intrinsics {
    private po4() {
    }
}
