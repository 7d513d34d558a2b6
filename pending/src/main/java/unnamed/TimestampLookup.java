/*
 * Declares lookup of a timed entry by timestamp on keyed types.
 */
package unnamed;

public interface TimestampLookup extends Keyed{
    TimedEntry find(long timestamp);
}
