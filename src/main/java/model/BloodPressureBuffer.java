package model;

import java.util.ArrayList;

import app.device.command.ResultReporter;

/** The blood pressure history as the watch's packets arrive, and the live measurement. */
public final class BloodPressureBuffer {
    public ArrayList values;

    // A live measurement (0x69): systolic and diastolic, one byte each; answers startMeasureBloodPressure.
    public static void parseRealtime(byte[] data, ResultReporter listener) {
        if (listener != null && data != null && data.length >= 2) {
            listener.session.report("startMeasureBloodPressure", (data[0] & 0xff) + "/" + (data[1] & 0xff));
        }
    }
}
