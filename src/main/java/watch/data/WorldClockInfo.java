/*
 * Mutable world-clock entry: id byte, time zone, longitude, latitude, time-zone difference and
 * city name.
 */
package watch.data;

import text.TextFormatter;

/**
 * 世界时钟数据
 */
public final class WorldClockInfo {

    /**
     * 世界时钟ID
     */
    public byte clockId;

    /**
     * 时区
     */
    public int timeZone;

    /**
     * 经度
     */
    public double longitude;

    /**
     * 纬度
     */
    public double latitude;

    /**
     * 时区差
     */
    public int jetLag;

    /**
     * 城市
     */
    public String city;

    public WorldClockInfo() {
    }

    @Override
    public String toString() {
        // city comes last and is passed with the closing "'}" to TextFormatter.finishWithString,
        // which is why the key ends in an opening quote. The doubles print through
        // Double.toString, so 0 shows as 0.0.
        return TextFormatter.finishWithString(new StringBuilder("CRPWorldClockInfo{id=")
                        .append(this.clockId)
                        .append(", timeZone=")
                        .append(this.timeZone)
                        .append(", longitude=")
                        .append(this.longitude)
                        .append(", latitude=")
                        .append(this.latitude)
                        .append(", jetLag=")
                        .append(this.jetLag)
                        .append(", city='"),
                this.city, "'}");
    }

}
