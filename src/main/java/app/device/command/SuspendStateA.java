package app.device.command;

import G4.c_2;

public final class SuspendStateA extends c_2 {
    public HealthConnectPlugin cache;
    public String key;
    public HealthConnectPlugin holder;
    public Object value;
    public int flags;
    public final HealthConnectPlugin owner;

    public SuspendStateA(HealthConnectPlugin plugin, c_2 completion) {
        super(completion);
        this.owner = plugin;
    }

    @Override
    public final Object l(Object result) {
        this.value = result;
        // Tandai continuation sebagai dilanjutkan, lalu masuk kembali ke fungsi suspend.
        this.flags |= Integer.MIN_VALUE;
        return HealthConnectPlugin.getStatus(this.owner, this);
    }
}
