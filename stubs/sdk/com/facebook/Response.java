// Stand-in for the Facebook Android SDK 3.x (sign-in without a network), written from this app's callers.
package com.facebook;

import com.facebook.model.GraphObject;

/**
 * The answer to a Request: either a graph object or an error.
 */
public class Response {
    private final GraphObject graphObject;
    private final FacebookRequestError error;

    Response(GraphObject graphObject, FacebookRequestError error) {
        this.graphObject = graphObject;
        this.error = error;
    }

    public FacebookRequestError getError() {
        return error;
    }

    public GraphObject getGraphObject() {
        return graphObject;
    }
}
