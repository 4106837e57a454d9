package start;

import org.junit.runner.Description;
import org.junit.runner.Result;
import org.junit.runner.notification.RunListener;

import java.security.Permission;

/**
 * Surefire listener: the app's crash handler (MoboException) ends the process with System.exit
 * after an uncaught exception on any thread. In the test JVM that would end the whole run, so while
 * tests run an exit is refused (the crashing thread just ends) and reported here.
 */
public class KeepTestJvm extends RunListener {
    @Override
    public void testRunStarted(Description description) {
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                System.err.println("KeepTestJvm: System.exit(" + status + ") refused on " + Thread.currentThread());
                throw new SecurityException("exit refused in tests");
            }
        });
    }

    @Override
    public void testRunFinished(Result result) {
        System.setSecurityManager(null);
    }
}
