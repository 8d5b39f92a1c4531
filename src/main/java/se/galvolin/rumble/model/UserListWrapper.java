package se.galvolin.rumble.model;

import java.util.List;

/**
 * Users sent under the key "user", one object or an array; the connector's adapter fills the list.
 */
public class UserListWrapper {
    private List<User> users;

    public List<User> getUsers() {
        return users;
    }

    public void setUsers(List<User> users) {
        this.users = users;
    }
}
