/*
 * Mutable record of one dial element's type byte and x/y position. toString writes everything up
 * to "y=" and passes the builder, y and the closing brace to CommandSender.finishWithValue.
 */
package watch.data;

import app.worker.CommandSender;

public final class ElementBean {

    /**
     * 元素类型
     */
    public byte elementType;

    /**
     * 表盘位x
     */
    public int positionX;

    /**
     * 表盘位y
     */
    public int positionY;

    public ElementBean() {
    }

    @Override
    public String toString() {
        return CommandSender.finishWithValue(new StringBuilder()
                        .append("ElementBean{type=")
                        .append(this.elementType)
                        .append(", x=")
                        .append(this.positionX)
                        .append(", y="),
                this.positionY, '}');
    }

}
