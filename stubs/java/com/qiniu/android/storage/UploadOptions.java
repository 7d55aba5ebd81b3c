/*
 * Stand-in for the Qiniu upload SDK: per-upload options (the code passes none).
 */
package com.qiniu.android.storage;

public final class UploadOptions {
    private UploadOptions() {
    }
}
