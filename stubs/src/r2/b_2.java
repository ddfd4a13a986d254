// Stands in for sqflite's OperationResult (a Flutter plugin, AAR only): f = error(code, details),
// w = success(result).
package r2;

import java.io.Serializable;
import java.util.HashMap;

public interface b_2 {
    void f(String code, HashMap<?, ?> details);

    void w(Serializable result);
}
