/*
 * Shared string keys, file and package names, delay values, notification channel settings and a
 * permission request code used across the app.
 */
package me.zio.app.util

const val PREF_UUID = "uuid"
const val PREF_PUSH_UNREAD = "pref_push_unread"

const val APK_NAME = "zio.apk"


const val ZIO_APPLICATION_ID = "me.zio.app"

const val START_MAIN_ACTIVITY_DELAY_LONG: Long = 2000
const val START_MAIN_ACTIVITY_DELAY_SHORT: Long = 500

const val CHANNEL_ID = "me.zio.app.channelid"
const val CHANNEL_NAME = "Zio Channel"
const val DEFAULT_NOTIF_ID = 0

/**
 * 권한 요청 Request Code
 */
const val REQUEST_PERMISSION_CODE = 999
