/*
 * Starts a UnionPay payment from a server-issued trade number and reports the result that comes
 * back through onActivityResult. A payment begins either from the callback given by
 * onPayedCallback or from startPay. Both pick mode 01 or 00 from the configurator, store the order
 * number in the static unionOrderNo, and launch PayActivity through UPPayAssistEx.
 * onActivityResult then maps pay_result to 0, -4 or -1 and attaches unionOrderNo. As in the Alipay
 * method, needSendBroadcast is set only by startPay, chooses sendBroadcast over onPayed, and is
 * cleared after each broadcast.
 */
package com.ct108.sdk.pay.union;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.ct108.sdk.CT108SDKManager;
import com.ct108.sdk.core.SDKLogger;
import com.ct108.sdk.identity.listener.MCallBack;
import com.ct108.sdk.payment.common.PayCenter;
import com.ct108.sdk.payment.common.PayMethod;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * @brief 银联支付
 */
public class UnionPayMethod extends PayMethod {

    /**
     * Static, so every instance shares it and it holds only the most recently started order
     * number. onActivityResult takes the order number from here, not from the returned Intent.
     */
    public static String unionOrderNo = "";

    private boolean needSendBroadcast = false;
    /**
     * @brief 函数回调，成功时用返回的交易流水号启动银联支付，失败时返回错误。
     */
    private MCallBack unionPayCallback = new MCallBack() {

        @Override
        public void onCompleted(int result, String msg, HashMap<String, Object> data)
        {
            String MODE_TEST;
            // Uses the same mode choice as startPay; the value is passed as the last argument to
            // startPayByJAR.
            if (CT108SDKManager.getInstance().getConfigurator().isDev()) {
                MODE_TEST = "01";
            } else {
                MODE_TEST = "00";
            }

            // On 0, data must hold res_client_trade_no and a non-null order_no. The payment itself
            // finishes later in onActivityResult, not here.
            if (result == 0)
            {
                String res_client_trade_no = (String) data.get("res_client_trade_no");

                unionOrderNo = data.get("order_no").toString();
                UPPayAssistEx.startPayByJAR((Activity)context, PayActivity.class, null, null, res_client_trade_no, MODE_TEST);
            } else {
                // 错误状态的处理
                SDKLogger.debug(msg);
                onPayed(-1, msg, data);
            }
        }
    };

    /**
     * @param context     程序上下文
     * @param payResponse 结果返回接口的引用
     */
    public UnionPayMethod(Context context, PayCenter.PayResponse payResponse) {
        super(context, payResponse);
    }

    @Override
    protected Map<String, Object> addAdditionalData(Map<String, Object> orderInfo) {
        // Unlike the Alipay method, no pay-way version is added. Only Way_Op is set on the given
        // map, which is modified in place and returned.
        orderInfo.put("Way_Op", getWayOpName());
        return orderInfo;
    }

    @Override
    public String getWayOpName() {
        return "way_wap_unionbank_secure";
    }

    /**
     * @return 银联回调
     * @brief 返回银联回调
     */
    public MCallBack onPayedCallback() {
        return unionPayCallback;
    }

    /**
     * @param data 参数内容
     * @brief 银联支付
     */
    public void startPay(HashMap<String, Object> data) {
        // Set before launching so the result in onActivityResult goes out by broadcast. Only the
        // result handling clears it again.
        needSendBroadcast = true;
        // mode参数说明：
        // 00---生产环境使用该值
        // 01---开发测试环境使用该值
        String mode;
        if (CT108SDKManager.getInstance().getConfigurator().isDev()) {
            mode = "01";
        } else {
            mode = "00";
        }
        String res_client_trade_no = (String) data.get("res_client_trade_no");
        unionOrderNo = data.get("order_no").toString();
        UPPayAssistEx.startPayByJAR((Activity)context, PayActivity.class, null, null, res_client_trade_no, mode);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // requestCode and resultCode are not checked, so every call is treated as the UnionPay
        // result. The map carries only order_no, taken from unionOrderNo.
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("order_no", unionOrderNo);
        // A null Intent is reported as -1.
        if (data == null) {
            if (needSendBroadcast) {
                sendBroadcast(-1, "\u5b89\u5168\u9a8c\u8bc1\u5931\u8d25", map);
                needSendBroadcast = false;
            } else {
                onPayed(-1, "\u652f\u4ed8\u5931\u8d25", map);
            }
        } else {
            // Worked mapping: pay_result success gives 0, cancel gives -4, and any other string
            // gives -1. The comparison ignores case, so SUCCESS also gives 0. getExtras() and
            // pay_result must be non-null, because both are dereferenced directly.
            String payResult = data.getExtras().getString("pay_result");
            if (payResult.equalsIgnoreCase("success")) {
                // The broadcast path tells success and cancel apart as the onPayed path does; only
                // a failure is broadcast with its own message.
                if (needSendBroadcast) {
                    sendBroadcast(0, "\u652f\u4ed8\u6210\u529f", map);
                    needSendBroadcast = false;
                } else {
                    onPayed(0, "\u652f\u4ed8\u6210\u529f", map);
                }
            } else if (payResult.equalsIgnoreCase("cancel")) {
                if (needSendBroadcast) {
                    sendBroadcast(-4, "\u652f\u4ed8\u53d6\u6d88", map);
                    needSendBroadcast = false;
                } else {
                    onPayed(-4, "\u652f\u4ed8\u53d6\u6d88", map);
                }
            } else {
                if (needSendBroadcast) {
                    sendBroadcast(-1, "\u5b89\u5168\u9a8c\u8bc1\u5931\u8d25", map);
                    needSendBroadcast = false;
                } else {
                    onPayed(-1, "\u652f\u4ed8\u5931\u8d25", map);
                }
            }
        }
    }

    /**
     * The lifecycle and init hooks below are empty. The result is reported only when
     * onActivityResult is called.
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
    public void InitInActivity(Context context) {

    }

    @Override
    public void InitInApplication(Context context) {

    }
}
