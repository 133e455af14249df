package lab.yahami.igetter;

/**
 * Holds manifest values that are used in code but not generated into R.java.
 */
@SuppressWarnings("unused")
public final class Manifest {

    /**
     * Full permission name as one string; its prefix is not this class's package.
     */
    public static final class permission {

        public static final String C2D_MESSAGE =
                "hami.nezneika.instavideodownloader.permission.C2D_MESSAGE";

    }

}
