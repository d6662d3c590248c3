// Stand-in for the Facebook SDK's sign-in result (a sign-in service).
package com.facebook.login;

public class LoginResult {
    LoginResult() {
    }
}
