/*
 * Input for an eID search: the card type and the card's raw identifier bytes.
 */
package nl.alriza.mpluskassa.nfc;

public class EidSearchRequest
{
    public EidType eidType;
    public byte[] eidBytes;
}
