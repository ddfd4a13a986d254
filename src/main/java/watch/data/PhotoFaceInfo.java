package watch.data;

/**
 * The watch's photo watch face: picture size, the size and format flags it reported, and where
 * time, date, weekday and steps are drawn. thumbWidth and thumbHeight are the watch-face thumbnail's
 * (queryWatchFaceLayout), 0 while no layout was read.
 */
public final class PhotoFaceInfo {
    public int width;
    public int height;
    public int thumbWidth;
    public int thumbHeight;
    public byte sizeFlag;
    public byte formatFlag;
    public int timeX;
    public int timeY;
    public int timeWidth;
    public int timeHeight;
    public int dateX;
    public int dateY;
    public int weekX;
    public int weekY;
    public int stepX;
    public int stepY;

    public PhotoFaceInfo() {
    }

    @Override
    public String toString() {
        return "PhotoFaceInfo{width=" + this.width + ", height=" + this.height
                + ", thumbWidth=" + this.thumbWidth + ", thumbHeight=" + this.thumbHeight
                + ", sizeFlag=" + this.sizeFlag + ", formatFlag=" + this.formatFlag
                + ", time=" + this.timeX + "," + this.timeY + " " + this.timeWidth + "x" + this.timeHeight
                + ", date=" + this.dateX + "," + this.dateY + ", week=" + this.weekX + "," + this.weekY
                + ", step=" + this.stepX + "," + this.stepY + '}';
    }
}
