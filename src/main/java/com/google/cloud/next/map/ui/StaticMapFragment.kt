/*
 * Displays the first page of a map PDF as a bitmap. onCreate fetches the view model and asks it to
 * load the URL from the arguments, unless a saved file that still exists was restored. refreshData
 * then subscribes to the view model's visibility, file, reset and alert streams. Each new file is
 * rendered by storePdfFile, which also keeps it. onSaveInstanceState can then save that file, and
 * a recreated view can draw it again without a new load.
 */
package com.google.cloud.next.map.ui

import android.graphics.Bitmap
import android.graphics.pdf.PdfRenderer
import android.os.Bundle
import android.os.ParcelFileDescriptor
import android.view.MenuItem
import android.view.View
import androidx.core.os.bundleOf
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.google.cloud.next.R
import com.google.cloud.next.appbar.AppBarFragment
import com.google.cloud.next.util.applyCommonSchedulers
import com.google.cloud.next.util.setPresent
import kotlinx.android.synthetic.main.fragment_static_map.*
import java.io.File

/**
 * Fragment for displaying static maps in pdf format
 */
class StaticMapFragment : AppBarFragment() {

    companion object Factory {
        /**
         * The URL is stored under map_url, the key that onCreate reads.
         */
        fun newInstance(url: String) = StaticMapFragment().apply {
            arguments = bundleOf("map_url" to url)
        }
    }

    /**
     * Set in onCreate; every later callback relies on it.
     */
    private lateinit var viewModel: StaticMapViewModel

    override val screenViewModel: StaticMapViewModel
        get() = viewModel

    private var loadPending = false

    private var pdfFile: File? = null

    override val layoutId get() = R.layout.fragment_static_map

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProviders.of(this, viewModelFactory).get(MapViewModelImpl::class.java)
        // A missing argument becomes an empty string, which the view model ignores without
        // loading.
        val url: String? = arguments?.getString("map_url", "")
        if (savedInstanceState == null) {
            viewModel.load(url ?: "", requireContext())
        } else {
            // A saved file is kept only if it still exists on disk; otherwise the map is loaded
            // again from the URL.
            pdfFile = (savedInstanceState.getSerializable("pdfFile") as? File)?.takeIf { it.exists() }
            if (pdfFile == null) viewModel.load(url ?: "", requireContext())
        }
    }

    override fun onViewReady() {
        super.onViewReady()
        viewModel.menu.observe(viewLifecycleOwner, Observer<Int> { setMenuResId(it) })
    }

    override fun onOptionsItemSelected(item: MenuItem) = viewModel.onMenuItemClick(item.itemId)


    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Stores null when no file has been shown yet; the as? cast in onCreate then yields null.
        outState.putSerializable("pdfFile", pdfFile)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
    }

    override val canNavigateUp get() = loadPending

    override fun refreshData() {
        disposables.addAll(
            viewModel.visibility.distinctUntilChanged()
                .applyCommonSchedulers()
                .subscribe(progress_bar::setPresent),
            viewModel.pdfFile.distinctUntilChanged()
                .applyCommonSchedulers()
                .subscribe(this::handleFile),
            viewModel.reset.applyCommonSchedulers().subscribe { resetMap() },
            viewModel.alerts.applyCommonSchedulers().subscribe { showAlert(it) }
        )
    }

    /** A file kept through a view's recreation is shown again in the new view. */
    private fun setupViews() {
        pdfFile?.let { storePdfFile(it) }
    }

    /**
     * Stores the provided [file] if it differs from the current one.
     *
     * @see storePdfFile
     */
    private fun handleFile(file: File) {
        // File equality compares paths, so a file already shown after restoration is not rendered
        // again.
        if (pdfFile != file) {
            storePdfFile(file)
        }
    }

    /**
     * Keeps the received file and shows its first page, whole, in the map image.
     *
     * @see handleFile
     */
    private fun storePdfFile(file: File?, afterReady: (() -> Unit)? = null) {
        pdfFile = file
        // A null file clears the kept file but leaves the current image in place.
        if (file == null) return
        // use closes the page, then the renderer with its descriptor, even if rendering throws.
        PdfRenderer(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY)).use { renderer ->
            renderer.openPage(0).use { page ->
                val bitmap = Bitmap.createBitmap(page.width, page.height, Bitmap.Config.ARGB_8888)
                // With no clip or transform, the whole page is scaled to fill the bitmap, which
                // was created at the page's size in points.
                page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
                image.setImageBitmap(bitmap)
            }
        }
        afterReady?.invoke()
    }

    /** Shows the whole page again. */
    private fun resetMap() {
        // Redraws the kept file, replacing the image's bitmap with a fresh render of the whole
        // page.
        storePdfFile(pdfFile)
    }

}
