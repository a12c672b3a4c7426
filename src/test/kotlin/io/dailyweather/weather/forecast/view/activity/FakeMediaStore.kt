/*
 * Serves a fixed list of image files as the rows of a content provider registered under the
 * "media" authority, so code that queries MediaStore's image table reads these files. install
 * writes one 40×40 PNG per colour, stores the list in the shared photos field and registers the
 * provider. query builds its cursor from that field on every call, so install must run before the
 * code under test queries. A later install replaces the list for every query after it.
 */
package io.dailyweather.weather.forecast.view.activity

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.provider.MediaStore.Images.ImageColumns
import org.robolectric.Robolectric
import java.io.File

/**
 * The device's pictures as MediaStore's image table lists them (authority "media"): the files given,
 * newest first, each column the app asks for filled from its file.
 */
class FakeMediaStore : ContentProvider() {
    override fun onCreate() = true

    /**
     * Selection, arguments and sort order are ignored, so rows always come in list order with one
     * row per file.
     */
    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?): Cursor {
        // With no projection, only the file path column is returned.
        val columns = projection ?: arrayOf(ImageColumns.DATA)
        return MatrixCursor(columns).apply {
            photos.forEachIndexed { i, file ->
                addRow(columns.map {
                    when (it) {
                        ImageColumns.DATA -> file.path
                        // Ids start at 1, so the first file is id 1.
                        ImageColumns._ID -> i + 1
                        ImageColumns.SIZE -> file.length()
                        ImageColumns.BUCKET_DISPLAY_NAME -> file.parentFile!!.name
                        // Dates fall as the index rises, so list order is also newest first: with
                        // two files, the first gets 2000 and the second 1000.
                        ImageColumns.DATE_TAKEN, ImageColumns.DATE_ADDED -> 1000L * (photos.size - i)
                        else -> 40
                    }
                })
            }
        }
    }

    override fun getType(uri: Uri): String? = null
    /**
     * Writes change nothing: insert gives null, and delete or update report 0 rows.
     */
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0

    companion object {
        /**
         * Shared by every provider instance and every test; each install overwrites it.
         */
        var photos = listOf<File>()

        /** Photos of one colour each in [dir]/Camera, listed by a MediaStore stand-in. */
        fun install(dir: File, vararg colours: Int): List<File> {
            photos = colours.mapIndexed { i, colour ->
                File(dir, "Camera/photo$i.png").apply {
                    // The Camera folder must exist before the PNG can be written into it.
                    parentFile!!.mkdirs()
                    val bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).also { Canvas(it).drawColor(colour) }
                    outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
                }
            }
            // Registered after photos is set, under the same authority that MediaStore content
            // URIs use.
            Robolectric.buildContentProvider(FakeMediaStore::class.java).create("media")
            return photos
        }
    }
}
