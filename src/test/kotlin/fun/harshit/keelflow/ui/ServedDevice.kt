package `fun`.harshit.keelflow.ui

import app.sync.SuiteSignIn
import `fun`.harshit.keelflow.freshRt
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Before
import org.robolectric.RuntimeEnvironment
import stubs.device.Device
import stubs.server.StubServer

/** The device signed in to the server stand-in through the app's base URL setting, then booted. */
abstract class ServedDevice : Device() {
    protected val server = StubServer("tok", tickMs = 100).start()

    @Before fun bootSignedIn() {
        freshRt()
        System.setProperty("keelflow.baseUrl", server.baseUrl)
        SuiteSignIn.handOver(RuntimeEnvironment.getApplication(), "tok")
        boot()
    }

    @After fun stopServer() {
        System.clearProperty("keelflow.baseUrl")
        server.stop()
    }

    /** Waits for [text] on screen; fails when it doesn't come. */
    protected fun seen(text: String) = perform("wait $text").also { assertFalse(it, it.startsWith("no '")) }
}
