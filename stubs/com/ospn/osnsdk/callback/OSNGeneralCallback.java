// Stand-in for the OSN IM SDK's OSNGeneralCallback (the SDK is served by no registry): the answer to a request.
package com.ospn.osnsdk.callback;

public interface OSNGeneralCallback {
    void onSuccess(String s);

    void onFailure(String s);
}
