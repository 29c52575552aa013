/*
 * Groups the plays of one round-C instance; the eager foreign collection loads every linked
 * GameRoundCPlay along with this row.
 */
package nl.velbenix.nnq.models;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class GameRoundC
{
    @DatabaseField(id = true)
    public int id;

    @ForeignCollectionField(eager = true)
    public ForeignCollection<GameRoundCPlay> plays;
}
