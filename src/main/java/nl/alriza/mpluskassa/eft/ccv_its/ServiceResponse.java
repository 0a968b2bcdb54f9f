/*
 * Plain holder for a service response's five header fields.
 */
package nl.alriza.mpluskassa.eft.ccv_its;

public class ServiceResponse {
    String workstationID;
    String requestID;
    String applicationID;
    String requestType;
    String overallResult;
}
