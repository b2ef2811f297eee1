package com.callanex.dim_trtc;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class TrtcUtil {
    /**
     * The named argument. A missing or null one answers an error naming it, and throws so that the
     * call goes no further.
     */
    public static Object getParam(MethodCall call, MethodChannel.Result result, String param) {
        Object value = call.argument(param);
        if (value == null) {
            String message = "Missing parameter: " + param;
            result.error("missing_param", message, null);
            throw new IllegalArgumentException(message);
        }
        return value;
    }
}
