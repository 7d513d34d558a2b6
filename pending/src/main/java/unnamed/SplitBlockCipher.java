/*
 * Encrypts a value split into two halves with one delegate encoder, writing both outputs side by
 * side, so the output size is twice the delegate's. init must run before encryptInto, because
 * keyParams starts null.
 */
package unnamed;

public class SplitBlockCipher implements BlockEncoder {
    public final BlockEncoder delegate;
    public SplitKeyParameters keyParams;

    public SplitBlockCipher(BlockEncoder delegate) {
        this.delegate = delegate;
    }

    @Override
    public void encryptInto(StateHolder state, byte[] buf, int off) {
        SplitInputParameters keyParameterState = (SplitInputParameters) state;

        // The delegate holds one key at a time, so it is re-initialized before each half.
        delegate.init(keyParams.getFirst());
        delegate.encryptInto(keyParameterState.getFirst(), buf, off);

        // The second half is written right after the first one.
        delegate.init(keyParams.getSecond());
        delegate.encryptInto(keyParameterState.getSecond(), buf, off + delegate.getOutputSize());
    }

    @Override
    public int getOutputSize() {
        return delegate.getOutputSize() * 2;
    }

    @Override
    public void init(StateHolder keyParams) {
        this.keyParams = (SplitKeyParameters) keyParams;
    }
}
