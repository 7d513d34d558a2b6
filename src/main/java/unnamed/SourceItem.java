package unnamed;

/**
 * One item a Mapper converts.
 */
public interface SourceItem {
}
