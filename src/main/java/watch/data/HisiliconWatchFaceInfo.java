/*
 * Mutable description of a single multi-function dial: template id, single and multiple float
 * settings, text type, and the saved dial list, all assigned after construction.
 */
package watch.data;

import app.worker.CommandSender;

import java.util.ArrayList;

/**
 * 多功能单表盘能力数据
 */
public final class HisiliconWatchFaceInfo {

    /**
     * 已保存的表盘列表
     */
    public ArrayList savedWatchFaceList;

    /**
     * 模板id
     */
    public int templateId;

    /**
     * 单浮动
     */
    public int singleFloat;

    /**
     * 多浮动
     */
    public int multipleFloats;

    /**
     * 文字类型
     */
    public int textType;

    public HisiliconWatchFaceInfo() {
    }

    @Override
    public String toString() {
        // The saved list is written last. It is passed, not appended, to
        // CommandSender.finishWithList along with the closing brace.
        return CommandSender.finishWithList(new StringBuilder()
                        .append("CRPHisiliconWatchFaceInfo{templateID=")
                        .append(this.templateId)
                        .append(", singleFloat=")
                        .append(this.singleFloat)
                        .append(", multipleFloats=")
                        .append(this.multipleFloats)
                        .append(", textType=")
                        .append(this.textType)
                        .append(", savedWatchFaceList=")
                , this.savedWatchFaceList, '}');
    }

}
