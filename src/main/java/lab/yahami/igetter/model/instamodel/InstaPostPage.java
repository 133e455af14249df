/*
 * Holds the media of one post page; it is null when made with the empty constructor.
 */
package lab.yahami.igetter.model.instamodel;

public class InstaPostPage {

    private InstaMedia media;

    public InstaPostPage() {
    }

    public InstaPostPage(InstaMedia media) {
        this.media = media;
    }

    public InstaMedia getMedia() {
        return media;
    }
}
