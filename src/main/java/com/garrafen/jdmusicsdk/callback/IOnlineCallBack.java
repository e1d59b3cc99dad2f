/*
 * Receives untyped online resource lists with paging flags, or a failure code and message.
 */
package com.garrafen.jdmusicsdk.callback;

import java.util.List;

public interface IOnlineCallBack {
    void setMusicResource(List<?> targets, boolean isLast, boolean hasMore);
    void onOperationFail(int retCode, String retMsg);
}
