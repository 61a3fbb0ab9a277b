/* Host platform stand-in: hands out loggers that write to the JDK logger. */
package kd.bos.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

public class LogFactory {

    public static Log getLog(Class<?> type) {
        return getLog(type.getName());
    }

    public static Log getLog(String name) {
        Logger logger = Logger.getLogger(name);
        return new Log() {
            public void info(String msg, Object... args) { log(Level.INFO, msg, args); }
            public void info(String msg, Throwable t) { logger.log(Level.INFO, msg, t); }
            public void warn(String msg, Object... args) { log(Level.WARNING, msg, args); }
            public void warn(String msg, Throwable t) { logger.log(Level.WARNING, msg, t); }
            public void error(String msg, Object... args) { log(Level.SEVERE, msg, args); }
            public void error(String msg, Throwable t) { logger.log(Level.SEVERE, msg, t); }
            public boolean isInfoEnabled() { return logger.isLoggable(Level.INFO); }

            private void log(Level level, String msg, Object... args) {
                if (!logger.isLoggable(level)) {
                    return;
                }
                StringBuilder sb = new StringBuilder();
                int from = 0;
                int arg = 0;
                int at;
                while (msg != null && arg < args.length && (at = msg.indexOf("{}", from)) >= 0) {
                    sb.append(msg, from, at).append(args[arg++]);
                    from = at + 2;
                }
                sb.append(msg == null ? "null" : msg.substring(from));
                Throwable last = args.length > arg && args[args.length - 1] instanceof Throwable ? (Throwable) args[args.length - 1] : null;
                logger.log(level, sb.toString(), last);
            }
        };
    }
}
