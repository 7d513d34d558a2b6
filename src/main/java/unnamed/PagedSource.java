/*
 * Gives indexed access to page items, by get or peek, and their count.
 */
package unnamed;

public interface PagedSource{
    PageItem getItem(int position);

    PageItem peekItem(int position);

    int getSize();
}
