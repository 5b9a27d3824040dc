package com.dh.usdk.support.ualbum.view.photoview

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Matrix
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.widget.ImageView

/**
 * An ImageView that, once [enable] is called, zooms its image with two fingers, from the fitted
 * size up to [MAX_SCALE] times it, around the point between the fingers.
 */
class PhotoView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ImageView(context, attrs) {

    companion object {
        private const val MAX_SCALE = 4f
    }

    private var zoomEnabled = false

    /**
     * The zoom relative to the fitted image.
     */
    private var scale = 1f

    private val scaleDetector = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            val newScale = (scale * detector.scaleFactor).coerceIn(1f, MAX_SCALE)
            if (newScale == 1f) {
                // Back at the fitted size, centred again.
                scaleType = ScaleType.FIT_CENTER
            } else {
                // The first pinch starts from the fitted picture the layout drew.
                val matrix = Matrix(imageMatrix)
                scaleType = ScaleType.MATRIX
                matrix.postScale(newScale / scale, newScale / scale, detector.focusX, detector.focusY)
                imageMatrix = matrix
            }
            scale = newScale
            return true
        }
    })

    fun enable() {
        zoomEnabled = true
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (zoomEnabled) {
            scaleDetector.onTouchEvent(event)
            return true
        }
        return super.onTouchEvent(event)
    }
}
