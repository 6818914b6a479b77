// Stands in for appcompat-v7's NotificationCompat, which support library 28 no longer has: the
// builder and inbox style of support-v4's NotificationCompat under their old v7 names.
package android.support.v7.app;

import android.content.Context;

public class NotificationCompat extends android.support.v4.app.NotificationCompat {

    public static class Builder extends android.support.v4.app.NotificationCompat.Builder {
        public Builder(Context context) {
            super(context);
        }
    }

    public static class InboxStyle extends android.support.v4.app.NotificationCompat.InboxStyle {
    }
}
