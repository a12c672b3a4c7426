/*
 * Lets the user pick one image from the device's media store and saves its path as the photo for
 * the city passed in the "city" extra. initData fills galleryList from MediaStore, and initView
 * reads the extra and binds that list to a three-column grid. A tap goes from the adapter to
 * onItemClick, which records the position and rebuilds the list with that entry marked. The
 * toolbar's select action writes the chosen path through DatabaseHelper under cityKey and finishes
 * with RESULT_OK and the city key, while back finishes with RESULT_CANCELED.
 */
package io.dailyweather.weather.forecast.view.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.provider.MediaStore
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import es.dmoral.toasty.Toasty
import io.dailyweather.weather.forecast.R
import io.dailyweather.weather.forecast.helper.DatabaseHelper
import io.dailyweather.weather.forecast.helper.ItemClickListener
import io.dailyweather.weather.forecast.utils.loadURL
import io.dailyweather.weather.forecast.view.base.BaseActivity
import io.dailyweather.weather.forecast.view.fragment.MenuFragment

class GalleryActivity : BaseActivity(), ItemClickListener {

    private var galleryList: List<Gallery> = arrayListOf()
    private lateinit var adapter: GalleryAdapter
    private var cityKey = ""
    /**
     * Position of the chosen image in galleryList; -1 means nothing has been tapped yet, which the
     * select action treats as invalid.
     */
    private var pos = -1

    override fun getLayoutResId() = R.layout.activity_gallery

    override fun initData() {
        galleryList = getAllShownImagesPath()
        Log.e("GALLERRY", galleryList.size.toString())
    }

    override fun initView() {
        initToolbar()
        initIntent()
        initAdapter()
    }

    private fun initToolbar() {
        findViewById<Toolbar>(R.id.toolbar).title = getString(R.string.gallery)
        findViewById<Toolbar>(R.id.toolbar).navigationIcon = ContextCompat.getDrawable(this, R.drawable.ic_arrow_back_white_24dp)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_selected, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
            }
            R.id.menu_selected -> {
                // Without a tap there is no entry to save, so the user gets an error toast and the
                // activity stays open.
                if (pos == -1) {
                    Toasty.error(this, getString(R.string.image_select_invalid)).show()
                    return true
                } else {
                    // The stored value is the file path read from the DATA column, not a content
                    // URI.
                    DatabaseHelper.getInstance(this).updateLocationPhoto(cityKey, galleryList[pos].uri)
                    openWeatherCity()
                }
            }

        }
        // Both handled branches still fall through here, so the result returned is whatever the
        // base implementation reports.
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        // The launching intent is handed back as the result data along with the cancel code.
        setResult(Activity.RESULT_CANCELED, intent)
        finish()
    }

    private fun initIntent() {
        // Throws if the activity was started without a "city" extra.
        cityKey = intent.getStringExtra("city")!!
    }

    /**
     * A null cursor yields an empty list, and rows with a null path are skipped. The bucket name
     * is requested but never read, and every entry starts unselected.
     */
    private fun getAllShownImagesPath(): List<Gallery> {
        val uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        val listOfAllImages = ArrayList<Gallery>()
        var absolutePathOfImage: String? = null
        val projection = arrayOf(MediaStore.MediaColumns.DATA,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME)
        val cursor = contentResolver.query(uri, projection, null,
            null, null)
        cursor?.let {
            val column_index_data = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA)
            while (cursor.moveToNext()) {
                absolutePathOfImage = cursor.getString(column_index_data)
                absolutePathOfImage?.let { listOfAllImages.add(Gallery(false,it)) }
            }
        }
        cursor?.close()
        return listOfAllImages
    }

    private fun initAdapter() {
        adapter = GalleryAdapter(this, galleryList, this)
        // Three images per row.
        findViewById<RecyclerView>(R.id.rvGallery).layoutManager = GridLayoutManager(this, 3)
        findViewById<RecyclerView>(R.id.rvGallery).adapter = adapter
    }

    override fun onItemClick(position: Int) {
        this.pos = position
        // Reloading the list clears any earlier selection, so only one image stays selected
        galleryList = getAllShownImagesPath()
        // Every entry in the reloaded list starts out false, so this toggle always sets the tapped
        // entry to true. For example, tapping position 4 leaves only entry 4 marked.
        galleryList[position].isSelected = !galleryList[position].isSelected
        adapter.resetList(galleryList)
    }

    private fun openWeatherCity() {
        val returnIntent = Intent()
        returnIntent.putExtra(MenuFragment.EXTRA_CITY_KEY, cityKey)
        setResult(Activity.RESULT_OK, returnIntent)
        finish()
    }

    /**
     * Shows the images in the grid, with a check mark on the selected one, and reports taps back
     * through itemClickListener.
     */
    class GalleryAdapter(private val mContext: Context, private var galleryList: List<Gallery>, private var itemClickListener: ItemClickListener)
        : RecyclerView.Adapter<GalleryAdapter.ViewHolder>() {

        inner class ViewHolder(itemView: View)
            : RecyclerView.ViewHolder(itemView) {
            var imgGallery: ImageView = itemView.findViewById(R.id.imgGallery)
            var imgCheck: ImageView = itemView.findViewById(R.id.imgCheck)
            var rowImageGallery: RelativeLayout = itemView.findViewById(R.id.rowImageGallery)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(mContext).inflate(R.layout.row_image_gallery, parent, false)

            return ViewHolder(view)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {

            if (galleryList[position].isSelected)
                holder.imgCheck.visibility = View.VISIBLE
            else
                holder.imgCheck.visibility = View.GONE

            // Loads the image from its file path into the cell.
            loadURL(mContext, galleryList[position].uri, holder.imgGallery)

            // The listener captures the position from bind time. Tapping an already selected cell
            // does nothing; otherwise the check mark is shown at once, before the activity swaps
            // in the rebuilt list.
            holder.rowImageGallery.setOnClickListener {
                if (!galleryList[position].isSelected) {
                    holder.imgCheck.visibility = View.VISIBLE
                    itemClickListener.onItemClick(position)
                }
            }
        }

        override fun getItemCount() = galleryList.size

        /**
         * Replaces the whole list and rebinds every cell, which clears the check mark from the
         * previously selected one.
         */
        fun resetList(list: List<Gallery>) {
            galleryList = list
            this.notifyDataSetChanged()
        }
    }

    /**
     * uri holds a file-system path, and isSelected is changed in place by onItemClick.
     */
    class Gallery(var isSelected: Boolean, var uri: String)
}
