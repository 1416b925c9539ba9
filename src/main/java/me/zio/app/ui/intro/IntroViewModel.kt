/*
 * Holds the intro screen's update state as LiveData: a flag set from outside, the result of a
 * server update check and the state of a download. checkServerUpdate reads the installed version
 * code, fetches the server's code on the IO dispatcher and posts true, false or null to
 * updateAvailable. The setters write values directly, so callers use them from the main thread,
 * while the check posts from a background thread.
 */
package me.zio.app.ui.intro

import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import me.zio.app.ZioApplication
import me.zio.app.network.ZioApi
import me.zio.app.util.getAppCurrentVersionCode

class IntroViewModel : ViewModel() {
    val TAG = "IntroViewModel"

    private val _gpUpdateAvailable = MutableLiveData<Boolean>()
    private val _updateAvailable = MutableLiveData<Boolean?>()
    /**
     * Starts at Ready so observers see a state before any download begins.
     */
    private val _downloadingUiState = MutableLiveData<DownloadingUiState>(DownloadingUiState.Ready)

    /**
     * Download states: Loading carries a percentage and Success carries the stored APK path.
     */
    sealed interface DownloadingUiState {
        object Ready : DownloadingUiState
        data class Loading(val progressPercent: Int) : DownloadingUiState
        data class Error(val errorMessage: String) : DownloadingUiState
        data class Success(val apkStoredPath: String) : DownloadingUiState
    }

    /**
     * Volatile, so a write from one thread is seen by reads on other threads.
     */
    @Volatile
    var apkInstallPath: String? = null

    val downloadingUiState: LiveData<DownloadingUiState> = _downloadingUiState
    val gpUpdateAvailable: LiveData<Boolean> get() = _gpUpdateAvailable
    val updateAvailable: LiveData<Boolean?> get() = _updateAvailable
    /**
     * Accepts null, which clears the flag, and the getter below then reports false.
     */
    fun setGpUpdateAvailable(value: Boolean?) {
        _gpUpdateAvailable.value = value
    }

    fun getGpUpdateAvailableValue(): Boolean {
        return _gpUpdateAvailable.value ?: false
    }

    /**
     * Uses setValue, so this must be called on the main thread.
     */
    fun setState(state: DownloadingUiState) {
        _downloadingUiState.value = state
    }

    fun checkServerUpdate() {
        Log.d(TAG, "checkUpdate; = " + updateAvailable.value.toString())
        viewModelScope.launch {
            try {
                val currentVersionCode =
                    getAppCurrentVersionCode(ZioApplication.instance)
                Log.d(TAG, "currentVersionCode = ${currentVersionCode}")
                // With no local version code nothing is posted, and updateAvailable keeps its
                // earlier value.
                if (currentVersionCode == null) return@launch
                // A failed request posts null, as the outer catch does for failures outside this block.
                val isUpdateAvailable = withContext(Dispatchers.IO) {
                    try {
                        val answer = ZioApi.retrofitService.checkUpdatesAvailable()
                        val serverVersionCode = answer.versionCode
                        Log.d(TAG, "checkUpdatesAvailableOnServer answer: ${answer}")
                        // A server code of 12 against an installed 11 gives true, and equal codes
                        // give false.
                        val isServerNewer = serverVersionCode > currentVersionCode
                        Log.d(TAG, "post isServerNewer = $isServerNewer")
                        // Uses postValue because this block runs on an IO thread.
                        _updateAvailable.postValue(isServerNewer)
                        isServerNewer
                    } catch (e: Exception) {
                        Log.e(TAG, "ERROR: ${e.message}")
                        _updateAvailable.postValue(null)
                    }
                }
                Log.d(TAG, "isUpdateAvailable = ${isUpdateAvailable}")
            } catch (e: Exception) {
                Log.e(TAG, "ERROR: ${e.message}")
                _updateAvailable.postValue(null)
            }
        }
    }
}
