package com.garrafen.support.jdplay.request;

/**
 * Gets the reply text as it came.
 */
public interface JdplayStringCallback extends AbsBaseJdPlayRequest.ICallBack<String> {
}
