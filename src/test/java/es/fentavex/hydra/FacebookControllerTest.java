/*
 * Robolectric tests for FacebookController against a graph held in GraphStore. They log in, ask
 * for permissions, post, send requests, query and log out, then read the finish call each action
 * sends to the game. Every finish call carries an error message, a code, an error tag, a flag, the
 * payload and the request id, so success shows as an empty message with code 0.
 */
package es.fentavex.hydra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.facebook.FacebookRequestError;
import com.facebook.GraphStore;

import es.fentavex.DragonCity.DragonCity;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import nativegame.NativeGame;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class FacebookControllerTest {
    private final FacebookController fb = FacebookController.instance;
    /**
     * Empty parameter map for graph queries.
     */
    private static final Map<String, String> NONE = Collections.<String, String>emptyMap();

    @Before
    public void setUp() throws Exception {
        NativeGame.reset();
        // Both records are cleared before each test, so graph contents and native calls start
        // empty.
        GraphStore.reset();
        // The app id comes only through the environment config (FacebookServices.setAppId).
        Robolectric.buildActivity(DragonCity.class, new Intent().putExtra("fappid", "4242")).setup();
        fb.setLoginReadPermissions(new String[] {"public_profile", "user_friends"});
        fb.setLoginPublishPermissions(new String[] {"publish_actions"});
        // The graph answers only the paths put here, and other paths fail with Unknown path.
        GraphStore.put("/me", "{\"id\":\"7\",\"name\":\"Ann\"}");
        GraphStore.put("/me/friends", "{\"data\":[{\"id\":\"8\",\"name\":\"Bob\",\"installed\":true}]}");
    }

    private static String last(String method) {
        // Idling the main looper lets posted callbacks land; the newest call for the method is
        // returned, or null if there is none.
        ShadowLooper.idleMainLooper();
        List<String> calls = NativeGame.calls("FacebookController." + method);
        return calls.isEmpty() ? null : calls.get(calls.size() - 1);
    }

    private void login() {
        // A login with false as the first argument fails with Need to show UI whenever no session
        // is open.
        fb.login(true, 1, false);
        assertTrue(last("loginFinish").startsWith("FacebookController.loginFinish(, 0, , false, {"));
    }

    @Test
    public void loginPermissionsDialogsQueriesAndLogoutReachTheGame() {
        fb.login(true, 1, false);
        String login = last("loginFinish");
        // The login payload holds the user's id, name, a token and the raw friends JSON, and the
        // granted list merges the read and publish permissions.
        assertTrue(login, login.matches("FacebookController.loginFinish\\(, 0, , false, \\{.*\\}, "
                + "\\[public_profile, user_friends, publish_actions\\], 1\\)"));
        assertTrue(login, login.contains("id=7") && login.contains("name=Ann") && login.contains("token=")
                && login.contains("friends={\"data\":[{\"id\":\"8\""));
        // With a session open, a login with false succeeds and reports the new request id.
        fb.login(false, 2, false);
        assertTrue(last("loginFinish").endsWith("[public_profile, user_friends, publish_actions], 2)"));

        // Added permissions come back appended, tagged fb_request_permissions even on success.
        fb.askForPermissions(new String[] {"user_likes"}, "READ", "", 3);
        assertEquals("FacebookController.askForPermissionsFinish(, 0, fb_request_permissions, false, "
                + "[public_profile, user_friends, publish_actions, user_likes], 3)", last("askForPermissionsFinish"));

        fb.postOnWallWithDialog(Collections.singletonMap("message", "Hatched!"), 4);
        String post = last("postOnWallWithDialogFinish");
        // The post id is the number just before the request id, and querying it back must show the
        // posted message.
        String postId = post.replaceAll(".*, (\\d+), 4\\)$", "$1");
        assertTrue(post, post.startsWith("FacebookController.postOnWallWithDialogFinish(, 0, , false, "));
        fb.sendAppRequest(Collections.singletonMap("to", "8"), 5);
        assertTrue(last("sendAppRequestFinish").matches(".*\\(, 0, , false, \\d+, 5\\)"));
        fb.queryGraph("GET", "/" + postId, NONE, 6);
        assertTrue(last("queryGraphFinish").contains("\"message\":\"Hatched!\""));

        fb.logout(7);
        assertEquals("FacebookController.logoutFinish(, 0, , false, 7)", last("logoutFinish"));
        fb.login(false, 8, false);
        // After logout there is no session, so a login with false fails with code 100 and empty
        // payloads.
        assertTrue(last("loginFinish").startsWith("FacebookController.loginFinish(Need to show UI to login., 100, fb_authorize, false, {}, [], 8"));

        fb.setAppId("");
        // An empty app id fails the login with the Could not find appId message, yet the code is
        // 0.
        fb.login(true, 9, false);
        assertEquals("FacebookController.loginFinish(Could not find appId., 0, fb_authorize, false, {}, [], 9)",
                last("loginFinish"));
    }

    @Test
    public void failedFriendsRequestFailsTheLoginThoughInvitableFriendsLoad() throws Exception {
        GraphStore.reset();
        GraphStore.put("/me", "{\"id\":\"7\",\"name\":\"Ann\"}");
        GraphStore.put("/me/invitable_friends", "{\"data\":[]}");
        fb.setApiVersion("v2.2");
        // With the third login flag on, invitable friends load, but the missing /me/friends path
        // still fails the login under fb_get_friends_info.
        fb.login(true, 1, true);
        assertTrue(last("loginFinish").startsWith("FacebookController.loginFinish(Unknown path /me/friends, 100, fb_get_friends_info, false, {"));
    }

    @Test
    public void cancelledDialogGivesCode101() {
        login();
        fb.sendAppRequest(Collections.singletonMap("to", "8"), 2);
        // Cancelling the request dialog reports code 101 with an empty payload.
        ShadowDialog.getLatestDialog().cancel();
        assertEquals("FacebookController.sendAppRequestFinish(Dialog was cancelled., 101, , false, , 2)",
                last("sendAppRequestFinish"));
        fb.queryGraph("GET", "/me/apprequests", NONE, 3);
        // /me/apprequests is not in the graph, so the query reports the Unknown path error.
        assertTrue(last("queryGraphFinish").startsWith("FacebookController.queryGraphFinish(Unknown path"));
    }

    @Test
    public void emptyUserDataGivesCode113AndClearsTheSession() throws Exception {
        // An empty user object fails the login with code 113 and drops the session, so the next
        // login with false needs UI.
        GraphStore.put("/me", "{}");
        fb.login(true, 1, false);
        assertTrue(last("loginFinish").startsWith("FacebookController.loginFinish(User data is empty, 113, fb_get_user_info, false, {"));
        fb.login(false, 2, false);
        assertTrue(last("loginFinish").startsWith("FacebookController.loginFinish(Need to show UI to login., 100,"));
    }

    @Test
    public void authenticationRetryIsRetriedOtherErrorsReachTheGame() {
        login();
        // An AUTHENTICATION_RETRY error is retried inside the controller, giving exactly one
        // finish call that carries the successful response.
        GraphStore.failNext(new FacebookRequestError(102, "Session expired", null, FacebookRequestError.Category.AUTHENTICATION_RETRY));
        fb.queryGraph("GET", "/me", NONE, 2);
        assertEquals("FacebookController.queryGraphFinish(, 0, , false, {\"id\":\"7\",\"name\":\"Ann\"}, 2)",
                last("queryGraphFinish"));
        assertEquals(1, NativeGame.calls("FacebookController.queryGraphFinish").size());

        // Other errors reach the game with the user-facing text as the message, the error code,
        // and the flag set.
        GraphStore.failNext(new FacebookRequestError(368, "Blocked", "You can't post now.", FacebookRequestError.Category.OTHER));
        fb.postOnWallWithDialog(Collections.singletonMap("message", "x"), 3);
        assertEquals("FacebookController.postOnWallWithDialogFinish(You can't post now., 368, , true, , 3)",
                last("postOnWallWithDialogFinish"));
    }
}
