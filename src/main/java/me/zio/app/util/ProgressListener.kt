/*
 * Progress callback fed by FileUtil with cumulative bytes, total and completion flag.
 */
package me.zio.app.util

interface ProgressListener {
    fun onProgress(bytesRead: Long, contentLength: Long, done: Boolean)
}
