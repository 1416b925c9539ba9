@file:JvmName("ZioApplicationKt")

package me.zio.app

/**
 * Internal, so it stays inside this module; the firebase package declares its own TAG.
 */
internal const val TAG = "ZioApplication"
