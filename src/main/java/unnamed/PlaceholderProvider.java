/*
 * Final subclass of BaseEntity that adds no members of its own.
 */
package unnamed;

public final class PlaceholderProvider extends BaseEntity {}
