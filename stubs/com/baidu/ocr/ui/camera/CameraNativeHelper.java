// Stand-in for the Baidu OCR SDK's native camera quality check: there is no native part here, so it keeps
// nothing; only a missing licence is reported (error 11, as the SDK's codes go).
package com.baidu.ocr.ui.camera;

import android.content.Context;

public class CameraNativeHelper {
    public interface CameraNativeInitCallbacks {
        void onError(int errorCode, Throwable e);
    }

    public static void init(Context context, String license, CameraNativeInitCallbacks callbacks) {
        if (license == null || license.isEmpty()) {
            callbacks.onError(11, new IllegalStateException("no licence for the local quality check"));
        }
    }

    public static void release() {
        // Nothing was loaded by init, so there is nothing to free.
    }
}
