package nl.velbenix.nnq;

/**
 * Request codes for startActivityForResult; each code is the member's ordinal().
 */
public enum ActivityResult {
    /**
     * Codes follow declaration order, so CREATE_GAME is 0 and IMAGE_PICK is 10; inserting a member
     * shifts every later code.
     */
    CREATE_GAME,
    OPEN_GAME,
    LOGIN_EMAIL,
    LOGIN_EMAIL_NEW_USER,
    REGISTER_EMAIL,
    FACEBOOK_USERNAME,
    RESET_PASSWORD,
    SEARCH_FRIEND,
    MANAGE_FRIEND_LIST,
    IMAGE_CAPTURE,
    IMAGE_PICK
}
