package app.device.command;

import app.device.protocol.WatchCommandDispatcher;
import app.transfer.TransferHelper;
import util.DebugLogger;

public final class CallbackRegisterTask implements CommandTask {
   public final WatchSession session;

   public CallbackRegisterTask(WatchSession session) {
      this.session = session;
   }

   // Registers a fresh instance as the callback for command 0x28, then issues that command
   @Override
   public void run() {
      TransferHelper helper = session.session;
      CallbackRegisterTask callback = new CallbackRegisterTask(session);
      ((WatchCommandDispatcher) helper.quaternary).quickViewListener = callback;
      helper.sendRaw(DebugLogger.buildPacket(40, null));
   }
}
