// Stands in for ReLinker's ApkLibraryInstaller (com.getkeepsafe.relinker, AAR only); only built
// here, under its merged kind.
package D2;

public final class g_2 {
    public final int kind;

    public g_2(int kind) {
        this.kind = kind;
    }
}
