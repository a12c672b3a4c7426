/*
 * Reads image entries from the device's external MediaStore. getPhotosByFolder returns file paths,
 * newest first by DATE_ADDED: all images when bucketPath equals the localized all_photos string,
 * or only those whose bucket display name equals bucketPath. getFolderBuckets builds Folder
 * entries with a root entry, named by that same string, at index 0, so passing a Folder name back
 * to getPhotosByFolder picks the right branch. Any exception in getFolderBuckets is printed and
 * turned into a null result.
 */
package io.dailyweather.weather.forecast.utils

import android.content.Context
import android.database.Cursor
import android.provider.MediaStore
import android.webkit.MimeTypeMap
import io.dailyweather.weather.forecast.R
import io.dailyweather.weather.forecast.core.Folder
import java.io.File

 fun getPhotosByFolder(context: Context, bucketPath: String?): ArrayList<String>{
    MimeTypeMap.getSingleton().getMimeTypeFromExtension("png")
    MimeTypeMap.getSingleton().getMimeTypeFromExtension("jpg")
    val uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
    val cursor: Cursor?
    var column_index_data: Int? = null
    var order: Int? = null
    val projection = arrayOf(MediaStore.MediaColumns.DATA)
    val filePaths = ArrayList<String>()
    // The match ignores case; a null bucketPath skips both branches and returns an empty list.
    if (bucketPath?.equals(context.getString(R.string.all_photos),true) == true) {
        val projection = arrayOf(
            MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME
        )
        cursor = context.contentResolver.query(
            uri, projection, null,
            null, MediaStore.Images.Media.DATE_ADDED + " DESC"
        )
        column_index_data = cursor?.getColumnIndex(MediaStore.MediaColumns.DATA)
        order = cursor?.getColumnIndex(MediaStore.MediaColumns._ID)
        cursor?.getColumnIndex(MediaStore.MediaColumns.BUCKET_DISPLAY_NAME)
        // Unlike the bucket branch, a null cursor here throws instead of returning an empty list.
        while (cursor!!.moveToNext()) {
            val absolutePathOfImage = cursor.getString(column_index_data!!)
            val order_id = cursor.getString(order!!)
            val file = File(absolutePathOfImage)
            val size = file.length()
            val name = file.name
            filePaths.add(absolutePathOfImage)
        }
        cursor.close()
        return filePaths
    } else if (bucketPath != null) {
        // Filters on the folder's display name, passed as a bound argument rather than joined into
        // the SQL text.
        cursor = context.contentResolver.query(
            uri, projection, MediaStore.Images.Media.BUCKET_DISPLAY_NAME + " =?",
            arrayOf(bucketPath), MediaStore.Images.Media.DATE_ADDED + " DESC"
        )
        order = cursor?.getColumnIndex(MediaStore.MediaColumns._ID)
        column_index_data = cursor?.getColumnIndex(MediaStore.MediaColumns.DATA)
        if (cursor != null) {
            while (cursor.moveToNext()) {
                val absolutePathOfImage = cursor.getString(column_index_data!!)
                val file = File(absolutePathOfImage)
                val size = file.length()
                val name = file.name
                filePaths.add(absolutePathOfImage)
            }
            cursor.close()
            return filePaths
        } else {
            return filePaths
        }
    }
    return filePaths
}
fun getFolderBuckets(context: Context): ArrayList<Folder>? {
    try {
        val list = ArrayList<Folder>()
        // Added before any scanning, so the root always stays first in the returned list.
        val root = Folder()
        root.name = context.getString(R.string.all_photos)
        list.add(root)
        val PROJECTION_BUCKET = arrayOf(
            MediaStore.Images.ImageColumns.DATA,
            MediaStore.Images.ImageColumns.SIZE,
            MediaStore.Images.ImageColumns._ID,
            MediaStore.Images.ImageColumns.DATE_TAKEN,
            MediaStore.Images.ImageColumns.WIDTH,
            MediaStore.Images.ImageColumns.HEIGHT
        )
        // Sorting by DATE_TAKEN descending means each new Folder is created with its newest
        // qualifying path, and the root's first path is the newest overall.
        val cursor = context
            .contentResolver
            .query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                PROJECTION_BUCKET, null, null,
                MediaStore.Images.ImageColumns.DATE_TAKEN + " DESC"
            )
        // If the query returns null, count!! throws, and the catch below turns that into a null
        // result.
        val count = cursor?.count
        // use closes the cursor even when the loop throws.
        cursor.use { for (i in 0 until count!!) {
            cursor.moveToPosition(i)
            val columnIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA)
            val columnIndexSize = cursor.getColumnIndex(MediaStore.Images.ImageColumns.SIZE)
            val dateTaken =
                cursor.getLong(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_TAKEN))
            val imageWidth =
                cursor.getLong(cursor.getColumnIndex(MediaStore.Images.ImageColumns.WIDTH))
            val imageHeight = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.ImageColumns.HEIGHT))
            val path = cursor.getString(columnIndex)
            // Only the extension decides, ignoring case; other image types are skipped.
            if (path.endsWith(".jpg", true) || path.endsWith(
                    ".jpeg",
                    true
                ) || path.endsWith(
                    ".png",
                    true
                )
            ) {
                // For example, "/storage/emulated/0/DCIM/Camera/a.jpg" gives bucketName "Camera"
                // and childName "a.jpg"; "/b.jpg" splits into two parts and is not grouped.
                val parts: Array<out String> = path.split("/").toTypedArray()
                if (cursor.getLong(columnIndexSize) != 0L) {
                    if (parts.size > 2) {
                        val bucketName: String = parts.get(parts.size - 2)
                        val childName: String = parts.get(parts.size - 1)
                        var folderInfo: Folder? = null
                        // Lookup is by the last directory name only and is case-sensitive, so
                        // directories in different places with the same name share one Folder.
                        folderInfo = list.firstOrNull{it ->it.name.equals(bucketName)}
                        if (folderInfo == null) {
                            folderInfo = Folder(bucketName, path)
                            list.add(folderInfo)
                        }
                        // Each qualifying file name goes to both its own folder and the root.
                        folderInfo.add(childName)
                        root.add(childName)
                    }
                    // Runs even for paths too short to group, so the root can point at an image
                    // that belongs to no folder.
                    if (root.firstImageContainedPath.length == 0) {
                        root.firstImageContainedPath = path
                    }
                }
            }
        } }
        return list
    } catch (e: Exception) {
        e.printStackTrace()
    }
    return null
}
