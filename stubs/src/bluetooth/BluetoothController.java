// Stands in for the watch SDK's Bluetooth controller, whose MCU frame handler is TaskRunner kind 4 (only the type is
// needed).
package bluetooth;

public final class BluetoothController {
}
