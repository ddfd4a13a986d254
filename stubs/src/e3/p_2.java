// Stands in for ReLinker's Logger (com.getkeepsafe.relinker, AAR only); a type here.
package e3;

public interface p_2 {
}
