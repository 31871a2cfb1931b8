/*
 * Keeps a map of pending purchase orders, each with a retry count, saves it in the background, and
 * polls a server for each order's status so that paid orders are reported to purchase tracking and
 * then dropped. addOrder, removeOrder and increaseRetryCount change the map under its own lock and
 * then call saveAsync. saveAsync and loadAsync add work to a queue that runNextTask runs one task
 * at a time, each on a new thread, while the running flag marks a task in progress. Data is
 * written to shared preferences and, when write permission allows, to a hidden file in shared
 * external storage. loadFromStorage reads that file only when the preference is empty.
 * scheduleStatusCheck posts one pass of checkPendingOrders to the main looper ten seconds later.
 */
package com.solrotra.sdk.oversea.na.pay.analyze;

import android.Manifest;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.solrotra.sdk.library.utils.AppUtils;
import com.solrotra.sdk.library.utils.FileUtils;
import com.solrotra.sdk.library.utils.LogUtils;
import com.solrotra.sdk.library.utils.SDCardUtils;
import com.solrotra.sdk.oversea.na.core.RSProperties;
import com.solrotra.sdk.oversea.na.core.RastarSdkCore;
import com.solrotra.sdk.oversea.na.framework.model.http.ApiUrl;
import com.solrotra.sdk.oversea.na.framework.model.http.HttpRequestManager;
import com.solrotra.sdk.oversea.na.framework.model.http.callback.ApiCallback;
import com.solrotra.sdk.oversea.na.framework.model.http.entity.ResponseData;
import com.solrotra.sdk.oversea.na.framework.model.sp.SPHelper;
import com.solrotra.sdk.oversea.na.framework.permission.RSPermissionManager;
import com.solrotra.sdk.oversea.na.framework.utils.SDKUtils;
import com.solrotra.sdk.oversea.na.track.RastarSdkTrack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONException;
import org.json.JSONObject;

public class PayAnalyzeManager {

    /**
     * Set once by createInstance; it is volatile so that a thread reading it outside the lock sees
     * a fully built object.
     */
    private static volatile PayAnalyzeManager instance;

    /**
     * Bound to the main looper, so the delayed status check posted by scheduleStatusCheck starts
     * on the main thread.
     */
    private Handler handler;

    private static final String LOG_TAG = "PayAnalyze : ";

    // keyed by order id
    private final HashMap<String, OrderBill> orderBills = new HashMap<>();

    /**
     * Pending storage tasks in arrival order; enqueueTask and runNextTask use it only while
     * holding its monitor, so adding a task and polling one are atomic with the running check.
     */
    private final LinkedBlockingQueue<Runnable> taskQueue = new LinkedBlockingQueue<>();

    /**
     * True while a queued task's thread is working; each task clears it at its end and then calls
     * runNextTask, and that call is what moves the queue on to the next task.
     */
    private volatile boolean running = false;

    /**
     * Created lazily by whichever storage method first runs with a non-null app context.
     */
    private SPHelper spHelper;

    private static final String SP_NAME = "rs_order_bill_data";

    private static final String SP_KEY_BILL = "rs_order_bill";

    /**
     * Formatted with the app's package name and appended to the shared data path; the leading dot
     * makes the file hidden on Unix-like file systems.
     */
    private static final String BILL_FILE_FORMAT = "pay/.%s_order_bill_data";

    /**
     * Private so that instances come only from createInstance.
     */
    private PayAnalyzeManager() {
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * The unlocked null check skips the lock once the instance exists; createInstance checks again
     * under the class lock, so concurrent first callers get the same object.
     */
    public static PayAnalyzeManager getInstance() {
        return instance == null ? createInstance() : instance;
    }

    /**
     * Null or empty ids are ignored. A new order starts with zero retries; adding an id that is
     * already present keeps its count but still queues a save.
     */
    public void addOrder(String orderId) {
        if (TextUtils.isEmpty(orderId)) {
            return;
        }
        synchronized (orderBills) {
            if (!orderBills.containsKey(orderId)) {
                orderBills.put(orderId, new OrderBill(orderId, 0));
            }
            saveAsync();
            LogUtils.d(LOG_TAG + "inQueue -> " + orderBills.toString());
        }
    }

    /**
     * Removing an id that is absent still queues a save of the current map.
     */
    public void removeOrder(String orderId) {
        if (TextUtils.isEmpty(orderId)) {
            return;
        }
        synchronized (orderBills) {
            if (orderBills.containsKey(orderId)) {
                orderBills.remove(orderId);
            }
            saveAsync();
            LogUtils.d(LOG_TAG + "outQueue -> " + orderBills.toString());
        }
    }

    /**
     * Runs a single pass only; it does not reschedule itself, so each later pass needs another
     * call.
     */
    public void scheduleStatusCheck() {
        // First query after ten seconds
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                checkPendingOrders();
            }
        }, 1000*10);
    }

    /**
     * Loops over a snapshot copied under the lock, because removeOrder and increaseRetryCount
     * change the map during the loop and the HTTP callbacks can arrive later. The retry count is
     * raised before each query is sent, so it counts queries sent, not answers received.
     */
    private void checkPendingOrders() {
        ArrayList<OrderBill> pendingBills;
        synchronized (orderBills) {
            pendingBills = new ArrayList<>(orderBills.values());
        }
        for (OrderBill orderBill : pendingBills) {
            // Drop orders that have been queried more than 120 times
            if (orderBill.getRetryCount() > 2 * 60) {
                // An order whose count exceeds 120 (for example 121) is dropped without another
                // query.
                removeOrder(orderBill.getOrderId());
                continue;
            }
            LogUtils.d(LOG_TAG + "getOrderInfo --> orderId --> " + orderBill.getOrderId());
            increaseRetryCount(orderBill.getOrderId());
            HashMap<String, String> params = new HashMap<>();
            params.put("order_no", orderBill.getOrderId());
            params.put("sys_language", RastarSdkCore.getInstance().getLanguageCode());
            params.put("sdk_ver", RSProperties.getInstance().getString("sdk_version", "sdkversion"));
            // The result depends on the code inside the response body, not on the HTTP status; the
            // callback runs whenever the request manager delivers it.
            HttpRequestManager.getInstance().request(ApiUrl.API_QUERY_ORDER_STATUS, params, new ApiCallback() {
                @Override
                public void onStart() {

                }

                @Override
                public void onSuccess(int statusCode, ResponseData rsResponseData) {
                    // Code 200 means the order is settled: its amount and currency go to purchase
                    // tracking, and the order is removed under the order number the server
                    // returns. If a field is missing, JSONException is thrown and the order stays
                    // pending for the next pass.
                    if (rsResponseData.getCode() == 200) {
                        try {
                            JSONObject jsonObject = new JSONObject(rsResponseData.getData());
                            String orderAmt = jsonObject.getString("order_amt");
                            String currency = jsonObject.getString("currency");
                            String orderNo = jsonObject.getString("order_no");
                            RastarSdkTrack.getInstance().trackingPurchase(orderAmt, currency);
                            removeOrder(orderNo);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // Drop the order once it has been queried more than five times
                    else if(rsResponseData.getCode() == 400001){
                        // For code 400001 the response data is used as the order id. The order is
                        // dropped only once more than five queries have been sent (for example at
                        // a count of 6); below that it stays for the next pass.
                        String orderId = rsResponseData.getData();
                        if(orderBills.containsKey(orderId)){
                            if(orderBills.get(orderId).getRetryCount() > 5) {
                                removeOrder(orderId);
                            }
                        }
                    }
                }

                // A failure changes nothing here; because the count was raised before sending,
                // failed queries still count toward the limit of 120.
                @Override
                public void onFailure(Throwable error) {
                }
            });
        }

    }

    private static PayAnalyzeManager createInstance() {
        synchronized (PayAnalyzeManager.class) {
            if (instance == null) {
                instance = new PayAnalyzeManager();
            }
        }
        return instance;
    }

    /**
     * An unknown id is skipped, but a save is still queued. The save is outside the lock because
     * saveAsync copies the map under that same lock later, on its own thread.
     */
    public void increaseRetryCount(String orderId) {
        synchronized (orderBills) {
            if (orderBills.containsKey(orderId)) {
                OrderBill orderBill = orderBills.get(orderId);
                if (orderBill != null) {
                    orderBill.setRetryCount(orderBill.getRetryCount() + 1);
                }
            }
        }
        saveAsync();
    }

    /**
     * Merges stored orders into the map instead of replacing it, so orders added before the load
     * are kept; when the stored data has the same id, the stored entry replaces the one in memory.
     */
    public void loadAsync() {
        enqueueTask(new Runnable() {
            @Override
            public void run() {
                loadFromStorage();
                running = false;
                runNextTask();
            }
        });
    }

    /**
     * The map is copied when the task runs, not when it is queued, so each queued save writes the
     * latest state.
     */
    public void saveAsync() {
        enqueueTask(new Runnable() {
            @Override
            public void run() {
                HashMap<String, OrderBill> orderBills;
                synchronized (PayAnalyzeManager.this.orderBills) {
                    orderBills = new HashMap<>(PayAnalyzeManager.this.orderBills);
                }
                writeStorage(orderBills);
                running = false;
                runNextTask();
            }
        });
    }

    /**
     * Starts the next queued task if none is running
     */
    private void runNextTask() {
        // Holding the queue monitor makes the running check, the flag set and the poll a single
        // step, so two callers cannot start two tasks at once.
        synchronized (taskQueue) {
            if (running || taskQueue.isEmpty()) {
                return;
            }
            running = true;
            Runnable runnable = taskQueue.poll();
            new Thread(runnable).start();
        }
    }

    /**
     * Add File read and write tasks
     *
     * @param task Need to run the task
     */
    private void enqueueTask(Runnable task) {
        // A null task is ignored. The queue has no set capacity, so put does not wait for space.
        // runNextTask is called after the lock is released and starts the task only if no other
        // task is running.
        if (task == null) {
            return;
        }
        synchronized (taskQueue) {
            try {
                taskQueue.put(task);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        runNextTask();
    }

    /**
     * Does nothing without an app context. The external file is read only when the preference
     * value is empty and read permission is held. Text that Gson cannot parse is logged and
     * skipped, and the map is left as it was.
     */
    private void loadFromStorage() {
        String data = "";
        Context appContext = RastarSdkCore.getInstance().getAppContext();
        if(appContext != null) {
            if (spHelper == null) {
                spHelper = new SPHelper(appContext, SP_NAME);
            }
            data = spHelper.getString(SP_KEY_BILL);
            if (TextUtils.isEmpty(data) && RSPermissionManager.getInstance().hasPermission(appContext, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                try {
                    if (SDCardUtils.isSDCardEnable()) {
                        String basePath = SDCardUtils.getShareDataPath();
                        String filePath = basePath + String.format(BILL_FILE_FORMAT, AppUtils.getAppPackageName(appContext));
                        if (FileUtils.isFileExists(filePath)) {
                            data = FileUtils.readFile2String(filePath, "UTF-8");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (!TextUtils.isEmpty(data)) {
                // The stored text goes through SDKUtils.decodeSpecial, the counterpart of the
                // encodeSpecial step in writeStorage, before Gson parses it.
                String orderBillQueueJson = SDKUtils.decodeSpecial(data);
                LogUtils.d(LOG_TAG  +  "data -> " + orderBillQueueJson);
                try {
                    HashMap<String, OrderBill> orderBillHashMap = new Gson().fromJson(orderBillQueueJson, new TypeToken<HashMap<String, OrderBill>>() {
                    }.getType());
                    synchronized (orderBills) {
                        orderBills.putAll(orderBillHashMap);
                        LogUtils.d(LOG_TAG  +  "orderBillQueueJson -> " + new Gson().toJson(orderBills));
                    }
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Receives a snapshot, so serialising it needs no lock. When an app context exists, the
     * preference is written first. The external file is written only with write permission and an
     * enabled card, and is deleted and recreated each time so it holds only the latest snapshot.
     * Errors there are logged and leave the preference copy as written.
     */
    private void writeStorage(HashMap<String, OrderBill> orderBills) {
        String orderBillQueueJson = new Gson().toJson(orderBills);
        LogUtils.d(LOG_TAG + "writeStorageData -> orderBillQueueJson -> " + orderBillQueueJson);
        String data = SDKUtils.encodeSpecial(orderBillQueueJson);
        Context appContext = RastarSdkCore.getInstance().getAppContext();
        if(appContext != null) {
            if (spHelper == null) {
                spHelper = new SPHelper(appContext, SP_NAME);
            }
            spHelper.put(SP_KEY_BILL, data);

            if (!RSPermissionManager.getInstance().hasPermission(appContext, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                LogUtils.w(LOG_TAG + "Write order bill data to SDCard file failed: No SDCard write permission");
                return;
            }

            try {
                if (SDCardUtils.isSDCardEnable()) {
                    String basePath = SDCardUtils.getShareDataPath();
                    String filePath = basePath + String.format(BILL_FILE_FORMAT, AppUtils.getAppPackageName(appContext));
                    LogUtils.d(LOG_TAG  +  "filePath -> " + filePath);
                    FileUtils.createFileByDeleteOldFile(filePath);
                    boolean ret = FileUtils.writeFileFromString(filePath, data, false, "UTF-8");
                    if (ret) {
                        LogUtils.d("Write order bill data to SDCard success");
                    } else {
                        LogUtils.e("Write order bill data to SDCard failed");
                    }
                }
            } catch (Exception e) {
                LogUtils.e("Write order bill data to SDCard failed with exception: " + e.getMessage());
            }
        }
    }
}
