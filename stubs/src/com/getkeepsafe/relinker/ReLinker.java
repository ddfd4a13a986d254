// Stands in for ReLinker's ReLinker.Logger (com.getkeepsafe.relinker, AAR only); a type here.
package com.getkeepsafe.relinker;

public final class ReLinker {
    private ReLinker() {
    }

    public interface Logger {
    }
}
