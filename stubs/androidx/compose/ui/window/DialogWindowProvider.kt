// Stand-in for DialogWindowProvider of androidx.compose.ui:ui's Android artifact (Google's AAR,
// which no registry here serves): what a dialog's view parent offers to reach the dialog's Window.
package androidx.compose.ui.window

import android.view.Window

interface DialogWindowProvider {
    val window: Window
}
