package lab.yahami.igetter.database.model.instamodel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import lab.yahami.igetter.database.model.instamodel.sidecar.EdgeSidecarToChildren;

public class InstaMedia {
    private String id;
    private boolean is_video;
    private String video_url;
    private InstaOwner owner;

    private Dimensions dimensions;

    /**
     * Filled from the JSON key display_src, not image_url.
     */
    @SerializedName("display_src")
    private String image_url;

    @Expose
    @SerializedName("edge_sidecar_to_children")
    private EdgeSidecarToChildren edgeSidecarToChildren;

    public InstaMedia() {}

    public InstaMedia(InstaOwner owner) {
        this.owner = owner;
    }

    /**
     * Leaves the image URL, dimensions and sidecar null.
     */
    public InstaMedia(String id, boolean is_video, String video_url, InstaOwner owner) {
        this.id = id;
        this.is_video = is_video;
        this.video_url = video_url;
        this.owner = owner;
    }

    public String getId() {
        return id;
    }

    public boolean isVideo() {
        return is_video;
    }

    public String getVideoUrl() {
        return video_url;
    }

    public InstaOwner getOwner() {
        return owner;
    }

    public String getImageUrl() {
        return image_url;
    }

    /**
     * The manual setters let callers overwrite values that came from parsing.
     */
    public void setImageUrlManually(String image_url) {
        this.image_url = image_url;
    }

    public void setVideoUrlManually(String video_url) {
        this.video_url = video_url;
    }

    public void setIsVideoManually(boolean is_video) {
        this.is_video = is_video;
    }

    public void setOwnerManually(InstaOwner owner) {
        this.owner = owner;
    }

    public EdgeSidecarToChildren getEdgeSidecarToChildren() {
        return edgeSidecarToChildren;
    }

    public void setEdgeSidecarToChildren(EdgeSidecarToChildren edgeSidecarToChildren) {
        this.edgeSidecarToChildren = edgeSidecarToChildren;
    }

    public Dimensions getDimensions() {
        return dimensions;
    }

    private class Dimensions {
        private int height;
        private int width;

        public int getHeight() {
            return height;
        }

        public int getWidth() {
            return width;
        }
    }
}
