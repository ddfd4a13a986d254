/*
 * Mutable dial layout: dial type, pointer flag, photo and video display modes, a fixed photo
 * index, an element colour, and an array of ElementBean entries. toString turns the three mode
 * codes into names and prints the element array through Arrays.toString, which gives null for an
 * unset array.
 */
package watch.data;

import app.worker.CommandSender;

import java.util.Arrays;

public final class JieliWatchFaceLayoutInfo {

    /**
     * 表盘类型
     */
    public int watchFaceType;

    /**
     * 是否显示指针
     */
    public boolean showPointer;

    /**
     * 图片显示模式
     */
    public int photoDisplayMode;

    public int videoDisplayMode;

    public byte fixedPhotoIndex;

    public int elementColor;

    public ElementBean[] elementArray;

    public JieliWatchFaceLayoutInfo() {
    }

    @Override
    public String toString() {
        return "CRPJieliWatchFaceLayoutInfo{" +
                "watchFaceType=" +
                CommandSender.watchFaceTypeName(this.watchFaceType) +
                ", showPointer=" +
                this.showPointer +
                ", photoDisplayMode=" +
                CommandSender.displayModeName(this.photoDisplayMode) +
                ", videoDisplayMode=" +
                switch (this.videoDisplayMode) {
                    // videoDisplayMode 1 and 2 become ONCE and LOOP; any other value, including
                    // the unset 0, prints as the text null.
                    case 1 -> "ONCE";
                    case 2 -> "LOOP";
                    default -> "null";
                } +
                ", fixedPhotoIndex=" + this.fixedPhotoIndex +
                ", elementColor=" + this.elementColor +
                ", elementArray=" + Arrays.toString(this.elementArray) +
                '}';
    }
}
