/*
 * Maps line kinds to hyphenated text codes and back.
 */
package nl.alriza.mpluskassa.DataClasses;

public enum LineType
{
    LINE_TYPE_NONE( "LINE-TYPE-NONE" ),
    LINE_TYPE_COMPONENT( "LINE-TYPE-COMPONENT" ),
    LINE_TYPE_PREPARATION( "LINE-TYPE-PREPARATION" );

    private String value = "";

    LineType( String value )
    {
        this.value = value;
    }

    public static LineType fromString( String text )
    {
        for( LineType b : LineType.values() )
        {
            // Matches the hyphenated value, not the constant name: "LINE-TYPE-COMPONENT" gives
            // LINE_TYPE_COMPONENT, while "LINE_TYPE_COMPONENT" or any unknown text gives
            // LINE_TYPE_NONE. text must be non-null.
            if( text.equals( b.value ) )
            {
                return b;
            }
        }

        return LINE_TYPE_NONE;
    }

    @Override
    public String toString()
    {
        return this.value;
    }
}
