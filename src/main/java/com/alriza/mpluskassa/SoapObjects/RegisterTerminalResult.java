/*
 * Holds the outcome of a terminal registration (ok, registered or unknown) and converts it to and
 * from hyphenated text such as "REGISTER-TERMINAL-RESULT-OK". The string constructor parses with
 * FromString, toString renders with ToString, and GetRegisterTerminalResultType exposes the parsed
 * outcome.
 */
package com.alriza.mpluskassa.SoapObjects;

public class RegisterTerminalResult
{
    public enum RegisterTerminalResultTypes
    {
        REGISTER_TERMINAL_RESULT_OK,
        REGISTER_TERMINAL_RESULT_REGISTERED,
        REGISTER_TERMINAL_RESULT_UNKNOWN
    }

    private RegisterTerminalResultTypes RegisterTerminalResultType;

    public RegisterTerminalResult(RegisterTerminalResultTypes registerTerminalResultType) {
        this.RegisterTerminalResultType = registerTerminalResultType;
    }

    public RegisterTerminalResult(String strRegisterTerminalResultType) {
        // Any unrecognised text gives REGISTER_TERMINAL_RESULT_UNKNOWN, the same value as the
        // explicit unknown text.
        this.RegisterTerminalResultType = FromString(strRegisterTerminalResultType);
    }

    /**
     * Each constant maps to one text; the initial value is the unknown text.
     */
    public String ToString(RegisterTerminalResultTypes registerTerminalResultType)
    {
        String strReturnValue = "REGISTER-TERMINAL-RESULT-UNKNOWN";
        switch(registerTerminalResultType)
        {
            case REGISTER_TERMINAL_RESULT_OK:
                strReturnValue = "REGISTER-TERMINAL-RESULT-OK";
                break;
            case REGISTER_TERMINAL_RESULT_REGISTERED:
                strReturnValue = "REGISTER-TERMINAL-RESULT-REGISTERED";
                break;
            case REGISTER_TERMINAL_RESULT_UNKNOWN:
                strReturnValue = "REGISTER-TERMINAL-RESULT-UNKNOWN";
                break;
        }
        return strReturnValue;
    }

    /**
     * Uses exact, case-sensitive matching, so "register-terminal-result-ok" gives UNKNOWN; a null
     * argument throws NullPointerException.
     */
    public RegisterTerminalResultTypes FromString(String strRegisterTerminalResultType) {
        RegisterTerminalResultTypes ReturnValue = RegisterTerminalResultTypes.REGISTER_TERMINAL_RESULT_UNKNOWN;
        if(strRegisterTerminalResultType.compareTo("REGISTER-TERMINAL-RESULT-OK") == 0) {
            ReturnValue = RegisterTerminalResultTypes.REGISTER_TERMINAL_RESULT_OK;
        }
        else if(strRegisterTerminalResultType.compareTo("REGISTER-TERMINAL-RESULT-REGISTERED") == 0) {
            ReturnValue = RegisterTerminalResultTypes.REGISTER_TERMINAL_RESULT_REGISTERED;
        }
        else if(strRegisterTerminalResultType.compareTo("REGISTER-TERMINAL-RESULT-UNKNOWN") == 0) {
            ReturnValue = RegisterTerminalResultTypes.REGISTER_TERMINAL_RESULT_UNKNOWN;
        }
        return ReturnValue;
    }

    @Override
    public String toString() {
        return ToString(this.RegisterTerminalResultType);
    }

    /**
     * Returns the outcome set by either constructor.
     */
    public RegisterTerminalResultTypes GetRegisterTerminalResultType() {
        return RegisterTerminalResultType;
    }
}
