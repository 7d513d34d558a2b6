/*
 * Tests routes, zone names and level-coded values against a filter; Factory builds one from params
 * and config.
 */
package unnamed;

public interface RouteFilter {
    boolean matchesRoute(RouteModel route);

    boolean matchesZone(String zoneName);

    boolean matchesCode(int level, String code);

    interface Factory {
        RouteFilter create(RouteFilterParams params, RouteFilterConfig config);
    }

}
