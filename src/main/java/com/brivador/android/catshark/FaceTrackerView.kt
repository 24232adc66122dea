/*
 * Draws the face box on top of the camera preview from three separate inputs. updateConfiguration
 * styles the two paints, setCameraInfo gives the frame size and mirroring, and updateFace gives
 * the face. Each input stores its value and calls postInvalidate, which may be called from any
 * thread. onDraw scales the face rectangle from frame to view coordinates, mirrors it for the
 * front camera, and draws the shadow and then the box; it draws nothing until all three inputs
 * have arrived.
 */
package com.brivador.android.catshark

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import com.google.android.gms.vision.face.Face

/**
 * Overlay on the camera preview that draws a box (and its shadow) around the tracked face, styled
 * by the [CameraConfiguration].
 */
class FaceTrackerView(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    private val boxPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE }
    private val shadowPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE }
    /**
     * Pixels per dp; widths and shadow offsets in the configuration are in dp.
     */
    private val density = resources.displayMetrics.density
    private var configuration: CameraConfiguration? = null
    private var frameWidth = 0
    private var frameHeight = 0
    private var mirrored = false

    /**
     * Written by updateFace on the detector's thread and read by onDraw on the UI thread, so it
     * must be volatile for the UI thread to see new values.
     */
    @Volatile
    private var face: Face? = null

    fun updateConfiguration(configuration: CameraConfiguration) {
        style(boxPaint, configuration.faceBoxColor, configuration.faceBoxWidth, configuration.faceBoxOpacity)
        style(shadowPaint, configuration.faceBoxShadowColor, configuration.faceBoxShadowWidth, configuration.faceBoxShadowOpacity)
        this.configuration = configuration
        postInvalidate()
    }

    /** Size of the frames the faces are found in, and whether the preview shows them mirrored (front camera). */
    fun setCameraInfo(frameWidth: Int, frameHeight: Int, mirrored: Boolean) {
        this.frameWidth = frameWidth
        this.frameHeight = frameHeight
        this.mirrored = mirrored
        postInvalidate()
    }

    /** Shows [face], or clears the box when null; may be called from the detector's thread. */
    fun updateFace(face: Face?) {
        this.face = face
        postInvalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val face = face ?: return
        val configuration = configuration ?: return
        // A zero frame size means setCameraInfo has not run yet; it also keeps the scales below
        // from dividing by zero.
        if (frameWidth == 0 || frameHeight == 0) return
        // Example: a view 1080 px wide over a 480 px wide frame gives scaleX 2.25, so a face at x
        // 100 with width 200 spans 225 to 675. Each axis is scaled on its own.
        val scaleX = width.toFloat() / frameWidth
        val scaleY = height.toFloat() / frameHeight
        var left = face.position.x * scaleX
        var right = left + face.width * scaleX
        // The front camera preview is shown mirrored, so the box is flipped across the view width.
        // With width 1080, the span 225..675 becomes 405..855.
        if (mirrored) {
            val mirroredLeft = width - right
            right = width - left
            left = mirroredLeft
        }
        val top = face.position.y * scaleY
        val bottom = top + face.height * scaleY
        val dx = configuration.faceBoxShadowHorizontalPosition * density
        val dy = configuration.faceBoxShadowVerticalPosition * density
        // The shadow is drawn first so the box paints over it.
        canvas.drawRect(left + dx, top + dy, right + dx, bottom + dy, shadowPaint)
        canvas.drawRect(left, top, right, bottom, boxPaint)
    }

    private fun style(paint: Paint, color: String, width: Int, opacityPercent: Int) {
        // A colour string that parseColor rejects falls back to white instead of throwing.
        paint.color = runCatching { Color.parseColor(color) }.getOrDefault(Color.WHITE)
        // Setting alpha after color replaces any alpha from the colour string. The percent is
        // clamped, then integer-scaled: 50 gives 127 and 150 gives 255.
        paint.alpha = opacityPercent.coerceIn(0, 100) * 255 / 100
        // Example: 3 dp at density 2.0 gives a 6 px stroke.
        paint.strokeWidth = width * density
    }
}
