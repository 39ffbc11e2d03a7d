package com.norvabex.cupid.model;

/**
 * The object for initializing a cupid episode.
 */
public class CupidEpisodeParam {
}
