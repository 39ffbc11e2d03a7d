/*
 * Takes Clinic's other kind of report: a module name and info of any type.
 */
package com.velreren.qyui.clinic

interface IClinicSuspiciousHandler {
    fun handle(module: String, info: Any)
}
