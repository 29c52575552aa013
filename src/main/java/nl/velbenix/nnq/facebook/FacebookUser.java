package nl.velbenix.nnq.facebook;

/**
 * Plain data holder filled by FacebookRequests.getFriends and shown by FacebookUserAdapter.
 */
public class FacebookUser {

    public String uid;
    public String name;
    public String pic_square; // this is actually the avatar url
    public boolean is_app_user;
}
