package backend

import org.junit.runner.Description
import org.junit.runner.Result
import org.junit.runner.notification.RunListener

/**
 * Runs the backend stand-in (stubs/backend) for the whole test run: surefire registers it as a JUnit listener, so
 * one server starts in the test JVM before the first test. Tests reach it only over HTTPS, through the app's host
 * names (surefire's argLine sets the hosts file and the trust store).
 */
class TestRunListener : RunListener() {
    private var server: Server? = null

    override fun testRunStarted(description: Description?) {
        // a parallel run elsewhere on this machine may hold the port for a while
        server = Server.fromSettings(waitMillis = 15 * 60 * 1000L)
    }

    override fun testRunFinished(result: Result?) {
        server?.stop()
    }
}
