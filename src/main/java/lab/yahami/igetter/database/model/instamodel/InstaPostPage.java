/*
 * Wraps a single InstaMedia, which is set by the constructor and read back through getMedia.
 */
package lab.yahami.igetter.database.model.instamodel;

public class InstaPostPage {
    private InstaMedia media;

    public InstaPostPage() {}

    public InstaPostPage(InstaMedia media) {
        this.media = media;
    }

    public InstaMedia getMedia() {
        return media;
    }
}
