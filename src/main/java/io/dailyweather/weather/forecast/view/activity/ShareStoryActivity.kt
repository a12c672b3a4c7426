/*
 * Builds a shareable story image: a background picture from the launching Intent, with a default
 * weather-text sticker and a default image sticker on top. initData reads the current city and its
 * forecast from DatabaseHelper into four string fields, and initView then draws those strings into
 * the default weather sticker. The emoji, add_text and add_photo buttons open full-screen popups
 * or a picker, and each chosen item becomes another sticker on sticker_view. The share button
 * renders sticker_view to a file in internal storage and offers it through a FileProvider URI. The
 * share button stays hidden while any popup is open and comes back when an item is picked or Back
 * closes the popup.
 */
package io.dailyweather.weather.forecast.view.activity

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.Settings
import android.text.Layout
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.View.MeasureSpec
import android.widget.PopupWindow
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.target.Target

import io.dailyweather.weather.forecast.BuildConfig
import io.dailyweather.weather.forecast.R
import io.dailyweather.weather.forecast.core.WeatherSticker
import io.dailyweather.weather.forecast.core.XmlWeather
import io.dailyweather.weather.forecast.helper.DatabaseHelper
import io.dailyweather.weather.forecast.utils.ItemDecoration
import io.dailyweather.weather.forecast.utils.convertTempt
import io.dailyweather.weather.forecast.view.adapter.sticker.EmojiAdapter
import io.dailyweather.weather.forecast.view.adapter.sticker.StickerImageAdapter
import io.dailyweather.weather.forecast.view.adapter.sticker.WeatherTextAdapter

import kotlinx.android.synthetic.main.activity_share_story.*

import permissions.dispatcher.NeedsPermission
import permissions.dispatcher.OnPermissionDenied
import permissions.dispatcher.RuntimePermissions

import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

@RuntimePermissions
class ShareStoryActivity : AppCompatActivity(), EmojiAdapter.OnEmojiListener,
    WeatherTextAdapter.OnWeatherTextClickListener, StickerImageAdapter.OnStickerImageClickListener {

    private var TAG = this.javaClass.simpleName

    /**
     * Each popup is created on its button's click and kept so onItemClick and onBackPressed can
     * dismiss it. A field stays null until its popup has been opened once.
     */
    private var pwEmoji: PopupWindow? = null
    private var pwText: PopupWindow? = null
    private var pwStickerImage: PopupWindow? = null

    /**
     * Holds the launching Intent's action string, which this activity treats as the background
     * image location to hand to Glide.
     */
    private var path: String? = null
    /**
     * The request code sent with the picker launch; onActivityResult handles only results carrying
     * this value.
     */
    private val REQUEST_CODE_SELECT_IMAGE = 113

    /**
     * The strings shown in the three-column emoji grid. The tapped entry arrives in
     * onItemClick(String) and becomes the text of a TextSticker.
     */
    private val feel = arrayListOf(
        "\uD83D\uDE04", "\uD83D\uDE03", "\uD83D\uDE00", "\uD83D\uDE0A", "\uD83D\uDE09", "\uD83D\uDE0D",
        "\uD83D\uDE18", "\uD83D\uDE1A", "\uD83D\uDE17", "\uD83D\uDE19", "\uD83D\uDE1C", "\uD83D\uDE1D",
        "\uD83D\uDE1B", "\uD83D\uDE33", "\uD83D\uDE01", "\uD83D\uDE14", "\uD83D\uDE0C", "\uD83D\uDE12",
        "\uD83D\uDE1E", "\uD83D\uDE23", "\uD83D\uDE22", "\uD83D\uDE02", "\uD83D\uDE2D", "\uD83D\uDE2A",
        "\uD83D\uDE25", "\uD83D\uDE30", "\uD83D\uDE05", "\uD83D\uDE13", "\uD83D\uDE29", "\uD83D\uDE2B",
        "\uD83D\uDE28", "\uD83D\uDE31", "\uD83D\uDE20", "\uD83D\uDE21", "\uD83D\uDE24", "\uD83D\uDE16",
        "\uD83D\uDE06", "\uD83D\uDE0B", "\uD83D\uDE37", "\uD83D\uDE0E", "\uD83D\uDE34", "\uD83D\uDE35",
        "\uD83D\uDE32", "\uD83D\uDE1F", "\uD83D\uDE26", "\uD83D\uDE27", "\uD83D\uDE08", "\uD83D\uDC7F",
        "\uD83D\uDE2E", "\uD83D\uDE2C", "\uD83D\uDE10", "\uD83D\uDE15", "\uD83D\uDE2F", "\uD83D\uDE36",
        "\uD83D\uDE07", "\uD83D\uDE0F", "\uD83D\uDE11", "\uD83D\uDC72", "\uD83D\uDC73", "\uD83D\uDC6E",
        "\uD83D\uDC77", "\uD83D\uDC82", "\uD83D\uDC76", "\uD83D\uDC66", "\uD83D\uDC67", "\uD83D\uDC68",
        "\uD83D\uDC69", "\uD83D\uDC74", "\uD83D\uDC75", "\uD83D\uDC71", "\uD83D\uDC7C", "\uD83D\uDC78",
        "\uD83D\uDE3A", "\uD83D\uDE38", "\uD83D\uDE3B", "\uD83D\uDE3D", "\uD83D\uDE3C", "\uD83D\uDE40",
        "\uD83D\uDE3F", "\uD83D\uDE39", "\uD83D\uDE3E", "\uD83D\uDC79", "\uD83D\uDC7A", "\uD83D\uDE48",
        "\uD83D\uDE49", "\uD83D\uDE4A", "\uD83D\uDC80", "\uD83D\uDC7D", "\uD83D\uDCA9", "\uD83D\uDD25",
        "\u2728", "\uD83C\uDF1F", "\uD83D\uDCAB", "\uD83D\uDCA5", "\uD83D\uDCA2", "\uD83D\uDCA6",
        "\uD83D\uDCA7", "\uD83D\uDCA4", "\uD83D\uDCA8", "\uD83D\uDC42", "\uD83D\uDC40", "\uD83D\uDC43",
        "\uD83D\uDC45", "\uD83D\uDC44", "\uD83D\uDC4D", "\uD83D\uDC4E", "\uD83D\uDC4C", "\uD83D\uDC4A",
        "\u270A", "\u270C", "\uD83D\uDC4B", "\u270B", "\uD83D\uDC50", "\uD83D\uDC46", "\uD83D\uDC47",
        "\uD83D\uDC49", "\uD83D\uDC48", "\uD83D\uDE4C", "\uD83D\uDE4F", "\u261D", "\uD83D\uDC4F",
        "\uD83D\uDCAA", "\uD83D\uDEB6", "\uD83C\uDFC3", "\uD83D\uDC83", "\uD83D\uDC6B", "\uD83D\uDC6A",
        "\uD83D\uDC6C", "\uD83D\uDC6D", "\uD83D\uDC8F", "\uD83D\uDC91", "\uD83D\uDC6F", "\uD83D\uDE46",
        "\uD83D\uDE45", "\uD83D\uDC81", "\uD83D\uDE4B", "\uD83D\uDC86", "\uD83D\uDC87", "\uD83D\uDC85",
        "\uD83D\uDC70", "\uD83D\uDE4E", "\uD83D\uDE4D", "\uD83D\uDE47", "\uD83C\uDFA9", "\uD83D\uDC51",
        "\uD83D\uDC52", "\uD83D\uDC5F", "\uD83D\uDC5E", "\uD83D\uDC61", "\uD83D\uDC60", "\uD83D\uDC62",
        "\uD83D\uDC55", "\uD83D\uDC54", "\uD83D\uDC5A", "\uD83D\uDC57", "\uD83C\uDFBD", "\uD83D\uDC56",
        "\uD83D\uDC58", "\uD83D\uDC59", "\uD83D\uDCBC", "\uD83D\uDC5C", "\uD83D\uDC5D", "\uD83D\uDC5B",
        "\uD83D\uDC53", "\uD83C\uDF80", "\uD83C\uDF02", "\uD83D\uDC84", "\uD83D\uDC9B", "\uD83D\uDC99",
        "\uD83D\uDC9C", "\uD83D\uDC9A", "\u2764", "\uD83D\uDC94", "\uD83D\uDC97", "\uD83D\uDC93",
        "\uD83D\uDC95", "\uD83D\uDC96", "\uD83D\uDC9E", "\uD83D\uDC98", "\uD83D\uDC8C", "\uD83D\uDC8B",
        "\uD83D\uDC8D", "\uD83D\uDC8E", "\uD83D\uDC64", "\uD83D\uDC65", "\uD83D\uDCAC", "\uD83D\uDC63",
        "\uD83D\uDCAD"
    )

    /**
     * Filled by initData and read by initView and getStatusWeathers. Each one stays empty when the
     * database has no current city or forecast.
     */
    private var location = ""
    private var temperature = ""
    private var status = ""
    private var date = ""

    /**
     * initData must run before initView, because initView reads path and the four weather strings
     * to build the default sticker.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_share_story)

        initData()
        initView()
    }

    /**
     * If there is a city but no forecast for its key, location and date are set while temperature
     * and status stay empty.
     */
    private fun initData() {
        path = intent.action
        val db = DatabaseHelper.getInstance(this)
        val city = db.currentCity()
        city?.run {
            Log.d(TAG, "CITY  $city")
            location = "$localizedName, $countryName"
            db.getCurrentForecastByCity(key)?.also {
                // The stored imperial value goes to convertTempt. A null result gives an empty
                // string, so the sticker text is never null.
                it.temperature?.imperial?.also { imperial ->
                    temperature = convertTempt(this@ShareStoryActivity, imperial.value) ?: ""
                }
                it.weatherText?.also { text ->
                    status = text
                }
            }

            // The date string takes the form "<short month name> <day>, <year>" in the default
            // locale, built from Calendar fields only.
            val simpleDateFormat = SimpleDateFormat("hh:mm")
            val cal = Calendar.getInstance()
            this@ShareStoryActivity.date = cal.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault()) + " " + cal.get(Calendar.DAY_OF_MONTH) + ", " + cal.get(Calendar.YEAR)
        }
                ?: kotlin.run {
                    // The run block above ends with an assignment, so it yields Unit and never
                    // null. This branch therefore runs only when currentCity() returns null.
                    Log.e(TAG, "Current City is Null")
                }
    }

    /**
     * Steps run in this order: background load, click wiring, then the two default stickers.
     */
    private fun initView() {
        // With no action on the Intent, no background is loaded and iv_view keeps whatever the
        // layout sets. SIZE_ORIGINAL tells Glide to decode at full source size instead of the
        // view's size.
        path?.let {
            Glide.with(this).load(it)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .override(Target.SIZE_ORIGINAL)
                    .into(iv_view)
        }

        emoji.setOnClickListener { v -> showPopupStickerImage(v) }
        // Calls the generated wrapper, which runs startSelectImageActivity only after
        // READ_EXTERNAL_STORAGE is granted.
        add_photo.setOnClickListener { v -> startSelectImageActivityWithPermissionCheck() }
        // The stickers are rendered first, then written to a file named by Unix seconds, for
        // example 1700000000123 ms gives "1700000000.jpg". Two taps within the same second reuse
        // one name.
        btn_share.setOnClickListener { v ->
            sticker_view.createBitmap()
            val file = File(filesDir, (System.currentTimeMillis() / 1000).toString() + ".jpg")
            sticker_view.save(file)
            shareFile(this, file)
        }
        add_text.setOnClickListener { v -> showPopupWeatherStatus(v) }
        addStickerImageDefault()
        // Adds the weather-text sticker after the image sticker, so it is stacked above it.
        addWeatherStatusDefault(add_text, temperature.toString(), location, status, date)
    }

    /**
     * Sends an ACTION_SEND chooser with the file as EXTRA_STREAM under a wildcard image type.
     */
    private fun shareFile(ctx: Context, file: File) {
        // FileProvider resolves this authority against a provider declared in the app manifest;
        // the file must sit under a path that provider exposes.
        val bmpUri = FileProvider.getUriForFile(ctx, BuildConfig.APPLICATION_ID + ".provider", file)
        val shareIntent = Intent(Intent.ACTION_SEND)
        shareIntent.putExtra(Intent.EXTRA_STREAM, bmpUri)
        shareIntent.type = "image/*"
        ctx.startActivity(Intent.createChooser(shareIntent, "Share"))
    }

    @NeedsPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
    fun startSelectImageActivity() {
        startActivityForResult(Intent(this, SelectImageActivity::class.java), REQUEST_CODE_SELECT_IMAGE)
    }


    /**
     * Runs when the user denies the permission and opens this app's system settings page, where it
     * can be granted by hand.
     */
    @OnPermissionDenied(Manifest.permission.READ_EXTERNAL_STORAGE)
    fun goPermissionSettings() {
        Intent().apply {
            action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
            data = Uri.fromParts("package", BuildConfig.APPLICATION_ID, null)
        }.also { startActivity(it) }
    }

    /**
     * All three popups inflate the same popup_emoji layout and reuse its rv_emoji list, differing
     * only in adapter and column count. The popup fills the screen, so the share button is hidden
     * until the popup closes.
     */
    private fun showPopupEmoji(v: View) {
        val inflater = LayoutInflater.from(this)
        val view = inflater.inflate(R.layout.popup_emoji, null)
        this.initAdapterEmoji(view)
        pwEmoji = PopupWindow(view, ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT)
        pwEmoji!!.showAsDropDown(v)
        btn_share.visibility = View.GONE
    }

    /**
     * Fills the first share layout with the given strings, flattens it to a bitmap, and adds that
     * bitmap as a sticker.
     */
    private fun addWeatherStatusDefault(v: View, temp: String, location: String, status: String, date: String) {
        val ctx = this
        val view = LayoutInflater.from(ctx).inflate(R.layout.item_weather_share_1, null)
        view.findViewById<TextView>(R.id.tv_location).text = location
        view.findViewById<TextView>(R.id.tv_date).text = date
        view.findViewById<TextView>(R.id.tv_status).text = status
        view.findViewById<TextView>(R.id.tv_temp).text = temp

        // The inflated view has no parent, so it must be measured and laid out by hand before it
        // can be drawn.
        val bitmap = getBitmapFromViewAtMost(ctx, view)
        val icon = ai.xiaopo.flying.sticker.BitmapStickerIcon(ContextCompat.getDrawable(ctx,
                R.drawable.sticker_ic_scale_white_18dp), 3)
        icon.iconEvent = ai.xiaopo.flying.sticker.ZoomIconEvent()
        val sticker = ai.xiaopo.flying.sticker.DrawableSticker(BitmapDrawable(this.resources, bitmap))
        sticker_view.addSticker(sticker)

    }

    /**
     * Uses the one-column weather-text list; picks arrive in onItemClick(Bitmap).
     */
    private fun showPopupWeatherStatus(v: View) {
        val inflater = LayoutInflater.from(this)
        val view = inflater.inflate(R.layout.popup_emoji, null)
        this.initAdapterWeatherText(view)
        pwText = PopupWindow(view, ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT)
        pwText!!.showAsDropDown(v)
        btn_share.visibility = View.GONE
    }

    private fun addStickerImageDefault() {
        val sticker = ai.xiaopo.flying.sticker.DrawableSticker(
                ContextCompat.getDrawable(this, R.drawable.sticker_6))
        // Passes an explicit placement value of 2 instead of using the single-argument addSticker
        // default.
        sticker_view.addSticker(sticker, 2)
    }

    /**
     * Uses the two-column sticker-image grid; picks arrive in onItemClick(Drawable).
     */
    private fun showPopupStickerImage(v: View) {
        val inflater = LayoutInflater.from(this)
        val view = inflater.inflate(R.layout.popup_emoji, null)
        this.initAdapterStickerImage(view)
        pwStickerImage = PopupWindow(view, ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT)
        pwStickerImage!!.showAsDropDown(v)
        btn_share.visibility = View.GONE
    }

    private fun initAdapterEmoji(view: View) {
        val adapter = EmojiAdapter(feel, this)
        view.findViewById<RecyclerView>(R.id.rv_emoji).setHasFixedSize(true)
        view.findViewById<RecyclerView>(R.id.rv_emoji).layoutManager = GridLayoutManager(this, 3)
        view.findViewById<RecyclerView>(R.id.rv_emoji).adapter = adapter

    }

    /**
     * Unlike the emoji grid, this list and the sticker grid also get an ItemDecoration.
     */
    private fun initAdapterWeatherText(view: View) {
        val adapter = WeatherTextAdapter(getStatusWeathers(), this)
        view.findViewById<RecyclerView>(R.id.rv_emoji).addItemDecoration(ItemDecoration(this))
        view.findViewById<RecyclerView>(R.id.rv_emoji).setHasFixedSize(true)
        view.findViewById<RecyclerView>(R.id.rv_emoji).layoutManager = GridLayoutManager(this, 1)
        view.findViewById<RecyclerView>(R.id.rv_emoji).adapter = adapter

    }

    private fun initAdapterStickerImage(view: View) {
        val adapter = StickerImageAdapter(getStickerImages(), this)
        view.findViewById<RecyclerView>(R.id.rv_emoji).addItemDecoration(ItemDecoration(this))
        view.findViewById<RecyclerView>(R.id.rv_emoji).setHasFixedSize(true)
        view.findViewById<RecyclerView>(R.id.rv_emoji).layoutManager = GridLayoutManager(this, 2)
        view.findViewById<RecyclerView>(R.id.rv_emoji).adapter = adapter

    }

    /**
     * The three onItemClick overloads are chosen by argument type: String comes from EmojiAdapter,
     * Bitmap from WeatherTextAdapter and Drawable from StickerImageAdapter. Each adds a sticker,
     * closes its own popup and shows the share button again.
     */
    override fun onItemClick(emoji: String) {
        val sticker = ai.xiaopo.flying.sticker.TextSticker(this)
        sticker.setText(emoji)
        sticker.setTextColor(Color.WHITE)
        sticker.setTextAlign(Layout.Alignment.ALIGN_CENTER)
        sticker.resizeText()

        sticker_view.addSticker(sticker)
        // The null check only skips dismissal. The sticker is added either way.
        if (null != pwEmoji) {
            pwEmoji!!.dismiss()
            btn_share.visibility = View.VISIBLE
        }
    }

    override fun onItemClick(bitmap: Bitmap) {
        val sticker = ai.xiaopo.flying.sticker.DrawableSticker(BitmapDrawable(resources, bitmap))
        sticker_view.addSticker(sticker)
        if (null != pwText) {
            pwText!!.dismiss()
            btn_share.visibility = View.VISIBLE
        }
    }

    override fun onItemClick(image: Drawable) {
        val sticker = ai.xiaopo.flying.sticker.DrawableSticker(image)
        sticker_view.addSticker(sticker)
        if (null != pwStickerImage) {
            pwStickerImage!!.dismiss()
            btn_share.visibility = View.VISIBLE
        }
    }


    fun openFolder(location: String) {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.setDataAndType(Uri.parse(Environment.getExternalStorageDirectory().path), "vnd.android.document/directory")
        startActivity(intent)
    }

    /**
     * Offers two layouts with ids 1 and 2, plus the current weather strings and a millisecond
     * timestamp, for WeatherTextAdapter to render as choices.
     */
    private fun getStatusWeathers():
            WeatherSticker {

        val data = ArrayList<XmlWeather>()
        data.add(XmlWeather(1, R.layout.item_weather_share_1))
        data.add(XmlWeather(2, R.layout.item_weather_share_2))
        val ts = Calendar.getInstance().time.time
        return WeatherSticker(location, temperature, status, date, ts, data)
    }

    /**
     * The eight drawables in the sticker grid, in display order. sticker_6 is also the default
     * sticker added at startup.
     */
    private fun getStickerImages(): ArrayList<Int> {
        val sticker = ArrayList<Int>()
        sticker.add(R.drawable.sticker_1)
        sticker.add(R.drawable.sticker_2)
        sticker.add(R.drawable.sticker_3)
        sticker.add(R.drawable.sticker_4)
        sticker.add(R.drawable.sticker_5)
        sticker.add(R.drawable.sticker_6)
        sticker.add(R.drawable.sticker_7)
        sticker.add(R.drawable.sticker_8)
        return sticker
    }

    /**
     * Renders a detached view to an ARGB_8888 bitmap sized to its wrap-content measurement.
     */
    private fun getBitmapFromViewAtMost(ctx: Context, view: View): Bitmap {
        view.layoutParams = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT)
        val dm = ctx.resources.displayMetrics
        Log.d("->>>>", "wpx=" + dm.widthPixels + "/ hpx=" + dm.heightPixels)

        Log.d("->>>>", "density=" + dm.density + " / densityDpi=" + dm.densityDpi
                + " / heightPixels=" + dm.heightPixels + " / widthPixels=" + dm.widthPixels
                + " / scaledDensity=" + dm.scaledDensity + " / xdpi=" + dm.xdpi
                + " / ydpi=" + dm.ydpi)
        // AT_MOST caps each side at the screen size. On a 1080x1920 screen, a layout wanting
        // 600x300 measures 600x300, while one wanting 1500 wide is held to 1080.
        val measureSpecWidth = MeasureSpec.makeMeasureSpec(dm.widthPixels, MeasureSpec.AT_MOST)
        val measureSpecHeight = MeasureSpec.makeMeasureSpec(dm.heightPixels, MeasureSpec.AT_MOST)
        view.measure(measureSpecWidth, measureSpecHeight)
        Log.d("->>>>", "wgm=" + view.measuredWidth + "/ hgm=" + view.measuredHeight)
        Log.d("->>>>", "wgm=" + view.measuredWidth + "/ hgm=" + view.measuredHeight)
        // Layout at the origin sets left, top, right and bottom to the measured box, which the
        // next layout call reuses.
        view.layout(0, 0, view.measuredWidth, view.measuredHeight)
        //生成相同大小的图片
        val bitmap = Bitmap.createBitmap(view.measuredWidth, view.measuredHeight, Bitmap.Config.ARGB_8888)
        //让布局中的视图在Canvas中进行绘制，在bitmap上面画出来
        val canvas = Canvas(bitmap)
        view.layout(view.left, view.top, view.right, view.bottom)
        view.draw(canvas)
        return bitmap
    }


    /**
     * Passes the grant results to PermissionsDispatcher's generated handler. That handler calls
     * startSelectImageActivity on grant or goPermissionSettings on denial.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        onRequestPermissionsResult(requestCode, grantResults)
    }


    /**
     * The picker returns the chosen image's location in the result Intent's action. It is shown in
     * a toast, parsed as a URI and set straight onto iv_view.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CODE_SELECT_IMAGE && resultCode == Activity.RESULT_OK) {
            Toast.makeText(this@ShareStoryActivity, data!!.action, Toast.LENGTH_SHORT).show()
            iv_view.setImageURI(Uri.parse(data.action))
        }
    }

    /**
     * Back closes at most one open popup per press, checking emoji, then text, then sticker, and
     * restores the share button. Only when none is showing does Back leave the activity.
     */
    override fun onBackPressed() {
        if (pwEmoji != null) {
            if (pwEmoji!!.isShowing) {
                pwEmoji!!.dismiss()
                btn_share.visibility = View.VISIBLE
                return
            }
        }

        if (pwText != null) {
            if (pwText!!.isShowing) {
                pwText!!.dismiss()
                btn_share.visibility = View.VISIBLE
                return
            }
        }
        if (pwStickerImage != null) {
            if (pwStickerImage!!.isShowing) {
                pwStickerImage!!.dismiss()
                btn_share.visibility = View.VISIBLE
                return
            }
        }
        super.onBackPressed()
    }
}
