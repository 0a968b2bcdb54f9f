/*
 * Describes a till terminal by branch number and name, terminal number and name, registration
 * status and GKS production number. Both constructors fill every field through the setters, the
 * no-argument one with zeros, empty strings and a registered status. The device identifier is not
 * kept in the object: it is read from the SettingsDatabase singleton on each call, so it is
 * neither serialized nor copied with the terminal.
 */
package com.alriza.mpluskassa.DataClasses;

import com.alriza.mpluskassa.EngineClasses.SettingsDatabase;
import com.alriza.mpluskassa.SoapObjects.TerminalStatus;

import java.io.Serializable;

public class Terminal implements Serializable {
    private static final long serialVersionUID = 0;

    private int iBranchNumber;
    private String strBranchName;
    private int iTerminalNumber;
    private String strTerminalName;
    /**
     * This initial status is always replaced, because both constructors call setTerminalStatus.
     */
    private TerminalStatus tsTerminalStatus = new TerminalStatus(TerminalStatus.TerminalStatusTypes.TERMINAL_STATUS_REGISTERED);
    private String strGksProductionNumber;

    /**
     * Defaults leave no string field null: numbers are 0, names and production number are empty,
     * status is registered.
     */
    public Terminal() {
        this.setBranchNumber(0);
        this.setBranchName("");
        this.setTerminalNumber(0);
        this.setTerminalName("");
        // A new status object per terminal, so defaulted terminals never share one status
        // instance.
        this.setTerminalStatus(new TerminalStatus(TerminalStatus.TerminalStatusTypes.TERMINAL_STATUS_REGISTERED));
        this.setGksProductionNumber("");
    }

    /**
     * Stores each argument as given, with no null or range checks; passing null leaves that field
     * null.
     */
    public Terminal(int iBranchNumber, String strBranchName, int iTerminalNumber, String strTerminalName, TerminalStatus tsTerminalStatus, String strGksProductionNumber) {
        this.setBranchNumber(iBranchNumber);
        this.setBranchName(strBranchName);
        this.setTerminalNumber(iTerminalNumber);
        this.setTerminalName(strTerminalName);
        this.setTerminalStatus(tsTerminalStatus);
        this.setGksProductionNumber(strGksProductionNumber);
    }

    // Filial-Nummer /////////////////////////////////////////////////////////////

    public int getBranchNumber() {
        return iBranchNumber;
    }

    public void setBranchNumber(int iBranchNumber) {
        this.iBranchNumber = iBranchNumber;
    }

    // Filial-Name ///////////////////////////////////////////////////////////////

    public String getBranchName() {
        return strBranchName;
    }

    public void setBranchName(String strBranchName) {
        this.strBranchName = strBranchName;
    }

    // Terminal-Nummer ///////////////////////////////////////////////////////////

    public int getTerminalNumber() {
        return iTerminalNumber;
    }

    public void setTerminalNumber(int iTerminalNumber) {
        this.iTerminalNumber = iTerminalNumber;
    }

    // Terminal-Name /////////////////////////////////////////////////////////////

    public String getTerminalName() {
        return strTerminalName;
    }

    public void setTerminalName(String strTerminalName) {
        this.strTerminalName = strTerminalName;
    }

    // Terminal-Status ///////////////////////////////////////////////////////////

    public TerminalStatus getTerminalStatus() {
        return tsTerminalStatus;
    }

    public void setTerminalStatus(TerminalStatus tsTerminalStatus) {
        this.tsTerminalStatus = tsTerminalStatus;
    }

    /**
     * Delegates to the SettingsDatabase singleton on every call, so it reflects that database's
     * current value, not one captured when the terminal was built.
     */
    public String getUniqueDeviceIdentifier() {
        return SettingsDatabase.INSTANCE.getUniqueDeviceIdentifier();
    }

    public void setGksProductionNumber(String strGksProductionNumber) {
        this.strGksProductionNumber = strGksProductionNumber;
    }

    public String getGksProductionNumber() {
        return strGksProductionNumber;
    }

}
