/*
 * Collects an extra charge (amount, reason and up to three images) for the record named by the
 * "Id" extra and submits it through AddOtherPriceViewModel. Its starting state arrives as a sticky
 * EventBus AddOtherPriceActivityBean: type 1 loads an existing charge for editing, and any other
 * type starts a blank entry. Picker results and delete taps rebuild the display list and keep the
 * image lists aligned. On submit, the price and reason are checked, then editId, version, id, new
 * paths, price, reason and saved URLs go to addOtherPrice. A successful addOtherPriceData result
 * closes the screen.
 */
package com.android.groupsharetrip.ui.view

import android.text.Editable
import android.text.TextWatcher
import android.view.View

import androidx.lifecycle.Observer

import com.android.groupsharetrip.R
import com.android.groupsharetrip.base.BaseLifeCycleActivity
import com.android.groupsharetrip.bean.AllBusBean.AddOtherPriceActivityBean
import com.android.groupsharetrip.bean.PictureBean
import com.android.groupsharetrip.ui.adapter.ChoosePictureRecyclerViewAdapter
import com.android.groupsharetrip.ui.viewmodel.AddOtherPriceViewModel
import com.android.groupsharetrip.util.CalculateUtil
import com.android.groupsharetrip.util.EventBusUtil
import com.android.groupsharetrip.util.PictureUtil
import com.luck.picture.lib.entity.LocalMedia

import kotlinx.android.synthetic.main.addotherpriceactivity.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Adds or edits an extra charge with up to three images: saved URLs (savedImageUrls) come first, then
 * newly picked local files (newImagePaths).
 */
class AddOtherPriceActivity : BaseLifeCycleActivity<AddOtherPriceViewModel>(), View.OnClickListener {
    /**
     * Holds the last bean received from the bus. setData reads it and does nothing while it is
     * null.
     */
    private var addOtherPriceActivityBean: AddOtherPriceActivityBean? = null
    /**
     * Read on first use, with an empty string when the extra is absent. It is passed as the third
     * argument of addOtherPrice.
     */
    private val id: String by lazy {
        intent?.getStringExtra("Id") ?: ""
    }
    /**
     * Taken from costChargesBean.id in edit mode and reset to empty for a new entry. Submit sends
     * it as is.
     */
    private var editId: String = ""
    private var version: String = "" //编辑时才需要传值
    private val adapter = ChoosePictureRecyclerViewAdapter()
    /**
     * Display list holds savedImageUrls entries, then newImagePaths entries, so a position below
     * savedImageUrls.size is a saved URL.
     */
    private val pictures = arrayListOf<PictureBean>()
    private val newImagePaths = arrayListOf<String>()
    private val savedImageUrls = arrayListOf<String>()
    /**
     * Kept index-aligned with newImagePaths; the two are filled, cleared and removed from together.
     */
    private val preUploadImages = ArrayList<LocalMedia>()
    /**
     * Opens the picker with preUploadImages as the current selection and 3 - savedImageUrls.size
     * as the limit. For example, two saved URLs leave one free slot.
     */
    private fun choosePicture() {
        PictureUtil.choosePictureOrVideo(
            this@AddOtherPriceActivity,
            1,
            preUploadImages,
            3 - savedImageUrls.size,
            1
        ) { result ->
            if (result != null) {
                // A non-null result replaces the whole new selection. All lists are cleared and
                // pictures is rebuilt with saved URLs first, which the delete handler's index
                // split depends on.
                preUploadImages.clear()
                pictures.clear()
                newImagePaths.clear()
                for (item in savedImageUrls) {
                    val pic = PictureBean()
                    pic.imgUrl = item
                    pictures.add(pic)
                }
                // Each picked item contributes its compressed path, used both for display and for
                // upload. An empty result leaves only the saved URLs.
                if (result.size > 0) {
                    for (item in result) {
                        val path = item.compressPath
                        val pic = PictureBean()
                        pic.imgPath = path
                        pictures.add(pic)
                        newImagePaths.add(path)
                    }
                    preUploadImages.addAll(result)
                }
                adapter.setData(pictures)
            }
        }
    }

    /**
     * Applies the received bean. It is called from the event handler and again at the end of
     * initData.
     */
    private fun setData() {
        addOtherPriceActivityBean?.run {
            // type 1 means editing: the fields and saved images come from costChargesBean, and
            // every list is reset first.
            if (type == 1) {
                costChargesBean?.run {
                    editId = id
                    this@AddOtherPriceActivity.version = this.version
                    pictures.clear()
                    savedImageUrls.clear()
                    newImagePaths.clear()
                    preUploadImages.clear()
                    // The amount is formatted through CalculateUtil.priceToString2 before it is
                    // shown.
                    addOtherPriceActivityEtPrice.setText(CalculateUtil.priceToString2(amount))
                    addOtherPriceActivityEtReason.setText(reason)
                    // Skipping an empty enclosure matters because splitting "" yields one empty
                    // entry. "a,b" yields two saved URLs.
                    if (enclosure != "") {
                        enclosure.split(",").forEach {
                            savedImageUrls.add(it)
                        }
                    }
                    savedImageUrls.forEach {
                        val pic = PictureBean()
                        pic.imgUrl = it
                        pictures.add(pic)
                    }
                    adapter.setData(pictures)
                }
            } else {
                // Any other type clears the edit identifiers and all images, so submit creates a
                // new charge.
                editId = ""
                version = ""
                pictures.clear()
                adapter.setData(pictures)
                savedImageUrls.clear()
                newImagePaths.clear()
                preUploadImages.clear()
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.addotherpriceactivity
    }

    override fun initView() {
        super.initView()
        // Registering delivers an already posted sticky bean at once, on this thread.
        EventBusUtil.register(this)
        addOtherPriceActivityBtnSubmit.setOnClickListener(this)
        choosePictureAddOtherPricePictureIv.setOnClickListener(this)
    }

    override fun finish() {
        EventBusUtil.unregister(this)
        super.finish()
    }

    // Destroyed without finish (a rotation, a recreation), it leaves the bus too.
    override fun onDestroy() {
        super.onDestroy()
        EventBusUtil.unregister(this)
    }

    override fun initData() {
        super.initData()
        addOtherPriceActivityList.adapter = adapter
        // A position below savedImageUrls.size removes a saved URL. Otherwise the position is
        // shifted by the saved count. For example, with 1 saved and 2 new images, position 2 gives
        // newIndex 1, removed from both newImagePaths and preUploadImages.
        adapter.setDeleteDataListener { position ->
            if (pictures[position] == null) {
                choosePicture()
            } else {
                if (savedImageUrls.size > position) {
                    savedImageUrls.removeAt(position)
                } else {
                    val newIndex = position - savedImageUrls.size
                    if (newImagePaths.size > newIndex) {
                        newImagePaths.removeAt(newIndex)
                        preUploadImages.removeAt(newIndex)
                    }
                }
                pictures.removeAt(position)
                adapter.setData(pictures)
            }
        }
        adapter.setData(pictures)
        // Keeps the price to one decimal point and two decimals, and adds a leading zero. For
        // example, "1.2." becomes "1.2", "12.345" becomes "12.34" and ".5" becomes "0.5". Each
        // setText fires this watcher again, which re-checks the corrected text.
        addOtherPriceActivityEtPrice.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val s = addOtherPriceActivityEtPrice.text.toString().trim()
                if (s.isBlank()) {
                    return
                }
                val amountArray = s.split(".")
                if (amountArray.size > 2) {
                    val newStr = s.trim().substring(0, s.length - 1)
                    addOtherPriceActivityEtPrice.setText(newStr)
                    addOtherPriceActivityEtPrice.setSelection(newStr.length)
                } else {
                    if (s.contains(".") && s.length - 1 - s.indexOf(".") > 2) {
                        addOtherPriceActivityEtPrice.setText(s.subSequence(0, s.indexOf(".") + 3))
                        addOtherPriceActivityEtPrice.setSelection(
                            s.subSequence(
                                0,
                                s.indexOf(".") + 3
                            ).length
                        )

                    }
                    if (s.startsWith(".")) {
                        addOtherPriceActivityEtPrice.setText("0$s")
                        addOtherPriceActivityEtPrice.setSelection("0$s".length)
                    }
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun afterTextChanged(s: Editable?) {

            }

        })
        setData()
    }

    /**
     * The loading dialog is cleared on every result, but only a successful one closes the screen.
     */
    override fun initViewModel() {
        viewModel.run {
            addOtherPriceData.observe(this@AddOtherPriceActivity, Observer {
                loadingDialogState.postValue(null)
                if (it.isSuccess) {
                    finish()
                }
            })
        }
    }

    /**
     * Checks run in this order: empty, not a number (caught), zero or below, above 100000. Any
     * failure shows a toast and sends nothing.
     */
    override fun onClick(v: View) {
        when (v) {
            addOtherPriceActivityBtnSubmit -> {
                val price = addOtherPriceActivityEtPrice.text.toString().trim()
                try {
                    if (price == "") {
                        showToast(R.string.please_input_charges_price)
                        return
                    }
                    if (price.toDouble() <= 0) {
                        showToast(getString(R.string.charges_price_not_is_zero))
                        return
                    }
                    if (price.toDouble() > 100000) {
                        showToast(getString(R.string.charges_price_not_is_high))
                        return
                    }
                } catch (e: Exception) {
                    showToast(getString(R.string.input_money_error))
                    return
                }
                val reason = addOtherPriceActivityEtReason.text.toString().trim()
                if (reason == "") {
                    showToast(getString(R.string.please_input_charges_reason))
                    return
                }
                viewModel.addOtherPrice(
                    editId,
                    version,
                    id,
                    newImagePaths,
                    price,
                    reason,
                    savedImageUrls
                )
            }
            // Picking is offered only while fewer than three images are listed.
            choosePictureAddOtherPricePictureIv -> {
                // pictures counts saved and new images, so the limit of three covers both.
                if (pictures.size < 3) {
                    choosePicture()
                } else {
                    showToast("最多上传三张附件")
                }
            }
            else -> {

            }
        }
    }

    /**
     * Being sticky, this receives the last posted bean even if it was posted before registration.
     * A null bean is ignored.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.POSTING)
    fun onMoonEvent(addOtherPriceActivityBean: AddOtherPriceActivityBean?) {
        if (addOtherPriceActivityBean != null) {
            this.addOtherPriceActivityBean = addOtherPriceActivityBean
            setData()
        }
    }

}
