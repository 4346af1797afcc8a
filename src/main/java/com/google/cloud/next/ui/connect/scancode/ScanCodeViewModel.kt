/*
 * Declares the two callbacks the barcode processor reports to: a list of detected barcodes, or a
 * scanning error.
 */
package com.google.cloud.next.ui.connect.scancode

import com.google.cloud.next.appbar.AppBarAwareViewModel
import com.google.firebase.ml.vision.barcode.FirebaseVisionBarcode

interface ScanCodeViewModel : AppBarAwareViewModel {
  fun onBarcodesReceived(barcodes: List<FirebaseVisionBarcode>)
  fun onFailureScanning(error: Throwable)
}
