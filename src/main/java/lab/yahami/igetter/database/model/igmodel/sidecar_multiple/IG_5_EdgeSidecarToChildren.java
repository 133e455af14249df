package lab.yahami.igetter.database.model.igmodel.sidecar_multiple;

import java.util.List;

/**
 * The children of a multi-media post, from the JSON key edges.
 */
public class IG_5_EdgeSidecarToChildren {
    private List<IG_6_Edge> edges;

    public List<IG_6_Edge> getEdges() {
        return edges;
    }
}
