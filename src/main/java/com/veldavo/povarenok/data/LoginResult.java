/*
 * Holds a login response status and a token URL; the token itself is derived from the URL on each
 * call.
 */
package com.veldavo.povarenok.data;

import android.net.Uri;

public class LoginResult {
    private String status;
    private String token_url;

    public LoginResult(String status, String token_url) {
        this.status = status;
        this.token_url = token_url;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getToken_url() {
        return token_url;
    }

    public void setToken_url(String token_url) {
        this.token_url = token_url;
    }
    /**
     * Takes the token as the URL's last path segment, e.g. "/auth/token/abc" gives "abc".
     */
    public String getToken(){
        return Uri.parse(token_url).getLastPathSegment();
    }
}
