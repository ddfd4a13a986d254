package photo;

import android.graphics.Bitmap;

import java.io.File;
import java.util.List;

/**
 * Two small records behind one class. kind 1: a photo watch face to upload (slot id, time
 * position x/y, the photo files and the thumbnail). kind 2: a pill reminder read from the watch
 * (slot index, pill type, name, dose, reminder times).
 */
public final class PhotoFacePacket {
    public final int kind;

    public int id;
    public int x;
    public int y;
    public List<File> photos;
    public Bitmap thumbnail;

    public int index;
    public int type;
    public String name;
    public int dose;
    public List times;

    public PhotoFacePacket(int kind) {
        this.kind = kind;
    }

    @Override
    public String toString() {
        if (kind == 2) {
            return "PillReminderInfo{index=" + index + ", type=" + type + ", name='" + name + "', dose=" + dose
                    + ", times=" + times + '}';
        }
        return "PhotoFacePacket{id=" + id + ", x=" + x + ", y=" + y + ", photos=" + photos + ", thumbnail="
                + thumbnail + '}';
    }
}
