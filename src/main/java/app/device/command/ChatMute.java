/*
 * Holds a mutable, shared static TransferHelper reference and a fixed three-entry set of type
 * strings.
 */
package app.device.command;

import java.util.Set;

import kotlin.collections.SetsKt;
import app.transfer.TransferHelper;

public abstract class ChatMute {
    public static TransferHelper pushChannel;
    public static final Set mutedTypes = SetsKt.setOf(new String[]{"chat", "pesan_siaran", "siaran"});
}
