/*
 * Names the two sides of a match and selects which _a or _b fields the accessors use.
 */
package nl.velbenix.nnq.models;

public enum PlayerType
{
    A, B
}
