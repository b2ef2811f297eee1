package com.callanex.dim_trtc;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class TrtcUtil {
    /**
     * The named argument. A missing or null one throws, naming it, so that the call goes no
     * further; the engine answers the call with error "error" and that message.
     */
    public static Object getParam(MethodCall call, MethodChannel.Result result, String param) {
        Object value = call.argument(param);
        if (value == null) {
            throw new IllegalArgumentException("Missing parameter: " + param);
        }
        return value;
    }
}
