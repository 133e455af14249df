/*
 * Checks that Gson can map a captured post page into the model classes. The path runs from the
 * page root through entry_data, PostPage[0] and graphql down to the shortcode media. From there it
 * reads the owner, the dimensions and the children of a multi-media post. Each child node is
 * checked for its id, its video flag and the URLs it exposes.
 */
package lab.yahami.igetter.database.model.igmodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;

import org.junit.Test;

import java.util.List;

import lab.yahami.igetter.database.model.igmodel.sidecar_multiple.IG_6_Edge;
import lab.yahami.igetter.database.model.igmodel.sidecar_multiple.IG_7_Node;

public class IgModelGsonTest {

    /**
     * One post whose media has two children. The first child is an image with only display_url;
     * the second is a video carrying both display_url and video_url.
     */
    private static final String PAGE_JSON = "{\"entry_data\":{\"PostPage\":[{\"graphql\":{\"shortcode_media\":{"
            + "\"id\":\"10\",\"is_video\":false,\"display_url\":\"https://cdn.test/10.jpg\","
            + "\"owner\":{\"username\":\"alice\",\"profile_pic_url\":\"https://cdn.test/alice.jpg\"},"
            + "\"dimensions\":{\"width\":640,\"height\":480},"
            + "\"edge_sidecar_to_children\":{\"edges\":["
            + "{\"node\":{\"id\":\"11\",\"is_video\":false,\"display_url\":\"https://cdn.test/11.jpg\"}},"
            + "{\"node\":{\"id\":\"12\",\"is_video\":true,\"display_url\":\"https://cdn.test/12.jpg\","
            + "\"video_url\":\"https://cdn.test/12.mp4\"}}]}}}}]}}";

    @Test
    public void multiMediaPostGivesEachChildsIdVideoFlagAndUrls() {
        IGMediaJsonObj page = new Gson().fromJson(PAGE_JSON, IGMediaJsonObj.class);
        IG_4_ShortcodeMedia media = page.getEntryData().getPostPage().get(0).getGraphql().getMedia();
        assertEquals("alice", media.getOwner().getUsername());
        assertEquals(640, media.getDimensions().getWidth());

        // The edges keep their JSON array order, so index 0 is the image and index 1 is the video.
        List<IG_6_Edge> edges = media.getEdgeSidecarToChildren().getEdges();
        assertEquals(2, edges.size());
        IG_7_Node image = edges.get(0).getNode();
        IG_7_Node video = edges.get(1).getNode();
        assertEquals("11", image.getId());
        assertFalse(image.isVideo());
        assertEquals("https://cdn.test/11.jpg", image.getImageUrl());
        assertEquals("12", video.getId());
        assertTrue(video.isVideo());
        assertEquals("https://cdn.test/12.mp4", video.getVideoUrl());
        // A video node still reports its display_url as the image URL, next to its own video URL.
        assertEquals("https://cdn.test/12.jpg", video.getImageUrl());
    }
}
