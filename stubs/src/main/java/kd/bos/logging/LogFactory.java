/* Host stand-in: loggers that write to standard error. */
package kd.bos.logging;

public class LogFactory {
    public static Log getLog(Class<?> type) {
        String name = type.getSimpleName();
        return new Log() {
            @Override
            public void info(String msg) {
                System.err.println("INFO " + name + ": " + msg);
            }

            @Override
            public void error(String msg) {
                System.err.println("ERROR " + name + ": " + msg);
            }

            @Override
            public void error(Throwable t) {
                // Prints only the throwable's toString, no stack trace, unlike the platform
                // logger.
                error(String.valueOf(t));
            }

            @Override
            public void error(String msg, Throwable t) {
                error(msg + " " + t);
            }
        };
    }
}
