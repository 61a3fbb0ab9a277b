/* Host platform stand-in: names the database a statement runs on; every route reaches the one embedded H2 database. */
package kd.bos.db;

public class DBRoute {

    /** The host's metadata database. */
    public static final DBRoute meta = of("meta");

    private final String routeKey;

    private DBRoute(String routeKey) {
        this.routeKey = routeKey;
    }

    public static DBRoute of(String routeKey) {
        return new DBRoute(routeKey);
    }
}
