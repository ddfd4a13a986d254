/*
 * Mutable dial entry of a current index, a type string and a dial id; toString quotes the type,
 * which shows as 'null' when unset.
 */
package watch.data;

public final class WatchFaceBean {


    /**
     * 表盘数据
     */
    public WatchFaceBean() {
    }

    /**
     * 当前索引
     */
    public int index;

    /**
     * 数据类型
     */
    public String type;

    /**
     * 表盘id
     */
    public int watchFaceId;

    @Override
    public String toString() {
        return "WatchFaceBean{" +
                "index=" + this.index +
                ", type='" + this.type + '\'' +
                ", watchFaceId=" + this.watchFaceId +
                '}';
    }
}
