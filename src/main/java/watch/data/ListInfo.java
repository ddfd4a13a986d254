/*
 * Holds several list-shaped results that share one shape, an int plus a list. kind is fixed by the
 * constructor and decides which labelled text toString produces and what value means: a history
 * day, a type, a count or a maximum. Each branch writes the label and value, then hands the
 * builder, the list and the closing brace to CommandSender.finishWithList.
 */
package watch.data;

import app.worker.CommandSender;

import java.util.ArrayList;

public final class ListInfo {

    /**
     * 数据种类，决定toString的输出格式
     */
    public final int kind;

    /**
     * 数值（含义随数据种类而定）
     */
    public int value;

    /**
     * 数据
     */
    public ArrayList list;

    @Override
    public String toString() {
        // Kinds 0 to 7 each have a branch, and any other kind, negative ones included, falls to
        // the watch-face list layout. For example, kind 6 with value 5 starts
        // "CRPSupportWorldClockInfo{maxCount=5, idList=" before the list.
        return switch (this.kind) {
            case 0 -> CommandSender.finishWithList(new StringBuilder()
                    .append("CRPBreathRateInfo{historyDay=")
                    .append(CommandSender.historyDayName(this.value))
                    .append(", breathRateList="), this.list, '}');
            // Calories (kind 1), distance (kind 2) and steps (kind 4) write timeInterval=30 as
            // fixed text whatever the data. They show value through shortHistoryDayName, whereas
            // breath rate uses historyDayName.
            case 1 -> CommandSender.finishWithList(new StringBuilder()
                    .append("CRPCaloriesCategoryInfo{historyDay=")
                    .append(CommandSender.shortHistoryDayName(this.value))
                    .append(", timeInterval=30, caloriesList="), this.list, '}');
            case 2 -> CommandSender.finishWithList(new StringBuilder()
                    .append("CRPDistanceCategoryInfo{historyDay=")
                    .append(CommandSender.shortHistoryDayName(this.value))
                    .append(", timeInterval=30, distanceList="), this.list, '}');
            case 3 -> CommandSender.finishWithList(new StringBuilder()
                    .append("CRPLordanixSupportWatchFaceInfo{type=")
                    .append(this.value)
                    .append(", list="), this.list, '}');
            case 4 -> CommandSender.finishWithList(new StringBuilder()
                    .append("CRPStepsCategoryInfo{historyDay=")
                    .append(CommandSender.shortHistoryDayName(this.value))
                    .append(", timeInterval=30, stepsList="), this.list, '}');
            case 5 -> CommandSender.finishWithList(new StringBuilder()
                    .append("CRPSupportWatchFaceInfo{displayWatchFace=")
                    .append(this.value)
                    .append(", supportWatchFaceList="), this.list, '}');
            case 6 -> CommandSender.finishWithList(new StringBuilder()
                    .append("CRPSupportWorldClockInfo{maxCount=")
                    .append(this.value)
                    .append(", idList="), this.list, '}');
            // Kind 7 maps value 1 and 2 to TODAY and YESTERDAY, and anything else to the text
            // null.
            case 7 -> CommandSender.finishWithList(new StringBuilder()
                    .append("CRPTimingStressInfo{date=")
                    .append(switch (this.value) {
                        case 1 -> "TODAY";
                        case 2 -> "YESTERDAY";
                        default -> "null";
                    })
                    .append(", list="), this.list, '}');
            default -> CommandSender.finishWithList(new StringBuilder()
                    .append("CRPWatchFaceListInfo{count=")
                    .append(this.value)
                    .append(", list="), this.list, '}');
        };
    }

    public ListInfo(int kind) {
        this.kind = kind;
    }
}
