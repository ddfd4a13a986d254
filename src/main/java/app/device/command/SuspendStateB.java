package app.device.command;

import java.util.ArrayList;

import G4.c_2;

public final class SuspendStateB extends c_2 {
    public ArrayList items;
    public int index;
    public Object value;
    public int flags;
    public final HealthConnectPlugin owner;

    public SuspendStateB(HealthConnectPlugin plugin, c_2 completion) {
        super(completion);
        this.owner = plugin;
    }

    @Override
    public final Object l(Object result) {
        this.value = result;
        // Tandai continuation sebagai dilanjutkan, lalu masuk kembali ke fungsi suspend.
        this.flags |= Integer.MIN_VALUE;
        return HealthConnectPlugin.insertRecords(this.owner, null, this);
    }
}
