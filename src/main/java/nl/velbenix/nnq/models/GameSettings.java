/*
 * Holds tunable game parameters: points, time limits, hint timing and penalties per round, a value
 * delimiter, and three links built on Constants.sServerUrlBase. Each field is both an ORMLite
 * column and a Jackson property. Unknown JSON keys are ignored, so extra keys do not fail parsing,
 * and fields absent from the JSON keep these initializer defaults.
 */
package nl.velbenix.nnq.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import nl.velbenix.nnq.Constants;

@DatabaseTable
@JsonIgnoreProperties(ignoreUnknown = true)
public class GameSettings
{

    /**
     * The primary key comes from the data and is not generated; it is boxed, so it may be null.
     */
    @DatabaseField(id = true)
    @JsonProperty
    public Integer id;

    @DatabaseField
    @JsonProperty
    public int     round_a_points         = 1;

    @DatabaseField
    @JsonProperty
    public int     round_a_time           = 15;

    @DatabaseField
    @JsonProperty
    public int     round_c_hint_time      = 5;

    @DatabaseField
    @JsonProperty
    public int     round_c_hint_penalty   = 1;

    @DatabaseField
    @JsonProperty
    public int     round_c_points         = 5;

    @DatabaseField
    @JsonProperty
    public int     round_c_time           = 30;

    @DatabaseField
    @JsonProperty
    public int     round_d_time           = 90;

    @DatabaseField
    @JsonProperty
    public int     round_d_points         = 2;

    @DatabaseField
    @JsonProperty
    public int     round_d_penalty        = 1;

    @DatabaseField
    @JsonProperty
    public String  value_delimiter        = "|~|";
    
    @DatabaseField
    @JsonProperty
    public String  link_information       = Constants.sServerUrlBase + "/?q=node/686";
    
    @DatabaseField
    @JsonProperty
    public String  link_sp_highscore_current       = Constants.sServerUrlBase + "/?q=highscore/current";

    @DatabaseField
    @JsonProperty("link_sp_highscore_previous")
    public String  link_sp_highscore_previous       = Constants.sServerUrlBase + "/?q=highscore/previous";
    
}
