/*
 * Holds the outcome of a terminal registration and converts between the enum and text such as
 * "REGISTER-TERMINAL-RESULT-OK". Both conversions are static so the String constructor can call
 * FromString inside this(...), where instance methods cannot be used. Unrecognised text becomes
 * UNKNOWN, and GetRegisterTerminalResultType returns the stored value.
 */
package nl.alriza.mpluskassa.SoapObjects;

public class RegisterTerminalResult {

    public enum RegisterTerminalResultTypes {
        REGISTER_TERMINAL_RESULT_OK, REGISTER_TERMINAL_RESULT_REGISTERED, REGISTER_TERMINAL_RESULT_UNKNOWN
    };

    private RegisterTerminalResultTypes RegisterTerminalResultType;

    public RegisterTerminalResult(RegisterTerminalResultTypes RTR) {
        this.RegisterTerminalResultType = RTR;
    }

    public RegisterTerminalResult(String x) {
        this(FromString(x));
    }

    /**
     * UNKNOWN has no case and falls through to the trailing return; a null argument throws
     * NullPointerException.
     */
    public static String ToString(RegisterTerminalResultTypes i) {
        switch (i) {
            case REGISTER_TERMINAL_RESULT_OK:
                return "REGISTER-TERMINAL-RESULT-OK";
            case REGISTER_TERMINAL_RESULT_REGISTERED:
                return "REGISTER-TERMINAL-RESULT-REGISTERED";
        }
        return "REGISTER-TERMINAL-RESULT-UNKNOWN";
    }

    /**
     * Only exact, case-sensitive matches count; everything else, e.g.
     * "register-terminal-result-ok", gives UNKNOWN.
     */
    public static RegisterTerminalResultTypes FromString(String x) {
        if (x.compareTo("REGISTER-TERMINAL-RESULT-OK") == 0)
            return RegisterTerminalResultTypes.REGISTER_TERMINAL_RESULT_OK;
        if (x.compareTo("REGISTER-TERMINAL-RESULT-REGISTERED") == 0)
            return RegisterTerminalResultTypes.REGISTER_TERMINAL_RESULT_REGISTERED;
        if (x.compareTo("REGISTER-TERMINAL-RESULT-UNKNOWN") == 0)
            return RegisterTerminalResultTypes.REGISTER_TERMINAL_RESULT_UNKNOWN;
        return RegisterTerminalResultTypes.REGISTER_TERMINAL_RESULT_UNKNOWN;
    }

    @Override
    public String toString() { return ToString(RegisterTerminalResultType); }

    public RegisterTerminalResultTypes GetRegisterTerminalResultType() { return RegisterTerminalResultType; }
};
