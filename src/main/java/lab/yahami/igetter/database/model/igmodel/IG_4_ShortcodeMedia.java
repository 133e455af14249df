/*
 * Gson target for one post's media: id, video flag and video URL, owner, pixel size, the image URL
 * read from display_url, and the edge_sidecar_to_children object. Fields without @SerializedName
 * take the JSON key of their own name, such as is_video and video_url. The constructors let code
 * build media without parsing, and the setters overwrite parsed values; each plain setter and its
 * Manually twin write the same field.
 */
package lab.yahami.igetter.database.model.igmodel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import lab.yahami.igetter.database.model.igmodel.sidecar_multiple.IG_5_EdgeSidecarToChildren;

/**
 * PostAdapter reads the owner and image URL from here for each post row, and isVideo to choose
 * between video and image download.
 */
public class IG_4_ShortcodeMedia {
    private String id;
    private boolean is_video;
    private String video_url;
    private IG_5_Owner owner;

    private IG_5_Dimensions dimensions;

    /**
     * Filled from the JSON key display_url, not image_url.
     */
    @SerializedName("display_url")
    private String image_url;

    @Expose
    @SerializedName("edge_sidecar_to_children")
    private IG_5_EdgeSidecarToChildren edgeSidecarToChildren;

    public IG_4_ShortcodeMedia() {}

    public IG_4_ShortcodeMedia(IG_5_Owner owner) {
        this.owner = owner;
    }

    /**
     * Leaves the image URL, dimensions and sidecar null.
     */
    public IG_4_ShortcodeMedia(String id, boolean is_video, String video_url, IG_5_Owner owner) {
        this.id = id;
        this.is_video = is_video;
        this.video_url = video_url;
        this.owner = owner;
    }

    public String getId() {
        return id;
    }

    /**
     * False when is_video is absent from the JSON, since that is the boolean default.
     */
    public boolean isVideo() {
        return is_video;
    }

    public String getVideoUrl() {
        return video_url;
    }

    public IG_5_Owner getOwner() {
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

    public void setImageUrl(String image_url) {
        this.image_url = image_url;
    }

    public void setVideoUrlManually(String video_url) {
        this.video_url = video_url;
    }

    public void setIsVideoManually(boolean is_video) {
        this.is_video = is_video;
    }

    public void setIsVideo(boolean is_video) {
        this.is_video = is_video;
    }

    public void setOwnerManually(IG_5_Owner owner) {
        this.owner = owner;
    }

    public IG_5_EdgeSidecarToChildren getEdgeSidecarToChildren() {
        return edgeSidecarToChildren;
    }

    public void setEdgeSidecarToChildren(IG_5_EdgeSidecarToChildren edgeSidecarToChildren) {
        this.edgeSidecarToChildren = edgeSidecarToChildren;
    }

    public IG_5_Dimensions getDimensions() {
        return dimensions;
    }
}
