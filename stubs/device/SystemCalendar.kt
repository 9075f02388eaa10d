// Stands in for the device's calendar provider (CalendarContract's authority): it answers
// instance queries from the events the script adds with `calendar`, as the system one does.
package stubs.device

import android.content.ContentProvider
import android.content.ContentValues
import android.database.MatrixCursor
import android.net.Uri
import android.provider.CalendarContract.Instances
import java.util.concurrent.CopyOnWriteArrayList

class SystemCalendar : ContentProvider() {
    companion object {
        /** The device's timed events: one row of [Instances] columns each. */
        val events = CopyOnWriteArrayList<Map<String, Any>>()

        fun add(title: String, begin: Long, end: Long, location: String) {
            events += mapOf(Instances.EVENT_ID to events.size + 1L, Instances.TITLE to title, Instances.BEGIN to begin,
                Instances.END to end, Instances.EVENT_LOCATION to location, Instances.ALL_DAY to 0)
        }
    }

    /** instances/when/<from>/<to>: the events overlapping that range, with the projection's columns, by begin. */
    override fun query(u: Uri, p: Array<out String>?, s: String?, a: Array<out String>?, o: String?): MatrixCursor {
        // Only the last two path segments are read, as the range. The sort order and selection
        // arguments are ignored and rows always come by begin, unlike the system provider, which
        // applies an SQL selection and sort order.
        val (from, to) = u.pathSegments.takeLast(2).map { it.toLong() }
        // A selection of the form column=value (allDay=0, say) filters on that column.
        val where = s?.split("=")?.map { it.trim() }
        val cols = p ?: events.firstOrNull()?.keys?.toTypedArray() ?: emptyArray()
        return MatrixCursor(cols).apply {
            events.filter { it[Instances.BEGIN] as Long <= to && it[Instances.END] as Long >= from }
                .filter { where == null || it[where[0]]?.toString() == where[1] }
                .sortedBy { it[Instances.BEGIN] as Long }
                .forEach { e -> addRow(cols.map { e[it] }) }
        }
    }

    override fun onCreate() = true
    override fun getType(u: Uri): String? = null
    override fun insert(u: Uri, v: ContentValues?): Uri? = null
    override fun delete(u: Uri, s: String?, a: Array<out String>?) = 0
    override fun update(u: Uri, v: ContentValues?, s: String?, a: Array<out String>?) = 0
}
