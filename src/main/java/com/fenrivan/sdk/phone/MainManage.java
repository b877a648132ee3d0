/*
 * Drives a remote device's auxiliary-stream casting over the HTTP action interface in HttpUtils,
 * keeping shared state in static Constant fields. init records the device's Wi-Fi IP and the
 * activity's screen size into Constant. getSession runs a three-step chain: it requests a session,
 * then posts user credentials to get a CSRF token that it stores in Constant.acCSRFToken, then
 * posts that token to the single-app action. setStartStream and stopStream each post whatever
 * token Constant.acCSRFToken currently holds, so they rely on getSession having completed earlier.
 * Only setStartStream reports its outcome, through a SetCastCallBack.
 */
package com.fenrivan.sdk.phone;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.fenrivan.sdk.base.common.Constant;
import com.fenrivan.sdk.base.common.HttpCallBack;
import com.fenrivan.sdk.base.utils.HttpUtils;
import com.fenrivan.sdk.phone.common.SetCastCallBack;

import org.json.JSONException;
import org.json.JSONObject;

public class MainManage {
    private static MainManage mainManage;
    /**
     * Creates one shared instance on the first call; later calls return that same object.
     */
    public static MainManage getInstance(){
        if (mainManage==null){
            mainManage=new MainManage();
        }
        return mainManage;
    }

    /**
     * *请在所有业务之前初始化之
     * *获取本机的ip地址
     * *获取本机屏幕宽高
     */
    public void init(Context context){
        // getIP may switch Wi-Fi on as a side effect before it reads the address.
        Constant.IP=getIP(context);
        Log.e("dev","ip-->"+Constant.IP);
        // The context is cast to Activity, so init needs an Activity; any other Context type
        // throws ClassCastException here.
        Constant.screenWidth=((Activity)context).getWindowManager().getDefaultDisplay().getWidth();
        Constant.screenHeight=((Activity)context).getWindowManager().getDefaultDisplay().getHeight();
        Log.e("dev",Constant.screenWidth+"-----"+Constant.screenHeight);
    }
    private String getIP(Context context) {
        WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
        //判断wifi是否开启
        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        int ipAddress = wifiInfo.getIpAddress();
        return intToIp(ipAddress);
    }

    private  String intToIp(int i) {

        return (i & 0xFF)
                + "."
                + ((i >> 8) & 0xFF)
                + "."
                + ((i >> 16) & 0xFF)
                + "."
                + (i >> 24 & 0xFF);
    }



    /**
    * 	启动发送辅流，接口WEB_StartSendAuxStreamAPI
    *
    * 	*/
        public  void setStartStream(SetCastCallBack castCallBack) {
        JSONObject jsonStream = new JSONObject();
        try {
            // If put fails, the exception is only printed and the request is still sent without
            // the token.
            jsonStream.put("acCSRFToken", Constant.acCSRFToken);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpUtils.postData("/action.cgi?ActionID=WEB_StartSendAuxStreamAPI", jsonStream, new HttpCallBack() {
            @Override
            public void callBackSuccess(JSONObject json) {
                try {
                    // If "success" is missing, getString throws and the catch below reports Fail(null).
                    if (json.getString("success").equals("1")){
                        castCallBack.Success();
                    }else if (json.has("error")){
                        String error=json.getString("error");
                        // The error field holds a JSON string that is parsed into an object; if it
                        // is not valid JSON, the catch reports Fail(null).
                        castCallBack.Fail(new JSONObject(error));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    castCallBack.Fail(null);
                }
            }

            // Transport failures are not passed on to castCallBack, so in these cases the caller
            // gets no callback.
            @Override
            public void callBackFail() {

            }

            @Override
            public void callBackFailStr(String msg) {

            }
        });
    }
    /**
     * 	更新权限
     * 	*/
    public  void getSession() {

        // The session reply is not inspected; a successful response alone triggers the certificate
        // request.
        HttpUtils.postDataWidthSession("/action.cgi?ActionID=WEB_RequestSessionIDAPI", new JSONObject(), new HttpCallBack() {
            @Override
            public void callBackSuccess(JSONObject json) {
                // Fixed credentials for the api user are posted to get the CSRF token.
                JSONObject msg = new JSONObject();
                try {
                    msg.put("user", "api");
                    msg.put("password", "PASSWORD_PLACEHOLDER");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                HttpUtils.postData("/action.cgi?ActionID=WEB_RequestCertificateAPI", msg,new HttpCallBack() {

                    @Override
                    public void callBackSuccess(JSONObject json) {
                        // Without an acCSRFToken in the reply, the chain stops here and Constant
                        // keeps its previous token.
                        if (json.has("acCSRFToken")) {
                            try {
                                // The token is stored before the next request, so this call and
                                // later start and stop calls all send the new value.
                                Constant.acCSRFToken = json.getString("acCSRFToken");
                                JSONObject object = new JSONObject();
                                try {
                                    object.put("acCSRFToken", Constant.acCSRFToken);
                                    object.put("packageName", "");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // The reply to the single-app call and any failure are ignored.
                                HttpUtils.postData("/action.cgi?ActionID=WEB_SetSingleAppAPI", object, new HttpCallBack() {
                                    @Override
                                    public void callBackSuccess(JSONObject json) {

                                    }

                                    @Override
                                    public void callBackFail() {

                                    }

                                    @Override
                                    public void callBackFailStr(String msg) {

                                    }
                                });
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void callBackFail() {

                    }

                    @Override
                    public void callBackFailStr(String msg) {

                    }
                });
            }

            @Override
            public void callBackFail() {

            }

            @Override
            public void callBackFailStr(String msg) {

            }
        });

    }
    /**
     * 	停止发送辅流，接口WEB_StopSendAuxStreamAPI
     * 	*/
    public void stopStream(){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("acCSRFToken", Constant.acCSRFToken);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Sends the same stored token as setStartStream; the result is only logged, and failures
        // are dropped.
        HttpUtils.postData("/action.cgi?ActionID=WEB_StopSendAuxStreamAPI", jsonObject, new HttpCallBack() {
            @Override
            public void callBackSuccess(JSONObject json) {
                Log.e("dev","STOP_SEND_STREAM->"+json.toString());

            }
            @Override
            public void callBackFail() {

            }
            @Override
            public void callBackFailStr(String msg) {

            }
        });
    }
}
