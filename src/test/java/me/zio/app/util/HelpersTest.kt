/*
 * Checks the util helpers under a runner that leaves Build.VERSION_CODES uninstrumented. The first
 * test covers the app version, device info and UUID; the second covers
 * FileUtil.writeResponseBodyToDisk and its progress reports.
 */
package me.zio.app.util

import android.os.Build
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.junit.runners.model.FrameworkMethod
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.internal.bytecode.InstrumentationConfiguration
import java.io.File
import java.util.UUID

@RunWith(HelpersTest.Runner::class)
class HelpersTest {
    /**
     * Robolectric adds a field of its own to the classes it instruments; on Android,
     * Build.VERSION_CODES holds the API levels alone, as getDeviceInfo expects.
     */
    class Runner(testClass: Class<*>) : RobolectricTestRunner(testClass) {
        /**
         * Builds on Robolectric's default class-loader configuration and excludes only
         * Build.VERSION_CODES from instrumentation.
         */
        override fun createClassLoaderConfig(method: FrameworkMethod): InstrumentationConfiguration =
            InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquireClass("android.os.Build\$VERSION_CODES").build()
    }

    @Test
    fun versionDeviceInfoAndUuidAnswer() {
        // Version code 1 and name "1.0" as the test build declares them.
        assertEquals(AppVersion(1, "1.0"), getAppVersion(RuntimeEnvironment.getApplication()))
        val device = getDeviceInfo()
        assertEquals(Build.MODEL, device.modelName)
        assertEquals(Build.VERSION.SDK_INT.toString(), device.osSdkInt)
        // The name of the Build.VERSION_CODES constant for API 35, the level this test runs at.
        assertEquals("VANILLA_ICE_CREAM", device.osVersionName)
        // UUID.fromString throws if getUUID returns something it cannot parse.
        assertNotEquals(getUUID(), UUID.fromString(getUUID()).toString())
    }

    @Test
    fun writeResponseBodyToDiskWritesAllBytesAndIsDoneOnLastChunk() {
        // 20,000 bytes, enough for more than one progress report.
        val bytes = ByteArray(20_000) { it.toByte() }
        val file = File.createTempFile("zio", ".apk")
        val reports = mutableListOf<Triple<Long, Long, Boolean>>()
        val listener = object : ProgressListener {
            override fun onProgress(bytesRead: Long, contentLength: Long, done: Boolean) {
                reports += Triple(bytesRead, contentLength, done)
            }
        }

        FileUtil.writeResponseBodyToDisk(bytes.toResponseBody(), file, listener)
        assertArrayEquals(bytes, file.readBytes())
        // The last report carries the full length twice and done set to true.
        assertEquals(Triple(20_000L, 20_000L, true), reports.last())
        // An empty list of earlier reports would give an empty list rather than [false], so at
        // least one report before the last is required, and none of them may be done.
        assertEquals(listOf(false), reports.dropLast(1).map { it.third }.distinct())
    }
}
