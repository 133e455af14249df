/*
 * Loads a JSON asset from the app package as a UTF-8 string, returning caller-supplied text
 * instead when opening or reading throws an IOException.
 */
package lab.yahami.igetter.utils

import android.content.Context

import java.io.IOException
import java.io.InputStream
import java.nio.charset.Charset

/**
 * Read File
 */
object FileUtil {
    private val TAG = FileUtils::class.java.simpleName
    /**
     * Asset에 있는 파일을 읽어서 문자열로 return
     * (읽기 실패 시 defaultData 반환)
     */
    fun getAssetJsonData(context: Context, filename: String, defaultData: String): String {
        var json: String? = null
        var `is`: InputStream? = null
        try {
            // The .json extension is appended here, so callers pass the bare name.
            `is` = context.assets.open("$filename.json")
            val size = `is`!!.available()
            val buffer = ByteArray(size)
            `is`.read(buffer)
            json = String(buffer, Charset.forName("UTF-8"))
        } catch (ex: IOException) {
            ex.printStackTrace()
            // Both paths assign json, so the non-null assertion at the return holds after either
            // one.
            json = defaultData
        } finally {
            try {
                `is`?.close()
            } catch (e: IOException) {
                // Quiet Exception - File Close
            }
        }
        return json!!
    }
}
