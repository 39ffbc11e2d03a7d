package com.qualafen.crashreporter.core.block;

public interface ISamplerStrategy {

    /** Whether this process samples (the switch is on and the random draw passed). */
    boolean isNeedSampler();

    /** Whether the switch is on. */
    boolean isSamplerOpen();
}
