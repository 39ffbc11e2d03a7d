package com.norvabex.cupid;

/**
 * Receives an ad object from cupid.
 */
public interface IAdObjectDelegate {
}
