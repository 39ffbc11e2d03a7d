package com.norvabex.cupid.model;

/**
 * The object for initializing a cupid page.
 */
public class CupidPageParam {
}
