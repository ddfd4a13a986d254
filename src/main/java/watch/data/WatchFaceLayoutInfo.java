/*
 * Mutable description of a dial layout and its images: time position with content above and below
 * it, text colour, background image MD5, background and thumbnail sizes, and a compression code.
 */
package watch.data;

import app.worker.CommandSender;

/**
 * 表盘布局信息
 */
public final class WatchFaceLayoutInfo {

    /**
     * 表盘时间显示位置
     */
    public int timePosition;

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

    /**
     * 背景图片md5
     */
    public String backgroundPictureMd5;

    /**
     * 背景图高度
     */
    public int height;

    /**
     * 背景图宽度
     */
    public int width;

    /**
     * 缩略图高度
     */
    public int thumHeight;

    /**
     * 缩略图宽度
     */
    public int thumWidth;

    /**
     * 压缩算法
     */
    public int compressionType;

    @Override
    public String toString() {
        // compressionType is shown by name through CommandSender.typeName, the helper the
        // background info also uses for its source type. The MD5 string is quoted, so an unset one
        // prints as 'null'.
        return "CRPWatchFaceLayoutInfo{" +
                "timePosition=" + this.timePosition +
                ", timeTopContent=" + this.timeTopContent +
                ", timeBottomContent=" + this.timeBottomContent +
                ", textColor=" + this.textColor +
                ", backgroundPictureMd5='" + this.backgroundPictureMd5 + '\'' +
                ", height=" + this.height +
                ", width=" + this.width +
                ", thumHeight=" + this.thumHeight +
                ", thumWidth=" + this.thumWidth +
                ", compressionType=" + CommandSender.typeName(this.compressionType) +
                '}';
    }
}
