/*
 * Describes one register terminal: its branch and terminal numbers and names, its status and a
 * production number, all fixed at construction because no setters exist. Every constructor also
 * draws a random instance id, so each new object gets its own id even when all other fields match,
 * and that id travels with the object when it is serialized. The device identifier is not stored
 * but read on each call from the shared SettingsDatabase instance.
 */
package nl.alriza.mpluskassa.DataClasses;

import java.io.Serializable;
import java.util.UUID;

import nl.alriza.mpluskassa.EngineClasses.SettingsDatabase;
import nl.alriza.mpluskassa.SoapObjects.TerminalStatus;

public class Terminal implements Serializable {
    private static final long serialVersionUID = 0L;
    private int branchNumber;
    private String branchName;
    private int terminalNumber;
    private String terminalName;
    private TerminalStatus terminalStatus;
    private String gksProductionNumber;
    private UUID instanceId;

    /**
     * Defaults use empty strings rather than null and start the status at REGISTERED.
     */
    public Terminal(){
        this.branchNumber = 0;
        this.branchName = "";
        this.terminalNumber = 0;
        this.terminalName = "";
        this.terminalStatus = new TerminalStatus(TerminalStatus.TerminalStatusTypes.TERMINAL_STATUS_REGISTERED);
        this.gksProductionNumber = "";
        instanceId = UUID.randomUUID();
    }

    /**
     * Leaves branchName and terminalName null, unlike the other two constructors.
     */
    public Terminal(int branchNumber, int terminalNumber, TerminalStatus terminalStatus, String gksProductionNumber){
        this.branchNumber = branchNumber;
        this.terminalNumber = terminalNumber;
        this.terminalStatus = terminalStatus;
        this.gksProductionNumber = gksProductionNumber;
        instanceId = UUID.randomUUID();
    }

    public Terminal(int branchNumber,String branchName, int terminalNumber,String terminalName, TerminalStatus terminalStatus, String gksProductionNumber){
        this.branchNumber = branchNumber;
        this.branchName = branchName;
        this.terminalNumber = terminalNumber;
        this.terminalName = terminalName;
        this.terminalStatus = terminalStatus;
        this.gksProductionNumber = gksProductionNumber;
        instanceId = UUID.randomUUID();
    }

    public int getBranchNumber() {
        return branchNumber;
    }

    public String getBranchName() {
        return branchName;
    }

    public int getTerminalNumber() {
        return terminalNumber;
    }

    public String getTerminalName() {
        return terminalName;
    }

    public TerminalStatus getTerminalStatus() {
        return terminalStatus;
    }

    /**
     * Gives the same value for every Terminal on this device, since it comes from the settings
     * singleton rather than from this object.
     */
    public String getUniqueDeviceIdentifier() {
        return SettingsDatabase.INSTANCE.getUniqueDeviceIdentifier();
    }

    public String getGksProductionNumber() {
        return gksProductionNumber;
    }

    public UUID getInstanceId() {
        return instanceId;
    }
}
