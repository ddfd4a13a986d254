// Alias of Flutter's BinaryMessenger.TaskQueue under the decompiled name the code uses.
package X0;

import io.flutter.plugin.common.BinaryMessenger;

public interface e_2 extends BinaryMessenger.TaskQueue {
}
