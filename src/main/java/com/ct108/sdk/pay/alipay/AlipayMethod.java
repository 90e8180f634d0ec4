/*
 * Runs an Alipay payment from server-issued order data and turns the SDK's result status into a
 * numeric result code. An order arrives either through startPay or through the callback returned
 * by onPayedCallback, and both reach createOrder. createOrder decodes the order string, appends
 * its signature and hands it to a worker thread, because PayTask.pay blocks until it returns a
 * result. The worker posts the raw result back to mHandler, which maps the status to 0, -4, -2 or
 * -1. The needSendBroadcast flag, set only by startPay, decides whether that outcome goes out
 * through sendBroadcast or onPayed, and each branch that broadcasts clears it.
 */
package com.ct108.sdk.pay.alipay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.alipay.sdk.app.PayTask;
import com.ct108.sdk.identity.listener.MCallBack;
import com.ct108.sdk.payment.PaymentManager;
import com.ct108.sdk.payment.common.PayCenter;
import com.ct108.sdk.payment.common.PayMethod;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * @brief 支付宝实现类
 */
public class AlipayMethod extends PayMethod {

    /**
     * True while a payment started through startPay is in flight. Each branch that reports through
     * sendBroadcast clears it, so a later payment started by the callback reports through onPayed
     * instead.
     */
    private boolean needSendBroadcast = false;

    /**
     * Message.what values that tell mHandler whether msg.obj holds a pay-result map or the Boolean
     * from check().
     */
    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_CHECK_FLAG = 2;

    /**
     * @brief 回调类
     */
    private MCallBack aliCallBack = new MCallBack()
    {
        @Override
        public void onCompleted(int result, String msg, HashMap<String, Object> data)
        {
            // A nonzero result means the order request already failed, so no Alipay call is made
            // and the failure is reported with its message. On 0, data must carry the res_client_*
            // fields and order_no that createOrder reads.
            if (result != 0)
            {
                onPayed(-1, msg, data);
            }
            else
            {
                createOrder(data);
            }
        }
    };

    /**
     * @return aliCallBack
     */
    @Override
    public MCallBack onPayedCallback() {
        return aliCallBack;
    }

    /**
     * @brief 支付宝用到的回调
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        // Built with the no-argument Handler constructor, this handler runs on the Looper of the
        // thread that created the AlipayMethod, so result handling leaves the worker thread that
        // called PayTask.
        @Override
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            switch (msg.what) {
            // 支付宝支付
            case SDK_PAY_FLAG: {
                HashMap<String, Object> mapData = (HashMap<String, Object>)msg.obj;

                // Only the status is read here. The map itself, holding order_no and the raw
                // result string, is passed on unchanged to whichever reporter is used.
                PayResult payResult = new PayResult((String) mapData.get("result"));
                // 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
                String resultStatus = payResult.getResultStatus();
                // 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档

                if (TextUtils.equals(resultStatus, "9000")) {
                    // Status mapping: 9000 gives 0, 6001 gives -4 (the code UnionPayMethod uses
                    // for a cancel), 8000 gives -2, and any other status, including null, falls to
                    // the last branch and gives -1.
                    if (needSendBroadcast) {
                        sendBroadcast(0, "\u652f\u4ed8\u6210\u529f", mapData);
                        needSendBroadcast = false;
                    } else {
                        onPayed(0, "", mapData);
                    }
                } else if (TextUtils.equals(resultStatus, "6001")) {
                    if (needSendBroadcast) {
                        sendBroadcast(-4, "\u652f\u4ed8\u53d6\u6d88", mapData);
                        needSendBroadcast = false;
                    } else {
                        onPayed(-4, "\u652f\u4ed8\u53d6\u6d88", mapData);
                    }
                } else if (TextUtils.equals(resultStatus, "8000")) {
                    // 判断resultStatus 为“8000”则代表支付结果确认中
                    if (needSendBroadcast) {
                        sendBroadcast(-2, "\u652f\u4ed8\u7ed3\u679c\u786e\u8ba4\u4e2d", mapData);
                        needSendBroadcast = false;
                    } else {
                        Log.e("Alipay", "\u652f\u4ed8\u7ed3\u679c\u786e\u8ba4\u4e2d");
                        onPayed(-2, "\u652f\u4ed8\u7ed3\u679c\u786e\u8ba4\u4e2d", mapData);
                    }
                }
                else {
                    // 其他值就可以判断为支付失败
                    if (needSendBroadcast) {
                        sendBroadcast(-1, "\u652f\u4ed8\u5931\u8d25", mapData);
                        needSendBroadcast = false;
                    } else {
                        Log.e("Alipay", "\u652f\u4ed8\u5931\u8d25");
                        onPayed(-1, "\u652f\u4ed8\u5931\u8d25", mapData);
                    }
                }
                break;
            }
            // 检查支付宝账户是否存在
            case SDK_CHECK_FLAG: {
                // 检查结果为true-存在，false-不存在
                Log.d("Alipay", "\u68c0\u67e5\u7ed3\u679c\u662f : " + msg.obj);
                // The account check result is only logged; nothing is reported to the caller.
                break;
            }
            }
        };
    };

    /**
     * @brief 并发时候用到的类
     */
    private final class AliPayRunnable implements Runnable {
        /**
         * Final fields, so the worker thread reads exactly the signed order string and order
         * number it was built with.
         */
        private final String orderInfo;
        private final String orderNo;
        private AliPayRunnable(String orderInfo, String orderNo) {
            this.orderInfo = orderInfo;
            this.orderNo = orderNo;
        }
        /**
         * Runs off the calling thread because PayTask.pay blocks until it returns a result string.
         * context must be an Activity, or the cast throws ClassCastException.
         */
        public void run() {
            // 构造PayTask 对象
            PayTask aliPayTask = new PayTask((Activity) context);
            // 调用支付接口，获取支付结果
            String result = aliPayTask.pay(orderInfo);

            HashMap<String, Object> mapData = new HashMap<String, Object>();
            mapData.put("order_no", orderNo);
            mapData.put("result", result);

            // The result is handed to mHandler rather than reported here, so onPayed and
            // sendBroadcast run on the handler's thread and not on this worker.
            Message msg = new Message();
            msg.obj = mapData;
            msg.what = SDK_PAY_FLAG;
            mHandler.sendMessage(msg);
        }
    }

    /**
     * @brief 检查支付宝账户是否存在
     */
    public void check() {
        // Uses the same pattern as AliPayRunnable: the account lookup runs on its own thread, and
        // its Boolean result is posted to mHandler under SDK_CHECK_FLAG.
        Runnable checkRunnable = new Runnable() {

            public void run() {
                // 构造PayTask 对象
                PayTask payTask = new PayTask((Activity) context);
                // 调用查询接口，获取查询结果
                boolean isExist = payTask.checkAccountIfExist();
                Message msg = new Message();
                msg.what = SDK_CHECK_FLAG;
                msg.obj = isExist;
                mHandler.sendMessage(msg);
            }
        };

        Thread checkThread = new Thread(checkRunnable);
        checkThread.start();

    }

    /**
     * @param context
     *            程序上下文
     */
    public AlipayMethod(Context context, PayCenter.PayResponse payResponse) {
        super(context, payResponse);
    }

    /**
     * @brief 支付函数
     * @param data
     */
    public void startPay(HashMap<String, Object> data) {
        // Set before createOrder so that every outcome of this payment, including a decode
        // failure, is broadcast rather than passed to onPayed.
        needSendBroadcast = true;
        createOrder(data);
    }

    @Override
    protected Map<String, Object> addAdditionalData(Map<String, Object> orderInfo) {
        // Mutates and returns the map it is given, adding the pay-way version from PaymentManager
        // and this method's Way_Op name.
        orderInfo.put("Way_Version_No", PaymentManager.getInstance().getPayWayInfo().getVersion());
        orderInfo.put("Way_Op", getWayOpName());
        return orderInfo;
    }

    @Override
    public String getWayOpName() {
        return "way_wap_alipay_secure";
    }

    /**
     * @brief 创建订单
     * @param data
     */
    private void createOrder(HashMap<String, Object> data) {
        // 订单
        String encodedContent = (String) data.get("res_client_content");
        String res_client_content;
        try {
            // UTF-8 is a charset every Java platform must support, so this catch is not expected
            // to run. If it does, the payment is reported as -1, using the same flag-based choice
            // as the handler.
            res_client_content = URLDecoder.decode(encodedContent, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            if (needSendBroadcast) {
                sendBroadcast(-1, "\u5b89\u5168\u9a8c\u8bc1\u5931\u8d25", data);
                needSendBroadcast = false;
            } else {
                onPayed(-1, "\u5b89\u5168\u9a8c\u8bc1\u5931\u8d25", data);
            }
            return;
        }

        // 签名类型
        String res_client_sign_type = (String) data.get("res_client_sign_type");
        // 签名
        String res_client_sign = (String) data.get("res_client_sign");

        // 拼接签名及签名类型，得到完整的符合支付宝参数规范的订单信息
        res_client_content += "&sign=\"" + res_client_sign + "\"&sign_type=\"" + res_client_sign_type + "\"";
        // Worked example of the string built above: content x=1 with sign abc and type T becomes
        // x=1&sign="abc"&sign_type="T". data must hold order_no, because toString is called on it
        // without a null check.
        String order_no = data.get("order_no").toString();
        // 启动线程去启动支付(防止在UI线程中发生阻塞)
        Runnable runnable = new AliPayRunnable(res_client_content, order_no);
        // Each call starts its own thread, and concurrent payments share the single
        // needSendBroadcast flag.
        Thread payThread = new Thread(runnable);
        payThread.start();
    }

    /**
     * The lifecycle and init hooks below are empty, because the Alipay result comes back from
     * PayTask.pay and not through activity callbacks.
     */
    @Override
    public void onResume() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onRestart() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void InitInActivity(Context context) {

    }

    @Override
    public void InitInApplication(Context context) {

    }

}
