package com.brivador.android.catshark

import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import android.util.Log
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.widget.FrameLayout
import com.google.android.gms.vision.CameraSource
import java.io.IOException

/**
 * Shows the camera preview on a SurfaceView. The camera starts once both a start was asked for
 * and the surface exists, whichever comes last.
 */
class CameraSourcePreview(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    private val surfaceView = SurfaceView(context)
    private var cameraSource: CameraSource? = null
    private var overlay: FaceTrackerView? = null
    private var startRequested = false
    private var surfaceAvailable = false

    init {
        surfaceView.holder.addCallback(object : SurfaceHolder.Callback {
            override fun surfaceCreated(holder: SurfaceHolder) {
                surfaceAvailable = true
                try {
                    startIfReady()
                } catch (e: IOException) {
                    Log.e("CameraSourcePreview", "Could not start camera source.", e)
                }
            }

            override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {}

            override fun surfaceDestroyed(holder: SurfaceHolder) {
                surfaceAvailable = false
            }
        })
        addView(surfaceView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    /** Starts [cameraSource] on this preview (now or when the surface appears); [overlay], its child, draws the face box. */
    @Throws(IOException::class)
    fun start(cameraSource: CameraSource, overlay: FaceTrackerView) {
        this.cameraSource = cameraSource
        this.overlay = overlay
        startRequested = true
        startIfReady()
    }

    @Throws(IOException::class)
    private fun startIfReady() {
        val source = cameraSource ?: return
        if (!startRequested || !surfaceAvailable) return
        source.start(surfaceView.holder)
        startRequested = false
        val size = source.previewSize ?: return
        // Faces come in the coordinates of the upright frame: portrait turns the camera's landscape frame.
        val portrait = resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        overlay?.setCameraInfo(
            if (portrait) size.height else size.width,
            if (portrait) size.width else size.height,
            source.cameraFacing == CameraSource.CAMERA_FACING_FRONT,
        )
    }
}
