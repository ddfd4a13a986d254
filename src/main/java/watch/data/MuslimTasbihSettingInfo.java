/*
 * Mutable reminder setting: an enabled flag, start and end times as hour and minute bytes, an
 * interval and a repeat mode, all assigned after construction.
 */
package watch.data;

import app.worker.CommandSender;

/**
 * muslimTasbih设置数据
 */
public final class MuslimTasbihSettingInfo {

    /**
     * 启用
     */
    public boolean enable;

    /**
     * 开始小时
     */
    public byte startHour;

    /**
     * 开始分钟
     */
    public byte startMinutes;

    /**
     * 结束小时
     */
    public byte endHour;

    /**
     * 结束分钟
     */
    public byte endMinutes;

    /**
     * 间隔
     */
    public byte interval;

    /**
     * 重复模式
     */
    public byte repeatMode;

    public MuslimTasbihSettingInfo() {
    }

    @Override
    public String toString() {
        // Byte fields widen to int when appended, so they print as signed decimals; a raw 0x80
        // would show as -128. repeatMode, the last field, is passed with the closing brace to
        // finishWithValue.
        return CommandSender.finishWithValue(new StringBuilder()
                .append("CRPMuslimTasbihSettingInfo{enable=")
                .append(this.enable)
                .append(", startHour=")
                .append(this.startHour)
                .append(", startMinutes=")
                .append(this.startMinutes)
                .append(", endHour=")
                .append(this.endHour)
                .append(", endMinutes=")
                .append(this.endMinutes)
                .append(", interval=")
                .append(this.interval)
                .append(", repeatMode="), this.repeatMode, '}');
    }


}
