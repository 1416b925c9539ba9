@file:JvmName("ZioFirebaseMessagingServiceKt")

package me.zio.app.firebase

/**
 * Public, separate from the internal TAG in me.zio.app.
 */
const val TAG = "ZioFirebase"
