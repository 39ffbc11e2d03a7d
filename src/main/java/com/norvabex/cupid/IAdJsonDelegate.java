package com.norvabex.cupid;

/**
 * Receives an ad as JSON from cupid.
 */
public interface IAdJsonDelegate {
}
