// Stands in for ReLinker's ApkLibraryInstaller (com.getkeepsafe.relinker, AAR only); only built
// here, under its merged kind.
package com.getkeepsafe.relinker;

public final class ApkLibraryInstaller {
    public final int kind;

    public ApkLibraryInstaller(int kind) {
        this.kind = kind;
    }
}
