/*
 * Shows a full-screen intro that either moves on to MainActivity or offers an update, through the
 * Google Play in-app update API or by downloading an APK from the app's own server. The Play check
 * and the server check report through IntroViewModel LiveData, and the activity observes it to
 * show buttons, progress and status text. The server path runs startDownload, which enqueues a
 * Retrofit call and writes the body to disk on a background thread, posting progress back to the
 * UI thread. On success it hands the file to installPackageInternal. Installing needs apkToUpdate
 * set first, and on Android O and later it may pass through the unknown-sources settings screen
 * via installPermissionLauncher before callInstallProcess sends the package-installer intent.
 */
package me.zio.app.ui.intro

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.util.Log
import android.view.View
import android.view.WindowInsets
import android.view.WindowInsetsController
import android.widget.Toast
import androidx.activity.enableEdgeToEdge
import androidx.activity.viewModels
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import androidx.core.view.ViewCompat
import androidx.lifecycle.lifecycleScope
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.appupdate.AppUpdateOptions
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.UpdateAvailability
import kotlinx.coroutines.launch
import me.zio.app.R
import me.zio.app.databinding.ActivityIntroBinding
import me.zio.app.network.ZioApi
import me.zio.app.ui.MainActivity
import me.zio.app.util.APK_NAME
import me.zio.app.util.FileUtil
import me.zio.app.util.ProgressListener
import me.zio.app.util.START_MAIN_ACTIVITY_DELAY_LONG
import me.zio.app.util.START_MAIN_ACTIVITY_DELAY_SHORT
import java.io.File
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class IntroActivity : AppCompatActivity() {

    val TAG = "IntroActivity"

    private lateinit var binding: ActivityIntroBinding

    /**
     * Assigned only in the Play appUpdateInfo success listener in onCreate, so reading it earlier
     * throws; the Play button reads it only when the view-model flag set in that same listener is
     * true.
     */
    private lateinit var appUpdateInfoStored: AppUpdateInfo
    /**
     * Kept as a field so callInstallProcess can reach the APK again after the install-permission
     * screen returns; while it is null, callInstallProcess does nothing.
     */
    private var apkToUpdate : File? = null

    /**
     * Held so the ignore button can cancel a download in flight; a call cancelled before its
     * response arrives reports through onFailure.
     */
    private var downloadCall: Call<ResponseBody>? = null

    private lateinit var appUpdateManager: AppUpdateManager

    val introViewModel by viewModels<IntroViewModel>()

    /**
     * Registered in a property initializer, before the activity starts, as
     * registerForActivityResult requires. The callback ignores the result code and decides by
     * checking canRequestPackageInstalls again.
     */
    private val installPermissionLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) {
        //  وقتی کاربر برگشت، بررسی می‌کنیم که مجوز داده شده یا نه
        Log.d(TAG, "onActivityResult")
        // Below O there is no per-app install permission to check, so installing goes ahead
        // directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (packageManager.canRequestPackageInstalls()) {
                callInstallProcess()
            } else {
                Toast.makeText(
                    this,
                    getString(R.string.permission_for_installing_not_granted),
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
        else callInstallProcess()
    }

    // Create an ActivityResultLauncher for the update flow
    private val gpUpdateActivityResultLauncher = registerForActivityResult(
        ActivityResultContracts.StartIntentSenderForResult()
    ) { result ->
        if (result.resultCode != Activity.RESULT_OK) {
            // A non-OK result from the Play update flow is only logged, and nothing else on this
            // screen reacts to it.
            Log.d(TAG, "Update flow failed! Result code: ${result.resultCode}")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityIntroBinding.inflate(layoutInflater)
        setContentView(binding.root)

        enableEdgeToEdge()
        // Padding is zeroed so the layout draws under the hidden system bars instead of being
        // inset by edge-to-edge. The insets are returned unconsumed, so child views still receive
        // them.
        ViewCompat.setOnApplyWindowInsetsListener(binding.mainView) { v, insets ->
            v.setPadding(0,0,0,0)
            insets
        }

        // مخفی کردن نوار وضعیت و ناوبری
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            window.insetsController?.apply {
                hide(WindowInsets.Type.systemBars())
                // Hidden bars come back briefly on a swipe and then hide again.
                systemBarsBehavior = WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            }
        } else {
            // Before API 30 the deprecated flags give the same result, and IMMERSIVE_STICKY
            // supplies the swipe-to-reveal behaviour.
            @Suppress("DEPRECATION")
            window.decorView.systemUiVisibility = (
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            or View.SYSTEM_UI_FLAG_FULLSCREEN
                            or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    )
        }
        // The download state is reset only on a fresh start. After recreation the view model keeps
        // its state, so progress or a finished download survives a rotation.
        if (savedInstanceState == null) introViewModel.setState(IntroViewModel.DownloadingUiState.Ready)

        appUpdateManager = AppUpdateManagerFactory.create(applicationContext)
        // The Play query is asynchronous and has only a success listener, so a failed query never
        // sets gpUpdateAvailable.
        appUpdateManager.appUpdateInfo.addOnSuccessListener { appUpdateInfo ->

            Log.d(TAG, "onCreate; appUpdateInfo.updateAvailability() = " + appUpdateInfo.updateAvailability())
            Log.d(TAG, "onCreate; appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE) = " + appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE))
            appUpdateInfoStored = appUpdateInfo
            // The Play button is offered only when an update exists and the IMMEDIATE type is
            // allowed, matching the IMMEDIATE options used when it is clicked.
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                introViewModel.setGpUpdateAvailable(true)
            } else {
                // update not available, hide the button on UI
                introViewModel.setGpUpdateAvailable(false)
            }
        }

        introViewModel.gpUpdateAvailable.observe(this) { isGpUpdateAvailable ->
            Log.d(TAG,"isGpUpdateAvailable = " + isGpUpdateAvailable)
            when (isGpUpdateAvailable) {
                null -> {
                    Log.d(TAG,"error checking GP for available updates")
                }
                true -> {
                    binding.btnAppGpUpdate.visibility = View.VISIBLE
                }
                false -> {
                    binding.btnAppGpUpdate.visibility = View.GONE
                }
            }
        }

        Log.d(TAG, "Check Server Version Code...")
        // The server check runs alongside the Play check, and its answer decides whether the user
        // stays on this screen.
        introViewModel.checkServerUpdate()


        introViewModel.updateAvailable.observe(this) { isUpdateAvailable ->
            Log.d(TAG,"isUpdateAvailable = " + isUpdateAvailable)
            // The false branch is the only automatic route to MainActivity. With true the user
            // stays until they ignore or install, and with null the screen stays as it is.
            when (isUpdateAvailable) {
                null -> {
                    Log.d(TAG, "error checking server for available updates")
                }
                true -> {
                    binding.tvIntroMotto.visibility = View.GONE
                    binding.llUpdateAvailable.visibility = View.VISIBLE
                }
                false -> {
                    binding.tvIntroMotto.visibility = View.VISIBLE
                    binding.llUpdateAvailable.visibility = View.GONE
                    startMainActivity(START_MAIN_ACTIVITY_DELAY_LONG)
                }
            }
        }

        // One observer maps each download state to the UI, updating both progress texts together.
        introViewModel.downloadingUiState.observe(this) { state ->
            when (state) {
                is IntroViewModel.DownloadingUiState.Ready -> {
                    // set the view
                    binding.pbDownload.visibility = View.VISIBLE
                    binding.pbDownload.progress = 0
                    binding.tvDummyDownloadProgress.text = getString(R.string.loading_progress, 0)
                    binding.tvDownloadProgress.text = getString(R.string.loading_progress, 0)

                }
                is IntroViewModel.DownloadingUiState.Loading -> {
                    binding.pbDownload.progress = state.progressPercent
                    binding.tvDownloadProgress.text = getString(R.string.loading_progress,state.progressPercent)
                    binding.tvDummyDownloadProgress.text = getString(R.string.loading_progress,state.progressPercent)
                }
                is IntroViewModel.DownloadingUiState.Success -> {
                    // Relabelling the same button turns its next click into an install, handled by
                    // the final else branch of its listener.
                    binding.tvStatus.text = getString(R.string.saved_in, state.apkStoredPath)
                    // show button to start installing
                    binding.btnAppAutoupdate.text = getString(R.string.btn_label_install)
                    // The path is stored in the view model so a later click can reinstall without
                    // downloading again, even after recreation.
                    introViewModel.apkInstallPath = state.apkStoredPath
                }
                is IntroViewModel.DownloadingUiState.Error -> {
                    binding.pbDownload.visibility = View.GONE
                    binding.tvStatus.text = state.errorMessage
                }
            }
        }


        binding.btnAppGpUpdate.setOnClickListener {
            if (introViewModel.getGpUpdateAvailableValue()) {
                appUpdateManager.startUpdateFlowForResult(
                    appUpdateInfoStored,
                    // an activity result launcher registered via registerForActivityResult
                    gpUpdateActivityResultLauncher,
                    // Or pass 'AppUpdateType.FLEXIBLE' to newBuilder() for
                    // flexible updates.
                    AppUpdateOptions.newBuilder(AppUpdateType.IMMEDIATE).build())
            } else Log.d(TAG, "GP update not available")
        }

        // The button acts by state: Ready starts a download, Loading shows a wait toast, Error
        // resets to Ready so the next click retries, and any other state installs the stored APK.
        binding.btnAppAutoupdate.setOnClickListener {
            Log.d(TAG, "downloadingUiState = " + introViewModel.downloadingUiState)
            if (introViewModel.downloadingUiState.value == IntroViewModel.DownloadingUiState.Ready) {
                // startDownload does not suspend; it only enqueues the call, so the coroutine
                // finishes at once.
                lifecycleScope.launch {
                    Log.d(TAG,"Download starting...")
                    startDownload()
                }
            } else if (introViewModel.downloadingUiState.value is IntroViewModel.DownloadingUiState.Loading) {
                Toast.makeText(applicationContext, getString(R.string.please_wait_until_download_finishes), Toast.LENGTH_LONG).show()
            } else if (introViewModel.downloadingUiState.value is IntroViewModel.DownloadingUiState.Error) {
                introViewModel.setState(IntroViewModel.DownloadingUiState.Ready)
            } else {
                // Reached for Success and for a null state; nothing happens if no install path was
                // stored.
                introViewModel.apkInstallPath?.let { installPackageInternal(File(it)) }
            }
        }

        binding.btnIgnoreUpdate.setOnClickListener {
            Log.d(TAG, "btnIgnoreUpdate clicked: introViewModel.downloadingUiState = " + introViewModel.downloadingUiState)
            when (introViewModel.downloadingUiState.value) {
                is IntroViewModel.DownloadingUiState.Ready -> {}
                is IntroViewModel.DownloadingUiState.Loading -> {
                    // Only a download in flight is cancelled. The reference is cleared so it is
                    // not cancelled twice, and the code below leaves the screen in every state.
                    downloadCall?.cancel()
                    downloadCall = null
                    Toast.makeText(this@IntroActivity,
                        getString(R.string.installation_will_be_terminated), Toast.LENGTH_LONG).show()
                }
                is IntroViewModel.DownloadingUiState.Success -> Log.d(TAG,"DownloadingUiState.Success")
                is IntroViewModel.DownloadingUiState.Error -> Log.d(TAG,"DownloadingUiState.Error")
                null -> Log.d(TAG,"DownloadingUiState null")
            }
            // ادامه مسیر برنامه (اگر کاربر آپدیت را رد کند)
            startMainActivity(START_MAIN_ACTIVITY_DELAY_SHORT)
        }
    }

    override fun onResume() {
        super.onResume()
        Log.d(TAG,"onResume")
        // Check if the app is already in a download
        appUpdateManager.appUpdateInfo.addOnSuccessListener { appUpdateInfo ->
            Log.d(TAG, "onResume, appUpdateInfo.updateAvailability() = " + appUpdateInfo.updateAvailability())
            if (appUpdateInfo.updateAvailability()
                == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS
            ) {
                // If an in-app update is already running, resume the update.
                appUpdateManager.startUpdateFlowForResult(
                    appUpdateInfo,
                    // an activity result launcher registered via registerForActivityResult
                    gpUpdateActivityResultLauncher,
                    // Or pass 'AppUpdateType.FLEXIBLE' to newBuilder() for
                    // flexible updates.
                    AppUpdateOptions.newBuilder(AppUpdateType.IMMEDIATE).build())
            }
        }
    }

    /**
     * Navigation is posted to the main looper after a delay. If the server check reports false and
     * the user then taps ignore, two posts are queued: the first starts MainActivity and finishes,
     * and the second returns early on isFinishing.
     */
    private fun startMainActivity(delay: Long) {
        Handler(Looper.getMainLooper()).postDelayed({
            if (isFinishing || isDestroyed) return@postDelayed
            startActivity(Intent(this, MainActivity::class.java))
            finish()
        }, delay)
    }

    internal fun startDownload() {
        // Loading(0) is set before the request, so a second click before any bytes arrive shows
        // the wait toast instead of starting a second download.
        introViewModel.setState(IntroViewModel.DownloadingUiState.Loading(0))

        downloadCall = ZioApi.retrofitDownloadService.downloadAutoupdateApk()
        // Retrofit on Android delivers these callbacks on the main thread, which is why the disk
        // write below moves to its own thread.
        downloadCall?.enqueue(object : Callback<ResponseBody> {
                override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                    if (!response.isSuccessful) {
                        // This log prints the error-body object, while the message below reads its
                        // text, for example the code 404 followed by the server's reply.
                        Log.d(TAG, "onResponse, !response.isSuccessful, " + response.errorBody().toString())
                        introViewModel.setState(
                            IntroViewModel.DownloadingUiState.Error(
                                getString(R.string.server_returned, response.code().toString() + response.errorBody()?.string() )
                            )
                        )
                        return
                    }

                    // A successful response can still have a null body, which is reported as its
                    // own error.
                    val body = response.body() ?: run {
                        introViewModel.setState(
                            IntroViewModel.DownloadingUiState.Error(getString(R.string.empty_body))
                        )
                        return
                    }

                    // The APK goes to the app-specific external files directory under the fixed
                    // APK_NAME.
                    val outputFile = File(getExternalFilesDir(null), APK_NAME)
                    // writing to disk runs off the main thread
                    Thread {
                        try {

                            val progressListener: ProgressListener = object : ProgressListener {
                                override fun onProgress(bytesRead: Long, contentLength: Long, done: Boolean) {
                                    // Each progress report is posted back to the UI thread before
                                    // the view model is touched.
                                    runOnUiThread {
                                        // A contentLength of zero or less means an unknown size
                                        // and shows 0. Otherwise, 2,500,000 of 10,000,000 bytes
                                        // gives 250,000,000 / 10,000,000 = 25; multiplying before
                                        // dividing in Long avoids truncating to 0.
                                        val progress = if (contentLength <= 0) 0 else ((bytesRead * 100) / contentLength).toInt()
                                        introViewModel.setState(IntroViewModel.DownloadingUiState.Loading(progress))
                                    }
                                }
                            }
                            // The write blocks this background thread; ok tells success from
                            // failure.
                            val ok = FileUtil.writeResponseBodyToDisk(body, outputFile, progressListener)

                            Log.d(TAG, "ok = " + ok + ", outputFile = " + outputFile.absolutePath)
                            // بازگشت به ترد اصلی برای UI
                            runOnUiThread {
                                if (ok) {
                                    introViewModel.setState(IntroViewModel.DownloadingUiState.Success(outputFile.absolutePath))
                                    // After a successful save, installing starts at once; the
                                    // button stays as a way to install again.
                                    installPackageInternal(outputFile)
                                } else {
                                    introViewModel.setState(
                                        IntroViewModel.DownloadingUiState.Error(getString(R.string.failed_to_save))
                                    )
                                }
                            }
                        } catch (e: Exception) {
                            // Exceptions during the write become an Error state, so the next
                            // button click resets to Ready and allows a retry.
                            runOnUiThread {
                                introViewModel.setState(
                                    IntroViewModel.DownloadingUiState.Error(
                                        getString(
                                            R.string.error_message,
                                            e.message
                                        )
                                    )
                                )
                            }
                        }
                    }.start()
                }

                // Network failures and calls cancelled by the ignore button both arrive here as an
                // Error state.
                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    introViewModel.setState(
                        IntroViewModel.DownloadingUiState.Error(
                            getString(R.string.error_download_failed_message, t.message)
                        )
                    )
                }
            })
    }

    /**
     * Records the APK, then installs at once below O. On O and later, if this app may not yet
     * request installs, it opens the unknown-sources settings page for this package, and
     * installPermissionLauncher resumes the install when the user returns.
     */
    fun installPackageInternal(apkFile: File) {
        Log.d(TAG, "installPackageInternal")
        apkToUpdate = apkFile
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) { // Nuga
            Log.d(TAG, ">= Nuga")
            callInstallProcess()
        }
        else { // Oreo and later
            Log.d(TAG, ">= Oreo")

            if (!packageManager.canRequestPackageInstalls()) {
                val intent = Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES).apply {
                    data = Uri.parse("package:${packageName}")
                }
                try {
                    installPermissionLauncher.launch(intent)
                } catch (e: ActivityNotFoundException) {
                    Log.e(TAG, "ERROR: " + e.message)
                    Toast.makeText(this, getString(R.string.cant_open_settings), Toast.LENGTH_LONG).show()
                }
                // Returns so the install waits for the permission result instead of running now.
                return
            } else {
                Log.d(TAG, "installing permission allowed, just install")
                callInstallProcess()
            }
        }
    }

    private fun callInstallProcess() {
        Log.d(TAG, "callInstallProcess")
        if (apkToUpdate != null) {
            val myPackageName = applicationContext.packageName
            Log.d(TAG, "callInstallProcess, start installing " + myPackageName)
            // The authority must match a FileProvider declared for this package, and the file must
            // sit under one of its configured paths, or getUriForFile throws.
            val outputApkUri = FileProvider.getUriForFile(
                this,
                applicationContext.packageName + ".fileprovider",
                apkToUpdate!!
            )
            val intent = Intent(Intent.ACTION_VIEW).apply {
                setDataAndType(outputApkUri, "application/vnd.android.package-archive")
                // NEW_TASK plus the read grant lets the installer open the content URI for the
                // APK.
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // If the permission is missing here, the settings page is opened with plain
                // startActivity, so coming back from it does not start the install automatically.
                if (!packageManager.canRequestPackageInstalls()) {
                    val settingsIntent = Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES)
                    settingsIntent.data = Uri.parse("package:" + myPackageName)
                    startActivity(settingsIntent)
                } else startActivity(intent)
            }
            else startActivity(intent)
        }
    }
}
