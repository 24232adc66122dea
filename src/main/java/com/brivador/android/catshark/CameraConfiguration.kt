package com.brivador.android.catshark

/**
 * Where the camera preview goes (x, y, height, width in density-independent pixels) and how the
 * face box is drawn: colours as `#RRGGBB`, widths and offsets in dp, opacities in percent.
 */
class CameraConfiguration(
    val x: Int,
    val y: Int,
    val height: Int,
    val width: Int,
    val faceBoxColor: String,
    val faceBoxWidth: Int,
    val faceBoxOpacity: Int,
    val faceBoxShadowColor: String,
    val faceBoxShadowWidth: Int,
    val faceBoxShadowOpacity: Int,
    val faceBoxShadowHorizontalPosition: Int,
    val faceBoxShadowVerticalPosition: Int,
)
