/*
 * Stores singleplayer game info as an id and a name, referenced from Game.sp_game_info.
 */
package nl.velbenix.nnq.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class SingleplayerInfo
{

    @DatabaseField(id = true)
    public int     id;

    @DatabaseField
    public String  name;

}
