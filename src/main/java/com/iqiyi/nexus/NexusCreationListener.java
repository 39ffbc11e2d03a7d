package com.iqiyi.nexus;

/** Told of a connection's first successful start. */
public interface NexusCreationListener {

    void connectionCreated(SuperNexus nexus);
}
