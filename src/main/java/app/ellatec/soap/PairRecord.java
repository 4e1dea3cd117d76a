/*
 * Mutable pair of integer fields with no behaviour of its own.
 */
package app.ellatec.soap;

public final class PairRecord
{
    public int floorId;
    public int petType;
}
