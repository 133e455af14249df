/*
 * Gson target for a post's owner. PostAdapter shows the username and loads the profile picture
 * URL, and either one stays null when its key is absent.
 */
package lab.yahami.igetter.database.model.igmodel;

import com.google.gson.annotations.SerializedName;

/**
 * The post's owner, from the JSON keys username and profile_pic_url.
 */
public class IG_5_Owner {

    @SerializedName("username")
    private String username;

    @SerializedName("profile_pic_url")
    private String profilePicUrl;

    public IG_5_Owner() {}

    public IG_5_Owner(String username) {
        this.username = username;
    }

    public String getUsername() {
        return username;
    }

    public String getProfilePicUrl() {
        return profilePicUrl;
    }
}
