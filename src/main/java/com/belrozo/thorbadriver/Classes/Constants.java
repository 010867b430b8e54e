/*
 * Holds the app's shared fixed values: integer row types for the local database, trip progress in
 * both word and integer form, intent and preference keys, broadcast action names, notification
 * topic prefixes, font file names and account and message state words. Nothing here has behaviour;
 * other code stores under or compares against these values, so changing one changes what is read
 * back or matched. Every member is a literal except two: KEY_FIREBASE_TOKEN is not final, and
 * MAIN_ACTIVITY_CLASS is a class literal.
 */
package com.belrozo.thorbadriver.Classes;

import com.belrozo.thorbadriver.MainActivity;

public class Constants {
    /**
     * DB_* values are the integer "type" a DBModel row is stored under. DBFunction reads rows by
     * these constants, so every writer must store under the same numbers.
     */
    public static final int DB_CarsModel = 1;
    public static final int DB_RecentPlacesModel = 2;
    public static final int DB_SliderImagesModel = 8;
    public static final int DB_BMyAddressesModel = 9;
    public static final int DB_CountriesModel = 6;
    public static final int DB_CitiesModel = 7;
    public static final int DB_TermsModel = 5;
    public static final int DB_FiltersModel = 11;
    public static final int DB_TicketsModel = 10;
    public static final int DB_CompletedOrdersModel = 12;
    public static final int DB_ConfigModel = 13;
    /**
     * The DB_* numbers are not in declaration order; with DB_Pages (3) and DB_Settings (4) they
     * fill 1 to 14 with no repeats. DBFunction reads with findFirst on the type, so a new type
     * given a number already in use would read back another type's row; 15 is the next free value.
     */
    public static final int DB_Model = 14;

    /**
     * Trip progress as lower-case words. The STATUS_* integers further down are a separate numeric
     * set, and nothing here links a word to its number.
     */
    public static final String ARRIVE_CLIENT = "arrived";
    public static final String CLIENT_PICKED_UP = "pickedup";
    public static final String COMPLETED = "completed";
    public static final String CANCELLED = "cancelled";


    /**
     * Intent action names; a receiver only gets a broadcast whose action string matches its filter
     * exactly, so sender and receiver must use the same constant.
     */
    public static final String BROADCAST_REFRESH = "broadcast_refresh";
    public static final String OPEN_MAIN = "open_main";
    public static final String OPEN_SEARCH = "open_search";

    public static final String NO_DRIVERS = "no_drivers";

    public static final int Points_To_SAR = 100;


    /**
     * NULL is the four-letter text "null", not a null reference, so comparing with it only matches
     * that literal text.
     */
    public static final String ERROR = "error";
    public static final String SAVE = "save";
    public static final String UNCONFIRM = "unconfirm";
    public static final String NEW = "new";
    public static final String FAIL = "fail";
    public static final String CLEAR = "clear";
    public static final String PICK = "pick";
    public static final String LOCAL = "local";
    public static final String CAPTURE = "capture";
    public static final String NO_CONNECTION = "no connection";
    public static final String NULL = "null";
    public static final String AUTH_EXCEPTION = "AuthenticationException";
    public static final String Paly_Link = "www.google.com";

    /**
     * These two share the numbering of the DB_* row types above and take the two numbers, 3 and 4,
     * that those leave free.
     */
    public static final int DB_Pages = 3;
    public static final int DB_Settings = 4;

    public static final String TOKEN_INVALID = "Unauthorized";
    /**
     * TOKEN_PREFIX ends in a space, so a token is joined directly: "Bearer " + "abc" gives "Bearer
     * abc".
     */
    public static final String TOKEN_PREFIX = "Bearer ";
    /**
     * Chat refresh action names, followed by the keys for values passed alongside them.
     */
    public static final String ACTION_REFRESH_CHAT_STATUS = "action_refresh_chat_status";
    public static final String ACTION_REFRESH_CHAT_COUNT = "action_refresh_chat_count";
    public static final String KEY_CHAT_ID = "key_chat_id";
    public static final String KEY_CHAT_STATUS = "key_chat_status";
    public static final String KEY_CHAT_IS_ARCHIVE = "key_chat_is_archive";
    public static final String KEY_NOTIFICATION_COUNT = "key_notification_count";
    public static final String KEY_NOTIFICATION_ID = "key_notification_id";
    public static final String KEY_CONVERSATION_ID = "key_conversation_id";
    public static final String KEY_MESSAGE_ID = "key_message_id";
    public static final String KEY_STORY_ID = "key_story_id";
    public static final String KEY_TRIP_ID = "key_trip_id";
    public static final String KEY_COMPANY_CATEGORIES = "key_company_categories";
    public static final String KEY_IS_CHAT_LIST = "key_is_chat_list";
    public static final String KEY_IS_NOTIFY = "key_is_notify";
    public static final String KEY_NOTIFY_TYPE = "key_notify_type";
    public static final String KEY_OPEN_TYPE = "key_open_type";
    public static final String KEY_POSITION = "key_position";

    public static final String APPROVED = "approved";
    public static final String ACCEPTED = "accepted";
    public static final String REJECTED = "rejected";
    public static final String ASSIGNED = "assigned";
    public static final int PAYMENT_CASH = 1;
    /**
     * java.util.TimeZone reads "GMT+3" as a fixed offset three hours ahead of GMT all year, with
     * no daylight saving changes.
     */
    public static final String TIME_ZONE = "GMT+3";
    public static final String KEY_FRAGMENT_TYPE = "key_fragment_type";

    public static final String FRAG_ABOUT = "frag_about";
    public static final String FRAG_TERMS = "frag_terms";
    public static final String FRAG_POLICY = "frag_policy";
    public static final String FRAG_BLOCK_ACCOUNTS = "frag_block_accounts";
    public static final String FRAG_MUTE_ACCOUNTS = "frag_mute_accounts";
    public static final String FRAG_DELETE_ACCOUNT = "frag_delete_account";
    public static final String FRAG_CHAT_ARCHIVE = "frag_chat_archive";

    /**
     * Topic values ending in an underscore act as prefixes, so appending an id needs no separator:
     * "notifications_user_" + 7 gives "notifications_user_7". NOTIFICATION_TOPIC is itself a
     * prefix of NOTIFICATION_USER_TOPIC, so a startsWith test on it matches user topics too.
     */
    public static final String NOTIFICATION_TOPIC = "notifications_";
    public static final String NOTIFICATION_USER_TOPIC = "notifications_user_";
    public static final String DRIVERS = "Drivers";
    public static final String TRIPS = "Trips";


    public static final String REFRESH_CHAT_LIST = "refresh_cha_list";
    /**
     * Unlike the other String constants this one is not final, so any code may reassign it and
     * every later reader sees the new key.
     */
    public static String KEY_FIREBASE_TOKEN = "firebase_token";
    public static final String REFRESH_MAIN_POSTS = "refresh_main_posts";
    public static final String ACCOUNT_DISABLED = "disabled";
    public static final String ACCOUNT_ACTIVE = "active";


    /**
     * Account debt levels in decreasing order: max, medium, low.
     */
    public static final String ACCOUNT_MAX_DEBIT = "level_max_debt";
    public static final String ACCOUNT_MEDIUM_DEBIT = "level_medium_debt";
    public static final String ACCOUNT_LOW_DEBIT = "level_low_debt";
    /**
     * Trip status codes run 1 to 14 with no gaps or repeats, so each number maps to exactly one
     * constant; 15 is the next free code.
     */
    public static final int STATUS_NEW = 1;
    public static final int STATUS_SENDING = 2;
    public static final int STATUS_APPROVED = 3;
    public static final int STATUS_NO_DRIVERS = 4;
    public static final int STATUS_SELECTED = 5;
    public static final int STATUS_ARRIVED = 6;
    public static final int STATUS_DRIVING = 7;
    public static final int STATUS_PICKEDUP = 8;
    public static final int STATUS_CANCELED = 9;
    public static final int STATUS_COMPLETED = 10;
    public static final int STATUS_RATED = 11;
    public static final int STATUS_COLLECTED = 12;
    public static final int STATUS_REJECTED_BY_SYSTEM = 13;
    public static final int STATUS_REJECTED_BY_DRIVER = 14;
    public static final String CURR_TRIP_ID = "curr_trip_id";


    /**
     * Two-letter language codes.
     */
    public static final String English = "en";
    public static final String Arabic = "ar";
    /**
     * Font file names including the .ttf extension; a lookup by name must match the file name
     * exactly, including case.
     */
    public static final String NORMAL_FONT = "Cairo-Regular.ttf";
    public static final String BOLD_FONT = "Cairo-Bold.ttf";

    public static final String ICON_AWSM_FONT = "fa-light-300.ttf";
    public static final String ICON_OLD_AWSM_FONT = "fontawesome_webfont.ttf";
    public static final String ICON_MOON_FONT = "icomoon.ttf";

    public static final String CHAT_TOPIC = "chat_";
    public static final String INBOX_MESSAGES = "inbox_messages";
    public static final String SENT_MESSAGES = "sent_messages";
    public static final String FAVOURITE_MESSAGES = "favourite_messages";
    /**
     * Keys for values passed between screens or stored in preferences; two values put under the
     * same key in one Bundle or preference file overwrite each other, so each key string must stay
     * distinct.
     */
    public static final String KEY_LNG = "key_lng";
    public static final String STATUS = "status";
    public static final String KEY_MOBILE = "key_mobile";
    public static final String KEY_PASSWORD = "key_password";
    public static final String KEY_USERNAME = "key_username";
    public static final String KEY_WALKTHROUGH_TITLE = "key_walkthrough_title";
    public static final String KEY_WALKTHROUGH_DESC = "key_walkthrough_desc";
    public static final String KEY_WALKTHROUGH_IMG_RES = "key_walkthrough_img_res";
    public static final String KEY_LOCATION = "key_location";
    public static final String KEY_LOGIN_PREFERANCE = "key_login_preferance";
    public static final String KEY_MEMBER = "key_member";
    public static final String KEY_MEMBER_LOCATION = "key_member_location";
    public static final String KEY_SHOW_WORK_HOUR = "key_show_work_hour";
    public static final String KEY_USER_ID = "key_user_id";
    public static final String KEY_MEMBER_LANGUAGE = "key_member_language";
    public static final String KEY_IS_REGISTER = "key_is_register";
    public static final String KEY_FIRST_RUN = "key_first_run";
    public static final String KEY_FIRST_OPEN = "key_first_open";
    public static final String KEY_NAV_LIST = "key_nac_list";
    public static final String KEY_TRIP_PRICE = "key_trip_price";
    public static final String KEY_TRIP_MODEL = "key_trip_model";
    public static final String KEY_IMAGE_DATA = "key_image_data";
    public static final String KEY_IMAGE_URL = "key_image_url";

    public static final String EMAIL = "email";
    public static final String PASSWORD = "password";
    public static final String MOBILE = "mobile";
    public static final String AVATAR = "avatar";
    public static final String NAME = "name";

    public static final String KEY_SEARCH_SALARY = "key_search_salary";
    public static final String KEY_SEARCH_GENDER = "key_search_gender";
    public static final String KEY_SEARCH_CITY = "key_search_city";

    public static final String MAIN_POSTS = "main_posts";
    public static final String FRIEND_POSTS = "friend_posts";
    public static final String MY_POSTS = "my_posts";

    public static final String KEY_BODY = "key_body";
    public static final String KEY_DATE = "key_date";
    public static final String KEY_TICKET_ID = "key_ticket_id";


    public static final String FACEBOOK = "facebook";
    public static final String TWITTER = "twitter";
    public static final String GOOGLE = "google";
    public static final String LANGUAGE = "language";


    /**
     * A class literal rather than a plain value: it keeps a compile-time link from this class to
     * MainActivity, so renaming or moving that activity requires changing this line.
     */
    public static final Class<MainActivity> MAIN_ACTIVITY_CLASS = MainActivity.class;
    public static final String CHAT_ARCHIVE = "archive";
    public static final String CHAT_ACTIVE = "chat";
    /**
     * The same dialing prefix in two forms, once after 00 and once after +, so a number can be
     * written in either international form.
     */
    public static final String COUNTRY_CODE = "00966";
    public static final String COUNTRY_CODE_PLUS = "+966";

    public static final String MESSAGE_SENT = "sent";
    public static final String MESSAGE_RECEIVED = "received";

    public static final String UNAUTHENTICATED = "unauthenticated";
    public static final String AUTHENTICATED = "authenticated";


}
