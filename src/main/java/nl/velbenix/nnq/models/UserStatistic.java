/*
 * Counts wins and losses against one opponent User; unlike the other models shown, its _id is
 * generated by the database.
 */
package nl.velbenix.nnq.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class UserStatistic
{

    @DatabaseField(generatedId = true)
    public int     _id;

    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    public User    opponent;

    @DatabaseField
    public Integer wins;

    @DatabaseField
    public Integer losses;
}
