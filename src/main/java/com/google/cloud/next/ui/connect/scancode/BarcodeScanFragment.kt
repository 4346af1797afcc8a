/*
 * Shows a camera preview whose frames go to a barcode processor, which reports to the scan view
 * model; the fragment also shows that model's alerts. The camera needs the camera permission
 * first. initCameraSource requests it through EasyPermissions and returns, and the grant callback
 * then calls startCameraSource. The camera runs only while the view exists and the page is marked
 * visible. onViewCreated, onResume and setUserVisibleHint start it, onPause or a hidden hint stops
 * the preview, and onDestroyView releases it. isViewCreated and cameraSource are the state all
 * these lifecycle calls check.
 */
package com.google.cloud.next.ui.connect.scancode

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.View
import androidx.lifecycle.ViewModelProviders
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.cloud.next.R
import com.google.cloud.next.appbar.BaseFragment
import com.google.cloud.next.util.applyCommonSchedulers
import com.google.firebase.ml.common.FirebaseMLException
import pub.devrel.easypermissions.EasyPermissions
import pub.devrel.easypermissions.PermissionRequest
import timber.log.Timber
import java.io.IOException

class BarcodeScanFragment : BaseFragment(), EasyPermissions.PermissionCallbacks {

  companion object {
    fun newInstance(): BarcodeScanFragment = BarcodeScanFragment()

    private val CAMERA_PERMISSIONS = arrayOf(Manifest.permission.CAMERA)
  }

  private lateinit var scanCodeViewModel: ScanCodeViewModel
  /**
   * Built once in onCreate from the view model's two callbacks, so no camera start may happen
   * before onCreate has run.
   */
  private lateinit var barcodeScanningProcessor: BarcodeProcessor
  /**
   * Stays null until the permission is granted and init runs, and becomes null again after
   * onDestroyView or a failed start; onResume reads non-null as "set up before".
   */
  private var cameraSource: CameraSource? = null
  /**
   * True only between onViewCreated and onDestroyView, so a visible hint that arrives before the
   * view exists does not start the camera.
   */
  private var isViewCreated: Boolean = false

  private fun initCameraSource() {
    // Without the permission, this shows the rationale request and returns with cameraSource still
    // null; the answer comes back through onRequestPermissionsResult to onPermissionsGranted or
    // onPermissionsDenied.
    if (!EasyPermissions.hasPermissions(requireContext(), *CAMERA_PERMISSIONS)) {
      val request = PermissionRequest.Builder(
        this,
        123,
        *CAMERA_PERMISSIONS
      )
        .setRationale(R.string.connect_scanCode_cameraPermissionRationale)
        .setPositiveButtonText(R.string.global_ok)
        .setNegativeButtonText(R.string.global_empty)
        .setTheme(R.style.AppTheme_Dialog)
        .build()
      EasyPermissions.requestPermissions(request)
      return
    }

    // Created once and then reused across restarts; the overlay lookup yields null if the view is
    // already gone.
    if (cameraSource == null) {
      cameraSource =
        CameraSource(requireActivity(), view?.findViewById(R.id.graphic_overlay))
    }

    try {
      // Only this one model name attaches the processor; any other value leaves the source running
      // with no frame processor.
      when (detectionModel) {
        "Barcode Detection" -> {
          Timber.i("Using Barcode Detector Processor")
          cameraSource?.setMachineLearningFrameProcessor(this.barcodeScanningProcessor)
        }
        else -> Timber.e("Unknown model: $detectionModel")
      }
    } catch (e: FirebaseMLException) {
      Timber.e("Unable to create camera source: $detectionModel")
      return
    }
  }

  private var detectionModel: String = "Barcode Detection"

  private fun startCameraSource() {
    // If init had to ask for the permission, cameraSource is still null, so the let block below is
    // skipped and the start happens later from onPermissionsGranted.
    if (cameraSource == null) {
      initCameraSource()
    }

    cameraSource?.let { source ->
      try {
        if (view?.findViewById<CameraSourcePreview>(R.id.camera_preview) == null) {
          Timber.d("startCameraSource(): preview is null")
        }
        if (view?.findViewById<GraphicOverlay>(R.id.graphic_overlay) == null) {
          Timber.d("startCameraSource(): graph overlay is null")
        }

        view?.findViewById<CameraSourcePreview>(R.id.camera_preview)?.start(
          source,
          view?.findViewById(R.id.graphic_overlay)
        )
      } catch (e: IOException) {
        Timber.e(e, "Unable to start camera source.")
        // Dropping the failed source makes the next start build a fresh one instead of reusing it.
        cameraSource?.release()
        cameraSource = null
      }
    }
  }

  /**
   * The request code is not checked, so any grant starts the camera.
   */
  override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
    startCameraSource()
  }

  override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
    // Only a permanent denial shows the dialog that opens this app's settings page; an ordinary
    // denial does nothing, and the next start attempt asks again.
    if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
      val builder = MaterialAlertDialogBuilder(requireContext(), R.style.AppTheme_Dialog)
        .setTitle(getString(R.string.settings_calendarAccessNotGrantedAlert_title))
        .setMessage(getString(R.string.settings_calendarAccessNotGrantedAlert_body))
        .setCancelable(false)
        .setPositiveButton(getString(R.string.settings_calendarAccessNotGrantedAlert_gotoSettingsButton)) { _, _ ->
          val intent = Intent().apply {
            action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
            data =
              Uri.fromParts("package", (activity as Activity).packageName, null)
          }
          startActivity(intent)
        }
        .setNegativeButton(getString(R.string.global_cancel)) { _, _ -> }
        .create()

      builder.show()
    }
  }

  override fun onRequestPermissionsResult(
    requestCode: Int,
    permissions: Array<String>,
    grantResults: IntArray
  ) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults)

    // Hands the result to EasyPermissions, which calls the granted or denied callback above.
    EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
  }

  override fun refreshData() {
    // Each call adds another subscription to disposables.
    disposables.addAll(
      scanCodeViewModel.alerts.applyCommonSchedulers().subscribe { alert ->
        showAlert(alert)
      }
    )
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    scanCodeViewModel = ViewModelProviders.of(this, viewModelFactory)[ScanCodeViewModelImpl::class.java]
    barcodeScanningProcessor =
      BarcodeProcessor(scanCodeViewModel::onBarcodesReceived,
        scanCodeViewModel::onFailureScanning)
  }

  override fun onDestroyView() {
    // Clearing the flag first stops a later visible hint from starting a camera with no view.
    isViewCreated = false
    cameraSource?.release()
    cameraSource = null
    super.onDestroyView()
  }

  override fun onResume() {
    super.onResume()
    // Only a camera set up earlier, with the permission granted, is started again.
    if (userVisibleHint && isViewCreated && cameraSource != null) {
      startCameraSource()
    }
  }

  override fun onPause() {
    // Only the preview is stopped; the source is kept so that onResume can restart it.
    view?.findViewById<CameraSourcePreview?>(R.id.camera_preview)?.stop()
    super.onPause()
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    isViewCreated = true
    if (userVisibleHint) {
      startCameraSource()
    }
  }

  override fun setUserVisibleHint(visible: Boolean) {
    super.setUserVisibleHint(visible)
    // Showing the page starts the camera only once the view exists; every other case stops the
    // preview if there is one.
    if (visible && isViewCreated) {
      startCameraSource()
    } else {
      view?.findViewById<CameraSourcePreview?>(R.id.camera_preview)?.stop()
    }
  }

  override val layoutId: Int get() = R.layout.fragment_scan_code
}
