// Stands in for AndroidX NotificationCompat.BigTextStyle: the long text shown when the notification is expanded.
package notification;

public final class BigTextStyle {
    public CharSequence bigText;
}
