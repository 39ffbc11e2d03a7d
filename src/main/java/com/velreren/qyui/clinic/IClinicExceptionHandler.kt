/*
 * Takes an exception report from Clinic, tagged with the module it came from.
 */
package com.velreren.qyui.clinic

interface IClinicExceptionHandler {
    fun handle(module: String, exception: Exception)
}
