package app.device.command;

import java.util.Set;

import protocol.ProtocolUtils;
import app.transfer.TransferHelper;

public abstract class ChatMute {
    public static TransferHelper listener;
    public static final Set mutedTypes = ProtocolUtils.setOf(new String[]{"chat", "pesan_siaran", "siaran"});
}
