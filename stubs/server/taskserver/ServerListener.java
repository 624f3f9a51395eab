// Stand-in start-up hook for the app's task server: surefire registers this JUnit RunListener
// (property "listener"), and it brings TaskServer up once per test JVM before the tests run.
package taskserver;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

public class ServerListener extends RunListener {
    @Override
    public void testRunStarted(Description description) {
        TaskServer.start();
    }
}
