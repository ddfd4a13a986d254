// Stands in for ReLinker's SystemLibraryLoader (com.getkeepsafe.relinker, AAR only); only built
// here, under its merged kind.
package com.getkeepsafe.relinker;

public final class SystemLibraryLoader {
    public final int kind;

    public SystemLibraryLoader(int kind) {
        this.kind = kind;
    }
}
