/*
 * Converts one SourceItem into a value of the caller's chosen type.
 */
package unnamed;

public interface Mapper<T>{
    T map(SourceItem item);
}
