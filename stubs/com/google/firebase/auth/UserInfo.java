// Stand-in for Firebase Authentication's UserInfo: one sign-in provider entry of a user.
package com.google.firebase.auth;

public interface UserInfo {

    String getUid();

    String getProviderId();
}
