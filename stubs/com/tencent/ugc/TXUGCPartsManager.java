// Stand-in for the LiteAV SDK's TXUGCPartsManager: the parts a recording is made of. The licence
// stand-in refuses every recording, so there are never parts to delete.
package com.tencent.ugc;

public class TXUGCPartsManager {
    public void deleteAllParts() {
    }
}
