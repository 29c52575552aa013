/*
 * Persists a player profile with nickname, external ids, email, avatar, a search-result flag and a
 * friend Type defaulting to UNDEFINED. The id is caller-assigned, and Game compares it.
 */
package nl.velbenix.nnq.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class User
{

    public static enum Type
    {
        UNDEFINED, NNQ_FRIEND, FACEBOOK_FRIEND
    }


    @DatabaseField(columnName = "_id", id = true)
    public int    id;

    @DatabaseField
    public String nickname;

    @DatabaseField
    public String facebook_id;

    @DatabaseField
    public String email;

    @DatabaseField
    public String avatar;

    @DatabaseField
    public boolean   isSearchResult;
    
    @DatabaseField
    public Type    type = Type.UNDEFINED;
}
