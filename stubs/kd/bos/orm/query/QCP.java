/* Host platform stand-in: the comparison operators of a QFilter. */
package kd.bos.orm.query;

/**
 * Only three operator constants are defined in this stub, where the platform's class has more.
 */
public final class QCP {

    public static final String equals = "=";
    public static final String not_equals = "!=";
    public static final String in = "in";

    private QCP() {
    }
}
