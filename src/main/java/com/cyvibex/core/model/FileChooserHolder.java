/*
 * Keeps one shared ValueCallback for file chooser results in an eagerly created singleton, reached
 * through getInstance and its public field.
 */
package com.cyvibex.core.model;

import android.net.Uri;
import android.webkit.ValueCallback;

public class FileChooserHolder {
    private static final FileChooserHolder INSTANCE = new FileChooserHolder();

    public ValueCallback<Uri[]> filePathCallback;

    private FileChooserHolder() {}

    public static FileChooserHolder getInstance() {
        return INSTANCE;
    }
}
