package lab.yahami.igetter.database.model.igmodel.sidecar_multiple;

import lab.yahami.igetter.database.model.igmodel.IG_4_ShortcodeMedia;

/**
 * One sidecar child; Gson fills its image URL from the display_url key, as for the post itself.
 */
public class IG_7_Node extends IG_4_ShortcodeMedia {

    public String getDisplayUrl() {
        return getImageUrl();
    }

    public void setDisplayUrl(String displayUrl) {
        setImageUrlManually(displayUrl);
    }
}
