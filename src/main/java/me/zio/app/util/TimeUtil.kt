package me.zio.app.util

/**
 * 현재 시간(ms) 구하기
 */
fun getCurrentTimeMillis(): Long {
    // Wall-clock epoch milliseconds; may jump if the device clock changes.
    return System.currentTimeMillis()
}
