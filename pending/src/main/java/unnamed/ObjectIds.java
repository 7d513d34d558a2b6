package unnamed;

public interface ObjectIds {
    /**
     * Interface fields are implicitly public static final, so this identifier is created once and
     * shared.
     */
    ObjectIdentifier oid = new ObjectIdentifier("1.2.250.1.223.101.256.1");
}
