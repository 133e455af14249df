/*
 * Wraps the entry data of a parsed post page; the no-argument constructor leaves it null.
 */
package lab.yahami.igetter.model.instamodel;

public class InstaData {

    private InstaEntryData entry_data;

    public InstaData() {
    }

    public InstaData(InstaEntryData entry_data) {
        this.entry_data = entry_data;
    }

    public InstaEntryData getEntryData() {
        return entry_data;
    }
}
