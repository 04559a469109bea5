/*
 * Supplies a fixed refer string whenever SQMediaReportInterface.mediaRefer is called.
 */
package com.sq.plugin_demo;

import com.belvazo.msdk.api.SQMediaReportInterface;

public class JrttReporter implements SQMediaReportInterface {

    // 返回广告的refer值
    @Override
    public String mediaRefer() {
        return "1234_5678";
    }
}
