/*
 * Boots the app on a fresh runtime and checks that home shows its title, tabs and empty state. It
 * then opens each menu entry in turn, checks the screen's title and Back, and returns. Finally it
 * opens the new-flow editor.
 */
package `fun`.harshit.keelflow.ui

import `fun`.harshit.keelflow.freshRt
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import stubs.device.Device

/** Job 1: KeelFlowApp and MainActivity start on the device and show home; its menu reaches each screen. */
class StartTest : Device() {
    /**
     * freshRt runs before boot, so home shows the empty state checked below.
     */
    @Before fun start() { freshRt(); boot() }

    @Test fun homeShowsAndItsMenuOpensEachScreen() {
        assertTrue(texts().containsAll(listOf("Keel Flow", "Flows", "Activity", "No flows yet")))
        // Some menu labels differ from the screen titles they open, for example Browser agent
        // opens Browser jobs.
        for ((entry, title) in listOf("Templates" to "Templates", "Providers" to "Providers", "Browser agent" to "Browser jobs",
            "Server and Python" to "Server events", "Safety" to "Safety", "Import / export" to "Import and export")) {
            perform("tap More options")
            perform("tap $entry")
            assertTrue(entry, title in texts() && "Back" in texts())
            perform("tap Back")
        }
        perform("tap New flow")
        assertTrue(texts().containsAll(listOf("New flow", "Dry run", "Add trigger", "Add step")))
    }
}
