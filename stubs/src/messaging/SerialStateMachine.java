// Alias of Flutter's BinaryMessenger under the decompiled name SmartwatchApplication uses (q4.f is its other name).
package messaging;

public interface SerialStateMachine extends q4.f {
}
