package app.ui

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.Text
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.ImageComposeScene
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.io.File

@OptIn(ExperimentalComposeUiApi::class)
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class UiComponentsTest {
    class Screen : ComponentActivity() {
        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            setContent {
                UiComponents.AppRoot {
                    ThemedContainer {
                        Column {
                            TopBar("Components", onBack = {})
                            var taps by remember { mutableIntStateOf(0) }
                            Text("Taps: $taps")
                            ActionButton("Tap me", { taps++ }, style = ButtonStyle.Tonal, leadingIcon = AppIcons.Add)
                        }
                    }
                }
            }
        }
    }

    private fun SemanticsNode.all(): List<SemanticsNode> = listOf(this) + children.flatMap { it.all() }
    private fun ImageComposeScene.nodes() = semanticsOwners.flatMap { it.rootSemanticsNode.all() }
    private fun SemanticsNode.texts() = config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text }
    private fun ImageComposeScene.texts() = nodes().flatMap { it.texts() }

    @Test fun rendersThemedScreenAndClicksButton() {
        val activity = Robolectric.buildActivity(Screen::class.java).setup().get()
        val scene = activity.scene!!
        File(System.getProperty("java.io.tmpdir"), "ui-components.png").writeBytes(scene.render().encodeToData()!!.bytes)
        assertTrue(scene.texts().containsAll(listOf("Components", "Taps: 0")))

        val button = scene.nodes().first { it.config.contains(SemanticsActions.OnClick) && "Tap me" in it.texts() }
        val c = button.boundsInRoot.center
        scene.sendPointerEvent(PointerEventType.Press, c)
        scene.sendPointerEvent(PointerEventType.Release, c)
        scene.render()
        assertTrue(scene.texts().contains("Taps: 1"))
    }
}
