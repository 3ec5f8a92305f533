/*
 * Serializes the recording and uploading of actions and events on one Looper through integer
 * message codes. Codes 2 and 3 store a record; 4 and 5 fetch up to 30 stored records and upload
 * them when the network is up; 6 and 7 drop finished batches from the in-flight sets; 8 and 9
 * delete batches the server accepted. Code 1 calls Recorder.poll every 30 seconds and schedules
 * itself again. Upload callbacks post these codes back instead of touching the sets or stores, so
 * the in-flight sets change only inside handleMessage.
 */
package com.qq.gdt.action.recorder;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.qq.gdt.action.ActionManager;
import com.qq.gdt.action.buffer.BufferRecord;
import com.qq.gdt.action.buffer.RecordStore;
import com.qq.gdt.action.buffer.RecordStoreFactory;
import com.qq.gdt.action.net.NetResponse;
import com.qq.gdt.action.net.callback.UploadCallback;
import com.qq.gdt.action.recorder.model.ActionItem;
import com.qq.gdt.action.recorder.model.EventItem;
import com.qq.gdt.action.report.ReportSender;
import com.qq.gdt.action.util.Logger;
import com.qq.gdt.action.util.NetworkUtil;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class RecorderHandler extends Handler {

    /**
     * Actions handed to an upload that has not finished; code 4 removes them from a new fetch so
     * an action is not sent again while its deletion is pending. Matching uses ActionItem's equals
     * and hashCode.
     */
    private Set<ActionItem> pendingActions = new HashSet<ActionItem>();

    /**
     * Same role for events, matched by EventItem's equals and hashCode.
     */
    private Set<EventItem> pendingEvents = new HashSet<EventItem>();

    /**
     * Starts the keep-alive chain at once; each handled code 1 schedules the next one.
     */
    RecorderHandler(Looper looper) {
        super(looper);

        // KeepAlive: 轮询延时
        sendEmptyMessageDelayed(1, 30000L);
    }

    /**
     * The factory is asked for the store on every call, always with the same name and record
     * class.
     */
    private RecordStore actionStore() {
        return RecordStoreFactory.create("action_records",
                ActionItem.class, false);
    }

    /**
     * Routes the batch back through code 6 so pendingActions is changed on the handler's thread; a
     * null or empty list posts nothing.
     */
    private void postActionsAcked(List<ActionItem> actions) {
        if (actions != null && actions.size() > 0) {
            Message msg = obtainMessage(6);
            msg.obj = actions;
            sendMessage(msg);
        }
    }

    private RecordStore eventStore() {
        return RecordStoreFactory.create("events",
                EventItem.class, false);
    }

    private void postEventsAcked(List<EventItem> events) {
        if (events != null && events.size() > 0) {
            Message msg = obtainMessage(7);
            msg.obj = events;
            sendMessage(msg);
        }
    }

    /**
     * Builds one JSON object per action with a fixed eventId of 1011 plus action type, unique id
     * and session id; an action whose conversion throws JSONException is logged and left out of
     * the array.
     */
    @SuppressWarnings("unchecked")
    private void uploadActions(List<ActionItem> actions) {
        if (actions != null && actions.size() > 0) {

            JSONArray actionsJson = new JSONArray();
            for (ActionItem ai : actions) {
                JSONObject json = new JSONObject();
                try {
                    json.putOpt("eventId", 1011)
                            .putOpt("actionType", ai.getActionType())
                            .putOpt("uniqActionId", ai.getUniqActionId())
                            .putOpt("session_id", ai.getSessionId());
                    actionsJson.put(json);
                } catch (JSONException e) {
                    // action to json error
                    e.printStackTrace();
                }
            }

            final List<ActionItem> sentActions = actions;

            // The batch leaves the in-flight set on error, on any response, or at once when send
            // returns false.
            boolean uploaded = ReportSender.send(actionsJson, null, true,
                    new UploadCallback() {

                        @Override
                        public void onError(Throwable e) {
                            postActionsAcked(sentActions);
                        }

                        @Override
                        public void onResponse(int requestCode,
                                                NetResponse response) {

                            postActionsAcked(sentActions);

                            // Only response code 0 posts code 8 to delete the batch; any other
                            // code keeps the records stored, so a later code 4 fetches them again.
                            // The code-6 message is queued first, so the batch leaves the set
                            // before deletion.
                            if (response.getCode() == 0) {
                                Message msg = obtainMessage(8);
                                msg.obj = sentActions;
                                sendMessage(msg);
                            }
                        }

                    });
            if (!uploaded) {
                postActionsAcked(sentActions);
            }
        }
    }

    /**
     * Follows the uploadActions flow, but each event supplies its own JSON through toJson, and
     * codes 7 and 9 take the place of 6 and 8.
     */
    @SuppressWarnings("unchecked")
    private void uploadEvents(List<EventItem> events) {
        if (events != null && events.size() > 0) {
            JSONArray ja = new JSONArray();
            for (EventItem ei : events) {
                ja.put(ei.toJson());
            }

            final List<EventItem> sentEvents = events;

            boolean uploaded = ReportSender.send(ja, null, true,
                    new UploadCallback() {

                        @Override
                        public void onError(Throwable e) {
                            postEventsAcked(sentEvents);
                        }

                        @Override
                        public void onResponse(int requestCode,
                                                NetResponse resp) {

                            postEventsAcked(sentEvents);

                            if (resp.getCode() == 0) {
                                Message msg = obtainMessage(9);
                                msg.obj = sentEvents;
                                sendMessage(msg);
                            }
                        }

                    });

            if (!uploaded) {
                postEventsAcked(sentEvents);
            }
        }
    }

    /**
     * Unknown codes fall to the default branch and are ignored.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void handleMessage(Message msg) {

        switch (msg.what) {

            case 1: {
                Logger.d("RecorderHandler", "轮询，间隔30s");
                Recorder.poll();
                // KeepAlive: 每次间隔30s
                sendEmptyMessageDelayed(1, 30000L);
            }
            break;

            case 2: { // Action

                BufferRecord ar = (BufferRecord) msg.obj;
                Logger.d("RecorderHandler_Action", "记录Action : %s", ar);
                // msg.obj must be a BufferRecord, or the cast throws ClassCastException.
                actionStore().add(ar);
            }
            break;

            case 4: { // Action上报
                boolean isNetworkAvailable = NetworkUtil
                        .isNetworkAvailable(ActionManager.getInstance()
                                .getContext());
                // Without a network nothing is fetched; the stored actions wait for a later code
                // 4.
                if (isNetworkAvailable) {
                    Logger.d("RecorderHandler_Action", "上报Action，有网络");
                    // fetch(30) caps a batch at 30 records; after in-flight records are removed
                    // the list may be empty, and uploadActions then does nothing.
                    List fetchedActionsList = actionStore()
                            .fetch(30);
                    if (fetchedActionsList != null) {
                        // 前面有没有来的及删除的Action先要走一次去重
                        fetchedActionsList.removeAll(pendingActions);
                        // Marked in flight before uploading, so a code 4 handled before the ack
                        // skips them.
                        pendingActions.addAll(fetchedActionsList);
                        uploadActions(fetchedActionsList);
                    }
                } else {
                    Logger.d("RecorderHandler_Action", "上报Action，无网络");
                }
            }
            break;

            case 8: { // 删除Action
                List actions = (List) msg.obj;
                actionStore().delete(actions);
            }
            break;

            case 6: { // 上报结束的Action移出待上报集合
                List<ActionItem> actions = (List<ActionItem>) msg.obj;
                // Removing items that are no longer in the set has no effect.
                pendingActions.removeAll(actions);
            }
            break;

            case 3: { // 记录Event

                BufferRecord event = (BufferRecord) msg.obj;
                Logger.d("RecorderHandler_Event", "记录Event : %s", event);
                eventStore().add(event);
            }
            break;

            case 5: { // Event上报

                boolean isNetworkAvailable = NetworkUtil
                        .isNetworkAvailable(ActionManager.getInstance()
                                .getContext());
                // Without a network the stored events wait for a later code 5.
                if (isNetworkAvailable) {
                    Logger.d("RecorderHandler_Event", "上报Event，有网络");
                    List fetchedEventsList = eventStore()
                            .fetch(30);
                    if (fetchedEventsList != null) {
                        // 前面有没有来的及删除的Event要走一次去重
                        fetchedEventsList.removeAll(pendingEvents);
                        // Events are marked in flight before uploading, as in the action flow.
                        pendingEvents.addAll(fetchedEventsList);
                        uploadEvents(fetchedEventsList);
                    }
                } else {
                    Logger.d("RecorderHandler_Event", "上报Event，无网络");
                }
            }
            break;

            case 9: { // 删除Event
                List events = (List) msg.obj;
                eventStore().delete(events);
            }
            break;

            case 7: { // 上报结束的Event移出待上报集合
                List<EventItem> events = (List<EventItem>) msg.obj;
                pendingEvents.removeAll(events);
            }
            break;

            default:
                break;
        }
    }
}
