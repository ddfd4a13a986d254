/*
 * Mutable photo-dial capabilities: the photo list and how many photos fit, whether hands and a
 * second hand are supported, the hand centre point, and a hand id.
 */
package watch.data;

import app.worker.CommandSender;

import java.util.ArrayList;

/**
 * 照片表盘数据
 */
public final class PhotoWatchFaceInfo {

    /**
     * 图片列表
     */
    public ArrayList photoList;

    /**
     * 支持的图片数量
     */
    public int photoCount;

    /**
     * 是否支持指针
     */
    public boolean supportHand;

    /**
     * 是否支持秒针
     */
    public boolean supportSecondHand;

    /**
     * 中心点x坐标
     */
    public int handX;

    /**
     * 中心点y坐标
     */
    public int handY;

    /**
     * 时针id
     */
    public int watchHandId;

    public PhotoWatchFaceInfo() {
    }

    @Override
    public String toString() {
        // supportScale=false is fixed text with no backing field. photoList prints through its own
        // toString, or null while unset, and watchHandId goes with the closing brace to
        // CommandSender.finishWithValue.
        return CommandSender.finishWithValue(new StringBuilder()
                        .append("CRPPhotoWatchFaceInfo{photoCount=")
                        .append(this.photoCount)
                        .append(", supportHand=")
                        .append(this.supportHand)
                        .append(", supportSecondHand=")
                        .append(this.supportSecondHand)
                        .append(", supportScale=false, handX=")
                        .append(this.handX)
                        .append(", handYy=")
                        .append(this.handY)
                        .append(", photoList=")
                        .append(this.photoList)
                        .append(", watchHandID="),
                this.watchHandId, '}');
    }
}
