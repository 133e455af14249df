/*
 * Holds the list of post pages inside the entry data; the list stays null when built with no
 * argument.
 */
package lab.yahami.igetter.model.instamodel;

import java.util.List;

public class InstaEntryData {

    private List<InstaPostPage> PostPage;

    public InstaEntryData() {
    }

    public InstaEntryData(List<InstaPostPage> postPage) {
        PostPage = postPage;
    }

    public List<InstaPostPage> getPostPage() {
        return PostPage;
    }
}
