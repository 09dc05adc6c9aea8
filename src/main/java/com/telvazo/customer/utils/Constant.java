/*
 * Holds app-wide constants as static members: country and currency codes, page URLs,
 * SimpleDateFormat patterns, card-brand prefix regexes, ride status strings, request codes,
 * notification channel ids and permission groups. Only carnameArray calls out to ResourceUtils,
 * and it resolves its labels once, when the class is first initialized. Several groups are meant
 * to be read in parallel by index, such as the car name and image arrays, and each permission
 * array with its denial-message array.
 */
package com.telvazo.customer.utils;

import android.Manifest;

import com.telvazo.customer.R;

public class Constant {
    public final static float ZOOM_LEVEL = 15;


    public final static String COUNTRY = "SG";

    public final static String CURRENCY = "SGD";


    public final static String STRIPE_AGREEMENT_LINK="https://stripe.com/sg/connect-account/legal";

    public final static String urlHelps = "https://service.example/page/faq";
    public final static String how_it_works = "https://www.service.example/page/how-it-work-rider";

    public final static String urlTermsCondition = "https://service.example/page/term-condition";
    public final static String urlPrivacyPolicy = "https://service.example/page/privacy-policy";
    public final static String WebsiteLink = "https://service.example/";
    public static final String LOAD_HTML_FOR = "load_html_for";


    public static final int MAX_ITEM_LIMIT = 20;

    public static final String MasterCard = "MasterCard";

    public static final String Unknown = "Unknown";
    public static final String Visa = "Visa";
    public static final String American_Express = "American Express";
    public static final String Diners_Club = "Diners Club";
    public static final String Discover = "Discover";
    public static final String JCB = "JCB";
    public static final String Master_Card = "Master Card";
    public static final String American_E = "American E";


    /**
     * The quoted 'Z' is matched as a literal character and is not parsed as a zone, so a formatter
     * using this pattern needs its time zone set explicitly, as DateUtils.isToday does with UTC.
     */
    public static final String INPUT_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
    /**
     * Here Z is unquoted, so SimpleDateFormat reads a numeric offset such as +0800, and the result
     * does not depend on the formatter's own zone.
     */
    public static final String INPUT_DATE_FORMAT2 = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";
    /**
     * hh with aa gives a 12-hour clock plus an AM/PM marker; the _24HOUR variants below use HH and
     * drop the marker.
     */
    public static final String OUTPUT_DATE_FORMAT = "dd MMM, hh:mm aa";
    /**
     * DateUtils.displayDate passes this 24-hour layout to CommonUtils.getDateInFormat as the first
     * pattern, together with the local-time string it formats.
     */
    public static final String OUTPUT_DATE_FORMAT_OTHER = "yyyy-MM-dd HH:mm:ss";
    public static final String OUTPUT_DATE_FORMAT_24HOUR = "dd MMM, HH:mm";
    /**
     * Uses a dot between hours and minutes, unlike the colon in OUTPUT_TIME_FORMAT_24HOUR, so
     * today's entries read, for example, 09.30 PM in 12-hour mode against 21:30 in 24-hour mode.
     */
    public static final String OUTPUT_TIME_FORMAT = "hh.mm aa";
    public static final String OUTPUT_TIME_FORMAT_24HOUR = "HH:mm";


    public static final String OUTPUT_DATE_FORMAT_WITH_YEAR = "dd MMM yy, hh:mm aa";
    public static final String OUTPUT_DATE_FORMAT_WITH_YEAR_24HOUR = "dd MMM yy, HH:mm";
    public static final String OUTPUT_ONLY_DATE_FORMAT_WITH_YEAR_24HOUR = "dd MMM yyyy";


    /**
     * Each card pattern anchors only a prefix and then allows any number of further digits,
     * including none, so it already matches a partly typed number; for example, 4 alone matches
     * regVisa.
     */
    public static final String regVisa = "^4[0-9]{0,}$";
    /**
     * Covers 51 to 55, and the 2221 to 2720 range piece by piece: 222[1-9], 22[3-9], 2[3-6],
     * 27[01] and 2720. For example, 5105 matches through 5[1-5].
     */
    public static final String regMaster = "^(5[1-5]|222[1-9]|22[3-9]|2[3-6]|27[01]|2720)[0-9]{0,}$";
    /**
     * Any number starting with 6 matches this pattern, so it overlaps regDiscover, and the brand a
     * number gets depends on the order in which a caller tests them.
     */
    public static final String regMaestro = "^(5[06789]|6)[0-9]{0,}$";
    public static final String regExpress = "^3[47][0-9]{0,}$";
    /**
     * The class [0-59] means the digits 0 to 5 or 9, so numbers starting 300 to 305 or 309 match,
     * as does any number starting 36, 38 or 39.
     */
    public static final String regDiners = "^3(?:0[0-59]{1}|[689])[0-9]{0,}$";
    public static final String regDiscover = "^(6011|65|64[4-9]|62212[6-9]|6221[3-9]|622[2-8]|6229[01]|62292[0-5])[0-9]{0,}$";
    /**
     * Starts with 2131, 1800 or 35; the 35 prefix collides with neither regExpress (34, 37) nor
     * regDiners.
     */
    public static final String regJCB = "^(?:2131|1800|35)[0-9]{0,}$";
    public static final int REQUEST_CODE_CAR = 141;
    public static final int REQUEST_CODE_LICENCE = 142;

    public static final String DIR_SILI_COMPRESSOR = "/SiliCompressor";

    public static final int REQUEST_CODE_PROFILE = 143;
    public final static String completed = "completed";
    public final static String requested = "requested";
    public final static String accepted = "accepted";
    public final static String deleted = "deleted";
    public final static String arrived = "arrived";
    public final static String driverCancelled = "driver_cancelled";
    public final static String customerCancelled = "customer_cancelled";
    public final static String timeout = "timeout";
    public final static String preAccepted = "pre-accepted";
    public final static String started = "started";
    public final static String appPackageName = "com.telvazo.customer";
    /**
     * The package name is concatenated onto the store link, so changing appPackageName changes the
     * shared link; the two newlines put the link in its own paragraph.
     */
    public final static String SHARE_CONTENT_SOCIAL = "I Just had an awesome ride with SIX app, please give it a try, download their app here. \n\nhttps://play.google.com/store/apps/details?id=" + Constant.appPackageName;

    public static final String SINGTEL_DASHCARD_DIGIT = "404585";

    public final static String sixtncLink = "https://service.example/";

    /**
     * Queried with format=json, so the address comes back as a JSON object rather than as bare
     * text.
     */
    public final  static  String ipconfig="https://api.ipify.org/?format=json";



    /**
     * Resolved once at class initialization, so the labels keep whatever language resources were
     * active then; the field is not final. Its six entries are ordered to match carImageArray, so
     * index i pairs a name with its image.
     */
    public static String[] carnameArray= {ResourceUtils.getString(R.string.Standard),ResourceUtils.getString(R.string.Six_Seater),ResourceUtils.getString(R.string.Premium),
            ResourceUtils.getString(R.string.Six_Seater_Luxaury),ResourceUtils.getString(R.string.Luxury),ResourceUtils.getString(R.string.taxi)};
    public static int[] carImageArray= {R.mipmap.standard,R.mipmap.six_seater,R.mipmap.premium,
            R.mipmap.six_seater_lx,R.mipmap.luxury,R.mipmap.taxi};


    /**
     * pending and pre_accepted are not final, unlike the status strings above, and pre_accepted
     * holds the same text as preAccepted.
     */
    public static String pending = "pending";
    public static String pre_accepted = "pre-accepted";
    public static final String SocketTag = "telvazo";
    public static final int PROXIMITY_RADIUS = 10000;

    public static final String PHOTO_DIRECTORY_NAME = "telvazo";
    public static final int ACTION_REQUEST_CAMERA = 222;
    public static final int ACTION_REQUEST_GALLERY = 223;
    public static final int PIC_CROP = 33;

    /**
     * HOME shares 1 with PICKUP, and WORK shares 2 with DROPOFF, so a value from this group can
     * only be read once it is known which pair of types it belongs to.
     */
    public static final int TYPE_HOME = 1;
    public static final int TYPE_PICKUP = 1;
    public static final int TYPE_DROPOFF = 2;
    public static final int TYPE_WORK = 2;
    public static final int TYPE_CUSTOM = 3;
    public static final int TYPE_OTHER = 4;


    public static final String APP_VERSION = "1.2.1";
    public static final String DEVICE_TYPE = "android";

    public static final String LOG_SOCKET = "LOG_SOCKET";


    public static final String APPNAME = "SIX";

    public static final double radiusInMiles = .5;

    /**
     * Channel id paired with CHANNEL_ID_NAME; the _1 pair below defines a second, separate
     * channel.
     */
    public static final String CHANNEL_ID = "sixapptnccustomernotification_channel_02";
    public static final String CHANNEL_ID_NAME = "Breaking News";


    public static final String CHANNEL_ID_1 = "sixapptnccustomernotification_channel_01";
    public static final String CHANNEL_ID_NAME_1 = "Breaking News_1";

    /**
     * Screen codes stored as bytes; NONE is -1, which lies outside the 1 to 11 range the screens
     * use.
     */
    public interface State {
        byte NONE = -1;
        byte HOME = 1;
        byte PROFILE = 2;
        byte GET_IN_TOUCH = 3;
        byte WALLET = 4;
        byte MY_RIDES = 5;
        byte RIDE_DETAIL = 6;
        byte MY_ADDRESSES = 7;
        byte REFER_EARN = 8;
        byte EARNINGS = 9;
        byte TRACKING = 10;
        byte NOTIFICATION=11;
    }

    public static final String[] MEDIA_PERMISSION = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA
    };
    public static final String[] CONTACT_READ = {
            Manifest.permission.READ_CONTACTS
    };

    public static final String[] SMS_READ = {Manifest.permission.READ_SMS,
            Manifest.permission.RECEIVE_SMS
    };
    public static final String[] LOCATION_PERMISSION_MEDIA_SMS_PHONE = {
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.READ_PHONE_STATE
    };


    /**
     * Entries line up with MEDIA_PERMISSION by index: storage write, storage read, then camera.
     */
    public static final String[] DENIED_MEDIA_PERMISSION_MESSAGE = {
            "Permission Denied to write on external storage",
            "Permission Denied to read from external storage",
            "Permission Denied to open camera"
    };
    public static final String[] LOCATION_PERMISSION = {
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION
    };


    /**
     * Two identical messages, one for each entry in LOCATION_PERMISSION, which keeps the index
     * pairing.
     */
    public static final String[] DENIED_LOCATION_PERMISSION_MESSAGE = {
            "Permission Denied to find location",
            "Permission Denied to find location"
    };
}
