/*
 * Maps a JSON message onto private fields through Gson's SerializedName keys: new_version,
 * new_version_code, daily_post and message_to_show. There are no setters, only getters. A key
 * missing from the JSON leaves its field at the Java default of false, 0 or null.
 */
package lab.yahami.igetter.support.firebase.cloudmessage.model;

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

    /**
     *
     * @return
     *     The newVersion
     */
    public boolean isNewVersion() {
        return mNewVersion;
    }


    /**
     *
     * @return
     *     The versionCode
     */
    public int getNewVersionCode() {
        return mNewVersionCode;
    }

    /**
     *
     * @return
     *     The dailyPost
     */
    public String getDailyPost() {
        return mDailyPost;
    }

    /**
     *
     * @return
     *     The messageToShow
     */
    public String getMessageToShow() {
        return mMessageToShow;
    }
}
