/*
 * The two RequestType values the parser accepts, matched case-sensitively by valueOf.
 */
package nl.alriza.mpluskassa.eft.ccv_its;

enum DeviceRequestType
{
    Output,
    Input,
}
