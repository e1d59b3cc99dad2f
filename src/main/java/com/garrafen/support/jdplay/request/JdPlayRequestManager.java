/*
 * Singleton that publishes requests and matches replies to them. Its constructor registers it as a
 * JdPlay message listener. sendRequest arms each request's timeout, publishes it and adds it to
 * mAbsRequests on one background thread. onMessageArrived walks that list under the same lock,
 * handing the reply to every pending request and pruning finished or answered ones.
 */
package com.garrafen.support.jdplay.request;

import com.garrafen.support.jdplay.api.IJdPlayMessageListener;
import com.garrafen.support.jdplay.api.JdPlay;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class JdPlayRequestManager implements IJdPlayMessageListener {
    private final String TAG = "JDPlayRequestManager";

    private static JdPlayRequestManager instance;

    public static JdPlayRequestManager getInstance() {
        if (instance == null) {
            instance = new JdPlayRequestManager();
        }
        return instance;
    }

    private ExecutorService mThreadPool = null;
    public List<AbsBaseJdPlayRequest> mAbsRequests = new ArrayList<>();


    private JdPlayRequestManager() {
        // A single thread publishes requests one at a time, in submission order.
        mThreadPool = Executors.newSingleThreadExecutor();
        JdPlay.getInstance().addMessageListener(this);
    }

    public void sendRequest(final AbsBaseJdPlayRequest request) {
        mThreadPool.submit(new Runnable() {
            @Override
            public void run() {
                // The timeout is armed before publishing, so it counts from just before the send.
                request.onStartRequest();
                // The list stays locked from publishing until the request is pending under its id,
                // so a reply that arrives meanwhile waits in onMessageArrived and still finds it.
                synchronized (mAbsRequests) {
                    // A null args is sent as an empty string. For the id: a return value of
                    // 0x00070001 shifts down to 7, and the mask keeps the id within 0 to 65535
                    // even when the return value is negative.
                    int msgId = JdPlay.publishString(JdPlay.TARGET_DEFAULT, JdPlay.TOPIC_TYPE_DC, request.getType(), request.getAction(),
                            request.getArgs() == null ? "" : request.getArgs(), 0);

                    // 消息id在返回值的高16位
                    request.setMsgId((msgId >> 16) & 0xFFFF);


                    mAbsRequests.add(request);
                }
            }
        });
    }


    @Override
    public void onPublished(String topic, int action) {

    }

    @Override
    public void onPublishFailed(String topic, int action) {

    }

    @Override
    public void onMMPlayEvent(int event, int position) {
        
    }

    @Override
    public void onMessageArrived(int msgId, long timestamp, short flag, int type, int action, String response) {
        synchronized (mAbsRequests) {
            for (int i = 0; i < mAbsRequests.size(); i++) {
                AbsBaseJdPlayRequest request = mAbsRequests.get(i);
                // Requests already finished, for example by timeout, are dropped whenever any
                // message arrives; i-- keeps the index on the element that shifted into slot i.
                if (request.isFinished()) {
                    mAbsRequests.remove(i);
                    i--;
                } else if (request.processResponse(type, action, response, flag & 0xFFFF)) {
                    mAbsRequests.remove(i);
                    i--;
                }
            }
        }
    }


}
