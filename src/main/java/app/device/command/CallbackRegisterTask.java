package app.device.command;

import app.device.protocol.WatchCommandDispatcher;
import app.transfer.TransferHelper;
import packets.PacketUtils;

public final class CallbackRegisterTask implements CommandTask {
   private final WatchBridge connection;

   public CallbackRegisterTask(WatchBridge connection) {
      this.connection = connection;
   }

   // Registers a fresh instance as the callback for command 0x28, then issues that command
   @Override
   public void run() {
      WatchBridge bridge = this.connection;
      TransferHelper helper = bridge.transferHelper;
      CallbackRegisterTask callback = new CallbackRegisterTask(bridge);
      ((WatchCommandDispatcher) helper.dispatcher).cmd28Callback = callback;
      helper.writePacket(PacketUtils.build(40, null));
   }
}
