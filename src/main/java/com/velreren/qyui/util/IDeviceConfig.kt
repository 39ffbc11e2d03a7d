package com.velreren.qyui.util

/** The host's device description, kept by UIContext. */
interface IDeviceConfig
