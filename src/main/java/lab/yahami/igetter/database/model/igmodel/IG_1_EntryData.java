/*
 * Holds a list of IG_2_PostPage, left null by the no-argument constructor, so callers of
 * getPostPage must allow for null.
 */
package lab.yahami.igetter.database.model.igmodel;

import java.util.List;

public class IG_1_EntryData {
    private List<IG_2_PostPage> PostPage;

    public IG_1_EntryData() {}

    public IG_1_EntryData(List<IG_2_PostPage> postPage) {
        this.PostPage = postPage;
    }

    public List<IG_2_PostPage> getPostPage() {
        return PostPage;
    }
}
