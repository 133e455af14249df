/*
 * Gson maps the JSON graphql object onto this holder's single field.
 */
package lab.yahami.igetter.database.model.igmodel

import com.google.gson.annotations.SerializedName

class IG_2_PostPage(

    @SerializedName("graphql")
    var graphql: IG_3_Graphql? = null

)
