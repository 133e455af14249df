package lab.yahami.igetter.database.model.instamodel.sidecar;

import com.google.gson.annotations.SerializedName;

import lab.yahami.igetter.database.model.instamodel.InstaMedia;

/**
 * One sidecar child; Gson fills displayUrl from the display_url key rather than display_src.
 */
public class Node extends InstaMedia {

    @SerializedName("display_url")
    private String displayUrl;

    public Node() {
        setImageUrlManually(displayUrl);
    }

    public String getDisplayUrl() {
        return displayUrl;
    }

    public void setDisplayUrl(String displayUrl) {
        this.displayUrl = displayUrl;
    }
}
