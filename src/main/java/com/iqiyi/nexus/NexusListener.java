package com.iqiyi.nexus;

/** Told when a connection is lost through an error. */
public interface NexusListener {

    void connectionClosedOnError(Throwable e);

    void reconnectionSuccessful();
}
