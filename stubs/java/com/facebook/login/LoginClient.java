/*
 * Stand-in for the Facebook SDK's LoginClient (facebook-login): only its Result, the outcome of one
 * login that the login activity puts in its result Intent under "com.facebook.LoginFragment:Result".
 */
package com.facebook.login;

import android.os.Parcel;
import android.os.Parcelable;
import com.facebook.AccessToken;

public final class LoginClient {
    private LoginClient() {
    }

    public static final class Result implements Parcelable {

        public enum Code {
            SUCCESS,
            CANCEL,
            ERROR

        }

        public final Code code;
        public final AccessToken token;
        public final String errorMessage;
        public final String errorCode;

        /**
         * Carries no login request or authentication token, unlike the SDK's Result, and the
         * helpers here take no request argument.
         */
        public Result(Code code, AccessToken token, String errorMessage, String errorCode) {
            this.code = code;
            this.token = token;
            this.errorMessage = errorMessage;
            this.errorCode = errorCode;
        }

        public static Result createTokenResult(AccessToken token) {
            return new Result(Code.SUCCESS, token, null, null);
        }

        public static Result createCancelResult(String message) {
            return new Result(Code.CANCEL, null, message, null);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(code.name());
            dest.writeParcelable(token, flags);
            dest.writeString(errorMessage);
            dest.writeString(errorCode);
        }

        public static final Creator<Result> CREATOR = new Creator<Result>() {
            @Override
            public Result createFromParcel(Parcel in) {
                Code code = Code.valueOf(in.readString());
                AccessToken token = in.readParcelable(AccessToken.class.getClassLoader());
                return new Result(code, token, in.readString(), in.readString());
            }

            @Override
            public Result[] newArray(int size) {
                return new Result[size];
            }
        };
    }
}
