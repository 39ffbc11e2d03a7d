package com.velreren.qyapm.agent.android.monitor;

/** One memory value of a process at a sampling time point (seconds since the monitor started). */
public class MemoryStats {
    public final String processName;
    public final String name;
    public final long value;
    public final long timePoint;

    public MemoryStats(String processName, String name, long value, long timePoint) {
        this.processName = processName;
        this.name = name;
        this.value = value;
        this.timePoint = timePoint;
    }
}
