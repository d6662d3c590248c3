// Stand-in for the Facebook SDK's Graph response (a sign-in service).
package com.facebook;

public class GraphResponse {
    GraphResponse() {
    }
}
