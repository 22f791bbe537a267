// Replacement for Luban's top.zibin.luban.OnCompressListener: Luban is not served at the signatures
// the app calls (the one served package of top.zibin.luban, io.github.lucksiege:compress, passes an
// index with each result).
package top.zibin.luban;

import java.io.File;

public interface OnCompressListener {
    void onStart();

    void onSuccess(File file);

    void onError(Throwable e);
}
