/*
 * Holds the fields of a push body, which Gson fills from the JSON keys named in @SerializedName;
 * keys missing from the JSON leave false, 0 or null. Only getters are provided.
 */
package lab.yahami.igetter.firebase.cloudmessage.model;

import com.google.gson.annotations.SerializedName;

public class MessageModel {

    @SerializedName("new_version")
    private boolean mNewVersion;

    @SerializedName("new_version_code")
    private int mNewVersionCode;

    @SerializedName("daily_post")
    private String mDailyPost;

    @SerializedName("message_to_show")
    private String mMessageToShow;


    public boolean isNewVersion() {
        return mNewVersion;
    }

    public int getNewVersionCode() {
        return mNewVersionCode;
    }

    public String getDailyPost() {
        return mDailyPost;
    }

    public String getMessageToShow() {
        return mMessageToShow;
    }
}
