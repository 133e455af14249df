package lab.yahami.igetter.database.model.igmodel.v2

import com.google.gson.annotations.SerializedName
import lab.yahami.igetter.database.model.igmodel.IG_3_Graphql

/**
 * Gson target whose only field maps the JSON key "graphql"; stays null when the key is absent.
 */
class IgObject(

    @SerializedName("graphql")
    var graphql: IG_3_Graphql? = null

)
