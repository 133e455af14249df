package lab.yahami.igetter.database.model.igmodel;

import com.google.gson.annotations.SerializedName;

/**
 * Wraps the post's media, from the JSON key shortcode_media.
 */
public class IG_3_Graphql {

    @SerializedName("shortcode_media")
    private IG_4_ShortcodeMedia media;

    public IG_4_ShortcodeMedia getMedia() {
        return media;
    }
}
