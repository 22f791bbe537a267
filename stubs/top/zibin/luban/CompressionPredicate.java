// Replacement for Luban's top.zibin.luban.CompressionPredicate (see OnCompressListener): false keeps
// the file as it is.
package top.zibin.luban;

public interface CompressionPredicate {
    boolean apply(String path);
}
