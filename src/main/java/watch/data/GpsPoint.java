package watch.data;

/**
 * One point of a workout track in degrees; 200, 200 marks a point the watch had no fix for.
 */
public final class GpsPoint {
    public final double latitude;
    public final double longitude;

    public GpsPoint(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public String toString() {
        return this.latitude + "," + this.longitude;
    }
}
