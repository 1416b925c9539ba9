/*
 * Copies an OkHttp response body to a file in 8 KB chunks and reports cumulative progress after
 * each write.
 */
package me.zio.app.util

import okhttp3.ResponseBody
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream

object FileUtil {

    /**
     * OKHTTP - ResponseBody 를 파일에 저장
     * @param body
     * @param outputFile : File Class 가 들어 옴
     */
    @Throws(IOException::class)
    fun writeResponseBodyToDisk(
        body: ResponseBody,
        outputFile: File,
        listener: ProgressListener?
    ): Boolean {
        var inputStream: InputStream? = null
        var outputStream: OutputStream? = null

        try {
            val bufferSize = 1024 * 8
            val buffer = ByteArray(bufferSize)

            // contentLength is -1 when the size is unknown, and then done is never reported as
            // true.
            val fileSize = body.contentLength()
            inputStream = body.byteStream()
            outputStream = FileOutputStream(outputFile)
            var fileSizeDownloaded = 0L
            while (true) {
                val read = inputStream.read(buffer)
                if (read == -1) break
                outputStream.write(buffer, 0, read)
                fileSizeDownloaded += read
                // For a 20,000-byte body read in full 8192-byte chunks, the callbacks report 8192,
                // 16384 and then 20000 with done true.
                listener?.onProgress(fileSizeDownloaded, fileSize, fileSizeDownloaded == fileSize)
            }
            outputStream.flush()
            // Read or write failures propagate as IOException after both streams are closed, so a
            // normal return is always true.
            return true
        } finally {
            // 닫기 실패는 무시
            try {
                inputStream?.close()
            } catch (_: IOException) {
            }
            try {
                outputStream?.close()
            } catch (_: IOException) {
            }
        }
    }
}
