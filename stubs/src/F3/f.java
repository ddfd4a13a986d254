// Stands in for ReLinker's SystemLibraryLoader (com.getkeepsafe.relinker, AAR only); only built
// here, under its merged kind.
package F3;

public final class f {
    public final int kind;

    public f(int kind) {
        this.kind = kind;
    }
}
