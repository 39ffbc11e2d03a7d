package com.norvabex.cupid;

/**
 * Receives the data of an ad from cupid.
 */
public interface ICupidDataDelegate {
}
