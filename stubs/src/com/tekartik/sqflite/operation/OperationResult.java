// Stands in for sqflite's OperationResult (a Flutter plugin, AAR only).
package com.tekartik.sqflite.operation;

import java.io.Serializable;
import java.util.HashMap;

public interface OperationResult {
    void error(String code, HashMap<?, ?> details);

    void success(Serializable result);
}
