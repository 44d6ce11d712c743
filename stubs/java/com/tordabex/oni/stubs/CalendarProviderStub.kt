// Stand-in for the phone's calendar provider (authority "com.android.calendar"), which Robolectric
// lacks. It replaces the system CalendarProvider for runs and tests: one calendar row and the
// events inserted into it, kept in an in-memory SQLite database. Installed by StubProviders.
package com.tordabex.oni.stubs

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.net.Uri

class CalendarProviderStub : ContentProvider() {

    private lateinit var database: SQLiteDatabase

    override fun onCreate(): Boolean {
        database = SQLiteDatabase.create(null)
        database.execSQL(
            "CREATE TABLE calendars (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, " +
                "calendar_displayName TEXT, visible INTEGER, account_name TEXT, account_type TEXT)"
        )
        database.execSQL(
            "CREATE TABLE events (_id INTEGER PRIMARY KEY AUTOINCREMENT, calendar_id INTEGER, title TEXT, " +
                "dtstart INTEGER, dtend INTEGER, eventTimezone TEXT, description TEXT, eventLocation TEXT)"
        )
        database.insertOrThrow("calendars", null, ContentValues().apply {
            put("_id", 1L)
            put("name", "oni_stub")
            put("calendar_displayName", "Stub calendar")
            put("visible", 1)
            put("account_name", "oni@stub")
            put("account_type", "LOCAL")
        })
        return true
    }

    override fun query(
        uri: Uri,
        projection: Array<String>?,
        selection: String?,
        selectionArgs: Array<String>?,
        sortOrder: String?
    ): Cursor = database.query(tableFor(uri), projection, selection, selectionArgs, null, null, sortOrder)

    override fun insert(uri: Uri, values: ContentValues?): Uri {
        val id = database.insertOrThrow(tableFor(uri), null, values)
        return ContentUris.withAppendedId(uri, id)
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?): Int = 0

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int = 0

    override fun getType(uri: Uri): String? = null

    /**
     * content://com.android.calendar/calendars and /events map to the tables of the same name.
     */
    private fun tableFor(uri: Uri): String = when (uri.pathSegments.firstOrNull()) {
        "calendars" -> "calendars"
        "events" -> "events"
        else -> throw IllegalArgumentException("Unknown URI $uri")
    }
}
