// Stand-in for the OSN IM SDK's OsnLitappInfo (the SDK is served by no registry): a light app a user logs in to.
package com.ospn.osnsdk.data.serviceInfo;

public class OsnLitappInfo {
    public String target;
}
