package lab.yahami.igetter.database.model.igmodel.sidecar_multiple;

/**
 * One child of a multi-media post, from the JSON key node.
 */
public class IG_6_Edge {
    private IG_7_Node node;

    public IG_7_Node getNode() {
        return node;
    }
}
