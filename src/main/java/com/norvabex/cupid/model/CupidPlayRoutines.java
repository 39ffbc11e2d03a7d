package com.norvabex.cupid.model;

/**
 * The play routines handed to cupid.
 */
public class CupidPlayRoutines {
}
