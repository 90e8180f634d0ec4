/*
 * Defines string constants used as field names for SDK requests, responses and stored values, so
 * callers share one spelling of each key. Keys match case-sensitively as JSON names. Several
 * constants differ only in case or word form, so use the constant instead of retyping the string.
 */
package com.ct108.sdk.common;

/**
 * API参数定义
 * 
 */
public class ProtocalKey {

    /**
     * 请求登陆的类型
     */
    public static final String TYPE = "Type";
    
    public static final String DATA = "Data";

    /**
     * 新版授权码
     */
    public static final String CODE = "Code";


    /**
     * 旧版授权码、新版也在使用
     */
    public static final String CODEID = "CodeID";


    /**
     * 应用Id
     */
    public static final String APPCODE = "AppCode";


    /**
     * 应用Id
     */
    public static final String APPID = "AppId";


    /**
     * 分组id
     */
    public static final String AGENT_GROUP_ID = "AgentGroupID";


    /**
     * 触媒Id
     */
    public static final String CHANNEL_ID = "ChannelID";


    /**
     * 用户注册ip
     */
    public static final String REGIP = "RegIP";

    /**
     * USERIP ("UserIP") is a separate key from REGIP ("RegIP"); data under one is not found under
     * the other.
     */
    public static final String USERIP = "UserIP";

    /**
     * token过期的时间戳
     */
    public static final String EXPIREDTIMESTAMP = "ExpiredTimestamp";

    /**
     * 用了自动升级自增版本号
     */
    public static final String VERSION = "Version";

    /**
     * 用户名称
     */
    public static final String USERNAME = "UserName";
    
    /**
     * ACCOUNT ("Account") and USERNAME ("UserName") are distinct keys, not aliases.
     */
    public static final String ACCOUNT = "Account";

    /**
     * 密码
     */
    public static final String PASSWORD = "Password";
    
    public static final String ACCESSTOKEN = "AccessToken";
    
    public static final String REFRESHTOKEN = "RefreshToken";
    
    public static final String OPENID = "OpenID";
    
    /**
     * EXPIRES ("Expires"), TOKENEXPIRES ("TokenExpires"), EXPIREDTIMESTAMP and LOGINTOKENEXPIRED
     * are four different keys.
     */
    public static final String EXPIRES = "Expires";
    
    public static final String TOKENEXPIRES = "TokenExpires";
    
    /**
     * AREA, PROVINCE, CITY and DISTRICT are independent keys, and NATIVECITY ("NativeCity") is
     * separate again from CITY.
     */
    public static final String AREA = "Area";
    public static final String PROVINCE = "Province";
    public static final String CITY = "City";
    public static final String DISTRICT = "District";
    
    /**
     * Id标识
     */
    public static final String ID = "ID";
    
    /**
     * 用户ID
     */
    public static final String USERID = "UserID";
    
    public static final String RECOMMENDERID = "RecommenderID";

    /**
     * 用户头像id url，encoding base64
     */
    public static final String FACEURL = "FaceUrl";
    
    /**
     * HEAD_URL ("HeadUrl") is a different key from FACEURL ("FaceUrl").
     */
    public static final String HEAD_URL = "HeadUrl";

    /**
     * 用户来源id
     */
    public static final String REGFROM = "RegFrom";

    /**
     * 性别
     */
    public static final String SEX = "Sex";
    
    /**
     * GENDER ("Gender") and SEX ("Sex") coexist as different keys; a lookup with one does not find
     * data stored under the other.
     */
    public static final String GENDER = "Gender";
    
    public static final String 	BIRTHDAY = "Birthday";
    
    public static final String 	COUNTRY = "Country";

   
    public static final String OAUTHINFO = "OAuthInfo";
    /**
     * AppID ("AppID") differs from APPID ("AppId") only in the case of the final letter. JSON
     * lookup is case-sensitive, so they name different fields and must not be swapped.
     */
    public static final String AppID = "AppID";
    
    /**
     * （短）验证码
     */
    public static final String VERIFYCODE = "VerifyCode";
    
    public static final String NATIVECITY = "NativeCity";
    
    /**
     * The value is all lowercase, "result", unlike the capitalized keys around it; "Result" would
     * not match.
     */
    public static final String RESULT = "result";
    
    /**
     * 消息
     */
    public static final String MESSAGE = "Message";
    
    /**
     * 状态码
     */
    public static final String STATUSCODE = "StatusCode";
    
    /**
     * 随机码
     */
    public static final String RANDOMKEY = "RandomKey";
    
    /**
     * 手机硬件信息
     */
    public static final String MOBILEHARDINFO = "MobileHardInfo";
    
    /**
     * 手机硬件ID
     */
    public static final String HARD_ID = "HardID";
    
    /**
     * 控制是否展示健康游戏忠告
     */
    public static final String ISNEEDTOSHOWHEALTHYADVICE = "IsNeedToShowHealthyAdvice";
    
    /**
     * 不能更改昵称错误提示语
     */
    public static final String DIALOGSTRING = "DialogString";
    
    /**
     * The constant is named DIALOGCONTEXT but its value is "DialogContent".
     */
    public static final String DIALOGCONTEXT = "DialogContent";
    
    public static final String DIALOGBUTTONLEFT = "DialogButtonLeft";
    
    public static final String DIALOGBUTTONRIGHT = "DialogButtonRight";
    
    public static final String VERIFYCODETYPE = "VerifyCodeType";
    
    /**
     * SMS校验码
     */
    public static final String SMS_VERIFY_CODE = "SmsVerifyCode";
    
    public static final String VERIFYIMAGE = "VerifyImage";

    /**
     * The value starts with a lowercase letter, "newPassword", unlike PASSWORD ("Password") and
     * OLDPWD ("OldPwd").
     */
    public static final String NEWPASSWORD = "newPassword";

    /**
     * SECURE_PWD ("SecurePwd") and HAS_SECURE_PWD ("HasSecurePwd") are two separate keys.
     */
    public static final String SECURE_PWD = "SecurePwd";

    public static final String HAS_SECURE_PWD = "HasSecurePwd";
    
    /**
     * Email地址
     */
    public static final String MAIL_ADDR = "MailAddr";

    /**
     * 分区id
     */    
    public static final String SYSTEMID = "SystemID";
    
    public static final String OLDPWD = "OldPwd";

    /***
     * 手机号码
     */
    public static final String HandPhone = "HandPhone";
    
    /***
     * 用户邮箱
     */
    public static final String EMAIL  = "Email";
    
    /**
     * 设备码
     */
    public static final String HARDINFO = "HardInfo";
    
    /***
     * 第三方Id
     */
    public static final String OPENUSERINFO = "OpenUserInfo";

    /**
     * 第三方验证数据(HasNoUser验证接口使用)
     */
    public static final String VERIFYDATA = "verifyData";

    /**
     * 登录token
     */
    public static final String LOGINTOKEN = "LoginToken";

    /**
     * token过期时间
     */
    public static final String LOGINTOKENEXPIRED = "LoginTokenExpired";
    
    /**
     * 用户基础类
     */
    public static final String USERINFO = "UserInfo";
    
    /**
     * EXTINFO ("ExtInfo") and STATEXTINFO ("StatExtInfo") are distinct keys.
     */
    public static final String EXTINFO = "ExtInfo";

    /***
     * 上次登录时间
     */
    public static final String PREVLOGONINFO = "PrevLogonInfo";

    /**
     * 登录域名
     */
    public static final String ActiveUrl = "ActiveUrl";
    
    /**
     * SDK的游戏ID
     */
    public static final String GAMEID = "GameID";
    
    
    /**
     * 从哪个游戏获取的UserCenter;
     */
    public static final String IsFromUserCenter = "IsFromUserCenter";

    /**
     * The value ends in a lowercase "d", "ChildAppId", matching APPID's spelling rather than
     * AppID's.
     */
    public static final String CHILD_APP_ID = "ChildAppId";

    /**
     * 控制是否使用手机号登录
     */
    public static final String IsOpenMobileLogin = "IsOpenMobileLogin";

    /**
    * 控制是否使用手机号登录
    */
    public static final String IsOpenMobileLoginByMobile = "IsOpenMobileLoginByMobile";

    /**
     * 是否开启手机号注册业务
     */
    public static final String IsOpenMobileLogon = "IsOpenMobileLogon";

    /**
     * 控制第一次登录时是否需要一键注册
     */
    public static final String IsOneKeyRegHardInfo = "IsOneKeyRegHardInfo";
    
    /**
     * 二维码
     */
    public static final String QRCODE = "QRCode";
    
    /**
     * 是否已离线客户端绑定了手机(1-已经绑定了手机，0-没绑定手机)
     */
    public static final String IsBindMobile = "IsBindMobile";
    
    /**
     * IsVerifiedMobile is a separate key from IsBindMobile; they may be sent independently.
     */
    public static final String IsVerifiedMobile = "IsVerifiedMobile";
    
    public static final String IsVerifiedEmail = "IsVerifiedEmail";
    
    public static final String IsVerifiedIDCard = "IsVerifiedIDCard";
    
    /**
     * The trailing "2" is part of the key, so this is a different field from IsVerifiedIDCard.
     */
    public static final String IsVerifiedIDCard2 = "IsVerifiedIDCard2";

    /**
     * 是否找回密码上报修改问题
     */
    public static final String IS_FIND_PASSWORD_BY_PHONE = "IsFindPasswordByPhone";
    
    /**
     * 是否是新用户
     */
    public static final String ISNEWUSER = "IsNewUser";

    /**
     * The value begins with a dot, ".QQEntry", so unlike the keys above it is not a bare field
     * name; the dot is part of the string, as in WECHATENTRY.
     */
    public static final String QQENTRY = ".QQEntry";

    public static final String WECHATENTRY = ".WechatEntry";

    /**
    SMS防刷验证码
     */
    public static final String SMSCODE = "SmsCode";

    /**
     * SMSTOKEN, SMSCODE, SMS_VERIFY_CODE and VERIFYCODE are four different keys with different
     * spellings.
     */
    public static final String SMSTOKEN = "SmsToken";

    /**
     * IMEIID, IMSIID and WIFIID are three independent keys, each distinct from HARD_ID, HARDINFO
     * and MOBILEHARDINFO.
     */
    public static final String IMEIID = "ImeiID";

    public static final String IMSIID = "ImsiID";

    public static final String WIFIID = "WifiID";
    
    /**
     * 弹框标题
     */
    public static final String NAME = "Name";
    
    /**
     * 是否可以更改昵称  1:可以，0：不可以
     */
    public static final String NICK_NAME_CAN_UPDATE="NickNameCanUpdate";
    
    /**
     * NICKNAMEAVAILABLE is a separate key from NICK_NAME_CAN_UPDATE.
     */
    public static final String NICKNAMEAVAILABLE="NickNameAvailable";
    
    /**
     * 用户记录呢称（登录成功以后返回的）
     */
    public static final String NICKNAME = "NickName";
    
    /**
     * Spelled "Successed" in the value; lookups must use this exact form, as with
     * IsUpdateUserNameSuccessed.
     */
    public static final String IsUpdatePasswordSuccessed="IsUpdatePasswordSuccessed";

    public static final String UNION_ID = "UnionID";
    
    /**
     * 第三方登录传递到服务器的参数名
     */
    public static final String THIRD_LIST="ThirdList";
    
    /**
     * SDK记录的上次登录的用户名称（登录成功以后记录）
     */
    public static final String LOGINING_USER_NAME = "LoginingUserName";

    /**
     * APP PartnerAppID(游戏联运方的appId)
     */
    public static final String PARTNERAPPID = "PartnerAppID";
    
    /**
     * The constant has a PAY_ prefix, but the value is only "QuickPayWay".
     */
    public static final String PAY_QUICK_PAY_WAY = "QuickPayWay";
    
    public static final String PAYCARDINFO = "PayCardInfo";
    
    public static final String PAYUSERINFO = "PayUserInfo";

    public static final String IS_BIND_EMAIL = "IsBindEmail";

    /**
     * The value is just "IsBind", shorter than IsBindMobile and IS_BIND_EMAIL ("IsBindEmail").
     */
    public static final String IS_BIND_THIRD_ACCOUNT = "IsBind";

    public static final String OSNAME = "OSName";

    public static final String USERTYPE = "UserType";
    
    /**
     * Uses snake case, "verify_code_key", unlike VERIFYCODE ("VerifyCode") and VERIFYCODETYPE.
     */
    public static final String VERIFYCODEKEY = "verify_code_key";

    public static final String STATEXTINFO = "StatExtInfo";

    public static final String IsUpdateUserNameSuccessed = "IsUpdateUserNameSuccessed";


    /**
     * The value is lowercase, "hashmap", unlike the capitalized keys.
     */
    public static final String HASHMAP ="hashmap";

    /** 第三方登录回调使用  */
    public static final String OLDUSERNAME = "OldUserName";

    /** 第三方登录回调使用  */
    public static final String NEWUSERNAME = "NewUserName";

    /** 第三方登录回调使用  */
    public static final String MOBILEPHONE = "MobilePhone";

    /**用户手机型号*/
    public static final String MOBILE="Mobile";

    public static final String DOWNLOADGROUP ="DownloadGroup";
    
    /**
     * The value ends in an uppercase "NO", "SimSerialNO", which must be matched exactly.
     */
    public static final String SIMSERIALNO = "SimSerialNO";
    
}
