// Stand-in for the media store (authority "media"), which Robolectric lacks. It replaces the
// system MediaProvider for runs and tests: one "files" table in an in-memory SQLite database
// answers content://media/external/... queries such as FileSearchTool's, and tests seed it by
// inserting rows. Installed by StubProviders.
package com.tordabex.oni.stubs

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.provider.MediaStore

class MediaStoreProviderStub : ContentProvider() {

    private lateinit var database: SQLiteDatabase

    override fun onCreate(): Boolean {
        database = SQLiteDatabase.create(null)
        database.execSQL(
            "CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, _display_name TEXT, _data TEXT, " +
                "_size INTEGER NOT NULL DEFAULT 0, date_modified INTEGER NOT NULL DEFAULT 0, " +
                "media_type INTEGER NOT NULL DEFAULT 0)"
        )
        return true
    }

    /**
     * The images, audio and video URIs see only rows of their media type; any other
     * content://media/external/... URI, such as MediaStore.Files', sees every row.
     */
    override fun query(
        uri: Uri,
        projection: Array<String>?,
        selection: String?,
        selectionArgs: Array<String>?,
        sortOrder: String?
    ): Cursor {
        val mediaType = mediaTypeFor(uri)
            ?: return database.query("files", projection, selection, selectionArgs, null, null, sortOrder)

        val where = if (selection == null) "media_type = ?" else "($selection) AND media_type = ?"
        val args = (selectionArgs ?: emptyArray()) + mediaType.toString()
        return database.query("files", projection, where, args, null, null, sortOrder)
    }

    /**
     * A row seeded with only a display name gets the media type of its URI and a path under
     * /storage/emulated/0, since FileSearchTool reads both name and path as non-null.
     */
    override fun insert(uri: Uri, values: ContentValues?): Uri {
        val row = ContentValues(values)
        if (!row.containsKey(MediaStore.Files.FileColumns.MEDIA_TYPE)) {
            mediaTypeFor(uri)?.let { row.put(MediaStore.Files.FileColumns.MEDIA_TYPE, it) }
        }
        if (!row.containsKey(MediaStore.MediaColumns.DATA)) {
            row.put(MediaStore.MediaColumns.DATA, "/storage/emulated/0/${row.getAsString(MediaStore.MediaColumns.DISPLAY_NAME)}")
        }
        val id = database.insertOrThrow("files", null, row)
        return ContentUris.withAppendedId(uri, id)
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?): Int = 0

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int = 0

    override fun getType(uri: Uri): String? = null

    /**
     * content://media/external/images/media gives MEDIA_TYPE_IMAGE (1), audio 2, video 3;
     * content://media/external/file and anything else give null (all rows).
     */
    private fun mediaTypeFor(uri: Uri): Int? = when (uri.pathSegments.getOrNull(1)) {
        "images" -> MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE
        "audio" -> MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO
        "video" -> MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO
        else -> null
    }
}
