package com.mibelor.maid.main;

// Keys of the encrypted USERINFO prefs (UserInfoPrefs) and the keys the replies are decoded with.
// Names that stand for one stored value share one string.
public class UserPrefKeys {

    // login flag
    public static final String KEY_LOGIN_FLAG = "USER_LOGIN";
    public static final String LOGIN_STATE = KEY_LOGIN_FLAG;
    public static final String LOGIN_STATUS = KEY_LOGIN_FLAG;
    public static final String LOGGED_IN = KEY_LOGIN_FLAG;
    public static final String LOGGED_IN_KEY = KEY_LOGIN_FLAG;
    public static final String loggedIn = KEY_LOGIN_FLAG;
    public static final String IS_LOGIN = KEY_LOGIN_FLAG;
    public static final String USER_STATUS = KEY_LOGIN_FLAG;

    // account phone number (registration stores the account name under it too)
    public static final String PHONE = "USER_PHONE";
    public static final String PHONE_KEY = PHONE;
    public static final String PHONE_NUMBER = PHONE;
    public static final String PHONE_NUMBER_KEY = PHONE;
    public static final String userNameKey = PHONE;

    public static final String USER_NAME = "USER_NAME";
    public static final String switchAccountKey = "SWITCH_ACCOUNT";
    public static final String TOKEN = "USER_TOKEN";
    public static final String ORDER_KEY = "USER_ORDER";

    // profile
    public static final String NICKNAME = "USER_NICKNAME";
    public static final String NICKNAME_KEY = NICKNAME;
    public static final String SEX = "USER_SEX";
    public static final String SEX_KEY = SEX;
    public static final String BIRTHDAY = "USER_BIRTHDAY";
    public static final String BIRTHDAY_KEY = BIRTHDAY;
    public static final String PROVINCE = "USER_PROVINCE";
    public static final String CITY = "USER_CITY";
    public static final String JOB = "USER_JOB";
    public static final String EMAIL = "USER_EMAIL";

    // AES key of the stored values and of the login reply: AesCrypto's default key.
    public static final String AES_KEY = "YOUR_AES_KEY_16B";
    public static final String SECRET_KEY = AES_KEY;

    // XOR keys of the other replies.
    public static final String KEY = "";
    public static final String TEXT_KEY = "";
    public static final String DECODE_KEY = "";
    public static final String responseKey = "";
    public static final String PRICE_KEY = "";
    public static final String CRYPT_KEY = "";

    public static final String URL_AD_AWARD = "https://api.example/adAward.php";
}
