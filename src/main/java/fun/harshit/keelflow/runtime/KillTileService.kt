/*
 * Quick Settings tile that flips the kill switch on each tap and repaints itself, showing the tile
 * as active while flows are paused.
 */
package `fun`.harshit.keelflow.runtime

import android.service.quicksettings.Tile
import android.service.quicksettings.TileService

internal class KillTileService : TileService() {
    override fun onStartListening() = paint()

    override fun onClick() {
        Rt.setKillSwitch(!Rt.config.killSwitch)
        paint()
    }

    private fun paint() {
        // Painting is skipped whenever qsTile is null.
        val tile = qsTile ?: return
        val stopped = Rt.config.killSwitch
        tile.state = if (stopped) Tile.STATE_ACTIVE else Tile.STATE_INACTIVE
        tile.label = if (stopped) "Flows paused" else "Flows running"
        tile.updateTile()
    }
}
