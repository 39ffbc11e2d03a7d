package com.norvabex.cupid;

/**
 * Receives an app ad object from cupid.
 */
public interface IAdObjectAppDelegate {
}
