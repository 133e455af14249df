package lab.yahami.igetter.database.model.instamodel;

/**
 * Root of the page model; entryData stays null with the no-arg constructor.
 */
public class InstaData {
    private InstaEntryData entry_data;

    public InstaData() {}

    public InstaData(InstaEntryData entry_data) {
        this.entry_data = entry_data;
    }

    public InstaEntryData getEntryData() {
        return entry_data;
    }
}
