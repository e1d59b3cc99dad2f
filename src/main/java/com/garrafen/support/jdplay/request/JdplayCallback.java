package com.garrafen.support.jdplay.request;

import com.garrafen.support.jdplay.api.data.JdplayEvent;

/**
 * Gets the reply parsed as a JdplayEvent.
 */
public interface JdplayCallback extends AbsBaseJdPlayRequest.ICallBack<JdplayEvent> {
}
