/*
 * Maps stored integer codes 0 to 2 onto three disposable-handling modes and tells whether a mode
 * adds the disposable.
 */
package nl.alriza.mpluskassa.Config.Enums;

public enum DisposableMode {
    ADD_AND_ALLOW_REMOVAL (0),
    ADD_AND_BLOCK_REMOVAL (1),
    DONT_ADD (2);

    private int value;

    DisposableMode(int value) {
        this.value = value;
    }

    /**
     * Scans every constant for a matching code, so 1 returns ADD_AND_BLOCK_REMOVAL; any other int,
     * such as 3 or -1, throws IllegalArgumentException.
     */
    public static DisposableMode fromInt(int value) {
        for (DisposableMode item : DisposableMode.values()) {
            if(value == item.value){
                return item;
            }
        }
        throw new IllegalArgumentException();
    }

    public boolean shouldAdd() {
        return this == ADD_AND_ALLOW_REMOVAL || this == ADD_AND_BLOCK_REMOVAL;
    }
}
