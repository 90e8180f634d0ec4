/*
 * Sends log batches and policy requests to the SDK's servers over HTTP POST. For each call, the
 * URL is built from UrlConfig for the current SdkContext environment with the current time
 * appended. postLog treats the upload as accepted only when the server echoes that time back.
 * postPolicy parses the response body as JSON through readStream and removeBom. Neither method
 * throws: failures are logged, and the result is false or null. Each connection is disconnected in
 * a finally block.
 */
package tcy.log.sdk.util;

import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

import tcy.log.sdk.SdkContext;
import tcy.log.sdk.model.config.UrlConfig;

public final class HttpReporter {
    /**
     * 将一个输入流转换为字符串
     * @param is 一个字节流输入流
     * @return 字符串
     * @throws IOException 当读取字节流发生异常时抛出，比如service down的时候。
     */
    private static String readStream(InputStream is) throws IOException {
        // Collects all bytes before decoding, so a multi-byte UTF-8 character split across two
        // 1024-byte reads is still decoded whole.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] values = new byte[1024];
        int length;
        while((length = is.read(values, 0, 1024)) != -1){
            bos.write(values, 0, length);
        }
        return removeBom(new String(bos.toByteArray(),"utf-8"));
    }

    private static final String removeBom(String str){
        // Drops a single leading byte-order mark, so the JSON parser sees the opening brace as the
        // first character.
        if(!TextUtils.isEmpty(str) && str.startsWith("\ufeff")){
            Log.w("LogSdk,removeBOM","接受字符串带BOM");
            return str.substring(1);
        }
        return str;
    }

    /**
     * 向日志服务器发送数据
     * @param logBytes 需要发送的字节数组
     * @return 当回执时间与发送时间一致时返回true，否则返回false
     */
    public static final boolean postLog(byte[] logBytes){
        HttpURLConnection conn = null;
        // This one timestamp is both appended to the URL and the value the server must echo. For
        // example, with a send time of 12345 the URL ends in "12345", and the method returns true
        // only if the response body reads "12345".
        long sendTime = Utils.currentTime();
        try{
            URL url = new URL(UrlConfig.getLogUrl(SdkContext.getEnvironment()) + String.valueOf(sendTime));
            conn = (HttpURLConnection)url.openConnection();
            conn.setConnectTimeout(300000);// 连接超时时间
            conn.setDoOutput(true); // 使用 URL 连接进行输出
            conn.setDoInput(true); // 使用 URL 连接进行输入
            conn.setRequestMethod("POST"); // 发送方式  --> POST
            conn.setUseCaches(false); // 忽略缓存

            // 配置通用等信息
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            conn.setRequestProperty("Charset", "utf-8");

            conn.connect();
            OutputStream out = conn.getOutputStream();
            out.write(logBytes);
            out.flush();
            out.close();

            // Any status other than 200 skips reading the body and reaches the final false.
            if(conn.getResponseCode()== 200){
                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                String lines, respText = "";
                // Lines are joined with no separator, so a trailing newline does not affect
                // parsing. An empty or non-numeric body makes parseLong throw, and the catch logs
                // it and gives false.
                while ((lines = reader.readLine()) != null)
                    respText += lines;
                reader.close();

                if(sendTime != Long.parseLong(respText))
                    return false;
                return true;
            }
        }catch(Exception ex){
            Logger.log("日志推送失败：%s", Utils.formatException(ex));
        }finally {
            // Runs on every path, including the early returns from inside the try.
            if(conn != null)
                conn.disconnect();
        }
        return false;
    }

    /**
     * 获取服务端策略信息
     * @param body 请求数据
     * @return 回转json对象
     */
    public static JSONObject postPolicy(byte[] body){
        HttpURLConnection conn = null;
        try {
            // The appended time is computed again here and, unlike in postLog, is never compared
            // with the response.
            String sUrl = UrlConfig.getPolicyUrl(SdkContext.getEnvironment()) + String.valueOf(Utils.currentTime());
            URL url = new URL(sUrl);
            conn = (HttpURLConnection) url.openConnection();
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setConnectTimeout(300000);// 连接超时时间
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");

            conn.connect();
            // 获取URLConnection对象对应的输出流
            OutputStream out = conn.getOutputStream();
            // 发送请求参数
            out.write(body);
            // flush输出流的缓冲
            out.flush();
            out.close();


            // Only a 200 response is parsed. Any other code is logged and the method returns null.
            // A body that is not a JSON object throws inside the try, and that path also returns
            // null.
            if(conn.getResponseCode() == 200){
                // 请求成功 获取输入流后将返回数据解析为JSONObject做相应的处理
                InputStream input = conn.getInputStream();
                String resp = readStream(input);
                Logger.log("服务端策略信息："+resp);
                JSONObject jobject = new JSONObject(resp);
                input.close();
                return jobject;
            }
            else{
                // 请求失败
                Logger.log("postPolicy http code:"+conn.getResponseCode());
            }
        } catch (Exception ex) {
            Logger.log("服务端策略信息获取失败：%s", Utils.formatException(ex));
        }finally{
            if(conn != null)
                conn.disconnect();
        }

        return null;
    }
}
