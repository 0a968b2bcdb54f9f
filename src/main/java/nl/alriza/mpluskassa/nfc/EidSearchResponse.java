/*
 * eID search result; until filled in, it holds an unknown entity with no number and no name.
 */
package nl.alriza.mpluskassa.nfc;

public class EidSearchResponse
{
    public EntityType entityType;
    public Long number;
    public String relationName;

    public EidSearchResponse()
    {
        entityType = EntityType.UNKNOWN;
        number = null;
        relationName = null;
    }
}
