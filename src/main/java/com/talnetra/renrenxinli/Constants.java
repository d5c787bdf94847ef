/*
 * Collects the app's shared constants: integer codes, mostly written in hex and grouped in
 * REQUEST/RESULT pairs, plus string keys and action names. The nested Action, Chat and User
 * classes group payment action strings, chat keys and user-profile keys. Every member is a public
 * static final literal, so it is a compile-time constant whose value is inlined into the code that
 * uses it. Changing a value therefore means rebuilding every user of it.
 */
package com.talnetra.renrenxinli;

public final class Constants {
    
    
    /**
     * A request and its result sit one apart, e.g. VERIFY_PHONE_REQUEST 0x0289 (649) and
     * VERIFY_PHONE_RESULT 0x028A (650); pick new values clear of numbers already taken in this
     * class.
     */
    public static final int VERIFY_PHONE_REQUEST = 0x0289;
    public static final int VERIFY_PHONE_RESULT = 0x028A;
    public static final int FORGOT_PASSWORD_RESULT = 0x028C;
    public static final int REGISTRATION_REQUEST = 0x0295;
    public static final int REGISTRATION_PASS_REQUEST = 0x0297;
    public static final int REGISTRATION_PASS_RESULT = 0x0298;
    public static final int REGISTRATION_INFO_RESULT = 0x0299;
    public static final int RECHARGE_RESULT = 0x029D;
    /**
     * LOGIN_RESULT, REFRESH_ACCOUNT and REGISTER_RESULT are consecutive, 0x02E7 to 0x02E9 (743 to
     * 745).
     */
    public static final int LOGIN_RESULT = 0x02E7;
    public static final int REFRESH_ACCOUNT = 0x02E8;
    public static final int REGISTER_RESULT = 0x02E9;
    public static final int BUYERS_RECEIVING_RESULT = 0x0286;
    
    /**
     * Order codes are all distinct, e.g. ORDER_INFO_SELLER_REQUEST 0x0281 (641) sits directly
     * below SHIPMENTS_RESULT 0x0282.
     */
    public static final int ORDER_INFO_REQUEST = 0x0277;
    public static final int ORDER_INFO_RESULT = 0x0278;
    public static final int ORDER_INFO_SELLER_REQUEST = 0x0281;
    public static final int ORDER_INFO_BUYERS_REQUEST = 0x0285;
    public static final int SHIPMENTS_RESULT = 0x0282;
    public static final int MY_PERSONAL_WORKS_SELLER_REQUEST = 0x02F1;
    public static final int SALE_MY_WORKS_RESULT = 0x02F2;
    public static final int GIFT_ARTICLES_REQUEST = 0x0272;
    public static final int PERSONAL_WORKS_REQUEST = 0x027C;
    public static final int PERSONAL_WORKS_RESULT = 0x027D;
    
    public static final String RECORD_PLAZA_STATE_ID = "record_plaza_state_id";
    public static final String RECORD_PLAZA_CITY_NAME = "record_plaza_city_name";
    public static final String RECORD_PLAZA_CITY_ID = "record_plaza_city_id";
    
    /**
     * These payment action strings use a prefix unlike the one in Actions, so anything matching
     * them must use this exact text.
     */
    public static final class Action {
        public static final String PAY_SUCCESS = "com.ssbt.travelpassport.PAY_SUCCESS";
        public static final String PAY_FAILED = "com.ssbt.travelpassport.PAY_FAILED";
    }
    
    public static final int MARRIAGE_ADVISORY_ADD_RESULT = 0x0355;
    public static final int TO_MARRIAGE_ADVISORY = 0x0354;
    /**
     * The plain values 1 and 2 lie below every other int in this class, the smallest of which is
     * 0x0065 (101), so they never collide with them.
     */
    public static final int TO_HOME = 1;
    public static final int TO_UNLOCK_PASS = 2;
    
    public static final String IS_GIFT_MESSAGE = "is_gift_message";
    
    /**
     * The nested class name does not change the string, so these chat keys must still differ in
     * text from the top-level keys.
     */
    public static final class Chat {
        public static final String BID_QUESTION =  "bid_question";
        public static final String BID_QUESTION_TIME =  "bid_question_time";
        public static final String BID_QUESTION_CONTENT =  "bid_question_content";
        public static final String FROM_MASTER = "from_master";
        
        public static final String FROM_USER_NAME = "from_user_name";
        public static final String TO_USER_NAME = "to_user_name";
    }
    
    public static final int SELECT_CITY = 0x026F;
    public static final int SELECT_CITY_SUCCESS = 0x0270;
    
    /**
     * GROUP_DETAIL_DELETE, JOIN and QUIT are consecutive, 0x0248 to 0x024A (584 to 586).
     */
    public static final int GROUP_DETAIL_DELETE = 0x0248;
    public static final int GROUP_DETAIL_JOIN = 0x0249;
    public static final int GROUP_DETAIL_QUIT = 0x024A;
    
    /**
     * USER_ID and USER_NAME here hold the same strings as the top-level USER_ID and USER_NAME, so
     * either constant names the same key.
     */
    public static final class User {
        public static final String USER_NAME ="user_name";
	    public static final String USER_CITY_NAME = "user_city_name";
        public static final String USER_CITY_ID = "user_city_id";
        public static final String USER_STATE_NAME = "user_state_name";
        public static final String USER_STATE_ID = "user_state_id";
        public static final String USER_MASTER = "user_master";
        public static final String USER_ID = "user_id";
        public static final String USER_SEX = "user_sex";
        public static final String USER_BANK_NAME = "user_bank_name";
        public static final String USER_BANK_NUMBER = "user_bank_number";
        public static final String USER_BANK_CAT = "user_bank_cat";
        public static final String USER_MAIL = "user_mail";
        public static final String USER_MARITAL = "user_marital";
        public static final String USER_PUSH = "user_push";
        public static final String USER_SYSTEM_NOTIFY = "user_sys_notify";
        public static final String USER_RESUME = "user_resume";
        
        public static final String USER_AVATAR_UPLOADED = "user_avatar_uploaded";
        public static final String USER_MAIL_BIND =  "user_mail_bind";
    }
    /**
     * Address and password codes interleave from 0x024B to 0x0255 without repeats: UPDATE_PASS,
     * RECEIVING_ADDRESS, CITY_SELECT, UPDATE_PASS_SUB, EDIT_ADDRESS.
     */
    public static final int CITY_SELECT_RESULT = 0x0251;
    public static final int RECEIVING_ADDRESS_REQUEST = 0x024E;
    public static final int RECEIVING_ADDRESS_RESULT = 0x024F;
    public static final int EDIT_ADDRESS_REQUEST = 0x0254;
    public static final int EDIT_ADDRESS_RESULT = 0x0255;
    
    public static final int UPDATE_PASS_SUB_RESULT = 0x0252;
    
    public static final int UPDATE_PASS_REQUEST = 0x024B;
    public static final int UPDATE_PASS_RESULT = 0x024C;
    
    /**
     * 0x01C4 is 452, the same value as REGISTER_ADVISORY_REGISTER_SUCCESS below. A comparison
     * against either constant matches both, and one switch cannot list them as separate cases.
     */
    public static final int MY_INFO_REQUEST = 0x01C4; 
    
    public static final int SET_LOCK_PASSWORD_RESULT = 0x016A;
    public static final int PASSWORD_UPLOAD_RESULT = 0x016B;
    public static final int UNLOCK_PASS_RESULT = 0x016C;
    
    /**
     * The lock-password codes run 0x0169 to 0x016C (361 to 364), with this request first.
     */
    public static final int LOCK_PASSWORD_REQUEST = 0x0169;
    
    public static final int MY_PROFILE_UPDATE = 0x0191;
    
    public static final int BANK_UPLOAD_SUCCESS = 0x0193;
    
    public static final int REGISTER_ADVISORY_REGISTER_SUCCESS = 0x01C4;
    public static final int REGISTER_ADVISORY_UPLOAD_SUCCESS = 0x01C5;

    
    /**
     * 0xbf and 0xc0 are 191 and 192.
     */
    public static final int OTHER_REG = 0xbf;
    public static final int OTHER_REG_SUCCESS = 0xc0;
    
    public static final int AI_RECORD_REQUEST = 0x0065;
    
    public static final int POSTED_DYNAMIC_SUCCESS = 0x00ba;
    
    public static final int CHAT_TO_PROFILE = 0x01AF;
    public static final int PROFILE_BLOCK_RESULT = 0x01B0;
    
    public static final String TOP_CHAT = "top_chat";
    
    /**
     * CHECK IS USE NEW APP
     */
    public static final String IS_NEW_APP = "is_new_app";
    
    /**
     * Unlike the other keys, this value is upper-case, and string matching is case-sensitive.
     */
    public static final String GIFT_PAGE = "GIFT_PAGE";
    
    
    
    /**
     * The chum circle codes form a create pair 0x0091/0x0092 (145/146) and a topic pair
     * 0x009d/0x009e (157/158).
     */
    public static final int CREATE_CHUM_CIRCLE_REQUEST = 0x0091;
    public static final int CREATE_CHUM_CIRCLE_RESULT = 0x0092;
    
    public static final String MESSAGE_ATTR_IS_VOICE_CALL = "is_voice_call";

    /**
     * These chat action strings carry no package-style prefix, unlike the values in Actions and
     * Action.
     */
    public static final String MESSAGE_RECEIVED_ACTION = "chat.message.received";
    public static final String NEW_MESSAGE_ACTION = "chat.newmessage";
    public static final String SEND_MESSAGE_ACTION = "chat.sendmessage";
    
    public static final int CHUM_CIRCLE_TOPIC = 0x009d;
    public static final int CHUM_CIRCLE_TOPIC_ISSUE_SUCCESS = 0x009e;
    public static final int PLENARY_TO_TOPIC_DETAIL = 0x0079;
    
    /**
     * TOPIC_DELETE and TOP_QUALITY_TO_TOPIC_DETAIL are both 0x007a (122), one above
     * PLENARY_TO_TOPIC_DETAIL, so an equality test cannot tell them apart.
     */
    public static final int TOPIC_DELETE = 0x007a;
    public static final int TOP_QUALITY_TO_TOPIC_DETAIL = 0x007a;
    
    public static final int TO_TOPIC_DETAIL = 0x0077;
    
    public static final String CHUM_CIRCLE_CONTROL_FIRST = "chum_circle_control_first";
    /**
     * The leading underscore is part of each value, as it is for SYSTEM, the message keys FROM to
     * UUID, and PRODUCTS_NEW_MESSAGE.
     */
    public static final String NAME ="_name";
    public static final String AVATAR ="_avatar";
    public static final String STATE = "_state";
    public static final String CITY = "_city";
    public static final String COUNTRY = "_country";
    public static final String ADDRESS = "_address";
    public static final String BIRTHDAY = "_birthday";
    public static final String GENDER = "_gender";
    public static final String LANGUAGE = "_language";
    public static final String SIGNATURE = "_signature";
    public static final String TIME ="_time";
    
    
    /**
     * 0x032b and 0x032c are 811 and 812.
     */
    public static final int CHUM_CIRCLE_CONTROL_REQUEST = 0x032b;
    public static final int CHUM_CIRCLE_TOPIC_PAGER_REQUEST = 0x032c;
    
    public static final String RECONNECT_STATE = "reconnect_state";
    
    public static final String LOGIN_OTHER = "login_other";
    
    public static final String ACTION_RECONNECT_STATE = "action_reconnect_state";
    
    public static final String AUTO_LOGIN = "auto_login";
    
    public static final String ACCOUNT_GIFT = "gift";
    
    //SYSTEM
    public static final String SYSTEM = "_system_message";
    //GROUP
    public static final String GROUP_USERNAME = "item_groups";
    public static final String NEW_FRIENDS_USERNAME = "item_new_friends";
    
    public static final String MY_LANGUAGE = "my_language";
    public static final String OTHER_LANGUAGE = "other_language";
    
    //message from
    public static final String FROM = "_from";
    //message to
    public static final String TO = "_to";
    //message read flag
    public static final String READ = "_read";
    //message state
    public static final String NEED_SEND = "_need_send";
    //message uuid
    public static final String UUID = "_msg_uuid";
    
    //current account uid 
    public static final String CURRENT_ACCOUNT_UID = "current_account_uid";
    
    //account info
    public static final String KEY = "key";
    public static final String USER_ID = "user_id";
    public static final String USER_NAME = "user_name";
    public static final String EMAIL = "email";
    public static final String CONTAINER = "app.container";
    public static final String ACCOUNT_INFO = "account_info";
    public static final String LOGIN_STATUS = "login_status";
    /**
     * LOGIN_STATUS and IS_LOGIN_STATUS are different strings, so a value stored under one is not
     * found under the other.
     */
    public static final String IS_LOGIN_STATUS = "account_login_status";
    
    /**
     * "admin" is also the user name that Application.onCreate gives a display name through
     * UserUtils.
     */
    public static final String ACCOUNT_ADMIN = "admin";
    public static final String ACCOUNT_REMOVED = "account_removed";
    public static final String ACCOUNT_NAME = "account_name";
    //jabber
    public static final String JABBER_USER = "jabber_user";
    public static final String JABBER_PASSWORD = "jabber_password";
    
    public static final String MESSAGE_STATUS = "message_status";
    
    public static final String SHARE_CAT = "share_cat";
    //change username status receiver action 
    public static final String USERNAME_CHANGE_STATUS = "username_change_status";
    public static final String USERSEX_CHANGE_STATUS = "usersex_change_status";
    
    public static final String LOCKING_PASSWORD_SWITCH = "locking_password_switch";
    public static final String LOCKING_PASSWORD = "locking_password";
    
    public static final String MSG_NOTIFICATION = "msg_notification";
    public static final String SPEAKER_OPENS = "speaker_opens";
    public static final String SHOCK_OPEN = "shock_open";
    
    public static final String PRIVACY_PASS_SWITCH = "privacy_pass_switch";
    public static final String PRIVACY_PASSWORD = "privacy_password";
    
    public static final String ENCRYPTION_SWITCH = "encryption_switch";
    
    public static final String POSTING_RULES_TIPS = "posting_rules_tips";
    public static final String MAIL_FIRST_TIPS = "mail_first_tips";
    
    public static final String PRODUCTS_NEW_MESSAGE = "_products_new_message";
    
    public static final String SALE_MY_WORKS_TIPS = "sale_my_works_tips";
    
    
    /**
     * Same value, 200, as DELAY_TIME below; no unit is declared, so check every use before
     * changing it.
     */
    public static final int vibrationTime = 200;
    
    public static final int PERSONAL_WORKS_DETAIL_REQUEST = 0x0279;
    public static final int PERSONAL_WORKS_DETAIL_RESULT = 0x027A;
    
    
    /**
     * MY_INFO and MY_INFO_EXIT are written in decimal, 613 and 614 (0x0265 and 0x0266), unlike the
     * hex codes around them.
     */
    public static final int MY_INFO = 613;
    public static final int MY_INFO_EXIT = 614;
    /**
     * The bid and group-creation codes are consecutive, 0x0238 to 0x023C (568 to 572).
     */
    public static final int QUESTION_BID = 0x0238;
    public static final int QUESTION_BID_CANCEL = 0x0239;
    public static final int QUESTION_BID_SUCCESS = 0x023A;
    public static final int CREATE_GROUP = 0x023B;
    public static final int CREATE_GROUP_SUCCESS = 0x023C;
    public static final String IS_BROADCAST = "is_broadcast";
    
    public static final int DELAY_TIME = 200;
    
    /**
     * At 1500 this is the largest timing value here, 7.5 times DELAY_TIME.
     */
    public static final int PULL_BUFFER_TIME = 1500;
}
