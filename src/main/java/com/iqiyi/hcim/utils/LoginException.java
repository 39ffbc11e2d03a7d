package com.iqiyi.hcim.utils;

/** A login refused before it reaches the server, e.g. for an empty account or token. */
public class LoginException extends RuntimeException {

    public LoginException(String message) {
        super(message);
    }
}
