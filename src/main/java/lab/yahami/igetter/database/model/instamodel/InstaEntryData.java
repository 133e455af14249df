package lab.yahami.igetter.database.model.instamodel;

import java.util.List;

/**
 * Holds the post pages; the list stays null with the no-arg constructor.
 */
public class InstaEntryData {
    private List<InstaPostPage> PostPage;

    public InstaEntryData() {}

    public InstaEntryData(List<InstaPostPage> postPage) {
        this.PostPage = postPage;
    }

    public List<InstaPostPage> getPostPage() {
        return PostPage;
    }
}
