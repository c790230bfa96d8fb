package `fun`.melrivik.music.stylelab.ui.search

import android.content.Context

/**
 * Past search queries, newest first, kept in the app's prefs as one newline-separated string.
 */
object SearchHistoryStore {
    private const val KEY = "search_history"
    private const val MAX = 20

    private fun prefs(context: Context) = context.getSharedPreferences("ipot_prefs", Context.MODE_PRIVATE)

    fun read(context: Context): List<String> =
        prefs(context).getString(KEY, "").orEmpty().split('\n').filter { it.isNotBlank() }

    private fun write(context: Context, items: List<String>): List<String> {
        prefs(context).edit().putString(KEY, items.joinToString("\n")).apply()
        return items
    }

    /** Moves [query] to the front (once), keeping at most [MAX] entries. */
    fun add(context: Context, query: String): List<String> {
        val q = query.trim()
        if (q.isEmpty()) return read(context)
        return write(context, (listOf(q) + read(context).filter { it != q }).take(MAX))
    }

    fun remove(context: Context, item: String): List<String> =
        write(context, read(context).filter { it != item })

    fun clear(context: Context) {
        prefs(context).edit().remove(KEY).apply()
    }
}
