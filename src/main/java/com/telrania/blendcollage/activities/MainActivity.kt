/*
 * Runs the app's home screen. It asks for camera and storage permissions, animates the entry
 * images and opens PreviewActivity with the shared filterMode flag set by whichever image was
 * tapped. onCreate starts three loads. Ad apps come through GetJsonObject and then ParseAdApps.
 * Two LoadMoreApps requests report back through onLoadingFinished and are told apart by reference
 * code. Once ad apps arrive, a Handler runnable rotates the ad icon and stores the shown index in
 * mPos, which the ad click reads. Back press shows either a grid of exit apps or a plain confirm
 * dialog, and onDestroy detaches adapters and stops the rotation.
 */
package com.telrania.blendcollage.activities

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.telrania.blendcollage.POJO.MoreAppsPOJO
import com.telrania.blendcollage.POJO.PlayStorePOJO
import com.telrania.blendcollage.R
import com.telrania.blendcollage.adapters.RvMoreAppsAdapter
import com.telrania.blendcollage.json.fetching.GetJsonObject
import com.telrania.blendcollage.json.parsing.ParseAdApps
import com.telrania.blendcollage.model.LoadMoreApps
import com.telrania.blendcollage.presenter.ExitAppsLoadingFinishedListener
import com.telrania.blendcollage.presenter.RvMoreAppsResponseListener
import com.google.android.gms.ads.MobileAds
import com.squareup.picasso.Picasso
import org.json.JSONObject

class MainActivity : Activity(), ExitAppsLoadingFinishedListener, RvMoreAppsResponseListener {

    /**
     * One dialog is reused for every back press; showMoreApps sets its content again each time it
     * runs.
     */
    private lateinit var mDialogExit : Dialog
    private lateinit var mListMoreApps : ArrayList<MoreAppsPOJO>
    /**
     * Filled only by onLoadingFinished for REFERENCE_MORE_APPS_EXIT; while it is empty, a back
     * press falls through to the AlertDialog.
     */
    private lateinit var mListExitApps : ArrayList<MoreAppsPOJO>
    private var mRvMoreApps : RecyclerView? = null
    private lateinit var mIvSplashscreen: ImageView
    private lateinit var mImageAd: ImageView
    private lateinit var mImageEffect: ImageView
    private lateinit var mRvBanner:RecyclerView
    private lateinit var mListAdApps : List<PlayStorePOJO>
    private var mHandler: Handler? = null
    /**
     * Index of the next ad icon to load; it wraps to 0 so it stays within mListAdApps.
     */
    private var count : Int = 0
    // Cycles the ad icon through the loaded ad apps every 3 seconds
    private val mRunnable = object : Runnable {
        // Shows the icon at count, then reposts itself, so it keeps running until onDestroy
        // removes it. With 3 ads the shown indexes go 0, 1, 2, 0, and so on, one every 3000 ms.
        override fun run() {
            Picasso.with(this@MainActivity)
                .load(mListAdApps[count].icon)
                .into(mImageAd)
            // Saved before the increment so a tap on the ad opens the app whose icon is currently
            // displayed, not the next one.
            mPos = count
            ++count
            if (count == mListAdApps.size) {
                count = 0
            }
            mHandler?.postDelayed(this, 3000)
        }
    }
    private var mPos : Int = 0
    private lateinit var mRootView: NestedScrollView
    private var mLlNativeAdContainer: LinearLayout? = null
    private var mAdDialog: Dialog? = null
    private var mDialogNativeFull: Dialog? = null

    /**
     * Fetches the ad apps under REFERENCE_CODE_AD_APPS. Errors are ignored, so on failure the
     * rotation never starts and mListAdApps keeps its previous value.
     */
    private fun getJson(){
        GetJsonObject(REFERENCE_CODE_AD_APPS,
            object : GetJsonObject.OnJsonResponseListener {
                override fun onError(error: String?) {}

                override fun onFetched(jsonObject: JSONObject, referenceCode: Int) {
                    parseJson(jsonObject)
                }
            })
    }

    /**
     * Returns false when there is no active network or it is not connected. The manager is
     * force-unwrapped, so a null service would throw.
     */
    private fun isNetworkAvailable(): Boolean {
        val connectivityManager = getSystemService(
            Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        val activeNetworkInfo = connectivityManager!!.activeNetworkInfo
        return activeNetworkInfo != null && activeNetworkInfo.isConnected
    }

    private val mPermissions = arrayOf(
        android.Manifest.permission.CAMERA,
        android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
        android.Manifest.permission.READ_EXTERNAL_STORAGE
    )

    /**
     * Stops at the first permission not granted; an empty array yields true.
     */
    private fun isPermissionsGranted(permissions: Array<String>): Boolean {
        for (permission in permissions) {
            val permissionChecked = ContextCompat
                .checkSelfPermission(this, permission)
            if (permissionChecked != PackageManager.PERMISSION_GRANTED) {
                return false
            }
        }
        return true
    }

    private fun openPreviewActivity() {
        startActivity(Intent(this, PreviewActivity::class.java))
    }

    /**
     * Only a non-null, non-empty result replaces mListAdApps and starts the rotation, so the
     * runnable never indexes an empty list.
     */
    private fun parseJson(jsonObject: JSONObject) {
        ParseAdApps(jsonObject, object : ParseAdApps.OnJsonParsingListener {
            override fun onFinished(listAds: List<PlayStorePOJO>?) {
                listAds?.let {
                    if (listAds.isNotEmpty()) {
                        mListAdApps = listAds
                        useHandler()
                    }
                }
            }

            override fun onFailed(error: String?) {}
        })
    }

    /**
     * Request code 5 is passed to the system permission prompt; the call does not wait for the
     * answer.
     */
    private fun requestForPermissions(permissions: Array<String>) {
        ActivityCompat.requestPermissions(this, permissions, 5)
    }

    /**
     * The dialog cannot be cancelled by tapping outside. OK dismisses it and finishes the
     * activity, while Cancel only dismisses it. The activity is passed as the listener, so grid
     * item taps reach onRvMoreAppsItemClick.
     */
    private fun showMoreApps() {
        mDialogExit.setContentView(R.layout.dialog_exit)
        mDialogExit.setCancelable(false)
        mRvMoreApps = mDialogExit.findViewById(R.id.rvExit)
        val buttonOk: Button = mDialogExit.findViewById(R.id.bt_ok)
        buttonOk.setOnClickListener {
            mDialogExit.dismiss()
            finish()
        }

        val buttonCancel: Button = mDialogExit.findViewById(R.id.bt_cancel)
        buttonCancel.setOnClickListener { mDialogExit.dismiss() }

        val moreAppsAdapter = RvMoreAppsAdapter(layoutInflater,
            R.layout.item_more_apps_exit, mListExitApps,
            this, this)
        mRvMoreApps?.layoutManager = GridLayoutManager(this, 3)
        mRvMoreApps?.adapter = moreAppsAdapter
        mDialogExit.show()
    }

    /**
     * A delay of 0 makes the first icon appear right away instead of after the first 3000 ms
     * interval.
     */
    private fun useHandler() {
        mHandler = Handler()
        mHandler?.postDelayed(mRunnable, 0)
    }

    /**
     * The exit-apps grid needs both a network and a loaded list; otherwise a simple Exit/Cancel
     * confirmation is shown.
     */
    override fun onBackPressed() {
        if (isNetworkAvailable() && mListExitApps.isNotEmpty()) {
                showMoreApps()
        } else {
            val builder = AlertDialog.Builder(this)
            builder.setTitle("Exit!")
            builder.setIcon(R.mipmap.ic_launcher)
            builder.setMessage("Do you really want to exit?")
                .setCancelable(false)
                .setPositiveButton("Exit") { dialog, id -> finish() }
                .setNegativeButton("Cancel") { dialog, id -> dialog.cancel() }

            val alert = builder.create()
            alert.show()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The permission prompt does not block, so the layout is set up while it is still pending.
        if (!isPermissionsGranted(mPermissions)) {
            requestForPermissions(mPermissions)
        }

        setContentView(R.layout.activity_main)

        val textViewSlideRight = findViewById<TextView>(R.id.slide_right)
        val slideToLeftAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_text_to_left)
        textViewSlideRight.startAnimation(slideToLeftAnimation)

        // One animation instance is started on the blend, effect and ad images.
        val scaleAnimation = AnimationUtils.loadAnimation(this, R.anim.scale)
        val imageViewBlend = findViewById<ImageView>(R.id.image_blend)
        imageViewBlend.startAnimation(scaleAnimation)

        mIvSplashscreen = findViewById(R.id.iv_splashscreen)
        mRootView = findViewById(R.id.rootView_main)

        mImageEffect = findViewById(R.id.image_effect)
        mImageEffect.startAnimation(scaleAnimation)

        mImageAd = findViewById(R.id.image_ad)
        mImageAd.startAnimation(scaleAnimation)

        mDialogExit = Dialog(this)
        mRvBanner = findViewById(R.id.rv_banner)
        mRvBanner.isNestedScrollingEnabled = false

        mAdDialog = Dialog(this)
        mAdDialog?.let {
            it.setContentView(R.layout.dialog_ad)
            it.setCancelable(false)
        }

        MobileAds.initialize(this)

        // A full-screen dialog whose dismissal opens PreviewActivity; see the listener set at the
        // end of onCreate.
        mDialogNativeFull = Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
        mDialogNativeFull?.let {
            it.setContentView(R.layout.dialog_native_full)
            mLlNativeAdContainer = it.findViewById(R.id.ll_native_ad)
        }

        // The two LoadMoreApps calls differ only by reference code, which onLoadingFinished uses
        // to route each result.
        getJson()
        LoadMoreApps(this, REFERENCE_MORE_APPS_EXIT)
        LoadMoreApps(this, REFERENCE_MORE_APPS)

        mListExitApps = arrayListOf()
        mListMoreApps = arrayListOf()
        mListAdApps = arrayListOf()

        imageViewBlend.setOnClickListener {
            filterMode = false
            openPreviewActivity()

        }
        mImageEffect.setOnClickListener {
            filterMode = true
            openPreviewActivity()
        }

        mImageAd.setOnClickListener {
            // First tries the ad's appId as a view URI. If no activity handles it, it opens a Play
            // Store web page built from packageAp. Both read the index saved in mPos by the
            // runnable.
            if (isNetworkAvailable() && mListAdApps.isNotEmpty()) {
                try {
                    startActivity(Intent(Intent.ACTION_VIEW,
                        Uri.parse(mListAdApps[mPos].appId)))
                } catch (anf: ActivityNotFoundException) {
                    startActivity(Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + mListAdApps[mPos].packageAp + "&hl=en")
                    ))
                }
            } else {
                Toast.makeText(this, "Please enable Internet", Toast.LENGTH_SHORT).show()
            }
        }

        mDialogNativeFull?.let {
            val ivClose : ImageView = it.findViewById(R.id.image_dialog_close)
            ivClose.setOnClickListener {
                mDialogNativeFull!!.dismiss()
            }
            it.setOnDismissListener { openPreviewActivity() }
        }
    }

    override fun onDestroy() {
        mRvBanner.adapter = null
        mRvMoreApps?.adapter = null
        mHandler?.removeCallbacks(mRunnable)
        super.onDestroy()
    }

    /**
     * The exit code stores the list, which is force-unwrapped so a null list throws. Any other
     * code fills the banner with a 4-column grid.
     */
    override fun onLoadingFinished(moreAppsList: ArrayList<MoreAppsPOJO>?, referenceCode: Int) {
        if (referenceCode == REFERENCE_MORE_APPS_EXIT) {
            mListExitApps = moreAppsList!!
        } else {
            val adapter = RvMoreAppsAdapter(
                layoutInflater,
                R.layout.item_more_apps_preview, moreAppsList,
                this, this
            )
            mRvBanner.layoutManager = GridLayoutManager(this, 4)
            mRvBanner.adapter = adapter

            adapter.notifyDataSetChanged()

            // Scrolls the page to maxScrollAmount after 1.5 s and back to y 0 at 2.5 s.
            Handler().postDelayed( {
                mRootView.smoothScrollTo(0, mRootView.maxScrollAmount)
            }, 1500)
            Handler().postDelayed( {
                mRootView.smoothScrollTo(mRootView.maxScrollAmount, 0)
            }, 2500)
        }
    }

    companion object {
        /**
         * Global flag read outside this class. Tapping the blend image sets it to false and
         * tapping the effect image sets it to true, always just before opening PreviewActivity.
         */
        var filterMode : Boolean = false
        /**
         * Reference codes passed to the loaders and returned in callbacks so each result reaches
         * the right list or view.
         */
        private const val REFERENCE_MORE_APPS_EXIT: Int = 535
        private const val REFERENCE_MORE_APPS: Int = 1381
        private const val REFERENCE_CODE_AD_APPS: Int = 1387
    }

    /**
     * Opens the clicked item's url with a view intent, and shows an error toast when no app can
     * handle it.
     */
    override fun onRvMoreAppsItemClick(url: String?) {
        try {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (anf: ActivityNotFoundException) {
            Toast.makeText(this, R.string.text_unknown_error, Toast.LENGTH_SHORT).show()
        }
    }
}
