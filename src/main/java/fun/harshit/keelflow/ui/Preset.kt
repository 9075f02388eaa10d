/*
 * A starter flow's display texts plus a lambda that builds its Flow on demand.
 */
package `fun`.harshit.keelflow.ui

import `fun`.harshit.keelflow.engine.Flow

class Preset(val title: String, val blurb: String, val needs: String, val build: () -> Flow)
