/*
 * Reads the channel section of the SDK configuration and exposes its entries through typed
 * getters. The JSON object is fetched from CT108SDKManager's configurator once, when getInstance
 * first runs, and kept for the life of the process. initializeSDK must therefore have completed
 * before the first call, and later configuration changes are not seen. Getters that parse nested
 * data return an empty string, null or an empty map when the entry is absent or malformed. They
 * print or swallow JSONException instead of throwing it.
 */
package com.ct108.sdk.core;

import com.ct108.sdk.CT108SDKManager;
import com.ct108.sdk.util.JsonUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChannelConfigHelper
{
    /**
     * isFromTcyApp compares AppInfo's group id against this value (66); any other id gives false.
     */
    private int TCYAPP_GROUPID=66;
	private JSONObject pluginConfig =null;
	
	/**
	 * Set lazily by getInstance and never reset, so the cached pluginConfig lives as long as the
	 * class.
	 */
	static ChannelConfigHelper channelConfigHelper=null;
	
	private ChannelConfigHelper()
	{
	    // Calling this before initializeSDK throws NullPointerException, because getConfigurator()
	    // is still null; a null channel info itself is tolerated by every getter below.
	    pluginConfig = CT108SDKManager.getInstance().getConfigurator().getChannelInfo();
	}

	/**
	 * Synchronized so concurrent first calls create only one helper.
	 */
	public static synchronized ChannelConfigHelper getInstance()
	{
		if( null == channelConfigHelper )
		{
			channelConfigHelper = new ChannelConfigHelper();		
		}
		
		return channelConfigHelper;
	}

    /**
     * plugin 的 activity 格式： com.mm.sdk.demo.proxy.MMLoginProxyActivity
     */
	public String getPluginActivity()
	{
		return JsonUtil.optString(pluginConfig, "pluginActivity");
	}

    /**
     * 获取用户SDK的包名
     */
    public String getUserSDKPackage()
    {
    	return JsonUtil.optString(pluginConfig, "package");
    }

    /**
     *  游戏对应到第三方移动娱乐的游戏ID
     * @deprecated 不推荐使用.
     */
	@Deprecated
    public int getPluginGameID()
    {
    	return JsonUtil.optInt(pluginConfig, "gameid");
    }

    /**
     * 用户SDK参数
     */
    public String getUserParams()
    {
    	String params = "";
    	if( null != pluginConfig )
    	{
			try
			{
				// If "userparams" is absent, params stays ""; if present, its object is passed to
				// JsonUtil.converToUrlQurey and the resulting string is returned.
				if( pluginConfig.has("userparams"))
				{
					JSONObject jsonObj = pluginConfig.getJSONObject("userparams");
					params = JsonUtil.converToUrlQurey(jsonObj);
				}					
			} 
			catch (JSONException e)
			{
				// A "userparams" value that is not a JSON object ends here, and "" is returned.
				e.printStackTrace();
			}
    	}
    	return params;
    }

    /**
     * 用户SDK登陆代理入口名称
     */
    public String getLoginProxyName()
    {
    	return JsonUtil.optString(pluginConfig, "loginproxyname");
    }

    /**
     * 用户SDK支付代理入口名称
     */
    public String getPayProxyName()
    {	
    	return JsonUtil.optString(pluginConfig, "payproxyname");
    }

    /**
     * 获得用户支付参数
     */
    public JSONObject getPayParamsHashtable()
    {
    	// Stays null when the config is null or "payparams" is absent or not an object; that
    	// exception is swallowed without output.
    	JSONObject jsonObj = null;
    	if( null != pluginConfig )
    	{
			try
			{
				if( pluginConfig.has("payparams"))
				{
					jsonObj = pluginConfig.getJSONObject("payparams");
				}					
			} 
			catch (JSONException e)
			{
			}
    	}
    	return jsonObj;
    }
	
    /**
     * 获取支付信息
     */
    public Map<String,Object> getPayParams()
    {
    	// Starts as an empty map, so callers get an empty map rather than null when the config or
    	// "payparams" is missing.
    	Map<String,Object> params = new HashMap<String,Object>();
    	if (null != pluginConfig)
    	{
			try
			{
				if( pluginConfig.has("payparams"))
				{
					JSONObject jsonObj = pluginConfig.getJSONObject("payparams");
					 params = JsonUtil.converToMap(jsonObj);
				}					
			} 
			catch (JSONException e)
			{
				e.printStackTrace();
			}
    	}
    	return params;
    }

    /**
     * 用户应用账号
     */
    public String getAppId()
    {
    	return JsonUtil.optString(pluginConfig, "appid");
    }

    /**
     *  用户app密钥
     */
    public String getAppKey()
    {
    	return JsonUtil.optString(pluginConfig, "appkey");
    }

    /**
     * 用户设置的重试登录次数
     */
    public int getRetryLoginTimes()
    {
    	return JsonUtil.optInt(pluginConfig,"retryLoginTimes");
    }
    
    /**
     * 是否支持此功能
     */
    public boolean isSupoort( String isSupport )
    {
    	// The argument itself is the config key, e.g. isSupoort("x") reads the boolean stored
    	// under "x".
    	return JsonUtil.optBoolean(pluginConfig, isSupport);
    }
    
    /**
     * 第一次登录的类型
     */
    public String getFirstRegisterType() 
    {
    	// Passes "" explicitly as the fallback for a missing key.
    	return JsonUtil.optString(pluginConfig, "firstregistertype", "");
    }
    
    /**
     * 登录失败时关闭登录窗口
     */
    public boolean getLoginFailedCloseDialog() 
    {
    	return JsonUtil.optBoolean(pluginConfig, "loginfailedclosedialog" );
    }
    
    /**
     * 是否显示支付时的一卡通转卡
     */
    public boolean getshowSwitchToCardPay() 
    {
    	return JsonUtil.optBoolean(pluginConfig, "showSwitchToCardPay" );
    }
    
    /**
     * 获取用户SDK设置的充值方式
     */
    public JSONArray getPayWays()
    {
    	JSONArray payways = null;
		if( null == pluginConfig ) return null;
		try
		{
			// Unlike the has() checks above, getJSONArray throws when "payways" is absent, so a
			// missing key prints a stack trace and returns null.
			payways = pluginConfig.getJSONArray("payways");
		} 
		catch (JSONException e)
		{
			e.printStackTrace();
		}
    	return payways;
    }
    
    /**
     * 获取用户SDK设置的登录方式
     */
    public JSONArray getLoginWays()
    {
    	JSONArray loginways = null;
		if( null == pluginConfig ) return null;
		try
		{
			loginways = pluginConfig.getJSONArray("loginways");
		} 
		catch (JSONException e)
		{
			e.printStackTrace();
		}
    	return loginways;
    }
    
    /**
     * 获取用户短信渠道配置
     */
    public String getSmsPay()
    {
    	String payway = null;
		if( null == pluginConfig ) return null;
		try
		{
			// getString throws when "sms" is missing, so the result is null after a printed stack
			// trace.
			payway = pluginConfig.getString("sms");
		} 
		catch (JSONException e)
		{
			e.printStackTrace();
		}
    	return payway;
    }
    
    /**
     * 得到短信支付数组
     */
    public JSONArray getSmsPayWays()
    {
    	JSONArray jsonArray = null;
    	String values = getSmsPay();
    	if ( null != values)
    	{
    		// The "sms" value names another key in the same config. For example, "sms":"smsways"
    		// returns the array stored under "smsways"; an empty value or the literal "null"
    		// returns null.
    		if ( !values.equals("null") && values.length() != 0 )
    		{
    			try 
        		{
					// pluginConfig is non-null here, because getSmsPay returns null when it is
					// null.
					jsonArray = pluginConfig.getJSONArray(values);
				} 
        		catch (JSONException e) 
				{
					e.printStackTrace();
				}
    		}
    	}
    	
    	return jsonArray;
    }
    
    /**
     * 是否禁止提供天成游统一账号登录功能 0-表示否，显示本功能 1-表示是，不显示本功能
     */
    public int isForbidTcyUser()
    {
		return JsonUtil.optInt(pluginConfig, "isForbidTcyUser");
    }
    
    /**
     * 是否禁止自动注册
     * @return true-是；false-否
     */
    public boolean isForbidAutoRegister()
    {
    	return JsonUtil.optBoolean(pluginConfig, "forbidAutoRegister");
    }
    
    /**
     * 配置是否开启声音，默认1
     */
    public int isMusicEnabled()
    {
    	// Passes 1 as the fallback, so a missing key reads as 1.
    	return JsonUtil.optInt(pluginConfig, "isMusicEnabled", 1);
    }
    
    /**
     * 判断当前游戏是否来自天成游APP
     */
    public boolean isFromTcyApp()
    {
        // Reads AppInfo on each call, unlike the other getters, which use the cached config.
        return CT108SDKManager.getInstance().getAppInfo().getGroupId()==TCYAPP_GROUPID;
    }
    
    /**
     * 登录成功后是否显示用户设置昵称的对话框。
     */
    public boolean isShowSetNickNameDialog()
    {
        return JsonUtil.optBoolean(pluginConfig, "showSetNickNameDialog");
    }
}
