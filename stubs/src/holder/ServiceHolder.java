// Stands in for the watch vendor SDK's binder that hands a bound watch-face service to the serial
// transport (not obtainable): it only holds that service.
package holder;

public final class ServiceHolder {
    public final Object service;

    public ServiceHolder(Object service) {
        this.service = service;
    }
}
