package com.velreren.qyui.clinic

/** Hands Clinic the handlers that the reports go to. */
interface IClinicHandlerFactory {
    fun getClinicExceptionHandler(): IClinicExceptionHandler
    fun getClinicSuspiciousHandler(): IClinicSuspiciousHandler
}
