/*
 * Defines the fixed set of fetch error constants, each pairing a numeric code with a message, and
 * renders each one as its message followed by its code in parentheses.
 */
package lab.yahami.igetter.features.fetcher;

/**
 * User-facing fetch errors. Their toString text is what listeners receive.
 */
public enum FetcherError {
    /**
     * NONE has code 0 and marks the initial state; toString still renders it in the same
     * message-plus-code format as the real errors.
     */
    NONE(0, "Init status - not an error"),
    ERR_100_HTTP_FAIL(100, "Connection failed, please check your connection"),
    ERR_101_URL_INVALID(101, "It seems like URL is invalid"),
    ERR_102_URL_FAIL(102, "The link you followed may be broken, or the page may have been removed"),
    ERR_103_RESOURCE_NOT_FOUND(103, "No image or video found, the link you followed may be broken"),
    ERR_104_IMAGE_NOT_FOUND(104, "Image not found, the link you followed may be broken"),
    ERR_105_VIDEO_NOT_FOUND(105, "Video not found, the link you followed may be broken"),
    ERR_107_MEDIA_INFORMATION_BROKEN(107, "The post's media information is broken, please fetch it again");

    private final String description;
    private final int code;

    /**
     * Codes are not contiguous (106 is skipped), so a code cannot be used as an index into
     * values().
     */
    FetcherError(int code, String description) {
        this.code = code;
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        // For example, ERR_101_URL_INVALID gives "It seems like URL is invalid (Code 101)".
        return String.format("%s (Code %s)", description, code);
    }
}
