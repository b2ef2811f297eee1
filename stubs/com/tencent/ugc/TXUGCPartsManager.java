// Stand-in for the LiteAV SDK's TXUGCPartsManager: the parts a recording is made of.
package com.tencent.ugc;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TXUGCPartsManager {
    private final List<String> parts = new ArrayList<>();

    public List<String> getPartsPathList() {
        return new ArrayList<>(parts);
    }

    public void deleteAllParts() {
        for (String part : parts) {
            new File(part).delete();
        }
        parts.clear();
    }
}
