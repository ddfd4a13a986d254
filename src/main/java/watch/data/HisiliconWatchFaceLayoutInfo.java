/*
 * Mutable layout of one dial: its type, x/y position, the content codes shown above and below the
 * time, and the text colour.
 */
package watch.data;

import app.worker.CommandSender;

public final class HisiliconWatchFaceLayoutInfo {

    /**
     * 表盘类型
     */
    public int watchFaceType;

    /**
     * x
     */
    public int positionX;

    /**
     * y
     */
    public int positionY;

    /**
     * 表盘时间上方内容
     */
    public int timeTopContent;

    /**
     * 表盘时间下方内容
     */
    public int timeBottomContent;

    /**
     * 表盘文字颜色
     */
    public int textColor;

    public HisiliconWatchFaceLayoutInfo() {
    }

    @Override
    public String toString() {
        // watchFaceType is shown by name through CommandSender.watchFaceTypeName, while the other
        // fields print as raw ints. textColor comes last and goes with the closing brace to
        // CommandSender.finishWithValue.
        return CommandSender.finishWithValue(new StringBuilder()
                        .append("CRPHisiliconWatchFaceLayoutInfo{watchFaceType=")
                        .append(CommandSender.watchFaceTypeName(this.watchFaceType))
                        .append(", x=")
                        .append(this.positionX)
                        .append(", y=")
                        .append(this.positionY)
                        .append(", timeTopContent=")
                        .append(this.timeTopContent)
                        .append(", timeBottomContent=")
                        .append(this.timeBottomContent)
                        .append(", textColor="),
                this.textColor, '}');
    }

}
