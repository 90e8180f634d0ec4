/*
 * Holds the single SDK manager and runs the start-up sequence. It loads configuration, creates the
 * plugin named there, configures the request layer, then initializes the identity, profile and
 * payment managers and finally the receiver. Any configuration or plugin loading failure ends the
 * process with exit code 1. Other classes reach the shared configurator, plugin, contexts, app
 * info and server config through getInstance(). initializeSDK must run before getConfigurator() or
 * getPlugin() return anything but null.
 */
package com.ct108.sdk;

import android.content.Context;
import android.util.Log;

import com.ct108.plugin.PluginProtocol;
import com.ct108.sdk.core.AppInfo;
import com.ct108.sdk.core.Configurator;
import com.ct108.sdk.core.RequestManager;
import com.ct108.sdk.core.SDKLogger;
import com.ct108.sdk.identity.Ct108UserUtils;
import com.ct108.sdk.identity.IdentityManager;
import com.ct108.sdk.payment.PaymentManager;
import com.ct108.sdk.profile.ProfileManager;
import com.ct108.sdk.util.SystemUtil;
import com.uc108.mobile.ctdatacenter.constant.ServeConfig;
import com.uc108.mobile.tcy.userlibrary.UserApi;

import java.io.IOException;

import org.json.JSONException;

public class CT108SDKManager
{
	/**
	 * Resolves at class load to the package name of this class, "com.ct108.sdk".
	 */
	public static final String SDK_NOTIFICATION_INTENT_FILTER_DEF = CT108SDKManager.class.getPackage().getName();
    public static final String SDK_USER_REQUEST_NOTIFICATION_KEY = "sdk_user_request_notification";
    public static final String SDK_ENDPOINT_NOTIFICATION_KEY = "sdk_endpoint_notification";
    public static final String SDK_RESPONSE_NOTIFICATION_KEY = "sdk_response_notification";
    public static final String SDK_SUCCESS_NOTIFICATION_KEY = "sdk_success_notification";
    public static final String SDK_FAILURE_MESSAGE_NOTIFICATION_KEY = "sdk_failure_message_notification";
    
    /**
     * Created eagerly when the class loads, so getInstance never returns null and needs no
     * locking.
     */
    private static CT108SDKManager only = new CT108SDKManager();
    private Configurator configurator;
    private PluginProtocol plugin;
    /**
     * Guards initializeSDK so only the first call does any work; later calls change nothing,
     * whatever context they pass.
     */
    private boolean hasInitialized;
    private Context topContext;
    private Context applicationContext;
    private ServeConfig serveConfig = new ServeConfig();
    
    private AppInfo appInfo = new AppInfo();

    private CT108SDKManager()
    { }

    public static CT108SDKManager getInstance()
    {
        return only;
    }

    public void initializeSDK(Context context, boolean isDev)
    {
		// setDev runs only after the whole initialization, so RequestManager.configure inside
		// initializeSDK(context) already received the flag loaded from configuration, not isDev;
		// on a repeat call the override still reaches the existing configurator.
		initializeSDK(context);
		this.getConfigurator().setDev(isDev);
    }
    
    public void initializeSDK(Context context)
    {
        if (!hasInitialized)
        {
            // Set before any step that can fail, so a second call never retries the sequence.
            hasInitialized = true;
            // Stored exactly as passed; it is not converted with getApplicationContext().
            applicationContext = context;
            
            String curProcessName=SystemUtil.getCurProcessName(context);
            // Only the main process, whose name equals the package name, initializes the user
            // library; other processes of the same app skip it.
            if(curProcessName.equals(context.getPackageName()))
            {
            	UserApi.init(context);
            	Ct108UserUtils.init();
            }
            
            configurator = new Configurator();

            Log.i("CT108SDK", "Start SDK initialization...");
            
            try
            {
                // Must run before the plugin lookup below, which takes its class name from the
                // loaded configuration.
                configurator.loadConfiguration(context);
            }
            catch (IOException e)
            {
                SDKLogger.error("configuration file is missing...");
                // A missing configuration is fatal: the process terminates instead of continuing
                // half-initialized.
                System.exit(1);
            }
            catch (JSONException e)
            {
                SDKLogger.error("configuration file is invalid (not JSON-formatted or missing required parameters)...");
                System.exit(1);
            }

            try
            {
                Class<PluginProtocol> pluginProtocol = PluginProtocol.class;
                // The plugin class is named in configuration and loaded by reflection; it must
                // implement PluginProtocol and have an accessible no-argument constructor, or
                // newInstance fails and the process exits.
                Class<?> pluginClass = Class.forName(configurator.getPlugInClassName());
                if (pluginProtocol.isAssignableFrom(pluginClass) == false)
                {
                    SDKLogger.error("plugin is not a subclass of PluginProtocol...");
                    System.exit(1);
                }
                plugin = (PluginProtocol)pluginClass.newInstance();
                plugin.InitInApplication(context);
            }
            catch (ClassNotFoundException e)
            {
                SDKLogger.error("plugin not found - " + configurator.getPlugInClassName());
                System.exit(1);
            }
            catch (InstantiationException e) {
                SDKLogger.error("failed to create plugin...");
                System.exit(1);
            }
            catch (IllegalAccessException e) {
                SDKLogger.error("failed to create plugin...");
                System.exit(1);
            }

            // Runs after configuration is loaded, so the dev flag given here is the one read from
            // the configuration file.
            RequestManager.getInstance().configure(configurator.isDev());

            IdentityManager.getInstance().initializeManager(context);
            ProfileManager.getInstance().initializeManager(context);
            PaymentManager.getInstance().initializeManager(context);
            // The receiver is initialized last, after all three managers.
            CT108SDKReceiver.getInstance().initializeReceiver(context);
            Log.i("CT108SDK", "SDK initialized");
        }
    }
    
    public PluginProtocol      getPlugin()               { return plugin; }
    public AppInfo             getAppInfo()              { return appInfo; }
    public Configurator        getConfigurator()         { return configurator; }
    /**
     * Null until a caller sets it; the manager never assigns it itself.
     */
    public void 			   setTopContext(Context top){ topContext = top; }
    public Context 			   getTopContext()			 { return topContext; }
    
    public Context 			   getApplicationContext()	 { return applicationContext; }
    
    /**
     * 返回SDK后台地址访问配置
     */
    public ServeConfig getServeConfig() {
		// Returns the same instance on every call, created together with the manager.
		return serveConfig;
	}
    
}
