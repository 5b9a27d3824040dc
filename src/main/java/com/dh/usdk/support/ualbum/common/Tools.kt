/*
 * Shared helpers for the album: a main-thread Handler, file and app-name lookups, dp-to-px and
 * screen-size reads, click debouncing and visibility toggles, MD5 hex strings, bitmap scaling,
 * formatting of second counts and decoding of the default and failed placeholder images. The
 * functions stand alone except formatTimeS, which builds its minute and second parts with the
 * private changeSeconds. The helpers that can throw catch the exception and fall back to null,
 * zero or an empty string instead of passing the error on.
 */
package com.dh.usdk.support.ualbum.common

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.graphics.Point
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.WindowManager
import com.dh.usdk.support.ualbum.R
import java.io.File
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

/**
 * 主线程的Handler
 */
val mMainHandler = Handler(Looper.getMainLooper())

/**
 * 文件是否存在
 *
 */
fun String.fileExist(): Boolean {
    val file = File(this)
    return file.exists()
}

/**
 * 获取application的名字
 *
 */
fun Context.getAppName(): String? {
    // Any failure, such as a null applicationInfo or a labelRes of 0 that getString cannot
    // resolve, is caught and the function returns null.
    run {
        try {
            val packageManager = this.packageManager
            val packageInfo = packageManager.getPackageInfo(this.packageName, 0)
            val labelRes = packageInfo.applicationInfo!!.labelRes
            return this.resources.getString(labelRes)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    return null
}

/**
 * dp 转化为 px
 *
 */
fun Int.dip2px(context: Context): Int {
    val scale: Float = context.resources.displayMetrics.density
    // Adding 0.5 before truncating rounds to the nearest pixel: 10 dp at density 2.75 gives 27.5 +
    // 0.5, which becomes 28 px.
    return (this.toFloat() * scale + 0.5f).toInt()
}

/**
 * 获取屏幕宽度
 *
 */
fun Context.getScreenWidth(): Int {
    // If the window service lookup throws, the Point stays at 0,0 and the result is 0.
    val point = Point()
    try {
        val wm = this.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        wm.defaultDisplay.getSize(point)
    } catch (e: Exception) {
    }
    return point.x
}

/**
 * 获取屏幕高度
 *
 */
fun Context.getScreenHeight(): Int {
    val point = Point()
    try {
        val wm = this.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        wm.defaultDisplay.getSize(point)
    } catch (e: Exception) {
    }
    return point.y
}

/**
 * 获取屏幕宽高中较小的值
 *
 */
fun Context.getMinScreenWidth(): Int {
    val point = Point()
    try {
        val wm = this.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        wm.defaultDisplay.getSize(point)
    } catch (e: Exception) {
    }
    // This returns the shorter side of the display, so a 1080x2340 display gives 1080.
    return point.x.coerceAtMost(point.y)
}

/**
 * 注册单击事件
 *
 */
fun View.onClick(listener: () -> Unit) {
    // lastClickTime is captured separately for each onClick call, so each registration has its own
    // window, and a click within 500 ms of the last accepted click is dropped.
    var lastClickTime = 0L
    setOnClickListener {
        val currentTime = System.currentTimeMillis()
        if ((currentTime - lastClickTime) > 500) {
            lastClickTime = currentTime
            listener()
        }
    }
}

/**
 * 显示view
 *
 */
fun View.show() {
    this.visibility = View.VISIBLE
}

/**
 * 消失view
 *
 */
fun View.gone() {
    this.visibility = View.GONE
}

/**
 * md5
 *
 */
fun String.md5(): String {
    return try {
        val md5: MessageDigest = MessageDigest.getInstance("MD5")
        val bs: ByteArray = md5.digest(toByteArray())
        val stringBuffer = StringBuffer()
        for (bt in bs) {
            // Masking with 0xff maps a negative byte to 0..255, and padding keeps two hex digits
            // per byte, so the digest becomes 32 characters.
            var temp: String = Integer.toHexString((0x000000ff and bt.toInt()))
            if (temp.length < 2) {
                temp = "0$temp"
            }
            stringBuffer.append(temp)
        }
        stringBuffer.toString()
    } catch (e: NoSuchAlgorithmException) {
        e.printStackTrace()
        ""
    }
}

/**
 * 按[minWidth]缩放图片
 *
 */
fun Bitmap.zoomImage(minWidth: Int): Bitmap {
    // A minWidth of 0 means the image is returned unscaled.
    if (minWidth == 0) {
        return this
    }
    val width: Float = this.width.toFloat()
    val height: Float = this.height.toFloat()
    val aspectRatio: Float = height / width
    val scaleWidth: Float
    val scaleHeight: Float

    if (width > height) {
        if (height == minWidth.toFloat()) {
            return this
        }
        // The short side, here the height, becomes minWidth and the aspect ratio is kept: 600x300
        // with minWidth 150 scales by 0.5 to 300x150.
        scaleWidth = minWidth / height
        scaleHeight = scaleWidth
    } else {
        if (width == minWidth.toFloat()) {
            return this
        }
        // In portrait or square images the width becomes minWidth, and the height scale reduces to
        // the same factor, minWidth/width: 300x600 with minWidth 150 becomes 150x300.
        scaleWidth = (minWidth) / width
        scaleHeight = (minWidth * aspectRatio) / height
    }
    val matrix = Matrix()
    // 按照固定大小对图片进行缩放
    matrix.postScale(scaleWidth, scaleHeight)
    // createBitmap applies the matrix with filtering on, producing a new scaled bitmap from the
    // full source area.
    return Bitmap.createBitmap(this, 0, 0, width.toInt(), height.toInt(), matrix, true)
}

/**
 * 秒数转换为 00:00 或 00:00:00的格式
 */
fun formatTimeS(seconds: Long): String {
    val sb = StringBuffer()
    // 3725 gives hour 1 and then "01:", and the remainder of 125 seconds adds "02:05" for
    // "01:02:05"; 125 alone gives "02:05".
    if (seconds >= 3600) {
        val hour: Int = (seconds / 3600).toInt()
        sb.append(if (hour < 10) "0" else "").append(hour).append(':')
        sb.changeSeconds(seconds, ((seconds % 3600) / 60).toInt())
    } else {
        val minutes = ((seconds % 3600) / 60).toInt()
        sb.changeSeconds(seconds, minutes)
    }
    return sb.toString()
}

/**
 * Appends zero-padded minutes and then the zero-padded seconds left after whole minutes.
 */
private fun StringBuffer.changeSeconds(time: Long, minutes: Int) {
    append(if (minutes < 10) "0" else "").append(minutes).append(':')
    val seconds: Int = ((time % 3600) % 60).toInt()
    append(if (seconds < 10) "0" else "").append(seconds)
}

/**
 * Each call decodes a new Bitmap from the resource, and neither this helper nor getFailedBitmap
 * caches the result.
 */
fun getDefaultBitmap(context: Context): Bitmap {
    return BitmapFactory.decodeResource(context.resources, R.drawable.ualbum_img_default)
}

fun getFailedBitmap(context: Context): Bitmap {
    return BitmapFactory.decodeResource(context.resources, R.drawable.ualbum_ima_failed)
}
