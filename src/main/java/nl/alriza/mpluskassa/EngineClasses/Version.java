package nl.alriza.mpluskassa.EngineClasses;

public class Version {

    //<editor-fold desc="----------------------------------------  Fields  ----------------------------------------">
    private int major;
    private int minor;
    private int revision;

    //</editor-fold>

    //<editor-fold desc="----------------------------------------  Constructor  ----------------------------------------">
    public Version(int pMajor, int pMinor, int pRevision) {
        this.major = pMajor;
        this.minor = pMinor;
        this.revision = pRevision;
    }

    //</editor-fold>

    //<editor-fold desc="----------------------------------------  Getters & Setters  ----------------------------------------">
    public int getMajor() {
        return major;
    }

    public int getMinor() {
        return minor;
    }

    public int getRevision() {
        return revision;
    }

    //</editor-fold>

    //<editor-fold desc="----------------------------------------  Helper Methods  ----------------------------------------">
    //Compare this version with the provided version
    //	Returns negative if this version is less than the provided version
    //	Returns zero if both versions are equal
    //	Returns positive if this version is greater than the provided version
    public int compare (Version pOtherVersion)
    {
        // Only the sign is meaningful. 2.5.1 against 2.3.9 gives 2, decided at minor before
        // revision is looked at.
        int major = this.major - pOtherVersion.major;
        if (major != 0)
            return major;

        int minor = this.minor - pOtherVersion.minor;
        if (minor != 0)
            return minor;

        return this.revision - pOtherVersion.revision;
    }

    @Override
    public String toString() {
        String strVersion = "";
        // A part equal to -1 is left out, together with its dot. For example 3,-1,-1 prints "3"
        // and -1,2,7 prints "2.7".
        if(this.major != -1)
            strVersion += this.major;
        if(this.minor != -1) {
            if(strVersion.length() > 0)
                strVersion += ".";
            strVersion += this.minor;
        }
        if(this.revision != -1) {
            if(strVersion.length() > 0)
                strVersion += ".";
            strVersion += this.revision;
        }
        return strVersion;
    }

    //Check if the current version is at least a major.minor version
    public boolean atLeast(int pMajor, int pMinor)
    {
        // The revision is ignored here, so 2.4.0 and 2.4.9 are both at least 2.4.
        if (this.major > pMajor)
            return true;
        if (this.major == pMajor)
            return (this.minor >= pMinor);
        return false;    //this.major < pMajor
    }

    //Check if the current version is prior to a major.minor version
    public boolean priorTo(int pMajor, int pMinor)
    {
        // The exact negation of atLeast, so 2.3.x is prior to 2.4 while 2.4.0 is not.
        return !this.atLeast(pMajor, pMinor);
    }

    //</editor-fold>

}
