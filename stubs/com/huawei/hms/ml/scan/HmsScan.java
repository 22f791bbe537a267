// Stand-in for the HMS scan kit's com.huawei.hms.ml.scan.HmsScan (not served here): one decoded code.
package com.huawei.hms.ml.scan;

public class HmsScan {
    private final String originalValue;

    public HmsScan(String originalValue) {
        this.originalValue = originalValue;
    }

    public String getOriginalValue() {
        return originalValue;
    }
}
