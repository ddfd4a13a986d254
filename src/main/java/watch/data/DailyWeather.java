package watch.data;

/**
 * One day of a weather forecast.
 */
public final class DailyWeather {
    public int weatherId;
    public int lowTemperature;
    public int highTemperature;

    public DailyWeather() {
    }
}
