/* Host platform stand-in: the platform's logger; "{}" in a message takes the next argument. */
package kd.bos.logging;

public interface Log {

    void info(String msg, Object... args);

    void info(String msg, Throwable t);

    void warn(String msg, Object... args);

    void warn(String msg, Throwable t);

    void error(String msg, Object... args);

    void error(String msg, Throwable t);

    boolean isInfoEnabled();
}
