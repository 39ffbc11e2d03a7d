/*
 * Only logs the schema test-mode flag given to setTestMode; nothing is stored and no other state
 * changes.
 */
package org.velreren.android.pingback.internal.schema;

import org.velreren.android.pingback.internal.logger.PingbackLog;

/**
 * The pingback schema's mode (PingbackManager.setSchemaTestMode).
 */
public final class SchemaManager {
    private SchemaManager() {
    }

    public static void setTestMode(boolean testMode) {
        PingbackLog.i("PingbackManager.Schema", "test mode ", testMode);
    }
}
