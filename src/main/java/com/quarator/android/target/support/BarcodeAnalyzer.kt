/*
 * Reads product barcodes with ML Kit, either from CameraX frames or from a single Bitmap, and
 * passes each result list to onBarcodeDetected. Camera frames go through analyze, which scans at
 * most one frame at a time using the isProcessing flag and closes every frame it receives. The
 * flag is cleared only when a scan completes or fails to start. scanBitmap shares the same
 * scanner, callback and flag.
 */
package com.quarator.android.target.support

import android.annotation.SuppressLint
import android.graphics.Bitmap
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.mlkit.vision.barcode.Barcode
import com.google.mlkit.vision.barcode.BarcodeScannerOptions
import com.google.mlkit.vision.barcode.BarcodeScanning
import com.google.mlkit.vision.common.InputImage
import timber.log.Timber

class BarcodeAnalyzer(
    private val imageRotationDegrees: Int,
    private val onBarcodeDetected: (barcode: List<Barcode>) -> Unit
) : ImageAnalysis.Analyzer {

    // set while a camera frame is being scanned, so further frames are skipped
    private var isProcessing = false

    /**
     * Used only to record IllegalStateException thrown while starting a scan.
     */
    private val crashlytics = FirebaseCrashlytics.getInstance()

    // only Code 128, EAN-13, EAN-8, UPC-A and UPC-E barcodes are scanned
    private val options by lazy {
        BarcodeScannerOptions.Builder().apply {
            setBarcodeFormats(
                Barcode.FORMAT_CODE_128,
                Barcode.FORMAT_EAN_13,
                Barcode.FORMAT_EAN_8,
                Barcode.FORMAT_UPC_A,
                Barcode.FORMAT_UPC_E
            )
        }.build()
    }

    /**
     * The client is created on the first scan and reused for all later frames and bitmaps.
     */
    private val scanner by lazy { BarcodeScanning.getClient(options) }

    @SuppressLint("UnsafeExperimentalUsageError")
    override fun analyze(image: ImageProxy) {
        // Frames that arrive while a scan is still running skip scanning and go to the else
        // branch.
        if (!isProcessing) {
            isProcessing = true
            try {
                // The rotation is fixed when the analyzer is constructed, so every frame is taken
                // to have this orientation.
                val inputImage = InputImage.fromMediaImage(image.image!!, imageRotationDegrees)
                scanner.process(inputImage).apply {
                    addOnSuccessListener { barcodes -> onBarcodeDetected(barcodes) }
                    addOnFailureListener { Timber.e("something went wrong $it") }
                    // The frame is closed only once ML Kit has finished, on success or failure, so
                    // the frame stays valid while it is being scanned.
                    addOnCompleteListener {
                        isProcessing = false
                        image.close()
                    }
                }
            } catch (e: IllegalStateException) {
                // On a synchronous failure no listener will run, so the flag and the frame are
                // released here instead.
                crashlytics.recordException(e)
                isProcessing = false
                image.close()
            }
        } else {
            // Dropped frames still have to be closed so that CameraX can deliver later ones.
            image.close()
        }
    }

    /**
     * A zero rotation is used, so the bitmap must already be upright. This path never sets
     * isProcessing, but its completion clears it, which can let the next camera frame start
     * scanning.
     */
    fun scanBitmap(bitmap: Bitmap) {
        try {
            val inputImage = InputImage.fromBitmap(bitmap, 0)
            scanner.process(inputImage).apply {
                addOnSuccessListener { barcodes -> onBarcodeDetected(barcodes) }
                addOnFailureListener { Timber.e("something went wrong $it") }
                addOnCompleteListener { isProcessing = false }
            }
        } catch (e: IllegalStateException) {
            crashlytics.recordException(e)
        }
    }
}
