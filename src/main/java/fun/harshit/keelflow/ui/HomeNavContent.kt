package `fun`.harshit.keelflow.ui

import androidx.compose.runtime.Composer
import components.OverflowMenu
import app.ui.StyleParams
import s.l0_2

/**
 * Home overflow menu. Each of the six entries only passes a fixed route name to go, so navigation
 * itself lives with the caller of this class.
 */
internal class HomeNavContent(private val go: (String) -> Unit) : (l0_2, Composer, Int) -> Unit {
    override fun invoke(col: l0_2, composer: Composer, changed: Int) {
        // Returns without drawing when the changed bits report nothing new and the composer allows
        // skipping, so the previous menu stays on screen.
        if ((changed and 17) == 16 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        // Each click handler is remembered and only rebuilt when go changes.
        composer.startReplaceGroup(369282842)
        // Each handler sits in its own group with a distinct key. Merging, reordering or dropping
        // a group would shift which remembered value is read back on the next composition.
        val templatesKeyChanged = composer.changed(go)
        var openTemplates = composer.rememberedValue()
        if (templatesKeyChanged || openTemplates === Composer.Empty) {
            openTemplates = { openTemplatesPage(go) }
            composer.updateRememberedValue(openTemplates)
        }
        composer.endReplaceGroup()
        composer.startReplaceGroup(369284314)
        val providersKeyChanged = composer.changed(go)
        var openProviders = composer.rememberedValue()
        if (providersKeyChanged || openProviders === Composer.Empty) {
            openProviders = { openProvidersPage(go) }
            composer.updateRememberedValue(openProviders)
        }
        composer.endReplaceGroup()
        composer.startReplaceGroup(369285912)
        val browserKeyChanged = composer.changed(go)
        var openBrowser = composer.rememberedValue()
        if (browserKeyChanged || openBrowser === Composer.Empty) {
            openBrowser = { openBrowserPage(go) }
            composer.updateRememberedValue(openBrowser)
        }
        composer.endReplaceGroup()
        composer.startReplaceGroup(369287575)
        val serverKeyChanged = composer.changed(go)
        var openServer = composer.rememberedValue()
        if (serverKeyChanged || openServer === Composer.Empty) {
            openServer = { openServerPage(go) }
            composer.updateRememberedValue(openServer)
        }
        composer.endReplaceGroup()
        composer.startReplaceGroup(369289623)
        val safetyKeyChanged = composer.changed(go)
        var openSafety = composer.rememberedValue()
        if (safetyKeyChanged || openSafety === Composer.Empty) {
            openSafety = { openSafetyPage(go) }
            composer.updateRememberedValue(openSafety)
        }
        composer.endReplaceGroup()
        composer.startReplaceGroup(369291187)
        val ioKeyChanged = composer.changed(go)
        var openIo = composer.rememberedValue()
        if (ioKeyChanged || openIo === Composer.Empty) {
            openIo = { openIoPage(go) }
            composer.updateRememberedValue(openIo)
        }
        composer.endReplaceGroup()
        // Entries appear in this list's order. Each cast holds because every value remembered
        // above is a () -> Unit lambda.
        val items = listOf<StyleParams>(StyleParams(openTemplates as () -> Unit, "Templates", false), StyleParams(openProviders as () -> Unit, "Providers", false), StyleParams(openBrowser as () -> Unit, "Browser agent", false), StyleParams(openServer as () -> Unit, "Server and Python", false), StyleParams(openSafety as () -> Unit, "Safety", false), StyleParams(openIo as () -> Unit, "Import / export", false))
        OverflowMenu(items, null, null, null, null, composer, 0, 30)
    }

    companion object {
        /**
         * These route strings are the only link between menu labels and pages. For example, "io"
         * backs the "Import / export" entry, so renaming a route means changing it wherever go
         * handles it.
         */
        private fun openTemplatesPage(go: (String) -> Unit) {
            go.invoke("templates")
        }

        private fun openSafetyPage(go: (String) -> Unit) {
            go.invoke("safety")
        }

        private fun openIoPage(go: (String) -> Unit) {
            go.invoke("io")
        }

        private fun openProvidersPage(go: (String) -> Unit) {
            go.invoke("providers")
        }

        private fun openBrowserPage(go: (String) -> Unit) {
            go.invoke("browser")
        }

        private fun openServerPage(go: (String) -> Unit) {
            go.invoke("server")
        }
    }
}
