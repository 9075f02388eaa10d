package `fun`.harshit.keelflow.engine

import java.time.Instant
import java.time.ZoneId
import java.time.ZonedDateTime

/** A moment with a zone, for rendering time tokens. */
class TimeCtx(val nowMs: Long, val zone: ZoneId = ZoneId.systemDefault()) {
    /**
     * Depends on the device zone unless a zone was passed in.
     */
    fun at(ms: Long): ZonedDateTime = Instant.ofEpochMilli(ms).atZone(zone)
}
