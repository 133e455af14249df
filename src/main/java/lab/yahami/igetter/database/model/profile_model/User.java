package lab.yahami.igetter.database.model.profile_model;

import com.google.gson.annotations.SerializedName;

/**
 * A post owner's profile, from the profile JSON.
 */
public class User {

    @SerializedName("profile_pic_url_hd")
    private String profilePicUrlHd;

    public String getProfilePicUrlHd() {
        return profilePicUrlHd;
    }
}
