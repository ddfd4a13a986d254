// Stands in for Flutter's BasicMessageChannel.Reply (decompiled name): receives the Dart side's answer to a message.
package q4;

public interface c_2 {
    void reply(Object reply);
}
