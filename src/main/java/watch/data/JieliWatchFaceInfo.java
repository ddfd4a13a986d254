/*
 * Mutable pair of an API version byte and a feature byte for a dial. toString writes apiVersion
 * and passes feature with the closing brace to CommandSender.finishWithValue.
 */
package watch.data;

import app.worker.CommandSender;

public final class JieliWatchFaceInfo {

    /**
     * apiVersion
     */
    public byte apiVersion;

    /**
     * feature
     */
    public byte feature;

    public JieliWatchFaceInfo() {
    }

    @Override
    public String toString() {
        return CommandSender.finishWithValue(new StringBuilder()
                        .append("CRPJieliWatchFaceInfo{apiVersion=")
                        .append(this.apiVersion)
                        .append(", feature="),
                this.feature, '}');
    }
}
