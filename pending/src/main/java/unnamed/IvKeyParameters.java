package unnamed;

public class IvKeyParameters
        extends KeyParameters {
    /**
     * Only the curve, G, N, H and seed of keyParameters are carried over.
     */
    public IvKeyParameters(KeyParameters keyParameters, byte[] iv) {
        super(keyParameters.getCurve(), keyParameters.getG(), keyParameters.getN(),
                keyParameters.getH(), keyParameters.getSeed());
        // the copied bytes are not kept
        ByteArrays.clone(iv);
    }
}
