/*
 * Stand-in for the Facebook SDK's AccessToken (facebook-core): the token of a Facebook login, its app,
 * user and granted permissions; the current token is the one of the last login, until logOut.
 */
package com.facebook;

import android.os.Parcel;
import android.os.Parcelable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public final class AccessToken implements Parcelable {
    private static volatile AccessToken current;

    private final String token;
    private final String applicationId;
    private final String userId;
    private final Set<String> permissions;

    /**
     * Keeps no expiry or declined permissions and checks none of its strings, whereas the SDK
     * requires non-empty token, application and user ids.
     */
    public AccessToken(String token, String applicationId, String userId, Collection<String> permissions) {
        this.token = token;
        this.applicationId = applicationId;
        this.userId = userId;
        this.permissions = Collections.unmodifiableSet(new LinkedHashSet<>(permissions == null ? Collections.<String>emptySet() : permissions));
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    /**
     * Only stores the token; the SDK also caches it and broadcasts the change.
     */
    public static void setCurrentAccessToken(AccessToken token) {
        current = token;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public Set<String> getPermissions() {
        return permissions;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(token);
        dest.writeString(applicationId);
        dest.writeString(userId);
        dest.writeStringList(new ArrayList<>(permissions));
    }

    public static final Creator<AccessToken> CREATOR = new Creator<AccessToken>() {
        @Override
        public AccessToken createFromParcel(Parcel in) {
            String token = in.readString();
            String applicationId = in.readString();
            String userId = in.readString();
            ArrayList<String> permissions = new ArrayList<>();
            in.readStringList(permissions);
            return new AccessToken(token, applicationId, userId, permissions);
        }

        @Override
        public AccessToken[] newArray(int size) {
            return new AccessToken[size];
        }
    };
}
