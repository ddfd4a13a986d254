// Stands in for Flutter's TextInputChannel.TextEditState (decompiled name): only its type is named here.
package p4;

public final class m {
}
