package org.velreren.video.iqid;

public final class R {
    private R() {
        // cannot be instantiated.
    }

    public static final class string {
        public static final int app_name = 2131755089;

        private string() {
            // cannot be instantiated.
        }
    }
}
