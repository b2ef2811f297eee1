// Stand-in for the OSN IM SDK's OSNGeneralCallbackT (the SDK is served by no registry): the answer to a request that gives a value.
package com.ospn.osnsdk.callback;

public interface OSNGeneralCallbackT<T> {
    void onSuccess(T t);

    void onFailure(String s);
}
