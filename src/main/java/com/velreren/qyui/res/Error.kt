package com.velreren.qyui.res

/** Carries the reason a disk read failed back to its caller. */
class Error {
    var message: String? = null
}
