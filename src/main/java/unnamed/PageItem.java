package unnamed;

/**
 * One item of a PagedSource.
 */
public interface PageItem {
}
