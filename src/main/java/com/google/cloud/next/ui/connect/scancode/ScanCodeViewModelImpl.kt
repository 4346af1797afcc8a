/*
 * Turns scanned barcodes into contact requests. A barcode that is large enough is parsed as a JSON
 * payload. Its data is decrypted with the connect key fetched at construction, and the decoded
 * name is shown in a confirmation dialog. If the user confirms, a contact request is sent, and
 * network or timeout failures become a WorkManager job keyed by the user id. scanningEnabled is
 * cleared once a usable code is seen and set again only when its flow ends, so frames that arrive
 * meanwhile are ignored.
 */
package com.google.cloud.next.ui.connect.scancode

import android.util.Base64
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import com.google.cloud.next.R
import com.google.cloud.next.analytics.AnalyticsTracker
import com.google.cloud.next.appbar.BaseViewModel
import com.google.cloud.next.appbar.DisplayDialog
import com.google.cloud.next.appbar.DisplaySnackbar
import com.google.cloud.next.appbar.MessageResource
import com.google.cloud.next.contact.model.ContactService
import com.google.cloud.next.result.Failure
import com.google.cloud.next.result.NetworkError
import com.google.cloud.next.result.Result
import com.google.cloud.next.result.Success
import com.google.cloud.next.result.TimeoutError
import com.google.cloud.next.util.applyIOSchedulers
import com.google.cloud.next.ui.alert.AlertViewModel
import com.google.cloud.next.util.unescaped
import com.google.firebase.ml.vision.barcode.FirebaseVisionBarcode
import com.google.gson.Gson
import io.reactivex.rxkotlin.addTo
import timber.log.Timber
import javax.crypto.Cipher
import javax.crypto.SecretKey
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import javax.inject.Inject

class ScanCodeViewModelImpl @Inject constructor(
  private val asyncDataRequesterController: AlertViewModel,
  private val contactsRepository: ContactService,
  private val analyticsManager: AnalyticsTracker
) : BaseViewModel(), ScanCodeViewModel {

  override val viewModel: AlertViewModel get() = asyncDataRequesterController

  override val menu: LiveData<Int> = MutableLiveData<Int>(R.menu.empty)
  override val title: LiveData<Int> = MutableLiveData<Int>(R.string.connect_scanCodeTab_title)

  /**
   * Each ending path, whether an error, a dismissal, a request result or a failed parse, sets this
   * true again.
   */
  private var scanningEnabled = true

  // Latest connect key result, read when a scanned payload is decrypted.
  private var connectKeyResult: Result<String>? = null

  init {
    // Until this emits a Success, decryptPayload returns null and every code shows the
    // invalid-code error.
    contactsRepository.fetchConnectKey()
      .subscribe { connectKeyResult = it }
      .addTo(disposables)
  }

  override fun onBarcodesReceived(barcodes: List<FirebaseVisionBarcode>) {
    if (barcodes.isEmpty() || !scanningEnabled) return

    // Small codes are ignored without turning scanning off.
    if (!barcodes.any(::isLargeBarcode)) return

    scanningEnabled = false

    val firebaseVisionBarcode: FirebaseVisionBarcode? = try {
      barcodes.first(::isLargeBarcode)
    } catch (e: Exception) {
      null
    }

    // A missing raw value or unparsable JSON gives null, which turns scanning back on at the end
    // without any message.
    val payload: QrCodePayload? = try {
      firebaseVisionBarcode?.rawValue?.let {
        Gson().fromJson(
          it,
          QrCodePayload::class.java
        )
      }
    } catch (e: Exception) {
      null
    }

    payload?.let {
      // Null on any decode, decrypt or parse failure; that case shows the invalid-code error
      // below.
      val result = decryptPayload(it.data)

      result?.let {
        showAlert(
          DisplayDialog.showConfirmation(
            name = it.name,
            dialogAction = { result ->
              if (result) {
                contactsRepository.sendContactRequest(it.uid, isCounterRequest = false)
                  .applyIOSchedulers()
                  .subscribe { result ->
                    scanningEnabled = true
                    if (result is Failure) {
                      if (result.nextError is NetworkError || result.nextError is TimeoutError) {
                        Timber.e(result.nextError.rawError, "Error sending contact request. Offloading work to WorkManager.")
                        // The work is unique by uid with REPLACE, so a new failure for the same
                        // person replaces the waiting job instead of queuing a second one.
                        WorkManager.getInstance().enqueueUniqueWork(it.uid, ExistingWorkPolicy.REPLACE, OneTimeWorkRequestBuilder<ContactRequestWorker>().run {
                          val constraints = Constraints.Builder()
                          constraints.setRequiredNetworkType(NetworkType.CONNECTED)
                          setConstraints(constraints.build())
                          // The worker receives the user id under the key "id".
                          val id = mapOf("id" to it.uid)
                          val inputData = Data.Builder().apply { id.forEach { put(it.key, it.value) } }.build()
                          setInputData(inputData)
                          build()
                        })
                      } else {
                        showAlert(DisplayDialog.showError(R.string.error_api_connect_sendRequest))
                      }
                    } else {
                      // The scanned event is tracked only after the request succeeds.
                      analyticsManager.trackEvent(AnalyticsTracker.ScanCodeScannedEvent())
                      showAlert(
                        DisplaySnackbar(
                          MessageResource(
                            R.string.connect_requestSentAlert
                          )
                        )
                      )
                    }
                  }
                  .addTo(disposables)
              } else {
                analyticsManager.trackEvent(AnalyticsTracker.ConnectionRequestDismissedEvent())
                scanningEnabled = true
              }
            }
          )
        )
      }
      if (result == null) {
        showAlert(
          DisplayDialog.showError(
            messageRes = R.string.error_connect_invalidCode,
            dialogAction = { scanningEnabled = true }
          )
        )
      }
    }

    // Covers a large code whose payload could not be read; no dialog is shown in that case.
    if (payload == null) {
      scanningEnabled = true
    }
  }

  override fun onFailureScanning(error: Throwable) {
    Timber.e(error, "Failure scanning")
  }

  // The first 16 bytes of the decoded data are the IV, the rest is the cipher text.
  private fun decryptPayload(data: String): QrCodeData? {
    // Without a Success key result, decryption is skipped and null is returned.
    val encryptionKey = (connectKeyResult as? Success)?.value ?: ""
    if (encryptionKey.isNotBlank()) {
      val plainText = try {
        // For 48 decoded bytes, bytes 0 to 15 become the IV and bytes 16 to 47 the cipher text.
        data.let { base64encoded ->
        Base64.decode(base64encoded, Base64.DEFAULT)
      }
        .let { encryptedData ->
          Pair(encryptedData.copyOfRange(0, 16), encryptedData.copyOfRange(16, encryptedData.size))
        }
        .let { (iv, secret) ->
          decryptAes(secret, SecretKeySpec(encryptionKey.toByteArray(), "AES"), iv)
        }
      } catch (e: Exception) {
        // Invalid Base64, or fewer than 16 decoded bytes, ends up here.
        Timber.d(e)
        return null
      }

      // The decrypted text is cut to its outer braces before parsing, and a parse failure gives
      // null.
      return try {
        Gson().fromJson(
          plainText.unwrapJson(),
          QrCodeData::class.java
        )
      } catch (e: Exception) {
        null
      }
    }
    return null
  }

  private fun decryptAes(cipherText: ByteArray, key: SecretKey, iv: ByteArray): String {
    // With NoPadding, the cipher text length must be a multiple of 16 bytes, or doFinal throws and
    // is caught below.
    val cipher = Cipher.getInstance("AES/CBC/NoPadding")
    return try {
      cipher.init(Cipher.DECRYPT_MODE, key, IvParameterSpec(iv))
      String(cipher.doFinal(cipherText), Charsets.UTF_8)
    } catch (e: Exception) {
      Timber.d(e)
      ""
    }
  }

  // Keeps only the part from the first '{' to the last '}'.
  private fun String.unwrapJson(): String {
    // For example, the text xx{"a":1}yy becomes {"a":1}, which is then passed through unescaped.
    val theString = trim {
      it.isWhitespace()
    }
      .dropWhile { c -> c != '{' }

    return theString
      .dropLastWhile { c -> c != '}' }
      .unescaped()
  }

  /**
   * The area is the bounding box height times its width, and a missing box counts as 0. For
   * example, 200 by 200 gives 40000 and passes, while 150 by 150 gives 22500 and does not.
   */
  private fun isLargeBarcode(it: FirebaseVisionBarcode) =
    ((it.boundingBox?.height() ?: 0) * (it.boundingBox?.width() ?: 0)).also { area ->
      Timber.d("Barcode found with area: $area")
    } > 30000
}
