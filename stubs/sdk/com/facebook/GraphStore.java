package com.facebook;

import android.os.Bundle;

import com.facebook.model.GraphUser;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Facebook stand-in's server (no SDK class): the graph it answers from, object by path ("/me"
 * the signed-in user, "/me/friends", any other path), as a test or the launcher fills it, and the
 * errors it answers next, one per request, sign-in or dialog. A POST, a story posted in the feed
 * dialog or an app request adds a new object, found at "/" + its id and in the list at its path.
 */
public final class GraphStore {
    private static final Map<String, JSONObject> graph = new HashMap<String, JSONObject>();
    private static final LinkedList<FacebookRequestError> errors = new LinkedList<FacebookRequestError>();
    private static int lastId;

    private GraphStore() {
    }

    public static synchronized void put(String path, String json) throws JSONException {
        graph.put(path, new JSONObject(json));
    }

    public static synchronized void failNext(FacebookRequestError error) {
        errors.add(error);
    }

    /**
     * Empties the graph and the errors, and forgets the active session (its state and token cache
     * are left as they are).
     */
    public static synchronized void reset() {
        graph.clear();
        errors.clear();
        Session.setActiveSession(null);
    }

    static synchronized Response answer(Session session, String path, Bundle params, HttpMethod method) {
        if (!errors.isEmpty()) {
            return new Response(null, errors.removeFirst());
        }
        if (session == null || !session.isOpened()) {
            return fail("The session is not open.");
        }
        try {
            JSONObject result = graph.get(path);
            if (method == HttpMethod.POST) {
                JSONObject posted = new JSONObject();
                for (String key : params.keySet()) {
                    posted.put(key, params.getString(key));
                }
                // Ids are a running count from 1 across every path, unlike the server's long ids,
                // and reset() does not restart the count.
                posted.put("id", String.valueOf(++lastId));
                graph.put("/" + lastId, posted);
                if (result == null) {
                    graph.put(path, result = new JSONObject().put("data", new JSONArray()));
                }
                result.getJSONArray("data").put(posted);
                result = new JSONObject().put("id", posted.getString("id"));
            } else if (method == HttpMethod.DELETE) {
                // Only the object at the path goes; an object POSTed to a list stays in that
                // list's data.
                result = new JSONObject().put("success", graph.remove(path) != null);
            }
            return result != null ? new Response(graphUser(result), null) : fail("Unknown path " + path);
        } catch (JSONException e) {
            return fail(e.getMessage());
        }
    }

    /** What a dialog the user completes answers: the next error, or the id of what it posted under key. */
    public static synchronized Bundle completeDialog(Session session, String path, Bundle params, String key) {
        Response response = path != null ? answer(session, path, params, HttpMethod.POST)
                : new Response(null, errors.poll());
        if (response.getError() != null) {
            throw new FacebookServiceException(response.getError());
        }
        Bundle values = new Bundle();
        if (path != null) {
            values.putString(key, response.getGraphObject().getInnerJSONObject().optString("id"));
        }
        return values;
    }

    private static Response fail(String message) {
        return new Response(null, new FacebookRequestError(100, message, null, FacebookRequestError.Category.OTHER));
    }

    private static GraphUser graphUser(final JSONObject object) {
        return new GraphUser() {
            public JSONObject getInnerJSONObject() {
                return object;
            }

            public String getId() {
                return object.optString("id");
            }

            public String getName() {
                return object.optString("name");
            }
        };
    }
}
