/*
 * Central point for reporting problems. Each handle overload logs through UILog.e and then passes
 * the report to a handler taken from clinicHandlerFactory. The default factory's handlers do
 * nothing, so only the log shows until the var is replaced. A value typed as Exception goes to the
 * exception overload; anything else goes to the Any one.
 */
package com.velreren.qyui.clinic

import com.velreren.qyui.utils.UILog

object Clinic {

    var clinicHandlerFactory: IClinicHandlerFactory = object : IClinicHandlerFactory {
        override fun getClinicExceptionHandler(): IClinicExceptionHandler {
            return object : IClinicExceptionHandler {
                override fun handle(module: String, exception: Exception) {
                    //do nothing
                }
            }
        }

        override fun getClinicSuspiciousHandler(): IClinicSuspiciousHandler {
            return object : IClinicSuspiciousHandler {
                override fun handle(module: String, info: Any) {
                    //do nothing
                }
            }
        }

    }

    fun handle(module: String, info: Any) {
        UILog.e(module, info)
        // The handler is fetched from the factory on every call, so a replaced factory applies
        // from the next report onward.
        clinicHandlerFactory.getClinicSuspiciousHandler().handle(module, info)
    }

    fun handle(module: String, exception: Exception) {
        UILog.e(module, exception)
        clinicHandlerFactory.getClinicExceptionHandler().handle(module, exception)
    }


}
