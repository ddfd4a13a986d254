// Stands in for flutter_secure_storage's SecurePreferencesCallback (a Flutter plugin, AAR only):
// b = onSuccess(result), c = onError(exception).
package T3;

public interface i_2 {
    void b(Object result);

    void c(Exception e);
}
