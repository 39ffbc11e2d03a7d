/*
 * Exposes an existing entry activity under this package name without adding or changing any
 * behavior.
 */
package com.iqiyi.ivrcinema.cb.wxapi;

public class WXEntryActivity extends com.velreren.video.wxapi.WXEntryActivity {
}
