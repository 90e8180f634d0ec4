/*
 * Keeps one shared HTTP client setup for the SDK: it picks development or production base URLs,
 * builds request maps, queues them and runs each one on a background AsyncTask. A caller first
 * calls configure, then builds a request map with one of the token*Request methods and passes it
 * to sendManagedRequest. The task reads the map's marker keys to choose GET, form POST or JSON
 * POST, sends the request and parses the reply as JSON. On the UI thread, it then sends the result
 * to the RequestListener. Cookies from a reply are kept in one store shared by all tasks, so later
 * requests carry the same session.
 */
package com.ct108.sdk.core;

import android.os.AsyncTask;
import android.os.Build;

import com.ct108.sdk.CT108SDKManager;
import com.ct108.sdk.util.StreamUtil;
import com.ct108.sdk.util.StringUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

import javax.net.ssl.SSLContext;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.CookieStore;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Provide manager for requests via connection manager
 * Manage the session with cookies
 * Supporting Http methods: GET, POST
 * Supporting content type: JSON
 *
 */
public class RequestManager {
	
	// Tokens, Keys for managed request
	private static final String	REQ_MGR_HTTP_BASEURL_KEY = "rm.http.baseurl.key";
	/**
	 * Only the presence of these marker keys is checked. The POST and JSON markers are stored with
	 * their own name as the value, so any non-null value would work the same.
	 */
	private static final String REQ_MGR_HTTP_POST_METHOD_KEY	= "rm.http.post.method.key";
	private static final String	REQ_MGR_HTTP_ENDPOINT_KEY = "rm.http.endpoint.key";
	private static final String	REQ_MGR_USER_REQUEST_KEY = "rm.user.request.key";
	private static final String	REQ_MGR_PLAIN_USER_REQUEST_KEY = "rm.plain.user.request.key";
	private static final String REQ_MGR_JSON_BODY_KEY = "rm.json.body.key";
	private static final String	REQ_MGR_LISTENER_KEY = "rm.listener.key";
	
	/**
	 * configure copies one of these two sets into the fields below.
	 */
	private final String SDK_BASE_URL_DEV = "http://sdk.dev.example:1910/";
	private final String SDK_BASE_URL_PROD = "https://sdk.prod.example/";
	private final String OAUTH_HOST_URL_DEV = "http://oauthlogin.dev.example:1806/";
	private final String OAUTH_HOST_URL_PROD = "https://oauthlogin.prod.example/";
	private final String BIND_HARD_INFO_URL_DEV		 = "http://user.dev.example:1906/mobile/UserBindAuthMobile.aspx";
	private final String BIND_HARD_INFO_URL_PROD		 = "https://user.prod.example/mobile/UserBindAuthMobile.aspx";	
	
	private final String PAYMENT_BASE_URL_DEV = "http://payproxy.dev.example:3091/";
	private final String PAYMENT_BASE_URL_PROD = "https://payproxy.prod.example/";
	private final String VERIFY_IMAGE_URL_DEV = "http://payproxy.dev.example:3091/";
	private final String VERIFY_IMAGE_URL_PROD = "https://payproxy.prod.example/";
	
	/**
	 * These stay null until configure has run, so each getter returns null before that.
	 */
	private String sdkBaseUrl, oauthHost, bindHardInfoUrl;
	private String paymentBaseUrl, verifyImageBaseUrl;
	
	private CookieStore cookieStore;
	/**
	 * Built eagerly when the class loads, so getInstance never returns null, and the private
	 * constructor has already created the pool and the queue.
	 */
	private static RequestManager only = new RequestManager();
	private Executor threadingPool;
	/**
	 * Holds the managed request maps in FIFO order between the add and the poll in
	 * sendManagedRequest.
	 */
	private LinkedBlockingQueue requestQueue;
	
	public static RequestManager getInstance(){
		return only;
	}
	
	/**
	 * Call this before building requests from the getters; calling it again switches every base
	 * URL at once.
	 */
	public void configure(boolean isDev) {
		if (isDev) {
			sdkBaseUrl = SDK_BASE_URL_DEV;
			oauthHost = OAUTH_HOST_URL_DEV;
			bindHardInfoUrl = BIND_HARD_INFO_URL_DEV;
			
			paymentBaseUrl = PAYMENT_BASE_URL_DEV;
			verifyImageBaseUrl = VERIFY_IMAGE_URL_DEV;
		} else {
			sdkBaseUrl = SDK_BASE_URL_PROD;
			oauthHost = OAUTH_HOST_URL_PROD;
			bindHardInfoUrl = BIND_HARD_INFO_URL_PROD;
			
			paymentBaseUrl = PAYMENT_BASE_URL_PROD;
			verifyImageBaseUrl = VERIFY_IMAGE_URL_PROD;
		}
	}
	
	/**
	 * Build friendly request object that avoids user make mistakes
	 * @param baseUrl server url
	 * @param endPoint url path to sub function
	 * @param userRequest user data
	 * @param userListener callback
	 * @return outgoing object
	 */
	public Map<String, Object> tokenPostJsonRequest(String baseUrl,
											String endPoint,
											Map<String, Object> userRequest,
											RequestListener userListener) {
		// Puts both the POST and the JSON markers in the map, so doInBackground sends userRequest
		// as a JSON object body.
		Map<String, Object> managedRequest = new HashMap<String, Object>();
		managedRequest.put(REQ_MGR_HTTP_BASEURL_KEY, baseUrl);
		managedRequest.put(REQ_MGR_HTTP_ENDPOINT_KEY, endPoint);
		
		if (userRequest != null) {
			managedRequest.put(REQ_MGR_USER_REQUEST_KEY, userRequest);
		}
		
		if (userListener != null) {
			managedRequest.put(REQ_MGR_LISTENER_KEY, userListener);
		}
		// The value is only a non-null flag; doInBackground tests just for its presence.
		managedRequest.put(REQ_MGR_HTTP_POST_METHOD_KEY, REQ_MGR_HTTP_POST_METHOD_KEY);
		managedRequest.put(REQ_MGR_JSON_BODY_KEY, REQ_MGR_JSON_BODY_KEY);
		
		return managedRequest;
	}
	
	/**
	 * Build friendly request object that avoids user make mistakes
	 * @param baseUrl server url
	 * @param endPoint url path to sub function
	 * @param userRequest user data
	 * @param userListener callback
	 * @param plainUserRequest original request
	 * @return outgoing object
	 */
	public Map<String, Object> tokenPostUrlEncodedRequest(String baseUrl, String endPoint, 
				Map<String, Object> userRequest, RequestListener userListener, Map<String, Object> plainUserRequest) {
		Map<String, Object> managedRequest = new HashMap<String, Object>();
		
		managedRequest.put(REQ_MGR_HTTP_BASEURL_KEY, baseUrl);
		managedRequest.put(REQ_MGR_HTTP_ENDPOINT_KEY, endPoint);
		
		if (userRequest != null) {
			managedRequest.put(REQ_MGR_USER_REQUEST_KEY, userRequest);
		}
		
		if (userListener != null) {
			managedRequest.put(REQ_MGR_LISTENER_KEY, userListener);
		}
		
		if (plainUserRequest != null) {
			managedRequest.put(REQ_MGR_PLAIN_USER_REQUEST_KEY, plainUserRequest);
		}
		
		// There is no JSON marker here, so doInBackground form-encodes userRequest into the POST
		// body instead of sending JSON.
		managedRequest.put(REQ_MGR_HTTP_POST_METHOD_KEY, REQ_MGR_HTTP_POST_METHOD_KEY);
		
		return managedRequest;
	}
	
	/**
	 * Build friendly request object that avoids user make mistakes
	 * @param baseUrl server url
	 * @param endPoint url path to sub function
	 * @param userRequest user data
	 * @param userListener callback
	 * @return outgoing object
	 */
	public Map<String, Object> tokenGetRequest(String baseUrl,
											String endPoint,
											Map<String, Object> userRequest,
											RequestListener userListener) {
		// With no POST marker, doInBackground takes the GET branch and puts userRequest into the
		// query string.
		Map<String, Object> managedRequest = new HashMap<String, Object>();
		
		managedRequest.put(REQ_MGR_HTTP_BASEURL_KEY, baseUrl);
		managedRequest.put(REQ_MGR_HTTP_ENDPOINT_KEY, endPoint);
		
		if (userRequest != null) {
			managedRequest.put(REQ_MGR_USER_REQUEST_KEY, userRequest);
		}
		
		if (userListener != null) {
			managedRequest.put(REQ_MGR_LISTENER_KEY, userListener);
		}
		
		return managedRequest;
	}
	
	/**
	 * Public requests are always queued; the protected overload with false only drains the queue.
	 */
	public void sendManagedRequest(Map<String, Object> request) {
		sendManagedRequest(request, true);
	}
	
	public String getSdkBaseUrl(){
		return sdkBaseUrl;
	}
	
	public String getOauthHostUrl() {
		return this.oauthHost;
	}
	
	public String getBindHardInfoUrl() {
		return this.bindHardInfoUrl;
	}
	
	public String getPaymentBaseUrl(){
		return paymentBaseUrl;
	}
	
	public String getVerifyImageBaseUrl() {
		return verifyImageBaseUrl;
	}
	
	/**
	 * Synchronized, so the add and the poll happen as one step when several threads send at once.
	 * Each call starts at most one task, taking the head of the queue, which can be an older
	 * request than the one just added.
	 */
	protected synchronized void sendManagedRequest(Map<String, Object> request, boolean allowQueueing) {
		if (allowQueueing) {
			requestQueue.add(request);
		}
		
		Map<String, Object> execRequest = null;
		// If allowQueueing is false and the queue is empty, execRequest stays null and nothing
		// runs.
		if (requestQueue.size() > 0) {
			execRequest = (Map<String, Object>) requestQueue.poll();
		}
		
		if (execRequest != null) {
			AsyncHttpProcessor httpRequestProcessor = new AsyncHttpProcessor();
			
			// From Honeycomb on, the task runs on the cached thread pool, so several requests can
			// be in flight at once.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
				httpRequestProcessor.executeOnExecutor(threadingPool, execRequest);
			} else {
				httpRequestProcessor.execute(execRequest);
			}
		}
	}
	
	/**
	 * The class handles asynchronous execution of the request.
	 *
	 **/
	private class AsyncHttpProcessor extends AsyncTask<Map<String, Object>, Void, JSONObject> {
		/**
		 * doInBackground sets these and onPostExecute reads them, so one processor instance serves
		 * exactly one request.
		 */
		private String endpoint;
		private Map<String, Object> userRequest, plainUserRequest;
		private RequestListener listener;
		
		@Override
		protected JSONObject doInBackground(Map<String, Object>... params) {
			// If the socket factory cannot be built, sf stays null, the task returns null, and the
			// listener gets onNetworkFailure.
			SSLSocketFactory sf = null;
			try {
				KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
				// Loading with null gives an empty key store that is only used to build the
				// factory.
				trustStore.load(null, null);
				sf = new SSLSocketFactoryEx(trustStore);
			} catch (KeyStoreException e2) {
				e2.printStackTrace();
			} catch (CertificateException e1) {
				e1.printStackTrace();
			} catch (NoSuchAlgorithmException e1) {
				e1.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (KeyManagementException e) {
				e.printStackTrace();
			} catch (UnrecoverableKeyException e) {
				e.printStackTrace();
			}
			if (sf == null) return null;
			sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
			HttpParams httpParameters = new BasicHttpParams();
			HttpProtocolParams.setVersion(httpParameters, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(httpParameters, "UTF-8");
			
			SchemeRegistry schemeRegistry = new SchemeRegistry();
			schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			schemeRegistry.register(new Scheme("https", sf, 443));
			// Each task builds its own client and connection manager; the finally block shuts it
			// down after one request.
			ClientConnectionManager connectionManager = new ThreadSafeClientConnManager(httpParameters, schemeRegistry);
			DefaultHttpClient httpClient = new DefaultHttpClient(connectionManager, httpParameters);
			
			Map<String, Object> httpRequest = params[0];
			
			HttpUriRequest httpUriRequest = null;
			String host = (String) httpRequest.get(REQ_MGR_HTTP_BASEURL_KEY);
			
			endpoint = (String) httpRequest.get(REQ_MGR_HTTP_ENDPOINT_KEY);
			userRequest = (Map<String, Object>) httpRequest.get(REQ_MGR_USER_REQUEST_KEY);
			// A missing user map becomes empty, so the GET branch adds no query string and the
			// JSON body is {}.
			if (userRequest == null) userRequest = new HashMap<String, Object>();
			plainUserRequest = (Map<String, Object>) httpRequest.get(REQ_MGR_PLAIN_USER_REQUEST_KEY);
			listener = (RequestListener) httpRequest.get(REQ_MGR_LISTENER_KEY);
			
			if (httpRequest.get(REQ_MGR_HTTP_POST_METHOD_KEY) != null) {
				httpUriRequest = new HttpPost(host + endpoint);
				if (httpRequest.get(REQ_MGR_JSON_BODY_KEY) != null) {
					try {
						// Builds the body from the map, e.g. {"a":1} for a map holding key a with
						// value 1.
						JSONObject json = new JSONObject(userRequest);
						StringEntity jsonEntity = new StringEntity(json.toString(), "UTF-8");
						jsonEntity.setContentEncoding("UTF-8");
						jsonEntity.setContentType("application/json");
						// set the JSON entity into http post request content
						((HttpPost) httpUriRequest).setEntity(jsonEntity);
					}
					catch (UnsupportedEncodingException e) {
						// handle not supported encoding
						SDKLogger.error("invalid json request");
						return null;
					}
				} else {
					try {
						// build parametes into a url encode string
						StringBuilder encodedParams = new StringBuilder();
						// Keys are added as they are and values are URL-encoded in the map's
						// iteration order; for example {a:"x y", b:2} may become a=x+y&b=2. Every
						// value must be non-null, because toString is called on it.
						Iterator<String> keyIt = userRequest.keySet().iterator();
						String key, value;
						while (keyIt.hasNext()) {
							key = keyIt.next();
							value = URLEncoder.encode(userRequest.get(key).toString(), "UTF-8");
							encodedParams.append(key + "=" + value);
							if (keyIt.hasNext()) encodedParams.append("&");
						}
						// The entity is set on the request before its encoding and type are set.
						// Both calls change the same object, so the request still carries them.
						StringEntity params_form = new StringEntity(encodedParams.toString());
						// set the URL encoded parameters into http post request content
						((HttpPost) httpUriRequest).setEntity(params_form);
						params_form.setContentEncoding("UTF-8");
						params_form.setContentType("application/x-www-form-urlencoded");
					} catch (UnsupportedEncodingException e) {
						// handle not supported encoding
						SDKLogger.error("invalid request");
						return null;
					}
				}
			} else {
				// build URL and query parameters
				String url = host;
				// Compared without regard to case, so "login/plugin" also skips the endpoint: the
				// base URL alone is requested.
				if (!endpoint.equalsIgnoreCase("Login/Plugin")) {
					url += endpoint;
				}
				
				// The "?" is added only when there is at least one parameter, so an empty map
				// gives a URL with no query part.
				if (userRequest.size() > 0) {
					// add '?' to indicate query parameters after
					url += "?";
					Set<String> setKey = userRequest.keySet();
					String[] arrKeys = setKey.toArray(new String[setKey.size()]);
					String key;
					for (int i = 0; i < arrKeys.length; i++) {
						key = arrKeys[i];
						// Each value must be non-null, because toString is called on it; the "&"
						// goes between pairs, not after the last one.
						url += key + "=" + StringUtil.UrlEncode(userRequest.get(key).toString());
						if (i != arrKeys.length - 1) {
							url += "&";
						}
					}
				}
				
				// create an HTTP Get request for this URL
				httpUriRequest = new HttpGet(url);
			}
			
			JSONObject responseJson;
			try {
				// reuse cookies
				CookieStore managedCookies = getCookieStore();
				if (managedCookies != null) {
					httpClient.setCookieStore(managedCookies);
				}
				// the plugin login page is requested without the SDK headers
				if (!endpoint.equalsIgnoreCase("Login/Plugin")) {
					httpUriRequest.addHeader("ServerVersion", "2.2.0");
					httpUriRequest.addHeader("ClientCode", "examplesdk");
					httpUriRequest.addHeader("ClientVersion", "3.1.5");
					httpUriRequest.addHeader("SystemType", CT108SDKManager.getInstance().getAppInfo().getOsName()  + "");
					httpUriRequest.addHeader("SystemVersion", android.os.Build.VERSION.RELEASE);//系统版本
					httpUriRequest.addHeader("DeviceModel", StringUtil.UrlEncode(android.os.Build.MODEL));//机型名称
					httpUriRequest.addHeader("PackageName", CT108SDKManager.getInstance().getApplicationContext().getPackageName());//package name
				}
				// The connection timeout and the socket read timeout are each 10000 ms, i.e. 10
				// seconds.
				int timeoutConnection = 10000;
				httpClient.getParams().setParameter("http.connection.timeout", timeoutConnection);
				// Set the default socket timeout (SO_TIMEOUT) in milliseconds 
				// which is the timeout for waiting for data.
				int timeoutSocket = 10000;
				httpClient.getParams().setParameter("http.socket.timeout", timeoutSocket);
				
				// initialize the connection and fire a request
				HttpResponse response = httpClient.execute(httpUriRequest);

				// keep the cookies for further use
				setCookieStore(httpClient.getCookieStore());
				
				// The whole body has to be one JSON object, otherwise JSONException is thrown and
				// the task returns null.
				String responseString = StreamUtil.inputStream2String(response.getEntity().getContent());
				
				responseJson = new JSONObject(responseString);
			} catch (IOException e) {
				// handle network failure
				SDKLogger.error("network I/O error");
				// Every failure path returns null, and onPostExecute turns null into
				// onNetworkFailure, even for a reply that is not JSON.
				return null;
			} catch (JSONException e) {
				// handle invalid response (not in JSON format)
				SDKLogger.error("unrecognized response, i.e. not in JSON format");
				return null;
			} catch (SecurityException e) {
				// handle security exception related to internet
				// permission
				SDKLogger.error("request without permission");
				return null;
			} catch (Exception e) {
				// handle unknown exception
				SDKLogger.error("unrecognized exception");
				return null;
			} finally {
				// shut down the connection manager and release allocated resources
				httpClient.getConnectionManager().shutdown();
			}
			
			// Because of the finally block, the connection manager is already shut down here,
			// after the body has been read.
			return responseJson;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			// Runs on the UI thread. With no listener, the result is dropped and only logged.
			if (listener == null) {
				SDKLogger.error("internal error - listener not set");
			}else if (result == null){
				listener.onNetworkFailure(endpoint, userRequest, plainUserRequest);
			} else {
				// A StatusCode of 0 counts as success. Any other value, or a missing StatusCode,
				// calls onFailure with the parsed reply.
				int status = -1;
				if (!result.has("StatusCode")) {
					listener.onFailure(endpoint, userRequest, result, plainUserRequest);
				}
				else {
					// optInt falls back to -1 if the value is not a number, e.g. "abc", so that
					// reply goes to onFailure.
					status = result.optInt("StatusCode", -1);
					if (status == 0) {
						listener.onSuccess(endpoint, userRequest, result, plainUserRequest);
					} else {
						listener.onFailure(endpoint, userRequest, result, plainUserRequest);
					}
				}
			}
		}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
		
	}
	
	/**
	 * Helper class
	 */
	public static class SSLSocketFactoryEx extends SSLSocketFactory {
	
	    /**
	     * The field initializer runs before the constructor body, and its NoSuchAlgorithmException
	     * reaches the caller through the constructor's throws clause.
	     */
	    SSLContext sslContext = SSLContext.getInstance("TLS");
	
	    public SSLSocketFactoryEx(KeyStore truststore) throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException {
	        // The superclass keeps the passed key store, but the sockets come from sslContext,
	        // through the overrides below.
	        super(truststore);
	
	        // use the platform's default trust managers
	        sslContext.init(null, null, null);
	    }
	
	    /**
	     * This layered form wraps an already connected socket in TLS, using the context's socket
	     * factory instead of the superclass's.
	     */
	    @Override
	    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
	        return sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
	    }
	
	    @Override
	    public Socket createSocket() throws IOException {
	        return sslContext.getSocketFactory().createSocket();
	    }
	}
	
	/**
	 * Private, so the only instance is the static one; the queue is raw and holds request maps.
	 */
	private RequestManager() {
		
		threadingPool = Executors.newCachedThreadPool();
		requestQueue = new LinkedBlockingQueue();
		
	}
	
	/**
	 * Return the cookie store of this request manager, if it's valid.
	 * The caller can use this cookie store to make authenticated requests
	 *
	 * @return the cookie store of this request manager
	 */
	synchronized private CookieStore getCookieStore() {
		// Hands out the shared store only when it holds at least one cookie; otherwise it returns
		// null.
		CookieStore managedCookies = null;
		if (cookieStore != null) {
			List<Cookie> list = cookieStore.getCookies();
			if (list != null && list.size() > 0) {
				managedCookies = cookieStore;
			}
		}
		return managedCookies;
	}
	
	/**
	 * Set cookie store. These cookies can be used later for authenticating requests
	 *
	 */
	synchronized private void setCookieStore(CookieStore httpCookieStore) {
		// A reply whose client store is null or empty does not replace the existing store, so
		// earlier session cookies stay in place.
		if (httpCookieStore != null) {
			List<Cookie> list = httpCookieStore.getCookies();
			if (list != null && list.size() > 0) {
				cookieStore = httpCookieStore;
			}
		}
	}
	
}
