/*
 * Holds one IG_1_EntryData, null when built with the no-argument constructor; getEntryData returns
 * it unchanged.
 */
package lab.yahami.igetter.database.model.igmodel;

public class IGMediaJsonObj {
    private IG_1_EntryData entry_data;

    public IGMediaJsonObj() {}

    public IGMediaJsonObj(IG_1_EntryData entry_data) {
        this.entry_data = entry_data;
    }

    public IG_1_EntryData getEntryData() {
        return entry_data;
    }
}
