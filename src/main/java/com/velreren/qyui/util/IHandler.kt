package com.velreren.qyui.util

/** Runs posted work on its own thread. */
interface IHandler {
    fun post(runnable: Runnable)
}
