/*
 * Message record of text, a type code and an app version code, with kind fixed by the constructor
 * that built it. The three-argument constructor sets kind 0 and gives a labelled toString. The
 * nine-argument one keeps type, message and versionCode and sets kind 1, so toString falls back to
 * Object's class-name-and-hash text.
 */
package watch.data;

import java.nio.ByteBuffer;

import text.TextFormatter;

/**
 * 消息数据
 */
public final class MessageInfo {

    /**
     * 消息内容
     */
    public final String message;

    /**
     * 消息类型
     */
    public final int type;

    /**
     * app版本号
     */
    public final int versionCode;

    /**
     * 0：消息数据；1：由另一构造方法创建，toString使用默认实现
     */
    public final int kind;

    public MessageInfo(int type, int versionCode, String message) {
        this.kind = 0;
        this.message = message;
        this.type = type;
        this.versionCode = versionCode;
    }

    public MessageInfo(int type, String message, double firstValue, double secondValue, double thirdValue, double fourthValue, int versionCode, int extra, ByteBuffer buffer) {
        this.kind = 1;
        this.type = type;
        this.message = message;
        this.versionCode = versionCode;
    }

    @Override
    public String toString() {
        switch (this.kind) {
            case 0 -> {
                // The tail ", isHs=false, isSmallScreen=false}" is constant text, so those two
                // flags always print false.
                return TextFormatter.finishWithText(new StringBuilder()
                                .append("CRPMessageInfo{message='")
                                .append(this.message)
                                .append("', type=")
                                .append(this.type)
                                .append(", versionCode="),
                        this.versionCode, ", isHs=false, isSmallScreen=false}");
            }

            default -> {
                return super.toString();
            }
        }
    }
}
