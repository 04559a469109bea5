package com.belvazo.msdk.api;

/**
 * 媒体refer接口，由SQApplication.setMediaReporter注册
 */
public interface SQMediaReportInterface {

	/** 追加到refer后面的值，没有则返回"" */
	String mediaRefer();
}
