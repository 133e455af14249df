// Stand-in for the Display.io SDK's placement (not served here): makes requests and finds them by
// id.
package com.brandio.ads;

import java.util.HashMap;
import java.util.Map;

public class Placement {

    private final Map<String, AdRequest> requests = new HashMap<>();

    public AdRequest newAdRequest() {
        AdRequest request = new AdRequest(String.valueOf(requests.size() + 1));
        requests.put(request.getId(), request);
        return request;
    }

    public AdRequest getAdRequestById(String id) {
        return requests.get(id);
    }
}
