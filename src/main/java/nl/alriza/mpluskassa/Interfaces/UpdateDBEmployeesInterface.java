/*
 * Declares no methods, so implementing it adds no obligations.
 */
package nl.alriza.mpluskassa.Interfaces;

public interface UpdateDBEmployeesInterface {
}
