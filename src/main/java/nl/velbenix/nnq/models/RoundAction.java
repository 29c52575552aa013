/*
 * Enumerates the actions a round can take, with NONE as the no-action value.
 */
package nl.velbenix.nnq.models;

public enum RoundAction
{
    NONE, PLAY, SUBMIT
}
