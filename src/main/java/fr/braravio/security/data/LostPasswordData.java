package fr.braravio.security.data;

/**
 * What the lost password mail tells its user
 */
public class LostPasswordData {

    private final String email;
    private final String token;

    public LostPasswordData(String email, String token) {
        this.email = email;
        this.token = token;
    }

    public String getEmail() {
        return email;
    }

    public String getToken() {
        return token;
    }
}
