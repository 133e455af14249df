package lab.yahami.igetter.support.firebase.remoteconfig.model

import com.google.gson.annotations.SerializedName

/**
 * How the download page reads a post: the name of the JavaScript bridge, the script injected after
 * each page load (it hands the page to the bridge's processHTML), and the patterns that cut the
 * post's JSON out of the page, tried in order. Gson builds it through the no-argument constructor,
 * so a key missing from the JSON keeps its default.
 */
class ParsedPattern {

    @SerializedName("js_interface")
    var jsInterface: JsInterface = JsInterface()

    @SerializedName("filter_patterns")
    var filterPatterns: List<FilterPattern> = emptyList()

    class JsInterface {
        @SerializedName("js_interface")
        var jsInterface: String = ""

        @SerializedName("injection")
        var injection: String = ""
    }
}
