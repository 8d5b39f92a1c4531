/*
 * Tests the account calls: register, login, logout, autologin, device lookup, settings and
 * friends, each under a new unique name. Passwords pass through Random.getInstance().encode before
 * they reach the data source, and the stored credential is that encoded form. A failed call
 * returns a result through callDone whose exception message the test matches, so these tests use
 * await rather than ok.
 */
package se.galvolin.rumble.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

import se.galvolin.rumble.model.User;
import se.galvolin.rumble.util.Random;
import se.galvolin.rumble.util.Storage;

public class UserApiTest extends ApiTestBase {

    @Test
    public void registerThenLogIn() throws Exception {
        String name = uniqueName("reg");
        User registered = register(name, "secret");
        assertEquals(name, registered.getUsername());
        assertNotNull(registered.getSession());

        rds.logout(context);
        // logout clears the current user.
        assertNull(rds.readUser());
        rds.login(name, Random.getInstance().encode("secret"), context, this);
        User user = (User) ok("login");
        assertEquals(registered.getUserId(), user.getUserId());
        assertEquals(user, rds.readUser());
        String[] stored = Storage.getInstance().getUserCredentials(context);
        assertEquals(name, stored[0]);
        assertEquals(Random.getInstance().encode("secret"), stored[1]);
        // Logging in stores the credentials, which makes autologin possible.
        assertTrue(rds.canAutologin(context));
    }

    @Test
    public void wrongPasswordAndUnknownNameReachCallDone() throws Exception {
        String name = uniqueName("pw");
        register(name, "right");
        rds.logout(context);

        rds.login(name, Random.getInstance().encode("wrong"), context, this);
        assertTrue(await("login").getException().getMessage().contains("wrong password"));
        rds.login(uniqueName("nobody"), Random.getInstance().encode("x"), context, this);
        assertTrue(await("login").getException().getMessage().contains("unknown username"));
        // Failed logins leave no current user.
        assertNull(rds.readUser());
    }

    @Test
    public void deviceLookupFindsTheUserWhoRegisteredOnIt() throws Exception {
        rds.readUserByDeviceId(context, this);
        // The first lookup finds no user and fails with "entity not found".
        assertTrue(await("readUserByDeviceId").getException().getMessage().contains("entity not found"));

        String name = uniqueName("dev");
        register(name, "pw");
        rds.logout(context);
        rds.readUserByDeviceId(context, this);
        User found = (User) ok("readUserByDeviceId");
        assertEquals(name, found.getUsername());
        // The splash screen logs in with what the lookup returned.
        rds.login(found.getUsername(), found.getPassword(), context, this);
        assertEquals(name, ((User) ok("login")).getUsername());
    }

    @Test
    public void autologinUsesStoredCredentials() throws Exception {
        String name = uniqueName("auto");
        register(name, "pw");
        // setUser(null) drops only the in-memory user; unlike logout it keeps the stored
        // credentials, so autologin is still possible.
        rds.setUser(null);

        assertTrue(rds.canAutologin(context));
        rds.autoLogin(context, this);
        assertEquals(name, ((User) ok("autologin")).getUsername());
        // Autologin gives the user a new session.
        assertNotNull(rds.readUser().getSession());

        rds.logout(context);
        // logout also clears the stored credentials, so autologin is no longer possible.
        assertFalse(rds.canAutologin(context));
    }

    @Test
    public void settingsComeFromTheServer() throws Exception {
        // These settings were loaded by the readSettings call in startApp.
        assertTrue(rds.getSettings().getServerTimestamp() > 0);
        assertEquals(60, rds.getSettings().getMainRefreshTime());
        assertTrue(rds.getSettings().getBannerCampaigns().isEmpty());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void addListAndFindFriends() throws Exception {
        String friendName = uniqueName("friend");
        long friendId = server.addUser(friendName, "pw");
        String me = uniqueName("me");
        register(me, "pw");

        // Looking up your own name fails with the same message as an unknown name.
        rds.findFriend(me, this);
        assertTrue(await("findFriend").getException().getMessage().contains("unknown username"));
        rds.findFriend(uniqueName("ghost"), this);
        assertTrue(await("findFriend").getException().getMessage().contains("unknown username"));
        rds.findFriend(friendName, this);
        User friend = (User) ok("findFriend");
        assertEquals(friendId, friend.getUserId());

        rds.addFriend(friend, this);
        ok("addFriend");
        // addFriend is followed by a listFriends result with no further call.
        List<User> friends = (List<User>) ok("listFriends");
        assertEquals(1, friends.size());
        assertEquals(friendName, friends.get(0).getUsername());
        assertTrue(rds.isFriend(friendId));
    }
}
