/*
 * Gson-mapped filtering rule; JSON keys it lacks keep the defaults assigned below.
 */
package lab.yahami.igetter.support.firebase.remoteconfig.model

import com.google.gson.annotations.SerializedName

class FilterPattern {
    companion object {
        /**
         * Candidate className values; SHARED_DATA is also its default.
         */
        const val SHARED_DATA : String = "shared_data"
        const val ADDITIONAL_DATA : String = "additional_data"
    }

    @SerializedName("class_name")
    var className : String = SHARED_DATA

    @SerializedName("match_id")
    var matchId : Int = 1

    @SerializedName("pattern")
    var pattern : String = ""

}
