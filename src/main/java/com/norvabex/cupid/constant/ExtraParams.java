package com.norvabex.cupid.constant;

/**
 * Extra parameters of an ad data request made through a proxy server.
 */
public class ExtraParams {
}
