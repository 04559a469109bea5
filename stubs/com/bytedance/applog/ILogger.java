// Stand-in for ByteDance's ad-report SDK (not served by any registry here): the logger interface.
package com.bytedance.applog;

public interface ILogger {

	void log(String msg, Throwable e);
}
