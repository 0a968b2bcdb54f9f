/*
 * Serializable holder for an activity name; its setter ignores null and stores a new copy of the
 * string.
 */
package nl.alriza.mpluskassa.DataClasses;

import java.io.Serializable;

public class Activity implements Serializable
{
    private static final long serialVersionUID = 0L;
    String strActivityName;

    public void setstrActivityName(String strActivityName)
    {
        if (strActivityName == null)
            return;
        this.strActivityName = new String(strActivityName);
    }
    public String getstrActivityName()
    {
        return strActivityName;
    }
}
