// Stand-in for the Facebook Android SDK 3.x (sign-in without a network), written from this app's callers.
package com.facebook;

import android.os.Bundle;

import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A Graph request, answered here from system properties instead of a network:
 * <ul>
 * <li>facebook.account.id, facebook.account.name: the signed-in account ("me");
 * <li>facebook.friends: its friends as "id:name:1,id:name:0" (1 = has the app).
 * </ul>
 * GET "me" gives {"id","name"}; GET "me/friends" gives {"data":[{"id","name","installed":true}]}
 * (each field only when asked for in "fields"; "installed" only for friends who have the app).
 * A POST needs an open session with "publish_actions" and gives {"id":"<account id>_<n>"}; its
 * path is added to {@link #posted}. Every request needs an open session and a signed-in account,
 * else its error holds a FacebookServiceException.
 */
public class Request {
    /** Graph paths of the POSTs answered so far, oldest first. */
    public static final List<String> posted = new ArrayList<String>();

    private final Session session;
    private final String graphPath;
    private final Bundle parameters;
    private final HttpMethod httpMethod;
    final Callback callback;

    public interface Callback {
        void onCompleted(Response response);
    }

    public interface GraphUserCallback {
        void onCompleted(GraphUser user, Response response);
    }

    public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.session = session;
        this.graphPath = graphPath;
        this.parameters = parameters == null ? new Bundle() : parameters;
        this.httpMethod = httpMethod == null ? HttpMethod.GET : httpMethod;
        this.callback = callback;
    }

    public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod) {
        this(session, graphPath, parameters, httpMethod, null);
    }

    public static RequestAsyncTask executeMeRequestAsync(Session session, final GraphUserCallback callback) {
        Request request = new Request(session, "me", null, HttpMethod.GET, new Callback() {
            @Override
            public void onCompleted(Response response) {
                GraphObject graphObject = response.getGraphObject();
                callback.onCompleted(graphObject == null ? null : new GraphUser(graphObject.getInnerJSONObject()),
                        response);
            }
        });
        RequestAsyncTask task = new RequestAsyncTask(request);
        task.execute();
        return task;
    }

    static String accountId() {
        String id = System.getProperty("facebook.account.id");
        return id == null || id.length() == 0 ? null : id;
    }

    public Response executeAndWait() {
        if (session == null || !session.isOpened() || accountId() == null) {
            return error(new FacebookServiceException("An active access token must be used to query information about the current user."));
        }
        try {
            if (httpMethod == HttpMethod.POST) {
                if (!session.getPermissions().contains("publish_actions")) {
                    return error(new FacebookServiceException("(#200) The user hasn't authorized the application to perform this action"));
                }
                synchronized (posted) {
                    posted.add(graphPath);
                    return answer(new JSONObject().put("id", accountId() + "_" + posted.size()));
                }
            }
            List<String> fields = fieldsAsked();
            if (graphPath.equals("me")) {
                return answer(user(accountId(), System.getProperty("facebook.account.name"), fields));
            }
            if (graphPath.equals("me/friends")) {
                JSONArray data = new JSONArray();
                String friends = System.getProperty("facebook.friends", "");
                for (String friend : friends.split(",")) {
                    int first = friend.indexOf(':');
                    int last = friend.lastIndexOf(':');
                    if (first < 0) {
                        continue;
                    }
                    String name = last > first ? friend.substring(first + 1, last) : friend.substring(first + 1);
                    JSONObject json = user(friend.substring(0, first).trim(), name, fields);
                    if (last > first && friend.substring(last + 1).trim().equals("1")
                            && (fields == null || fields.contains("installed"))) {
                        json.put("installed", true);
                    }
                    data.put(json);
                }
                return answer(new JSONObject().put("data", data));
            }
        } catch (JSONException e) {
            return error(new FacebookException(e.getMessage()));
        }
        return error(new FacebookServiceException("Unknown path components: /" + graphPath));
    }

    private List<String> fieldsAsked() {
        String fields = parameters.getString("fields");
        if (fields == null) {
            return null;
        }
        List<String> list = new ArrayList<String>();
        for (String field : fields.split(",")) {
            list.add(field.trim());
        }
        return list;
    }

    private static JSONObject user(String id, String name, List<String> fields) throws JSONException {
        JSONObject json = new JSONObject().put("id", id);
        if (name != null && (fields == null || fields.contains("name"))) {
            json.put("name", name);
        }
        return json;
    }

    private static Response answer(JSONObject json) {
        return new Response(new GraphObject(json), null);
    }

    private static Response error(FacebookException exception) {
        return new Response(null, new FacebookRequestError(exception));
    }
}
