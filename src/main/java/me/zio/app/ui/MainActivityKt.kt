package me.zio.app.ui

const val TAG = "MainActivity"
