/*
 * Holds named Integer codes, laid out in blocks of hundreds from 1000 up to 2100. They can be
 * matched against the integer code that NnqRestResponse reads from a reply's error object.
 */
package nl.velbenix.nnq.rest;

public class NnqRestResponseCode {

    /**
     * Zero lies outside every numbered block below.
     */
    public static final Integer UNDEFINED = 0;

    /**
     * The fields are boxed Integer, so compare them with equals. Values such as 1000 are outside
     * the range Java guarantees to cache, and == between two separately boxed equal values can be
     * false.
     */
    public static final Integer SYSTEM = 1000;
    public static final Integer INVALID_ACTION = 1001;
    public static final Integer SQL_QUERY = 1002;
    public static final Integer NO_ACCESS = 1003;
    public static final Integer UPDATE_REQUIRED = 1004;
    public static final Integer DATABASE_CONNECTION_REFUSED = 1005;
    public static final Integer FTP_ERROR = 1006;
    /**
     * The session block jumps from 1100 to 1106, so codes within a block are not contiguous. The
     * Facebook block, from 2100 to 2106, has the same gap.
     */
    public static final Integer SESSION_ERROR = 1100;
    public static final Integer SESSION_CREATION_FAILED = 1106;
    public static final Integer SESSION_INVALID = 1107;
    public static final Integer SESSION_NOT_ACTIVE = 1108;
    public static final Integer CONTROLLER_ERROR = 1200;
    public static final Integer CONTROLLER_NOT_FOUND = 1201;
    public static final Integer CONTROLLER_INVALID_BASE = 1202;
    public static final Integer CONTROLLER_NOT_INSTANTIATED = 1203;
    public static final Integer INPUT_ERROR = 1300;
    public static final Integer INPUT_INVALID = 1301;
    public static final Integer INPUT_MISSING = 1302;
    public static final Integer INPUT_IMAGE_INVALID = 1303;
    /**
     * From 2000 the codes cover users, accounts and friends, and 2100 onward covers the Facebook
     * cases named below.
     */
    public static final Integer USER_ERROR = 2000;
    public static final Integer INVALID_CREDENTIALS = 2001;
    public static final Integer USER_EXISTS = 2002;
    public static final Integer EMAIL_IN_USE = 2003;
    public static final Integer FRIEND_NOT_FOUND = 2004;
    public static final Integer USER_NOT_FOUND = 2005;
    public static final Integer USER_INVALID = 2006;
    public static final Integer EMAIL_INVALID = 2007;
    public static final Integer INVALID_USERNAME = 2008;
    public static final Integer NUDGE_TIMEOUT = 2009;
    public static final Integer USER_BANNED = 2010;
    public static final Integer PASSWORD_LENGTH_INVALID = 2011;
    public static final Integer CANNOT_CREATE_AVATAR = 2012;
    public static final Integer FACEBOOK_ERROR = 2100;
    public static final Integer FACEBOOK_AUTH_FAILED = 2106;
    public static final Integer NO_FACEBOOK = 2107;
    public static final Integer FACEBOOK_ACCOUNT_CREATION = 2108;
    public static final Integer FACEBOOK_NEED_USERNAME = 2109;
    public static final Integer FACEBOOK_NO_EMAIL = 2110;

}
